/*
 * Builds a Swing form for one section's display settings: title, width, line and fill colors typed
 * as R/G/B text, a low/high range, point type, line choice and smoothing. The constructor calls
 * initComponents. It creates each component, fills the combo boxes with fixed option words, sets
 * the label texts and arranges everything with a GroupLayout. All components are public fields and
 * the panel keeps no values of its own, so the current settings are whatever text or selected item
 * those components hold.
 */
package gui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ColumnPanel extends JPanel {

	public JSeparator jSeparator1;
	public JLabel columnLabel;
	public JComboBox smoothedCombo;
	public JLabel smoothedLabel;
	public JLabel highLabel;
	public JLabel lowLabel;
	public JLabel fillColorLabel;
	public JLabel lineLabel;
	public JComboBox lineCombo;
	public JLabel pointTypeLabel;
	public JComboBox pointCombo;
	public JLabel colorLabel;
	public JLabel widthLabel;
	public JLabel titleLabel;
	public JTextField colorText;
	public JTextField widthText;
	public JTextField titleText;
	public JTextField lowText;
	public JTextField highText;
	public JTextField fillColorText;
	public JSeparator jSeparator2;

	public ColumnPanel() {
		super();
		// JPanel's default FlowLayout is in place until initComponents replaces it with a
		// GroupLayout, so all components must be created before the layout groups reference them.
		initComponents();
	}

	private void initComponents() {
		jSeparator1 = new JSeparator();
		titleText = new JTextField();
		jSeparator2 = new JSeparator();
		columnLabel = new JLabel();
		widthText = new JTextField();
		colorText = new JTextField();
		fillColorText = new JTextField();
		lowText = new JTextField();
		highText = new JTextField();
		titleLabel = new JLabel();
		widthLabel = new JLabel();
		colorLabel = new JLabel();
		pointCombo = new JComboBox();
		pointTypeLabel = new JLabel();
		lineLabel = new JLabel();
		lineCombo = new JComboBox();
		smoothedCombo = new JComboBox();
		fillColorLabel = new JLabel();
		lowLabel = new JLabel();
		highLabel = new JLabel();
		smoothedLabel = new JLabel();
		
		// A JTextField fires its action event when Enter is pressed in it, not on every keystroke,
		// so these listeners only see input the user has committed.
		this.titleText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				titleTextActionPerformed(evt);
			}
		});
		
		columnLabel.setText("Section Label");
		// If the Tahoma family is not installed, Java falls back to a default logical font,
		// keeping the italic style and the 15-point size.
		columnLabel.setFont(new java.awt.Font("Tahoma",Font.ITALIC,15));
		
		this.widthText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				widthTextActionPerformed(evt);
			}
		});
		
		this.colorText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				colorTextActionPerformed(evt);
			}
		});
		
		this.fillColorText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fillColorTextActionPerformed(evt);
			}
		});
		
		this.lowText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lowTextActionPerformed(evt);
			}
		});
		
		this.highText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				highTextActionPerformed(evt);
			}
		});
		
		titleLabel.setText("Section Title");
		widthLabel.setText("Width");
		colorLabel.setText("Color(R/G/B)");
		// The items are plain strings, so getSelectedItem returns one of these exact words.
		// DefaultComboBoxModel selects the first item, so "nopoints" is shown until the user picks
		// another.
		pointCombo.setModel(new DefaultComboBoxModel(new String[] { "nopoints", "rect", "circle", "cross" }));
		
		// A JComboBox fires this both when the user picks an item and when code calls
		// setSelectedItem or setSelectedIndex.
		pointCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pointComboActionPerformed(evt);
			}
		});
		
		pointTypeLabel.setText("Point Type");
		lineLabel.setText("Line or No Line");
		// Like pointCombo, these start on their first entries, "line" and "smoothed", because the
		// model preselects index 0.
		lineCombo.setModel(new DefaultComboBoxModel(new String[] { "line", "noline" }));
		smoothedCombo.setModel(new DefaultComboBoxModel(new String[] { "smoothed", "notsmoothed" }));
		fillColorLabel.setText("Fill Color(R/G/B)");
		lowLabel.setText("Range Low");
		highLabel.setText("Range High");
		smoothedLabel.setText("Smoothed");

		// GroupLayout needs each component placed in both the horizontal and the vertical group. A
		// component added to only one of them makes the layout throw when the panel is laid out,
		// so any new field must be added to both calls below.
		GroupLayout thisLayout = new GroupLayout(this);
		this.setLayout(thisLayout);
		// Horizontally, jSeparator2 spans the full width and everything else sits after a 27-pixel
		// indent. The section label is fixed at 97 wide, with a stretchable gap after it. Below it
		// come side-by-side columns: title/point type, then width/line, then color/fill color,
		// then the low and high range pair, then smoothing. A parallel group created with false is
		// not resizable, so members whose maximum is Short.MAX_VALUE are stretched to the width of
		// the widest member. For example, pointCombo, whose preferred width is 80, and the title
		// label share one column width.
		thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addComponent(jSeparator2)
		    .addGroup(thisLayout.createSequentialGroup()
		        .addGap(27)
		        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		            .addGroup(thisLayout.createSequentialGroup()
		                .addComponent(columnLabel, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
		                .addGap(0, 0, Short.MAX_VALUE))
		            .addGroup(thisLayout.createSequentialGroup()
		                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
		                    .addComponent(titleLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                    .addComponent(titleText, GroupLayout.Alignment.LEADING)
		                    .addComponent(pointCombo, 0, 80, Short.MAX_VALUE)
		                    .addComponent(pointTypeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
		                    .addComponent(widthText)
		                    .addComponent(widthLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                    .addComponent(lineLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                    .addComponent(lineCombo, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                    .addGroup(thisLayout.createSequentialGroup()
		                        .addComponent(colorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                        .addGap(92))
		                    .addGroup(thisLayout.createSequentialGroup()
		                        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                            .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
		                                .addComponent(fillColorText, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
		                                .addComponent(colorText))
		                            .addComponent(fillColorLabel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                            .addGroup(thisLayout.createSequentialGroup()
		                                .addComponent(lowLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                                .addComponent(highLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
		                                .addGap(24))
		                            .addGroup(thisLayout.createSequentialGroup()
		                                .addComponent(lowText, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(highText, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
		                        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                            .addComponent(smoothedCombo, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
		                            .addComponent(smoothedLabel, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
		                        .addGap(7)))))));
		// Vertically, a 13-pixel top gap precedes the 18-pixel-high section label. Next come a row
		// of labels for title, width and color, then their text fields, an 18-pixel gap, a row of
		// six labels and then their six controls. Each row is aligned on text baselines. The final
		// gap can grow to Short.MAX_VALUE, which pushes the 10-pixel jSeparator2 to the bottom
		// when the panel is taller than its contents.
		thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(thisLayout.createSequentialGroup()
		        .addGap(13)
		        .addComponent(columnLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(titleLabel)
		            .addComponent(widthLabel)
		            .addComponent(colorLabel))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(titleText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(widthText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(colorText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addGap(18)
		        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(pointTypeLabel)
		            .addComponent(lineLabel)
		            .addComponent(fillColorLabel)
		            .addComponent(lowLabel)
		            .addComponent(highLabel)
		            .addComponent(smoothedLabel))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(fillColorText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(lowText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(highText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(pointCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(lineCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .addComponent(smoothedCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)));
	}
	
	private void titleTextActionPerformed(ActionEvent evt) {

	}
	
	private void widthTextActionPerformed(ActionEvent evt) {

	}
	
	private void colorTextActionPerformed(ActionEvent evt) {

	}
	
	private void fillColorTextActionPerformed(ActionEvent evt) {

	}
	
	private void lowTextActionPerformed(ActionEvent evt) {

	}
	
	private void highTextActionPerformed(ActionEvent evt) {

	}
	
	private void pointComboActionPerformed(ActionEvent evt) {

	}

}
