/*
 * Builds a two-level column tree for block-series data, either chron (polarity) or facies
 * patterns. A level-1 column sends each loaded datapoint to a level-2 child for the current
 * section and stamps it with the current series and section name; each child holds a pattern
 * column, a facies-only member column, a label column and a series column. Loaders must call
 * setCurrent before addData, then finalizeBSLoading, which rebuilds the derived columns through
 * reloadDataColumns and folds a lone section into its parent. write saves level-2 data as series
 * blocks, while getSeriesModel, TableInterpreter and the grouping classes expose the same
 * datapoints to the spreadsheet editor, one group per series.
 */
package datastore;

import datastore.editor.AbstractGroupingStewardGenerator;
import datastore.editor.DataSeries;
import datastore.editor.GroupingSteward;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.editor.ComboBoxRenderer;
import gui.editor.SpreadSheet;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;

import path.ResPath;

/**
 * This is a MetaColumn that contains one sub-MetaColumn per section, each holding a
 * pattern (chron or facies) column, label columns and a series label column.
 */

public class BlockSeriesMetaColumn extends MetaColumn {
	private static final long serialVersionUID = 1L;
	/**
	 * The pattern column title.
	 */
	public String PATTERN_TITLE = "Chron";
	/**
	 * Only the facies branch of the constructor replaces this title, and the member column is
	 * created only for facies columns.
	 */
	public String MEMBER_TITLE = "Member Label";
	/**
	 * The label column title.
	 */
	public String LABEL_TITLE = "Chron Label";
	/**
	 * The series column title.
	 */
	public String SERIES_TITLE = "Series Label";
	
	public static final int CHRON_TYPE = 1;
	public static final int FACIES_TYPE = 2;
	
	/**
	 * Series name stamped onto every datapoint that addData routes to a section; setCurrent
	 * replaces it.
	 */
	String curSeries = "";
	
	/**
	 * Used only at level 1; level-2 columns never set it because setCurrentSection returns early
	 * for them.
	 */
	BlockSeriesMetaColumn curSection = null;
	
	/**
	 * One of CHRON_TYPE or FACIES_TYPE
	 */
	public int type;
	public int level = 1; // 1 for top level, 2 for second level
	public BlockSeriesMetaColumn(String colName, int type) {
		this(colName, type, 1);
	}
	
	/**
	 * Titles are instance fields so chron and facies columns get different child names; any type
	 * other than CHRON_TYPE is treated as facies.
	 */
	public BlockSeriesMetaColumn(String colName, int type, int level) {
		super(colName);
		this.iconPath = ResPath.getPath("icons.col_icon_chron");
		switch (type) {
		case CHRON_TYPE:
			this.PATTERN_TITLE = "Chron";
			this.LABEL_TITLE = "Chron Label";
			this.SERIES_TITLE = "Series Label";
			this.type = CHRON_TYPE;
			break;
		case FACIES_TYPE:
		default:
			this.LABEL_TITLE = "Facies Label";
			this.PATTERN_TITLE = "Facies";
			this.SERIES_TITLE = "Series Label";
			this.MEMBER_TITLE = "Members";
			this.type = FACIES_TYPE;
			break;
		}//switch
		// Any level other than 1 or 2 is coerced to 2, so a level of 0 or 3 builds a section-level
		// column.
		if(level != 1 && level != 2) level = 2; //default to 2nd level
		this.level = level;
	}
	
	/**
	 * Sets the "current" section and series that following addData() calls
	 * will use.
	 * @param section String - Section column name
	 * @param series String - Series column name
	 * @param sWidth String - The desired width for this column.  The series
	 * column of the section is widened to at least this.
	 */
	public void setCurrent(String section, String series, String sWidth, int showColumn, String popup) {
		if(series == null) series = "";
		// "BASE" is the name write emits for an empty series, so mapping it back to "" lets saved
		// files reload to the same series.
		if(series.equals("BASE")) series = "";
		double width = 0;
		try {
			// A null or unparsable width throws and is caught, leaving 0, which means the series
			// column is not stretched.
			width = Double.parseDouble(sWidth);
		}
		catch(Exception e) {
			width = 0;
		}
		
		// The section must be made current first because stretchSection widens the current
		// section's series column.
		setCurrentSection(section, showColumn, popup);
		if(width > 0) stretchSection(width);
		
		this.curSeries = series;
	}
	
