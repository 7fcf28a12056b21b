/*
 * Builds or refreshes a row that shows a function block as a title over two side-by-side image
 * tiles taken from its first two entries. createView inflates once per row and keeps the views in
 * a holder on the tag. On each bind it sizes both images with fitImage before loading their icons.
 * Each tile's tap reports its entry and index to the listener from ZntServerFunctionViewBase. With
 * fewer than two entries, or a null list, both tiles are blank and unclickable and the bottom line
 * is hidden. Entries after the second are not shown.
 */
package com.dorravex.OAConnect.adapter.server.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class ZntServerFunctionTwoView extends  ZntServerFunctionViewBase{
    public ZntServerFunctionTwoView() {

    }

    class TwoViewHolder{
        TextView titleView;
        TextView leftTextView;
        ImageView leftImage;
        TextView rightTextView;
        ImageView rightImage;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
        View bottomLine;
    }

    /**
     * A reused convertView must come from this binder, since its tag is cast to TwoViewHolder.
     */
    public View createView(Context mContext, View convertView, final ZntServerFunction model, final int position) {
        TwoViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TwoViewHolder();
            convertView = View.inflate(mContext, R.layout.fragment_server_adapter_item_two, null);
            viewHolder.titleView =  (TextView)convertView.findViewById(R.id.fragment_server_item_title);
            viewHolder.leftImage = (ImageView)convertView.findViewById(R.id.fragment_server_item_two_left_img);
            viewHolder.leftTextView = (TextView)convertView.findViewById(R.id.fragment_server_item_two_left_text);
            viewHolder.rightImage = (ImageView)convertView.findViewById(R.id.fragment_server_item_two_right_img);
            viewHolder.rightTextView = (TextView)convertView.findViewById(R.id.fragment_server_item_two_right_text);
            viewHolder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_two_left_layout);
            viewHolder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_two_right_layout);
            viewHolder.bottomLine = convertView.findViewById(R.id.fragment_server_item_bottom_line);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TwoViewHolder)convertView.getTag();
        }
        viewHolder.titleView.setText(model.getTitle());
        if(model.getData() != null && model.getData().size() >= 2){
            viewHolder.leftTextView.setText(model.getData().get(0).getTitle());
            // Sizing runs on every bind, before the icon load, so each tile gets the fixed size
            // computed in fitImage.
            fitImage(viewHolder.leftImage);
            GlideUtils.loadImage(model.getData().get(0).getIcon(),R.drawable.zntserver_function_two,viewHolder.leftImage);
            viewHolder.rightTextView.setText(model.getData().get(1).getTitle());
            fitImage(viewHolder.rightImage);
            GlideUtils.loadImage(model.getData().get(1).getIcon(),R.drawable.zntserver_function_two,viewHolder.rightImage);

            viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Tile index 0 is the left tile and 1 the right. position is the outer row
                        // index.
                        listener.onItemClick(model,model.getData().get(0),position,0);
                    }
                }
            });
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(model,model.getData().get(1),position,1);
                    }
                }
            });
            // The bottom line follows the model's flag only when both tiles are drawn.
            if(model.isBottomLine()){
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bottomLine.setVisibility(View.GONE);
            }
        }else {
            // Texts, images and handlers are cleared so a recycled row neither shows nor reports
            // the previous block's entries.
            viewHolder.leftTextView.setText(null);
            viewHolder.leftImage.setImageDrawable(null);
            viewHolder.rightTextView.setText(null);
            viewHolder.rightImage.setImageDrawable(null);
            viewHolder.leftLayout.setOnClickListener(null);
            viewHolder.rightLayout.setOnClickListener(null);
            viewHolder.bottomLine.setVisibility(View.GONE);
        }


        return convertView;
    }

    public void fitImage(ImageView imageView)
    {
        // Each tile takes half of the screen width left after removing 25dp, and its height keeps
        // a 350:180 ratio using integer division. Example: a 1080 px screen where dp2px(25)
        // returns 75 gives width (1080 - 75) / 2 = 502 and height 502 * 180 / 350 = 258.
        int width = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(25)) / 2;
        int height = width * 180 / 350;

        // The cast assumes a RelativeLayout parent. FIT_XY then stretches the icon to exactly
        // these bounds, whatever its own ratio.
        RelativeLayout.LayoutParams right_relativelayout_params =  (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        right_relativelayout_params.width = width;
        right_relativelayout_params.height = height;
        imageView.setLayoutParams(right_relativelayout_params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
