// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a chart renderer: the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
