/*
 * Maps 1-based work-experience code strings to labels, using one resource array for recruitment
 * posts and another for job-seeker posts. Both methods share the same steps and differ only in the
 * array they read.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.StringUtil;

public class JobWorkYearsLookup {
    static JobWorkYearsLookup instance;

    public static JobWorkYearsLookup getInstance() {
        if (instance == null) {
            instance = new JobWorkYearsLookup();
        }
        return instance;
    }

    /**
     * 招聘部分:所需要的工作经验
     */
    public String getRecruitWorkYears(String postion) {
        if (StringUtil.empty(postion)) return "";
        String backValue="";
        String[] WorkYearsList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_recruit_work_years);
        // Code "2" reads the second label; "0" or below returns "", and a non-numeric or
        // out-of-range code throws.
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            backValue = WorkYearsList[index];
        }
        return backValue;
    }

    /**
     * 求职部分:个人工作经验
     */
    public String getJobWorkYears(String postion) {
        if (StringUtil.empty(postion)) return "";
        String backValue="";
        String[] WorkYearsList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_job_work_years);
        // Same index rule as getRecruitWorkYears, so a given code can map to different text in the
        // two arrays.
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            backValue = WorkYearsList[index];
        }
        return backValue;
    }
}
