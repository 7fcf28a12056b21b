/*
 * Dialog listing service items with their prices under a title. The constructor only inflates the
 * layout and stores the title and list; onCreate, which runs once when the dialog is first shown,
 * finds the title and container views and appends one inflated row per item. The left and right
 * buttons are set by chained calls that label the button and, on tap, run the caller's listener
 * before dismissing, or fall back to the inherited dismissListener.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;

import java.util.List;

/**
 * 类描述：服务项目价格Dialog
 */
public class ServiceProjectDialog extends BaseDialog {

    private String title;
    private List<ZntServerTypeItemModel> serviceProjects;
    private TextView titleView;
    private LinearLayout contentLayout;

    public ServiceProjectDialog(Context context, String title, List<ZntServerTypeItemModel> serviceProjectList) {
        super(context);

        contentView = inflater.inflate(R.layout.dialog_select_service_project, null);
        this.title = title;
        // The list is kept by reference, so changes made to it before the first show appear in the
        // rows.
        this.serviceProjects = serviceProjectList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because fillServiceProjects writes to the views it finds.
        initViews();
        fillServiceProjects();
    }

    private void initViews() {
        titleView = contentView.findViewById(R.id.tv_title);
        contentLayout = contentView.findViewById(R.id.ll_content);
    }

    private void fillServiceProjects() {
        // Null and empty titles both give an empty title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        // A null or empty list leaves the container with only what the layout holds.
        if (serviceProjects != null && serviceProjects.size() > 0) {
            for (ZntServerTypeItemModel serviceModel : serviceProjects) {
                View serviceTypeView = inflater.inflate(R.layout.dialog_select_service_projec_item, null);
                TextView serviceProjectTitle = serviceTypeView.findViewById(R.id.tv_select_service_project_title);
                TextView serviceProjectPrice = serviceTypeView.findViewById(R.id.tv_select_service_project_price);

                // Label is the item title followed by a colon.
                serviceProjectTitle.setText(serviceModel.getTitle() + ":");

                if (!TextUtils.isEmpty(serviceModel.getPrice())) {
                    // Any value equal to zero, such as "0" or "0.00", shows the free label; a
                    // non-numeric price makes parseDouble throw NumberFormatException.
                    if (Double.parseDouble(serviceModel.getPrice()) == 0) {
                        serviceProjectPrice.setText(context.getString(R.string.set_service_project_price_free));
                    } else {
                        // Otherwise the raw price text is joined to the unit with no space, e.g.
                        // "30" and "/h" give "30/h".
                        serviceProjectPrice.setText(serviceModel.getPrice() + serviceModel.getPriceUnit());
                    }

                } else {
                    serviceProjectPrice.setText(context.getString(R.string.set_service_project_price_free));
                }

                contentLayout.addView(serviceTypeView);
            }
        }


    }

    public ServiceProjectDialog setLeftButton(int btnName, View.OnClickListener onClickListener) {
        // Resolves the string resource through the context field and uses the String overload.
        return setLeftButton(context.getString(btnName), onClickListener);
    }

    public ServiceProjectDialog setRightButton(int btnName, View.OnClickListener onClickListener) {
        return setRightButton(context.getString(btnName), onClickListener);
    }

    public ServiceProjectDialog setLeftButton(String btnName, final View.OnClickListener onClickListener) {
        // Found in contentView, so buttons can be set before the dialog is shown.
        Button btn_left = contentView.findViewById(R.id.btn_left);

        btn_left.setText(btnName);
        if (onClickListener != null) {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(view);
                    dismiss();
                }
            });
        } else {
            btn_left.setOnClickListener(dismissListener);
        }
        return this;
    }

    public ServiceProjectDialog setRightButton(String btnName, final View.OnClickListener onClickListener) {
        Button btn_right = contentView.findViewById(R.id.btn_right);
        btn_right.setText(btnName);
        if (onClickListener != null) {
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(view);
                    dismiss();
                }
            });
        } else {
            btn_right.setOnClickListener(dismissListener);
        }

        return this;
    }
}
