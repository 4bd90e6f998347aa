package gui.settings;

import datastore.Unit;

/**
 * Told by a TimesPanel of a change: 0 ages, 1 gray-out of empty columns, 2 vertical scale.
 */
public interface TimesSelectChangeListener {
    public void timesChanged(int what, Unit unit);
}
