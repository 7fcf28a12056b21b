/*
 * Defines the project's own view holder type, which hands the item view straight to
 * BaseViewHolder.
 */
package com.dorravex.OAConnect.base.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BaseRecyclerViewHolder extends BaseViewHolder {
    public BaseRecyclerViewHolder(View view) {
        super(view);
    }
}
