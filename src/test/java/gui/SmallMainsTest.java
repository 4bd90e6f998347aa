/*
 * Runs the main methods of several small GUI classes by reflection and checks that none of them
 * throws on any thread. A popup and a showing data viewer must come up. A popup whose image cannot
 * be read must still have a width. Once JavaVMOptions.isJar() has run, data: URLs must open and
 * report their content type. tearDown disposes every window left open.
 */
package gui;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The first commit's small mains open their windows; data: URLs open (JavaVMOptions registers them). */
public class SmallMainsTest {
	/**
	 * Collects the throwables caught by the handler that runMain installs; the vector is not
	 * cleared between calls.
	 */
	final Vector errors = new Vector();

	@After
	public void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	void runMain(final Class c) throws Exception {
		// The default handler catches exceptions thrown on other threads, such as the event
		// dispatch thread, which the reflective call would not report.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		try {
			c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			// Waiting for an empty task lets the events queued by main run first, so their
			// exceptions are collected before the check.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} finally {
			// The handler is removed in finally, even when main itself throws.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// An empty Vector prints as "[]"; the class name is the failure message.
		assertEquals(c.getName(), "[]", errors.toString());
	}

	@Test
	public void smallMainsRun() throws Exception {
		Class[] mains = { gui.dataviewer.ColumnFilter.class, gui.dataviewer.DataViewer.class, TSCPopup.class,
				gui.settings.TimesPanel.class, WebsiteInfoDialog.class, ErrorHandler.class };
		for (int i = 0; i < mains.length; i++)
			runMain(mains[i]);
		boolean popup = false, viewer = false;
		for (Window w : Window.getWindows()) {
			// The popup only has to exist, while the data viewer must also be showing.
			popup |= w instanceof TSCPopup;
			viewer |= w instanceof gui.dataviewer.DataViewer && w.isShowing();
		}
		assertTrue(popup && viewer);
	}

	@Test
	public void popupWithAnUnreadableImageStillHasASize() {
		// One img tag has no source and one points to a file that does not exist.
		String[] texts = { "<img>", "<img src=\"file:/no/such/image.png\">" };
		for (int i = 0; i < texts.length; i++)
			assertTrue(texts[i], new TSCPopup(new JFrame(), texts[i], null).getWidth() > 0);
	}

	@Test
	public void dataUrlsOpen() throws Exception {
		// isJar() is called for its side effect of registering the data: URL handler.
		util.JavaVMOptions.isJar();
		InputStream in = new URL("data:text/plain;charset=US-ASCII,Hello%20data").openStream();
		byte[] b = new byte[64];
		int n = in.read(b);
		in.close();
		assertEquals("Hello data", new String(b, 0, n, "US-ASCII"));
	}

	@Test
	public void dataUrlsGiveTheirContentType() throws Exception {
		util.JavaVMOptions.isJar();
		java.net.URLConnection c = new URL("data:text/plain;charset=US-ASCII,Hi").openConnection();
		// Both the header map key "content-type" and the lookup by "Content-Type" must give the
		// same value.
		assertEquals("text/plain;charset=US-ASCII", c.getHeaderFields().get("content-type"));
		assertEquals("text/plain;charset=US-ASCII", c.getHeaderField("Content-Type"));
	}
}
