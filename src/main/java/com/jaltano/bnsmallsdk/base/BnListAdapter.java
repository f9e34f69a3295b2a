/*
 * Generic ListView adapter over a list of items that reuses row views by storing holders as view
 * tags. getView asks onCreateViewHodel for a holder when no recycled view is given, otherwise
 * reads the holder back from the tag, then binds the position and item in both cases.
 */
package com.jaltano.bnsmallsdk.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 基础适配器
 */
public abstract class BnListAdapter<T, V extends BnListViewHolder> extends BaseAdapter {
    protected Context context;
    /**
     * Starts empty for the one-argument constructor; the other constructors and setData store the
     * caller's list itself, so later changes to that list appear here.
     */
    protected List<T> datalist = new ArrayList<>();
    protected ViewGroup group;
    @SuppressWarnings("ConstantConditions")
    public BnListAdapter(Context context) {
        this.context = context;
    }

    public BnListAdapter(Context context, List<T> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    public BnListAdapter(Context context, List<T> datalist, ViewGroup group) {
        this.context = context;
        this.datalist = datalist;
        this.group = group;
    }

    public void setData(List<T> datalist){
        // Does not notify the list view, so callers must call notifyDataSetChanged afterwards.
        this.datalist = datalist;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public T getItem(int position) {
        T res = null;
        try {
            // An out-of-range position is caught and gives null instead of throwing.
            res = datalist.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder;
        View itemView;
        if (convertView == null) {
            holder = onCreateViewHodel();
            itemView = holder.getItemView();
            holder.setPosition(position);
            holder.setData(datalist.get(position));
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            // Unchecked cast that relies on every recycled row coming from this adapter with its
            // holder set as the tag.
            holder = (V) convertView.getTag();
            holder.setPosition(position);
            holder.setData(datalist.get(position));
        }

        return itemView;
    }

    public List<T> getDatas() {
        return datalist;
    }

    protected abstract V onCreateViewHodel();
}
