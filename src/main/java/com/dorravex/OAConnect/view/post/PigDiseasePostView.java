/*
 * Builds the detail content view for a pig-disease consultation post. createView inflates
 * circle_pig_disease_post_content, finds the header, phase and description views, and fills them
 * from a PigDiseasePostInfo. The sick phase appears twice: bracketed as the title and as a
 * labelled line. The description is shown as smiley text.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;

/**
 * 猪病征询帖子：发病阶段和病情描述。
 */
public class PigDiseasePostView extends BasePostView {
    private TextView sickPhaseView;
    private TextView descriptionView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public PigDiseasePostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, PigDiseasePostInfo pigDiseasePostInfo) {
        rootView = inflater.inflate(R.layout.circle_pig_disease_post_content, null);
        bindViews(rootView);
        bindData(jing, pigDiseasePostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        sickPhaseView = (TextView) rootView.findViewById(R.id.tv_pig_disease_post_sick_phase);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_pig_disease_post_description);
    }

    /**
     * The title is built by concatenation, so it is never empty and bindHeader always shows the
     * title row. An empty phase gives just the brackets.
     */
    public void bindData(boolean jing, PigDiseasePostInfo pigDiseasePostInfo) {
        // 标题为【发病阶段】，与列表和收藏里的写法相同
        bindHeader(jing, "【" + pigDiseasePostInfo.getSickPhaseTitle() + "】");
        // The labelled phase line hides only when the phase itself is empty, independently of the
        // title.
        bindField(sickPhaseView, R.string.circle_post_sick_phase_label, pigDiseasePostInfo.getSickPhaseTitle());
        // An empty description hides its view.
        bindText(descriptionView, pigDiseasePostInfo.getContent());
    }
}
