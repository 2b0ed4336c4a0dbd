/*
 * Controls the player's ship: the constructor loads the body, explosion and invincibility images,
 * then calls reset. Each frame, update branches on engine.screen.state. State 11 plays the death
 * and respawn sequence. State 3 only moves the ship and counts down invincibility. Other states
 * also time automatic fire and step the attack animation. Key events set the held-direction flags
 * that updatePhysics reads, and render draws whatever the timers currently allow.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主角
 * <br>上下左右控制方向
 */
public final class Player
{
	/** 主角活动 */
	boolean active = false;
	
	/** 效果标记, [0] 攻击中, [2][3] 由支援单位开启 */
	boolean[] effectFlags = {false, false, false, false};
	/** 攻击动画的位移 */
	int attackOffset = 0;
	
	/** 受伤特效每格的宽高 */
	private int[] hitEffectSize = {53, 19};
	/** 游戏引擎参考 */
	private GameEngine engine = null;
	/** 本体 */
	private Sprite body = null;
	/** 死亡爆炸动画 */
	private Sprite explosion = null;
	/** 0:从下方飞入中, 1:飞入完毕 */
	private int entryPhase = 0;
	/** 主角无敌时的效果图片 */
	private Image invincibleImage = null;
	/** 无敌计时, 0 代表不在无敌状态 */
	int invincibleTimer = 0;
	/** 受伤特效的格号 */
	int hitEffectFrame = 0;
	
	/** 死亡动画计数 */
	private byte deathFrame = 0;
	/** 死亡动画计数到此后不再画本体 */
	private byte deathFrameLimit = 10;
	/** 玩家生命值最大血量 */
	int maxEnergy = 5;
	/** 生命值 */
	int energy = maxEnergy;
	/** 命 */
	int lives = 4;
	/** 攻击力 */
	int power = 10;
	/** 上下移动速度 */
	static byte verticalStep = 6; 
	
	/** 炸弹数 */
	byte bombs = 3;
	
	/** 冷却计时 */
	byte[] cooldowns = {0, 0, 0, 0, 0};
	
	/**
	 * 判断是否已经放开按键 <BR>true代表正在按压
	 */
	private boolean upHeld = false, downHeld = false, leftHeld = false, rightHeld = false;

	boolean specialActive = false;
	
	/** 刚被打中时受伤的特效计时 */
	byte hitEffectTimer = 0;
	/** 武器索引 (0 或 1) */
	int weaponIndex = 0;
	
	/** 攻击动画的阶段, 负值为冷却 */
	byte attackState = 0;
	
	/** 本体坐标 */
	int x = 0, y = 0;

	/** 上边界 */
	private int minY = 45;
	/** 下边界 */
	int maxY = 320;
	
	/** 左边界 */
	private int minX = 10;
	/** 右边界 */
	private int maxX = 220;
	
	/** 上次自动发射的时间 */
	private long lastFireTime = 0;
	/** 取得目前时间 */
	private long currentTime = 0;
	/** 自动发射间隔 */
	int[] fireIntervals = {280, 280, 280};
	
	int slot = 0;
	
	/** 记录是否已使用过技能 */
	boolean[] skillUsed = {false, false, false};
	
	int[] skillValues = {20, 10, 0};
	
	/** 速度数据 */
	short[][] speedTable = {	{4000, 5000, 2000 },
					{2000, 2000, 4000 }	};
	
	/**
	 * 显示其他图像位置偏差值
	 */
	final int[][] effectOffsets = {
		{-7, -40, 14, 18 },
		{0, 0, 0, 0}		
	};
	
		/**
		 * 构造子
		 * @param engine 游戏引擎
		 * @param dataPath 本体资料
		 * @param imagePath 本体图片
		 * @param explosionPath 爆炸动画资料
		 * @param explosionImage 爆炸动画图片
		 */
		public Player(GameEngine engine, String dataPath, String imagePath, String explosionPath, Image explosionImage) {	
			this.engine = engine;
			
			body = new Sprite(dataPath, imagePath);
			explosion = new Sprite(explosionPath, explosionImage);
			invincibleImage = GraphicsUtil.loadImage("/effect/wudi.png");		
			
			// reset calls body.setAction, so it must run after both sprites are created.
			reset();
			// These values, the cooldown slots and the bomb count are restored to the same figures
			// again when a life is lost in update.
			fireIntervals[0] = 280;
			fireIntervals[1] = 280;
			fireIntervals[2] = 280;

			cooldowns[2] = 0;
			cooldowns[3] = 0;
			cooldowns[4] = 0;
			bombs = 3;
			attackOffset = 0;
		}
		/** 玩家初始化 */
		final void reset(){
			body.setAction((byte)0);
			explosion.setAction((byte)0);
			entryPhase = 0;
			hitEffectTimer = 0;
			// The ship starts below the play area at y 320 with entryPhase 0, so updatePhysics
			// flies it up to 260 before keys take effect.
			x = Config.centerX;
			y = 320;
			deathFrame = 0;
			
			// The loop covers the four effect flags but clears only the first three skill flags,
			// because skillUsed has three entries.
			for(int n = 0; n < effectFlags.length; n++){			
				effectFlags[n] = false;
				if(n < 3){
					skillUsed[n] = false;
				}
			}
			
			hitEffectFrame = 0;
			invincibleTimer = 0;
			// Starting from the current time delays the first automatic shot by a full interval
			// after a reset.
			lastFireTime = System.currentTimeMillis();
			currentTime = 0;		
			// weaponIndex is not reset, so power follows whichever weapon is currently selected.
			power = currentPower();
			specialActive = false;
			resetHeld();
		}
		
