/*
 * Runs, through Runtime.exec, the argument array a subclass builds for a URL; the protocol is the
 * text before the first colon, else PROTOCOL_HTTP, and a failed launch is logged and rethrown.
 */
package edu.stanford.ejalbert.launching.windows;

import java.util.ArrayList;
import java.util.List;

import net.sf.wraplog.AbstractLogger;
import edu.stanford.ejalbert.exception.BrowserLaunchingExecutionException;
import edu.stanford.ejalbert.launching.IBrowserEventCallBack;
import edu.stanford.ejalbert.launching.IBrowserLaunching;

/**
 * A small stand-in for the parent class of Windows9xBrowserLaunching, which the served
 * BrowserLauncher2 no longer has: it opens a URL with the command its subclass gives.
 */
public abstract class DefaultWindowsBrowserLaunching implements IBrowserLaunching {
	protected final AbstractLogger logger;
	private boolean forceNewWindow = false;

	public DefaultWindowsBrowserLaunching(AbstractLogger logger) {
		this.logger = logger;
	}

	protected abstract String[] getCommandArgs(String protocol, String urlString);

	protected abstract String[] getCommandArgs(String protocol, String browserName, String urlString);

	public void initialize() {
	}

	public void setBrowserEventCallBack(IBrowserEventCallBack callback) {
	}

	public void openUrl(String urlString) throws BrowserLaunchingExecutionException {
		exec(getCommandArgs(protocol(urlString), urlString));
	}

	public void openUrl(String browser, String urlString) throws BrowserLaunchingExecutionException {
		if (browser == null || IBrowserLaunching.BROWSER_DEFAULT.equals(browser))
			openUrl(urlString);
		else
			exec(getCommandArgs(protocol(urlString), browser, urlString));
	}

	public void openUrl(List browsers, String urlString) throws BrowserLaunchingExecutionException {
		openUrl(browsers == null || browsers.isEmpty() ? null : (String) browsers.get(0), urlString);
	}

	public List getBrowserList() {
		List l = new ArrayList();
		l.add(IBrowserLaunching.BROWSER_DEFAULT);
		return l;
	}

	public boolean getNewWindowPolicy() {
		return forceNewWindow;
	}

	public void setNewWindowPolicy(boolean forceNewWindow) {
		this.forceNewWindow = forceNewWindow;
	}

	private static String protocol(String urlString) {
		int i = urlString.indexOf(':');
		return i > 0 ? urlString.substring(0, i) : IBrowserLaunching.PROTOCOL_HTTP;
	}

	private void exec(String[] args) throws BrowserLaunchingExecutionException {
		try {
			Runtime.getRuntime().exec(args);
		} catch (Exception e) {
			logger.error("opening the browser failed", e);
			throw new BrowserLaunchingExecutionException(e);
		}
	}
}
