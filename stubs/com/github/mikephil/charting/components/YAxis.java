// Stand-in for MPAndroidChart's YAxis: only its enabled flag.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
