/*
 * Central reporting for errors and messages. showError builds text from an optional message and
 * exception and prints any exception to standard output. It then shows the text in a JOptionPane,
 * or, when TSCreator.autoSaveFile is set, prints it and exits the program. messageBox maps the
 * level constants to JOptionPane message types, and log prints to standard output.
 */
package gui;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  Used to handle error messages for the system. 
 */
public class ErrorHandler extends javax.swing.JDialog {

   /**
   * Displays this JDialog inside a new JFrame.
   */
   public static void main(String[] args) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            JFrame frame = new JFrame();
            ErrorHandler inst = new ErrorHandler(frame);
            inst.setVisible(true);
         }
      });
   }

   /**
    * Of these levels, only SUCCESS, ERROR and WARNING change the dialog's icon in messageBox; the
    * rest show a plain message.
    */
   public static final int NORMAL=1;
   public static final int SUCCESS=2;
   public static final int ERROR=3;
   public static final int WARNING=4;
   public static final int INFO=5;
   public static final int DEBUG=6;

   /**
    * Only when this is true is the stack trace appended to the dialog text; otherwise the trace
    * goes only to standard output via printException.
    */
   public static final boolean isProgrammerMode=false;

   public ErrorHandler(JFrame frame) {
      super(frame);
      initGUI();
   }
   
   private void initGUI() {
      try {
         setSize(400, 300);
      } catch (Exception e) {
         e.printStackTrace(System.out);
      }
   }

   public static void showError(String message, String title, int level)
   {
      showError(null, message, title, level);
   }
   
   public static void showError(Exception e, String message, String title, 
      int level)
   {
      if( e!=null )
         printException(e, message);
      
      String text="";
      if( message!=null ) text += message+"\n";
      
      if( e!=null ) {
         text+="Exception message: "+ e.getLocalizedMessage() +
            "\n";
         StringWriter sw=new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         String details=sw.toString();

         if( isProgrammerMode ){
            text+="Additional details: \n" + details + "\n";
         }
      }

			// With an autosave file set, exit instead of showing a dialog
			if(TSCreator.autoSaveFile==null){
      	messageBox(text, title, level);
			} else {
				// When an exception is present, printException has already written the message and
				// trace, so only exception-free errors are printed here before exiting.
				if (e == null) System.out.println(title + ": " + text);
				TSCreator.exit();
			}
   }

   public static void messageBox(String text, String title, int type)
   {
	   int outType=JOptionPane.PLAIN_MESSAGE;
	   switch( type ){
		   case SUCCESS:
			   outType=JOptionPane.INFORMATION_MESSAGE;
			   break;
		   case ERROR:
			   outType=JOptionPane.ERROR_MESSAGE;
			   break;
		   case WARNING:
			   outType=JOptionPane.WARNING_MESSAGE;
			   break;
	   }
	   // A null parent makes JOptionPane use a default frame, and the call blocks until the user
	   // closes the box.
	   JOptionPane.showMessageDialog(null, text, title, outType);   
   }

   public static void printException(Exception e)
   {
      printException(e, null);
   }

   public static void printException(Exception e, String message)
   {
      if( message != null ){
         System.out.println(message);
      }
      
      // With no message, only the stack trace is printed.
      e.printStackTrace(System.out);
   }

   public static void log(String s)
   {
      log(s, NORMAL);
   }
   
   public static void log(String s, int type)
   {
      System.out.println(s);
   }
}
