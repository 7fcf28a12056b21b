/*
 * Maps a 1-based salary code string to its label in the job_post_expected_salary resource array,
 * read through the global application context.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 根据数据，获取对应的期望薪资
 */

public class JobSalaryLookup {
    static JobSalaryLookup instance;

    public static JobSalaryLookup getInstance() {
        if (instance == null) {
            instance = new JobSalaryLookup();
        }
        return instance;
    }

    public String getSalary(String postion) {
        if (StringUtil.empty(postion)) return "";
        String backValue="";
        String[] MoneyList = GlobalApplication.globalContext.getResources().getStringArray(R.array.job_post_expected_salary);
        // Code "1" reads the first label, and codes at or below zero return ""; Integer.parseInt
        // and the array access throw on non-numeric or too-large codes.
        int index = Integer.parseInt(postion) - 1;
        if (index >= 0) {
            backValue = MoneyList[index];
        }
        return backValue;
    }
}
