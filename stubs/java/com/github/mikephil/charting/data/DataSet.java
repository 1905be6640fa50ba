// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a chart renderer: a labelled series of
// entries and its colours.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));

    protected DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    /** Resolves the colour resource ids with the context and uses those colours. */
    public void setColors(int[] colorResIds, Context context) {
        List<Integer> resolved = new ArrayList<>();
        for (int id : colorResIds) resolved.add(context.getColor(id));
        colors = resolved;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public List<T> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    public String getLabel() {
        return label;
    }
}
