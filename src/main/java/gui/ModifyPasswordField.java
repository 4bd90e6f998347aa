/*
 * Password field that fires its action listeners on key events and on focus loss, each switched by
 * a constructor flag.
 */
package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;

public class ModifyPasswordField extends JPasswordField implements
		FocusListener {

	private static final long serialVersionUID = 1L;
	
	boolean notifyOnKeyPress = true;
	boolean notifyOnFocusLost = true;
	
	public ModifyPasswordField(int numColumns, boolean notifyOnKeyPress, boolean notifyOnFocusLost) {
		super(numColumns);
		this.notifyOnKeyPress = notifyOnKeyPress;
		this.notifyOnFocusLost = notifyOnFocusLost;
		
		addFocusListener(this);
	}

	@Override
	public void processKeyEvent(KeyEvent ev) {
		// Runs for press, typed and release events alike and before the field applies the key, so
		// listeners read the earlier text, then the new text on release.
		if(notifyOnKeyPress) fireActionPerformed();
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
