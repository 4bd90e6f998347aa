/*
 * A Swing window that shows a MapPanel for a named map, with zoom, generate and close buttons
 * above it. The first constructor adds a facies-map button and a four-colour legend. The second
 * instead adds a base-time text field and a slider that keep MapPanel.myBase in step, coordinated
 * through the shared adjustText flag. Both constructors size the frame through scaleFrameSize, and
 * actionPerformed routes every button by its action command to the MapPanel or to the stored
 * generate action, which setMapGenerateAction must supply before Generate is pressed.
 */
package map;

import datastore.Datastore;

import gui.TSCAction;
import gui.TSCreator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Dictionary;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MapFrame extends JFrame implements ActionListener, MouseWheelListener {

    /**
     * Overwritten by each constructor with the scaled size; Reset Zoom restores the frame to these
     * values.
     */
    private int PREFERRED_WIDTH = 680;
    private int PREFERRED_HEIGHT = 600;
    /**
     * When false, the next slider change leaves the text field alone so a typed fractional time is
     * not replaced by the slider's integer; the slider listener sets it back to true after every
     * change.
     */
    public boolean adjustText = true;

    BufferedImage mapImage;
    MapPanel mapPanel;
    JScrollPane scrollPane;
    private TSCAction generateAction = null;
    private JButton generateAndKeepOpenButton = null;
    private JButton generateFaciesMap = null;
    private JLabel baseLabel;
    JTextField myBaseField;
    private String myMap;

    /**
     * Builds the plain viewer: map view, zoom and generate buttons, a facies button and a legend
     * that uses the MapCircle colours.
     */
    public MapFrame(int appWidth, int appHeight, Datastore ds, String mapName) {
        // The scaled size is used for both the frame and the MapPanel, so the map starts out
        // filling the window.
        Point newDimensions = scaleFrameSize(appWidth, appHeight);
        appWidth = newDimensions.x;
        appHeight = newDimensions.y;
        PREFERRED_WIDTH = newDimensions.x;
        PREFERRED_HEIGHT = newDimensions.y;

        this.setTitle("Map Viewer");
        this.setSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
        this.setBackground(Color.gray);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        getContentPane().add(panel);

        myMap = mapName;
        mapPanel = new MapPanel(appWidth, appHeight, ds, true);
        mapPanel.loadMap(mapName);
        scrollPane = new JScrollPane(mapPanel);
        scrollPane.getViewport().add(mapPanel);
        scrollPane.addMouseWheelListener(this);
        scrollPane.setWheelScrollingEnabled(false);
        panel.add(mapPanel, BorderLayout.CENTER);	//view

        JPanel optionPanel = new JPanel();
        optionPanel.setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton zoomOut = new JButton("Zoom out");
        zoomOut.setActionCommand("zoomOut");
        zoomOut.addActionListener(this);
        buttonPanel.add(zoomOut);

        JButton zoomIn = new JButton("Zoom in");
        zoomIn.setActionCommand("zoomIn");
        zoomIn.addActionListener(this);
        buttonPanel.add(zoomIn);

        JButton reset = new JButton("Reset Zoom");
        reset.setActionCommand("resetZoom");
        reset.addActionListener(this);
        buttonPanel.add(reset);

        JButton generateAndKeepOpenButton = new JButton("Generate");
        generateAndKeepOpenButton.setActionCommand("generateAndKeepOpenButton");
        generateAndKeepOpenButton.addActionListener(this);
        buttonPanel.add(generateAndKeepOpenButton);

        JButton generateFaciesMap = new JButton("Facies Map");
        generateFaciesMap.setActionCommand("generateFaciesMap");
        generateFaciesMap.addActionListener(this);
        buttonPanel.add(generateFaciesMap);

        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        JPanel legendPanel = new JPanel();
        legendPanel.setLayout(new FlowLayout());
        JPanel bt = new LegendCircle(MapCircle.COLOR_INFORMATIONAL);
        legendPanel.add(bt);
        legendPanel.add(new JLabel("Informational"));

        bt = new LegendCircle(MapCircle.COLOR_SELECTED);
        legendPanel.add(bt);
        legendPanel.add(new JLabel("Selected"));

        bt = new LegendCircle(MapCircle.COLOR_AVAILABLE);
        legendPanel.add(bt);
        legendPanel.add(new JLabel("Available"));

        bt = new LegendCircle(MapCircle.COLOR_NO_INTERVAL_DATA);
        legendPanel.add(bt);
        legendPanel.add(new JLabel("No Data In Time Interval."));

        optionPanel.add(buttonPanel, BorderLayout.NORTH);
        optionPanel.add(legendPanel, BorderLayout.CENTER);

        panel.add(optionPanel, BorderLayout.NORTH);

        JPanel southPanel = new JPanel(new FlowLayout());
        southPanel.setBorder(BorderFactory.createTitledBorder("Instructions"));
        Dimension x = new Dimension(100, 100);
        southPanel.setPreferredSize(x);

        JScrollPane instructionPane = new JScrollPane(southPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        instructionPane.createHorizontalScrollBar();
        instructionPane.getViewport().add(southPanel);
        // Regaining focus clears the map's selection and repaints it.
        this.addWindowFocusListener(new WindowAdapter() {

            @Override
            public void windowGainedFocus(WindowEvent e) {
                mapPanel.resetSelected();
                mapPanel.repaint();
            }
        });
    }

    /**
     * Builds the time-aware viewer: the same map view and buttons, plus a base-time field and
     * slider bounded by myStart and myEnd; the frame is 20 pixels taller than the scaled size.
     */
    public MapFrame(int appWidth, int appHeight, Datastore ds, String mapName, double myTime, double myStart, double myEnd) {
        Point newDimensions = scaleFrameSize(appWidth, appHeight);
        appWidth = newDimensions.x;
        appHeight = newDimensions.y;
        PREFERRED_WIDTH = newDimensions.x;
        PREFERRED_HEIGHT = newDimensions.y + 20;

        this.setTitle("Map Viewer");
        this.setSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
        this.setBackground(Color.gray);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        getContentPane().add(panel);

        myMap = mapName;
        mapPanel = new MapPanel(appWidth, appHeight, ds, false);
        mapPanel.loadMap(mapName);
        scrollPane = new JScrollPane(mapPanel);
        scrollPane.getViewport().add(mapPanel);
        scrollPane.addMouseWheelListener(this);
        scrollPane.setWheelScrollingEnabled(false);
        panel.add(mapPanel, BorderLayout.CENTER);	//view

        JPanel optionPanel = new JPanel();
        optionPanel.setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton zoomOut = new JButton("Zoom out");
        zoomOut.setActionCommand("zoomOut");
        zoomOut.addActionListener(this);
        buttonPanel.add(zoomOut);

        JButton zoomIn = new JButton("Zoom in");
        zoomIn.setActionCommand("zoomIn");
        zoomIn.addActionListener(this);
        buttonPanel.add(zoomIn);

        JButton reset = new JButton("Reset Zoom");
        reset.setActionCommand("resetZoom");
        reset.addActionListener(this);
        buttonPanel.add(reset);

        JButton generateAndKeepOpenButton = new JButton("Generate");
        generateAndKeepOpenButton.setActionCommand("generateAndKeepOpenButton");
        generateAndKeepOpenButton.addActionListener(this);
        buttonPanel.add(generateAndKeepOpenButton);

        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        JLabel baseLabel = new JLabel("Base Time: ");
        buttonPanel.add(baseLabel);

        myBaseField = new JTextField(5);
        // The field starts with the exact passed time, for example 65.5 shows as "65.5", while the
        // slider below starts from the global base age.
        String baseTimeText = Double.toString(myTime);
        buttonPanel.add(myBaseField);
        myBaseField.setText(baseTimeText);


        JPanel legendPanel = new JPanel();
        legendPanel.setLayout(new FlowLayout());

        System.out.println("AFTER: " + (int) Math.floor(myStart) + " " + (int) Math.ceil(myEnd));

        // The starting position is the global base age, clamped to floor(myStart)..ceil(myEnd).
        // JSlider requires its value to lie between min and max.
        int mySetting = (int) TSCreator.settings.baseAge;
        // Example: baseAge 300 with myStart 0.4 and myEnd 250.2 gives bounds 0 and 251, so the
        // slider starts at 251; the int cast also truncates a base age of 12.9 to 12.
        if (mySetting > (int) Math.ceil(myEnd))
            mySetting = (int) Math.ceil(myEnd);
        if (mySetting < (int) Math.floor(myStart))
            mySetting = (int) Math.floor(myStart);
        final JSlider mySlider = new JSlider(JSlider.HORIZONTAL, (int) Math.floor(myStart), (int) Math.ceil(myEnd), mySetting);
        // Standard labels are placed every 100 from the slider minimum, so a 0 to 251 range is
        // labelled 0, 100 and 200.
        mySlider.setMinorTickSpacing(10);
        mySlider.setMajorTickSpacing(50);
        mySlider.setPaintTicks(true);
        mySlider.setPaintLabels(true);
        Dictionary<Integer, JLabel> labelTable = mySlider.createStandardLabels(100);
        mySlider.setLabelTable(labelTable);
        mySlider.setPreferredSize(new Dimension(500, 35));

        legendPanel.add(mySlider);

        // A slider move sets myBase to the slider's whole-number value, copies it into the field
        // unless an Enter press has just cleared adjustText, then re-arms the flag and repaints
        // with the selection cleared.
        mySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                double value = mySlider.getValue();
                mapPanel.myBase = value;
                String sValue = Double.toString(value);
                if (adjustText) {
                    myBaseField.setText(sValue);
                }
                adjustText = true;
                mapPanel.resetSelected();
                mapPanel.repaint();
            }
        });

        myBaseField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
            	int key = e.getKeyCode();
            	// Enter parses the field. adjustText is cleared before setValue because setValue
            	// runs the change listener at once. myBase is assigned after setValue so the
            	// listener's whole-number value is overwritten: typing 72.6 moves the slider to 72
            	// but leaves myBase at 72.6. The slider model clamps out-of-range input to its
            	// bounds, but myBase keeps the typed number.
            	if (key == KeyEvent.VK_ENTER) {
            		String value = myBaseField.getText();
            		try {
            			double d = Double.parseDouble(value);
                		adjustText = false;
                		mySlider.setValue((int) d);
                		mapPanel.myBase = d;
                		mapPanel.repaint();
            		} catch (NumberFormatException nfe) {
            			//if it is not a valid number, don't change the slider
            			adjustText = true;
            		}
            	}
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });

        optionPanel.add(buttonPanel, BorderLayout.NORTH);
        optionPanel.add(legendPanel, BorderLayout.CENTER);

        panel.add(optionPanel, BorderLayout.NORTH);

        JPanel southPanel = new JPanel(new FlowLayout());
        southPanel.setBorder(BorderFactory.createTitledBorder("Instructions"));

        Dimension x = new Dimension(100, 100);
        southPanel.setPreferredSize(x);
        JScrollPane instructionPane = new JScrollPane(southPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        instructionPane.createHorizontalScrollBar();
        instructionPane.getViewport().add(southPanel);

        // Set after the listeners so the map starts at the passed time even when the slider's
        // clamped starting value differs.
        mapPanel.myBase = myTime;

        this.addWindowFocusListener(new WindowAdapter() {

            public void windowGainedFocus(WindowEvent e) {
                mapPanel.resetSelected();
                mapPanel.repaint();
            }
        });
    }

    /**
     * Shrinks both sizes by 0.75 until neither exceeds 1000, grows them by 1.5 until neither is
     * below 500, then shrinks once more if either exceeds the screen. Each multiply truncates to
     * int. Example: 2400x800 goes to 1800x600, 1350x450, 1012x337 and 759x252, then grows to
     * 1138x378 and 1707x567. The growth loop can therefore leave a side above 1000, and the single
     * screen check can still leave it larger than the screen. Both inputs must be positive,
     * because zero or a negative value never reaches 500 and the growth loop would not end.
     */
    public final Point scaleFrameSize(int appWidth, int appHeight) {
        while (appWidth > 1000 || appHeight > 1000) {
            appWidth *= .75;
            appHeight *= .75;
        }

        while (appWidth < 500 || appHeight < 500) {
            appWidth *= 1.5;
            appHeight *= 1.5;
        }

        if (Toolkit.getDefaultToolkit().getScreenSize().width < appWidth || Toolkit.getDefaultToolkit().getScreenSize().height < appHeight) {
            appWidth *= .75;
            appHeight *= .75;
        }
        return new Point(appWidth, appHeight);
    }

    /**
     * The same action is handed to the MapPanel, so the Generate button here and the map panel
     * trigger one shared action.
     */
    public void setMapGenerateAction(TSCAction action) {
        this.generateAction = action;
        this.mapPanel.setMapGenerateAction(generateAction);
    }

    /**
     * Every command is tested in turn with no else, and each button sets exactly one of these
     * strings.
     */
    public void actionPerformed(ActionEvent evt) {

        String Source = evt.getActionCommand();
        if (Source.equals("zoomIn")) {
            mapPanel.zoom(true);
        }

        // Zoom out is ignored once the map scale is 1.0 or less.
        if (Source.equals("zoomOut") && mapPanel.getMapScale() > 1.0) {
            mapPanel.zoom(false);

        }

        if (Source.equals("resetZoom")) {
            // Resetting restores the window size as well as the map zoom, undoing any manual
            // resizing.
            this.setSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
            mapPanel.resetZoom();
        }

        if (Source.equals("generateAndKeepOpenButton")) {
            // The action is invoked with a null event, so it must not depend on the event; it is
            // null until setMapGenerateAction has been called.
            this.generateAction.actionPerformed(null);
        }
        
        if (Source.equals("generateFaciesMap")) {
        	// The facies window opens at the global base age; only the first constructor creates
        	// this button.
        	double myInitTime = TSCreator.settings.baseAge;
        	mapPanel.newFaciesWindow(myMap, myInitTime);
        }

        if (Source.equals("Close")) {
            // The tooltip is closed before the frame is disposed.
            mapPanel.closeTooltip();
            this.dispose();
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        e.getWheelRotation();
    }
}
