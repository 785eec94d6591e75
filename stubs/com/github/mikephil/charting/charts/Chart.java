// Stand-in for MPAndroidChart's Chart: a plain View that keeps its data, legend, highlight and listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private String description;
    private final Legend legend = new Legend();
    private boolean highlightPerTapEnabled = true;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener selectionListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    // Nothing is drawn, so there is nothing to animate.
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** Only records the highlights; null clears them. */
    public void highlightValues(Highlight[] highlights) {
        this.highlighted = highlights;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the entry at xIndex of the data set and tells the listener. When there is no such
     * entry the highlight is cleared and the listener hears that nothing is selected.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry entry = null;
        if (data != null && dataSetIndex == 0 && data.getDataSet() != null)
            entry = data.getDataSet().getEntryForXIndex(xIndex);

        if (entry == null) {
            highlighted = null;
            if (selectionListener != null)
                selectionListener.onNothingSelected();
        } else {
            Highlight highlight = new Highlight(xIndex, dataSetIndex);
            highlighted = new Highlight[]{highlight};
            if (selectionListener != null)
                selectionListener.onValueSelected(entry, dataSetIndex, highlight);
        }
        invalidate();
    }
}
