package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PullToRefresh library's base view, with only the calls the app makes. A
 * vertical LinearLayout holds a label row and the refreshable view. A touch dragged down past a
 * threshold while the refreshable view is at its top, or up while it is at its bottom, starts a
 * refresh: the label row shows and the listener is called. onRefreshComplete ends the refresh.
 * Views declared inside it in a layout go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** What getLoadingLayoutProxy hands back: it sets the label row's text. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mLabel.setText(label);
        }
    }

    private final TextView mLabel;
    private final T mRefreshableView;
    private final float mThreshold;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mAtTop;
    private boolean mAtBottom;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A fixed 60dp of pull; the library compares the pull against the size of its header
        // instead.
        mThreshold = 60 * getResources().getDisplayMetrics().density;
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mLabel.setVisibility(GONE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView == null || child == mRefreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    /** Watches each touch on its way to the children, without taking it from them. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the whole drag and nothing moves under the finger, unlike the library,
        // which takes over the gesture and pulls its header into view.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mAtTop = !mRefreshableView.canScrollVertically(-1);
            mAtBottom = !mRefreshableView.canScrollVertically(1);
            break;
        case MotionEvent.ACTION_UP:
            float dy = ev.getY() - mDownY;
            // Both directions always start a refresh, since no Mode is kept; the library pulls
            // only from the start unless its mode is set otherwise.
            if (!mRefreshing && mAtTop && dy > mThreshold) {
                startRefresh(true);
            } else if (!mRefreshing && mAtBottom && -dy > mThreshold) {
                startRefresh(false);
            }
            break;
        default:
            break;
        }
        return handled;
    }

    /** Takes a touch that no child takes, so the rest of its gesture still comes here. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    private void startRefresh(boolean down) {
        mRefreshing = true;
        mLabel.setVisibility(VISIBLE);
        if (mListener2 != null) {
            if (down) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        } else if (mListener != null) {
            mListener.onRefresh(this);
        }
    }
}
