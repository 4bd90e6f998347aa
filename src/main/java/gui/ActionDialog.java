/*
 * Builds a small non-modal dialog showing a translated message above an indeterminate progress
 * bar, centred on the screen.
 */
package gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A non-modal "working" dialog, shown while a task runs.
 */
public class ActionDialog extends JDialog {
	public ActionDialog(String message) {
		// No owner frame, and false makes it non-modal, so the caller keeps running while it
		// shows.
		super((java.awt.Frame) null, Language.translate("Working...", true), false);
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(new JLabel(Language.translate(message, true)), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		p.add(bar, BorderLayout.CENTER);
		getContentPane().add(p);
		// The close button does nothing; the code that showed the dialog must hide or dispose it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}
}
