package gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

import util.Util;

/**
 * Asks the pixel size of a PNG or JPEG image of a chart, keeping the chart's aspect.
 */
public class ImageSizeDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/** Size of an SVG document: in SVG user units (72 per inch) and in a chosen unit. */
	public static class ImageInfo {
		public static final int PIXELS = 0;
		public static final int CM = 1;
		public static final int INCHES = 2;

		public double aspect;
		public double svgWidth, svgHeight;
		public double unitWidth, unitHeight;
		public int unit = PIXELS;

		public ImageInfo(SVGDocument doc) {
			Element root = doc.getDocumentElement();
			svgWidth = length(root.getAttribute("width"));
			svgHeight = length(root.getAttribute("height"));
			String vb = root.getAttribute("viewBox");
			if ((svgWidth <= 0 || svgHeight <= 0) && vb != null && vb.trim().length() > 0) {
				String[] p = vb.trim().split("[\\s,]+");
				if (p.length == 4) {
					svgWidth = Util.parseDouble(p[2], 0);
					svgHeight = Util.parseDouble(p[3], 0);
				}
			}
			aspect = (svgHeight > 0) ? svgWidth / svgHeight : 1;
			unitWidth = svgWidth;
			unitHeight = svgHeight;
		}

		/** A length in user units; "pt", "in", "cm", "mm" are converted at 72 per inch. */
		protected static double length(String s) {
			if (s == null) return 0;
			s = s.trim();
			double f = 1;
			if (s.endsWith("in")) f = 72;
			else if (s.endsWith("cm")) f = 72 / 2.54;
			else if (s.endsWith("mm")) f = 72 / 25.4;
			s = s.replaceAll("[a-zA-Z%]+$", "");
			return Util.parseDouble(s, 0) * f;
		}

		/** Sets unitWidth, unitHeight in PIXELS, CM or INCHES. */
		public void convertTo(int u) {
			unit = u;
			double f = 1;
			if (u == INCHES) f = 1 / 72.0;
			else if (u == CM) f = 2.54 / 72.0;
			unitWidth = svgWidth * f;
			unitHeight = svgHeight * f;
		}
	}

	protected ImageInfo info;
	protected JTextField widthTF, heightTF;
	protected RasterSave.RasterSaveOptions options = null;

	public ImageSizeDialog(JFrame owner, SVGDocument doc) {
		super(owner, Language.translate("Image Size", true), true);
		info = new ImageInfo(doc);
		JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
		p.add(new JLabel(Language.translate("Width (pixels):", true)));
		widthTF = new JTextField("" + (int) Math.ceil(info.svgWidth), 8);
		p.add(widthTF);
		p.add(new JLabel(Language.translate("Height (pixels):", true)));
		heightTF = new JTextField("" + (int) Math.ceil(info.svgHeight), 8);
		p.add(heightTF);
		widthTF.addActionListener(this);
		heightTF.addActionListener(this);
		JPanel buttons = new JPanel();
		JButton ok = new JButton(Language.translate("OK", true));
		JButton cancel = new JButton(Language.translate("Cancel", true));
		buttons.add(ok);
		buttons.add(cancel);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				options = new RasterSave.RasterSaveOptions();
				options.width = (int) Util.parseDouble(widthTF.getText(), info.svgWidth);
				options.height = (int) Util.parseDouble(heightTF.getText(), info.svgHeight);
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Keeps the aspect: a new width sets the height, and the other way round. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == widthTF) {
			double w = Util.parseDouble(widthTF.getText(), info.svgWidth);
			heightTF.setText("" + (int) Math.ceil(w / info.aspect));
		} else {
			double h = Util.parseDouble(heightTF.getText(), info.svgHeight);
			widthTF.setText("" + (int) Math.ceil(h * info.aspect));
		}
	}

	/** Shows the dialog; the chosen size, or null if cancelled. */
	public RasterSave.RasterSaveOptions getOptions() {
		setVisible(true);
		return options;
	}
}
