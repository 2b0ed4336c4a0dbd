/*
 * Shows a paged about screen: license text wrapped into lines, then, after paging past its last
 * page, a contact-info page. initLines and the forward branch of onKey each rebuild the shared
 * lines list and paging fields, and render draws one page of them at a time through
 * GraphicsUtil.drawText. The owner passes onKey codes already mapped by GraphicsUtil.mapKey, and
 * release drops the lines and arrow image once the screen is left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen {
	/**
	 * Counts rendered frames; its parity shifts the page arrows by one pixel so they flicker.
	 */
	private int frame = 0;
	
    private String[] licenseText = new String[]{
            "示例软件工作室为黑鹰行动游戏的软件著作权人。示例软件工作室授权示例软件工作室在中国大陆从事本游戏的商业运营。"
                    + "示例软件工作室同时负责处理本游戏运营的相关客户服务及技术支持。"
    };
    private String[] infoLines = new String[]{
    		"版本：1.0",
            "公司名称：示例软件工作室",
            "客服电话：010-12345678",
            "客服邮箱：support@mail.example"
    };
    private int extraA = 0;
    private int extraB = 0;
    private Image arrowImage = null;
    private Image[] images = null;
    private Vector lines = null;
    private int textX = 0;
    private int textY = 0;
    private int textWidth = 0;
    private int visibleHeight = 0;
    private int linesPerPage = 0;
    /**
     * Page count of the current lines; starts at 1 but is replaced by initLines in the
     * constructor.
     */
    private int maxScroll = 1;
    /**
     * Zero-based page shown; onKey keeps it within 0..maxScroll-1.
     */
    private int scrollIndex = 0;
    /**
     * True while the contact-info lines are loaded instead of the license text.
     */
    private boolean atEnd = false;

    public AboutScreen() {
        initLines();
    }

    public final void onKey(int key) {
        // Backward key: steps one page back, stopping at 0; on the contact page it reloads the
        // license text and opens its last page instead.
        if (key == -3) {

            if (this.maxScroll == 0) {
                this.scrollIndex = this.maxScroll - 1;
            }
            if (this.maxScroll > 0) {
                --this.scrollIndex;
                if (this.scrollIndex < 0) {
                    this.scrollIndex = 0;
                }

            }
            if (this.atEnd) {
                this.initLines();
                this.scrollIndex = this.maxScroll - 1;
                this.atEnd = false;
                return;
            }
        }else if (key == -4) {
            if (this.maxScroll < 0) {
                this.scrollIndex = 0;
            }
            // Forward key: the first time it passes the last page, the contact lines replace the
            // license lines with the same layout, and scrollIndex then lands on their last page,
            // e.g. if they fit one page, maxScroll is 1 and the index is 0.
            if (this.maxScroll > 0) {
                ++this.scrollIndex;
                if (this.scrollIndex > this.maxScroll - 1) {

                    //翻过最后一页后切换到联系信息
                    if (!this.atEnd) {
                        this.atEnd = true;
                        System.out.println("initabout1");
                        textX = 5;
                        textY = GraphicsUtil.font.getHeight() + 10;
                        visibleHeight = 270;
                        textWidth = 240 - textX - 5;
                        lines = new Vector();
                        linesPerPage = visibleHeight / GraphicsUtil.font.getHeight();
                        for (int idx = 0; idx < infoLines.length; idx++) {
                            GraphicsUtil.wrapText(lines, infoLines[idx], textWidth, 0);
                        }
                        scrollIndex = 0;
                        this.maxScroll = GraphicsUtil.pageCount(lines.size(), linesPerPage);
                        if (arrowImage == null) {
                            arrowImage = GraphicsUtil.loadImage("/ui/arrow.png");
                        }
                    }
                    this.scrollIndex = this.maxScroll - 1;
                }
            }
        }
    }


    public final void release() {
        this.lines = null;
        this.arrowImage = null;
        System.gc();
    }

    public final void render(Graphics g) {
    	g.setColor(0);	
    	g.fillRect(0, 0, 240, 320);
        frame++;
        if (maxScroll > 0||atEnd) {
            // The arrows are frames 0 and 1 of a 15x15 strip, pushed one pixel further apart on
            // odd frames.
            GraphicsUtil.drawSprite(g, arrowImage, 0, 15, 15, Config.centerX - 18 - frame % 2 - 35, 8);
            GraphicsUtil.drawSprite(g, arrowImage, 1, 15, 15, Config.centerX + 4 +  frame % 2 + 35, 8);
        }
        if (this.maxScroll > 0) {
            g.setColor(-1);
            g.drawString("关于信息", Config.centerX, 5, Graphics.HCENTER | Graphics.TOP);
            GraphicsUtil.drawText(g, this.lines, this.textX, this.textY, this.textWidth, this.linesPerPage, this.scrollIndex, -1);
        }

        GraphicsUtil.drawSoftKeys(g,false, true, 0, 1);
    }

    /**
     * Text starts one font line plus 10 pixels down to clear the title at y 5, is 230 wide (240
     * minus a 5-pixel margin each side), and shows 270 / font height lines per page, e.g. 15 lines
     * for an 18-pixel font.
     */
    private void initLines() {
        this.textX = 5;
        this.textY = GraphicsUtil.font.getHeight() + 10;
        this.visibleHeight = 270;
        this.textWidth = 240 - this.textX - 5;
        this.lines = new Vector();
        this.linesPerPage = this.visibleHeight / GraphicsUtil.font.getHeight();
        for (int idx = 0; idx < this.licenseText.length; idx++) {
            GraphicsUtil.wrapText(this.lines, this.licenseText[idx], this.textWidth, 0);
        }
        this.scrollIndex = 0;
        this.maxScroll = GraphicsUtil.pageCount(this.lines.size(), this.linesPerPage);
        if (this.arrowImage == null) {
            this.arrowImage = GraphicsUtil.loadImage("/ui/arrow.png");
        }
    }
}
