// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a chart renderer: the entries of one scatter series.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
