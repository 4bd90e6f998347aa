/*
 * Dialog that shows an HTML fragment, with a fixed discussion footer appended, in a read-only pane
 * on a pale yellow background, with hyperlinks handled by TSCLinkActivationListener. Relative
 * links and images resolve against the optional docbase. The dialog is sized from the first image
 * when that image's source contains "file", and otherwise takes fixed sizes. It hides and disposes
 * itself as soon as it loses focus.
 */
package gui;

import datastore.Coloring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TSCPopup extends javax.swing.JDialog implements FocusListener {

	String html = null;
	String docbase = null;

	/**
	 * Shows a sample popup.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				TSCPopup inst = new TSCPopup(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public TSCPopup(JFrame frame) {
		this(frame, "foo! hello<br>new line<br>linky: <a href='www.product.example'>linkylinky</a>", null);
	}
	
	public TSCPopup(JFrame frame, String text, String docbase) {
		super(frame);
		
		// The footer is appended before the text is stored, so every popup, including the sample,
		// ends with it.
		text += "<br>----------<br>To discuss about this datapack or report problems, please click <a href=\"" + "https://forum.example/forum/forum.php\">here</a>.";
		html = text;
		this.docbase = docbase;
		initGUI();
	}
	
	private JTextPane textPane;
	private JScrollPane jScrollPane1;
	
	private void initGUI() {
		try {
			Container cp = getContentPane();
			cp.setBackground(new Color(255, 255, 170));
			
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			{
				jScrollPane1 = new JScrollPane();
				getContentPane().add(jScrollPane1, BorderLayout.CENTER);
				jScrollPane1.setPreferredSize(new java.awt.Dimension(315, 133));
				{
					textPane = new JTextPane();
					jScrollPane1.setViewportView(textPane);
					
					textPane.setContentType("text/html");
					textPane.addHyperlinkListener(new TSCLinkActivationListener());
					// The body background repeats the content pane color, so the transparent pane
					// and the HTML body look the same.
					textPane.setText("<html><body bgcolor='" + Coloring.getHTMLColor(cp.getBackground()) + "'>" + html + "</body></html>");
					textPane.setEditable(false);
					textPane.setOpaque(false);
					textPane.setBackground(cp.getBackground());
					textPane.setCaretPosition(0);
					
					// An unparsable docbase is ignored, leaving the document without a base.
					HTMLDocument doc = (HTMLDocument) textPane.getDocument();
					if (docbase != null) {
						try {
							doc.setBase(new URL(docbase));
						} catch (MalformedURLException mue) {}
					}
				}
				jScrollPane1.setOpaque(false);
				jScrollPane1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
				jScrollPane1.setBackground(cp.getBackground());
			}
			addFocusListener(this);
			
			
			int height = 0;
			int width  = 0;
			
			HTMLDocument doc = (HTMLDocument)textPane.getDocument();
			// Only the first IMG element is considered.
			HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.IMG);
		    if (iterator.isValid()) {
	            AttributeSet a = iterator.getAttributes();
	            String src = (String)a.getAttribute(HTML.Attribute.SRC);
	                
	            // A source without "file" gets a fixed size without the image being loaded; a
	            // missing src attribute throws and ends in the catch's default size.
	            if (!src.contains("file"))
	            	setSize(315,155); // image is not a local file
	            else
	            {	URL url_src = new URL(src);
	            	BufferedImage image = ImageIO.read(url_src);
	            	height = image.getHeight();
	            	width = image.getWidth();
	            	
	            	// Example: a 300x400 image gives 390x515, 100x400 gives 155x515 and 300x150
	            	// gives 390x200; a width of exactly 135 or a height of exactly 200 falls
	            	// through to 315x135.
	            	if      (height > 200 && width > 135)
	               		setSize(width+90,height+115);  // image is large; pad for scrollbars
	            	else if (height > 200 && width > 0 && width < 135)
	            		setSize(155,height+115);       // image is tall; pad for scrollbars
	            	else if (height > 0 && height < 200 && width > 135)
	            		setSize(width+90,200);         // image is wide; pad for scrollbars
	            	else
	            		setSize(315,135);

	            }
		    }
		    else
		    	setSize(315,135);
		
		} catch (Exception e) {
			// Failures while building or reading the image are only printed; the dialog then gets
			// the default size.
			e.printStackTrace();
			setSize(315,135);
		}
	}

	protected int lastDragX = -1;
	protected int lastDragY = -1;

	public void focusGained(FocusEvent e) {}
	/**
	 * Any focus loss, such as a click on another window, closes and disposes the dialog.
	 */
	public void focusLost(FocusEvent e) {
		killme();
	}

	/**
	 * Always returns true.
	 */
	public boolean killme() {
		setVisible(false);
		dispose();

		return true;
	}

}