		/**
		 * 恢复至初始生命值
		 */
		final void restoreEnergy(){
			energy = maxEnergy;
			lives = 4;
		}

		/** 描画玩家用 */
		final void render(Graphics g) {
			// While invincible, frames where engine.blinkFlag is 0 draw nothing at all, hit effect
			// included, which makes the ship blink.
			if (invincibleTimer > 0 && engine.blinkFlag == 0) return; //闪烁效果

			// During the death animation deathFrame climbs, so after ten frames only the explosion
			// remains visible.
			if (deathFrame < deathFrameLimit) body.paint(g, x, y);

			//死亡中
			if (engine.screen.state == 11) explosion.paint(g, x, y - 10);

			if (invincibleTimer > 0) g.drawImage(invincibleImage, x, y - 40, Graphics.HCENTER | Graphics.BOTTOM);

			renderHitEffect(g);
		}
		
		/** 每帧的更新 */
		final void update() {
			if (engine.screen.state == 11) {
				//死亡动画
				deathFrame++;
				// Exactly when the body disappears, every carried drop is spawned at one point 30
				// pixels above the ship and the carried count is cleared.
				if (deathFrame == deathFrameLimit) {
					//放出身上的掉落物
					if (engine.dropCount != 0) {
						for (int n = 0; n < engine.dropCount; n++) {
							engine.lastDrop = new Drop(engine, x, y - 30, engine.objectImages[1], engine.objectImages[7]);
							engine.drops.add(engine.lastDrop);
						}
						engine.dropState = 1;
						engine.dropCount = 0;
					}
				}
				
				y++;
				explosion.nextFrame();
				// The explosion's last frame ends the death. With no lives left the game-over
				// image is loaded and state 12 entered. Otherwise a life is spent and the ship
				// respawns.
				if (explosion.getFrame() == explosion.getFrameCount() - 1) {
					if (lives <= 0) {
						//游戏结束
						engine.screen.overlayImage = GraphicsUtil.loadImage("/game/gameover.png");
						engine.screen.state = 12;
						return;
					}
					fireIntervals[0] = 280;
					fireIntervals[1] = 280;
					fireIntervals[2] = 280;
					cooldowns[2] = 0;
					cooldowns[3] = 0;
					cooldowns[4] = 0;
					bombs = 3;
					lives--;
					energy = maxEnergy;
					reset();
					// This must follow reset, which zeroes the timer; setting 1 starts the
					// 25-frame respawn invincibility.
					invincibleTimer = 1;
					deathFrame = 0;
					engine.screen.state = 1;
				}
				return;
			}
			// In state 3 there is no firing, no attack animation and no hit-effect countdown.
			if (engine.screen.state == 3) {		
				updatePhysics();
				updateInvincible();
				return;
			}
				
			updatePhysics();
			currentTime = System.currentTimeMillis();
			//自动发射间隔
			if (currentTime - lastFireTime >= fireIntervals[weaponIndex]) {
				engine.fireRequested = true;
				lastFireTime = System.currentTimeMillis();
			}
			// Stages 1 to 5 advance one per frame. The offset steps -4, -8, -12, -16, -22, with a
			// further -22 for weapon 1; for example, stage 3 with weapon 1 gives -34.
			// effectFlags[0] is set in stage 2 and cleared in stage 4.
			if (attackState > 0)
				switch (attackState) {
				case 1:
					attackOffset = -4 - weaponIndex * 22;
					attackState++;
					break;
				case 2:
					effectFlags[0] = true;
					attackOffset = -8 - weaponIndex * 22;
					attackState++;
					break;
				case 3:
					attackOffset = -12 - weaponIndex * 22;
					attackState++;
					break;
				case 4:
					effectFlags[0] = false;
					attackOffset = -16 - weaponIndex * 22;
					attackState++;
					break;
				case 5:
					attackOffset = -22 - weaponIndex * 22;
					weaponIndex++;

					if(weaponIndex > 1){
						weaponIndex = 0;
					}

					power = currentPower();
					// Counting up from -110, the value passes -10 after 101 frames and returns to
					// 0, ending the cooldown.
					attackState = -110;
					break;
				default:
					attackState++;						
				}
			else if (attackState <= -10)  {					
				//冷却中
				attackState++;
				if (attackState > -10){							
					attackState = 0;
				}
			}
				
			updateInvincible();
			updateHitEffect();	
		}

