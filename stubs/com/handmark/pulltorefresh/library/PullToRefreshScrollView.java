package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralmenex.ui.customview.MScrollview;

/**
 * Stand-in for the PullToRefresh library's scroll view: PullToRefreshBase around the app's
 * MScrollview, which holds the views declared inside this one in a layout.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MScrollview> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MScrollview createRefreshableView(Context context) {
        // Built without the layout's attributes; the library wraps a ScrollView and passes those
        // attributes to it.
        return new MScrollview(context);
    }
}
