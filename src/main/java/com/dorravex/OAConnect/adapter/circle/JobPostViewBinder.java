/*
 * Builds and fills a list row for a job post. createItemView inflates circle_job_post or reuses
 * the JobPostViewHolder stored in the view's tag, wires the shared click listeners, then calls
 * bindJobPost. That method lets the base bindPost fill the shared fields and parses the content
 * into a JobPostInfo. It turns the raw degree, work-year, salary and area values into display text
 * through the three lookup singletons and AreaManager, and writes them to the row's four extra
 * views.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.manager.bll.circle.JobEducationLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.circle.PostDetails.JobPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 招聘帖子的视图绑定器
 *
 */

public class JobPostViewBinder extends PostViewBinder implements ItemViewFactory {

    JobPostViewBinder(Context context, CircleListAdapter.OnItemActionListener mAdapterCallback) {
        this.context = context;
        this.callback = mAdapterCallback;
    }


    @Override
    public View createItemView(View convertView, circle_list_model model, String circleId, int position) {
        JobPostViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_job_post, null);
            viewHolder = new JobPostViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JobPostViewHolder) convertView.getTag();
        }
        bindClickListeners(viewHolder, model, position);
        bindJobPost(viewHolder, model, circleId);
        return convertView;
    }

    private void bindJobPost(JobPostViewHolder viewHolder, circle_list_model model, String circleId) {
        bindPost(viewHolder, model, circleId);
        // 解析帖子内容
        JobPostInfo jobPostInfo = new JobPostInfo();
        jobPostInfo = jobPostInfo.getPostJsonObject(model.getContent());
        // 职位标题
        String jobTitle = jobPostInfo.getExpectPositionName();
        // An empty position name leaves the title untouched, so a recycled row keeps the title it
        // showed for its previous post.
        if (!TextUtils.isEmpty(jobTitle)) {
            if (model.getJing()) {
                setIndentedTitle(viewHolder.titleView, jobTitle);
            } else {
                viewHolder.titleView.setText(jobTitle);
            }
        }
        // 最高学历
        String EducationTitle = JobEducationLookup.getInstance().getEducation(jobPostInfo.getDegree());
        viewHolder.educationView.setText(EducationTitle);
        // 求职者工作年限
        String workyear = JobWorkYearsLookup.getInstance().getJobWorkYears(jobPostInfo.getWork_year());
        viewHolder.workYearsView.setText(workyear);
        // 求职者期望薪水
        String money = JobSalaryLookup.getInstance().getSalary(jobPostInfo.getExpectedSalary());
        viewHolder.salaryView.setText(money);
        // 求职者期望地区
        String address = AreaManager.create(context).getDisplayAreaName(jobPostInfo.getExpectedArea());
        viewHolder.zoneView.setText(address);
        // 设置那个招聘的样式
        viewHolder.typeView.setBackgroundResource(R.drawable.circle_job_post_type_bg);
    }

    private static class JobPostViewHolder extends PostViewHolder {

        private TextView educationView;
        private TextView workYearsView;
        private TextView salaryView;
        private TextView zoneView;

        /**
         * Looks up the shared views through the base constructor, then the four job-only text
         * views from the same row.
         */
        JobPostViewHolder(View convertView) {
            super(convertView);
            educationView = (TextView) convertView.findViewById(R.id.tv_job_post_highest_education);
            workYearsView = (TextView) convertView.findViewById(R.id.tv_job_post_work_years);
            salaryView = (TextView) convertView.findViewById(R.id.tv_job_post_expected_salary);
            zoneView = (TextView) convertView.findViewById(R.id.tv_job_post_expected_zone);

        }
    }
}
