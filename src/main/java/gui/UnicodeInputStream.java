/*
 * Wraps the source in a four-byte pushback buffer so the first bytes can be inspected and handed
 * back when they are content. The check runs once, on the first call to read, available or
 * getEncoding; close skips it.
 */
package gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import util.Debug;

/**
 * An InputStream that skips a leading byte-order mark and tells the encoding it names.
 * The mark is looked for at the first read or getEncoding(), not before.
 */
public class UnicodeInputStream extends InputStream {
	private PushbackInputStream in;
	private String defaultEnc;
	private String encoding;
	/**
	 * Set before any byte is read, so a failed check is never retried.
	 */
	private boolean checked = false;

	public UnicodeInputStream(InputStream in, String defaultEnc) {
		this.in = new PushbackInputStream(in, 4);
		this.defaultEnc = defaultEnc;
	}

	public String getEncoding() {
		init();
		return encoding;
	}

	private void init() {
		if (checked)
			return;
		checked = true;
		encoding = defaultEnc;
		byte b[] = new byte[4];
		int n = 0;
		try {
			int r;
			// A single read may return fewer bytes than asked, so the loop stops only at four
			// bytes or at end of stream.
			while (n < 4 && (r = in.read(b, n, 4 - n)) > 0)
				n += r;
			int skip = 0;
			if (n >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xFF) == 0xFE && (b[3] & 0xFF) == 0xFF) {
				encoding = "UTF-32BE"; skip = 4;
			} else if (n >= 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE && b[2] == 0 && b[3] == 0) {
				encoding = "UTF-32LE"; skip = 4;
			} else if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
				encoding = "UTF-8"; skip = 3;
			} else if (n >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
				encoding = "UTF-16BE"; skip = 2;
			} else if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
				encoding = "UTF-16LE"; skip = 2;
			}
			// Bytes after the mark go back to the buffer: a UTF-8 mark followed by "A" gives n = 4
			// and skip = 3, so one byte is unread.
			if (n > skip)
				in.unread(b, skip, n - skip);
		} catch (IOException e) {
			// The error is only logged, and later reads go on from the pushback stream.
			Debug.print("UnicodeInputStream: " + e);
		}
	}

	public int read() throws IOException {
		init();
		return in.read();
	}

	public int read(byte b[], int off, int len) throws IOException {
		init();
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		init();
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}
}
