/*
 * Wraps one SQLite file in a process-wide singleton that getInstance builds lazily. Every public
 * method is synchronized on that instance and opens the writable database. Inserts return the new
 * row id, or -1 when SQLiteDatabase.insert fails. Updates and deletes return true when at least
 * one row matched. The caller must close any Cursor it gets back.
 */
package galrania.smart.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: saved cameras, recorded pictures, the first picture of each
 * camera and the alarm log. One instance serves the whole process.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gbell.db";
	/**
	 * onCreate runs only when no database file of this name exists yet; raising this number makes
	 * SQLiteOpenHelper call onUpgrade instead.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_PICTURE = "picture";
	private static final String TABLE_FIRSTPIC = "firstpic";
	private static final String TABLE_ALARMLOG = "alarmlog";
	/**
	 * Assigned once, under the class lock in getInstance, and then shared by every caller.
	 */
	private static DataBaseHelper instance = null;

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context keeps this process-long helper from holding on to whichever
			// activity or service asked for it first.
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Camera columns 1 to 4 are read by position: name, did, user, pwd.
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, did TEXT, user TEXT, pwd TEXT)");
		// type is free text chosen by the caller; queryAllPicture matches the exact string
		// "picture", so rows saved with any other spelling never appear there.
		db.execSQL("CREATE TABLE " + TABLE_PICTURE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, filepath TEXT, type TEXT, date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_FIRSTPIC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, filepath TEXT)");
		// uuid ties a log row to its push, so updateLogs can fill in user afterwards without
		// knowing did or createtime.
		db.execSQL("CREATE TABLE " + TABLE_ALARMLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, type INTEGER, createtime TEXT, uuid TEXT, user TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Shared by createCamera and updateCamera, so an update always rewrites all four columns, not
	 * only the ones that changed.
	 */
	private ContentValues cameraValues(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}

	public synchronized long createCamera(String name, String did, String user, String pwd) {
		return getWritableDatabase().insert(TABLE_CAMERA, null, cameraValues(name, did, user, pwd));
	}

	public synchronized boolean updateCamera(String oldDID, String name, String did, String user, String pwd) {
		// Rows are matched on the old did, so the did itself can change. Every row carrying oldDID
		// is rewritten, and the result is false when none exists.
		return getWritableDatabase().update(TABLE_CAMERA, cameraValues(name, did, user, pwd),
				"did=?", new String[] { oldDID }) > 0;
	}

	public synchronized boolean deleteCamera(String did) {
		return getWritableDatabase().delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	public synchronized Cursor fetchAllCameras() {
		// Ordered by _id, so cameras come back in insertion order. The column order here is what
		// gives name, did, user and pwd positions 1 to 4.
		return getWritableDatabase().query(TABLE_CAMERA,
				new String[] { "_id", "name", "did", "user", "pwd" }, null, null, null, null, "_id");
	}

	public synchronized long createVideoOrPic(String did, String filepath, String type, String date) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filepath);
		values.put("type", type);
		values.put("date", date);
		return getWritableDatabase().insert(TABLE_PICTURE, null, values);
	}

	public synchronized Cursor queryAllPicture(String did) {
		return getWritableDatabase().query(TABLE_PICTURE, null, "did=? AND type=?",
				new String[] { did, "picture" }, null, null, "_id");
	}

	public synchronized Cursor queryVideoOrPictureByDate(String did, String date, String type) {
		return getWritableDatabase().query(TABLE_PICTURE, null, "did=? AND date=? AND type=?",
				new String[] { did, date, type }, null, null, "_id");
	}

	public synchronized boolean deleteVideoOrPicture(String did, String filepath, String type) {
		return getWritableDatabase().delete(TABLE_PICTURE, "did=? AND filepath=? AND type=?",
				new String[] { did, filepath, type }) > 0;
	}

	public synchronized Cursor queryFirstpic(String did) {
		// There is no order and no uniqueness on did, so calling addFirstpic twice for one device
		// makes this return two rows.
		return getWritableDatabase().query(TABLE_FIRSTPIC, null, "did=?", new String[] { did },
				null, null, null);
	}

	public synchronized long addFirstpic(String did, String filepath) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filepath);
		return getWritableDatabase().insert(TABLE_FIRSTPIC, null, values);
	}

	public synchronized long insertAlarmLogToDB(String did, int type, String createtime, String uuid, String user) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("type", type);
		values.put("createtime", createtime);
		values.put("uuid", uuid);
		values.put("user", user);
		return getWritableDatabase().insert(TABLE_ALARMLOG, null, values);
	}

	/**
	 * Newest first.
	 */
	public synchronized Cursor queryAllAlarmLog(String did) {
		// createtime is sorted as text, so newest-first holds only when the stored strings sort in
		// time order, such as fixed-width year-first text.
		return getWritableDatabase().query(TABLE_ALARMLOG, null, "did=?", new String[] { did },
				null, null, "createtime DESC");
	}

	public synchronized boolean delAlarmLog(String did, String createtime) {
		// Removes every row that has both this did and this createtime, so duplicate entries go in
		// one call.
		return getWritableDatabase().delete(TABLE_ALARMLOG, "did=? AND createtime=?",
				new String[] { did, createtime }) > 0;
	}

	/**
	 * Writes the user who answered the push with this uuid.
	 */
	public synchronized boolean updateLogs(String uuid, String user) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		// Sets user on every row that carries this uuid, and returns false when no row has it.
		return getWritableDatabase().update(TABLE_ALARMLOG, values, "uuid=?", new String[] { uuid }) > 0;
	}
}
