package gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Text fields with a default button, polled action enablers and the protect dialog. */
public class SmallWidgetsTest {

	@Test
	public void enterClicksTheDefaultButtonOnce() {
		final int[] clicks = { 0 };
		JButton b = new JButton();
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicks[0]++;
			}
		});
		ModifyTextField f = new ModifyTextField(false, false);
		f.setDefaultButton(b);
		f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		f.processKeyEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(1, clicks[0]);
	}

	/** An action registering its enabler while the others are polled is polled too. */
	@Test
	public void enablersRegisteredDuringPollingArePolled() throws Exception {
		final boolean[] polled = { false };
		final TSCAction late = new TSCAction(null, "late", null, null);
		new TSCAction(null, "first", null, null).setTimedEnabler(new TSCAction.Enabler() {
			public boolean isEnabled() {
				late.setTimedEnabler(new TSCAction.Enabler() {
					public boolean isEnabled() {
						return polled[0] = true;
					}
				});
				return true;
			}
		});
		for (int i = 0; i < 40 && !polled[0]; i++)
			Thread.sleep(100);
		assertTrue(polled[0]);
	}

	@Test
	public void protectDialogOffersVersionSpecificProtection() throws Exception {
		final EncryptionOptions[] dialog = new EncryptionOptions[1];
		Thread t = new Thread() {
			public void run() {
				dialog[0] = new EncryptionOptions();
			}
		};
		t.start();
		Window w = null;
		for (int i = 0; i < 200 && w == null; i++) {
			Thread.sleep(50);
			for (Window o : Window.getWindows())
				if (o instanceof EncryptionOptions && o.isShowing())
					w = o;
		}
		final Container shown = (Container) w;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				click(shown, JCheckBox.class, null);
				click(shown, JButton.class, "OK");
			}
		});
		t.join(10000);
		dialog[0].dispose();
		assertTrue(dialog[0].isOK() && dialog[0].getHeaderInfo().versionSpecific);
	}

	/** Clicks every button of the type (with the text, if given) under c. */
	static void click(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((javax.swing.AbstractButton) child).getText())))
				((javax.swing.AbstractButton) child).doClick();
			if (child instanceof Container)
				click((Container) child, type, text);
		}
	}
}
