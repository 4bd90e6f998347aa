/*
 * Lets the user choose the top and base of a range, each either from a combo box of interval
 * entries or as a number in the data unit, plus a vertical scale and a flag for skipping empty
 * columns. The constructor builds the widgets through initGUI; populate then fills the combo boxes
 * from the first matching interval column of a Datastore and decides which radios are enabled and
 * selected. Widget events go to an optional TimesSelectChangeListener as timesChanged with a
 * change code and the current unit. getSelectedTimes turns the widget state into a cached
 * SelectedTimes.
 */
package gui.settings;

import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.Unit;
import datastore.ZoneColumn;

import gui.Language;
import gui.ModifyTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is a panel for selecting the top and base of a stratigraphic range,
 * either by an interval (eg. stage) name or by a value in the data unit.
 * 
 * This panel also selects whether columns with no data in the given range should
 * be drawn or not
 */
public class TimesPanel extends javax.swing.JPanel implements ItemListener, ActionListener {
    /**
     * Each button group makes its two radios mutually exclusive: one picks an item from the combo
     * box, the other a value typed in the text field beside it.
     */
    public ButtonGroup topButtonGroup;
    public JRadioButton topStageRadio;
    /**
     * Built with placeholder String items by initGUI, but populate replaces them with Datapoint
     * entries whose baseAge SelectedTimes reads as the top age.
     */
    public JComboBox topStage;
    public ModifyTextField topMY;
    public JRadioButton topMYRadio;
    public JPanel topBasePanel;
    public ButtonGroup bottomButtonGroup;
    public JRadioButton baseMYRadio;
    public ModifyTextField baseMY;
    /**
     * As with topStage, populate fills this with Datapoint entries carrying the base age of each
     * interval.
     */
    public JComboBox baseStage;
    public JRadioButton baseStageRadio;
    public JPanel vertScalePanel;
    public JLabel jLabel2;
    public JLabel jLabel1;
    public JLabel jLabel3;
    /**
     * Holds the vertical scale text that SelectedTimes parses; an action on it is sent to the
     * listener with code 2.
     */
    public ModifyTextField unitsPerMaTF;
    public JLabel jLabel4;
    public JCheckBox skipEmptyColumnsCheck;
    
    /**
     * May be null, in which case both event handlers return without doing anything.
     */
    public TimesSelectChangeListener listener=null; //for notification of any changes
    /**
     * Never null once constructed; populate(ds, u) replaces it whenever u is non-null.
     */
    public Unit unit=null;
    /**
     * Created lazily by getSelectedTimes and then reused, so every caller shares one instance.
     */
    protected SelectedTimes st=null;

