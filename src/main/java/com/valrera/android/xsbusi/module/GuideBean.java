package com.valrera.android.xsbusi.module;

/**
 * The withdraw guide bubble: phase 0 shows none.
 */
public class GuideBean {
    public int phase;
    public String firstValue;
    public String secondValue;
}
