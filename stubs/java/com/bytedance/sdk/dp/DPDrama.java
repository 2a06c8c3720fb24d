// Stand-in for the short-drama content SDK's drama record (status 0 = finished; current = episode being watched).
package com.bytedance.sdk.dp;

import java.io.Serializable;

public class DPDrama implements Serializable {
    public long id;
    public String title;
    public int total;
    public int status;
    public String coverImage;
    public int current;
}
