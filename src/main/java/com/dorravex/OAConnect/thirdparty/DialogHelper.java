/*
 * Static shortcuts that build a MaterialDialog, show it at once and return it, so the caller can
 * keep a handle or dismiss it. Overloads differ in whether text comes as string resource ids (int)
 * or as strings, and in which buttons and callbacks are attached. None of them sets cancel
 * behaviour, so the library's defaults apply.
 */
package com.dorravex.OAConnect.thirdparty;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 对话框的帮助类
 *
 */
@SuppressWarnings("all")
public class DialogHelper
{

    /**
     * 显示提示框
     *
     */
    public static MaterialDialog showMessage(Context cxt, int msg)
    {
        // progress(true, 0) adds an indeterminate spinner and no button; close it through the
        // returned instance.
        return new MaterialDialog.Builder(cxt).content(msg).progress(true, 0).show();

    }

    /**
     * 显示提示框
     *
     */
    public static MaterialDialog showMessage(Context cxt, String msg)
    {
        // String counterpart of the spinner dialog above.
        return new MaterialDialog.Builder(cxt).content(msg).progress(true, 0).show();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int title, int msg, int agree)
    {
        // Only this overload sets a title; the positive button gets no callback here.
        return new MaterialDialog.Builder(cxt).title(title).content(msg).positiveText(agree).show();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int msg, int agree)
    {
        return new MaterialDialog.Builder(cxt).content(msg).positiveText(agree).show();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, String msg, int agree)
    {
        return new MaterialDialog.Builder(cxt).content(msg).positiveText(agree).show();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int msg, int agree, MaterialDialog.SingleButtonCallback onPositive)
    {
        // The callback is attached to the positive button only.
        return new MaterialDialog.Builder(cxt).content(msg).positiveText(agree).onPositive(onPositive).show();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, int msg,
                                            int agree, int disagree, MaterialDialog.SingleButtonCallback onPositive)
    {
        // Both buttons are shown, but only the positive one has a callback, so a negative tap
        // reports nothing to the caller.
        return new MaterialDialog.Builder(cxt).content(msg)
                .positiveText(agree).negativeText(disagree)
                .onPositive(onPositive).show();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, String msg,
                                            int agree, int disagree, MaterialDialog.SingleButtonCallback onPositive)
    {
        // The message is given as a string; the button labels still come from resource ids.
        return new MaterialDialog.Builder(cxt).content(msg)
                .positiveText(agree).negativeText(disagree)
                .onPositive(onPositive).show();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, String msg,
                                            String agree, String disagree, MaterialDialog.SingleButtonCallback onPositive)
    {
        // Same as above, but the button labels are literal strings instead of resource ids.
        return new MaterialDialog.Builder(cxt).content(msg)
                .positiveText(agree).negativeText(disagree)
                .onPositive(onPositive).show();

    }

    /**
     * Variant that also reports the negative button through onNegative.
     */
    public static MaterialDialog showChoice(Context cxt, String msg, int agree, int disagree, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative)
    {
        return new MaterialDialog.Builder(cxt).content(msg)
                .positiveText(agree).negativeText(disagree)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show();
    }

    /**
     * Resource-id counterpart of the previous overload.
     */
    public static MaterialDialog showChoice(Context cxt, int msg, int agree, int disagree, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative)
    {
        return new MaterialDialog.Builder(cxt).content(msg)
                .positiveText(agree).negativeText(disagree)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show();
    }

    /**
     * 显示有列表的提示框
     *
     */
    public static MaterialDialog showList(Context cxt, int items, MaterialDialog.ListCallback listCallback)
    {
        // Here items is an array resource id, and listCallback is called with the chosen item.
        return new MaterialDialog.Builder(cxt).items(items).itemsCallback(listCallback).show();
    }

    public static MaterialDialog showList(Context cxt, String[] items, MaterialDialog.ListCallback listCallback)
    {
        return new MaterialDialog.Builder(cxt).items(items).itemsCallback(listCallback).show();
    }

    public static MaterialDialog showSingleChoice(
            Context cxt, String[] items, int checked, MaterialDialog.ListCallbackSingleChoice callback)
    {
        // checked is the index preselected when the dialog opens; the callback gets the chosen
        // index.
        return new MaterialDialog.Builder(cxt).items(items).itemsCallbackSingleChoice(checked, callback).show();
    }
}
