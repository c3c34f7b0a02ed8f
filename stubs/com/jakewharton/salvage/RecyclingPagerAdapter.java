package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Salvage's RecyclingPagerAdapter, with only what the app uses: a support
 * PagerAdapter whose pages come from getView(position, convertView, container), like a list
 * adapter's rows. convertView is a page the pager removed earlier, or null when there is none.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> mRemovedViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A single pool for every page here; Salvage keeps one pool per view type, so it never
        // hands back a page of another type as convertView.
        View convertView = mRemovedViews.isEmpty() ? null : mRemovedViews.remove(mRemovedViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRemovedViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page is built again after notifyDataSetChanged, so new items show. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