    /**
     * Shows the panel alone with no listener and no data, so the combo boxes keep the placeholder
     * items from initGUI.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new TimesPanel(null, new Unit(Language.translate("Ma", true))));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
    	
    public TimesPanel(TimesSelectChangeListener l, Unit u) {
		super();
        listener=l;
        unit=u;
        // A placeholder unit keeps initGUI, which reads the unit's name for the radio labels, and
        // later populate calls from working with a null unit.
        if(unit==null)
            unit=new Unit("x");
		initGUI();
	}
	
    public void populate(Datastore ds){
        populate(ds, unit);
    }
    
    //initialise the age components of the panel
    public void populate(Datastore ds, Unit u) {
        // The interval column is the first name from the unit's interval column list that ds
        // resolves to a column; a null list leaves no column, which disables the stage controls
        // below.
        DataColumn intervalCol=null;
        if(u!=null)
            unit=u;
        String[] intervalColNames=unit.getIntervalColNames();
        for(int i=0; intervalColNames!=null && i<intervalColNames.length; i++){
            intervalCol=ds.getColumnByName(unit, intervalColNames[i]);
            if(intervalCol!=null)
                break;
        }
        
        //build the list of possible items and update the gui components
        topStage.removeAllItems();
        baseStage.removeAllItems();

        String unitName=unit.getName();
        topMYRadio.setText(unitName+": ");
        baseMYRadio.setText(unitName+": ");
        
        // Only a non-empty ZoneColumn yields stage items; any other column type, or none, leaves
        // both combo boxes empty and disabled.
        if(intervalCol!=null && intervalCol.data.size()>0 && intervalCol instanceof ZoneColumn){
            //populate the combo boxes
            topStageRadio.setText(Language.translate(intervalCol.getName()+" Name", true));
            baseStageRadio.setText(Language.translate(intervalCol.getName()+" Name", true));
            Iterator stages=intervalCol.getDrawingData();
                double top=Double.NaN;
                boolean addPresent=true;
                while(stages.hasNext()){
                    //note, must order them from top to base and deal with breaks in the sequence
                    Datapoint dataP = (Datapoint)stages.next();
                    // The first point, and each point marked as a breaker, opens a new run: it
                    // adds no item but supplies the top for the next interval. For a negated unit
                    // the age is stored with its sign flipped.
                    if(dataP.breaker || Double.isNaN(top)){
                        top=unit.isNegated()?-dataP.baseAge:dataP.baseAge;
                        // A single Present entry at age 0 goes at the head of the top list, only
                        // for a non-negated unit whose first word is Myr or Ma; addPresent stops
                        // it repeating at later breaks.
                        if(addPresent && !unit.isNegated() && (unit.getFirstWord().equalsIgnoreCase("Myr")|| unit.getFirstWord().equalsIgnoreCase("Ma"))){
                            //add present elem first (not negated useage only)
                            Datapoint p=new Datapoint();
                            p.baseAge=0.0;
                            p.label="Present (0 "+unitName+")";
                            p.parameter=topStage;
                            topStage.addItem(p);
                            addPresent=false;
                        }
                        
                        continue;
                    }
                    // Each later point becomes a pair of items for one interval: the top item
                    // takes the previous base, the base item its own. E.g. points A, B, C with
                    // base ages 0, 2.5 and 5 give tops 0.0 and 2.5 and bases 2.5 and 5.0, labelled
                    // like "C (5.0 Ma base)".
                    Datapoint boxTopP=new Datapoint();
                    Datapoint boxBaseP=new Datapoint();
                    boxTopP.baseAge=top;
                    boxBaseP.baseAge=unit.isNegated()?-dataP.baseAge:dataP.baseAge;
                    boxTopP.label=dataP.label+" ("+top+" "+unitName+" top)";
                    boxBaseP.label=dataP.label+" ("+boxBaseP.baseAge+" "+unitName+" base)";
                    
                    //link this element to the combo box that it was added to
                    boxTopP.parameter=topStage;
                    boxBaseP.parameter=baseStage;
                    
                    topStage.addItem(boxTopP);
                    baseStage.addItem(boxBaseP);
                    // Carrying this base forward makes adjacent intervals share their boundary.
                    top=boxBaseP.baseAge;
                }
            topStage.setEnabled(true);
            baseStage.setEnabled(true);
            topStageRadio.setEnabled(true);
            baseStageRadio.setEnabled(true);
            // A successful populate selects the stage radios, replacing any earlier choice of
            // typed values.
            topStageRadio.setSelected(true);
            baseStageRadio.setSelected(true);
        }else{
            topStage.setEnabled(false);
            baseStage.setEnabled(false);
            topStageRadio.setEnabled(false);
            baseStageRadio.setEnabled(false);    
        }
        // Each group must end with one radio selected; the stage radio is preferred when enabled,
        // otherwise the typed-value radio.
        if(!topStageRadio.isSelected() && !topMYRadio.isSelected()){
            if(topStageRadio.isEnabled())
                topStageRadio.setSelected(true);
            else
                topMYRadio.setSelected(true);
        }
        if(!baseStageRadio.isSelected() && !baseMYRadio.isSelected()){
            if(baseStageRadio.isEnabled())
                baseStageRadio.setSelected(true);
            else
                baseMYRadio.setSelected(true);
        }
    }
    
    //BUILD GUI
	private void initGUI() {
        // Read before layout so both typed-value radios start labelled with the unit name;
        // populate later relabels them with a trailing colon.
        String units=unit.getName();
            
		try {
            GridBagLayout thisLayout = new GridBagLayout();
            // Only the last row has weight, so extra height collects below the top/base and scale
            // panels instead of stretching them.
            thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 1.0};
            thisLayout.rowHeights = new int[] {7, 25, 7, 20};
            thisLayout.columnWeights = new double[] {0.1};
            thisLayout.columnWidths = new int[] {7};
            this.setLayout(thisLayout);
            this.setPreferredSize(new java.awt.Dimension(600, 250));
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            topBasePanel = new JPanel();
            GridBagLayout topBasePanelLayout = new GridBagLayout();
            topBasePanelLayout.columnWidths = new int[] {7, 57, 45, 72, 7};
            topBasePanelLayout.rowHeights = new int[] {7, 7, 7, 13, 7, 20, -1};
            topBasePanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0};
            topBasePanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            this.add(topBasePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            topBasePanel.setLayout(topBasePanelLayout);
            {
                jLabel1 = new JLabel();
                topBasePanel.add(jLabel1, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                jLabel1.setText(Language.translate("Top of Interval", true));
            }
            {
                topStageRadio = new JRadioButton();
                topBasePanel.add(topStageRadio, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                topStageRadio.setText(Language.translate("Age/Stage Name", true));
                // Radios and text fields report through actionPerformed, combo boxes and the
                // checkbox through itemStateChanged; each handler maps the source to a change
                // code.
                topStageRadio.addActionListener(this);
                getTopButtonGroup().add(topStageRadio);
            }
            {
                topMYRadio = new JRadioButton();
                topBasePanel.add(topMYRadio, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                topMYRadio.setText(units);
                topMYRadio.addActionListener(this);
                getTopButtonGroup().add(topMYRadio);
            }
            {
                topMY = new ModifyTextField(true, true);
                topBasePanel.add(topMY, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                topMY.addActionListener(this);
            }
            {
                // These placeholder items remain only until populate clears the box.
                ComboBoxModel topStageModel = 
                        new DefaultComboBoxModel<String>(
                                new String[] { "Item One", "Item Two" });
                topStage = new JComboBox<String>();
                topBasePanel.add(topStage, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                topStage.setModel(topStageModel);
                topStage.addItemListener(this);
            }
            {
                jLabel2 = new JLabel();
                topBasePanel.add(jLabel2, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                jLabel2.setText(Language.translate("Base of Interval", true));
            }
            {
                baseStageRadio = new JRadioButton();
                topBasePanel.add(baseStageRadio, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                baseStageRadio.setText(Language.translate("Age/Stage Name", true));
                baseStageRadio.addActionListener(this);
                getBottomButtonGroup().add(baseStageRadio);
            }
            {
                baseMYRadio = new JRadioButton();
                topBasePanel.add(baseMYRadio, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                baseMYRadio.setText(units);
                baseMYRadio.addActionListener(this);
                getBottomButtonGroup().add(baseMYRadio);
            }
            {
                baseMY = new ModifyTextField(true, true);
                topBasePanel.add(baseMY, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                baseMY.addActionListener(this);
            }
            {
                ComboBoxModel baseStageModel = 
                        new DefaultComboBoxModel<String>(
                                new String[] { "Item One", "Item Two" });
                baseStage = new JComboBox<String>();
                topBasePanel.add(baseStage, new GridBagConstraints(3, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                baseStage.setModel(baseStageModel);
                baseStage.addItemListener(this);
            }
            {
                vertScalePanel = new JPanel();
                this.add(vertScalePanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout vertScalePanelLayout = new GridBagLayout();
                vertScalePanelLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
                vertScalePanelLayout.rowHeights = new int[] {7, 7, 7};
                vertScalePanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 1.0};
                vertScalePanelLayout.columnWidths = new int[] {7, 48, 7, 7};
                vertScalePanel.setLayout(vertScalePanelLayout);
                {
                    jLabel3 = new JLabel();
                    vertScalePanel.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel3.setText(Language.translate("Vertical Scale:", true));
                }
                {
                    unitsPerMaTF = new ModifyTextField(true, true);
                    vertScalePanel.add(unitsPerMaTF, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    unitsPerMaTF.setText("1");
                    unitsPerMaTF.addActionListener(this);
                    unitsPerMaTF.setPreferredSize(new java.awt.Dimension(40, 22));
                    unitsPerMaTF.setSize(40, 22);
                }
                {
                    jLabel4 = new JLabel();
                    vertScalePanel.add(jLabel4, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel4.setText(Language.translate("cm per data unit (eg. 1 cm per Myr)", true));
                }
                {
                    skipEmptyColumnsCheck = new JCheckBox();
                    vertScalePanel.add(skipEmptyColumnsCheck, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    skipEmptyColumnsCheck.setText(Language.translate("Gray out (and do not draw) columns which do not have data on the selected time interval", true));
                    // Checked by default, matching the skipEmptyColumns default in SelectedTimes.
                    skipEmptyColumnsCheck.setSelected(true);
                    skipEmptyColumnsCheck.addItemListener(this);
                }
            }
		} catch (Exception e) {
		    // An exception here is only printed, so the panel may be left with some components
		    // missing.
		    e.printStackTrace();
		}
	}

    /**
     * Created on first use so both radios of a group share one ButtonGroup.
     */
    private ButtonGroup getTopButtonGroup() {
        if(topButtonGroup == null) {
            topButtonGroup = new ButtonGroup();
        }
        return topButtonGroup;
    }

