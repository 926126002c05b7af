package com.connectsdk.etc.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class implements an output stream in which the data is written into a
 * direct ByteBuffer. The buffer automatically grows as data is written to it.
 * The data can be retrieved using <code>toByteBuffer()</code>.
 * <p/>
 * Closing a <tt>DirectByteBufferOutputStream</tt> has no effect.
 * <p/>
 * The expected size of the data can be passed to the constructor
 * {@link #DirectByteBufferOutputStream(int)}.
 */
public class DirectByteBufferOutputStream extends OutputStream {

	/**
	 * The buffer where data is stored.
	 */
	protected ByteBuffer buf;

	protected int count;

	/**
	 * Creates a new output stream, with a buffer capacity of the
	 * specified size, in bytes.
	 * 
	 * @param capacity
	 *            the initial size.
	 * @throws IllegalArgumentException
	 *             if size is negative.
	 */
	public DirectByteBufferOutputStream(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("size < 0");
		}
		// Direct memory lives outside the Java heap; a capacity of 0 is allowed and grows on the
		// first write.
		buf = ByteBuffer.allocateDirect(capacity);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	/**
	 * Increases the capacity if necessary to ensure that it can hold at least
	 * the number of elements specified by the minimum capacity argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity
	 */
	private void expand(int minCapacity) {
		// Assumes the buffer is in write mode with limit equal to capacity, so remaining is the
		// free space.
		if (minCapacity <= buf.remaining()) {
			return;
		}
		
		// Either doubles or grows to fit exactly: capacity 10 with 8 written and 5 more gives
		// max(20, 13) = 20.
		int newCapacity = Math.max(buf.capacity() * 2, buf.position() + minCapacity);
		ByteBuffer temp = ByteBuffer.allocateDirect(newCapacity);
		((Buffer) buf).flip();
		// After the flip, put copies bytes 0 to the old position, and temp's position ends there,
		// so writing continues after them.
		temp.put(buf);
		buf = temp;
	}

	/**
	 * Clears the buffer so that it can be written again from the start.
	 */
	public synchronized void reset() {
		((Buffer) buf).clear();
	}

	/**
	 * Returns the number of bytes written to the internal buffer.
	 * 
	 * @return the number of bytes written.
	 */
	public int size() {
		// Equals the bytes written while the limit stays at capacity.
		return buf.capacity() - buf.remaining();
	}

	/**
	 * Returns the internal ByteBuffer of this output stream.
	 * 
	 * @return the internal buffer holding the written data.
	 */
	public synchronized ByteBuffer toByteBuffer() {
		// Returned as is, not flipped: position sits after the last byte written and limit at
		// capacity.
		return buf;
	}

	/**
	 * Writes {@code len} bytes from the specified byte array starting at
	 * {@code offset} to this stream.
	 * 
	 * @param buffer
	 *            the source buffer of the bytes to write
	 * @param offset
	 *            the index of the first byte in the source buffer
	 * @param len
	 *            the number of bytes to write
	 */
	@Override
	public synchronized void write(byte[] buffer, int offset, int len) {
		if (len == 0) {
			return;
		}
		expand(len);
		buf.put(buffer, offset, len);
	}

	/**
	 * Writes a single byte to this stream.
	 * 
	 * @param oneByte
	 *            the byte to be written
	 */
	@Override
	public synchronized void write(int oneByte) {
		// Grows only when full; expand then at least doubles, so single-byte writes do not
		// reallocate every time.
		if (buf.remaining() == 0) {
			expand(1);
		}
		buf.put((byte) oneByte);
	}
}
