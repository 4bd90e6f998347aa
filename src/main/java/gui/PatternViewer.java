/*
 * Frame that shows every pattern held by a PatternManager as one rendered SVG document, lets the
 * user import more patterns from an SVG file, and saves the shown list as SVG. The content pane is
 * built lazily through the getter chain. Building the display panel starts a background thread
 * that generates the pattern document, hands it to the canvas and then enables the save button.
 * The saved document in doc, the canvas document and pattern changes are swapped under docLock,
 * which that thread, the import path and the save handler share.
 */
package gui;

import datastore.PatternManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.w3c.dom.svg.SVGDocument;

import util.FileUtils;

/**
 * This is a frame for showing patterns.
 * 
 */
public class PatternViewer extends JFrame {
	private static final long serialVersionUID = 1L;

	// The pattern manager for ALL patterns
	protected PatternManager patMan;

	TSCSVGCanvas displayCanvas;
	TSCSVGScrollPane displayCanvasPane;
	SVGDocument doc;
	/**
	 * Guards doc, the canvas document swap and edits to patMan across the drawer thread and the
	 * event thread.
	 */
	final Object docLock = new Object();
	
	private JPanel theContentPane = null;
	private JPanel infoPanel = null;
	private JLabel saveLabel = null;
	private JButton saveSVG = null;
	private JToggleButton howToEdit = null;
	private JPanel topPanel = null;
	private JLabel howToLabel = null;
	private JPanel displayPanel = null;
	
