package edu.stanford.ejalbert.launching.windows;

import net.sf.wraplog.AbstractLogger;

/**
 * A Windows browser launcher for Windows 95, 98 and Me.
 * 
 *
 */
public class Windows9xBrowserLaunching extends DefaultWindowsBrowserLaunching {
		private static final String browserCommand = "command.com";

		/**
		 * Constructs a new browser launching instance for Windows browsers
		 * running Windows versions prior to NT.
		 * 
		 * @param		logger		the logger
		 */
		public Windows9xBrowserLaunching(AbstractLogger logger) {
				super(logger);
				logger.info("Windows9x launcher");
		}

		protected String[] getCommandArgs(String protocol, String urlString) {
				return new String[] { browserCommand, "/c", "start", new StringBuilder("" + '"').append(urlString).append('"').toString() };
		}

		protected String[] getCommandArgs(String protocol, String browserName, String urlString) {
				return new String[] { browserCommand, "/c", "start", browserName,  new StringBuilder("" + '"').append(urlString).append('"').toString() };
		}
}