    private ButtonGroup getBottomButtonGroup() {
        if(bottomButtonGroup == null) {
            bottomButtonGroup = new ButtonGroup();
        }
        return bottomButtonGroup;
    }    

    @Override
    public void actionPerformed(ActionEvent e) {
        if(listener==null)
            return;
        Object source=e.getSource();
        // Confirming a typed top or base switches both groups to typed values, so the pair is read
        // from the text fields together; code 0 is what this class sends for every top or base
        // change.
        if(source==topMY){
            topMYRadio.setSelected(true);
            baseMYRadio.setSelected(true);
            listener.timesChanged(0,unit);
        }else if(source==baseMY){
            baseMYRadio.setSelected(true);            
            topMYRadio.setSelected(true);
            listener.timesChanged(0,unit);
        }else if(source==unitsPerMaTF){
            // Code 2 is sent only for the vertical scale field.
            listener.timesChanged(2,unit);
        }else if(source==topStageRadio || source==topMYRadio || source==baseStageRadio || source==baseMYRadio){
            listener.timesChanged(0,unit);
        }
    }  

    @Override
    public void itemStateChanged(ItemEvent e) {
        if(listener==null)
            return;
        Object item=e.getItem();
        // A JComboBox reports the chosen element, here a Datapoint, as the event item, while the
        // checkbox reports itself; the handler does not filter by state, so one new combo
        // selection, which Swing sends as a deselect plus a select, reaches the listener twice.
        if(item==topStage || item==baseStage){
            listener.timesChanged(0,unit);
        }else if(item instanceof Datapoint){
            listener.timesChanged(0,unit);
        }else if(item==skipEmptyColumnsCheck){
            // Code 1 is sent only for the skip-empty-columns checkbox.
            listener.timesChanged(1,unit);
        }
    }

    //return the values from the GUI
    public SelectedTimes getSelectedTimes(){
        // Every call re-reads all widgets and may rewrite text fields that lack focus; the same
        // SelectedTimes object is returned each time, so earlier references see the new values.
        if(st==null){
            st=new SelectedTimes(this,true);        
        }else{
            st.setToTP(this,true);
        }
        return st;
    }
    
}
