/*
 * Plain holder for a name, a withdraw amount kept as text, and an image number.
 */
package com.evnerex.android.qmshua.busi.view;

public class VSBean {

    public String name;
    public String withdrawAmount;
    public int imageIcon;
}