	/**
	 * Constructor
	 */	
	public PatternViewer(PatternManager patMan) {
		// patMan must be set before initialize, because building the display panel starts the
		// thread that reads it.
		this.patMan = patMan;

		initialize();
	}


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(644, 314);
        this.setContentPane(getTheContentPane());
        this.setTitle("Pattern Viewer");
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(Language.translate("File", true));
        JMenuItem addItem = new JMenuItem(Language.translate("Add Patterns...", true));
        addItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		JFileChooser chooser = new JFileChooser();
        		ExtensionFileFilter eff = new ExtensionFileFilter();
        		eff.setDescription("SVG file (*.svg)");
        		eff.addExtension("svg", true);
        		chooser.setFileFilter(eff);
        		if (chooser.showOpenDialog(PatternViewer.this) == JFileChooser.APPROVE_OPTION) {
        			try {
        				// Any exception from addPatterns is shown in a dialog rather than thrown
        				// out of the menu handler.
        				addPatterns(chooser.getSelectedFile());
        			} catch (Exception ex) {
        				JOptionPane.showMessageDialog(PatternViewer.this, ex.getMessage(), "Error reading patterns", JOptionPane.ERROR_MESSAGE);
        			}
        		}
        	}
        });
        fileMenu.add(addItem);
        menuBar.add(fileMenu);
        this.setJMenuBar(menuBar);
	}

	/**
	 * File->Add Patterns: the patterns of an SVG file join the pattern manager (and so the charts)
	 * and the view is redrawn. Returns the number of patterns read.
	 */
	public int addPatterns(File f) throws Exception {
		// The stream is opened outside the try, so a missing file throws before any lock is taken;
		// it is closed in finally even when parsing fails.
		FileInputStream in = new FileInputStream(f);
		int n;
		try {
			// The drawer thread lists the patterns under docLock, so they change only under it.
			synchronized (docLock) {
				n = patMan.addPatterns(in, f.toURI().toString());
			}
		} finally {
			in.close();
		}
		synchronized (docLock) {
			// doc and the canvas each get the result of a separate generatePatternList call; doc
			// is what Save as SVG writes.
			doc = patMan.generatePatternList();
			displayCanvas.setDocument(patMan.generatePatternList());
		}
		return n;
	}


	/**
	 * This method initializes theContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTheContentPane() {
		// Built once: getTopPanel goes north, and getDisplayPanel, which starts the drawer thread,
		// fills the center.
		if (theContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(0);
			borderLayout.setVgap(0);
			theContentPane = new JPanel();
			theContentPane.setLayout(borderLayout);
			theContentPane.add(getTopPanel(), BorderLayout.NORTH);
			theContentPane.add(getDisplayPanel(), BorderLayout.CENTER);
		}
		return theContentPane;
	}


	/**
	 * This method initializes infoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInfoPanel() {
		// The label sits in column 0, the save button in column 1 anchored east, and the toggle in
		// column 3; each button has a 10-pixel left inset.
		if (infoPanel == null) {
			GridBagConstraints howToConstraints = new GridBagConstraints();
			howToConstraints.gridx = 3;
			howToConstraints.insets = new Insets(0, 10, 0, 0);
			howToConstraints.gridy = 0;
			GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.gridx = 0;
			labelConstraints.gridy = 0;
			GridBagConstraints saveConstraints = new GridBagConstraints();
			saveConstraints.gridx = 1;
			saveConstraints.anchor = GridBagConstraints.EAST;
			saveConstraints.insets = new Insets(0, 10, 0, 0);
			saveConstraints.gridy = 0;
			saveLabel = new JLabel();
			saveLabel.setText("Save this as an SVG file:");
			infoPanel = new JPanel();
			infoPanel.setLayout(new GridBagLayout());
			infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			infoPanel.add(saveLabel, labelConstraints);
			infoPanel.add(getSaveSVG(), saveConstraints);
			infoPanel.add(getHowToEdit(), howToConstraints);
		}
		return infoPanel;
	}

	/**
	 * This method initializes saveSVG	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveSVG() {
		if (saveSVG == null) {
			saveSVG = new JButton();
			saveSVG.setText("Save as SVG...");
			// Starts disabled and is enabled by the drawer thread only after it has set doc, so
			// saving waits until a document exists.
			saveSVG.setEnabled(false);
			saveSVG.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					ExtensionFileFilter eff = new ExtensionFileFilter();
					eff.setDescription("SVG file (*.svg)");
					eff.addExtension("svg", true);
					chooser.setFileFilter(eff);
					int returnVal = chooser.showSaveDialog(PatternViewer.this);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						ActionDialog ad = new ActionDialog("Saving Pattern SVG...");
						ad.setVisible(true);
						// The chosen path passes through FileUtils.appendExtension with svg before
						// the file is opened for UTF-8 writing.
						String absolutePath = FileUtils.appendExtension(chooser.getSelectedFile().getAbsolutePath(), "svg");
						try {
							OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(absolutePath), "UTF-8");
							try {
								// Holding docLock keeps addPatterns from replacing doc while it is
								// being written.
								synchronized(docLock) {
									ImageGenerator.write(doc, fw);
								}
							} finally {
								fw.close();
							}
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(PatternViewer.this, ex.getMessage(), "Error writing pattern SVG", JOptionPane.ERROR_MESSAGE);
						} catch (OutOfMemoryError oome) {
							JOptionPane.showMessageDialog(PatternViewer.this, "Out of memory!", "Error writing pattern SVG", JOptionPane.ERROR_MESSAGE);
						}
						// Reached after success and after both caught failures, so the progress
						// dialog is hidden either way.
						ad.setVisible(false);						
					} // Approved
				}
			});
		}
		return saveSVG;
	}


	/**
	 * This method initializes howToEdit	
	 * 	
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getHowToEdit() {
		if (howToEdit == null) {
			howToEdit = new JToggleButton();
			howToEdit.setText("How to Edit Patterns");
			howToEdit.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// getTopPanel creates howToLabel before this listener can fire, so it is set
					// here; doLayout re-lays out the frame for the shown or hidden text.
					howToLabel.setVisible(howToEdit.isSelected());
					doLayout();
				}
			});
		}
		return howToEdit;
	}


	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			howToLabel = new JLabel();
			howToLabel.setText("<html><p>First, save as SVG. Open the resulting file in an editing program such as Adobe Illustrator.</p><p>Notice that your editor's pattern selector lists all TSCreator patterns. To create a new pattern, use your editor to draw a new pattern and add it to your editor's pattern list. Save as SVG and use File->Add Patterns to import into TSCreator. Use this dialog to make sure your patterns were loaded.</p><p><strong>NOTE: </strong> You DO NOT have to draw a box with your pattern like those below. ONLY the patterns listed in your editor's pattern list (along with their names) will be picked up by TSCreator.</p></html>");
			// Hidden until the How to Edit toggle is selected.
			howToLabel.setVisible(false);
			howToLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getInfoPanel(), java.awt.BorderLayout.NORTH);
			topPanel.add(howToLabel, java.awt.BorderLayout.CENTER);
		}
		return topPanel;
	}


	/**
	 * This method initializes displayPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getDisplayPanel() {
		if (displayPanel == null) {
			displayPanel = new JPanel();
			displayPanel.setLayout(new BorderLayout());
			displayPanel.setName("displayPanel");
			displayCanvas = new TSCSVGCanvas();
			displayCanvasPane = new TSCSVGScrollPane(displayCanvas);
			displayPanel.add(displayCanvasPane);

			// Graphics drawing thread
			Thread drawerThread = new Thread() {
				public void run() {
					synchronized (docLock) {
						doc = patMan.generatePatternList();
						displayCanvas
								.setDocument(patMan.generatePatternList());
						displayCanvasPane.resetTransform();
						displayCanvas
								.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
									public void gvtRenderingPrepare(
											GVTTreeRendererEvent e) {
										displayCanvas
												.removeGVTTreeRendererListener(this);
										displayCanvasPane.resetTransform();
										displayCanvasPane.recenter();
									}
								});

					}

					// Swing components are changed on the event thread, so enabling the save
					// button is queued there after the lock is released.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							saveSVG.setEnabled(true);
						}
					});
				} // end run
			};
			drawerThread.start();
		}
		return displayPanel;
	}
}
