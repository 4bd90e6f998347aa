package gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Random;

/** Thread to conduct the activation check with the activation server
 */
public class ActivationCheckThread extends Thread {
	// see getCheckState
	public static final int WAITING = 0;
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int EXPIRED = 3;
	
	final Object monitor = new Object();
	
	/** Variable to store checkstate.
	 * Use {@link #setCheckState(int)} or {@link #getCheckState()}
	 * to read and modify this variable atomically!
	 */
	protected int state;
	
	protected String error;
	
	public static final String checkURL = "http://activation.example/activatecheck.php";
	
	String version;
	

	public ActivationCheckThread(String version) {
		error = "";
		state = WAITING;
		
		try {
			this.version = URLEncoder.encode(TSCreator.activationVersionString, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public int getCheckState() {
		synchronized(monitor) {
			return state;
		}
	}
	
	public void setCheckState(int s) {
		synchronized(monitor) {
			state = s;
		}
	}
	
	public String getError() {
		synchronized(monitor) {
			return error;
		}
	}
	
	public void setError(String s) {
		synchronized(monitor) {
			error = s;
		}
	}
	
	public final static int length = 10;
	
	/** Main tracking method.
	 * 
	 */
	public void run() {
		char [] ret = new char[length];
		char [] orig = getRandom();
		
		setError("");
		
		try {
			URL u = new URL(checkURL + "?v=" + version + "&r=" + new String(orig));
			
			InputStream in = u.openStream();
			InputStreamReader reader = new InputStreamReader(in);
			reader.read(ret);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.out);
			setCheckState(FAILED);
			return;
		} catch (UnknownHostException e) {
			setCheckState(FAILED);
			setError("Unknown host");
			return;
		} catch (SocketException e) {
			setCheckState(FAILED);
			setError("Network error");
			return;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			setCheckState(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			setCheckState(FAILED);
			return;
		}
		
		if (verifyRandom(orig, ret)) {
			setCheckState(SUCCESS);
			return;
		} else if (isExpired(ret)) {
			setCheckState(EXPIRED);
			return;
		} else {
			setCheckState(FAILED);
			return;
		}
	}
	
	/** Generate a random sequence of 'a's and 'b's */
	public char [] getRandom() {
		Random r = new Random();
		
		char [] orig = new char[length];
		
		for (int i=0; i < length; i++) {
			if (r.nextBoolean())
				orig[i] = 'a';
			else
				orig[i] = 'b';
			
		}
		
		return orig;
	}
	
	/** Test that orig and ret are complementary random sequences 
	 * that would be returned by the activation server for an active
	 * version. 
	 */
	public boolean verifyRandom(char [] orig, char [] ret) {
		if (orig.length != length || ret.length != length)
			return false;
		
		for (int i=0; i < length; i++) {
			char oc = orig[i];
			char rc = ret[(i+(length/2)) % length];
			
			if (oc == 'a' && rc == 'b') {
				continue;
			} else if (oc == 'b' && rc == 'a') {
				continue;
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	/** Test whether the activation server said the activation code
	 * is expired. 
	 */
	public boolean isExpired(char [] ret) {
		if (ret.length == 0)
			return false;
		
		if (ret[0] == 'x')
			return true;
		else
			return false;
	}
}
