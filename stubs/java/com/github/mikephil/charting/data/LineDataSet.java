// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a chart renderer: the entries of one line series.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
