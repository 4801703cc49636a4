package com.norlanor.nitetronic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test data: .gnf records made as reference §6.7 describes, and .sif files written as the app writes them. */
public final class GnfFiles {
    private GnfFiles() {
    }

    /** The worked example of §6.7: head on from record 10, position "800" then "040", snores of level 1, 3 and 5. */
    public static byte[] workedExample(int records) {
        // Every record is 8 bytes.
        byte[] data = new byte[records * 8];
        for (int i = 0; i < records; i++) {
            // Records 300–329 have level 1, 700–719 level 3, and 900–904 level 5; all others have
            // 0.
            int level = i >= 300 && i < 330 ? 1 : i >= 700 && i < 720 ? 3 : i >= 900 && i < 905 ? 5 : 0;
            int s1 = i >= 10 && i < 600 ? 8 : 0;
            int s2 = i >= 600 ? 4 : 0;
            // Level 0 gives 20 and level 5 gives 170. Stored as a byte, 170 reads back as -86
            // unless it is masked.
            int v = 20 + 30 * level;
            // The level and s2 sit in the high nibbles of bytes 0 and 2.
            byte[] record = {(byte) (level << 4), (byte) s1, (byte) (s2 << 4), (byte) v, (byte) v, (byte) v, (byte) v, (byte) v};
            System.arraycopy(record, 0, data, i * 8, 8);
        }
        return data;
    }

    public static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Writes parse() lines 0..18 as MainNitelinkActivity's writer does: each line, then two CRLFs. */
    public static File writeSif(File file, String[] lines) throws IOException {
        StringBuilder text = new StringBuilder();
        // Stops before the last entry, so an array of n writes n - 1 lines.
        for (int i = 0; i < lines.length - 1; i++) {
            text.append(lines[i]).append("\r\n\r\n");
        }
        // getBytes uses the platform's default charset.
        return write(file, text.toString().getBytes());
    }
}
