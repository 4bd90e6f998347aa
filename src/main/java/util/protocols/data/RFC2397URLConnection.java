/*
 * Serves a data URL by having Batik's data protocol handler parse the whole URL string on first
 * use. It then exposes the parsed content type as the only header and the parsed data as the input
 * stream. Each accessor calls connect first, so callers need not call it themselves.
 */
package util.protocols.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.batik.util.ParsedURLData;
import org.apache.batik.util.ParsedURLDataProtocolHandler;

public class RFC2397URLConnection extends URLConnection {
	
	private Map headerFields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	
	private ParsedURLData data;

	public RFC2397URLConnection(URL u) {
		super(u);
	}

	@Override
	public void connect() {
		// Parsing happens once, and later calls reuse the stored result.
		if (data != null)
			return;
		
		ParsedURLDataProtocolHandler handler = new ParsedURLDataProtocolHandler();
		
		data = handler.parseURL(getURL().toString());
		
		// Header names match in any case, so "Content-Type" finds this key too.
		headerFields.put("content-type", data.contentType);

	}

	
	@Override
	public String getHeaderField(String name) {
		connect();
		
		return (String) headerFields.get(name); 
	}

	@Override
	public Map getHeaderFields() {
		connect();
		return headerFields;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return data.openStream(null, null);
	}

}
