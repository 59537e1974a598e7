/*
 * Compares ways of reading one fixed file by computing its CRC32 with each of them. The ways are a
 * byte-by-byte stream, a plain stream read into a caller-sized array, the same over
 * BufferedInputStream, RandomAccessFile with a seek per byte, and a read-only memory map. Each
 * method feeds the file's bytes to the checksum in order, so for an unchanged file they return the
 * same value. main itself only prints a formatted number.
 */
package com.prirarix.ecm.client.test;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.zip.CRC32;

public class AllKindFileAccessTest {
    private static final String file = "c:\\abc_win36.rar";

    private static long inputStream() throws IOException {
        CRC32 crc = new CRC32();
        InputStream is = new FileInputStream(file);
        int b = -1;
        while ((b = is.read()) != -1) {
            crc.update(b);
        }
        is.close();
        return crc.getValue();
    }

    private static long customBufferedInputStream(int bufferSize)
            throws IOException {
        CRC32 crc = new CRC32();
        InputStream is = new FileInputStream(file);
        // bufferSize is in KiB, so 8 gives an 8192-byte array. The last read may fill it only
        // partly, so only len bytes go into the checksum.
        byte[] buffer = new byte[bufferSize * 1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            crc.update(buffer, 0, len);
        }
        is.close();
        return crc.getValue();
    }

    private static long bufferedInputStream(int bufferSize) throws IOException {
        CRC32 crc = new CRC32();
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        byte[] buffer = new byte[bufferSize * 1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            crc.update(buffer, 0, len);
        }
        is.close();
        return crc.getValue();
    }

    private static long randomAccessFile() throws IOException {
        CRC32 crc = new CRC32();
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        for (int i = 0; i < raf.length(); i++) {
            raf.seek(i);
            int b = raf.read();
            crc.update(b);
        }
        raf.close();
        return crc.getValue();
    }

    private static long mappedFile() throws IOException {
        CRC32 crc = new CRC32();
        FileChannel fc = new FileInputStream(file).getChannel();
        MappedByteBuffer mBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                (int) fc.size());
        for (int i = 0; i < fc.size(); i++) {
            // get returns a signed byte, so values above 127 become negative ints.
            // CRC32.update(int) uses only the low eight bits, so the checksum still matches the
            // stream methods.
            int b = mBuffer.get(i);
            crc.update(b);
        }
        fc.close();
        return crc.getValue();
    }

    public static void main(String[] args) throws IOException {
        long start = System.currentTimeMillis();
        DecimalFormat df=new DecimalFormat("#########.##");
 		df.setMinimumFractionDigits(2);
 		
 		// Double.valueOf ignores the leading zeros and gives 4000000.0. With at least two fraction
 		// digits the pattern prints 4000000.00 in a locale that uses '.' as the decimal separator.
 		System.out.println(df.format(Double.valueOf("0000004000000")));
    }
}
