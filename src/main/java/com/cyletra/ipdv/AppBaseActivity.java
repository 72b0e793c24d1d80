package com.cyletra.ipdv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Base for the screens that close together: each registers a receiver for one broadcast, and
 * closeAllActivities sends it so that every registered screen finishes.
 */
public class AppBaseActivity extends Activity {

	public static final String FINISH_ALL_ACTIVITIES_ACTION = "com.cyletra.ipdv.FINISH_ALL_ACTIVITIES";
	private final BroadcastReceiver baseActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void registerBaseActivityReceiver() {
		IntentFilter filtro = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(baseActivityReceiver, filtro, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(baseActivityReceiver, filtro);
		}
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	protected void closeAllActivities() {
		sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTION).setPackage(getPackageName()));
	}
}
