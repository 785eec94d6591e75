// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie with their spacing.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stores slice space and shift as given, without dp-to-pixel conversion.
 */
public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
