/*
 * Builds or refreshes a row that shows a function block as a title above three tiles, plus an
 * optional "more" link. Each tile is an icon and a caption taken from the first three entries.
 * createView inflates once per row, keeps the views in a holder on the tag and binds the model on
 * every call. Each tile's tap reports its entry and tile index to the listener held by
 * ZntServerFunctionViewBase. Entries beyond the third are not drawn, and only the fourth can be
 * reached, through the more link.
 */
package com.dorravex.OAConnect.adapter.server.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class ZntServerFunctionThreeView extends ZntServerFunctionViewBase{
    public ZntServerFunctionThreeView() {
    }

    /**
     * Every view the binder touches is found once at inflation, so rebinding a recycled row needs
     * no lookups.
     */
    class ThreeViewHolder{
        TextView titleView;
        TextView moreView;
        TextView leftTextView;
        ImageView leftImage;
        TextView centerTextView;
        ImageView centerImage;
        TextView rightTextView;
        ImageView rightImage;

        RelativeLayout leftLayout;
        RelativeLayout centerLayout;
        RelativeLayout rightLayout;

        View bottomLine;
    }
    /**
     * The tag of a reused convertView is cast to ThreeViewHolder, so only rows from this binder
     * may be passed back. position is the row index in the outer list and is sent to the listener
     * unchanged.
     */
    public View createView(Context mContext, View convertView, final ZntServerFunction model, final int position) {
        ThreeViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ThreeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_server_adapter_item_three, null);

            viewHolder.titleView =  (TextView)convertView.findViewById(R.id.fragment_server_item_title);
            viewHolder.leftImage = (ImageView)convertView.findViewById(R.id.fragment_server_item_three_left_img);
            viewHolder.leftTextView = (TextView)convertView.findViewById(R.id.fragment_server_item_three_left_text);
            viewHolder.centerImage = (ImageView)convertView.findViewById(R.id.fragment_server_item_three_center_img);
            viewHolder.centerTextView = (TextView)convertView.findViewById(R.id.fragment_server_item_three_center_text);
            viewHolder.rightImage = (ImageView)convertView.findViewById(R.id.fragment_server_item_three_right_img);
            viewHolder.rightTextView = (TextView)convertView.findViewById(R.id.fragment_server_item_three_right_text);

            viewHolder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_three_left_layout);
            viewHolder.centerLayout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_three_center_layout);
            viewHolder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.fragment_server_item_three_right_layout);

            viewHolder.moreView = (TextView)convertView.findViewById(R.id.fragment_server_item_three_more_text);
            viewHolder.bottomLine = convertView.findViewById(R.id.fragment_server_item_bottom_line);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ThreeViewHolder)convertView.getTag();
        }
        viewHolder.titleView.setText(model.getTitle());
        // Needs at least three items. With fewer, the tiles are cleared and the more link and bottom line are hidden.
        if(model.getData() != null && model.getData().size() >= 3){
            // Tiles take entries 0, 1 and 2 from left to right, and every icon load uses the same
            // default drawable.
            viewHolder.leftTextView.setText(model.getData().get(0).getTitle());
            GlideUtils.loadImage(model.getData().get(0).getIcon(),R.drawable.zntserver_function_three,viewHolder.leftImage);
            viewHolder.centerTextView.setText(model.getData().get(1).getTitle());
            GlideUtils.loadImage(model.getData().get(1).getIcon(),R.drawable.zntserver_function_three,viewHolder.centerImage);
            viewHolder.rightTextView.setText(model.getData().get(2).getTitle());
            GlideUtils.loadImage(model.getData().get(2).getIcon(),R.drawable.zntserver_function_three,viewHolder.rightImage);

            // Each handler captures model and position as finals but reads the entry from
            // model.getData() at tap time. Changes to that list after binding therefore change
            // which entry is sent.
            viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // The fourth argument is the tile index: 0 left, 1 center, 2 right.
                        listener.onItemClick(model,model.getData().get(0),position,0);
                    }
                }
            });
            viewHolder.centerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(model,model.getData().get(1),position,1);
                    }
                }
            });
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(model,model.getData().get(2),position,2);
                    }
                }
            });

            // The more link appears only with four or more entries, and a tap reports the entry at
            // index 3 with tile index 3. Example: with five entries, the three tiles and the more
            // link report entries 0 to 3, and entry 4 is never reported from this row.
            if((model.getData().size() > 3)){
                viewHolder.moreView.setVisibility(View.VISIBLE);
                viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onItemClick(model,model.getData().get(3),position,3);
                        }
                    }
                });
            }else {
                viewHolder.moreView.setVisibility(View.GONE);
            }

            // The bottom line follows the model's flag only when the tiles are drawn.
            if(model.isBottomLine()){
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bottomLine.setVisibility(View.GONE);
            }

        }else{
                // Every text, image and handler is reset because the row may be recycled from a
                // full block. Otherwise it would keep old captions and images, and its handlers
                // would report entries of another model.
                viewHolder.leftTextView.setText("");
                viewHolder.leftImage.setImageDrawable(null);
                viewHolder.leftLayout.setOnClickListener(null);
                viewHolder.centerTextView.setText("");
                viewHolder.centerImage.setImageDrawable(null);
                viewHolder.centerLayout.setOnClickListener(null);
                viewHolder.rightTextView.setText("");
                viewHolder.rightImage.setImageDrawable(null);
                viewHolder.rightLayout.setOnClickListener(null);
                // The more handler is removed as well as hidden, so no tap on this row can reach a
                // stale model.
                viewHolder.moreView.setOnClickListener(null);
                viewHolder.moreView.setVisibility(View.GONE);
                viewHolder.bottomLine.setVisibility(View.GONE);
        }



        return convertView;
    }
}
