/*
 * Builds or refreshes a list row that shows a function block as a title, one wide image and a
 * caption from the block's first entry. createView inflates the layout once per row, keeps the
 * views in a holder on the tag, then binds the model. Tapping the layout reports entry 0 to the
 * listener inherited from ZntServerFunctionViewBase. A null or empty entry list clears the
 * caption, shows the default image and removes the click handler, so a recycled row keeps nothing
 * from its previous item.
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

public class ZntServerFunctionOneView extends  ZntServerFunctionViewBase{
    public ZntServerFunctionOneView() {

    }


    class OneViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
        RelativeLayout layout;
        View bottomLine;
    }

    /**
     * convertView must be null or a row made by this class, since its tag is cast to
     * OneViewHolder.
     */
    public View createView(Context mContext, View convertView, final ZntServerFunction model, final int position) {
        OneViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_server_adapter_item_one, null);
            viewHolder = new OneViewHolder();
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.fragment_server_item_one_img);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.fragment_server_item_title);
            viewHolder.subtitleView = (TextView)convertView.findViewById(R.id.fragment_server_item_one_text);
            viewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_one_layout);
            viewHolder.bottomLine = convertView.findViewById(R.id.fragment_server_item_bottom_line);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (OneViewHolder)convertView.getTag();
        }

        viewHolder.titleView.setText(model.getTitle());
        if(model.getData() != null && model.getData().size() > 0){
            viewHolder.subtitleView.setText(model.getData().get(0).getTitle());
            // fitImage resizes the image view before the icon load starts.
            fitImage(viewHolder.imageView);
            GlideUtils.loadImage(model.getData().get(0).getIcon(),R.drawable.zntserver_function_one,viewHolder.imageView);
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, not when the row is bound.
                    if (listener != null){
                        // The final 0 is the tile index, since this layout has a single tile.
                        listener.onItemClick(model,model.getData().get(0),position,0);
                    }
                }
            });

            // The bottom line follows the model's flag only when an entry exists.
            if(model.isBottomLine()){
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bottomLine.setVisibility(View.GONE);
            }
        }else {
            viewHolder.subtitleView.setText("");
            viewHolder.imageView.setImageResource(R.drawable.zntserver_function_one);
            viewHolder.layout.setOnClickListener(null);
            viewHolder.bottomLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void fitImage(ImageView imageView)
    {
        // The image fills its parent, capped at the screen width and at five times that width in
        // height, and FIT_XY stretches it without keeping its aspect ratio. Example: a 1080 px
        // wide screen gives caps of 1080 by 5400.
        int width = DeviceUtil.getScreenWidth();

        // The cast assumes the image sits inside a RelativeLayout, and any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams right_relativelayout_params =  (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        right_relativelayout_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        right_relativelayout_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(right_relativelayout_params);
        imageView.setMaxWidth(width);
        imageView.setMaxHeight(5*width);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
