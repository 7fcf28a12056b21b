/*
 * Renders a list of notes, each row using one of three layouts chosen by the note's content type:
 * 0 is text only, 1 adds images and 2 adds a video cover. Every layout starts from the same
 * notes_item_text row, and the image and video variants insert an extra media block at the top of
 * its content layout. ViewHolder caches the looked-up views on the row's tag so recycled rows skip
 * findViewById. Each create method runs the shared binders for the day header, body text,
 * timestamp and actions, then the media click handlers that open the large-image viewer or the
 * video player. Deletion is confirmed in a dialog and handed to the OnDeleteListener, which
 * removes the note and refreshes through updateData.
 */
package com.dorravex.OAConnect.ui.note.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class NoteAnyTimeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor and updateData cast the passed List to ArrayList, so any other List
     * implementation throws ClassCastException there.
     */
    private ArrayList<NoteAnyTimeModel> noteList;
    /**
     * Receives confirmed deletes; setListener must be called before any delete dialog is
     * confirmed.
     */
    private OnDeleteListener listener;
    /**
     * ListView keeps one recycle bucket per type, and every type returned by getItemViewType must
     * be below this count or be the ignore value -1.
     */
    private int viewTypeCount = 4;
    private String logTag = getClass().getSimpleName();

    /**
     * noteModelList must be non-null, since its size is logged right away.
     */
    public NoteAnyTimeAdapter(Context mContext, List<NoteAnyTimeModel> noteModelList){
        context = mContext;
        noteList = (ArrayList<NoteAnyTimeModel>) noteModelList;
        MyLogUtil.i(logTag+"---list.size:"+noteList.size()+"---");
    }

    /**
     * Stores the caller's list reference as is, so later edits the caller makes to that same list
     * appear at the next notifyDataSetChanged.
     */
    public void updateData(List<NoteAnyTimeModel> listData){
        noteList = (ArrayList<NoteAnyTimeModel>) listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows until data is set.
        return noteList == null ? 0 : noteList.size();
    }

    @Override
    public Object getItem(int position) {
        return noteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever notes are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, which stops recycling. Otherwise the
        // content type is the recycle bucket, so a convertView passed back for a type was built by
        // the same create method, and its tag holds the fields that method needs.
        return (noteList == null || noteList.size() == 0) ? -1 : noteList.get(position).getContentType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The chosen create method either inflates a fresh row or reuses the ViewHolder stored in
        // convertView's tag.
        int itemViewType = getItemViewType(position);
        MyLogUtil.i(logTag+"---position:"+position+"---itemViewType:"+itemViewType);

        switch (itemViewType){
            case 0:
                convertView = createTextView(position, convertView);
                break;
            case 1:
                convertView = createImageView(position, convertView);
                break;
            case 2:
                convertView = createVideoView(position, convertView);
                break;
        }

        return convertView;
    }

    private View createVideoView(final int position, View convertView) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.notes_item_text, null);

            // The video block is inflated on its own and inserted at index 0 of note_ll, so it
            // sits above the text fields.
            View noteVideoView = View.inflate(context, R.layout.notes_item_video_text, null);

            // bindViews must run before the insert, because it fills holder.contentLayout, which
            // the next step adds to.
            bindViews(convertView, holder);

            holder.contentLayout.addView(noteVideoView, 0);

            // Read after addView: a view inflated with a null root has no layout params until
            // LinearLayout.addView assigns its default LinearLayout.LayoutParams, and this cast
            // relies on that.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noteVideoView.getLayoutParams();
            // Leaves a 10 dp gap between the media block and the text below it.
            params.bottomMargin = DeviceUtil.dp2px(10f);
            noteVideoView.setLayoutParams(params);

            // Looked up after insertion, since the video image only becomes reachable from the row
            // once its block has been added.
            holder.videoImageView = (ImageView) convertView.findViewById(R.id.notes_video_img);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Held as final so the click listeners bound below capture this row's note.
        final NoteAnyTimeModel model = noteList.get(position);

        bindDate(position, holder.dayText);
        bindTextAndDate(holder, position);

        // The cover is requested at 86 by 86 dp, converted to pixels.
        GlideUtils.loadImage(noteList.get(position).videoCover, DeviceUtil.dp2px(86f),
                DeviceUtil.dp2px(86f), holder.videoImageView);

        bindActions(holder, model, position);

        bindVideoClick(holder, model);

        return convertView;
    }

    /**
     * Runs on every bind, replacing the previous listener, so a recycled row opens the note it
     * currently shows rather than the one it first showed.
     */
    private void bindVideoClick(ViewHolder holder, final NoteAnyTimeModel model) {
        holder.videoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, VideoPlayActivity.class);
                intent.putExtra("url", model.video);
                intent.putExtra("perImg", model.videoCover);
                intent.putExtra("isCollect", false);
                intent.putExtra("property", "");

                // The JID extra comes from the contact cached for the note's archive id; when no
                // contact is found, an empty string is sent.
                Contacts_Model contactsModel = ContactsDao.getInstance().findByArchiveId(model.archiveId);
                if(contactsModel != null) {
                    intent.putExtra("fromJId", contactsModel.getJid());
                }else{
                    intent.putExtra("fromJId", "");
                }

                intent.putExtra("size", "0KB");
                intent.putExtra("path", model.videoPath);
                intent.putExtra("ratio", UiConstants.screenRatio);
                // Passes the whole note as an extra, so NoteAnyTimeModel must be Serializable or
                // Parcelable for this putExtra overload to compile.
                intent.putExtra("intent_note_tag_key", model);
                context.startActivity(intent);
            }
        });
    }

    private View createImageView(int position, View convertView) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.notes_item_text, null);

            View noteImgView = View.inflate(context, R.layout.notes_item_image, null);

            bindViews(convertView, holder);

            holder.contentLayout.addView(noteImgView, 0);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noteImgView.getLayoutParams();
            params.bottomMargin = DeviceUtil.dp2px(10f);
            noteImgView.setLayoutParams(params);

            // The image block holds both a grid for several images and a single ImageView; each
            // bind shows exactly one of them.
            holder.gridView = (ScrollGridView) convertView.findViewById(R.id.notes_gridView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.note_only_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        NoteAnyTimeModel model = noteList.get(position);
        final ArrayList<String> imageList = new ArrayList<>();

        //多个image以逗号拼接
        String[] split = model.image.split(",");
        // A value without commas splits into one element, as does an empty string, so both use the
        // single ImageView; "a.jpg,b.jpg" splits into 2 and goes to the grid.
        if(split.length == 1){
            holder.imageView.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);

            GlideUtils.loadImage(noteList.get(position).image, holder.imageView);
            // The single-image list keeps the raw value so the click handler can open it as index
            // 0.
            imageList.add(model.image);

            MyLogUtil.i(logTag+"---images:"+model.image);
        }else{
            holder.imageView.setVisibility(View.GONE);

            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setLeftMargin(31);
            holder.gridView.setRightMargin(31);
            holder.gridView.setColWidth(10);

            for (int i = 0; i < split.length; i++) {
                imageList.add(split[i]);
                MyLogUtil.i(logTag+"---images--i:"+i+"--img:"+split[i]);
            }

            holder.gridView.setImages(holder.gridView, imageList, imageList);
        }

        bindDate(position, holder.dayText);
        bindTextAndDate(holder, position);

        bindActions(holder, model, position);

        bindImageClick(holder, position, imageList);

        return convertView;
    }

    /**
     * imageList is a new list built on each bind, so every row's handlers see only that row's
     * URLs. Both listeners are set whichever view is visible.
     */
    private void bindImageClick(ViewHolder holder, final int pos, final ArrayList<String> imageList) {
        MyLogUtil.i(logTag+"---position:"+pos+"---imageList.size:"+imageList.size());
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent in = new Intent(context, ImageShowBigActivity.class);
                    in.putStringArrayListExtra("imageUrls", imageList);
                    in.putExtra("type", "note");
                    // position here is the tapped grid cell, not the row position pos.
                    in.putExtra("imageUri", imageList.get(position));
                    context.startActivity(in);
                }
            });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, ImageShowBigActivity.class);
                in.putStringArrayListExtra("imageUrls", imageList);
                in.putExtra("type", "note");
                in.putExtra("imageUri", imageList.get(0));
                context.startActivity(in);
            }
        });
    }

    /**
     * Text rows use the base layout unchanged, with no media block inserted.
     */
    private View createTextView(int position, View convertView) {
        ViewHolder holder;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.notes_item_text, null);

            bindViews(convertView, holder);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        NoteAnyTimeModel model = noteList.get(position);

        bindDate(position, holder.dayText);
        bindTextAndDate(holder, position);

        bindActions(holder, model, position);

        return convertView;
    }

    /**
     * Finds the fields shared by all three layouts; called once per newly inflated row, before the
     * holder is stored as its tag.
     */
    private void bindViews(View convertView, ViewHolder holder) {
        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.note_ll);
        holder.dayText = (TextView) convertView.findViewById(R.id.notes_day_tv);
        holder.detailText = (TextView) convertView.findViewById(R.id.notes_detail_tv);
        holder.timeText = (TextView) convertView.findViewById(R.id.notes_time_tv);
        holder.sendText = (TextView) convertView.findViewById(R.id.notes_send_tv);
        holder.deleteText = (TextView) convertView.findViewById(R.id.notes_delete_tv);
    }

    private void bindTextAndDate(ViewHolder holder, int position) {
        String content = noteList.get(position).content;
        // A null or empty body hides the text view so the row collapses instead of showing a blank
        // line.
        if(!TextUtils.isEmpty(content)){
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(content);
        }else{
            holder.detailText.setVisibility(View.GONE);
        }

        try {
            // datetime holds epoch milliseconds as a string. An unparsable value clears timeText.
            long time = Long.parseLong(noteList.get(position).datetime);
            holder.timeText.setText(DateUtil.long2Str(time, "yyyy.MM.dd HH:mm"));
        }catch (Exception e){
            e.printStackTrace();
            holder.timeText.setText("");
        }
    }

    private void bindActions(ViewHolder holder, final NoteAnyTimeModel model, final int position) {
        holder.sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Delete first asks for confirmation; the callback given to DialogHelper.showChoice
        // forwards the captured model to the listener, which owns removal and refresh.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogHelper.showChoice(context, context.getString(R.string.is_delete_records),
                        context.getString(R.string.dialog_yes),
                        context.getString(R.string.dialog_no),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.onDelete(model);
                            }
                        });
            }
        });
    }

    /**
     * Shows a day header only where the day changes. Row 0 always shows it. A later row hides it
     * when DateUtil.checkDateIsCommon returns true for its datetime and the previous row's, so
     * rows 0 and 1 on the same day show one header. Any parse failure hides it.
     */
    private void bindDate(int position, TextView tv_date) {

        try{
            String dateTime = DateUtil.long2Str(Long.parseLong(noteList.get(position).datetime), "yyyy年MM月dd日");
            tv_date.setText(dateTime);

            if(position == 0){
                tv_date.setVisibility(View.VISIBLE);
            }else{
                boolean isCommon = DateUtil.checkDateIsCommon(noteList.get(position).datetime, noteList.get(position-1).datetime);
                tv_date.setVisibility(isCommon ? View.GONE : View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
            tv_date.setVisibility(View.GONE);
        }
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Fields a layout lacks stay null: text rows have no imageView, gridView or videoImageView,
     * and image rows have no videoImageView.
     */
    static class ViewHolder{

        TextView dayText, detailText, timeText, sendText, deleteText;
        ImageView imageView;
        ImageView videoImageView;
        LinearLayout contentLayout;
        ScrollGridView gridView;
    }
    /**
     * Called only after the user confirms deletion; the adapter itself never removes the note.
     */
    public interface OnDeleteListener{
        void onDelete(NoteAnyTimeModel model);
    }
}
