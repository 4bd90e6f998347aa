/*
 * Keeps one shared ErrorManager, created by the first getInstance call and returned by every later
 * one. Warnings and errors go only to standard output, while message also shows a dialog.
 */
package managers;

import javax.swing.JDialog;

/**Reports warnings, errors and messages on the console;
 * messages are also shown in a dialog.
 */
public class ErrorManager
{
    private static ErrorManager instance=null;
    
    /**
     * One dialog made with the instance and reused, so each message replaces the title of the last
     * one.
     */
    private JDialog messagebox = new JDialog();
    
    private ErrorManager()
    {
    }
    
    public static ErrorManager getInstance()
    {
        if(instance==null)
        {
            instance=new ErrorManager();
            return instance;
        }
        return instance;
    }
    
    public void warning(String warning_string)
    {
        System.out.println(warning_string);
    }
    
    public void error(String error_string)
    {
        System.out.println(error_string);
    }
    
    public void message(String message_string)
    {
        System.out.println(message_string);
        messagebox.setTitle(message_string);
        messagebox.setVisible(true);
    }
    
    public void warning_gui()
    {
    }
    
    public void error_gui()
    {
    }
    
    public void message_gui()
    {
    }

    // singleton: cloning is not allowed
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning always fails, so getInstance stays the only way to reach the manager.
        throw new CloneNotSupportedException();
    }
}
