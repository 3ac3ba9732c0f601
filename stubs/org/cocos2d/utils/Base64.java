// Stand-in for cocos2d-android (not the real engine): Base64 as the project calls it, handed on to java.util.Base64.
package org.cocos2d.utils;

import java.io.IOException;

public class Base64 {
	/** The option that makes a stream encode. */
	public static final int ENCODE = 1;

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) throws IOException {
		return decode(s, 0);
	}

	public static byte[] decode(String s, int options) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input", e);
		}
	}

	/** Decodes Base64 while reading. */
	public static class InputStream extends java.io.FilterInputStream {
		/**
		 * Options are ignored, so this always decodes; the library class encodes when given
		 * ENCODE.
		 */
		public InputStream(java.io.InputStream in, int options) {
			super(java.util.Base64.getMimeDecoder().wrap(in));
		}
	}

	/** Encodes to Base64 while writing; close() writes the final padding. */
	public static class OutputStream extends java.io.FilterOutputStream {
		public OutputStream(java.io.OutputStream out, int options) {
			super(java.util.Base64.getEncoder().wrap(out));
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}
	}
}
