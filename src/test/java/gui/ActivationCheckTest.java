package gui;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

/** The trial check refuses when the activation server can't be reached. */
public class ActivationCheckTest {
	@Test
	public void refusesWithoutAServer() throws Exception {
		// route the check's HTTP request to a closed port of this machine
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		try {
			ActivationCheckThread t = new ActivationCheckThread(TSCreator.activationVersionString);
			long start = System.currentTimeMillis();
			t.run();
			assertEquals(ActivationCheckThread.FAILED, t.getCheckState());
			assertEquals("Network error", t.getError());
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