	/**
	 * Finds or creates the section sub-column with the given name and makes it current.
	 */
	protected void setCurrentSection(String section, int showColumn, String popup) {
		// An empty section name keeps the existing current section; "Default" is used only when no
		// section exists yet.
		if(section == null || section.length() == 0) {
			if(this.curSection != null) return;
			section = "Default";
		}
		if(this.level == 2) return; // no sub - subsections
		
		// Section names match case-insensitively, so "Upper" and "upper" share one child.
		if(this.curSection != null && curSection.name.compareToIgnoreCase(section) == 0) return; // no change
		
		BlockSeriesMetaColumn findSec = null;
		Iterator iter = this.subColumns.iterator();
		while(iter.hasNext()) {
			findSec = (BlockSeriesMetaColumn)iter.next();
			// findSec is reset to null on every mismatch, so after the loop a non-null value means
			// a match was found.
			if(findSec.name.compareToIgnoreCase(section) == 0) {
				break;
			}
			else findSec = null;
		}
		if(findSec != null) {
			this.curSection = findSec;
			// Revisiting a section appends the new popup on its own line; otherwise the section's
			// popup is replaced by the new value, which may be null.
			if(curSection.popup != null && popup != null) {
				this.curSection.popup += "\n" + popup;
			}
			else this.curSection.popup = popup;
		}
		else {
			// New sections inherit this column's type and unit. A showColumn of 1 selects the
			// section, 3 leaves its selection unchanged, and any other value deselects it.
			curSection = new BlockSeriesMetaColumn(section, this.type, 2);
			this.curSection.unit = this.unit;
			if(showColumn != 3) this.curSection.setSelected(showColumn == 1);
			this.curSection.popup = popup;
			this.addColumn(curSection, true);
			// Child columns are built only after the section is added; its own level of 2 keeps it
			// from making sub-sections.
			this.curSection.createChronAndZoneColumns();
		}
	}
	
	public void setUnit(Unit u) {
		this.setUnitRecurse(u);
	}
	
	
	/**
	 * Builds the section's children in display order: pattern, member (facies only), label,
	 * series. Each hides its title, takes this column's unit and is read-only with a message
	 * naming this column. Label width is 40 for chron and 90 for facies; the series column is 40
	 * wide and drawn vertically.
	 */
	public void createChronAndZoneColumns() {
		DataColumn patternCol;
		ZoneColumn memberCol, labelCol, seriesCol;
		if(this.type == CHRON_TYPE) {
			patternCol = new ChronColumn(PATTERN_TITLE);
		}
		else {
			patternCol = new FaciesColumn(PATTERN_TITLE);
		}
		memberCol = new ZoneColumn(MEMBER_TITLE);
		labelCol = new ZoneColumn(LABEL_TITLE);
		seriesCol = new ZoneColumn(SERIES_TITLE);	
		patternCol.drawTitle = false;
		memberCol.drawTitle = false;
		labelCol.drawTitle = false;
		seriesCol.drawTitle = false;
		patternCol.unit = this.unit;
		memberCol.unit = this.unit;
		labelCol.unit = this.unit;
		seriesCol.unit = this.unit;

		patternCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		if(this.type == FACIES_TYPE) {
			memberCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		}
		labelCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		seriesCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		seriesCol.setOrientation(StringWrappingInfo.VERTICAL);
		if(this.type == FACIES_TYPE) patternCol.setWidth(150);
		labelCol.color = new Coloring(Color.white);
		memberCol.color = new Coloring(Color.white);
		seriesCol.color = new Coloring(Color.white);
		if(this.type == CHRON_TYPE) labelCol.setWidth(40);
		else labelCol.setWidth(90);
		seriesCol.setWidth(40);
		
		this.addColumn(patternCol);
		if(this.type == FACIES_TYPE) {
			// The member column is added deselected, so it stays hidden until a user turns it on.
			memberCol.setSelected(false); // off by default
			this.addColumn(memberCol);
		}
		this.addColumn(labelCol);
		this.addColumn(seriesCol);
	}
	
