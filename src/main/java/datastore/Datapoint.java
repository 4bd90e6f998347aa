/*
 * Holds one age-placed entry of a column with its label, style and value fields, and supplies two
 * orderings for sorting entries. Each constructor takes the next number from a shared static
 * counter, and both comparators use it to break ties, so entries at nearly equal ages keep their
 * creation order. A copy shares its source's object fields but gets a new number, so it sorts
 * after its source when the other keys tie.
 */
package datastore;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A single datapoint of a column.
 */
public class Datapoint {
    // Line types
    public static final int SOLID_LINE = 1;
    public static final int DASHED_LINE = 2;
    public static final int DOTTED_LINE = 3;
    public static final int WAVY_LINE = 4;
    
    /**
     * Compares two datapoints, based on age.
     */
    public static class Comparator implements java.util.Comparator<Datapoint> {
        /**
         * Ages closer than 1e-06 count as equal. For example, 10.0 against 10.0000005 gives a
         * difference of -5e-7, so serial order decides instead of -1.
         */
        @Override public int compare(Datapoint x, Datapoint y) {
            if (x == null || y == null)
                return 0;
            double difference = x.baseAge - y.baseAge;
            if (difference == 0 || (difference > 0 && difference < 1e-06) ||
                                   (difference < 0 && difference > -1e-06))
                return (x.mySerial - y.mySerial);  // same order as data was loaded in
            
            if (difference < 0)
                return -1;
            
            return 1;
        }
    }
    
    /**
     * Compares two labels alphabetically
     */
    public static class LabelComparator extends Comparator implements java.util.Comparator<Datapoint> {
        /**
         * Labels are ordered case-insensitively, so "apple" comes before "Beta". A missing label
         * on either side, or equal labels, falls back to the parent's age-then-serial order.
         */
        @Override public int compare(Datapoint x, Datapoint y) {
            if (x == null || y == null)
                return 0;
            if (x.label == null || y.label == null)
                return super.compare(x, y);
            
            int ret = x.label.compareToIgnoreCase(y.label);
            if (ret == 0)
                return super.compare(x, y);
            
            return ret;
        }
    }
    
    public double baseAge = 0.;
    public boolean isAgeInteger = false;
    public String label = null;
    public Object value = null;
    public Object parameter = null;
    public String direction = null;
    public String popup = null;
    public String member = null;
    public int priority = 0;
    public String uncertainty = null;
    
    public int lineType = Datapoint.SOLID_LINE;
    
    public String series = null;
    
    public String section = null;
    
    public boolean breaker = false;
    
    // Give all datapoints a serial number
    protected static int serial = 0;
    /**
     * Set once per constructor from the shared counter and never taken from a source point.
     */
    protected int mySerial;
    
    // Color for drawing the Datapoint label
    public Color color = Color.BLACK;
    
    // Alternative label strings
    public ArrayList<String> synonyms = null;
            
    public Datapoint() {
        mySerial = serial++;
    }
    
    public Datapoint(double age) {
        baseAge = age;
        mySerial = serial++;
    }
    
    /**
     * Object fields such as value, parameter, color and synonyms are assigned by reference, so the
     * copy and its source share the same synonyms list.
     */
    public Datapoint(Datapoint datapt) {
        label = datapt.label;
        baseAge = datapt.baseAge;
        priority = datapt.priority;
        lineType = datapt.lineType;
        breaker = datapt.breaker;
        series = datapt.series;
        popup = datapt.popup;
        value = datapt.value;
        parameter = datapt.parameter;
        direction = datapt.direction;
        isAgeInteger = datapt.isAgeInteger;
        member = datapt.member;
        uncertainty = datapt.uncertainty;
        section = datapt.section;
        color = datapt.color;
        synonyms = datapt.synonyms;
        mySerial = serial++;
    }
    
    public Datapoint copy() {
        return new Datapoint(this);
    }
    
    /**
     * Returns null when no label has been set.
     */
    public String toString() {
        return label;
    }
}
