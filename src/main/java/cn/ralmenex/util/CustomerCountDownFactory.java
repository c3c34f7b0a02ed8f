package cn.ralmenex.util;

import android.os.Handler;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

/**
 * Drives a per-second refresh of every registered TextView. Each view's tag must hold a Long
 * deadline in epoch milliseconds, or run() fails on the cast.
 */
public class CustomerCountDownFactory implements Runnable {	
	
	/** 是否已开始 */
	boolean isStart = false;
	
	private HashSet<TextView> mTextViews = new HashSet<TextView>();
	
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
			Handler mClockHandler = new Handler();
			mClockHandler.post(this);
		}
	}

	@Override
	public void run() {
		
		for(TextView tv : mTextViews)
		{
			long t = (Long) tv.getTag() - System.currentTimeMillis();
		    
			SimpleDateFormat format = new SimpleDateFormat("HH小时mm分ss秒", Locale.CHINA);
			String temp = format.format(t);
			tv.setText(temp);
		}
		
		// 每秒刷新一次
		if(!mTextViews.isEmpty())
		{
			// Views are never removed, so once the set holds one view this re-posts every second.
			mClockHandler.postDelayed(this, 1000);
		}
	}
	
}
