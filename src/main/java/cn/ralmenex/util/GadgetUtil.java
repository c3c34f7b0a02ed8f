/*
 * Static helpers shared by the app: centered toasts, a version-aware AsyncTask launcher, duration
 * text, a mobile number check, decimal-exact arithmetic, image URLs on the configured image
 * server, a click pulse animation and bitmap loading from a URI. They hold no state, and only
 * getImageUrlBySize calls another of them.
 */
package cn.ralmenex.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.ralmenex.config.AppConfig;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GadgetUtil {
	
	/**  
	 * @Title: showShortToastCenter 
	 * @Description: 居中显示短时Toast
	 * @param context
	 * @param text
	 * @return void
	 * @throws 
	 */
	public static void showShortToastCenter(Context context,CharSequence text)
	{
		Toast shortToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		shortToast.setGravity(Gravity.CENTER, 0, 0);  
		shortToast.show();
	}
	/**  
	 * @Title: showLongToastCenter 
	 * @Description: 居中显示长时Toast
	 * @param context
	 * @param text
	 * @return void
	 * @throws 
	 */
	public static void showLongToastCenter(Context context,CharSequence text)
	{
		Toast longToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		longToast.setGravity(Gravity.CENTER, 0, 0);  
		longToast.show();
	}
	
	/**  
	 * @Title: showNetWorkError 
	 * @Description: 居中提示网络错误
	 * @param context
	 * @return void
	 * @throws 
	 */
	public static void showNetWorkError(Context context)
	{
		Toast shortToast = Toast.makeText(context, "网络无法连接", Toast.LENGTH_SHORT);
		shortToast.setGravity(Gravity.CENTER, 0, 0);  
		shortToast.show();
	}
	/**  
	 * @Title: showServerError 
	 * @Description: 居中提示服务器错误
	 * @param context
	 * @return void
	 * @throws 
	 */
	public static void showServerError(Context context)
	{
		Toast shortToast = Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT);
		shortToast.setGravity(Gravity.CENTER, 0, 0);  
		shortToast.show();
	}
	
	

	@SuppressLint("NewApi") 
	public static void executeTask(final AsyncTask<Void, Void, Void> task) {
		// From Honeycomb on, plain execute() queues tasks one at a time on a shared serial
		// executor, so the thread pool executor is chosen there to let this task run beside
		// others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
	
	/**
	 * Integer division splits the time into hours, minutes and seconds and drops leftover
	 * milliseconds. Zero hours or minutes are left out but seconds always appear, so 3,725,000 ms
	 * gives 1小时2分5秒 and 65,000 ms gives 1分5秒.
	 */
	public static String longToTime(long time)
	{
		String temp = "";
		int h = (int) (time / (1000*60*60));
		time = time % (1000*60*60);
		int m = (int) (time / (1000*60));
		time = time % (1000*60);
		int s = (int) (time / 1000);
		if(h > 0)
		{
			temp = temp + h + "小时";
		}
		if(m > 0)
		{
			temp = temp + m + "分";
		}
		return temp + s + "秒";
	}
	/**
	 * Writes every unit even when it is zero, so 5,000 ms gives 0小时0分5秒.
	 */
	public static String longToTime2(long time)
	{
		int h = (int) (time / (1000*60*60));
		time = time % (1000*60*60);
		int m = (int) (time / (1000*60));
		time = time % (1000*60);
		int s = (int) (time / 1000);
		
		return h + "小时" + m + "分" + s + "秒";
	}
	
	
	/**
	 * 手机号验证
	 * 
	 * @param mobiles
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits that start with 13 plus any digit, 15 plus any digit but 4, or
		// 18 plus 0 or 5 to 9.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Double.toString gives each operand's shortest decimal form, so 0.1 + 0.2 returns 0.3 rather
	 * than 0.30000000000000004; mul works the same way.
	 */
	public static double add(double v1,double v2){
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}
	
	public static double mul(double d1,double d2){
		BigDecimal b1 = new BigDecimal(Double.toString(d1));
		BigDecimal b2 = new BigDecimal(Double.toString(d2));
		return b1.multiply(b2).doubleValue();
	}
	
	/**
	 * Accepts whatever Double.parseDouble does, such as "NaN" or " 1.5 ". A null string throws
	 * NullPointerException, which this catch does not handle.
	 */
	public static boolean isDouble(String str)
	{
		boolean temp = false;
		try {
			Double.parseDouble(str);
			temp = true;
		} catch (NumberFormatException e) {
			temp = false;
		}
		
		return temp;
	}
	
	/**  
	 * @Title: getImageUrl 
	 * @Description: 获取图片url
	 * @param image_url
	 * @return String
	 * @throws 
	 */
	public static String getImageUrl(String image_url) {
		// Drops one trailing comma, so "a.jpg," becomes "a.jpg". A lone "," is kept because the
		// length must exceed 1.
		if(image_url.length() > 1 && image_url.charAt(image_url.length() - 1) == ',')
		{
			image_url = image_url.substring(0, image_url.length() - 1);  
		}
		return AppConfig.APP_SERVER_IMAGE + image_url;
	}

	/**  
	 * @Title: getImageUrlBySize 
	 * @Description: 获取指定大小的图片url
	 * @param image_url
	 * @return String
	 * @throws 
	 */
	public static String getImageUrlBySize(String image_url,int size) {

		return getImageUrl(image_url) + "?imageView/1/w/" + size;
	}
	
	/**  
	 * @Title: scalePointView 
	 * @Description: 获取指定View的点击效果动画
	 * @param pointView
	 * @return void
	 * @throws 
	 */
	public static void scalePointView(View pointView) {
		// Both axes grow to 1.5 times their size and back together over 500 ms.
		AnimatorSet animatorSet = new AnimatorSet();
		
		Animator animatorX = ObjectAnimator.ofFloat(pointView, "scaleX", new float[]{1.0F,1.5F,1.0F});
		Animator animatorY = ObjectAnimator.ofFloat(pointView, "scaleY", new float[]{1.0F,1.5F,1.0F});
		animatorSet.playTogether(animatorX,animatorY);
		animatorSet.setDuration(500).start();
	}
	
	public static Bitmap getBitmapFromUri(Bitmap bm, Uri uri, Context context){
		ContentResolver contentResolver = context.getContentResolver();
		try {
			// The old bitmap is recycled before loading starts, so callers must stop using it even
			// when this method returns null.
			if(bm != null) {
				bm.recycle();
			}
			InputStream stream = contentResolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
