/*
 * Runs the Wi-Fi setup wizard from one starting state, built by setUp. Wi-Fi is on, the phone is
 * on "Home", the core service is started and WifiConfigActivity is resumed. The phone side is
 * played by changing the shadow WifiManager and ConnectivityManager (phoneOn, wifiConnected). The
 * doorbell side is played by calling the service's callbacks OnSearchRecv, OnP2pConnectRecv and
 * OnMessageRecv. Results are read from the network the app last asked the phone to join, the P2P
 * calls, toasts, dialogs and popup windows. The service works on threads of its own, so waits poll
 * with TestSupport.idleUntil rather than one idle.
 */
package com.galrania.gbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import galrania.smart.common.GodevConstants;
import galrania.smart.nativecaller.P2pLibrary;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.GogoCoreService;
import galrania.smart.system.SystemValue;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The Wi-Fi setup wizard, run as a user would: the phone is on the home network "Home", the
 * system and the doorbell are played through the shadows and the service's public callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigActivityTest {

	private static final String DID = "GBELL000001ABCDE";
	/**
	 * The application context, used both for system services and for global broadcasts.
	 */
	private Context app;
	private WifiManager wifi;
	private GogoCoreService core;
	/**
	 * Kept so tests can pause, stop, restart and resume the same activity; the picker test
	 * replaces it with a fresh build.
	 */
	private ActivityController<WifiConfigActivity> controller;
	private WifiConfigActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Must come before the build, since the activity reads the current network when it starts.
		phoneOn("Home");
		core = TestSupport.startCore();
		controller = Robolectric.buildActivity(WifiConfigActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void setsUpFoundDoorbellOnHomeNetwork() throws Exception {
		// Three networks are visible; only the first two are offered later, so "Other" is left
		// out.
		wifiConnected(scan("GBELL_1234"), scan("TOP5678"), scan("Other"));

		// Done clicked before any password is typed must open no dialog.
		activity.findViewById(R.id.done).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// the phone is still on its previous network at the first checks
		phoneOn("Cafe");
		// The join request uses the SSID field's text, stored with quotes as WifiConfiguration
		// SSIDs are.
		testPassword("secret");
		assertEquals("\"Home\"", lastJoined());
		// This waits in real time rather than looper time, then runs whatever is due; while the
		// phone is still on "Cafe", no toast may have appeared yet.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Back on "Home", so the next check sees the phone on the network it was asked to join.
		phoneOn("Home");
		// The progress dialog is kept so the wait can spot a different dialog replacing it.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// the device Wi-Fi scan really takes two 10 s rounds
		assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress, 30000));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		Adapter adapter = list.getListView().getAdapter();
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			listed.add(adapter.getItem(i));
		}
		// The order of the scan results is kept in the list.
		assertEquals(Arrays.asList("GBELL_1234", "TOP5678"), listed);

		// Picking an entry makes the app ask the phone to join that doorbell network.
		shadowOf(list).clickOnItem(0);
		assertEquals("\"GBELL_1234\"", lastJoined());

		phoneOn("GBELL_1234");
		// A global, not local, broadcast: the phone's connectivity change reaches the app's
		// receiver, which then starts the device search recorded as "search 7".
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(TestSupport.idleUntil(() -> P2pLibrary.calls.contains("search 7"), 5000));

		// The doorbell answers with a dashed id; the expected connect uses the id without dashes,
		// and with no saved devices the new one is named GBell1.
		core.OnSearchRecv("GBELL-000001-ABCDE", 0, "00:11:22:33:44:55", "GBELL");
		assertTrue(TestSupport.idleUntil(() -> P2pLibrary.calls.contains("connect " + DID), 5000));
		assertEquals("GBell1", SystemValue.getCameraParamsBean(DID).getName());

		// After the connect report the service sends a type 1 login; a result of 0 then leads to
		// the type 22 message with "Home" and the typed password.
		core.OnP2pConnectRecv(DID, 0, 12);
		assertTrue(TestSupport.idleUntil(() -> sent("{\"type\":1,"), 5000));
		core.OnMessageRecv(0, DID, "{\"type\":1,\"check_user\":{\"result\":0}}");
		assertTrue(TestSupport.idleUntil(() -> sent("{\"type\":22,\"wifi\":{\"ssid\":\"Home\",\"key\":\"secret\"}}"), 5000));
		// the success is shown 3 s after the send
		assertTrue(TestSupport.idleUntil(() -> {
			// The success is posted with a delay on the looper clock, so each poll moves that
			// clock 3 s on, until the activity finishes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return activity.isFinishing();
		}, 5000));
		assertEquals(activity.getString(R.string.wifi_config_hint_msg_4), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noDoorbellWifiIsReportedAfterComingBackFromAnotherScreen() throws Exception {
		// Only a network named "Other" is visible, so no doorbell network can be found.
		wifiConnected(scan("Other"));
		testPassword("secret");
		// Pausing and stopping and then resuming acts like a return from another screen; the
		// search must still end with the hint_msg_7 toast.
		controller.pause().stop();
		controller.restart().resume();

		assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
		assertEquals(activity.getString(R.string.wifi_config_hint_msg_7), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkJoinedInTheWifiPickerIsReadOnReturn() throws Exception {
		// Wi-Fi is off and there is no connection info, so the new activity starts the system
		// picker at once.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		controller = Robolectric.buildActivity(WifiConfigActivity.class).setup();
		activity = controller.get();
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());

		// Acts as the user joining "Rosenweg" in the picker; on return the field shows it, and no
		// second picker starts, because the first was already popped.
		wifi.setWifiEnabled(true);
		phoneOn("Rosenweg");
		controller.pause().stop();
		controller.restart().resume();

		assertEquals("Rosenweg", ((EditText) activity.findViewById(R.id.et_ssid)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyWifiNameIsReportedAndNothingJoined() {
		((EditText) activity.findViewById(R.id.et_ssid)).setText("");
		testPassword("secret");

		assertEquals(activity.getString(R.string.ssid_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
	}

	@Test
	public void passwordThatNeverConnectsFailsAfterTenSeconds() throws Exception {
		testPassword("wrong");
		// Worked numbers: without a restart the first attempt would fail 4 s after the retry. No
		// toast at 9 s after the retry, then verify_fail at 10 s, shows that the retry started a
		// timer of its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// a retry gets ten seconds of its own
		testPassword("wrong");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(activity.getString(R.string.verify_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongAdminPasswordIsAskedForAndSaved() throws Exception {
		// This time the found id has no dashes; the wait covers the service creating the device's
		// entry on its own thread.
		core.OnSearchRecv(DID, 0, "00:11:22:33:44:55", "GBELL");
		assertTrue(TestSupport.idleUntil(() -> SystemValue.getCameraParamsBean(DID) != null, 5000));

		// Login result -3 makes the app ask for the admin password in a popup window, which is
		// found through the window manager, not through ShadowDialog.
		core.OnMessageRecv(0, DID, "{\"type\":1,\"check_user\":{\"result\":-3}}");
		assertTrue(TestSupport.idleUntil(() -> popup() != null, 5000));
		View popup = popup();
		assertEquals(activity.getString(R.string.wifi_config_hint_input_admin_pwd),
				((TextView) popup.findViewById(R.id.title)).getText().toString());
		((EditText) popup.findViewById(R.id.popup_create_group_edittext_pass)).setText("admin123");
		popup.findViewById(R.id.popup_create_group_create).performClick();

		// The typed password is stored on the device's entry while the default name stays
		// unchanged.
		assertTrue(TestSupport.idleUntil(() -> "admin123".equals(SystemValue.getCameraParamsBean(DID).getPwd()), 5000));
		assertEquals("GBell1", SystemValue.getCameraParamsBean(DID).getName());
	}

	@Test
	public void foundDoorbellTakesLowestFreeDefaultName() throws Exception {
		// The existing names are GBell3 and GBell1, so the lowest free number is 2 and the found
		// doorbell becomes GBell2.
		addDevice("GBELL000002BBBBB", "GBell3");
		addDevice("GBELL000003CCCCC", "GBell1");

		core.OnSearchRecv(DID, 0, "00:11:22:33:44:55", "GBELL");

		assertTrue(TestSupport.idleUntil(() -> SystemValue.getCameraParamsBean(DID) != null, 5000));
		assertEquals("GBell2", SystemValue.getCameraParamsBean(DID).getName());
	}

	private void phoneOn(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 2}));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * Marks Wi-Fi as the connected, active network and sets the scan results the app reads.
	 */
	private void wifiConnected(ScanResult... scans) {
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf(cm).setActiveNetworkInfo(connected);
		shadowOf(wifi).setScanResults(Arrays.asList(scans));
	}

	/**
	 * Only the SSID is set; the other ScanResult fields keep their defaults.
	 */
	private static ScanResult scan(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		return result;
	}

	/**
	 * Only the password is typed; the SSID field keeps what the activity prefilled ("Home") unless
	 * a test changed it.
	 */
	private void testPassword(String password) {
		((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
		activity.findViewById(R.id.done).performClick();
	}

	/** The SSID of the network the app last asked the phone to join. */
	private String lastJoined() {
		// The pair's first value is the id of the network last enabled, which is looked up to its
		// configuration; if nothing was enabled this throws, so call it only after a join.
		return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
	}

	private static boolean sent(String json) {
		// a copy, as the library's calls are recorded from other threads
		return new ArrayList<String>(P2pLibrary.calls).stream().anyMatch(c -> c.startsWith("send " + DID + " " + json));
	}

	private View popup() {
		// Returns null until a window holding the password field is shown, so callers poll it.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (view.findViewById(R.id.popup_create_group_edittext_pass) != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Adds a device by local broadcast (type 1), with user "admin" and an empty password; the
	 * service handles it on its own thread.
	 */
	private static void addDevice(String did, String name) {
		Intent intent = new Intent(GodevConstants.DEL_ADD_MODIFY_CAMERA);
		intent.putExtra("type", 1);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_name", name);
		intent.putExtra("camera_user", "admin");
		intent.putExtra("camera_pwd", "");
		GogoAppInfo.lbm.sendBroadcast(intent);
	}
}
