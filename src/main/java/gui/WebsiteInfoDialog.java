/*
 * Shows the licensee, a clickable website link, and a username and password, each read from
 * ProgramInfo by key and passed through HTMLPreprocessor.process before display. The constructor
 * builds everything in initGUI on a GridBagLayout, and a button copies the password to the system
 * clipboard. Any exception while building is printed rather than thrown, so the dialog is still
 * returned, possibly missing later widgets.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import util.HTMLPreprocessor;
import util.ProgramInfo;

/**
 * Dialog showing login information for the TSC website
 */
public class WebsiteInfoDialog extends javax.swing.JDialog {
	private JLabel licensedTo;
	private JEditorPane website;
	private JLabel username;
	private JButton copyPassword;
	private JLabel password;
	private JLabel lPass;
	private JLabel lUser;

	/**
	* Auto-generated main method to display this JDialog
	*/

	public static void main(String[] args) {
		// The dialog is built and shown on the Swing event thread, with a new JFrame used only as
		// its owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				WebsiteInfoDialog inst = new WebsiteInfoDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates a new instance
	 */
	public WebsiteInfoDialog(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setTitle("TSC Website");
			// Components sit in even rows 0 to 8. The odd rows are 7-pixel gaps with no weight,
			// and the last row's weight of 1.0 takes spare height so the content stays at the top.
			thisLayout.rowWeights = new double[] {0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 1.0};
			thisLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 20, 20};
			// Column 0 holds the right-aligned captions, column 1 (at least 185 pixels) holds the
			// values, and column 3 absorbs spare width.
			thisLayout.columnWeights = new double[] {0.1, 0.0, 0.1, 1.0, 0.1};
			thisLayout.columnWidths = new int[] {7, 185, 7, 7, 7};
			getContentPane().setLayout(thisLayout);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			{
				licensedTo = new JLabel();
				getContentPane().add(licensedTo, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				licensedTo.setText(HTMLPreprocessor.process("Licensed to " + ProgramInfo.get("TSC_LICENSEE"), false));
			}
			{
				website = new JEditorPane();
				getContentPane().add(website, new GridBagConstraints(0, 2, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// The pane must stay non-editable, because JEditorPane fires hyperlink activation
				// events only in that state; otherwise the listener added below would never see a
				// click.
				website.setEditable(false);
				website.setContentType("text/html");
				website.setText(HTMLPreprocessor.process("<html><body>" + ProgramInfo.get("TSC_LICENSEE") + " version website: " + "<a href=\"" + ProgramInfo.get("TSC_WEBSITE_URL") + "\">" + ProgramInfo.get("TSC_WEBSITE_URL") + "</a></body></html>", false));
				website.addHyperlinkListener(new TSCLinkActivationListener());
				// A null background makes the pane report its parent's background, so the link
				// text blends into the dialog.
				website.setBackground(null);
			}
			{
				username = new JLabel();
				// The 10-pixel left inset separates each value from its caption. Captions are
				// anchored EAST in column 0, so caption and value meet at the column edge.
				getContentPane().add(username, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				username.setText(HTMLPreprocessor.process(ProgramInfo.get("TSC_WEBSITE_USERNAME"), false));
			}
			{
				lUser = new JLabel();
				getContentPane().add(lUser, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lUser.setText(HTMLPreprocessor.process("username:", false));
			}
			{
				lPass = new JLabel();
				getContentPane().add(lPass, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lPass.setText(HTMLPreprocessor.process("password:", false));
			}
			{
				password = new JLabel();
				getContentPane().add(password, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				password.setText(HTMLPreprocessor.process(ProgramInfo.get("TSC_WEBSITE_PASSWORD"), false));
			}
			{
				copyPassword = new JButton();
				getContentPane().add(copyPassword, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				copyPassword.setText(HTMLPreprocessor.process("Copy password to clipboard", false));
				copyPassword.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						copyPasswordActionPerformed(evt);
					}
				});
			}
			// The size is fixed instead of using pack(), so long licensee or URL text can be
			// clipped.
			setSize(537, 210);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copyPasswordActionPerformed(ActionEvent evt) {
		// The value is read again from ProgramInfo rather than from the label, so the clipboard
		// gets the raw text without the HTMLPreprocessor processing used for display.
		String password = ProgramInfo.get("TSC_WEBSITE_PASSWORD");
		StringSelection ss = new StringSelection(password);
		// No ClipboardOwner is passed, so nothing is notified when another program replaces the
		// contents.
		Toolkit.getDefaultToolkit ().getSystemClipboard ().setContents (ss, null);
	}

}
