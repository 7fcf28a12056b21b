/*
 * Ad popup built from a JSON string: the constructor reads size, id, image URL and link URL from
 * the object under "data", scales the image view to the ad's aspect ratio and wires the close and
 * image taps. A tap on the image opens the link in WebViewActivity if there is one; every
 * dismissal then records the ad id in ShareUtilServiceAd under contentStr followed by the id.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilServiceAd;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ServiceAdDialog extends BaseDialog  {
    public ServiceAdDialog(Context context,String data,String contentStr) {
        super(context, R.style.dialog_common_transparent);
        contentView = inflater.inflate(R.layout.dialog_service_bg, null);

        adImageView = contentView.findViewById(R.id.ad_image);
        closeView=contentView.findViewById(R.id.dialog_version_upgrade_close_image);
        if (!TextUtils.isEmpty(data)) {
            JsonParser parser = new JsonParser();
            // The string must hold a JSON object with a "data" object, or Gson's parser or
            // getAsJsonObject throws; each key inside is optional and keeps its field default when
            // missing.
            JsonObject asJsonObject = parser.parse(data).getAsJsonObject();
            JsonObject object = asJsonObject.get("data").getAsJsonObject();
            if (object.has("height")) {
                height = object.get("height").getAsInt();
            }
            if (object.has("width")) {
                width = object.get("width").getAsInt();
            }
            if (object.has("id")) {
                id = object.get("id").getAsInt();
            }
            if (object.has("imgUrl")) {
                imageUrl = object.get("imgUrl").getAsString();
            }
            if (object.has("linkUrl")) {
                linkUrl=object.get("linkUrl").getAsString();

            }
            // Example: stored width 1080, a 750 by 400 ad and 10 dp = 30 px give (1080 − 60) × 400
            // / 750 = 544 px of height by integer division; width -1 is MATCH_PARENT.
            if (height > 0 && width > 0 && !TextUtils.isEmpty(imageUrl)) {
                // The stored "a1" int is used as the available width, with the ad's own width as
                // fallback.
                int screenWidth = ShareUtilMain.getInt("a1", width);
                int imageHeight = ((screenWidth - DeviceUtil.dp2px(10) * 2) * height) / width;
                GlideUtils.loadImage(imageUrl, R.drawable.covering_bg, adImageView);
                adImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, imageHeight));

            }

        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link the tap only closes the dialog.
                if (!TextUtils.isEmpty(linkUrl)) {
                    LoginConfig loginConfig = LoginConfigStore.load();
                    Intent intent = new Intent(ServiceAdDialog.this.context, WebViewActivity.class);
                    intent.putExtra("url", linkUrl);
                    // Passes the logged-in user's archive id, nickname and head icon along with
                    // the link.
                    intent.putExtra("from", 2);
                    intent.putExtra("originId", loginConfig.getArchiveId());
                    intent.putExtra("originName", loginConfig.getLoginUserInfo().getNickname());
                    intent.putExtra("originImg", loginConfig.getLoginUserInfo().getheadIcon());
                    ServiceAdDialog.this.context.startActivity(intent);
                }

                dismiss();
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                MyLogUtil.i("on-------------dismiss");
                // Runs on every dismissal path, close button, image tap or otherwise; e.g.
                // contentStr "x" and id 7 store 7 under "x7".
                ShareUtilServiceAd.setInt(contentStr + id, id);
            }
        });

    }
    /**
     * Field initializers run before the constructor body, so these defaults do not overwrite the
     * parsed values.
     */
    int height = 0;
    int width = 0;
    String imageUrl = "";
    String linkUrl="";
    int id = 0;

    private ImageView adImageView;
    private ImageView closeView;

}