	/**
	 * Only ever widens: with the series column at 40, a request of 30 leaves it at 40, while 60
	 * widens it to 60.
	 */
	protected void stretchSection(double newWidth) {
		if(curSection == null) return; // no current section
		DataColumn seriesCol = curSection.getColumnByName(SERIES_TITLE);
		if(seriesCol == null) return; // no series column?
		if(seriesCol.myWidth < newWidth) {
			seriesCol.setWidth(newWidth);
		}
	}
	
	/**
	 * Level-2 columns store points directly; at level 1 each point is stamped and forwarded to the
	 * current section.
	 */
	public void addData(Datapoint dp) {
		if(this.level == 2) {
			super.addData(dp);
			return;
		}
		
		if(this.curSection == null) {
			// With no section yet, a "Default" section is created with showColumn 3, so its
			// selection is left as created.
			setCurrentSection(null, 3, null);
		}
		dp.series = this.curSeries;
		dp.section = curSection.name;
		curSection.addData(dp);
	}
	
	/**
	 * Does all necessary processing to enable use after loading.
	 * @return The pattern (chron) DataColumn
	 * @throws ParseException
	 */
	public DataColumn finalizeBSLoading() throws ParseException {
		BlockSeriesMetaColumn sec = null;
		DataColumn chronCol = null, memberCol = null, labelCol = null, seriesCol = null;
		Iterator secIter = this.subColumns.iterator();
		while(secIter.hasNext()) {
			sec = (BlockSeriesMetaColumn) secIter.next();
			chronCol = sec.getColumnByName(PATTERN_TITLE);
			memberCol = sec.getColumnByName(MEMBER_TITLE);
			labelCol = sec.getColumnByName(LABEL_TITLE);
			seriesCol = sec.getColumnByName(SERIES_TITLE);
			// Each section rebuilds its pattern, member, label and series columns from the raw
			// datapoints it collected during loading.
			if(!sec.reloadDataColumns()) throw new ParseException("Internal Error: BlockSeriesMetaColumn reload failed!");
		}
		
		// If there is only one section, convert this MetaColumn into
		// a regular MetaColumn
		if(this.subColumns.size() == 1) {
			// The section's children and data move up into this column, and level becomes 2, so
			// write uses the block-series format and addData stores points directly.
			this.removeColumn(sec);
			Iterator secCols = sec.getSubColumns();
			while(secCols.hasNext()) {
				this.addColumn((DataColumn) secCols.next());
			}
			this.data.addAll(sec.data);
			this.level = 2;
			// Read-only messages are repointed at this column, since the removed section no longer
			// appears to the user.
			chronCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
			if(memberCol != null) memberCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
			labelCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
			seriesCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		}
		
		if(this.subColumns.size() == 0) {
			this.createChronAndZoneColumns();
		}
		
		return chronCol;
	}
	
