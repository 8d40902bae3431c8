package galrania.smart.system;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application: owns the local broadcast manager every part of the app talks through, and
 * starts the core service when the process starts.
 */
public class GogoAppInfo extends Application {

	public static LocalBroadcastManager lbm;
	private static boolean appRunStatus = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the process runs any service or receiver, so they can use lbm without
		// a null check.
		lbm = LocalBroadcastManager.getInstance(this);
		startService(new Intent(this, GogoCoreService.class));
	}

	public static void setAppRunStatus(boolean status) {
		appRunStatus = status;
	}
}
