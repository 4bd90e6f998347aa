/*
 * Modal dialog that runs an ActivationCheckThread and shows its outcome. The constructor builds
 * the widgets, creates the check thread and calls startCheck, which runs the check and starts a
 * 100 ms Swing timer. Each timer tick reads the thread's synchronized state and either keeps
 * waiting, closes the dialog on success, or shows an expiry or failure message. After a failure,
 * Try Again calls startCheck again on the same thread object, and Close stops any timer before
 * disposing.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/** Dialog for activation checking protocol.
 * 
 * The purpose of this class is to work hand-in-glove with {@link ActivationCheckThread}
 * to show the progress and status of the check to the user in real time.
 */
public class ActivationChecker extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel msg = null;
	private JPanel buttonPanel = null;
	private JButton tryAgain = null;
	private JButton close = null;
	
	/**
	 * Shared with the timer ticks, which read its state and error only through the synchronized
	 * getters.
	 */
	ActivationCheckThread thread;
	
	/**
	 * A new timer replaces this one on every startCheck, and a tick stops it once any final state
	 * is seen.
	 */
	Timer timer;

	public ActivationChecker(Frame owner, String versionString) {
		// Passing true makes the dialog modal to its owner frame.
		super(owner, true);
		// initialize must run before startCheck, because startCheck writes to msg, which
		// getJContentPane creates.
		initialize();
		thread = new ActivationCheckThread(versionString);
		startCheck();
	}
	
	protected final void startCheck() {
		// Resetting the label here means a retry after a failure replaces the old error text.
		msg.setText("Checking with activation.example...");
		thread.run();
		timer = new Timer(100, this);
		timer.start();
	}
	
	/* Timer tick, update UI based on success or failure. Pretty simple. */
	public void actionPerformed(ActionEvent arg0) {
		// WAITING keeps the timer running, and every other known state stops it so that each
		// outcome is handled once.
		switch (thread.getCheckState()) {
		case ActivationCheckThread.WAITING:
			//do nothing
			break;
		case ActivationCheckThread.SUCCESS:
			ErrorHandler.log("Trial version check succeeded");
			// On success the dialog goes away and control passes to TSCreator.activationSucceeded.
			dispose();
			timer.stop();
			TSCreator.activationSucceeded();
			break;
		case ActivationCheckThread.EXPIRED:
			ErrorHandler.log("Trial version expired.");
			// Try Again stays disabled here, so an expired trial leaves only Close.
			timer.stop();

			msg.setText("Trial Expired.");
			break;
		case ActivationCheckThread.FAILED:
			ErrorHandler.log("Trial version check failed");
			timer.stop();
			String s = "Failed check with activation.example";
			// An empty error means there is no detail to add; with "Network error" the label reads
			// "Failed check with activation.example: Network error".
			if (thread.getError().length() > 0) {
				s = s + ": " + thread.getError();
			}
			msg.setText(s);
			tryAgain.setEnabled(true);
			break;
		default:
			//do nothing
		}
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(246, 131);
		this.setTitle("TSCreator PRO trial");
		this.setContentPane(getJContentPane());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			msg = new JLabel("Checking with activation.example...");
			Dimension d = msg.getPreferredSize();
			// Keeps the label's preferred height but fixes its width at 300 pixels so longer
			// failure messages fit.
			d.width = 300;
			msg.setPreferredSize(d);
			msg.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			jContentPane.add(msg, BorderLayout.NORTH);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// Close sits at column 2 with a 10-pixel left inset, after Try Again at column 0.
			gridBagConstraints.gridx = 2;
			gridBagConstraints.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getTryAgain(), gridBagConstraints1);
			buttonPanel.add(getClose(), gridBagConstraints);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes tryAgain	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getTryAgain() {
		if (tryAgain == null) {
			tryAgain = new JButton();
			tryAgain.setText("Try Again");
			// Stays disabled until a check fails; the FAILED branch of actionPerformed enables it.
			tryAgain.setEnabled(false);
			tryAgain.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					startCheck();
					// Disabled again so that a second retry cannot be started while one is
					// pending.
					tryAgain.setEnabled(false);
				}
			});
		}
		return tryAgain;
	}

	/**
	 * This method initializes close	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getClose() {
		if (close == null) {
			close = new JButton();
			close.setText("Close");
			close.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// timer is null until startCheck first runs; stopping it keeps ticks from
					// touching the disposed dialog.
					if (timer != null)
						timer.stop();
					dispose();
				}
			});
		}
		return close;
	}

}
