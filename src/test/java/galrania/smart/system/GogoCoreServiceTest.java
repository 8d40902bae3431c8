/*
 * Tests GogoCoreService without the native library. P2pLibrary records each call as a string in
 * P2pLibrary.calls, and the tests call the service's library callbacks directly. Requests reach
 * the service as local broadcasts through GogoAppInfo.lbm. The service hands much of that work to
 * a looper thread reached through its private handler field. Before comparing calls, drain
 * therefore idles the main looper and waits until that thread has run a marker posted behind the
 * earlier work. listen gathers outgoing broadcasts into got; the proxy from recorder gathers
 * listener calls into heard. start clears the start-up calls, so each test begins with an empty
 * list.
 */
package galrania.smart.system;

import static galrania.smart.common.GodevConstants.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galrania.gbell.ListeningActivity;
import com.galrania.gbell.ListeningMiniActivity;
import com.galrania.gbell.TestSupport;
import com.google.gson.Gson;

import galrania.smart.bean.CameraParamsBean;
import galrania.smart.itf.IAudio;
import galrania.smart.itf.IIMage;
import galrania.smart.itf.IMessage;
import galrania.smart.itf.ISearchDevice;
import galrania.smart.itf.IVideo;
import galrania.smart.nativecaller.P2pLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The core service as the app and the P2P library drive it: local broadcasts in, the library's
 * callbacks called as the library calls them, P2pLibrary.calls and broadcasts out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GogoCoreServiceTest {

	/**
	 * B serves as the new id when a camera is edited and as an id with no saved camera when a push
	 * arrives.
	 */
	private static final String A = "GBELL000001ABCDE", B = "GBELL000002FGHIJ";
	private static final Gson GSON = new Gson();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by listen's receiver on the main looper, so it is read after an idle.
	 */
	private final List<Intent> got = new ArrayList<>();
	/**
	 * Synchronized, as the recorder may be called off the test thread.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private GogoCoreService core;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void createLoadsSavedCamerasAndUiStartConnectsThem() throws Exception {
		save(A, B);
		core = TestSupport.startCore();
		// The handler field is set once the service's looper thread is running; drain posts to it,
		// so this wait must come first.
		waitFor(() -> ReflectionHelpers.getField(core, "handler") != null);

		// Saved cameras are loaded in the order they were saved, and a WatchDogService start is
		// queued.
		assertEquals(asList(A, B), SystemValue.devList.stream().map(CameraParamsBean::getDid).collect(Collectors.toList()));
		assertTrue(started(WatchDogService.class));
		drain();
		assertEquals("init GBELL", P2pLibrary.calls.get(0));
		P2pLibrary.calls.clear();
		send(APP_UI_START);
		// On UI start the library is initialised again, then each camera is disconnected and
		// reconnected in list order.
		assertCalls("init GBELL", "disconnect " + A, "connect " + A, "disconnect " + B, "connect " + B);
	}

	@Test
	public void destroyStopsEverythingAndWatchdogAndCoreRestartEachOther() throws Exception {
		start(A, B);
		ServiceController<WatchDogService> dog = Robolectric.buildService(WatchDogService.class).create();
		// Clearing the started services lets started() see only a start queued after this point.
		shadowOf(app).clearStartedServices();
		// Destroying the watchdog queues another WatchDogService start.
		dog.destroy();
		waitFor(() -> started(WatchDogService.class));

		Robolectric.buildService(WatchDogService.class).create();
		shadowOf(app).clearStartedServices();
		// The handle is taken before the destroy so the test can check afterwards that the
		// database was closed.
		SQLiteDatabase db = DataBaseHelper.getInstance(app).getWritableDatabase();
		core.onDestroy();
		waitFor(() -> started(GogoCoreService.class));
		// Destroy disconnects each camera, then uninitialises the library, closes the database,
		// empties devList and queues a GogoCoreService start.
		assertEquals(asList("disconnect " + A, "disconnect " + B, "unInit"), P2pLibrary.calls);
		assertFalse(db.isOpen());
		assertTrue(SystemValue.devList.isEmpty());
	}

	@Test
	public void cameraIsAddedEditedAndDeletedAndDuplicateRefused() throws Exception {
		start();
		listen(CAMERA_ADD_REFRESH_UI, CAMERA_EDIT_REFRESH_UI, CAMERA_DEL_REFRESH_UI);
		send(DEL_ADD_MODIFY_CAMERA, "type", 1, "cameraid", A, "camera_name", "Front", "camera_user", "admin", "camera_pwd", "pw");
		// A second add with the same id is refused: the list still has one entry, named "Front".
		send(DEL_ADD_MODIFY_CAMERA, "type", 1, "cameraid", A, "camera_name", "Other", "camera_user", "x", "camera_pwd", "y");
		assertEquals(1, SystemValue.devList.size());
		assertEquals("Front", bean(A).getName());
		// The database write happens off the main thread, so the row is polled for.
		waitFor(() -> cameras().equals(asList("Front " + A + " admin pw")));
		assertCalls("disconnect " + A, "connect " + A);

		// Type 2 edits a camera: the entry for the old id A moves to B with the new fields, B gets
		// a {"type":2} message and is reconnected.
		send(DEL_ADD_MODIFY_CAMERA, "type", 2, "camera_old_id", A, "cameraid", B, "camera_name", "Back", "camera_user", "u", "camera_pwd", "p");
		assertEquals("Back", bean(B).getName());
		waitFor(() -> cameras().equals(asList("Back " + B + " u p")));
		drain();
		// Removed by value, so the test leaves its place among the reconnect calls open.
		assertTrue(P2pLibrary.calls.remove(q("send " + B + " {'type':2}")));
		assertCalls("disconnect " + B, "connect " + B);

		// Type 4 deletes the camera from the list and the database and disconnects it.
		send(DEL_ADD_MODIFY_CAMERA, "type", 4, "cameraid", B);
		assertTrue(SystemValue.devList.isEmpty());
		waitFor(() -> cameras().isEmpty());
		assertCalls("disconnect " + B);
		assertEquals(asList(CAMERA_ADD_REFRESH_UI + A, CAMERA_EDIT_REFRESH_UI + B, CAMERA_DEL_REFRESH_UI + B),
				got.stream().map(i -> i.getAction() + i.getStringExtra("cameraid")).collect(Collectors.toList()));
	}

	@Test
	public void connectionControlBroadcasts() throws Exception {
		start(A, B);
		// Unknown ids cause no calls. Channel stop disconnects one camera. Power save and loss of
		// network disconnect every camera; Wi-Fi reconnects every camera.
		p2p(REFRESH_ALL_DEVICE, null, "disconnect " + A, "connect " + A, "disconnect " + B, "connect " + B);
		p2p(REFRESH_ONE_DEVICE, B, "disconnect " + B, "connect " + B);
		p2p(REFRESH_ONE_DEVICE, "GBELL000009ZZZZZ");
		p2p(P2P_CHANNEL_STOP, A, "disconnect " + A);
		p2p(APP_POWER_SAVE_MODE, null, "disconnect " + A, "disconnect " + B);
		p2p(NETWORK_NO, null, "disconnect " + A, "disconnect " + B);
		p2p(NETWORK_WIFI, null, "disconnect " + A, "connect " + A, "disconnect " + B, "connect " + B);
		SystemValue.logToMain = true;
		// With logToMain set, loss of network reconnects every camera instead of only
		// disconnecting them.
		p2p(NETWORK_NO, null, "disconnect " + A, "connect " + A, "disconnect " + B, "connect " + B);
	}

	@Test
	public void connectedDeviceIsLoggedInWithStoredUserAndModeIsKept() throws Exception {
		start(A);
		listen(CAMERA_STATUS_CHANGE, CAMERA_CONN_MODE);
		// Connect status 12 sends the login with the saved user and password, stores 12 and
		// broadcasts it twice.
		core.OnP2pConnectRecv(A, 0, 12);
		assertCalls(q("send " + A + " {'type':1,'check_user':{'user':'admin','password':'pw','result':0}}"));
		assertEquals(12, bean(A).getStatus());
		assertEquals(asList(12, 12), ints(CAMERA_STATUS_CHANGE, "pppp_status"));

		core.OnP2pConnectRecv(A, 1, 2);
		// The mode broadcast goes through the local manager, which delivers it on the main looper.
		idle();
		assertEquals(2, bean(A).getMode());
		assertEquals(asList(2), ints(CAMERA_CONN_MODE, "dev_conn_mode"));
	}

	@Test
	public void loginRepliesBecomeStatusAndFailuresStopTheChannel() throws Exception {
		start(A);
		listen(CAMERA_STATUS_CHANGE);
		// Each pair maps a login result to the status the test expects: 0 gives 2, -3 gives 10, -1
		// gives 8; only status 2 leaves the channel open.
		int[][] resultToStatus = { { 0, 2 }, { -3, 10 }, { -1, 8 } };
		for (int[] c : resultToStatus) {
			got.clear();
			login(c[0]);
			assertEquals(asList(c[1], c[1]), ints(CAMERA_STATUS_CHANGE, "pppp_status"));
			assertEquals(c[1], bean(A).getStatus());
			assertCalls(c[1] == 2 ? new String[0] : new String[] { "disconnect " + A });
		}
	}

	@Test
	public void userLoginStatusRetriesTwiceThenStops() throws Exception {
		start(A);
		// The reconnect runs on the looper thread, so the wait needs both the two calls and the
		// retry counter, which reset() sets back to 0.
		for (int n = 1; n <= 2; n++) {
			login(-2);
			int tries = n;
			waitFor(() -> P2pLibrary.calls.size() == 2
					&& (Integer) ReflectionHelpers.getStaticField(GogoCoreService.class, "conn_status_cnt") == tries);
			assertCalls("disconnect " + A, "connect " + A);
		}
		// Worked case: the first two -2 results each disconnect and reconnect; the third only
		// disconnects and leaves status 9.
		login(-2);
		assertCalls("disconnect " + A);
		assertEquals(9, bean(A).getStatus());
	}

	@Test
	public void deviceRepliesReachRegisteredMessageListener() throws Exception {
		start(A);
		GogoCoreService.RegisterMessage((IMessage) recorder(IMessage.class));
		// Each row gives a reply type, the reply body and a fragment the recorded listener call
		// must contain. For type 23 the whole message is passed; for the others it is the inner
		// object or array, for example [{}] for type 8.
		String[][] replies = {
				{ "2", "'bell':{'szVersion':'v2'}", "'szVersion':'v2'" },
				{ "4", "'lock':{'szPassword':'v4'}", "'szPassword':'v4'" },
				{ "6", "'alarm':{'nStart':'v6'}", "'nStart':'v6'" },
				{ "8", "'get_user':[{}]", ",[{}]," },
				{ "10", "'date':{'nTimeZone':10}", "'nTimeZone':10" },
				{ "14", "'log':[{'ID':'v14','user':'bob'}]", "'ID':'v14','user':'bob'}]" },
				{ "19", "'network':{'ip':'v19'}", ",{'ip':'v19'}," },
				{ "21", "'wifi':{'ssid':'v21'}", ",{'ssid':'v21'}," },
				{ "23", "'wifi':{'ssid':'v23'}", ",{'type':23,'wifi':{'ssid':'v23'}" },
				{ "24", "'wifi_list':[{'ssid':'v24'}]", ",[{'ssid':'v24'," } };
		for (String[] r : replies) {
			heard.clear();
			message("{'type':" + r[0] + ",'result':-1," + r[1] + "}");
			// If the listener heard more or fewer than one call, the whole list is used, so a
			// failure message shows every call.
			String h = heard.size() == 1 ? heard.get(0) : heard.toString();
			assertTrue(h, h.startsWith(q("OnMessageRecv ['" + A + "'," + r[0] + ","))
					&& h.contains(q(r[2])) && h.endsWith(",-1]"));
		}
	}

	@Test
	public void logReplyWritesUserBackForThePendingPush() throws Exception {
		start(A);
		DataBaseHelper.getInstance(app).insertAlarmLogToDB(A, 1, "2024-05-01 10:00", "t1", "admin");
		// A type 3 push matching a log row's timestamp asks the device for its log (type 14) and
		// opens no screen.
		message("{'type':27,'info':{'type':3,'timestamp':'t1'}}");
		assertCalls(q("send " + A + " {'type':14}"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Only the entry whose ID matches the row's timestamp t1 sets the user, here "bob"; "t0"
		// matches no row.
		message("{'type':14,'log':[{'ID':'t0','user':'eve'},{'ID':'t1','user':'bob'}]}");
		assertEquals(asList(A + " 1 2024-05-01 10:00 t1 bob"), alarmLog(A));
		message("{'type':27,'info':{'type':4,'timestamp':'t1'}}");
		// A type 4 push for the same timestamp leaves the user empty, hence the trailing space.
		assertEquals(asList(A + " 1 2024-05-01 10:00 t1 "), alarmLog(A));
	}

	@Test
	public void alarmPushIsLoggedAndOpensListeningScreen() throws Exception {
		start(A);
		// A type 1 push is logged with the saved user and opens the mini screen with the camera's
		// saved name, user, password and the push date.
		message("{'type':27,'info':{'type':1,'timestamp':'t1','szDate':'2024-05-01 10:00'}}");
		assertEquals(asList(A + " 1 2024-05-01 10:00 t1 admin"), alarmLog(A));
		Intent mini = shadowOf(app).getNextStartedActivity();
		assertEquals(ListeningMiniActivity.class.getName(), mini.getComponent().getClassName());
		assertEquals(asList(A, "Cam-" + A, "admin", "pw", "2024-05-01 10:00"), asList(mini.getStringExtra("cameraid"),
				mini.getStringExtra("camera_name"), mini.getStringExtra("camera_user"),
				mini.getStringExtra("camera_pwd"), mini.getStringExtra("pushDate")));

		SystemValue.logToMain = true;
		message("{'type':27,'info':{'type':2,'timestamp':'t2','szDate':'2024-05-01 11:00'}}");
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals(ListeningActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("Cam-" + A, full.getStringExtra("camera_name"));

		// A push from B, which has no saved camera, opens nothing and logs nothing.
		core.OnMessageRecv(0, B, q("{'type':27,'info':{'type':1,'timestamp':'t3'}}"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(alarmLog(B).isEmpty());
	}

	@Test
	public void searchMediaAndDeviceCallbacksReachListeners() throws Exception {
		start(A);
		listen(SEARCH_DID, CMD_SESSION_REPS, CAMERA_SNAPSHOT_CHANGE);
		Object rec = recorder(ISearchDevice.class, IAudio.class, IVideo.class, IIMage.class);
		GogoCoreService.RegisterSearch((ISearchDevice) rec);
		GogoCoreService.RegisterAudio((IAudio) rec);
		GogoCoreService.RegisterVideo((IVideo) rec);
		GogoCoreService.RegisterImage((IIMage) rec);
		core.OnSearchRecv("GBELL-000001-ABCDE", 0, "mac", "name");
		core.OnSearchRecv("ACTBL-000002-FGHIJ", 1, "mac", "name");
		core.OnAudioRecv(A, new byte[] { 1 }, 1);
		core.OnVideoRecv(A, new byte[] { 2 }, 1, 0, 640, 480, 7);
		core.OnVideoH264Recv(A, new byte[] { 3 }, 1, 1);
		core.OnImageRecv(A, new byte[] { 4 }, 1, 0, 640, 480, 7);
		// The listener gets an id derived from the found one, for example "GBELL-000001-ABCDE"
		// becomes "TOP000001ABCDE".
		assertEquals(asList(q("OnSerachRecv ['GBELL-000001-ABCDE',0,'mac','TOP000001ABCDE']"),
				q("OnSerachRecv ['ACTBL-000002-FGHIJ',1,'mac','ACT000002FGHIJ']"),
				q("OnAudioRecv ['" + A + "',[1],1]"), q("OnVideoRecv ['" + A + "',[2],1,0,640,480,7]"),
				q("OnVideoH264Recv ['" + A + "',[3],1,1]"), q("OnImageRecv ['" + A + "',[4],1,0,640,480,7]")), heard);

		core.callBackDoorBellController(A, 3);
		assertEquals(3, bean(A).getIndex1());
		// In these two calls authority follows whether the third user and password pair matches
		// the saved "admin" and "pw"; a match in the first pair alone does not set it.
		core.callBackUserParams(A, "u1", "p1", "u2", "p2", "admin", "pw");
		assertTrue(bean(A).isAuthority());
		core.callBackUserParams(A, "admin", "pw", "u2", "p2", "admin", "bad");
		assertFalse(bean(A).isAuthority());
		// Session status 1 is broadcast as CMD_SESSION_REPS with that status, together with a
		// snapshot change for the same camera.
		core.CallbackDoorBellSessionStatus(A, 1);
		idle();
		assertEquals(asList(SEARCH_DID + "GBELL-000001-ABCDE", SEARCH_DID + "ACTBL-000002-FGHIJ",
				CMD_SESSION_REPS + A, CAMERA_SNAPSHOT_CHANGE + A),
				got.stream().map(i -> i.getAction() + i.getStringExtra("cameraid")).collect(Collectors.toList()));
		assertEquals(asList(1), ints(CMD_SESSION_REPS, "cmd_reps_status"));
	}

	@Test
	public void snapshotsBecomeTheDeviceThumbnail() throws Exception {
		start(A);
		listen(CAMERA_SNAPSHOT_CHANGE);
		// A 100 by 50 snapshot becomes a thumbnail 20 pixels wide, a fifth of the width; it is
		// saved as a file with a database row, and a broadcast is sent.
		core.BSSnapshotNotify(A, jpeg(100, 50), jpeg(100, 50).length);
		assertEquals(20, bean(A).getBmp().getWidth());
		idle();
		assertEquals(asList(A), got.stream().map(i -> i.getStringExtra("cameraid")).collect(Collectors.toList()));
		File saved = new File(Environment.getExternalStorageDirectory(), "ipcamera/picid/" + A + ".jpg");
		assertTrue(saved.isFile());
		assertEquals(asList(A + " " + saved.getAbsolutePath()), rows(DataBaseHelper.getInstance(app).queryFirstpic(A)));

		File lastPic = new File(Environment.getExternalStorageDirectory(), "ipcam/pic/" + A + ".jpg");
		lastPic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(lastPic)) {
			out.write(jpeg(200, 100));
		}
		// The stored 200 by 100 picture is scaled the same way, to 40 pixels wide, and announced
		// by a second broadcast.
		send(STORE_PLAY_LAST_PIC, "cameraid", A);
		waitFor(() -> bean(A).getBmp().getWidth() == 40 && got.size() == 2);
		assertEquals(A, got.get(1).getStringExtra("cameraid"));
	}

	@Test
	public void bootStartsCoreAndConnectivityChangeIsReported() throws Exception {
		listen(NETWORK_WIFI, MOBILENETWORK_FAST, NETWORK_NO);
		shadowOf(app).clearStartedServices();
		// A global broadcast: the boot receiver, not startCore, must queue the core service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertTrue(started(GogoCoreService.class));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi, mobile and no active network (-1) are reported as NETWORK_WIFI,
		// MOBILENETWORK_FAST and NETWORK_NO, in that order.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1 }) {
			shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
		}
		assertEquals(asList(NETWORK_WIFI, MOBILENETWORK_FAST, NETWORK_NO),
				got.stream().map(Intent::getAction).collect(Collectors.toList()));
	}

	// ---- helpers

	private void save(String... dids) {
		for (String did : dids) {
			// Every camera gets the name "Cam-" plus its id and the user "admin" with password
			// "pw", which later assertions expect.
			DataBaseHelper.getInstance(app).createCamera("Cam-" + did, did, "admin", "pw");
		}
	}

	/** Saves the cameras, starts the core service, waits for its looper thread and its init. */
	private void start(String... dids) throws Exception {
		save(dids);
		core = TestSupport.startCore();
		waitFor(() -> ReflectionHelpers.getField(core, "handler") != null);
		// Drained and cleared, so the library init calls from start-up do not appear in the test's
		// first check.
		drain();
		P2pLibrary.calls.clear();
	}

	private void send(String action, Object... extras) {
		Intent intent = new Intent(action);
		// Extras come as name and value pairs, with an Integer or String value; an odd count or
		// any other value type throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		GogoAppInfo.lbm.sendBroadcast(intent);
		// The local manager delivers on the main looper, so receivers have run once this returns.
		idle();
	}

	/** Sends the broadcast and checks what the looper thread then hands the P2P library. */
	private void p2p(String action, String did, String... expected) throws Exception {
		send(action, did == null ? new Object[0] : new Object[] { "cameraid", did });
		assertCalls(expected);
	}

	private void assertCalls(String... expected) throws Exception {
		drain();
		// A copy is compared, as the looper thread appends to the list.
		assertEquals(asList(expected), new ArrayList<>(P2pLibrary.calls));
		P2pLibrary.calls.clear();
	}

	/** Runs the main looper, then waits until the looper thread has handled what it was given. */
	private void drain() throws Exception {
		idle();
		AtomicBoolean done = new AtomicBoolean();
		((Handler) ReflectionHelpers.getField(core, "handler")).post(() -> done.set(true));
		waitFor(done::get);
	}

	private void message(String json) {
		core.OnMessageRecv(0, A, q(json));
		idle();
	}

	private void login(int result) {
		message("{'type':1,'check_user':{'result':" + result + "}}");
	}

	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		GogoAppInfo.lbm.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
	}

	private List<Integer> ints(String action, String key) {
		// -99 marks a broadcast that lacks the extra.
		return got.stream().filter(i -> i.getAction().equals(action)).map(i -> i.getIntExtra(key, -99))
				.collect(Collectors.toList());
	}

	/** A listener for the given interfaces that writes each call into heard as name and JSON arguments. */
	private Object recorder(Class<?>... interfaces) {
		// Every method returns null, so the recorder suits void listener methods only.
		return Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
			heard.add(method.getName() + " " + GSON.toJson(args));
			return null;
		});
	}

	private boolean started(Class<?> service) {
		// peek does not remove the intent, so repeated polls keep seeing the same start.
		Intent next = shadowOf(app).peekNextStartedService();
		return next != null && next.getComponent().getClassName().equals(service.getName());
	}

	private List<String> cameras() {
		return rows(DataBaseHelper.getInstance(app).fetchAllCameras());
	}

	private List<String> alarmLog(String did) {
		return rows(DataBaseHelper.getInstance(app).queryAllAlarmLog(did));
	}

	/** Each row's columns after _id, joined by spaces. */
	private static List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			List<String> cols = new ArrayList<>();
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				cols.add(cursor.getString(i));
			}
			// A null column is joined as the text "null".
			rows.add(String.join(" ", cols));
		}
		cursor.close();
		return rows;
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is blank; only its size matters to the snapshot tests.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static CameraParamsBean bean(String did) {
		return SystemValue.getCameraParamsBean(did);
	}

	private static String q(String text) {
		// Every single quote becomes a double quote, so test text cannot hold a literal
		// apostrophe.
		return text.replace('\'', '"');
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails the test as an assertion if the condition does not hold within 10 seconds.
		assertTrue(TestSupport.idleUntil(condition, 10000));
	}
}
