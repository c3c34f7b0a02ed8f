package cn.ralmenex.ui.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ralmenex.util.GadgetUtil;

public class CustomerCountDownTextView extends TextView{
	public static final int FULL_MODE = 0;
	public static final int SIMPLE_MODE = 1;
	
	
	private int mMode = FULL_MODE;
	private MyCount mMyCount = null;
	private String mStopStr = "已过期";
	
	private OnTimeFinish mOnTimeFinish;
	public CustomerCountDownTextView(Context context) {
		super(context);
	}

	public CustomerCountDownTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomerCountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Any earlier timer is cancelled so only one updates the text. A negative duration then only
	 * shows the stop text, and OnTimeFinish is not called. Otherwise the new timer ticks every
	 * 1000 ms.
	 */
	public void start(long millisInFuture){
		if(mMyCount != null){
			mMyCount.cancel();
		}
		if(millisInFuture < 0){
			setText(mStopStr);
		}
		else{
			mMyCount = new MyCount(millisInFuture, 1000);
			mMyCount.start();
		}
	}
	
	/**
	 * Stop text and mode are stored before starting, so the first tick and the finish already use
	 * them.
	 */
	public void start(long millisInFuture,String stopStr, int mode){
		mStopStr = stopStr;
		mMode = mode;
		start(millisInFuture);
	}

	
	
	public void setOnFinishedListener(OnTimeFinish onTimeFinish){
		this.mOnTimeFinish = onTimeFinish;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Every screen that shows this view starts it again with a new view.
		if(mMyCount != null){
			mMyCount.cancel();
		}
		super.onDetachedFromWindow();
	}
	

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setText(mStopStr);
			if(mOnTimeFinish != null){
				mOnTimeFinish.finished();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String timeString;
			// FULL_MODE formats with longToTime2. Any other mode value falls back to longToTime.
			if(mMode == FULL_MODE){
				timeString = GadgetUtil.longToTime2(millisUntilFinished);
			}
			else{
				timeString = GadgetUtil.longToTime(millisUntilFinished);
			}
			setText(timeString);
		}
	}

	
	
	
	
	public interface OnTimeFinish{
		public abstract void finished();
	}
}
