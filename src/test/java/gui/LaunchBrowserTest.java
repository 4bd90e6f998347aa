/*
 * Checks that launchBrowser passes a URL to a browser found on the PATH. The test writes a shell
 * script named firefox that saves its arguments to a file. It then starts a second JVM whose PATH
 * begins with the script's folder and whose main method calls launchBrowser. Afterwards the file
 * must hold the URL, query string included.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Links go out through TSCreator.launchBrowser, run in a VM whose PATH starts with a "firefox" that records its arguments. */
public class LaunchBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Entry point of the child JVM; args[0] is the URL to open.
	 */
	public static void main(String[] args) {
		TSCreator.launchBrowser(args[0]);
	}

	@Test
	public void linkReachesABrowserOnThePath() throws Exception {
		File bin = tmp.newFolder("bin"), got = new File(tmp.getRoot(), "args");
		File browser = new File(bin, "firefox");
		FileWriter w = new FileWriter(browser);
		// "$@" passes on every argument the script receives, so the file records exactly what
		// launchBrowser passed.
		w.write("#!/bin/sh\necho \"$@\" > '" + got + "'\n");
		w.close();
		browser.setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), LaunchBrowserTest.class.getName(), "https://example.org/contact?a=1");
		pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.inheritIO().start();
		try {
			// Waits at most 30 s and destroys the child in every case, so it cannot outlive the
			// test.
			p.waitFor(30, TimeUnit.SECONDS);
		} finally {
			p.destroy();
		}
		assertTrue(got.exists() && new String(Files.readAllBytes(got.toPath())).contains("https://example.org/contact?a=1"));
	}
}
