/*
 * Popup that presents a recommended public account: the constructor inflates the layout and fills
 * the account's image, name and summary, and its pass button only closes the dialog. Left and
 * right buttons are set through chained calls that label the button and, on tap, run the caller's
 * listener and then dismiss; with no listener the inherited dismissListener is used.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class RecommendDialog extends BaseDialog {
    public RecommendDialog(Context context, int theme, String imgUrl,String name,String summary) {
        super(context, theme);
        // Views are looked up in this inflated tree rather than through the dialog, so the button
        // setters below can run before the dialog is shown.
        contentView = inflater.inflate(R.layout.dialog_recommend_public_account, null);

        //公众号头像
        ImageView recommend_public_iv= (ImageView) contentView.findViewById(R.id.recommend_public_iv);
        GlideUtils.loadImage(imgUrl,recommend_public_iv);

        //公众号名称
        TextView recommend_public_name= (TextView) contentView.findViewById(R.id.recommend_public_name);
        recommend_public_name.setText(name);

        //推荐说明
        TextView recommend_public_summary= (TextView) contentView.findViewById(R.id.recommend_public_summary);
        recommend_public_summary.setText(summary);

      //推荐通过btn
      Button recommend_public_pass= (Button) contentView.findViewById(R.id.recommend_public_pass);
      recommend_public_pass.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              dismiss();
          }
      });


    }
    public RecommendDialog setLeftButton(int btnName, View.OnClickListener onClickListener) {
        // Resolves the string resource through the context field and delegates to the String
        // overload.
        return setLeftButton(context.getString(btnName), onClickListener);
    }

    public RecommendDialog setRightButton(int btnName, View.OnClickListener onClickListener) {
        return setRightButton(context.getString(btnName), onClickListener);
    }


    public RecommendDialog setLeftButton(String btnName, final View.OnClickListener onClickListener) {
        Button btn_left = contentView.findViewById(R.id.btn_left);

        btn_left.setText(btnName);
        // The caller's listener runs before dismiss, while the dialog is still showing.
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
            MyLogUtil.i("ZntChainDialog---setLeftButton:");
        }
        // Returns this so left and right buttons can be set in one chain.
        return this;
    }

    public RecommendDialog setRightButton(String btnName,final View.OnClickListener onClickListener) {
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

    /**
     * Adds nothing to the base onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
