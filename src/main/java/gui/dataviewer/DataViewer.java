/*
 * Sets up a dialog owned by the given frame, with a title, a fixed size and dispose on close. main
 * opens one on the Swing event thread with a new owner frame that is never shown.
 */
package gui.dataviewer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class DataViewer extends javax.swing.JDialog
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				DataViewer inst= new DataViewer(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public DataViewer(JFrame frame)
	{
		super(frame);

		initGUI();
	}
	
	private void initGUI()
	{
		try
		{
			this.setTitle("TSCreator Data Viewer");
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setSize(561, 330);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
