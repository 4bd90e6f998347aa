/*
 * Panel of font settings for each priority level of a PriorityFonts. addOptions lays a header row
 * and one editable row per priority label into a seven-column SpringLayout grid, and each row
 * writes changes straight back through PriorityFonts and refreshes its preview. addPanel is the
 * container that addOptions fills: it starts as this panel, and addNestedAddPanel places a fresh
 * panel inside the current one and makes it the new target.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class PriorityOptions extends JPanel {
	protected PriorityFonts pFonts;

	/**
	 * Adds one row of seven cells to comp in the header's column order. Every change writes
	 * priorityFont back through pFonts.setFont and refreshes the preview. The instance is kept
	 * alive only by its listeners.
	 */
	public class SinglePriorityOptions implements ActionListener, MouseListener {
		PriorityFonts pFonts;
		TSCFont priorityFont;
		int priority;
		JLabel priorityType;
		JComboBox priorityFontName;
		ModifyTextField priorityFontSize;
		JRadioButton bold, italics;
		JPanel priorityTextColor;
		JLabel previewText;
		
		public SinglePriorityOptions(PriorityFonts pFonts, int priority, JComponent comp) {
			this.pFonts = pFonts;
			// Edits change this font object in place and then hand it back through pFonts.setFont.
			this.priorityFont = pFonts.getFont(priority);
			this.priority = priority;

			JPanel labelPanel = new JPanel(new SpringLayout());
			priorityType = new JLabel(pFonts.getLabelbyPriority(priority));
			priorityType.setFont(new Font("Times", Font.BOLD,
					12));
			Dimension d = labelPanel.getPreferredSize();
			d.width = 200;
			labelPanel.setPreferredSize(d);
			labelPanel.setMaximumSize(d);
			labelPanel.add(priorityType);

			String[] priorityFontFamilies = { "Arial", "Courier", "Verdana" };
			priorityFontName = new JComboBox(priorityFontFamilies);
			d = priorityFontName.getPreferredSize();
			d.width = 100;
			priorityFontName.setMaximumSize(d);
			// Only three families are offered, and a family not in the list leaves index 0
			// selected: a font in Times shows Arial, and the font stays Times until the box is
			// used.
			int sel = 0;
			for (int i = 0; i < priorityFontFamilies.length; i++) {
				if (priorityFontFamilies[i].equals(priorityFont.getFamily())) {
					sel = i;
					break;
				}
			}
			priorityFontName.setSelectedIndex(sel);
			priorityFontName.addActionListener(this);

			// Both notifications are on, so actionPerformed re-parses the size on each key event
			// and on focus loss.
			priorityFontSize = new ModifyTextField(true, true);
			d = priorityFontSize.getPreferredSize();
			d.width = 40;
			priorityFontSize.setPreferredSize(d);
			priorityFontSize.setMaximumSize(d);
			// Shown through getSizeInt, while edits are parsed as a double.
			priorityFontSize.setText(new StringBuilder().append(pFonts.getFont(priority).getSizeInt()).toString());
			priorityFontSize.addActionListener(this);

			// Not in a ButtonGroup, so bold and italic toggle independently, like check boxes.
			bold = new JRadioButton();
			bold.setSelected(pFonts.getFont(priority).isBold());
			bold.addActionListener(this);
			bold.setSelected(priorityFont.isBold());

			italics = new JRadioButton();
			italics.setSelected(pFonts.getFont(priority).isItalic());
			italics.addActionListener(this);
			italics.setSelected(priorityFont.isItalic());

			priorityTextColor = new JPanel();
			d = priorityTextColor.getPreferredSize();
			d.width = 20;
			priorityTextColor.setPreferredSize(d);
			priorityTextColor.setMaximumSize(d);
			priorityTextColor.setBackground(priorityFont.getColor());
			priorityTextColor.addMouseListener(this);

			JPanel panel = new JPanel(new SpringLayout());
			previewText = new JLabel("Sample Text");
			// The preview cell takes its height from the size field's preferred size and a width
			// of 100.
			d = priorityFontSize.getPreferredSize();
			d.width = 100;
			panel.setPreferredSize(d);
			previewText.setFont(priorityFont.getFont());
			panel.add(previewText);

			// Seven cells in the header's order (label, face, size, bold, italic, color, preview);
			// the count must stay 7 to match makeCompactGrid.
			comp.add(labelPanel);
			comp.add(priorityFontName);
			comp.add(priorityFontSize);
			comp.add(bold);
			comp.add(italics);
			comp.add(priorityTextColor);
			comp.add(panel);
		}

		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();

			if (source == priorityFontName) {
				priorityFont.family = (String) priorityFontName
						.getSelectedItem();
				pFonts.setFont(priority, priorityFont);
				previewText.setFont(priorityFont.getFont());
			} else if (source == priorityFontSize) {
				try {
					// Clearing the field therefore makes the size 1.0 until a number is entered.
					priorityFont.size = Double.parseDouble(priorityFontSize
							.getText());
				} catch (Exception e) {
					// Could not parse, value reset to 1.0
					priorityFont.size = 1.0;
				}
				pFonts.setFont(priority, priorityFont);
				previewText.setFont(priorityFont.getFont());
			} else if (source == bold) {
				// Style bits follow Font, where BOLD is 1 and ITALIC is 2, so unchecking bold on
				// bold italic style 3 gives 3 & ~1 = 2, italic only.
				int type = priorityFont.getStyle();
				if (bold.isSelected())
					type |= Font.BOLD;
				else
					type &= ~Font.BOLD;
				priorityFont.setStyle(type);
				pFonts.setFont(priority, priorityFont);
				previewText.setFont(priorityFont.getFont());
			} else if (source == italics) {
				int type = priorityFont.getStyle();
				if (italics.isSelected())
					type |= Font.ITALIC;
				else
					type &= ~Font.ITALIC;
				priorityFont.setStyle(type);
				pFonts.setFont(priority, priorityFont);
				previewText.setFont(priorityFont.getFont());
			}
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
			// A null font color starts the chooser at black; cancelling returns null and keeps
			// that start color, which is still written back, so a cancelled pick turns a null
			// color into black.
			Color initColor = Color.black;
			if (priorityFont.getColor() != null)
				initColor = priorityFont.getColor();

			Color textColorChoice = JColorChooser.showDialog(priorityTextColor,
					"Choose Font Color", initColor);

			if (textColorChoice != null)
				initColor = textColorChoice;

			priorityTextColor.setBackground(initColor);
			priorityFont.setColor(initColor);
			previewText.setForeground(initColor);
			pFonts.setFont(priority, priorityFont);
		}
	}

	protected JPanel addPanel;

	public PriorityOptions(PriorityFonts pFonts) {
		this.addPanel = this;
		this.pFonts = pFonts;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public JPanel getAddPanel() {
		return addPanel;
	}

	/**
	 * Later addOptions calls fill the returned nested panel, not the previous one.
	 */
	public JPanel addNestedAddPanel() {
		JPanel oldAddPanel = addPanel;
		this.addPanel = new JPanel();
		oldAddPanel.add(addPanel);
		return addPanel;
	}

	public void addOptions(boolean bindToBottom) {
		// Font options
		JPanel p = new JPanel(new SpringLayout());
		p.add(new JLabel("Change Font"));
		p.add(new JLabel("Font Face"));
		p.add(new JLabel("Size"));
		JLabel bLabel = new JLabel("Bold");
		bLabel.setFont(new Font("Times", Font.BOLD, 12));
		p.add(bLabel);
		JLabel iLabel = new JLabel("Italic");
		iLabel.setFont(new Font("Times", Font.ITALIC, 12));
		p.add(iLabel);
		p.add(new JLabel("Color"));
		p.add(new JLabel("Preview"));
		// One row for each priority index from 0 to priorityLabels.length - 1.
		for (int i = 0; i < pFonts.priorityLabels.length; i++) {
			new SinglePriorityOptions(pFonts, i, p);
		}
		// The grid has one row per label plus the header and 7 columns, with 5-pixel initial
		// offsets and padding.
		SpringUtilities.makeCompactGrid(p, pFonts.priorityLabels.length + 1, 7,
				5, 5, 5, 5, bindToBottom);
		addPanel.add(p);
	}
}
