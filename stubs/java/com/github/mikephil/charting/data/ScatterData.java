// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a chart renderer: the data sets of a scatter chart.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData(ScatterDataSet... dataSets) {
        super(dataSets);
    }
}
