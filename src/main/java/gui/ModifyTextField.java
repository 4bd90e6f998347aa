/*
 * Text field that fires its action listeners on every key event and on focus loss, each switchable
 * by a constructor flag, and can click an assigned default button when Enter is pressed.
 */
package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

public class ModifyTextField extends JTextField implements
		FocusListener {

	private static final long serialVersionUID = 1L;
	
	boolean notifyOnKeyPress = true;
	boolean notifyOnFocusLost = true;
	AbstractButton defaultButton = null;
	
	/**
	 * The no-argument form turns both notifications on.
	 */
	public ModifyTextField() {
		this(true, true);
	}
	public ModifyTextField(boolean notifyOnKeyPress, boolean notifyOnFocusLost) {
		this.notifyOnKeyPress = notifyOnKeyPress;
		this.notifyOnFocusLost = notifyOnFocusLost;
		
		addFocusListener(this);
	}
	
	public void setDefaultButton(AbstractButton button) {
		defaultButton = button;
	}

	@Override
	public void processKeyEvent(KeyEvent ev) {
		// Fires before the field applies the key, so on a typed event listeners still read the
		// previous text; the release event fires again after the change.
		if(notifyOnKeyPress) fireActionPerformed();
		// When a default button is set, pressing Enter clicks it (once: the release carries the same
		// code) before the field processes the key.
		if(defaultButton != null && ev.getID() == KeyEvent.KEY_PRESSED && ev.getKeyCode() == KeyEvent.VK_ENTER)
			defaultButton.doClick();
		super.processKeyEvent(ev);
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent event) {
		if(notifyOnFocusLost) fireActionPerformed();
	}
}
