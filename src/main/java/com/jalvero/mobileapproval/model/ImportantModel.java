package com.jalvero.mobileapproval.model;

import java.util.List;

/**
 * One group of EMT tasks, filled by Gson. taskList holds the tasks of the newer lists
 * (EMTTASKListByGroup / EMTTASKFAVORList / EMTTASKListMYFAVOR); list holds them for the old
 * EMTTASKList. Both stay null when the reply has no such key.
 */
public class ImportantModel {

    private String groupName;
    private List<ListBean> taskList;
    private List<ListBean> list;

    public String getGroupName() {
        return groupName;
    }

    public List<ListBean> getTaskList() {
        return taskList;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One task (or meeting / supervision item).
     * taskStatus: "1" delayed, "3" normal, "4" closed, "5" complete.
     * taskCatagory: "1" task, "2"/"4" meeting, others supervision.
     * favor: "1"/"2"/"3" who it is pushed to; bRead / lRead: "0" unread.
     * myFavor: empty when not in my favourites.
     */
    public static class ListBean {
        private String id;
        private String taskName;
        private String taskNumber;
        private String taskRank;
        private String taskStatus;
        private int taskProgress;
        private String taskCatagory;
        private String taskDesc;
        private String taskManagerName;
        private String taskPhones;
        private String taskTracerName;
        private String taskBossName;
        private String taskMemberName;
        private String taskHelper;
        private String taskHelperEname;
        private String startDate;
        private String endDate;
        private String endNote;
        private String taskEndAward;
        private String myFavor;
        private String favor;
        private String bRead;
        private String lRead;

        public String getId() {
            return id;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getTaskNumber() {
            return taskNumber;
        }

        public String getTaskRank() {
            return taskRank;
        }

        public String getTaskStatus() {
            return taskStatus;
        }

        public int getTaskProgress() {
            return taskProgress;
        }

        public String getTaskCatagory() {
            return taskCatagory;
        }

        public String getTaskDesc() {
            return taskDesc;
        }

        public String getTaskManagerName() {
            return taskManagerName;
        }

        public String getTaskPhones() {
            return taskPhones;
        }

        public String getTaskTracerName() {
            return taskTracerName;
        }

        public String getTaskBossName() {
            return taskBossName;
        }

        public String getTaskMemberName() {
            return taskMemberName;
        }

        public String getTaskHelper() {
            return taskHelper;
        }

        public String getTaskHelperEname() {
            return taskHelperEname;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getEndNote() {
            return endNote;
        }

        public String getTaskEndAward() {
            return taskEndAward;
        }

        public String getMyFavor() {
            return myFavor;
        }

        public String getFavor() {
            return favor;
        }

        public String getBRead() {
            return bRead;
        }

        public String getLRead() {
            return lRead;
        }
    }
}
