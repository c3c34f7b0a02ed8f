/*
 * Turns an opened push notification into a trip to MainActivity. onReceive ignores every other
 * action, sets the shared JPUSH_TO_MAIN flag, then starts MainActivity.
 */
package cn.ralmenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.ui.activity.MainActivity;

/**
 * Gets the push service's broadcast when the user opens a push notification, and opens
 * MainActivity, which shows the Mine tab when JPUSH_TO_MAIN is set.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Set before the start so the flag is already true when MainActivity reads it.
			IntentConstant.JPUSH_TO_MAIN = true;
			Intent intentMain = new Intent(context, MainActivity.class);
			// A receiver has no task of its own; the screens above MainActivity are closed.
			intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intentMain);
		}
	}
}
