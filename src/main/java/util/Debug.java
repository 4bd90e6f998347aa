/*
 * Prints messages to standard output prefixed with the caller's stack frame, gated by two static
 * flags: print obeys DEBUG, which the two toggles switch, while critical obeys only
 * DEBUG_CRITICAL.
 */
package util;

public class Debug {
	
	static public boolean DEBUG = true;
	static public boolean DEBUG_CRITICAL = true;

	static public void turnOffDebugMessages()
	{
		DEBUG = false;
	}
	static public void turnOnDebugMessages()
	{
		DEBUG = true;
	}
	static public void print(String message)
	{
		if (DEBUG) {
			// Frame 0 is this method, so index 1 is the caller whose location prefixes the
			// message.
			StackTraceElement calling_func = new Throwable().fillInStackTrace().getStackTrace()[1];
			System.out.println(calling_func.toString() + ": " + message);
		}
	}
	static public void critical(String message)
	{
		if (DEBUG_CRITICAL) {
			StackTraceElement calling_func = new Throwable().fillInStackTrace().getStackTrace()[1];
			System.out.println(calling_func.toString() + ": " + message);
		}
	}
	static public void printStackTrace()
	{
		(new Throwable()).fillInStackTrace().printStackTrace();
	}
}
