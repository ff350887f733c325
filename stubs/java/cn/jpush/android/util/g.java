/*
 * Stand-in for the push SDK's obfuscated buffer reader cn.jpush.android.util.g, as ByteUtil calls it:
 * b reads a string's big-endian unsigned two-byte length, a fills an array from the buffer.
 */
package cn.jpush.android.util;

import cn.jpush.b.a.a.h;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class g {

	private g() {
	}

	public static int b(ByteBuffer buffer, h context) {
		if (buffer.remaining() < 2) {
			throw new BufferUnderflowException();
		}
		int high = buffer.get() & 0xFF;
		return (high << 8) | (buffer.get() & 0xFF);
	}

	public static void a(ByteBuffer buffer, byte[] bytes, h context) {
		buffer.get(bytes);
	}
}
