/*
 * Shows a list of flag drawables, one ImageView per entry, reusing a recycled ImageView when one
 * is passed in.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter supplying an ImageView for each flag image
 */
public class ShopFlagAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Drawable> mFlagImages = null;

    public ShopFlagAdapter(Context context, ArrayList<Drawable> flagImages) {
        mContext = context;
        mFlagImages = flagImages;
    }

    @Override
    public int getCount() {
        // A null flag list counts as empty, so no rows are requested.
        int count = 0;
        if (mFlagImages != null) {
            count = mFlagImages.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return mFlagImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // There is no stable key, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get a reference to the ImageView
        ImageView imageView = (convertView == null) ? new ImageView(mContext) : (ImageView) convertView;

        // The drawable is set on every call, so a reused ImageView never keeps the previous flag.
        imageView.setImageDrawable(mFlagImages.get(position));

        return imageView;
    }
}
