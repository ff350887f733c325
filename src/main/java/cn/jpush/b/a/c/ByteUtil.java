/*
 * Encodes and decodes strings and integers for a byte-level wire format. readShortString and
 * toBytesWithLength use a two-byte big-endian length prefix followed by text encoded with CHARSET.
 * readString takes its length from g.b and fills the bytes through g.a with the same context.
 * writeInt and writeString place values into a caller's array at a given offset. CHARSET is built
 * once when the class loads, and the methods share no other state.
 */
package cn.jpush.b.a.c;

import cn.jpush.android.util.g;
import cn.jpush.b.a.a.h;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class ByteUtil {

    /**
     * Charset name used by every encode and decode here except writeString; set once in the static
     * block and never reassigned.
     */
    private static final String CHARSET;

    static {
        // The name is rebuilt by XOR-ing each character with a key chosen by its index mod 5 (101,
        // 78, 88, 96, then 65), so index 5 would reuse the key of index 0.
        char[] chars = "0\u001a\u001eMy".toCharArray();
        int c;
        int i, length;
        for (i = 0, length = chars.length; length > i; i++) {
            c = chars[i];

            switch (i % 5) {

                case 0:
                    c ^= 101;
                    break;
                case 1:
                    c ^= 78;
                    break;
                case 2:
                    c ^= 88;
                    break;
                case 3:
                    c ^= 96;
                    break;
                default:
                    c ^= 65;
            }
            chars[i] = (char) c;
        }
        CHARSET = new String(chars).intern();
    }

    public static String readString(ByteBuffer buffer, h context) {
        // g.b supplies the array length and g.a then fills it, so both calls must see the same
        // buffer position and context; a charset the platform cannot load yields null rather than
        // an exception.
        byte[] bytes = new byte[g.b(buffer, context)];
        g.a(buffer, bytes, context);
        try {
            return new String(bytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static void writeInt(byte[] bytes, int v, int offset) {
        // Big-endian: for v = 0x01020304 the target gets 01 02 03 04 at offset..offset+3, so the
        // caller must leave four free bytes there.
        byte[] newBytes = {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        System.arraycopy(newBytes, 0, bytes, offset, 4);
    }

    public static void writeString(byte[] bytes, String v, int offset) {
        // Encodes with the platform default charset and writes no length prefix; the target needs
        // room for every encoded byte from offset on.
        byte[] temp = v.getBytes();
        System.arraycopy(temp, 0, bytes, offset, temp.length);
    }

    public static byte[] toBytesWithLength(String str) {
        // Null and empty both encode as a zero length prefix with no body.
        if ((str == null) || ("".equals(str))) {
            return new byte[]{0, 0};
        } else {
            byte[] tmpBytes = null;
            try {
                tmpBytes = str.getBytes(CHARSET);
            } catch (UnsupportedEncodingException e) {
            }
            // The prefix is the encoded byte count, not the character count; a 3-byte encoding
            // gives 00 03 followed by those 3 bytes.
            final short length = (short) tmpBytes.length;
            final byte[] bytes = new byte[length + 2];
            System.arraycopy(new byte[]{(byte) (length >>> 8), (byte) length}, 0, bytes, 0, 2);
            System.arraycopy(tmpBytes, 0, bytes, 2, length);
            return bytes;
        }
    }

    /**
     * Drains the buffer: after the call its position equals its limit.
     */
    public static byte[] readRemaining(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    public static String readShortString(ByteBuffer buffer) {
        // Masking with 0xFFFF reads the prefix as unsigned, so lengths up to 65535 stay positive
        // instead of turning negative.
        int length = buffer.getShort() & 0xFFFF;
        // Checked before allocating, so a prefix larger than what is left fails at once with
        // BufferUnderflowException, the same exception buffer.get would throw.
        if (length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        try {
            return new String(bytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
