/*
 * Shows a window for choosing a tab-separated datapack and writes a copy of it that carries an
 * age-depth converter built from the crossplot's points. Choosing a file in the chooser fills the
 * destination field with a timestamped name. The convert button, autoConvert and
 * autoConvertAndSave each refresh the crossplot's points and pass a source and destination path to
 * convertFile, which copies the datapack row by row. While copying it replaces a non-"ma" age
 * units row with "ma" plus the converter, accumulation rate and depth scale columns. It also
 * splices two column names into header rows. Both crossplot and crossplotFrame must be set before
 * converting, because conversion reads both.
 */
package gui.crossplot;

import datastore.AccumulationRateColumn;

import gui.ExtensionFileFilter;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import util.CSVReader;
import util.FileUtils;

public class CrossplotConverter extends JFrame implements ActionListener, PropertyChangeListener {
	private JFileChooser srcChooser;
	private JButton convertButton;
	private JTextField destinationFile;
	/**
	 * Supplies the age-depth points and is the input for the accumulation rate computation.
	 */
	public Crossplot crossplot;
	/**
	 * Set to the destination file at the start of each conversion.
	 */
	public File convFile;
	/**
	 * Its smartScaleColumn provides the id, unit and scale values for the added columns.
	 */
	public CrossplotFrame crossplotFrame;

	public CrossplotConverter() {
		initGUI();
	}

	public CrossplotConverter(Crossplot crossplot) {
		this();
		setCrossplot(crossplot);
	}

	public void setCrossplot(Crossplot crossplot) {
		this.crossplot = crossplot;
	}

	public void setCrossplotFrame(CrossplotFrame crossplotFrame) {
		this.crossplotFrame = crossplotFrame;
	}

