// Stand-in for MPAndroidChart's Legend: keeps its position and spacing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Only one position exists here. MPAndroidChart's enum offers many more.
     */
    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition position;
    private float xEntrySpace;
    private float yEntrySpace;
    private float yOffset;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }
}
