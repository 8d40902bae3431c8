package galrania.smart.system;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import galrania.smart.common.GodevConstants;

/**
 * Keeps GogoCoreService alive: starts it again when it announces its stop, and announces its own
 * stop so the core service starts it again.
 */
public class WatchDogService extends Service {

	private BroadcastReceiver coreStopReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		coreStopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startService(new Intent(WatchDogService.this, GogoCoreService.class));
			}
		};
		// Registered on the context, not the local manager, so the stop signal must come through
		// Context.sendBroadcast.
		registerReceiver(coreStopReceiver, new IntentFilter(GodevConstants.GOGOCORESERVICE_STOP));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(coreStopReceiver);
		sendBroadcast(new Intent(GodevConstants.WATCHDOGSERVICE_STOP));
	}
}