	private void initGUI() {
		try {
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setTitle("Edit Age/Depth Points.");
			setResizable(false);

			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			pane.add(panel, BorderLayout.LINE_START);

			JLabel label = new JLabel("Choose the datapack to attach Age-Depth converter.", SwingConstants.CENTER);
			label.setFont(new Font("Arial", Font.BOLD, 12));
			panel.add(label, BorderLayout.PAGE_START);

			srcChooser = new JFileChooser();
			srcChooser.setDialogType(JFileChooser.OPEN_DIALOG);
			ExtensionFileFilter txt = new ExtensionFileFilter();
			txt.setDescription("TSCreator datapacks (.txt)");
			txt.addExtension("txt", true);
			srcChooser.setFileFilter(txt);
			// With the chooser's own buttons hidden, the convert button calls approveSelection
			// itself.
			srcChooser.setControlButtonsAreShown(false);
			srcChooser.setDragEnabled(true);
			// Lets propertyChange react when the chosen file changes.
			srcChooser.addPropertyChangeListener(this);
			panel.add(srcChooser, BorderLayout.CENTER);

			JPanel destPanel = new JPanel();
			destPanel.setLayout(new BorderLayout());
			pane.add(destPanel, BorderLayout.PAGE_END);

			JLabel dest = new JLabel("Convert to :");
			destPanel.add(dest, BorderLayout.PAGE_START);

			destinationFile = new JTextField();
			destPanel.add(destinationFile, BorderLayout.CENTER);

			convertButton = new JButton("convert");
			convertButton.addActionListener(this);
			destPanel.add(convertButton, BorderLayout.AFTER_LINE_ENDS);

			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the bare file name goes into the field; convert() adds the source folder.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The selected file can be null, for example when the selection is cleared; the field is
		// then left as it is.
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName()) && srcChooser.getSelectedFile() != null) {
			String srcFile = FileUtils.appendExtension(srcChooser.getSelectedFile().getName(), "txt");

			String dstFile = getDstFileName(srcFile);
			destinationFile.setText(dstFile);
		}
	}

	/**
	 * Builds "<name>_converted_M_D_Y(H:M:S).txt" from the current time, with January as 1.
	 */
	private String getDstFileName(String srcFile) {
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Fields are not zero-padded, so a minute of 7 appears as "7" rather than "07".
		String date = "_" + month + "_" + day + "_" + year + "(" + hour + ":" + min + ":" + sec + ")";
		// Everything from the first ".txt" on is dropped.
		return srcFile.split("\\.txt")[0] + "_converted" + date + ".txt";
	}

	private void convertFile(String srcFile, String dstFile) throws Exception {
		boolean deleteFile = false;
		convFile = new File(dstFile);
		// Both files use UTF-8, and the finally block closes both once the copy loop ends.
		BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstFile), "UTF-8"));
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(srcFile), "UTF-8"), '\t');
		try {
			String[] value;
			//find the accumulation Rate first
			AccumulationRateColumn accuRateCol = new AccumulationRateColumn();
			// The accumulation rate is computed once from the crossplot before any row is read;
			// the returned column is the one that gets used.
			accuRateCol = accuRateCol.setAccuRateCol(crossplot);

			while ((value = reader.readNext()) != null) {
				// Only an "age units:" row whose second field is not "ma" (ignoring case) gets the
				// converter block, and every such row gets one. A datapack already in "ma" is
				// copied with only the header splicing below.
				if (value[0].equalsIgnoreCase("age units:") && !value[1].equalsIgnoreCase("ma")) {
					deleteFile = false;
					fw.write(value[0] + "\t" + "ma" + "\n");
					fw.write("\n\n" + "AgeConverterA" + "\t" + "ageconvert-interpolate" + "\n");

					// At least two age-depth points are needed, otherwise get(1) fails; depth0 and
					// depth1 are the first two depths, depth2 and depth3 the last two.
					int size = crossplot.age_depth_models.size();
					double depth0 = crossplot.age_depth_models.get(0).depth;
					double depth1 = crossplot.age_depth_models.get(1).depth;
					double depth2 = crossplot.age_depth_models.get(size - 1).depth;
					double depth3 = crossplot.age_depth_models.get(size - 2).depth;
					for (int i = 0; (crossplot.age_depth_models != null && i < crossplot.age_depth_models.size()); i++) {
						Coordinate2D currCdt = crossplot.age_depth_models.get(i);

						// Equal first (last) two depths add one extra row before the first (after the
						// last) point.
						if (i == 0 && depth0 == depth1) {
							fw.write("\t" + 0 + "\t" + 0 + "\n");
						}

						fw.write("\t" + currCdt.depth + "\t" + currCdt.age + "\t" + currCdt.comment + "\n");

						if (i == size - 1 && depth2 == depth3) {
							// For example, a last point at depth 120 and age 5 adds an extra row
							// at depth 120.1 and age 5.1.
							fw.write(
								"\t"
									+ (currCdt.depth + 0.1)
									+ "\t"
									+ (currCdt.age + 0.1)
									+ "\t"
									+ currCdt.comment
									+ "\n");
						}
					}

					// The accumulation rate column is written first, then the depth scale column,
					// both after the converter rows.
					writeAccuRateCol(fw, accuRateCol);
					writeSmartScaleCol(fw);
					// Skips the generic copy below, so the original units row is not written out.
					continue;
				}

				// The other rows are rejoined with a tab after every field, the last one included,
				// so fields "a","b" become "a\tb\t".
				String tempLine = "";
				for (int i = 0; i < value.length; i++)
					tempLine += value[i] + "\t";

				// The insert position j+3 assumes the ":" follows the first tab. For
				// "Col\t:\tX\t", j is 3 and the names go in at index 6, just before "X", so they
				// become the first entries after the colon.
				if (tempLine.contains("\t:")) {
					int j = tempLine.indexOf("\t");
					tempLine =
						new StringBuilder(tempLine)
							.insert(
								j + 3,
								crossplotFrame.smartScaleColumn.fcID
									+ " accumulation rate"
									+ "\t"
									+ crossplotFrame.smartScaleColumn.fcID
									+ " original depth scale in "
									+ crossplotFrame.smartScaleColumn.fcUnit
									+ "\t")
							.toString();
				}

				fw.write(tempLine + "\n");
			}
		} finally {
			reader.close();
			fw.close();
		}
		if (deleteFile) {
			convFile.delete();
		}
	}

	private void writeSmartScaleCol(BufferedWriter fw) {
		try {
			fw.write("\n");
			fw.write(
				crossplotFrame.smartScaleColumn.fcID
					+ " original depth scale in "
					+ crossplotFrame.smartScaleColumn.fcUnit
					+ "\t"
					+ "event"
					+ "\t"
					+ "55"
					+ "\t"
					+ "220/220/220"
					+ "\t\t"
					+ "on"
					+ "\n"
					+ "LAD"
					+ "\n");
			// Writes each scale value twice on its own row, once in each of two tab-separated
			// cells.
			for (int i = 0; i < crossplotFrame.smartScaleColumn.scaleArray.length; i++) {
				fw.write(
					"\t"
						+ crossplotFrame.smartScaleColumn.scaleArray[i]
						+ "\t"
						+ crossplotFrame.smartScaleColumn.scaleArray[i]
						+ "\n");
			}
		} catch (IOException e) {
			// A write failure is only printed, so convertFile goes on with the column possibly
			// incomplete.
			e.printStackTrace();
		}
	}

	private void writeAccuRateCol(BufferedWriter fw, AccumulationRateColumn accuRateCol) {

		try {
			String tab3 = "\t\t\t";

			fw.write("\n");
			// The header's last cell is an HTML popup listing the points. The loop below appends
			// them to the same line, and the newline after the loop ends it.
			fw.write(
				crossplotFrame.smartScaleColumn.fcID
					+ " accumulation rate"
					+ "\t"
					+ "point"
					+ "\t"
					+ "150"
					+ "\t"
					+ "255/245/230"
					+ tab3
					+ "Points for Age-Depth Models<br><br>Depth&nbsp;&nbsp;&nbsp;Age&nbsp;&nbsp;&nbsp;&nbsp;Fossil<br>");
			//first write original age-depth points
			for (int i = 0; i < crossplot.age_depth_models.size(); i++) {
				Coordinate2D currCdt = crossplot.age_depth_models.get(i);

				fw.write(currCdt.depth + " " + currCdt.age + " " + currCdt.comment + "<br>");
			}
			fw.write("\n");

			// The min and max come from the accumulation rate column, followed by one depth/rate
			// row per accuPair entry.
			fw.write("nopoints" + "\t" + "255/0/0" + "\t\t" + accuRateCol.min + "\t" + accuRateCol.max + "\t" + "smoothed" + "\n");

			for (int i = 0; i < accuRateCol.accuPair.length; i++)
				fw.write("\t" + accuRateCol.accuPair[i].depth + "\t" + accuRateCol.accuPair[i].rate + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void convert() {
		try {
			// Refreshing the points first means the converter reflects the crossplot's current
			// state.
			crossplot.updateAgeDepthPoints();
			File src = srcChooser.getSelectedFile();
			String srcfile = FileUtils.appendExtension(src.getAbsolutePath(), "txt");
			// The destination always goes in the source's folder, named by the text in the field.
			String dstfile =
				FileUtils.appendExtension(src.getParent() + "/" + destinationFile.getText(), "txt");
			convertFile(srcfile, dstfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void autoConvert() throws Exception {
		crossplot.updateAgeDepthPoints();
		// Reads from the static TSCreator.depthFile rather than from the chooser.
		String src = TSCreator.depthFile.getAbsolutePath();
		// Because src is a full path, the converted file is written next to the source.
		String dst = getDstFileName(src);
		convertFile(src, dst);
	}

	public void autoConvertAndSave() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter txt = new ExtensionFileFilter();
		txt.setDescription("TSCreator datapacks (.txt)");
		txt.addExtension("txt", true);
		chooser.setFileFilter(txt);

		int returnVal = chooser.showSaveDialog(null);
		// If the dialog is cancelled, nothing is refreshed or written.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			crossplot.updateAgeDepthPoints();
			File dstFile = chooser.getSelectedFile();
			String src = TSCreator.depthFile.getAbsolutePath();
			String dst = FileUtils.appendExtension(dstFile.getAbsolutePath(), "txt");
			convertFile(src, dst);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == convertButton) {
			// Commits a name typed into the chooser, because its own approve button is hidden.
			srcChooser.approveSelection();
			if (srcChooser.getSelectedFile() == null)
				return;
			convert();
		}
	}
}