	/**
	 * Clears all data from pattern, label and series columns, and adds all data back in.
	 * This is used after loading to create the contained MetaColumns.
	 * @return true if successful
	 */
	public boolean reloadDataColumns() {
		DataColumn chronCol = this.getColumnByName(PATTERN_TITLE);
		DataColumn memberCol = this.getColumnByName(MEMBER_TITLE);
		DataColumn labelCol = this.getColumnByName(LABEL_TITLE);
		DataColumn seriesCol = this.getColumnByName(SERIES_TITLE);
		chronCol.data.clear();
		if(memberCol != null) memberCol.data.clear(); // Missing column is ok.
		labelCol.data.clear();
		seriesCol.data.clear();

		chronCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		if(memberCol != null) memberCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		labelCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		seriesCol.setNoEdit("Select '" + this.getName() + "' to edit data for this column.");
		
		if(chronCol != null && labelCol != null && seriesCol != null) {
			// add chron data and label data
			Iterator pIter = this.getData();
			// lastSeries and lastLabel hold the open zone; null means no zone is pending. lastBase
			// and lastSeriesBase hold the base age of the previous point.
			String lastSeries = null;
			String lastLabel = null;
			double lastBase = Double.NEGATIVE_INFINITY;
			double lastSeriesBase = Double.NEGATIVE_INFINITY;
			boolean newSeries = false;
			Datapoint p;
			while(pIter.hasNext()) {
				p = (Datapoint) pIter.next();
				// add members
				if(memberCol != null) {
					// Every point yields one member entry whose label is the point's member name.
					Datapoint tempP = new Datapoint(p);
					tempP.label = p.member;
					memberCol.addData(tempP);
				}
				
				newSeries = false;
				// The first point opens the series column with an unlabelled breaker at its age.
				if(lastSeries == null) {
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = "";
					tempP.baseAge = p.baseAge;
					tempP.breaker = true;
					seriesCol.addData(tempP);
					lastSeries = p.series;
					lastSeriesBase = p.baseAge;
				}
				else if(lastSeries != null && p.series.compareToIgnoreCase(lastSeries) != 0) {
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = lastSeries;
					tempP.baseAge = lastSeriesBase;
					tempP.breaker = false;
					seriesCol.addData(tempP);
					lastSeries = null;
					lastSeriesBase = p.baseAge;
					newSeries = true;
					// now check to see if we need to add another breaker...
					if(p.breaker == true) {
						tempP = new Datapoint(p);
						tempP.popup = null;
						tempP.label = "";
						tempP.baseAge = p.baseAge;
						tempP.breaker = true;
						seriesCol.addData(tempP);
						lastSeries = p.series;
						lastSeriesBase = p.baseAge;
					}
				}
				if(!pIter.hasNext()) { // last point
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = p.series;
					tempP.baseAge = p.baseAge;
					tempP.breaker = false;
					seriesCol.addData(tempP);
					lastSeries = null;
					lastSeriesBase = p.baseAge;
				}

				// A pending label is emitted only when the label changes on a non-breaker point or
				// a new series begins, so runs of equal labels merge. For labels X at 20, X at 25
				// and Y at 30, the result is X at 25 and Y at 30.
				if((lastLabel == null || p.label.compareToIgnoreCase(lastLabel) == 0 || p.breaker) && !newSeries) {}
				else {
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = lastLabel;
					tempP.baseAge = lastBase;
					tempP.breaker = false;
					labelCol.addData(tempP);
					lastLabel = null;
					lastBase = p.baseAge;
				}
				// A TOP point closes any pending label at the previous base and then places an
				// unlabelled breaker at its own age.
				if(p.breaker == true) {
					if(lastLabel != null) {
						Datapoint tempP = new Datapoint(p);
						tempP.popup = null;
						tempP.label = lastLabel;
						tempP.baseAge = lastBase;
						tempP.breaker = false;
						labelCol.addData(tempP);
						lastLabel = null;
						lastBase = p.baseAge;
					}
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = "";
					tempP.baseAge = p.baseAge;
					tempP.breaker = true;
					labelCol.addData(tempP);
					lastLabel = null;
					lastBase = p.baseAge;
				}
				// The last point always closes the final label zone at its own base age.
				if(!pIter.hasNext()) { // last point
					Datapoint tempP = new Datapoint(p);
					tempP.popup = null;
					tempP.label = p.label;
					tempP.baseAge = p.baseAge;
					tempP.breaker = false;
					labelCol.addData(tempP);
					lastLabel = null;
					lastBase = p.baseAge;
				}
				// Breaker points leave lastLabel empty, so a TOP point never becomes a label zone
				// itself.
				if(!p.breaker) lastLabel = p.label;

				lastBase = p.baseAge;
				lastSeriesBase = p.baseAge;
				lastSeries = p.series;
				chronCol.addData(p);
			}
			// Age bounds are recomputed only after every point has been added.
			chronCol.updateMinMaxAges();
			if(memberCol != null) memberCol.updateMinMaxAges();
			labelCol.updateMinMaxAges();
			seriesCol.updateMinMaxAges();
			return true;
		}
		return false;
	}
	
	public void drawData(ImageGenerator ig, double startx, double starty, double width, double height, Settings settings) {
		super.drawData(ig, startx, starty, width, height, settings);
	}

