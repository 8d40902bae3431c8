/*
 * Robolectric tests that drive GodevDBManager against emulated external storage. Each test puts
 * picture records, video files or alarm logs in place, calls one manager method, then checks the
 * device beans, the returned collections and the files left on storage. setUp calls
 * TestSupport.reset first, then takes the manager and registers fresh beans for devices A and B in
 * SystemValue.devList, so every test starts the same way.
 */
package galrania.smart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.galrania.gbell.TestSupport;

import galrania.smart.bean.AlarmLogBean;
import galrania.smart.bean.CameraParamsBean;
import galrania.smart.bean.MovieInfo;
import galrania.smart.system.DataBaseHelper;
import galrania.smart.system.SystemValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The local store as the screens use it: pictures, videos, the alarm log and saved images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GodevDBManagerTest {
	/**
	 * Root of emulated storage: test pictures sit directly in it, videos under GBELL/video and
	 * visitor pictures under GBELL/picVisitor.
	 */
	private File SD;
	private GodevDBManager db;
	/**
	 * The manager writes picture and video counts and thumbnails into these registered beans, and
	 * the tests read them back from here.
	 */
	private CameraParamsBean a, b;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		SD = Environment.getExternalStorageDirectory();
		db = GodevDBManager.getInstance(RuntimeEnvironment.getApplication());
		a = device("A");
		b = device("B");
	}

	@Test
	public void initBitmapGivesEachDeviceItsThumbnailAndCount() throws Exception {
		// This record points at a file that is never written; the assertions expect it to be left
		// out of A's count and gone from the picture table after initBitmap, so 3 inserts leave 2.
		db.createVideoOrPic("A", new File(SD, "gone.png").getPath(), "picture", "2024-01-01");
		db.createVideoOrPic("A", png("a1.png", Color.RED), "picture", "2024-01-01");
		db.createVideoOrPic("A", png("a2.png", Color.GREEN), "picture", "2024-01-02");
		db.createVideoOrPic("B", png("b1.png", Color.BLUE), "picture", "2024-01-01");

		db.initBitmap(RuntimeEnvironment.getApplication());

		assertEquals(2, a.getSum_pic());
		// Red means the thumbnail comes from a1.png, the first existing record, not from a2.png.
		assertEquals(Color.RED, a.getBmp().getPixel(0, 0));
		assertEquals(1, b.getSum_pic());
		assertEquals(Color.BLUE, b.getBmp().getPixel(0, 0));
		assertEquals(2, db.queryAllPicture("A").getCount());
	}

	@Test
	public void queryAllPicsGroupsByDayNewestFirst() throws Exception {
		String jan1 = png("2024-01-05_10_00.png", Color.RED);
		String jan2 = png("2024-01-05_11_00.png", Color.RED);
		String feb = png("2024-02-01_09_00.png", Color.RED);
		// The March entry's file does not exist, so no March group is expected; insertion order is
		// deliberately out of date order.
		for (String path : new String[] { jan1, new File(SD, "2024-03-01_gone.png").getPath(), feb, jan2 }) {
			db.createVideoOrPic("A", path, "picture", "d");
		}
		// The list starts with a leftover entry, so the assertion below shows the method clears it
		// before filling.
		List<String> groups = new ArrayList<String>(Arrays.asList("stale"));
		Map<String, ArrayList<String>> children = new HashMap<String, ArrayList<String>>();

		// Groups are keyed by the date prefix of each file name, e.g. 2024-01-05_10_00.png goes
		// under 2024-01-05, and are expected newest day first.
		db.queryAllPics("A", groups, children);

		assertEquals(Arrays.asList("2024-02-01", "2024-01-05"), groups);
		assertEquals(Arrays.asList(jan1, jan2), children.get("2024-01-05"));
		assertEquals(Arrays.asList(feb), children.get("2024-02-01"));
		assertEquals(2, children.size());
	}

	@Test
	public void getVideoFilesListsAviFilesAndCountsPerDevice() throws Exception {
		// The upper-case .AVI and the file in a subfolder are both counted, while the .txt is
		// skipped: 5 files give 4 entries.
		file("A!front.avi", 10);
		file("A!back.AVI", 10);
		file("sub/B!door.avi", 10);
		file("A!notes.txt", 10);
		// a video without the device separator belongs to no device
		file("hall.avi", 10);
		List<MovieInfo> list = new ArrayList<MovieInfo>();

		db.getVideoFiles(list);

		assertEquals(4, list.size());
		assertEquals(2, a.getSum());
		assertEquals(1, b.getSum());
		Map<String, String> names = names(list);
		assertEquals("A", names.get("front.avi"));
		assertEquals("B", names.get("door.avi"));
		// Without a '!' the camera name is empty, and the file counts toward neither device.
		assertEquals("", names.get("hall.avi"));
	}

	@Test
	public void videoSizeTextsAtTheirBounds() throws Exception {
		// Sizes around the unit bounds: 1024 bytes stays 1024B, 1025 bytes shows as 1KB, and
		// 1048576 bytes shows as 1024KB, not in a larger unit.
		file("A!k.avi", 1024);
		file("A!k1.avi", 1025);
		file("A!m.avi", 1048576);
		List<MovieInfo> list = new ArrayList<MovieInfo>();

		db.getVideoFiles(list);

		Map<String, String> sizes = new HashMap<String, String>();
		for (MovieInfo movie : list) {
			sizes.put(movie.getVideoName(), movie.getSize());
		}
		assertEquals("1024B", sizes.get("k.avi"));
		assertEquals("1KB", sizes.get("k1.avi"));
		assertEquals("1024KB", sizes.get("m.avi"));
	}

	@Test
	public void getAlarmDataReturnsNewest30AndPrunesThreeOlderWithPictures() throws Exception {
		// Logs at seconds 00 to 33, each with a visitor picture whose name is the time with
		// dashes, spaces and colons turned into underscores.
		for (int i = 0; i < 34; i++) {
			String time = String.format("2024-01-01 10:00:%02d", i);
			db.insertAlarmLogToDB("A", 1, time, "u" + i, "");
			db.savePicToSDcard(time, bitmap(Color.RED));
		}
		// A log for B checks that A's query is filtered by device.
		db.insertAlarmLogToDB("B", 2, "2024-01-01 09:00:00", "b", "");

		List<AlarmLogBean> logs = db.getAlarmData("A", "Front door");

		assertEquals(30, logs.size());
		assertEquals("2024-01-01 10:00:33", logs.get(0).getCreatetime());
		assertEquals("2024-01-01 10:00:04", logs.get(29).getCreatetime());
		assertEquals(1, logs.get(0).getType());
		// 34 rows minus the three pruned ones (seconds 01 to 03) leave 31; the row and picture for
		// second 00 stay.
		assertEquals(31, DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.queryAllAlarmLog("A").getCount());
		for (int i = 1; i <= 3; i++) {
			assertFalse(visitor("2024_01_01_10_00_0" + i).exists());
		}
		assertTrue(visitor("2024_01_01_10_00_00").exists());
		assertTrue(visitor("2024_01_01_10_00_04").exists());
		assertEquals(1, db.getAlarmData("B", "Back").size());
	}

	@Test
	public void savedPicturesAreWrittenAndFirstPicIsFound() throws Exception {
		db.saveBmpToSDcard("A", bitmap(Color.RED));
		// The second save replaces the first, so the bean and the stored A.jpg end up blue.
		db.saveBmpToSDcard("A", bitmap(Color.BLUE));
		db.savePicToSDcard("2024-03-04 05:06:07", bitmap(Color.GREEN));

		// JPEG shifts colours slightly, so pixels are rounded through near before comparing.
		assertEquals(Color.BLUE, near(a.getBmp().getPixel(0, 0)));
		assertTrue(new File(SD, "GBELL/picid/A.jpg").exists());
		assertEquals(Color.BLUE, near(db.getFirstPic("A").getPixel(0, 0)));
		assertNull(db.getFirstPic("B"));
		assertTrue(visitor("2024_03_04_05_06_07").length() > 0);
	}

	@Test
	public void updateLogsWritesTheUserOfOnePush() {
		db.insertAlarmLogToDB("A", 1, "2024-01-01 10:00:00", "u1", "");
		db.insertAlarmLogToDB("A", 1, "2024-01-01 10:00:01", "u2", "");

		// The match is on the value given as fourth argument when logging; no match returns false.
		assertTrue(db.updateLogs("u1", "alice"));
		assertFalse(db.updateLogs("nope", "bob"));

		List<AlarmLogBean> logs = db.getAlarmData("A", "Front door");
		// Results are newest first, so index 1 is the u1 log.
		assertEquals("", logs.get(0).getUser());
		assertEquals("alice", logs.get(1).getUser());
	}

	private static CameraParamsBean device(String did) {
		CameraParamsBean bean = new CameraParamsBean();
		bean.setDid(did);
		SystemValue.devList.add(bean);
		return bean;
	}

	private static Bitmap bitmap(int color) {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	private String png(String name, int color) throws Exception {
		File file = new File(SD, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private void file(String name, long length) throws Exception {
		File file = new File(SD, "GBELL/video/" + name);
		// Creates folders such as sub/ for nested video names.
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Sets the exact byte length without writing content, which is all the size tests need.
		raf.setLength(length);
		raf.close();
	}

	private static Map<String, String> names(List<MovieInfo> list) {
		Map<String, String> names = new HashMap<String, String>();
		for (MovieInfo movie : list) {
			names.put(movie.getVideoName(), movie.getCamerName());
		}
		return names;
	}

	private File visitor(String name) {
		return new File(SD, "GBELL/picVisitor/" + name + ".jpg");
	}

	/** Rounds each channel of a JPEG-decoded colour to 0 or 255. */
	private static int near(int p) {
		// Each channel above 127 becomes 255, otherwise 0; for example (250, 3, 240) becomes (255,
		// 0, 255).
		return Color.rgb(Color.red(p) > 127 ? 255 : 0, Color.green(p) > 127 ? 255 : 0, Color.blue(p) > 127 ? 255 : 0);
	}
}
