/*
 * Keeps fixed rows of 20 ints in the record store named save; each row is 80 bytes of big-endian
 * ints from DataOutputStream. open must run before readSlot or writeSlot; it creates the store if
 * needed and pads it to two records. Every failure is printed and swallowed. A failed read returns
 * a row that is zero from the failing int onwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档: 一个记录仓库, 记录 1 和 2 各存 20 个 int.
 * 第 1 条: [0] 1 表示有存档, [1] 关卡组, [2] 关.
 */
public final class SaveStore {

    private static final int ROW_SIZE = 20;

    private RecordStore store = null;

    /** 打开仓库, 第一次时建好两条全零记录 */
    final void open() {
        try {
            this.store = RecordStore.openRecordStore("save", true);
            // Record ids start at 1, so on a new store the two added records get ids 1 and 2.
            while (this.store.getNumRecords() < 2) {
                byte[] data = toBytes(new int[ROW_SIZE]);
                this.store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 读第 n 条记录 */
    final int[] readSlot(int n) {
        int[] row = new int[ROW_SIZE];
        try {
            // n is a record id, not an index. A record shorter than 80 bytes ends the loop, and
            // the rest of the row stays zero.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(n)));
            for (int i = 0; i < ROW_SIZE; i++) {
                row[i] = in.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /** 写回第 n 条记录 */
    final void writeSlot(int n, int[] row) {
        try {
            byte[] data = toBytes(row);
            this.store.setRecord(n, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] toBytes(int[] row) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < ROW_SIZE; i++) {
            out.writeInt(row[i]);
        }
        return bytes.toByteArray();
    }
}
