/*
 * Byte buffer that is filled as an output stream and then re-read, without copying, through an
 * input stream over the bytes written so far.
 */
package com.obmera.medachat.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ByteArrayInOutStream extends ByteArrayOutputStream {

	public ByteArrayInOutStream () {
		super();
	}
	
	public ByteArrayInOutStream (int size) {
		super(size);
	}
	
	public ByteArrayInputStream getInputStream() {
		return new ByteArrayInputStream(this.buf, 0, this.count);
	}
}
