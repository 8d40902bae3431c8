package galrania.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galrania.smart.common.GodevConstants;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.GogoCoreService;

/**
 * Starts GogoCoreService on boot and on screen on or off, and tells the app of each network
 * change as NETWORK_WIFI, MOBILENETWORK_FAST or NETWORK_NO.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// This default stands when there is no active network or it is not yet connected.
			String action = GodevConstants.NETWORK_NO;
			if (info != null && info.isConnected()) {
				action = info.getType() == ConnectivityManager.TYPE_WIFI ? GodevConstants.NETWORK_WIFI
						: GodevConstants.MOBILENETWORK_FAST;
			}
			// lbm is set in GogoAppInfo.onCreate, which Android runs before any receiver in the
			// process.
			GogoAppInfo.lbm.sendBroadcast(new Intent(action));
		}
		// Runs for every action received, connectivity changes included.
		context.startService(new Intent(context, GogoCoreService.class));
	}
}
