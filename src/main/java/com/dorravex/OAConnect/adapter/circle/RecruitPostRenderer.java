/*
 * Builds or reuses the list row for a recruitment post, using RecruitViewHolder to cache four
 * extra text views beside the shared ones. After the click and common binding, bindRecruitPost
 * parses the post content once. It fills the job title and company, and it passes the address,
 * salary range and work-year values through AreaManager, JobSalaryLookup and JobWorkYearsLookup to
 * get the area, salary and years text shown.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.circle.PostDetails.RecruitPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 招聘帖子 绑定视图
 */
public class RecruitPostRenderer extends PostViewBinder implements ItemViewFactory {

    RecruitPostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建招聘帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        RecruitViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_recruit_post, null);
            holder = new RecruitViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view from this type's pool was inflated by this renderer, so its tag
            // holds a RecruitViewHolder and the cast matches.
            holder = (RecruitViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindRecruitPost(holder, model, circleId);
        return view;
    }

    /**
     * 绑定招聘帖子 展示内容
     */
    private void bindRecruitPost(RecruitViewHolder holder, circle_list_model model, String circleId) {
        bindPost(holder, model, circleId);

        RecruitPostInfo recruitPostInfo = new RecruitPostInfo();
        recruitPostInfo = recruitPostInfo.getPostJsonObject(model.getContent());
        String toptext = recruitPostInfo.getJobName();
        // With an empty job name the title is not written here, so it keeps whatever bindPost or
        // the recycled row already put there.
        if (!TextUtils.isEmpty(toptext)) {
            if (model.getJing()) {
                setIndentedTitle(holder.titleView, toptext);
            } else {
                holder.titleView.setText(toptext);
            }
        }
        holder.companyText.setText(recruitPostInfo.getCompany());
        // An AreaManager is created on each bind and turns the posted address into the text of the
        // area field.
        String location = AreaManager.create(context).getDisplayAreaName(recruitPostInfo.getAddress());
        holder.areaText.setText(location);

        // Both lookups are singletons. The salary-range and work-year values from the post are
        // passed through them, and the returned strings are shown as they are.
        String salary = JobSalaryLookup.getInstance().getSalary(recruitPostInfo.getSalaryRange());
        holder.salaryText.setText(salary);
        String years = JobWorkYearsLookup.getInstance().getRecruitWorkYears(recruitPostInfo.getWork_year());
        holder.yearsText.setText(years);
        holder.typeView.setBackgroundResource(R.drawable.circle_recruit_post_type_bg);
    }

    /**
     * Extends the shared holder so bindClickListeners and bindPost still accept it. It looks up
     * the four recruitment fields once, when the row is inflated, and recycled rows reuse them.
     */
    private static class RecruitViewHolder extends PostViewHolder {
        private TextView salaryText;
        private TextView companyText;
        private TextView areaText;
        private TextView yearsText;

        RecruitViewHolder(View itemView) {
            super(itemView);
            salaryText = (TextView)itemView.findViewById(R.id.tv_recruit_post_salary_level);
            companyText = (TextView)itemView.findViewById(R.id.tv_recruit_post_company_name);
            areaText = (TextView)itemView.findViewById(R.id.tv_recruit_post_work_zone);
            yearsText = (TextView)itemView.findViewById(R.id.tv_recruit_post_work_years);
        }
    }

}