	/**
	 * Writes a header, then for each series change a line with the series name and section,
	 * followed by one tab-led line per point with value, label and base age, plus a popup when one
	 * is present. Because curSeries starts as "", a leading block with an empty series gets no
	 * name line; later empty-series blocks are written as "BASE".
	 */
	public void write(Writer w) throws IOException {
		// Only level-2 columns use the block-series format; level-1 columns are written as
		// ordinary MetaColumns.
		if(treatAsRegularMetaColumn()) {
			super.write( w );
 			return;
		}
		if(this.type == CHRON_TYPE) {
			this.writeHeader(w, "chron");
		}
		else {
			this.writeHeader(w, "facies");
		}
		DataColumn chronCol = null;
		
			chronCol = this.getColumnByName(this.PATTERN_TITLE);
			
		String curSeries = "";
		String pSeries;
		Iterator chronIter = chronCol.getData();
		while(chronIter.hasNext()) {
			Datapoint p = (Datapoint)chronIter.next();
			pSeries = p.series;
			if(pSeries == null) pSeries = "";
			if(curSeries.compareToIgnoreCase(pSeries) != 0) {
				curSeries = pSeries;
				if(pSeries.length() == 0) pSeries = "BASE";
				w.write(pSeries + "\t" + p.section + "\r\n");
			}
			w.write("\t" + p.value.toString() + "\t");
			if(p.label != null) w.write(p.label);
			w.write("\t" + Double.toString(p.baseAge));
			if(p.popup != null) {
				w.write("\t");
				this.writeRichText(w, p.popup);
			}
			w.write("\r\n");

		}
		
		// Overlays and underlays are written after all data lines.
		this.writeOverlaysAndUnderlays(w);
	}
	
	public boolean treatAsRegularMetaColumn() {
		if(this.level != 2) return true;
		return false;
	}
	