		final void onPause() {	
		}

		/** 过关时往上飞出画面 */
		final void renderExit(Graphics g) {			
			// Each call draws then lifts the ship 2 pixels. Once y drops below 10, it either
			// returns to the menu, releasing sound, map and level data, or starts the next stage.
			body.paint(g, x, y);				
			y -= 2;

			if (y < 10) {
				if (Config.returnToMenu) {
					engine.resultImages = new Image[7];
					for (int n = 0; n < engine.resultImages.length; n++) {
						engine.resultImages[n] = GraphicsUtil.loadImage("/ui/p_" + n + ".png");
					}
					engine.menuIndex = 0;
					engine.menuOffset = 0;
					engine.menuTimer = 0;
					engine.menuActive = false;
					engine.screen.state = 4;
					engine.exitStage();
					if (engine.screen.soundPlayer != null) {
						engine.screen.soundPlayer.release();
						engine.screen.soundPlayer = null;
					}
					if (engine.map != null) {
						engine.map.dispose();
					}
					engine.map = null;
					engine.releaseStage();
					engine.levelData = null;

					System.gc();
					return;
				}
				engine.screen.state = 1;
				engine.startStage();
			}		
		}
		
		/**
		 * 依据不同KEYCODE执行相关功能
		 * @param keyCode 键盘码
		 */
		final void keyPressed(int keyCode){		
			// Codes -1 to -4 are up, down, left and right. The held flags make only the first
			// press of a key change the action, so repeats are ignored.
			switch(keyCode){
				case -5:
					return;
				case -4:{
					//右
					if(!rightHeld){
						rightHeld = true;
						// Only in state 1 does moving right show action 1 and moving left show
						// action 2. Elsewhere they show the normal action 0.
						if(engine.screen.state == 1){
							setAction((byte)1);
						} else {					
							setAction((byte)0);
						}
						return;
					}
					break;
				}
				case -3:{
					//左
					if(!leftHeld){
						leftHeld = true;
						if(engine.screen.state == 1){
							setAction((byte)2);
						} else {				
							setAction((byte)0);
						}
						return;
					}
					break;
				}
				case -2:{
					//下
					if(engine.screen.state != 3 && !downHeld){
						downHeld = true;
						setAction((byte)0);
						return;
					}
					break;
				}
				case -1:{
					//上
					if(!upHeld){
						upHeld = true;
						setAction((byte)0);
						return;
					}
					break;
				}
				case Canvas.KEY_POUND:
					return;
				case Canvas.KEY_NUM1:
					return;
				case Canvas.KEY_NUM5:{
					// An attack can start only from idle, not during the animation or its
					// cooldown.
					if(engine.screen.state == 1 && attackState == 0){
						attackState = 1;
						return;
					}
					break;
				}
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM9:{
					// Keys 7 and 9 work through the second support unit and only while its state
					// is -10. They switch it to -9 so it cannot be triggered again until it
					// returns to -10.
					if(engine.screen.state == 1 && engine.supportUnits[1] != null) {
						SupportUnit unit = engine.supportUnits[1];
						switch(keyCode){
							case Canvas.KEY_NUM1:
								return;
							case Canvas.KEY_NUM7:{
								if(unit.state == -10){
									unit.mode = 3;
									effectFlags[3] = true;
									unit.startTimes[6] = System.currentTimeMillis();
									unit.state = -9;
									skillUsed[2] = true;
								}
								break;
							}
							case Canvas.KEY_NUM9:{
								//使用炸弹
								if(bombs > 0 && unit.state == -10){
									specialActive = false;
									unit.mode = 2;
									unit.x = Config.centerX;
									unit.y = 320;
									engine.setPhase(0);
									unit.startTimes[3] = System.currentTimeMillis();
									effectFlags[2] = true;
									unit.state = -9;
									skillUsed[1] = true;
									bombs--;
									return;
								}
								break;
							}
							default:
								break;
						}
					} 
					break;
				}
				default:
					break;
			}
		}
		/**
		 * 依据不同KEYCODE执行相关功能
		 * @param keyCode 键盘码
		 */
		final void keyReleased(int keyCode){		
			switch(keyCode){
				case -4:
					rightHeld = false;
					break;
				case -3:
					leftHeld = false;
					break;
				case -2:
					downHeld = false;
					break;
				case -1:
					upHeld = false;
					break;		
				default:
					break;
			}
	
			// The normal action returns only once every direction key is released.
			updateIdle();
		}	
		
