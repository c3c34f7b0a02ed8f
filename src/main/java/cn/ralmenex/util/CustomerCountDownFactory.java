package cn.ralmenex.util;

import android.os.Handler;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Drives a per-second refresh of every registered TextView. Each view's tag must hold a Long
 * deadline in epoch milliseconds, or run() fails on the cast.
 */
public class CustomerCountDownFactory implements Runnable {	
	
	/** 是否已开始 */
	boolean isStart = false;
	
	private Set<TextView> mTextViews = Collections.newSetFromMap(new WeakHashMap<TextView, Boolean>());
	
	final Handler mClockHandler = new Handler();
	
	public void putTextView(TextView tv)
	{
		mTextViews.add(tv);
	}

	public void start()
	{
		// The flag stops a second start() from queuing a second refresh chain.
		if(!isStart)
		{
			isStart = true;
			mClockHandler.post(this);
		}
	}

	@Override
	public void run() {
		
		for(TextView tv : mTextViews)
		{
			long t = (Long) tv.getTag() - System.currentTimeMillis();
		    
			// the time left, in whole hours, minutes and seconds
			String temp = String.format(Locale.CHINA, "%02d小时%02d分%02d秒", t / 3600000, t / 60000 % 60, t / 1000 % 60);
			tv.setText(temp);
		}
		
		// 每秒刷新一次
		if(!mTextViews.isEmpty())
		{
			// The set holds its views weakly, so it empties once their screens are gone.
			mClockHandler.postDelayed(this, 1000);
		}
		else
		{
			// stopped: the next start() begins again
			isStart = false;
		}
	}
	
}
