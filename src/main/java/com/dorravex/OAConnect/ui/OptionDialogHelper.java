/*
 * Shows single-choice list dialogs through DialogHelper.showList and turns the tapped row into an
 * action. Some rows act directly by starting the camera, a DeviceUtil photo picker or another
 * Activity. Other rows go back through the single ItemClickListener set on the helper, and its
 * second argument tells the caller which dialog the tap came from. The three-row photo dialogs
 * instead take a PhotoItemClickListener per call and are made non-cancelable, so back presses and
 * outside taps do not close them. Every dialog uses the Context passed to the constructor.
 */
package com.dorravex.OAConnect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.util.DeviceUtil;

/**
 * 弹出不通用的dialog
 */
public class OptionDialogHelper {

    /**
     * Hosts every dialog and starts each launched Activity; showPhotoChooser casts it to Activity,
     * so that method needs an Activity here.
     */
    Context context;

    /**
     * Receives the rows the helper does not handle itself. The second argument marks the source:
     * the RoomfileManager_Model for showFileOptions, -1 for showCameraOrPhoto, 2 for
     * showSalaryOptions and the caller's id for showOptionsDialog.
     */
    public interface ItemClickListener {
        public void onItemClick(int position, Object obj);
    }


    /**
     * Only one listener is kept. Callbacks read the field at tap time, so replacing it also
     * redirects taps from dialogs that are already open.
     */
    public void setItemClickListener(ItemClickListener itemclick) {
        itemClickListener = itemclick;
    }

    ItemClickListener itemClickListener;

    public OptionDialogHelper(Context mContext) {
        context = mContext;
    }


    /**
     * show shift and delete options
     *
     * @param fileModel
     */
    public void showFileOptions(final RoomfileManager_Model fileModel) {
        // The branches below depend on this order: row 0 is handled here by the forward screen and
        // row 1 goes to the listener.
        String[] list = new String[]{"转发", "删除"};
        DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (position == 0) {
                    Intent in = new Intent(context,
                            ShiftSendListActivity_V2.class);
                    in.putExtra("keyShiftContent",
                            fileModel.getJson());
                    in.putExtra("keyShifType",
                            DBNMsgTypeEnum.json.toString());
                    context.startActivity(in);
                } else if (position == 1) {
                    // Deletion is left to the listener, which gets position 1 and the model; with
                    // no listener set, the tap does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, fileModel);
                    }
                }
            }
        });
    }

    /**
     * Both rows act at once through DeviceUtil, and no listener is told of the choice.
     */
    public void showPhotoPicker() {
        String[] list = new String[]{"立即拍照", "从本地相册选取"};

        DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openCamera(context);
                } else if (position == 1) {
                    DeviceUtil.openPhotos(context);
                }
            }
        });
    }

    /**
     * Shows the same rows as showPhotoPicker, but the second row opens the in-app
     * ChooseImageActivity instead of DeviceUtil.openPhotos.
     */
    public void showPhotoChooser() {
        String[] list = new String[]{"立即拍照", "从本地相册选取"};

        DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openCamera(context);
                } else if (position == 1) {

                    // The picked result arrives in the host Activity's onActivityResult under
                    // request code 20105; the cast throws ClassCastException if the helper was
                    // built with a non-Activity Context.
                    Intent imageIntent = new Intent(context, ChooseImageActivity.class);
                    ((Activity) context).startActivityForResult(imageIntent, 20105);
                }
            }
        });
    }

    /**
     * The camera opens directly, while the second row is left to the listener, called with
     * position 1 and -1 as the object, so the caller decides how photos are chosen.
     */
    public void showCameraOrPhoto() {
        String[] list = new String[]{"立即拍照", "照片"};
        DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openCamera(context);
                } else if (position == 1) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, -1);
                    }
                }
            }
        });
    }

    /**
     * Rows 0 and 1 start the camera or the album, and row 2 does nothing locally. photoItemClick
     * is then called with the position for every row, including the last, so callers can react to
     * any choice.
     */
    public void showPhotoDialog(final PhotoItemClickListener photoItemClick) {
        String[] list = new String[]{"立即拍照", "从本地相册选取", "取消"};
        MaterialDialog webViewSelectPhotoDialog = DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openCamera(context);
                } else if (position == 1) {
                    DeviceUtil.openPhotos(context);
                }
                if (photoItemClick != null) {
                    photoItemClick.onPhotoItemClick(position);
                }
            }
        });
        // Back presses and outside taps do not close the dialog, so the user has to pick a row.
        webViewSelectPhotoDialog.setCancelable(false);
    }

    /**
     * Batch form of showPhotoDialog: the camera and album go through DeviceUtil's batch calls, and
     * imageSize is passed on to the album picker. The callback and the non-cancelable setup are
     * the same.
     */
    public void showBatchPhotoDialog(final int imageSize, final PhotoItemClickListener photoItemClick) {
        String[] list = new String[]{"立即拍照", "从本地相册选取", "取消"};
        MaterialDialog dialog = DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openCameraBatch(context);
                } else if (position == 1) {
                    DeviceUtil.openPhotosBatch(context, imageSize);
                }
                if (photoItemClick != null) {
                    photoItemClick.onPhotoItemClick(position);
                }
            }
        });
        dialog.setCancelable(false);
    }


    /**
     * Same flow as showBatchPhotoDialog, but it uses DeviceUtil's Qiniu batch calls.
     */
    public void showQiniuBatchDialog(final int imageSize, final PhotoItemClickListener photoItemClick) {
        String[] list = new String[]{"立即拍照", "从本地相册选取", "取消"};
        MaterialDialog dialog = DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DeviceUtil.openQiniuCameraBatch(context);
                }
                // This is a separate if rather than an else-if, which makes no difference because
                // a position matches at most one row.
                if (position == 1) {
                    DeviceUtil.openPhotosQiniuBatch(context, imageSize);
                }
                if (photoItemClick != null) {
                    photoItemClick.onPhotoItemClick(position);
                }

            }
        });
        dialog.setCancelable(false);
    }

    /**
     * Per-call callback for the three-row photo dialogs; it receives the row position 0, 1 or 2.
     */
    public interface PhotoItemClickListener {
        public void onPhotoItemClick(int position);
    }

    /**
     * Rows come from the zhubing_post_expected_salary string array. Every tap, whatever the row,
     * goes to the listener with 2 as the source marker.
     */
    public void showSalaryOptions() {
        String[] list = context.getResources().getStringArray(
                R.array.zhubing_post_expected_salary);
        DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, 2);
                }
            }
        });
    }

    /**
     * 显示列表按钮
     *
     * @param list
     * @param id
     * @return
     */
    public MaterialDialog showOptionsDialog(String[] list, final int id) {
        // The dialog is returned so the caller can keep or dismiss it. The id is echoed back as
        // the listener's object so several option dialogs can be told apart.
        return DialogHelper.showList(context, list, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View itemView,
                                    int position, CharSequence text) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, id);
                }
            }
        });
    }


}