	/**
	 * Only model 0 exists. Consecutive points with the same series (case-insensitive) form one
	 * grouping ordered by Datapoint.Comparator, so series A, A, B give groups A with two points
	 * and B with one.
	 */
	public DataSeries getSeriesModel(int which) {
		if(which != 0) return null;
		DataSeries series = new DataSeries();
		series.setGroupingGenerator(new BlockSeriesGroupingStewardGenerator());
		BlockSeriesGroupingSteward g = null;
		
		SortedSet groupData = java.util.Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator()));
		
		Iterator chronIter = this.getData();
		String curSeries = null;
		String pSeries;
		while(chronIter.hasNext()) {
			Datapoint p = (Datapoint)chronIter.next();
			pSeries = p.series;
			if(pSeries == null) pSeries = "";
			// The first point sets the series so it does not close an empty group.
			if(curSeries == null) curSeries = pSeries;
			if(curSeries.compareToIgnoreCase(pSeries) != 0) {
				if(groupData.size() > 0) {
					g = new BlockSeriesGroupingSteward(groupData, curSeries);
					series.addGrouping(g);
					groupData = java.util.Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator()));
				}
				curSeries = pSeries;
			}
			groupData.add(p);
		}
		// At least one grouping is always returned; with no data it is empty and its title is
		// null.
		if((groupData != null && groupData.size() > 0) || series.getNumGroupings() == 0) {
			g = new BlockSeriesGroupingSteward(groupData, curSeries);
			series.addGrouping(g);
		}
		return series;
	}

	/**
	 * Maps the four spreadsheet columns to a datapoint's value, label, base age and popup. The
	 * instance initializer renames the first header to "Pattern" for facies columns.
	 */
	public class TableInterpreter extends DataColumn.TableInterpreter {
		public String[] myNames = {"Polarity", "Label", "Age", "Popup"};
		public String[] myToolTips = {"Appears in \"chron\" column, or TOP to specify top of data", "Appears in \"chron label\" column", "base age", null};
		public Class[] myClasses;{
			 myClasses = new Class[] {PatternType.class, String.class, Double.class, String.class};
			 if(BlockSeriesMetaColumn.this.type == CHRON_TYPE) {
				myNames[0] = "Polarity";
			}
			else {
				myNames[0] = "Pattern";
			}
		 }
		
		public TableInterpreter() {
			super();
			this.names = myNames;
			this.classes = myClasses;
			this.toolTips = myToolTips;
		}
		
		/**
		 * Chron columns offer a fixed list of polarity choices, while facies columns list the
		 * pattern manager's names. The box is editable, so other text can be typed in.
		 */
		public class PatternType extends ComboBoxRenderer {
			private static final long serialVersionUID = 1L;
			public PatternType() {
				super();
				String[] patterns = {"N", "R", "U", "No Data"};
				if(BlockSeriesMetaColumn.this.type == FACIES_TYPE) {
					patterns = BlockSeriesMetaColumn.this.ds.patMan.getPatternNames();
				}
				this.set(patterns, null);
				this.setEditable(true);
			}
		}
		
		/**
		 * Cells of the PatternType class get a combo-box editor built from a fresh PatternType.
		 */
		public void registerEditorsAndRenderers(SpreadSheet spread) {
			spread.setDefaultEditor(PatternType.class, new DefaultCellEditor(new PatternType().getComboBox()));
		}
		
		public Object getValue(Datapoint p, int col) {
			switch(col) {
				case 0:
					return p.value;
				case 1:
					return p.label;
				case 2:
					return new Double(p.baseAge);
				case 3:
					return p.popup;
			}//switch
			return null;
		}
		
		/**
		 * A null value becomes "". An empty pattern becomes "No Data", and only the exact,
		 * case-sensitive text "TOP" marks a breaker. An age that cannot be read as a number
		 * becomes 0, so "abc" gives 0 and "12.5" gives 12.5.
		 */
		public void setValue(Datapoint p, Object value, int col) {
			if(value == null) value = "";
			switch(col) {
				case 0:
					if(value.toString().length() == 0) value = "No Data";
					p.value = value;
					if(p.value.toString().compareTo("TOP") == 0) {
						p.breaker = true;
					}
					else {
						p.breaker = false;
					}
					break;
				case 1:
					p.label = value.toString();
					break;
				case 2:
					double age = Double.NaN;
					if(value instanceof Double) {
						age = ((Double)value).doubleValue();
					}
					else {					
						try {
							age = Double.parseDouble(value.toString());
						}
						catch(Exception e) {
							// not a double, break in pattern without age
							age = Double.NaN;
						}
					}
					if(Double.isNaN(age) == false) p.baseAge = age;
					else p.baseAge = 0;
					break;
				case 3:
					p.popup = value.toString();
					break;
			}//switch
		}
		
		/**
		 * Fills every string field so that the case-insensitive comparisons in reloadDataColumns
		 * never meet a null label or series.
		 */
		public Datapoint createEmptyDatapoint() {
			Datapoint p = new Datapoint();
			p.value = "No Data";
			p.series = "";
			p.label = "";
			p.section = "";
			return p;
		}

	}//class TableInterpreter
	/**
	 * Holds one series' datapoints, backed by this column's data. Renaming the group rewrites the
	 * series of every point in it, and new points take the group's title.
	 */
	public class BlockSeriesGroupingSteward extends GroupingSteward {
		public BlockSeriesGroupingSteward(Collection group, String title) {
			super(BlockSeriesMetaColumn.this.data, group, new BlockSeriesMetaColumn.TableInterpreter(), title);
		}
		
		public void setTitle(String title) {
			super.setTitle(title);
			Iterator iter = this.iterator();
			Datapoint p;
			while(iter.hasNext()) {
				p = (Datapoint)iter.next();
				p.series = title;
			}
		}

		/**
		 * Removes the group's points from the column's data and leaves the group empty.
		 */
		public void delete() {
			BlockSeriesMetaColumn.this.data.removeAll(this.groupData);
			this.groupData = new java.util.Vector();
		}
		
		protected void callForNewDatapoints(Datapoint p) {
			p.series = this.getTitle();
		}
	}// class BlockSeriesGroupingSteward

	/**
	 * New groups start empty with the title "title"; the requested type is ignored.
	 */
	public class BlockSeriesGroupingStewardGenerator extends AbstractGroupingStewardGenerator {
		public GroupingSteward createGroupingSteward(String type) {
			return new BlockSeriesGroupingSteward(java.util.Collections.synchronizedSortedSet(new TreeSet(new Datapoint.Comparator())), "title");
		}
	}//BlockSeriesGroupingStewardGenerator
	
}///////end class
