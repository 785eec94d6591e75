// Stand-in for MPAndroidChart's ColorTemplate: a few plain colour sets for charts.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These values differ from those of MPAndroidChart's sets of the same names, so charts get
     * other hues than with the library.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 200, 200), Color.rgb(255, 240, 180), Color.rgb(200, 240, 200),
            Color.rgb(180, 220, 255), Color.rgb(230, 200, 255)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 60, 120), Color.rgb(250, 150, 30), Color.rgb(250, 220, 40),
            Color.rgb(60, 190, 120), Color.rgb(40, 150, 230)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(240, 120, 0), Color.rgb(220, 200, 0),
            Color.rgb(40, 160, 60), Color.rgb(30, 90, 200)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 235, 240), Color.rgb(150, 210, 220), Color.rgb(100, 180, 195),
            Color.rgb(60, 140, 160), Color.rgb(30, 100, 120)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 150, 200), Color.rgb(200, 150, 190), Color.rgb(150, 200, 170),
            Color.rgb(230, 210, 150), Color.rgb(200, 170, 140)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
