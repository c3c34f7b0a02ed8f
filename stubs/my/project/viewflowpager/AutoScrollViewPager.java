/*
 * A Runnable reposts itself on a main-looper Handler each interval; startAutoScroll clears pending
 * posts so repeated calls never stack, and detaching cancels it.
 */
package my.project.viewflowpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the auto-scrolling ViewPager of my.project.viewflowpager, with only the calls the
 * app makes: a support ViewPager that, once startAutoScroll is called, moves to the next page
 * every interval, and from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 3000;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** Accepted; the pages move at the ViewPager's own speed here. */
    public void setScrollDurationFactor(double factor) {
    }

    /** Accepted; the last page always goes on to the first here. */
    public void setSlideBorderMode(int mode) {
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mNextPage);
        mHandler.postDelayed(mNextPage, mInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
