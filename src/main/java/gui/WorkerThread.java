package gui;

import javax.swing.Action;

import org.apache.batik.util.HaltingThread;

/**
 * Thread which invokes an action in its run() method.
 */
public class WorkerThread extends HaltingThread {
	TSCAction action;
	
	/**
	 * Creates a new worker thread for a TSCAction, using the action name as the thread name.
	 */
	public WorkerThread(TSCAction action) {
		// The thread name comes from the action's Action.NAME value, e.g. "WorkerThread-Save" for
		// an action named "Save".
		super("WorkerThread-" + action.getValue(Action.NAME));
		this.action = action;
	}
	
	/**
	 * Method for the runnable interface, calls the action.
	 */
	public void run() {
		// Holding the action's lock serializes runs: a second WorkerThread for the same action
		// waits until doAction returns.
		synchronized(action.lock) {
			action.doAction();
		}
	}
	
}
