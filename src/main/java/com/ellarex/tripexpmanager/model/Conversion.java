package com.ellarex.tripexpmanager.model;

/**
 * A stored conversion: the rate into the trip currency and the index of the expense's currency.
 */
public class Conversion {
    public float value;
    public int curr;
}
