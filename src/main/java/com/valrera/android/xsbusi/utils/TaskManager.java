/*
 * Singleton that rebuilds one shared task list from the success count on every query. Finished
 * targets are stored as boolean flags keyed "answer_task_" plus the target. The first ten targets
 * (10 to 100, ids 1 to 10) are listed whenever they are unfinished. Later targets (ids 11 to 29)
 * also need the count to reach a threshold that rises by 10 with each task. getTaskList returns at
 * most ten entries, while checkTaskCanReceive counts reached targets across the full list.
 */
package com.valrera.android.xsbusi.utils;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.TaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the achievement list for cumulative claims. It uses the count from
 * XSBusiSdk.getSUCCount() and per-target completion flags kept in DataCenter.
 */
public class TaskManager {

    /**
     * Every getTaskList or checkTaskCanReceive call clears and refills this list. A list returned
     * earlier changes under the caller, so copy it before querying again.
     */
    private final List<TaskBean> mTaskList = new ArrayList<>();
    private static TaskManager taskManager;

    private TaskManager() {

    }

    public static TaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    public boolean checkTaskState(int success_count) {
        // The key uses the target count, not the task id; for example, target 30 reads
        // "answer_task_30", which is false until set.
        return DataCenter.getBoolean("answer_task_" + success_count, false);
    }

    public void setTaskFinish(int success_count) {
        DataCenter.putBoolean("answer_task_" + success_count, true);
    }


    private void updateTaskList(int success_count) {
        mTaskList.clear();
        int taskId = 1;
        // The first stage covers targets 10, 20, up to 100. taskId advances even for finished
        // targets, so each id stays tied to the same target.
        for (int i = 1; i <= 10; i++) {//10次
            int taskPreIndex = i * 10;
            if (!checkTaskState(taskPreIndex)) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + i + "0个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(taskId));
                taskBean.setTaskId(taskId);
                // Progress is capped at the target; with a count of 35, target 20 shows 20 and
                // target 40 shows 35.
                taskBean.setCurretnProgress(success_count >= taskPreIndex ? taskPreIndex : success_count);
                // Math.random lies in [0,1), so this yields 80 to 99 inclusive, and a new value is
                // drawn on every rebuild.
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(taskPreIndex);
                mTaskList.add(taskBean);
            }
            taskId++;
        }
        int tempTaskId = 11;
        int preCount = 1;
        // i runs 12, 14, up to 30, giving targets 120 to 300 with ids 11 to 20 while preCount goes
        // 1 to 10. Target 120 appears once the count reaches 10, target 140 at 20, and so on up to
        // target 300 at 100.
        for (int i = 12; i <= 30; i = i + 2) {
            int taskPreIndex = i * 10;
            if (!checkTaskState(taskPreIndex)) {
                if (success_count >= preCount * 10) {
                    TaskBean taskBean = new TaskBean();
                    taskBean.setTaskType(2);
                    taskBean.setTaskName("累计领取" + i + "0个追剧红包");
                    taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(tempTaskId));
                    taskBean.setTaskId(tempTaskId);
                    taskBean.setCurretnProgress(success_count >= taskPreIndex ? taskPreIndex : success_count);
                    int randomNum = (int) ((Math.random() * 20) + 80);
                    taskBean.setTipsNum(randomNum);
                    taskBean.setTotalProgress(taskPreIndex);
                    mTaskList.add(taskBean);
                }
            }
            tempTaskId++;
            preCount++;
        }

        // The loop leaves preCount at 11, so target 480 needs a count of 110. Each later block
        // raises it by 10, giving 600 at 120, 720 at 130, up to 2000 at 190.
        if (!checkTaskState(480)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 480 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(21));
                taskBean.setTaskId(21);
                taskBean.setCurretnProgress(success_count >= 480 ? 480 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(480);
                mTaskList.add(taskBean);
            }

        }
        // This increment must stay between blocks, since each block's unlock threshold depends on
        // how many blocks come before it.
        preCount++;

        if (!checkTaskState(600)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 600 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(22));
                taskBean.setTaskId(22);
                taskBean.setCurretnProgress(success_count >= 600 ? 600 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(600);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(720)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 720 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(23));
                taskBean.setTaskId(23);
                taskBean.setCurretnProgress(success_count >= 720 ? 720 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(720);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(850)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 850 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(24));
                taskBean.setTaskId(24);
                taskBean.setCurretnProgress(success_count >= 850 ? 850 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(850);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(990)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 990 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(25));
                taskBean.setTaskId(25);
                taskBean.setCurretnProgress(success_count >= 990 ? 990 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(990);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(1120)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 1120 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(26));
                taskBean.setTaskId(26);
                taskBean.setCurretnProgress(success_count >= 1120 ? 1120 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(1120);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(1300)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 1300 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(27));
                taskBean.setTaskId(27);
                taskBean.setCurretnProgress(success_count >= 1300 ? 1300 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(1300);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(1600)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 1600 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(28));
                taskBean.setTaskId(28);
                taskBean.setCurretnProgress(success_count >= 1600 ? 1600 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(1600);
                mTaskList.add(taskBean);
            }
        }
        preCount++;
        if (!checkTaskState(2000)) {
            if (success_count >= preCount * 10) {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskType(2);
                taskBean.setTaskName("累计领取" + 2000 + "个追剧红包");
                taskBean.setTaskReward(XSBusiSdk.getAchiveTaskRewardValue(29));
                taskBean.setTaskId(29);
                taskBean.setCurretnProgress(success_count >= 2000 ? 2000 : success_count);
                int randomNum = (int) ((Math.random() * 20) + 80);
                taskBean.setTipsNum(randomNum);
                taskBean.setTotalProgress(2000);
                mTaskList.add(taskBean);
            }
        }
    }

    public List<TaskBean> getTaskList() {
        int success_count = XSBusiSdk.getSUCCount();
        updateTaskList(success_count);
        // Entries were added in ascending target order, so the cap keeps the ten smallest
        // unfinished targets. With a count of 0 and nothing finished, exactly the ten first-stage
        // tasks are returned.
        if (mTaskList.size() >= 10) {
            return mTaskList.subList(0, 10);
        }
        return mTaskList;
    }

    /**
     * Counts tasks in the full rebuilt list, not the ten-item view, whose progress has reached the
     * target. With a count of 25 and nothing finished, targets 10 and 20 qualify, so the result is
     * 2.
     */
    public int checkTaskCanReceive() {
        int success_count = XSBusiSdk.getSUCCount();
        updateTaskList(success_count);
        int result = 0;
        for (TaskBean taskBean : mTaskList) {
            // Every entry built by updateTaskList has type 2, so this check does not exclude any
            // of them.
            if (taskBean.getTaskType() != 3) {
                if (taskBean.getCurretnProgress() >= taskBean.getTotalProgress()) {
                    result++;
                }
            }
        }
        return result;
    }

}
