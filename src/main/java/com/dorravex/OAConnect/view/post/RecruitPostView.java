/*
 * Builds the detail content view for a recruiting post. createView inflates
 * circle_recruit_post_content, bindViews finds the header plus seven field views, and bindData
 * fills them from a RecruitPostInfo. The salary range, address and work years are converted to
 * display text through the same lookup singletons and AreaManager that JobPostView uses. Company,
 * contacts and phone are shown as given, and the requirement as smiley text. Any row whose
 * resolved value is empty is hidden.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.circle.PostDetails.RecruitPostInfo;

/**
 * 招聘帖子：职位名、公司、薪资、工作地区、工作年限、联系人、电话和任职要求。
 */
public class RecruitPostView extends BasePostView {
    private TextView companyView;
    private TextView salaryView;
    private TextView zoneView;
    private TextView workYearsView;
    private TextView contactsView;
    private TextView phoneView;
    private TextView requirementView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public RecruitPostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, RecruitPostInfo recruitPostInfo) {
        rootView = inflater.inflate(R.layout.circle_recruit_post_content, null);
        bindViews(rootView);
        bindData(jing, recruitPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        companyView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_company);
        salaryView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_salary);
        zoneView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_zone);
        workYearsView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_work_years);
        contactsView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_contacts);
        phoneView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_phone);
        requirementView = (TextView) rootView.findViewById(R.id.tv_recruit_post_details_requirement);
    }

    public void bindData(boolean jing, RecruitPostInfo recruitPostInfo) {
        // The job name serves as the title.
        bindHeader(jing, recruitPostInfo.getJobName());
        bindField(companyView, R.string.circle_post_company_label, recruitPostInfo.getCompany());
        // The salary range value goes through the same salary lookup as the job seeker's expected
        // salary.
        bindField(salaryView, R.string.circle_post_salary_label,
                JobSalaryLookup.getInstance().getSalary(recruitPostInfo.getSalaryRange()));
        // The address value goes through the same area-name lookup JobPostView uses, and a new
        // AreaManager is created on each bind.
        bindField(zoneView, R.string.circle_post_work_zone_label,
                AreaManager.create(activity).getDisplayAreaName(recruitPostInfo.getAddress()));
        // Uses the recruit-side work-year lookup, not getJobWorkYears, so the same raw value can
        // read differently from a job post.
        bindField(workYearsView, R.string.circle_post_work_years_label,
                JobWorkYearsLookup.getInstance().getRecruitWorkYears(recruitPostInfo.getWork_year()));
        bindField(contactsView, R.string.circle_post_contacts_label, recruitPostInfo.getContacts());
        bindField(phoneView, R.string.circle_post_phone_label, recruitPostInfo.getPhone());
        // The requirement gets smiley parsing and hides when empty, like other long text fields.
        bindText(requirementView, recruitPostInfo.getRequirement());
    }
}
