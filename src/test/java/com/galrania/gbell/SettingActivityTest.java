/*
 * Drives SettingActivity through Robolectric. Each menu test builds the activity with a device id
 * and name, clicks views by id, and then checks three things: the intent it starts, the messages
 * recorded in P2pLibrary.calls, and whether it is finishing. Dialog answers go through answer, so
 * the button's listener has run before anything is asserted. The last test drives the core service
 * instead: it registers the device by local broadcast, feeds it a type 27 push and reads the
 * screen started from the application. setUp clears the process-wide statics first, because every
 * test shares them.
 */
package com.galrania.gbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import galrania.smart.common.GodevConstants;
import galrania.smart.nativecaller.P2pLibrary;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.GogoCoreService;
import galrania.smart.system.SystemValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings menu: its screens, back, reboot and reset; and the screen a push opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Sent as the "cameraid" extra and expected inside recorded calls; the reset test slices its
	 * length off a call string, so that length matters.
	 */
	private static final String DID = "GBELL000001ABCDE";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * setup() runs create, start and resume, so the returned menu's views are attached and
	 * clickable.
	 */
	private static SettingActivity menu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		intent.putExtra("cameraid", DID);
		intent.putExtra("camera_name", "Front door");
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** Clicks the dialog's button and lets its click reach the listener. */
	private static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Without this idle the assertions that follow could run before the dialog's listener,
		// seeing no call and an unfinished menu.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonOpensItsScreenWithTheDeviceAndBackCloses() {
		SettingActivity menu = menu();

		// The shadow records the started intent instead of launching it; getNextStartedActivity
		// pops that record.
		menu.findViewById(R.id.setting_wifi).performClick();

		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingWifiActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(DID, opened.getStringExtra("cameraid"));
		// The name is checked by what the started screen shows, not by reading an extra on the
		// intent.
		SettingWifiActivity wifi = Robolectric.buildActivity(SettingWifiActivity.class, opened).setup().get();
		assertEquals("Front door", ((TextView) wifi.findViewById(R.id.tv_camera_setting)).getText().toString());

		menu.findViewById(R.id.back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rebootIsSentOnlyAfterOkAndRebootBackClosesTheMenu() {
		SettingActivity menu = menu();

		menu.findViewById(R.id.setting_reboot).performClick();
		// Cancelling first must leave no call and an open menu, so the later send is shown to come
		// from OK alone.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(P2pLibrary.calls.isEmpty());
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.setting_reboot).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Comparing the whole list's toString checks that exactly one call was made, carrying the
		// device id and type 12.
		assertEquals("[send " + DID + " {\"type\":12}]", P2pLibrary.calls.toString());
		assertTrue(menu.isFinishing());

		// A second menu, built after the first has finished, checks that the SETTING_REBOOT_BACK
		// broadcast closes any open menu; the idle delivers the broadcast, which the local manager
		// hands over through the main looper.
		SettingActivity other = menu();
		GogoAppInfo.lbm.sendBroadcast(new Intent(GodevConstants.SETTING_REBOOT_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void resetSendsALevelTwoAlarmFromNowForFiveMinutes() throws Exception {
		SettingActivity menu = menu();
		// Hours and minutes with no separator, for example "1020" for 10:20.
		SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
		// Times are taken before the click and after the answer, so a minute that rolls over
		// during the click still matches one of them.
		String before = hhmm.format(new Date());

		menu.findViewById(R.id.setting_reset).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);

		String after = hhmm.format(new Date());
		String sent = P2pLibrary.calls.get(0);
		assertTrue(sent, sent.startsWith("send " + DID + " "));
		// The offset skips "send " (5 characters), the id (16) and one space, so the JSON starts
		// at index 22.
		JsonObject message = JsonParser.parseString(sent.substring(6 + DID.length())).getAsJsonObject();
		assertEquals(13, message.get("type").getAsInt());
		JsonObject alarm = message.getAsJsonObject("alarm");
		assertEquals(2, alarm.get("nLevel").getAsInt());
		String start = alarm.get("nStart").getAsString();
		assertTrue(start, start.equals(before) || start.equals(after));
		// Parsing "HHmm" yields a time on the epoch day, so "1020" plus 300000 ms formats as
		// "1025", and "2358" wraps to "0003".
		long fiveLater = hhmm.parse(start).getTime() + 5 * 60 * 1000;
		assertEquals(hhmm.format(new Date(fiveLater)), alarm.get("nStop").getAsString());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void pushOpensMiniListeningScreenShowingTheDevice() throws Exception {
		// startCore consumes the service intent the application queued on start-up.
		GogoCoreService core = TestSupport.startCore();
		Intent add = new Intent(GodevConstants.DEL_ADD_MODIFY_CAMERA);
		add.putExtra("type", 1);
		add.putExtra("cameraid", DID);
		add.putExtra("camera_name", "Front door");
		// The service handles the add on its own thread, hence the polling wait on devList rather
		// than one idle.
		GogoAppInfo.lbm.sendBroadcast(add);
		assertTrue(TestSupport.idleUntil(() -> !SystemValue.devList.isEmpty(), 5000));

		// The push is called on the service directly; with SystemValue.logToMain left false by
		// reset, info type 1 opens the mini screen.
		core.OnMessageRecv(0, DID, "{\"type\":27,\"info\":{\"type\":1,\"timestamp\":\"1700000000\","
				+ "\"szDate\":\"2024-05-01 10:20:30\"}}");

		// The screen is started from the service's context, so it is read from the application's
		// shadow, not an activity's.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ListeningMiniActivity.class.getName(), opened.getComponent().getClassName());
		ListeningMiniActivity screen = Robolectric.buildActivity(ListeningMiniActivity.class, opened).setup().get();
		assertEquals("Front door", ((TextView) screen.findViewById(R.id.tv_doorbell_name)).getText().toString());
		assertEquals("2024-05-01 10:20:30",
				((TextView) screen.findViewById(R.id.tv_doorbell_call_time)).getText().toString());
	}
}
