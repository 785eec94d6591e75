// Stand-in for MPAndroidChart's Easing: names the easing of a chart animation; the stand-in does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
