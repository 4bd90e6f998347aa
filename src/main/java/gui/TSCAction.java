/*
 * Swing action that passes each trigger to a wrapped ActionListener, reports listener exceptions
 * through the error handler, then runs and clears any queued follow-up actions. Once useThread
 * sets a lock object, triggering hands the work to a WorkerThread instead of running it on the
 * caller's thread. Actions given an Enabler join one shared background thread, which polls every
 * registered action about every half second and sets its enabled state from the enabler. The
 * original text, icon file, description and accelerator are kept so another listener can be given
 * an equivalent action.
 */
package gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import util.FileUtils;

public class TSCAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	ActionListener listener;
	/**
	 * Only tested for null here; a non-null value sends actionPerformed through a WorkerThread.
	 */
	Object lock = null;

	static EnablerThread enablerThread = null;

	Enabler enabler = null;

	/**
	 * Created on first use as a synchronized list; null means nothing is queued.
	 */
	List doWhenDone = null;

	protected String origText;
	protected String origIconFile;
	protected String origDescription;
	protected char origAccelerator;
	/**
	 * Lets copies tell whether an accelerator exists, since origAccelerator alone defaults to
	 * zero.
	 */
	protected boolean origHadAccelerator = false;

	public TSCAction(ActionListener listener, String text, String iconFile, String description) {
		super(text, FileUtils.getImageIcon(iconFile));
		this.listener = listener;
		putValue(Action.SHORT_DESCRIPTION, description);

		origText = text;
		origIconFile = iconFile;
		origDescription = description;
	}

	public TSCAction(ActionListener listener, String text, String iconFile, String description, char accelerator) {
		this(listener, text, iconFile, description);

		// The key is combined with the platform's menu shortcut modifier, Ctrl on most systems and
		// Command on macOS.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		origAccelerator = accelerator;
		origHadAccelerator = true;
	}

	public TSCAction(ActionListener listener, TSCAction copyFrom) {
		this(listener, copyFrom.origText, copyFrom.origIconFile, copyFrom.origDescription);

		if (copyFrom.origHadAccelerator) {
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(copyFrom.origAccelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			origAccelerator = copyFrom.origAccelerator;
			origHadAccelerator = true;
		}
	}

	public void useThread(Object lockObject) {
		lock = lockObject;
	}

	public void doWhenDone(TSCAction a) {
		if (doWhenDone == null) {
			doWhenDone = Collections.synchronizedList(new Vector());
		}

		doWhenDone.add(a);
	}

	/**
	 * The incoming event is ignored; doAction builds its own event with this action as source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (lock == null) {
			doAction();
		} else {
			WorkerThread wt = new WorkerThread(this);
			wt.start();
		}
	}

	public void doAction() {
		try {
			ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
			listener.actionPerformed(evt);
		} catch (Exception ex) {
			ErrorHandler.showError(ex, null, "Error", ErrorHandler.ERROR);
		}

		// run the queued follow-up actions once, then drop them; under the list's lock, so a
		// follow-up added from another thread waits until the iteration is over
		if (doWhenDone != null) synchronized (doWhenDone) {
			Iterator iter = doWhenDone.iterator();
			while (iter.hasNext()) {
				TSCAction a = (TSCAction) iter.next();

				// Follow-ups get a null event, so a follow-up with its own lock starts a separate
				// worker thread.
				a.actionPerformed(null);

				iter.remove();
			}
		}
	}

	public void setText(String t) {
		putValue(Action.NAME, t);
	}

	public void setDescription(String t) {
		putValue(Action.SHORT_DESCRIPTION, t);
	}

	public String getText() {
		return getValue(Action.NAME).toString();
	}

	public static interface Enabler {
		boolean isEnabled();
	}


	/**
	 * The first call from any action starts the shared thread; registering the same action again
	 * moves it to the end of the list instead of adding it twice.
	 */
	public void setTimedEnabler(Enabler en) {
		enabler = en;

		if (enablerThread == null) {
			enablerThread = new EnablerThread();
			enablerThread.start();
		}

		enablerThread.addAction(this);
	}



	protected void queryEnablers() {
		// Called from the enabler thread's polling loop, once per registered action per pass.
		setEnabled(enabler.isEnabled());
	}


	protected static class EnablerThread extends Thread {
		Vector actions = new Vector();

		public EnablerThread() {
			super("TSCAction.EnablerThread");
		}

		public void addAction(TSCAction a) {
			actions.remove(a);
			actions.add(a);
		}

		public void run() {
			// The loop never exits; an interrupt only ends the current sleep early.
			while (true) {
				try {
					sleep(500);
				} catch (InterruptedException ex) {}

				// A copy, so an action may register while the others are polled.
				Iterator iter = new Vector(actions).iterator();
				while (iter.hasNext()) {
					TSCAction a = (TSCAction) iter.next();
					a.queryEnablers();
				}
			}

		}

	}

}
