/*
 * Routes each data URL to an RFC2397URLConnection that parses its inline content.
 */
package util.protocols.data;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    public static final String PROTOCOL = "data";

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new RFC2397URLConnection(u);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p)
			throws IOException {
		return new RFC2397URLConnection(u);
	}
	
	

}
