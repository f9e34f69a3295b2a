/*
 * Row holder for BnListAdapter: the constructor inflates the layout into itemView without
 * attaching it to group and then calls initView, so subclasses find their child views there and
 * bind items in setData.
 */
package com.jaltano.bnsmallsdk.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description : viewholder
 */
public abstract class BnListViewHolder<T> {
    protected View itemView;

    protected int position;

    protected Context context;

    public BnListViewHolder(Context context, int res, ViewGroup group) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(res, group, false);
        // Runs from the constructor, so field initialisers in a subclass have not run yet when
        // initView executes.
        initView();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getItemView() {
        return itemView;
    }

    public abstract void initView();

    public abstract void setData(T info);
}
