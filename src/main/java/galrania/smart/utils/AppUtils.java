package galrania.smart.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {

	/**
	 * Whether a service of this class name is running in the system.
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 running services, so a match beyond them returns false.
		// serviceName is the full class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
}
