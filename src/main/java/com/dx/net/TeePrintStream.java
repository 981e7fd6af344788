package com.dx.net;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream that writes to its stream and echoes everything to standard out, so the proxy's
 * traffic can be followed.
 */
public class TeePrintStream extends PrintStream {

	public TeePrintStream(OutputStream out) {
		// Autoflush is on. Each write goes to the stream first and then to standard out.
		super(out, true);
	}

	public void write(int b) {
		super.write(b);
		System.out.write(b);
	}

	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		System.out.write(buf, off, len);
	}
}
