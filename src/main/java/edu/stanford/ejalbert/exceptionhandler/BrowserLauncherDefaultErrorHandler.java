package edu.stanford.ejalbert.exceptionhandler;

/**
 * The default Browser Launcher error handler, this class simply
 * prints out the Exception's stack trace to System.out
 * 
 */
public class BrowserLauncherDefaultErrorHandler implements BrowserLauncherErrorHandler {
		/**
		 * Handles the Exception, by printing output its stack trace to System.out.
		 * @param exception
		 * 				the thrown exception
		 * 
		 */
		public void handleException(Exception exception) {
				exception.printStackTrace(System.out);
		}
}
