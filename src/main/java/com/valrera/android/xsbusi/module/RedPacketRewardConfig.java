/*
 * Holds the state of one red packet offer: its source, type, level, value, progress and display
 * flags, set field by field by the code that builds it.
 */
package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * One red packet offered to the user, claimed later by its configId.
 */
public class RedPacketRewardConfig {
    /**
     * Each new instance draws a fresh random UUID, so separately built offers get distinct ids in
     * practice.
     */
    public String configId = UUID.randomUUID().toString();
    public int source;
    public int realSource;
    public int type;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public int times;
    public int index;
    public boolean isMoveDown;
    public boolean showRedUI;
    public int nextLevelTitleCount;
    public int level;
    public boolean huanChongStatus;
    public float value;
    public int curretnProgress;
}
