/*
 * Holds one task: id, type, name, reward and progress, read and written through getters and
 * setters with no checks.
 */
package com.valrera.android.xsbusi.module;

public class TaskBean {
    private int taskId;
    private int taskType;
    private String taskName;
    private float taskReward;
    /**
     * Counts toward totalProgress. No setter here keeps it within 0 to totalProgress, so a caller
     * that shows a ratio must bound it itself.
     */
    private int curretnProgress;
    private int totalProgress;
    private int tipsNum;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public float getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(float taskReward) {
        this.taskReward = taskReward;
    }

    public int getCurretnProgress() {
        return curretnProgress;
    }

    public void setCurretnProgress(int curretnProgress) {
        this.curretnProgress = curretnProgress;
    }

    /**
     * An unset total stays 0, so a caller dividing current by total must handle zero first.
     */
    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    public void setTipsNum(int tipsNum) {
        this.tipsNum = tipsNum;
    }
}
