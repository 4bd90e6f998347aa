/*
 * Checks that Enter in a ModifyTextField fires its default button exactly once over the pressed,
 * typed and released events. It also checks that a TSCAction enabler registered from inside
 * another enabler's isEnabled gets polled as well.
 */
package gui;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

import org.junit.Test;

/** Text fields with a default button and polled action enablers. */
public class SmallWidgetsTest {

	@Test
	public void enterClicksTheDefaultButtonOnce() {
		// A one-element array lets the anonymous listener count clicks.
		final int[] clicks = { 0 };
		JButton b = new JButton();
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicks[0]++;
			}
		});
		ModifyTextField f = new ModifyTextField(false, false);
		f.setDefaultButton(b);
		// All three events of one keystroke are sent; the count of 1 shows that only one of them
		// clicks the button.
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
		// The first enabler registers the late one while it is itself being polled.
		new TSCAction(null, "first", null, null).setTimedEnabler(new TSCAction.Enabler() {
			public boolean isEnabled() {
				late.setTimedEnabler(new TSCAction.Enabler() {
					public boolean isEnabled() {
						// The assignment yields true, so the enabler both reports enabled and
						// records that it ran.
						return polled[0] = true;
					}
				});
				return true;
			}
		});
		// Waits at most 40 × 100 ms = 4 s, stopping as soon as the late enabler has been polled.
		for (int i = 0; i < 40 && !polled[0]; i++)
			Thread.sleep(100);
		assertTrue(polled[0]);
	}
}
