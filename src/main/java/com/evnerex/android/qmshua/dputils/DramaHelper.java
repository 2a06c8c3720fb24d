/*
 * Persists per-drama viewing state in DataCenter under prefix-plus-id keys: a most-recent-first
 * history of drama ids, the last played episode, the play time, a JSON copy of each drama, unlock
 * limits and completed episodes. onDramaPlay writes the history, index, time and record that
 * getHistoryList, getDramaPlayIndex and isDramaPlayToday read back. getLockedDramaIndex combines
 * the stored unlock limit with the play index, and addDramaUnLock moves that limit forward.
 */
package com.evnerex.android.qmshua.dputils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DramaHelper {

    public static final String KEY_DRAMA_COMPLETE = "DRAMA_COMPLETE_";//以ID和分集为KEY，值标记为1
    public static final String KEY_DRAMA_COMPLETE_COUNT = "DRAMA_COMPLETE_COUNT";
    public static final String KEY_DRAMA_HISTORY = "DRAMA_HISTORY";
    public static final String KEY_DRAMA_PLAY_INDEX = "DRAMA_PLAY_INDEX_";
    public static final String KEY_DRAMA_RECORD = "DRAMA_INFO_";
    public static final String KEY_DRAMA_UNLOCK_KEY = "DRAMA_UNLOCK_";
    public static final String KEY_DRAMA_PLAY_TTL = "DRAMA_PLAY_TTL_";
    public static final String KEY_DRAMA_PLAY_COUNT = "DRAMA_PLAY_COUNT_";

    /**
     * Returns the first locked episode: one past the stored unlock limit (by default the free
     * limit), or one past the played index when that already reaches it. With a free limit of 5
     * and nothing stored, lockedIndex is 6; a play index of 3 returns 6, a play index of 8 returns
     * 9.
     */
    public static int getLockedDramaIndex(long id) {
        int lockedIndex = DataCenter.getInt(KEY_DRAMA_UNLOCK_KEY + id, XSBusiSdk.getDramaFreeLimit()) + 1;
        int playIndex = getDramaPlayIndex(id);
        // 已播放到的集数不再锁定
        if (lockedIndex <= getDramaPlayIndex(id)) {
            return playIndex + 1;
        }
        return lockedIndex;
    }

    /**
     * Opens getUnLockLimit more episodes from the current locked one: with locked index 6 and an
     * unlock limit of 3 it stores 8, so the next locked index is 9.
     */
    public static void addDramaUnLock(long id) {
        DataCenter.putInt(KEY_DRAMA_UNLOCK_KEY + id, getLockedDramaIndex(id) + getUnLockLimit() - 1);
    }

    public static int getUnLockLimit() {
        return XSBusiSdk.getUnLockLimit();
    }

    /**
     * Moves the drama's id to the front of the pipe-separated history and drops any earlier copy,
     * then saves its episode index, play time and a JSON record.
     */
    public static void onDramaPlay(DPDrama drama) {
        String history = DataCenter.getString(KEY_DRAMA_HISTORY, null);
        StringBuffer newHistory = new StringBuffer();
        newHistory.append(drama.id);
        newHistory.append("|");
        if (!TextUtils.isEmpty(history)) {
            for (String s : history.split("\\|")) {
                if (Utils.getLongValue(s) != drama.id) {
                    newHistory.append(s);
                    newHistory.append("|");
                }
            }
        }
        // Drops the trailing pipe; the buffer holds at least this id and a pipe, so it is never
        // empty here.
        newHistory.deleteCharAt(newHistory.length() - 1);
        String historyString = newHistory.toString();
        // Reports how many distinct dramas the history holds, for example video_type_count_3.
        XSSdk.onEvent("video_type_count_" + historyString.split("\\|").length);
        DataCenter.putString(KEY_DRAMA_HISTORY, historyString);
        DataCenter.putInt(KEY_DRAMA_PLAY_INDEX + drama.id, drama.current);
        DataCenter.putLong(KEY_DRAMA_PLAY_TTL + drama.id, System.currentTimeMillis());
        String json = JSON.toJSONString(drama);
        DataCenter.putString(KEY_DRAMA_RECORD + drama.id, json);
    }

    public static List<DPDrama> getHistoryList() {
        String history = DataCenter.getString(KEY_DRAMA_HISTORY, null);
        List<DPDrama> list = new ArrayList<>();
        if (!TextUtils.isEmpty(history)) {
            for (String id : history.split("\\|")) {
                // Ids with no saved record are skipped, so the list can be shorter than the
                // history.
                String json = DataCenter.getString(KEY_DRAMA_RECORD + id, null);
                if (!TextUtils.isEmpty(json)) {
                    list.add(JSON.parseObject(json, DPDrama.class));
                }
            }
        }
        return list;
    }

    public static int getDramaPlayIndex(long id) {
        return DataCenter.getInt(KEY_DRAMA_PLAY_INDEX + id, 0);
    }

    public static boolean isDramaPlayToday(long id) {
        return Utils.isSameDay(DataCenter.getLong(KEY_DRAMA_PLAY_TTL + id, 0), System.currentTimeMillis());
    }

    /**
     * Counts each id and episode pair once: the first call marks it, raises the global and
     * per-drama counts and returns true, and later calls return false.
     */
    public static boolean onDramaIndexPlayComplete(long id, int index) {
        if (!hasDramaIndexPlayComplete(id, index)) {
            DataCenter.putInt(KEY_DRAMA_COMPLETE_COUNT, getDramaPlayCompleteCount() + 1);
            DataCenter.putInt(KEY_DRAMA_COMPLETE + id + "-" + index, 1);
            addDramaPlayCount(id);
            XSSdk.onEvent("video_start");
            return true;
        }
        return false;
    }

    public static void addDramaPlayCount(long id) {
        DataCenter.putInt(KEY_DRAMA_PLAY_COUNT + id, getDramaPlayCount(id) + 1);
    }

    public static int getDramaPlayCount(long id) {
        return DataCenter.getInt(KEY_DRAMA_PLAY_COUNT + id, 0);
    }

    public static boolean hasDramaIndexPlayComplete(long id, int index) {
        return DataCenter.getInt(KEY_DRAMA_COMPLETE + id + "-" + index, 0) == 1;
    }

    public static int getDramaPlayCompleteCount() {
        return DataCenter.getInt(KEY_DRAMA_COMPLETE_COUNT, 0);
    }
}
