package datastore.loader;

import gui.RichText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits rich text into plain text and a, br and img tags and adds them to a RichText.
 * Tags it does not know, and a "<" that starts no tag, stay text; tag and attribute names are
 * taken in lower case.
 */
public class RichTextParser {
	InputStream in;
	String s;
	int pos;

	public RichTextParser(InputStream in) {
		this.in = in;
	}

	public void parseRichText(RichText rt) throws ParseException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; )
				bytes.write(b, 0, n);
			// RichText hands over its text as getBytes() in the default charset
			s = new String(bytes.toByteArray());
		} catch (IOException e) {
			throw new ParseException("rich text could not be read: " + e.getMessage());
		}
		StringBuffer text = new StringBuffer();
		pos = 0;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			int start = pos;
			RichText.Element tag = (c == '<') ? readTag(rt) : null;
			if (tag == null) {
				pos = start + 1;
				text.append(c);
				continue;
			}
			if (text.length() > 0)
				rt.addElement(new RichText.StringElement(text.toString()));
			text.setLength(0);
			rt.addElement(tag);
		}
		if (text.length() > 0)
			rt.addElement(new RichText.StringElement(text.toString()));
	}

	/**
	 * Reads a tag at pos ("<"); returns null, pos undefined, when no known tag starts there.
	 */
	RichText.Element readTag(RichText rt) {
		pos++;
		boolean end = pos < s.length() && s.charAt(pos) == '/';
		if (end)
			pos++;
		String name = readName();
		if (name.length() == 0)
			return null;
		if (end) {
			skipSpaces();
			if (pos >= s.length() || s.charAt(pos) != '>' || !name.equals("a"))
				return null;
			pos++;
			return new RichText.EndTagElement(name);
		}
		RichText.BeginTagElement tag;
		if (name.equals("br"))
			tag = new RichText.BeginTagElement(name);
		else
			tag = RichText.getBeginTag(name, rt.fileInfo);
		if (tag == null)
			return null;
		while (true) {
			skipSpaces();
			if (pos >= s.length())
				return null;
			char c = s.charAt(pos);
			if (c == '>' || (c == '/' && s.startsWith("/>", pos))) {
				pos += (c == '>') ? 1 : 2;
				return tag;
			}
			String attr = readName();
			if (attr.length() == 0)
				return null;
			skipSpaces();
			String value = "";
			if (pos < s.length() && s.charAt(pos) == '=') {
				pos++;
				skipSpaces();
				if (pos >= s.length())
					return null;
				char q = s.charAt(pos);
				int close;
				if (q == '"' || q == '\'') {
					close = s.indexOf(q, pos + 1);
					if (close < 0)
						return null;
					value = s.substring(pos + 1, close);
					pos = close + 1;
				} else {
					close = pos;
					while (close < s.length() && !Character.isWhitespace(s.charAt(close)) && s.charAt(close) != '>')
						close++;
					value = s.substring(pos, close);
					pos = close;
				}
			}
			tag.setAttribute(attr, value);
		}
	}

	String readName() {
		int start = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (!Character.isLetterOrDigit(c) && c != ':' && c != '-' && c != '_')
				break;
			pos++;
		}
		return s.substring(start, pos).toLowerCase();
	}

	void skipSpaces() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}
}
