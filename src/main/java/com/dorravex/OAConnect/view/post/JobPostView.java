/*
 * Builds the detail content view for a job-seeking post. createView inflates
 * circle_job_post_content, bindViews finds the header plus nine field views, and bindData fills
 * them from a JobPostInfo. Before display, the raw degree, work-year, salary and area values go
 * through lookup singletons and AreaManager. Sex is mapped from the strings "1" and "0". Every
 * field except the title goes through bindField or bindText, so a row whose resolved text is empty
 * is hidden.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.circle.JobEducationLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.circle.PostDetails.JobPostInfo;

/**
 * 求职帖子：期望职位、姓名、性别、出生年份、学历、工作年限、期望薪资、期望地区、电话和自我介绍。
 */
public class JobPostView extends BasePostView {
    private TextView nameView;
    private TextView sexView;
    private TextView birthYearView;
    private TextView educationView;
    private TextView workYearsView;
    private TextView salaryView;
    private TextView zoneView;
    private TextView phoneView;
    private TextView remarkView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public JobPostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, JobPostInfo jobPostInfo) {
        rootView = inflater.inflate(R.layout.circle_job_post_content, null);
        bindViews(rootView);
        bindData(jing, jobPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        nameView = (TextView) rootView.findViewById(R.id.tv_job_post_details_name);
        sexView = (TextView) rootView.findViewById(R.id.tv_job_post_details_sex);
        birthYearView = (TextView) rootView.findViewById(R.id.tv_job_post_details_birth_year);
        educationView = (TextView) rootView.findViewById(R.id.tv_job_post_details_education);
        workYearsView = (TextView) rootView.findViewById(R.id.tv_job_post_details_work_years);
        salaryView = (TextView) rootView.findViewById(R.id.tv_job_post_details_salary);
        zoneView = (TextView) rootView.findViewById(R.id.tv_job_post_details_zone);
        phoneView = (TextView) rootView.findViewById(R.id.tv_job_post_details_phone);
        remarkView = (TextView) rootView.findViewById(R.id.tv_job_post_details_remark);
    }

    public void bindData(boolean jing, JobPostInfo jobPostInfo) {
        // The expected position name serves as the title.
        bindHeader(jing, jobPostInfo.getExpectPositionName());
        bindField(nameView, R.string.circle_post_name_label, jobPostInfo.getName());
        // 发帖时性别 1 为男，0 为女
        String sex = "";
        // Any other value, including null, leaves sex empty, so bindField hides the sex row.
        if ("1".equals(jobPostInfo.getSex())) {
            sex = activity.getString(R.string.circle_post_sex_male);
        } else if ("0".equals(jobPostInfo.getSex())) {
            sex = activity.getString(R.string.circle_post_sex_female);
        }
        bindField(sexView, R.string.circle_post_sex_label, sex);
        bindField(birthYearView, R.string.circle_post_birth_year_label, jobPostInfo.getBirthYear());
        // The degree value is shown as the lookup's display text; an empty or null result hides
        // the row.
        bindField(educationView, R.string.circle_post_education_label,
                JobEducationLookup.getInstance().getEducation(jobPostInfo.getDegree()));
        // getJobWorkYears is the job-seeker lookup; RecruitPostView uses getRecruitWorkYears for
        // its work-year field.
        bindField(workYearsView, R.string.circle_post_work_years_label,
                JobWorkYearsLookup.getInstance().getJobWorkYears(jobPostInfo.getWork_year()));
        bindField(salaryView, R.string.circle_post_expected_salary_label,
                JobSalaryLookup.getInstance().getSalary(jobPostInfo.getExpectedSalary()));
        // AreaManager.create is called with the activity on every bind to turn the expected area
        // value into a display name.
        bindField(zoneView, R.string.circle_post_expected_zone_label,
                AreaManager.create(activity).getDisplayAreaName(jobPostInfo.getExpectedArea()));
        // The phone is shown as given, with no formatting.
        bindField(phoneView, R.string.circle_post_phone_label, jobPostInfo.getPhone());
        bindText(remarkView, jobPostInfo.getRemark());
    }
}
