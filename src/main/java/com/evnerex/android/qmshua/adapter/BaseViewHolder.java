/*
 * Row holder for RecyclerView adapters that finds each child view by id once and serves later
 * lookups from a per-row cache.
 */
package com.evnerex.android.qmshua.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    private View mItemView;
    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<View>();
        this.mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public View getView(int id) {
        return retrieveView(id);
    }

    public TextView getTextView(int id) {
        return retrieveView(id);
    }

    public ImageView getImageView(int id) {
        return retrieveView(id);
    }

    public Button getButton(int id) {
        return retrieveView(id);
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls reuse it.
     * The return type is whatever the caller assigns to, so asking for the wrong view type fails
     * with a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V retrieveView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = this.mItemView.findViewById(id);
            this.views.put(id, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
    }

    /**
     * strId is a string resource id, not a number to display.
     */
    public void setText(int viewId, int strId) {
        getTextView(viewId).setText(strId);
    }

}
