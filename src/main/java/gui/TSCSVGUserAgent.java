package gui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.swing.svg.SVGUserAgentGUIAdapter;

/**
 * User agent of the chart view: a chart popup (its HTML) is shown in a TSCPopup.
 */
public class TSCSVGUserAgent extends SVGUserAgentGUIAdapter {
	protected Component owner;
	/** base URL for relative links and images of the popups, may be null */
	public String docbase = null;

	public TSCSVGUserAgent(Component owner) {
		super(owner);
		this.owner = owner;
	}

	/** Script alert() of a chart element: its popup. */
	public void showAlert(String message) {
		showPopup(message);
	}

	/** Every chart popup click passes here with the popup text. */
	public void showPopup(String text) {
		JFrame frame = null;
		if (owner != null) {
			Object w = SwingUtilities.getWindowAncestor(owner);
			if (owner instanceof JFrame)
				frame = (JFrame) owner;
			else if (w instanceof JFrame)
				frame = (JFrame) w;
		}
		TSCPopup popup = new TSCPopup(frame, text, docbase);
		popup.setLocationRelativeTo(owner);
		popup.setVisible(true);
	}
}
