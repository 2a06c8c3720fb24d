package com.valrera.android.xsbusi.module;

/**
 * A forced extra-reward rule: times is the level range [from, to] (-1 leaves a side open), rate
 * the cycle of level gaps.
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
