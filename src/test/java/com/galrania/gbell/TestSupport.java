package com.galrania.gbell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import galrania.smart.nativecaller.P2pLibrary;
import galrania.smart.system.DataBaseHelper;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.GogoCoreService;
import galrania.smart.system.SystemValue;
import galrania.smart.utils.GodevDBManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: a fresh process state, the core service started as Android starts it,
 * and waiting for background threads while the main looper runs.
 */
public class TestSupport {

	/** Clears what a previous test left in the process-wide statics. */
	public static void reset() throws Exception {
		SystemValue.devList.clear();
		SystemValue.logToMain = false;
		P2pLibrary.calls.clear();
		// Nulling the database singletons makes the next getInstance open a database for this
		// test's application, not the last one's.
		setStatic(DataBaseHelper.class, "instance", null);
		setStatic(GodevDBManager.class, "instance", null);
		// The login retry counter would otherwise carry tries over from an earlier test.
		setStatic(GogoCoreService.class, "conn_status_cnt", 0);
		// Drops listeners a previous test registered.
		GogoCoreService.RegisterMessage(null);
		GogoCoreService.RegisterSearch(null);
		// the broadcast manager is a process singleton: give this test's application its own
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		// The app sends and registers through this field, so it must point at the new instance.
		GogoAppInfo.lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		// Lets private fields be written too.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The core service, created and started from the intent the application started it with. */
	public static GogoCoreService startCore() {
		// Consumes the queued start. A second call without a new start finds no intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(GogoCoreService.class, intent).create().startCommand(0, 1).get();
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		// Background threads run in wall-clock time, so the limit is real milliseconds. The
		// condition is checked after each looper run and 20 ms sleep. A timeout returns false and
		// does not throw.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