		/** 清除所有按键 */
		final void clearKeys(){
			upHeld = false;
			downHeld = false;
			leftHeld = false;
			rightHeld = false;
			
			updateIdle();
		}
		
		/**
		 * 如果已经放开全部按键,恢复为一般动作
		 */
		final void updateIdle(){
			if(!upHeld && !downHeld && !leftHeld && !rightHeld){
				setAction((byte)0);
			}
		}	
		
		/** 取得目前武器对应的攻击力 */
		private int currentPower(){
			if(weaponIndex == 0){
				return 10;
			} else if(weaponIndex == 1){
				return 8;
			}
			return 0;
		}
		/** 清除按键按压状态 */
		final void resetHeld() {
			upHeld = false;
			downHeld = false;
			leftHeld = false;
			rightHeld = false;
		}
		
		/**
		 * 扣除生命值
		 * @param num 减少的值
		 * @return true:生命值归零
		 */
		final boolean damage(int num){
			// Damage counts only in state 1 with energy left. While invincible the hit removes
			// nothing and returns false. For example, energy 5 hit by 2 leaves 3 and starts
			// invincibility; reaching 0 or below returns true without starting it.
			if(engine.screen.state == 1 && energy > 0){
				if(invincibleTimer > 0){
					//无敌时不扣生命值
					num = 0;
				}
					
				energy -= num;
				if (energy <= 0) {
					engine.statusSprite.setAction((byte)0);
					return true;
				}
				if(invincibleTimer == 0){
					invincibleTimer = 1;
				}
			}
			
			return false;
		}
	
		/**
		 * 依按键移动玩家, 开场时先从下方飞入
		 */
		private void updatePhysics(){
			body.nextFrame();

			// Keys are ignored until the ship reaches y 260, where it is clamped and entryPhase
			// becomes 1.
			if(entryPhase == 0){
				y -= Config.moveStep;
				if(y <= 260){
					y = 260;
					entryPhase = 1;	
				}
				return;	
			}	
			
			// The bound is checked before stepping, so the ship can pass it by up to one step for
			// a frame. For example, y 47 with minY 45 and step 6 gives 41, which is clamped to 45
			// next frame.
			if (upHeld && engine.screen.state != 3)
				if (y > minY) {
					y -= verticalStep;
				} else {
					y = minY;
				}
			
			if (downHeld)
				if (y < maxY) {
					y += verticalStep;
				} else {
					y = maxY;
				}
				
			if (leftHeld) 
				if (x > minX) {
					x -= Config.moveStep;
				} else {
					x = minX;
				}
			
			if (rightHeld) 
				if (x < maxX) {
					x += Config.moveStep;
				} else {
					x = maxX;
				}
		}
	
		/** 设定本体动作 */
		final void setAction(byte imageId){
			body.setAction(imageId);
		}
		/** 渲染受伤特效 */
		final void renderHitEffect(Graphics g) {
			// The effect is drawn at a fixed spot near the top centre of the screen, not at the
			// ship. It is skipped whenever the timer is a multiple of 5, so it flickers.
			if (hitEffectTimer > 0 && hitEffectTimer % 5 > 0)
				GraphicsUtil.drawSprite(g, engine.effectImages[14], hitEffectFrame,
						hitEffectSize[0], hitEffectSize[1],
						Config.centerX - 27, minY + 10);
		}

		/** 受伤特效计数 */
		final void updateHitEffect() {
			if (hitEffectTimer > 0) {
				hitEffectTimer++;
				// A running timer counts up to 26, then clears itself and the effect frame.
				if (hitEffectTimer > 25) {
					hitEffectTimer = 0;
					hitEffectFrame = 0;
				}
			}
		}
		/** 无敌计数, 到时结束无敌 */
		private void updateInvincible() {
			if (invincibleTimer > 0) {
				invincibleTimer++;
				// Starting from 1, the timer is cleared on the 25th update, giving 25 frames of
				// invincibility.
				if (invincibleTimer > 25) {
					invincibleTimer = 0;
				}
			}
		}
}
