/*
 * Maps a 1-based education code string to its label in the job_post_highest_education string array
 * of the application resources.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 找工作或招工，学历记录
 */

public class JobEducationLookup {
    static JobEducationLookup instance;

    public static JobEducationLookup getInstance() {
        if (instance == null) {
            instance = new JobEducationLookup();
        }
        return instance;
    }

    public String getEducation(String postion) {
        if (StringUtil.empty(postion)) return "";
        String backValue="";
        String[] DducationList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_highest_education);
        // Code "3" reads entry 2, the third label; "0" or a negative code gives ""; a non-numeric
        // code or one past the array's end throws, uncaught.
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            backValue = DducationList[index];
        }
        return backValue;
    }
}
