/*
 * Sends an ASCII string and a CJK string through toBytesWithLength and reads each back with both
 * readers. It also checks null and empty input, the byte order and offset of writeInt, and that
 * truncated buffers throw BufferUnderflowException from both readers.
 */
package cn.jpush.b.a.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.jpush.b.a.a.h;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.junit.Test;

/** Job 21: the push codec's length-prefixed strings and big-endian ints (plain JUnit). */
public class ByteUtilTest {

	@Test
	public void job21_stringsRoundTripAndIntsAreBigEndian() {
		for (String s : new String[] { "alias", "stu1_课程消息" }) {
			byte[] bytes = ByteUtil.toBytesWithLength(s);
			// The first two bytes, read as an unsigned big-endian length, must equal the body
			// size; the 0xFF masks stop bytes above 127 from sign-extending.
			assertEquals(bytes.length - 2, (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF));
			assertEquals(s, ByteUtil.readString(ByteBuffer.wrap(bytes), new h()));
			// Two copies placed back to back show that each read uses exactly the prefix plus the
			// body, and leaves nothing after the second one.
			ByteBuffer two = ByteBuffer.allocate(bytes.length * 2).put(bytes).put(bytes);
			two.flip();
			assertEquals(s, ByteUtil.readShortString(two));
			assertEquals(s, ByteUtil.readShortString(two));
			assertEquals(0, two.remaining());
		}
		assertArrayEquals(new byte[] { 0, 0 }, ByteUtil.toBytesWithLength(null));
		assertEquals("", ByteUtil.readShortString(ByteBuffer.wrap(ByteUtil.toBytesWithLength(""))));

		byte[] bytes = new byte[6];
		// 0x01020384 written at offset 1 fills bytes 1 to 4 as 01 02 03 84, high byte first, and
		// leaves bytes 0 and 5 at zero.
		ByteUtil.writeInt(bytes, 0x01020384, 1);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, (byte) 0x84, 0 }, bytes);
	}

	@Test
	public void shortBuffersThrow() {
		// An empty buffer, a one-byte partial prefix, and a prefix that claims 5 body bytes when
		// only 2 are present.
		byte[][] cases = { {}, { 0 }, { 0, 5, 'a', 'b' } };
		for (byte[] c : cases) {
			try {
				ByteUtil.readShortString(ByteBuffer.wrap(c));
				fail("readShortString read " + c.length + " bytes");
			} catch (BufferUnderflowException expected) {
			}
			try {
				ByteUtil.readString(ByteBuffer.wrap(c), new h());
				fail("readString read " + c.length + " bytes");
			} catch (BufferUnderflowException expected) {
			}
		}
	}
}
