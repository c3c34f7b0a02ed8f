/*
 * A ScrollView whose interception of child touches can be switched off for all instances through
 * the static IS_INTERCEPT. When the flag is clear it intercepts as ScrollView does. When the flag
 * is set, onInterceptTouchEvent returns false so children keep every gesture, and onTouchEvent
 * always claims the events that reach it.
 */
package cn.ralmenex.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MScrollview extends ScrollView{
	/**
	 * Static, so setting it changes interception for every instance at once.
	 */
	public static boolean IS_INTERCEPT = false; 
	public MScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MScrollview(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false whenever IS_INTERCEPT is set, so children receive the whole gesture.
		boolean result = false;
		// While set, child touches are never intercepted, but DOWN and CANCEL are still passed to
		// this view's own touch handling.
		if(!IS_INTERCEPT){
			result = super.onInterceptTouchEvent(ev);
		}
		else{
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(ev);
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Always reports the event as consumed, so touches never go on to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		return  true;
	}
	
}
