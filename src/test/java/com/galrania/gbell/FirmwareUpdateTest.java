package com.galrania.gbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import galrania.smart.nativecaller.P2pLibrary;
import galrania.smart.stubs.DoorbellCgi;
import galrania.smart.stubs.UpdateServer;
import galrania.smart.system.GogoCoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The update button: the doorbell answers through the service's callbacks, the update server and
 * the doorbell's upgrade CGI run on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

	private static final String DID = "GBELL000001ABCDE";
	private UpdateServer server;
	private DoorbellCgi cgi;

	@Before
	public void setUp() throws Exception {
		// Clears the shared state that an earlier test left behind.
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		// Both are null in the test that starts neither server.
		if (server != null) {
			server.close();
		}
		if (cgi != null) {
			cgi.close();
		}
	}

	/** Opens the menu, clicks update and lets the doorbell answer (network only if asked). */
	private SettingActivity clickUpdate(boolean networkReply) throws Exception {
		GogoCoreService core = TestSupport.startCore();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		intent.putExtra("cameraid", DID);
		intent.putExtra("camera_name", "Front door");
		SettingActivity menu = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

		menu.findViewById(R.id.setting_new_var).performClick();

		// The test replies only after both the type 19 and type 2 requests have gone out, so each
		// reply answers a request the screen has already made.
		assertTrue(TestSupport.idleUntil(() -> P2pLibrary.calls.contains("send " + DID + " {\"type\":19}")
				&& P2pLibrary.calls.contains("send " + DID + " {\"type\":2}"), 5000));
		if (networkReply) {
			core.OnMessageRecv(0, DID, "{\"type\":19,\"network\":{\"ip\":\"127.0.0.1\"}}");
		}
		// "1.0" is the installed version that is sent to the update server.
		core.OnMessageRecv(0, DID, "{\"type\":2,\"bell\":{\"szVersion\":\"1.0\"}}");
		return menu;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the update popup and clicks its yes button. */
	private static void confirm() throws Exception {
		assertTrue(TestSupport.idleUntil(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.btn_yes) != null, 10000));
		popup().getContentView().findViewById(R.id.btn_yes).performClick();
	}

	private static boolean toastIs(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerFirmwareIsDownloadedAndUploadedToTheDoorbell() throws Exception {
		// The 70000 bytes span many 1024-byte chunks. i*31 cast to byte varies from byte to byte
		// (for example, i=9 gives 279, stored as 23), so a dropped or reordered chunk fails
		// assertArrayEquals.
		byte[] firmware = new byte[70000];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) (i * 31);
		}
		server = new UpdateServer(8629, firmware, "1.1");
		cgi = new DoorbellCgi(81);
		SettingActivity menu = clickUpdate(true);

		confirm();

		assertTrue(TestSupport.idleUntil(() -> toastIs(R.string.updata_ok), 15000));
		assertArrayEquals(firmware, cgi.body);
		// The server must log exactly two requests in this order: the "<did>&<version>" query,
		// then the "OK=<did>" report.
		assertEquals("[" + DID + "&1.0, OK=" + DID + "]", server.log.toString());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void sameVersionOnTheServerReportsUpToDate() throws Exception {
		// The server offers "1.0", equal to the version the doorbell reports.
		server = new UpdateServer(8629, new byte[1], "1.0");
		clickUpdate(true);

		confirm();

		assertTrue(TestSupport.idleUntil(() -> toastIs(R.string.update_titl_update_no_show), 10000));
	}

	@Test
	public void missingNetworkReplyReportsItAndShowsNoPopup() throws Exception {
		// No network reply is sent and no servers are started, so the flow must stop before the
		// popup appears.
		clickUpdate(false);

		assertTrue(TestSupport.idleUntil(() -> toastIs(R.string.update_titl_update_show), 10000));
		assertFalse(popup().isShowing());
	}
}
