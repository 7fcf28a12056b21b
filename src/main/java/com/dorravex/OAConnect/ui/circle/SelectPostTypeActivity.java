/*
 * Shows two choices for a circle that has exactly two post types and opens the page for the one
 * tapped. applyPostTypes reads the action type, circle id and two post-type rows from the intent,
 * sets icons and labels for the action, and stores the post-type ids as view tags. The tags are
 * placed so the first slot holds 5 or 7 and the second holds 4 or 8, whatever the order of the
 * list. onClick reads a slot's tag, looks up the post-type row through getPostTypeById, and opens
 * a native page or the row's web URL. The screen closes itself when a CircleNoteMsgEvent of type 1
 * arrives.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.circle.CirclePostTypeDao;
import com.dorravex.OAConnect.model.circle.circle_info_posttype;
import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.server.SupplyDemandActivity;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.List;

/**
 * 在两个发帖类型中选择一个进入对应的发布页面
 */
public class SelectPostTypeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Chooses the icon and label set and which id pairs applyPostTypes expects.
     */
    private String actionType;//SupplyBuyPost/JobRecruitPost
    private String circleId;
    /**
     * The two rows passed as "i3" by SelectCircleActivity; their ids are parsed as integers.
     */
    private List<circle_info_posttype> postTypes;

    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView firstLabel;
    private TextView secondLabel;


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.circle_select_post_type);
        initTitleBarBtn(getString(R.string.circle_select_post_type_title), "");

        bindViews();
        setClickListeners();
        // Must run after bindViews because it writes icons, labels and tags into the bound views.
        applyPostTypes();
    }

    @Override
    public boolean isOpenEventBus() {
        // Returning true subscribes this screen to EventBus, so onEventMainThread receives events.
        return true;
    }

    //---------------------------------------------------------------------------------

    private void bindViews(){

        firstLayout = (LinearLayout) findViewById(R.id.ll_circle_select_post_type_a);
        firstIcon = (ImageView) findViewById(R.id.iv_circle_select_post_type_a_image);
        firstLabel = (TextView) findViewById(R.id.tv_circle_select_post_type_a_name);

        secondLayout = (LinearLayout) findViewById(R.id.ll_circle_select_post_type_b);
        secondIcon = (ImageView) findViewById(R.id.iv_circle_select_post_type_b_image);
        secondLabel = (TextView) findViewById(R.id.tv_circle_select_post_type_b_name);
    }

    private void setClickListeners(){

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
    }

    //------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ll_circle_select_post_type_a:
                // The post-type id stored as the tag by applyPostTypes.
                int posttypeid_0 = (Integer) firstLayout.getTag();
                circle_posttype posttype_a = getPostTypeById(posttypeid_0);
                if(posttype_a != null) {
                    if (posttype_a.isNative()){
                        // For the first slot, only native ids 5 and 7 open a page; any other
                        // native id does nothing.
                        if(posttypeid_0 == 5){//供应，跳转到供求页面
                            Intent intent = new Intent(this, SupplyDemandActivity.class);
                            intent.putExtra("from", 0);
                            intent.putExtra("i2", circleId);
                            // The supply-demand page takes the circle id as "i2" and the post type
                            // as "i1", the reverse of the issue pages.
                            intent.putExtra("i1", posttypeid_0);
                            startActivity(intent);
                        } else if (posttypeid_0 == 7) {//求职，跳转到发布求职页

                            Intent intent = new Intent(this, IssueJobPostActivity.class);
                            intent.putExtra("i1", circleId);
                            startActivity(intent);
                        }

                    } else {
                        String url = posttype_a.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            url += "&circleId=" + circleId;
                            WebNavigator.openWebPage(url, this);
                        }
                    }
                }

                break;

            case R.id.ll_circle_select_post_type_b:

                int posttypeid_1 = (Integer) secondLayout.getTag();
                circle_posttype posttype_b = getPostTypeById(posttypeid_1);
                if(posttype_b != null) {
                    if (posttype_b.isNative()){
                        // For the second slot, only native ids 4 and 8 open a page.
                        if(posttypeid_1 == 4){//求购，跳转到供求页面
                            Intent intent = new Intent(this, SupplyDemandActivity.class);
                            intent.putExtra("from", 0);
                            intent.putExtra("i2", circleId);
                            intent.putExtra("i1", posttypeid_1);
                            startActivity(intent);
                        } else if (posttypeid_1 == 8) {//招聘，跳转到发布招聘页
                            Intent intent = new Intent(this, IssueRecruitPostActivity.class);
                            intent.putExtra("i1", circleId);
                            startActivity(intent);
                        }
                    } else {
                        // A non-native type opens its URL with the circle id appended after "&";
                        // an empty URL does nothing.
                        String url = posttype_b.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            url += "&circleId=" + circleId;
                            WebNavigator.openWebPage(url, this);
                        }
                    }

                }

                break;
        }

    }

    // -----------------------------------------------------------------------------------

    /**
     * 应用选择的两个posttype;
     */
    private void applyPostTypes() {
        Intent intent = getIntent();
        if (intent != null) {
            actionType = intent.getStringExtra("i1");
            circleId = intent.getStringExtra("i2");
            postTypes = (List<circle_info_posttype>) intent.getSerializableExtra("i3");
        }

        // These stay -1 unless the intent carries exactly two post types.
        int posttypeid_0 = -1;
        int posttypeid_1 = -1;

        if(postTypes != null && postTypes.size() == 2) {
            posttypeid_0 = Integer.parseInt(postTypes.get(0).getPosttypeid());
            posttypeid_1 = Integer.parseInt(postTypes.get(1).getPosttypeid());
        }
        if(!TextUtils.isEmpty(actionType)) {
            if ("SupplyBuyPost".equals(actionType)) {
                // 设置图标和名称
                firstIcon.setImageResource(R.drawable.circle_post_type_supply_ic);
                secondIcon.setImageResource(R.drawable.circle_post_type_buy_ic);
                firstLabel.setText(getString(R.string.circle_post_type_supply)); // 供应
                secondLabel.setText(getString(R.string.circle_post_type_buy)); // 采购

                // 设置各个的实现
                if(posttypeid_0 == 5){
                    firstLayout.setTag(posttypeid_0);
                    secondLayout.setTag(posttypeid_1);
                } else if(posttypeid_0 == 4) {
                    firstLayout.setTag(posttypeid_1);
                    secondLayout.setTag(posttypeid_0);
                }


            } else if ("JobRecruitPost".equals(actionType)) {
                firstIcon.setImageResource(R.drawable.circle_post_type_job_ic);
                secondIcon.setImageResource(R.drawable.circle_post_type_recruit_ic);
                firstLabel.setText(getString(R.string.circle_post_type_job)); // 求职
                secondLabel.setText(getString(R.string.circle_post_type_recruit)); // 招聘

                // 设置各个的实现
                if(posttypeid_0 == 7){
                    firstLayout.setTag(posttypeid_0);
                    secondLayout.setTag(posttypeid_1);
                } else if(posttypeid_0 == 8) {
                    firstLayout.setTag(posttypeid_1);
                    secondLayout.setTag(posttypeid_0);
                }
            }
        }

    }

    /**
     * Returns the first row whose posttypeid matches, or null when there is none, which makes
     * onClick do nothing.
     */
    private circle_posttype getPostTypeById(int posttypeid) {

        circle_posttype posttype = null;
        String strfield = "posttypeid=? ";
        String[] strfieldvaluelist = {""+posttypeid};
        // 根据posttype查找到具体的impl、type、url
        List<circle_posttype> circlePostTypeList = CirclePostTypeDao.getInstance().query(strfield, strfieldvaluelist, "");

        if(circlePostTypeList != null && circlePostTypeList.size() > 0) {
            posttype = circlePostTypeList.get(0);
        }
        return posttype;
    }

    // -----------------------------------------------------------------------------------

    /**
     * 收到类型为1的通知时关闭当前页面
     * */
    @SuppressWarnings("unused")
    public void onEventMainThread(CircleNoteMsgEvent event) {

        // Events of any other type are ignored.
        if(event.type == 1) {
            finish();
        }
    }
}
