/*
 * Collects a password, an optional message and a version-specific flag in a modal dialog, then
 * writes an encrypted copy of a plain datapack through DatafileCrypto. The constructor builds and
 * shows the dialog. Because it is modal, setVisible(true) blocks until OK or Cancel hides it, and
 * only after that do isOK and the getters reflect the user's choice. protectDatapack drives the
 * whole flow: choose the plain file, check it with DatafileCrypto.isDecryptedFile, run the dialog,
 * choose the output file and call protectFile, reporting each outcome through ErrorHandler.
 */
package gui;

import datastore.DatafileCrypto;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is a dialog box to get values for the crypto options:
 * the password and the optional message to be displayed.
 */
public class EncryptionOptions extends JDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;
   /**
    * Set only when OK is accepted with matching passwords. After Cancel, password stays "" and
    * message stays null.
    */
   String password;
   String message;
   ModifyPasswordField pass1;
   ModifyPasswordField pass2;
   JTextField tMessage;
   JCheckBox versionSpecific;
   JButton ok;
   JButton cancel;
   /**
    * Becomes true only on an accepted OK, so isOK tells the caller whether the getters hold user
    * input.
    */
   boolean success = false;

   public EncryptionOptions()
   {
      password="";
      message=null;
      pass1=new ModifyPasswordField(30, true, false);
      pass2=new ModifyPasswordField(30, true, false);
      // The dialog itself handles these events; Enter in either password field rechecks the match
      // and enables or disables OK.
      pass1.addActionListener(this);
      pass2.addActionListener(this);
      tMessage=new JTextField();
      versionSpecific=new JCheckBox();

      setTitle("Protect datafile");
      // Under RiverLayout, the constraint strings place each component: "br" starts a new line,
      // "p" a new paragraph, "tab" aligns to the next tab stop, and "hfill" lets the message field
      // stretch horizontally.
      getContentPane().setLayout( new RiverLayout() );
      Container c=getContentPane();
      c.add("p left", new JLabel("Password:"));
      c.add("tab",pass1);
      c.add("br", new JLabel("Retype Password:"));
      c.add("tab",pass2);
      c.add("br vtop", new JLabel("Message:"));
      c.add("tab hfill", tMessage);
      c.add("br", new JLabel("Version specific:"));
      c.add("tab", versionSpecific);

      // add buttons
      JPanel buttons=new JPanel();
      ok=new JButton("OK");
      ok.addActionListener(this);
      cancel=new JButton("Cancel");
      cancel.addActionListener(this);
      buttons.add(ok);
      buttons.add(cancel);

      c.add("p center", buttons);

      getRootPane().setDefaultButton(ok);
      // Modality must be set before setVisible below; that is what makes the constructor wait for
      // the user before returning.
      setModal(true);
      
      pack();
      // Returns only after actionPerformed hides the dialog. Hiding does not dispose it, so the
      // caller releases it, as protectDatapack does right after construction.
      setVisible(true);
   }
   
   /**
    * The checkbox is read live, but message is copied only when OK is accepted, so after Cancel
    * the header carries a null message.
    */
   public DatafileCrypto.HeaderInfo getHeaderInfo(){
	   DatafileCrypto.HeaderInfo hi=new DatafileCrypto.HeaderInfo();
	   hi.message=message;
	   hi.versionSpecific=versionSpecific.isSelected();
	   return hi;
   }
   
   public String getPassword()
   {
      return password;
   }

   public String getMessage()
   {
      return message;
   }
   
   public boolean getVersionSpecific(){
	   return versionSpecific.isSelected();
   }
   
   public boolean isOK(){
	   return success;
   }
   
   /**
    * Writes the protected form of a plain datapack with this dialog's password and message.
    * @return null for success, an error message otherwise
    */
   public String protectFile(File plain, File protectedFile) throws IOException
   {
	   // Both streams are opened before the try, and the finally closes both whether encrypt
	   // returns or throws. Encrypt's result, null or error text, passes straight through to the
	   // caller.
	   FileInputStream in = new FileInputStream(plain);
	   FileOutputStream out = new FileOutputStream(protectedFile);
	   try {
		   return DatafileCrypto.encrypt(out, in, getPassword(), getHeaderInfo());
	   } finally {
		   in.close();
		   out.close();
	   }
   }

   /**
    * File -> Protect datapack: choose a plain datapack, ask password and message, choose the
    * protected file and write it.
    */
   public static void protectDatapack(Component parent)
   {
	   JFileChooser chooser = new JFileChooser();
	   if (TSCreator.fileChooserPath != null)
		   chooser.setCurrentDirectory(TSCreator.fileChooserPath);
	   chooser.setDialogTitle(Language.translate("Choose the datapack to protect", true));
	   if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
		   return;
	   File plain = chooser.getSelectedFile();
	   TSCreator.fileChooserPath = chooser.getCurrentDirectory();
	   try {
		   // This stream is used only to test the format and is closed before the dialog opens;
		   // protectFile later reopens the file.
		   FileInputStream check = new FileInputStream(plain);
		   boolean ok = DatafileCrypto.isDecryptedFile(check);
		   check.close();
		   if (!ok) {
			   ErrorHandler.showError(Language.translate("This file is not a loadable plain datapack:", true)
					   + "\n" + plain.getPath(), Language.translate("Protect datapack", true), ErrorHandler.ERROR);
			   return;
		   }
		   EncryptionOptions options = new EncryptionOptions();
		   // Disposing frees the window, but the fields keep their values, so isOK and the getters
		   // still answer afterwards.
		   options.dispose();
		   if (!options.isOK())
			   return;
		   chooser.setDialogTitle(Language.translate("Save the protected datapack as", true));
		   // The suggested name goes in the source file's folder; for example "data.txt" becomes
		   // "protected_data.txt".
		   chooser.setSelectedFile(new File(plain.getParentFile(), "protected_" + plain.getName()));
		   if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			   return;
		   String error = options.protectFile(plain, chooser.getSelectedFile());
		   if (error != null)
			   ErrorHandler.showError(error, Language.translate("Protect datapack", true), ErrorHandler.ERROR);
		   else
			   ErrorHandler.messageBox(Language.translate("Protected datapack written:", true) + "\n"
					   + chooser.getSelectedFile().getPath(), Language.translate("Protect datapack", true), ErrorHandler.SUCCESS);
	   } catch (IOException e) {
		   ErrorHandler.showError(e, Language.translate("Protect datapack", true), Language.translate("Protect datapack", true), ErrorHandler.ERROR);
	   }
   }

   /**
    * Events are told apart by source, because the buttons and both password fields share this one
    * listener.
    */
   public void actionPerformed(ActionEvent evt){
	   if( evt.getSource()==ok ){
		   // If the fields differ, OK does nothing and the dialog stays open for correction.
		   if( doPasswordsMatch() ){
			   password = new String(pass1.getPassword());			   
			   message = tMessage.getText();
			   success = true;
			   setVisible(false);
		   }
	   } else if( evt.getSource()==cancel ){
		   setVisible(false);
	   } else if( evt.getSource()==pass1 || evt.getSource()==pass2 ){
		   if( doPasswordsMatch() ){
			   ok.setEnabled(true);
		   } else {
			   ok.setEnabled(false);
		   }
	   }
   }

   /**
    * Compares both password fields and clears the fetched copies afterwards.
    * @return true if both password fields hold the same text
    */
   protected boolean doPasswordsMatch()
   {
	   // JPasswordField.getPassword returns a new array on each call, so clearing these copies
	   // below does not change what the fields display.
	   char[] p1 = pass1.getPassword();
	   char[] p2 = pass2.getPassword();
	   
	   // Null cases...
	   if( p1==null && p2==null ) return true;
	   // Two empty fields count as a match.
	   if( p1.length==0 && p2.length==0 ) return true;

	   boolean match=false;
	   if( p1.length == p2.length ){
		   int i=0;
		   // Stops at the first differing character; for "abc" against "abd" the loop ends at i=2,
		   // which is short of the length 3, so match stays false.
		   while( i<p1.length && p1[i]==p2[i])
			   i++;
		   if( i==p1.length ) match=true;
	   }
	   
	   for( int i =0; i<p1.length; i++ ) p1[i]='\0';
	   for( int i =0; i<p2.length; i++ ) p2[i]='\0';
	   
	   return match;
   }
}
