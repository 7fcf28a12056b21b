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
        // The int and String overloads feed the message to the builder through different calls, so
        // keep both paths separate.
        return new MaterialDialog.Builder(cxt).j(msg).a(true, 0).i();

    }

    /**
     * 显示提示框
     *
     */
    public static MaterialDialog showMessage(Context cxt, String msg)
    {
        return new MaterialDialog.Builder(cxt).b(msg).a(true, 0).i();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int title, int msg, int agree)
    {
        return new MaterialDialog.Builder(cxt).a(title).j(msg).s(agree).i();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int msg, int agree)
    {
        return new MaterialDialog.Builder(cxt).j(msg).s(agree).i();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, String msg, int agree)
    {
        return new MaterialDialog.Builder(cxt).b(msg).s(agree).i();
    }

    /**
     * 显示有确定按钮的提示框
     *
     */
    public static MaterialDialog showConfirm(Context cxt, int msg, int agree, MaterialDialog.h onPositive)
    {
        return new MaterialDialog.Builder(cxt).j(msg).s(agree).a(onPositive).i();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, int msg,
                                            int agree, int disagree, MaterialDialog.h onPositive)
    {
        return new MaterialDialog.Builder(cxt).j(msg)
                .s(agree).A(disagree)
                .a(onPositive).i();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, String msg,
                                            int agree, int disagree, MaterialDialog.h onPositive)
    {
        return new MaterialDialog.Builder(cxt).b(msg)
                .s(agree).A(disagree)
                .a(onPositive).i();
    }

    /**
     * 显示有确定与取消按钮的提示框
     *
     */
    public static MaterialDialog showChoice(Context cxt, String msg,
                                            String agree, String disagree, MaterialDialog.h onPositive)
    {
        return new MaterialDialog.Builder(cxt).b(msg)
                .c(agree).e(disagree)
                .a(onPositive).i();

    }

    /**
     * Same as the five-argument version, plus a second callback that is handed to the builder
     * alongside the positive one.
     */
    public static MaterialDialog showChoice(Context cxt, String msg, int agree, int disagree, MaterialDialog.h onPositive, MaterialDialog.h onNegative)
    {
        return new MaterialDialog.Builder(cxt).b(msg)
                .s(agree).A(disagree)
                .a(onPositive)
                .b(onNegative)
                .i();
    }

    public static MaterialDialog showChoice(Context cxt, int msg, int agree, int disagree, MaterialDialog.h onPositive, MaterialDialog.h onNegative)
    {
        return new MaterialDialog.Builder(cxt).j(msg)
                .s(agree).A(disagree)
                .a(onPositive)
                .b(onNegative)
                .i();
    }

    /**
     * 显示有列表的提示框
     *
     */
    public static MaterialDialog showList(Context cxt, int items, MaterialDialog.d listCallback)
    {
        return new MaterialDialog.Builder(cxt).n(items).a(listCallback).i();
    }

    public static MaterialDialog showList(Context cxt, String[] items, MaterialDialog.d listCallback)
    {
        return new MaterialDialog.Builder(cxt).a(items).a(listCallback).i();
    }

    /**
     * checked is passed to the builder together with the callback for the preselected item.
     */
    public static MaterialDialog showSingleChoice(
            Context cxt, String[] items, int checked, MaterialDialog.f callback)
    {
        return new MaterialDialog.Builder(cxt).a(items).a(checked, callback).i();
    }
}
