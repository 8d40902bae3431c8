/*
 * Runs as a long-lived Android service that owns the in-memory device list in SystemValue.devList,
 * loading it from DataBaseHelper and keeping it in step with add, edit and delete requests that
 * arrive as local broadcasts. Connect, reconnect and disconnect calls on Command run one at a time
 * on a private looper thread, driven by messages posted to its handler. Status, mode, snapshot and
 * JSON callbacks from the Command side reach PPPPMsgHandler, which updates the matching device
 * bean and rebroadcasts only real changes to the UI. Stream data is passed to whichever IAudio,
 * IVideo, IIMage, IMessage, IP2pConnect or ISearchDevice listener was registered statically.
 * onCreate must run first, because it starts the looper thread and loads the list that the later
 * handlers read.
 */
package galrania.smart.system;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.galrania.gbell.ListeningActivity;
import com.galrania.gbell.ListeningMiniActivity;

import galrania.smart.bean.CameraParamsBean;
import galrania.smart.common.GodevConstants;
import galrania.smart.itf.IAudio;
import galrania.smart.itf.IIMage;
import galrania.smart.itf.IMessage;
import galrania.smart.itf.IP2pConnect;
import galrania.smart.itf.ISearchDevice;
import galrania.smart.itf.IVideo;
import galrania.smart.json.CheckUser;
import galrania.smart.json.Info;
import galrania.smart.json.Log;
import galrania.smart.json.MessageJson;
import galrania.smart.nativecaller.Command;
import galrania.smart.receiver.BootBroadcastReceiver;
import galrania.smart.utils.AppUtils;
import galrania.smart.utils.GoJsonManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The service also keeps a partial wake lock and restarts WatchDogService when that service stops,
 * so it keeps working while the screen is off.
 */
public class GogoCoreService extends Service {
	
	/**
	 * The private EVENT_* codes are msg.what values for PPPPMsgHandler, which turns them into the
	 * public codes that sendMsgToUiLayer maps to broadcast actions.
	 */
	private final static int EVENT_ACTION_OK = 0x177A9; 
	private final static int EVENT_SNAPSHOT= 0x177A8;
	public final static int EVENT_ACTION_EDIT_OK = 5;
	public final static int EVENT_REPS_SESSION = 4;
	public final static int EVENT_ACTION_ADD_OK = 6;
	public final static int EVENT_SEARCH_DID = 8;
	public final static int EVENT_P2P_MODE = 3;
	public final static int EVENT_ACTION_DEL_OK = 7;
	public final static int EVENT_DEV_SNAPSHOT = 2;
	public final static int EVENT_DEV_STAUTS = 1;
	public final static int EVENT_WIFISETTING_RESULT = 9;
	/**
	 * Each listener slot holds one object, set by the matching static Register method; a later
	 * registration replaces the earlier one, and callbacks are dropped while a slot is null.
	 */
	private static IAudio iAudio;
	private static IVideo iVideo;
	private static IIMage iImage;
	private static IMessage iMessage;
	private static IP2pConnect iP2pConnect;
	private static ISearchDevice iSearch;
	private final static int EVENT_ACTION_ADD_DEV = 0x177AA; 
	private final static int EVENT_ACTION_DEL_DEV= 0x177AB;
	private DataBaseHelper helper = null;
	private LooperP2pThread p2pConnThread = null;
	private String timestamp;
	/**
	 * True while LooperP2pThread runs its loop; the shutdown thread started in onDestroy polls it
	 * before closing the database.
	 */
	private volatile boolean mLooperThreadStatus = false;
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	/**
	 * These are msg.what codes for the looper handler; P2P_CONN_SCAN_DESTORY is the one that is
	 * sent, and it is handled by running the P2P_CONN_SCAN_UNINIT logic.
	 */
	private final int P2P_CONN_SCAN_INIT = 0x177A1; 
	private final int P2P_CONN_REFRESH_ALL = 0x177A2;
	private final int P2P_CONN_REFRESH_ONE = 0x177A3;
	private final int P2P_CONN_STOP_ONE = 0x177A4;
	private final int P2P_CONN_STOP_ALL = 0x177A5;
	private final int P2P_CONN_SCAN_DESTORY = 0x177A6;
	private final int P2P_CONN_SCAN_UNINIT = 0x177A7;
	/**
	 * Flags that p2pConnHandleAll and p2pConnHandleOne take to choose between disconnecting only
	 * and disconnecting then reconnecting.
	 */
	private final int P2P_CONN_STOP = 0;
	private final int P2P_CONN_REFRESH = 1;
	private final int DEV_LIST_INIT_FAIL = 0;
	private final int DEV_LIST_INIT_SUCCESE = 1;
	private final int GET_NAME_BY_DID = 1;
	private final int GET_USER_BY_DID = 2;
	private final int GET_PWD_BY_DID = 3;
	/**
	 * Assigned inside LooperP2pThread.run on that thread, so it is null from the thread's start
	 * until its run method reaches the assignment.
	 */
	private Handler handler;
	private static int dev_list_init_status = 0;
	/**
	 * Static retry counter for the USER_LOGIN status, shared by all devices rather than kept per
	 * DID.
	 */
	private static int conn_status_cnt = 0;
	private eventReceiver event_receiver;
	private networkEventReceiver event_network;
	private BroadcastReceiver mBreceiver;
	private BootBroadcastReceiver bootBroadcastReceiver;
	
	//wakelock
	private PowerManager.WakeLock wakeLock = null; 
	
    /**
     * aquireWakeLock
     */
    private void acquireWakeLock() { 
        // Creates the lock only once; PARTIAL_WAKE_LOCK keeps the CPU running with the screen off
        // until releaseWakeLock is called from onDestroy.
        if (wakeLock == null) { 
                // 获取电源管理器对象  
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);  
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService"); 
                if (null != wakeLock) { 
                        wakeLock.acquire(); 
                } 
        } 
    }  
	
    /**
     * 释放wakelock
     */
    private void releaseWakeLock() { 
        // Clearing the field lets a later acquireWakeLock create and acquire a new lock.
        if (wakeLock != null) { 
                wakeLock.release(); 
                wakeLock = null; 
        } 
    } 	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; they talk to the service through startService
		// and broadcasts.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The lock is taken before any work so that the setup below is not cut short by the CPU
		// sleeping.
		acquireWakeLock();

		if (helper == null) {
			helper = DataBaseHelper.getInstance(this); 
		}
		// The thread is started before the list is loaded, but the list load itself runs here on
		// the calling thread and finishes before onCreate goes on.
		p2pConnThread = new LooperP2pThread();
		p2pConnThread.start();
		
		// Passing flag 1 through initDevListByReadDb makes each loaded device also pick up its
		// stored snapshot picture.
		initDevListByReadDb(this);
		dev_list_init_status = DEV_LIST_INIT_SUCCESE;
		
		//注册代码
		event_receiver = new eventReceiver();
		IntentFilter filter= new IntentFilter(GodevConstants.APP_EVENT_TRIGGER);
		filter.addAction(GodevConstants.DEL_ADD_MODIFY_CAMERA);
		filter.addAction(GodevConstants.STR_CAMERA_INFO_RECEIVER);
		filter.addAction(GodevConstants.REFRESH_ALL_DEVICE);
		filter.addAction(GodevConstants.REFRESH_ONE_DEVICE);
		filter.addAction(GodevConstants.P2P_CHANNEL_STOP);
		filter.addAction(GodevConstants.P2P_CHANNEL_INIT);
		filter.addAction(GodevConstants.APP_UI_EXIT);
		filter.addAction(GodevConstants.APP_UI_START);
		filter.addAction(GodevConstants.APP_POWER_SAVE_MODE);
		filter.addAction(GodevConstants.STORE_PLAY_LAST_PIC);
		filter.addAction(GodevConstants.NETWORK_STATUS_CHANGE);
		filter.addAction(GodevConstants.RECEIVED_PUSH_MSG);
		// Registered with the app's local broadcast manager, so only broadcasts sent through
		// GogoAppInfo.lbm reach eventReceiver.
		GogoAppInfo.lbm.registerReceiver(event_receiver, filter);
		
		// The looper thread may not have created its handler yet; in that case the Command layer
		// is only initialised here, and no device connections are started.
		if (handler != null) {
			this.sendHandleMsg(handler, 
								P2P_CONN_SCAN_INIT, 
								null, 
								null, 
								null);
		}
		else {	
			initP2pConn(getCustomID());
		}
		
		//注册网络切换监听
		event_network = new networkEventReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(GodevConstants.MOBILENETWORK_SLOW);
		networkFilter.addAction(GodevConstants.MOBILENETWORK_FAST);
		networkFilter.addAction(GodevConstants.NETWORK_NO);
		networkFilter.addAction(GodevConstants.NETWORK_WIFI);
		GogoAppInfo.lbm.registerReceiver(event_network, networkFilter);
		
		//注册服务关闭监听
		mBreceiver = new BroadcastReceiver()
		 {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				 // Each WATCHDOGSERVICE_STOP broadcast restarts WatchDogService; together with the
				 // check in onStartCommand this keeps the watchdog running.
				 Intent watchDogIntent = new Intent(GogoCoreService.this, WatchDogService.class);
				 startService(watchDogIntent);
			 }
		 };
		 
		 IntentFilter mIF = new IntentFilter();
		 mIF.addAction(GodevConstants.WATCHDOGSERVICE_STOP);
		 // Registered on the context rather than on the local manager, so this receiver matches
		 // ordinary broadcasts.
		 registerReceiver(mBreceiver, mIF);
		 
		 bootBroadcastReceiver = new BootBroadcastReceiver();
		 IntentFilter screenFilter = new IntentFilter();
		 // Screen on and off actions are delivered only to receivers registered at runtime, which
		 // is why this receiver is registered in code.
		 screenFilter.addAction("android.intent.action.SCREEN_OFF");
		 screenFilter.addAction("android.intent.action.SCREEN_ON");
		 // Screen on and off are delivered to BootBroadcastReceiver until onDestroy.
		 registerReceiver(bootBroadcastReceiver, screenFilter);
		 
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand can run many times for one instance; each run marks the app and
		// SystemValue as running again.
		GogoAppInfo.setAppRunStatus(true);
		if (!SystemValue.ISRUN) {
			SystemValue.ISRUN = true;
		}
		
		if (helper == null) {
			helper = DataBaseHelper.getInstance(this); 
		}
		
		// Reloads the list only when it is not marked as loaded; a repeated load would add nothing
		// anyway, since addOneDevToDataModel skips DIDs already present.
		if (dev_list_init_status != DEV_LIST_INIT_SUCCESE) {
			initDevListByReadDb(this);
			dev_list_init_status = DEV_LIST_INIT_SUCCESE;
		}
		
		// The check uses the full class name as a string, which must match WatchDogService's
		// package and name.
		boolean serviceExit = AppUtils.isServiceWork(this, "galrania.smart.system.WatchDogService");
		if (!serviceExit) {
			Intent watchDogIntent = new Intent(this, WatchDogService.class);
			this.startService(watchDogIntent);
		}
		// The base Service implementation returns a sticky start mode, so the system recreates the
		// service after killing it.
		return super.onStartCommand(intent, START_STICKY, startId);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();

        // The looper thread handles this by disconnecting every device, uninitialising Command,
        // clearing the list and quitting its loop.
        handler.sendEmptyMessage(P2P_CONN_SCAN_DESTORY);
        
        SystemValue.ISRUN = false;
        GogoAppInfo.setAppRunStatus(false);
        
        // Marks the list as not loaded so a later start or APP_UI_START reloads it from the
        // database.
        dev_list_init_status = DEV_LIST_INIT_FAIL;
        
        GogoAppInfo.lbm.unregisterReceiver(event_receiver);
        unregisterReceiver(mBreceiver);
        unregisterReceiver(bootBroadcastReceiver);
        GogoAppInfo.lbm.unregisterReceiver(event_network);
        
        // The database is closed on a separate thread only after the looper thread has reset
        // mLooperThreadStatus; the thread polls once a second, and goes on at once if the loop
        // never started.
        new Thread(new Runnable() {

			@Override
			public void run() {
		        while(true) {
		        	if (!mLooperThreadStatus) {
		        		break;
		        	}
		        	else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        	}
		        }
		        
				if (helper != null) {
		        	helper.close();
		        	helper = null;
		        }
		        
		        //发送service已经停止的通知
		        Intent intent = new Intent();
		        intent.setAction(GodevConstants.GOGOCORESERVICE_STOP);
		        // Broadcast globally, not through the local manager, once the looper has stopped
		        // and the database is closed.
		        sendBroadcast(intent);
			}
        	
        }).start();
       
        // The wake lock is released straight away and does not wait for the shutdown thread above.
        releaseWakeLock();
    }
	/**
	 * Returns 1 once the device list has been loaded from the database, and 0 after onDestroy.
	 */
	public static int checkDevDataModelStatus() {
		
		return dev_list_init_status;
	}
	
	/**
	 * Every P2P connect and disconnect from the looper handler runs on this single thread, one
	 * message at a time, so those Command calls never overlap.
	 */
	public class LooperP2pThread extends Thread {

		@Override
		public void run() {
			// Set before the handler exists, so onDestroy's shutdown thread keeps waiting until
			// the destroy message clears it.
			mLooperThreadStatus = true;
			Looper.prepare();
			
			// A Handler built without arguments binds to the looper just prepared on this thread,
			// so handleMessage runs here.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Bundle bd = msg.getData();
					int msgType = msg.what;
		        	// The DID is null for messages sent without one, including sendEmptyMessage,
		        	// whose getData returns an empty Bundle.
		        	String did = bd.getString(STR_DID);
		        	
		        	switch (msgType) {
					// Every case passes its code to p2pConnHandleLogic; an InterruptedException is
					// only printed and the loop keeps running.
					case P2P_CONN_SCAN_INIT:
						try {
							p2pConnHandleLogic(P2P_CONN_SCAN_INIT, null);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case P2P_CONN_REFRESH_ALL:
						try {
							p2pConnHandleLogic(P2P_CONN_REFRESH_ALL, null);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case P2P_CONN_REFRESH_ONE:
						try {
							p2pConnHandleLogic(P2P_CONN_REFRESH_ONE, did);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case P2P_CONN_STOP_ONE:
						try {
							p2pConnHandleLogic(P2P_CONN_STOP_ONE, did);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case P2P_CONN_STOP_ALL:
						try {
							p2pConnHandleLogic(P2P_CONN_STOP_ALL, null);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case P2P_CONN_SCAN_DESTORY:
						try {
							p2pConnHandleLogic(P2P_CONN_SCAN_UNINIT, null);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The list is cleared only once its devices are disconnected.
						SystemValue.devList.clear();
						// Clearing the flag releases the shutdown thread in onDestroy so it can
						// close the database.
						mLooperThreadStatus = false;
						// Drops any further destroy messages still queued so they are not handled
						// again.
						handler.removeMessages(msgType);
						// Quitting ends Looper.loop, so run returns and the thread finishes;
						// messages still pending in the queue are discarded.
						Looper.myLooper().quit();
						break;
					default:
						break;
					}
				}
				
			};
			
			Looper.loop();
		}
	}
	
	/**
	 * The database writes synchronize on the service instance, the same lock the data-model
	 * methods use, because they run on short-lived background threads.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		return helper.deleteCamera(did);
	}
	
	private synchronized boolean UpdataCamera2db(String oldDID, String name, String did, String user, String pwd) {
		return helper.updateCamera(oldDID, name, did, user, pwd);
	}
	
	private synchronized void addCamera2db(String name, String did, String user, String pwd) {
		helper.createCamera(name, did, user, pwd);
	}
	
	/**
	 * Linear scan over the list under the lock; returns true at the first bean whose DID equals
	 * the argument.
	 */
	private boolean CheckDevIsExsitOfDataModel(String did) {
		boolean flag = false;
		synchronized(this) {
			String strDid;
			int count = SystemValue.devList.size();
			for (int i = 0; i < count; i++) {
				strDid = SystemValue.devList.get(i).getDid();
				if (strDid.equals(did)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Not synchronized, so the size can change before it is used; getDevByIndexOfDataModel returns
	 * null for an index that is now out of range.
	 */
	private int getDevListCountOfDataModel() {
		return SystemValue.devList.size();
	}

	private CameraParamsBean getDevByIndexOfDataModel(int position) {
		synchronized(this) {
			// With three devices the last valid index is 2, so position 3 returns null instead of
			// throwing.
			if (position > SystemValue.devList.size() - 1) {
				return null;
			}
			return SystemValue.devList.get(position);
		}
	}
	
	/**
	 * Looks up the stored snapshot path for the DID; if the first query throws, the helper is
	 * closed, fetched again and the query retried once.
	 */
	protected Bitmap getFirstPic(String did) {
		if (helper == null) {
			helper = DataBaseHelper.getInstance(this);
		}
		Cursor cursor = null;
		try {
			cursor = helper.queryFirstpic(did);
			
		} catch (Exception e) {
			helper.close();
			helper = DataBaseHelper.getInstance(this);
		}
		try {
			if (cursor == null) {
				cursor = helper.queryFirstpic(did);
			}
		} catch (Exception e) {
		}
		String filepath = null;
		// Only the first row is read; a path whose file cannot be decoded still yields null from
		// BitmapFactory.decodeFile.
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			filepath = cursor.getString(cursor.getColumnIndex("filepath"));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (filepath != null) {
			return BitmapFactory.decodeFile(filepath);
		}
		else {
			return null;
		}
	}
	
	/**
	 * flag 1 loads the stored picture, as done at startup, and flag 0 skips it for a newly added
	 * device; a DID already in the list is not added and the method returns false.
	 */
	private boolean addOneDevToDataModel(String name, String did, String user, String pwd, int flag) {
		boolean added = false;
		if (!CheckDevIsExsitOfDataModel(did)) {
			CameraParamsBean bean = new CameraParamsBean();
			bean.setAuthority(false);
			bean.setName(name);
			bean.setDid(did);
			bean.setUser(user);
			bean.setPwd(pwd);
			// New entries start disconnected, mode unknown. An edit resets status to unknown instead.
			bean.setStatus(GodevConstants.PPPP_STATUS_DISCONNECT);
			bean.setMode(GodevConstants.PPPP_MODE_UNKNOWN);
			// The random part spans 100 to 999, and the current list size is added; for example
			// 0.5 times 900 gives 450, plus 100 and two devices gives 552.
			bean.setImgTag((int)(Math.random() * 900) + 100 + SystemValue.devList.size());
			if (flag == 1) {
				Bitmap bmp = getFirstPic(did);
				if (bmp != null) {
					bean.setBmp(bmp);
				}
			}
			synchronized(this) {
				SystemValue.devList.add(bean);
				added = true;
			}
		}
		
		return added;
	}
	
	/**
	 * Returning right after the remove keeps the index loop from running past the shortened list;
	 * only the first match is removed.
	 */
	private boolean delOneDevFromDataModel(String did) {
		synchronized(this) {
			String strDid;
			int size = SystemValue.devList.size();
			for(int i = 0; i < size; i++) {
				strDid = SystemValue.devList.get(i).getDid();
				if (strDid.equals(did)) {
					SystemValue.devList.remove(i);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Matches on the old DID and replaces name, DID and credentials; authority is cleared and
	 * status set to unknown, while mode and bitmap are kept.
	 */
	private boolean updateOneDevOfDataModel(String oldDID, String name, String did, String user, String pwd) {
		boolean updated = false;
		synchronized(this) {
			String strDid;
			int size = SystemValue.devList.size();
			for (int i = 0; i < size; i++) {
				CameraParamsBean bean = SystemValue.devList.get(i);
				strDid = bean.getDid();
				if (oldDID.equals(strDid)) {
					bean.setName(name);
					bean.setDid(did);
					bean.setUser(user);
					bean.setPwd(pwd);
					bean.setAuthority(false);
					bean.setStatus(GodevConstants.PPPP_STATUS_UNKNOWN);
					updated = true;
					break;
				}
			}
			return updated;
		}
	}
	
	/**
	 * Returns true only when the stored status really changes; if a device is already connected
	 * and connected arrives again, it returns false and no broadcast follows.
	 */
	private boolean updataDevStatusOfDataModel(String did, int status) {
		boolean updated = false;
		synchronized(this) {
			String strDid;
			int size = SystemValue.devList.size();
			for (int i = 0; i < size; i++) {
				CameraParamsBean bean = SystemValue.devList.get(i);
				strDid = bean.getDid();
				if (did.equals(strDid)) {
					int _status = bean.getStatus();
					if (_status != status) {
						bean.setStatus(status);
						updated = true;
					}
					break;
				}
			}
			return updated;
		}
	}
	
	/**
	 * Same rule as the status update: true only when the stored mode differs from the new one.
	 */
	private boolean updataDevConnModeOfDataModel(String did, int type) {
		boolean updated = false;
		synchronized(this) {
			String strDid;
			for (CameraParamsBean bean : SystemValue.devList) {
				strDid = bean.getDid();
				if (strDid.equals(did)) {
					int mode = bean.getMode();
					if (mode != type) {
						bean.setMode(type);
						updated = true;
					}
					break;
				}
			}
			return updated;
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 80 to ipcamera/picid/<did>.jpg, replacing any earlier
	 * file under that name.
	 */
	private void saveBmpToSDcard(String did, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "ipcamera/picid");
	    if (!dir.exists()) {
		    dir.mkdirs();
	    }
	    
	    FileOutputStream fos = null;
	    try {
	    	File file = new File(dir, did + ".jpg");
	    	fos = new FileOutputStream(file);
	    	if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
	    		fos.flush();
		    	// The file path is the same for every save of a DID, so a database row is added
		    	// only when none exists yet for it.
		    	Cursor cursor = helper.queryFirstpic(did);
		    	if (cursor.getCount() > 0) {
	
		    	}
		    	else {
			    	String path = file.getAbsolutePath();
			    	helper.addFirstpic(did, path);
		    	}
		    	cursor.close();
		    	fos.close();
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scales the bitmap to a fifth of its size, for example 1280x720 to 256x144, before searching
	 * the list, so the scaling happens even when the DID is not found.
	 */
	private boolean updataDevSnapshotOfDataModel(String did, Bitmap bmp) {
		synchronized(this) {
			Matrix matrix = new Matrix();
			matrix.postScale(0.2f, 0.2f);
			Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			String strDid;
			int size = SystemValue.devList.size();
			for (int i = 0; i < size; i++) {
				CameraParamsBean bean = SystemValue.devList.get(i);
				strDid = bean.getDid();
				if (strDid.equals(did)) {
					bean.setBmp(bitmap);
					// The file write and database query run while the service lock is held, so
					// other data-model calls wait for them.
					saveBmpToSDcard(did, bitmap);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Sets authority true only when both the user and the password equal the ones stored for the
	 * device; any mismatch sets it false.
	 */
	public void updataDevUserAuthOfDataModel(String did, String user, String pwd) {
		String strDId;
		for (CameraParamsBean bean : SystemValue.devList) {
			strDId = bean.getDid();
			if (strDId.equals(did)) {
				String strUser = bean.getUser();
				String strPwd = bean.getPwd();
				if (user.equals(strUser) && pwd.equals(strPwd)) {
					bean.setAuthority(true);
				}
				else {
					bean.setAuthority(false);
				}
				break;
			}
		}
	}
	
	public static void RegisterSearch(ISearchDevice search)
	{
		iSearch = search;
	}
	
	public static void RegisterAudio(IAudio audio)
	{
		iAudio = audio;
	}
	
	public static void RegisterVideo(IVideo video)
	{
		iVideo = video;
	}
	
	public static void RegisterImage(IIMage image)
	{
		iImage = image;
	}
	
	public static void RegisterMessage(IMessage message)
	{
		iMessage = message;
	}
	
	public static void RegisterP2pConnect(IP2pConnect p2pConnect)
	{
		iP2pConnect = p2pConnect;
	}
	
	/**
	 * Reads the columns by position, 1 to 4 as name, DID, user and password, so the order must
	 * match what fetchAllCameras returns; column 0 is skipped.
	 */
	private void initDevListByReadDb(Context context) {
		if (helper == null) {
			helper = DataBaseHelper.getInstance(context); 
		}
		Cursor cursor = helper.fetchAllCameras();
		if (cursor != null) {
        	while (cursor.moveToNext()) {
	        	String name = cursor.getString(1);
	        	String did = cursor.getString(2);
	        	String user = cursor.getString(3);
	        	String pwd = cursor.getString(4);
	        	addOneDevToDataModel(name, did, user, pwd, 1);
        	}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * The Command layer is initialised with the custom ID from the manifest; the return value is
	 * passed back but no caller here uses it.
	 */
	private int initP2pConn(String customID) {
		return Command.init(this, customID);
	}
	
	/**
	 * Reads the CUSTOM_ID meta-data from this service's own manifest entry; the result stays null
	 * when the component lookup throws NameNotFoundException.
	 */
	private String getCustomID() {
		String customID = null;
		try {
		    ComponentName cn=new ComponentName(this,GogoCoreService.class);
		    ServiceInfo info=this.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
		    customID = info.metaData.getString("CUSTOM_ID");
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		return customID;
	}
	
	private int uninitP2pConn() {
		Command.unInit();
		return 0;
	}
	
	/**
	 * Iterates by index and fetches each bean under the lock; REFRESH disconnects and reconnects
	 * every device, while STOP only disconnects.
	 */
	private void p2pConnHandleAll(int flag) throws InterruptedException {
		int count = getDevListCountOfDataModel();
		CameraParamsBean bean;
		for (int i = 0; i < count; i++) {
			bean = getDevByIndexOfDataModel(i);
			if (bean == null) {
				continue;
			}
			String did = bean.getDid();
			switch(flag) {
		    	case P2P_CONN_STOP:
		    		Command.P2PDisConnect(did);
		    		break;
				case P2P_CONN_REFRESH:
		    		Command.P2PDisConnect(did);
		    		Command.P2PConnect(did);
		    		checkUser = true;
		    		break;
		    	default: 
		    		break;
			}
		}
	}
	
	/**
	 * STOP disconnects the given DID even if it is not in the list; REFRESH reconnects it only
	 * when it is in the list, and a null DID does nothing.
	 */
	private void p2pConnHandleOne(int flag, String devid) throws InterruptedException {
		String did = null;
		CameraParamsBean bean;
		if (devid != null) {
			switch(flag) {
	    	case P2P_CONN_STOP:
	    		Command.P2PDisConnect(devid);
	    		break;
			case P2P_CONN_REFRESH:
				int count = getDevListCountOfDataModel();
				for (int i = 0; i < count; i++) {
					bean = getDevByIndexOfDataModel(i);
					if (bean == null) {
						continue;
					}
					did = bean.getDid();
					if (did.equals(devid)) {
		    			Command.P2PDisConnect(did);
		    			Command.P2PConnect(did);
		    			checkUser = true;
					}
				}
	    		break;
	    	default: 
	    		break;
			}
		}
	}
	
	/**
	 * SCAN_INIT marks the system running, initialises Command and reconnects every device, while
	 * SCAN_UNINIT disconnects every device before Command.unInit.
	 */
	private void p2pConnHandleLogic(int flag, String did) throws InterruptedException {
		switch(flag) {
		case P2P_CONN_SCAN_INIT:
			if (!SystemValue.ISRUN) {
				SystemValue.ISRUN = true;
			}
			initP2pConn(getCustomID());
			p2pConnHandleAll(P2P_CONN_REFRESH);
			break;
		case P2P_CONN_REFRESH_ALL:
			p2pConnHandleAll(P2P_CONN_REFRESH);
			break;
		case P2P_CONN_REFRESH_ONE:
			if (did != null) {
				p2pConnHandleOne(P2P_CONN_REFRESH, did);
			}
			break;
		case P2P_CONN_STOP_ONE:
			if (did != null) {
				p2pConnHandleOne(P2P_CONN_STOP, did);
			}
			break;		
		case P2P_CONN_STOP_ALL:
			p2pConnHandleAll(P2P_CONN_STOP);
			break;
		case P2P_CONN_SCAN_UNINIT:
			p2pConnHandleAll(P2P_CONN_STOP);
			uninitP2pConn();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The bundle carries the DID under "did" plus "user" and "passwd"; the looper handler reads
	 * only the DID, and the message is taken from the handler field, which must already be set.
	 */
	protected void sendHandleMsg(Handler hand, int type, String did, String user, String pwd) {
		Bundle bd = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = type;
        bd.putString(STR_DID, did);
        bd.putString("user", user);
        bd.putString("passwd", pwd);
        msg.setData(bd);
        
        hand.sendMessage(msg);
	}
	
	/**
	 * Local broadcasts are delivered on the main thread, so these list changes run there while the
	 * connection work is posted to the looper thread.
	 */
	private class eventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//删除或者添加摄像头
			if (action.equals(GodevConstants.DEL_ADD_MODIFY_CAMERA) || action.equals(GodevConstants.STR_CAMERA_INFO_RECEIVER)) {
				
				// The "type" extra wins, with "camera_option" as fallback and 0 otherwise; an
				// intent carrying only camera_option set to ADD_CAMERA therefore adds the device.
				int type = intent.getIntExtra("type", intent.getIntExtra("camera_option", 0));
				String did = intent.getStringExtra("cameraid");
				String name = intent.getStringExtra("camera_name");
				String user = intent.getStringExtra("camera_user");
				String pwd = intent.getStringExtra("camera_pwd");
				switch (type) {
				//删除摄像头
				case GodevConstants.DEL_CAMERA: 
					eventDelDevOpt(did);
					break;
				case GodevConstants.ADD_CAMERA:
					eventAddDevOpt(did, name, user, pwd);
					break;
				case GodevConstants.EDIT_CAMERA:
					String oldDID = intent.getStringExtra("camera_old_id");
					eventEditDevOpt(oldDID, did, name, user, pwd);
					break;
				default:
					break;
				}
			}
			//刷新所有设备
			else if (action.equals(GodevConstants.REFRESH_ALL_DEVICE)) {
				sendHandleMsg(handler, P2P_CONN_REFRESH_ALL, null, null, null);
			}
			//刷新特定设备
			else if (action.equals(GodevConstants.REFRESH_ONE_DEVICE)) {
				String did = intent.getStringExtra("cameraid");
				sendHandleMsg(handler, P2P_CONN_REFRESH_ONE, did, null, null);
			}
			//停止特定设备
			else if (action.equals(GodevConstants.P2P_CHANNEL_STOP)) {
				String did = intent.getStringExtra("cameraid");
				sendHandleMsg(handler, P2P_CONN_STOP_ONE, did, null, null);
			}
			else if (action.equals(GodevConstants.APP_UI_EXIT)) {
			}
			//应用重新开启
			else if (action.equals(GodevConstants.APP_UI_START)) {
				// Reopening the UI starts the looper thread and reloads the list if onDestroy or
				// an earlier failure left them unset.
				initDevModelAndP2pComn();
			}
			else if (action.equals(GodevConstants.APP_POWER_SAVE_MODE)) {
				// Power-save mode disconnects every device but keeps the list and the Command
				// layer.
				sendHandleMsg(handler, P2P_CONN_STOP_ALL, null, null, null);
			}
			//更新摄像头上一次拍摄的图片
			else if (action.equals(GodevConstants.STORE_PLAY_LAST_PIC)) {
				String did = intent.getStringExtra("cameraid");
				eventUpdatePlayLastBmpIntoDataModel(did);
			}
			else if (action.equals(GodevConstants.NETWORK_STATUS_CHANGE)) {
			}
			else if (action.equals(GodevConstants.RECEIVED_PUSH_MSG)) {
			}
		}
	}
		
	private class networkEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only NETWORK_NO with logToMain false stops all connections; every other action,
			// including NETWORK_NO when logToMain is true, reconnects all devices.
			if (action.equals(GodevConstants.NETWORK_NO) && !SystemValue.logToMain) {
				sendHandleMsg(handler, P2P_CONN_STOP_ALL, null, null, null);
			}
			else {
				sendHandleMsg(handler, P2P_CONN_REFRESH_ALL, null, null, null);
			}
		}
		
	}

	/**
	 * Removes the device from the list first, writes the database on a background thread, notifies
	 * the UI and then disconnects it; a DID not in the list does nothing.
	 */
	protected void eventDelDevOpt(final String did) {

		if (did != null) {
			if (delOneDevFromDataModel(did)) {
				
				//删除成功后，数据库操作开线程去做，数据模型在主线程更新
				new Thread() {
			    	@Override
					public void run() {
						delCameraFromdb(did);
				    }
			    }.start();

				msgUiActionResp(did, EVENT_ACTION_DEL_DEV, 0);
				sendHandleMsg(handler, P2P_CONN_STOP_ONE, did, null, null);
			}
		}
	}

	/**
	 * The device must be in the list before REFRESH_ONE is posted, because p2pConnHandleOne only
	 * connects DIDs it finds there.
	 */
	protected void eventAddDevOpt(final String did, final String name, final String user, final String pwd) {
		
		if (did != null) {
			if (addOneDevToDataModel(name, did, user, pwd, 0)) {
	
				//添加成功后，数据库操作开线程去做，数据模型在主线程更新
				new Thread() {
			    	@Override
					public void run() {
						addCamera2db(name, did, user, pwd);
				    }
			    }.start();
				
				msgUiActionResp(did, EVENT_ACTION_ADD_DEV, 0);
				sendHandleMsg(handler, P2P_CONN_REFRESH_ONE, did, null, null);
			}
		}
	}
	
	/**
	 * After the edit the device is reconnected under its new DID and asked for its GET_BELL
	 * settings, which come back through OnMessageRecv.
	 */
	protected void eventEditDevOpt(final String oldDID, final String did, final String name, final String user, final String pwd) {

		if (did != null && oldDID != null) {
			//修改成功后，数据库操作开线程去做，数据模型在主线程更新
			if (updateOneDevOfDataModel(oldDID, name, did, user, pwd)) {
				new Thread() {
			    	@Override
					public void run() {
						UpdataCamera2db(oldDID, name, did, user, pwd);
			    	}
			    }.start();
			    
				msgUiActionResp(did, EVENT_ACTION_OK, 0);
				sendHandleMsg(handler, P2P_CONN_REFRESH_ONE, did, null, null);
				
				Command.transferMessageGet(getApplicationContext(), did, GodevConstants.GET_BELL);
			}
		}
	}
	
	/**
	 * Decodes ipcam/pic/<did>.jpg on a background thread; a missing file gives a null bitmap and
	 * nothing changes, otherwise the scaled copy is stored and saved under ipcamera/picid.
	 */
	protected void eventUpdatePlayLastBmpIntoDataModel(final String did) {
		new Thread() {
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
			    File file = new File(dir, did + ".jpg");
			    String filepath = file.getAbsolutePath();
		    	Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		    	if (bitmap != null && updataDevSnapshotOfDataModel(did, bitmap)) {
		    		msgUiActionResp(did, EVENT_SNAPSHOT, 0);
		    	}
			}
			
		}.start();
	}

	/**
	 * When the looper handler does not exist yet, SCAN_INIT is not sent, so devices are connected
	 * only by a later refresh.
	 */
	protected void initDevModelAndP2pComn() {
		
		if (helper == null) {
			helper = DataBaseHelper.getInstance(this); 
		}
		
		if (p2pConnThread == null) {
			p2pConnThread = new LooperP2pThread();
			p2pConnThread.start();
		}
		if (handler != null) {
			sendHandleMsg(handler, P2P_CONN_SCAN_INIT, null, null, null);
		}
		
		if (dev_list_init_status != DEV_LIST_INIT_SUCCESE) {
			initDevListByReadDb(this);
			dev_list_init_status = DEV_LIST_INIT_SUCCESE;
		}
	}
	
	/**
	 * Maps each public event code to a broadcast action; only status, snapshot, mode, session and
	 * Wi-Fi result carry msgParam, and an unknown code sends nothing.
	 */
	private void sendMsgToUiLayer(int event, String did, int msgParam) {
		Intent intent = null;
		
		// Event 0 or a null did sends nothing.
		if (event == 0 || did == null) {
			return;
		}
		
		switch(event) {
		case EVENT_DEV_STAUTS:
			intent = new Intent(GodevConstants.CAMERA_STATUS_CHANGE);
			intent.putExtra("pppp_status", msgParam);
			break;
		case EVENT_DEV_SNAPSHOT:
			intent = new Intent(GodevConstants.CAMERA_SNAPSHOT_CHANGE);
			intent.putExtra("dev_snapshot", msgParam);
			break;
		case EVENT_P2P_MODE:
			intent = new Intent(GodevConstants.CAMERA_CONN_MODE);
			intent.putExtra("dev_conn_mode", msgParam);
			break;
		case EVENT_REPS_SESSION:
			intent = new Intent(GodevConstants.CMD_SESSION_REPS);
			intent.putExtra("cmd_reps_status", msgParam);
			break;
		case EVENT_ACTION_EDIT_OK:
			intent = new Intent(GodevConstants.CAMERA_EDIT_REFRESH_UI);
			break;
		case EVENT_ACTION_ADD_OK:
			intent = new Intent(GodevConstants.CAMERA_ADD_REFRESH_UI);
			break;
		case EVENT_ACTION_DEL_OK:
			intent = new Intent(GodevConstants.CAMERA_DEL_REFRESH_UI);
			break;
		case EVENT_SEARCH_DID:
			intent = new Intent(GodevConstants.SEARCH_DID);
			break;
		case EVENT_WIFISETTING_RESULT:
			intent = new Intent(GodevConstants.WIFI_SETTING_RESULT);
			intent.putExtra(GodevConstants.WIFI_SETTING_RESULT, msgParam);
			break;
		default:
			break;
		}
		
		if (intent != null) {
			// Every broadcast sent here carries the DID under "cameraid", which receivers use to
			// find the device.
			intent.putExtra("cameraid", did);
			GogoAppInfo.lbm.sendBroadcast(intent);
		}
	}
	/**
	 * Set to true on each connect attempt in p2pConnHandleAll and p2pConnHandleOne.
	 */
	private boolean checkUser = false; 
	/**
	 * Created while the service object is constructed, so it is bound to the main thread; native
	 * callbacks and background threads post here, and all model updates from statuses happen on
	 * that thread.
	 */
	private Handler PPPPMsgHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
		    String did = bd.getString(STR_DID);
		    
			switch (msgType) {
			case GodevConstants.PPPP_MSG_TYPE_PPPP_STATUS: {
				// Each of these failure statuses disconnects the device; the new status is still
				// stored and broadcast further down.
				if(msgParam == GodevConstants.PPPP_STATUS_INVALID_ID
						|| msgParam == GodevConstants.PPPP_STATUS_USER_NOT_EXIST
						|| msgParam == GodevConstants.PPPP_STATUS_PWD_CUO
						|| msgParam == GodevConstants.PPPP_STATUS_CONNECT_FAILED
						|| msgParam == GodevConstants.PPPP_STATUS_DEVICE_NOT_ON_LINE
						|| msgParam == GodevConstants.PPPP_STATUS_CONNECT_TIMEOUT){
					
					//重连->仍然失败
					sendHandleMsg(handler, P2P_CONN_STOP_ONE, did, null, null);
				}
				// USER_LOGIN retries twice: with the counter at 0 or 1 it reconnects after 2
				// seconds and counts up, and at 2 it stops the device and resets to 0.
				if (msgParam == GodevConstants.PPPP_STATUS_USER_LOGIN) {
					if (conn_status_cnt < 2) {
						new Thread() {
					    	@Override
						    public void run() {
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								sendHandleMsg(handler, P2P_CONN_REFRESH_ONE, did, null, null);
								conn_status_cnt ++;
						    }
					    }.start();
					}
					else {
						//重连两次后，仍然连接失败
						sendHandleMsg(handler, P2P_CONN_STOP_ONE, did, null, null);
						conn_status_cnt = 0;
					}
				}
				// Once the link is up, the stored credentials are sent as a CHECK_USER request,
				// whose answer OnMessageRecv turns into a status posted back to this handler.
				if(msgParam == GodevConstants.PPPP_STATUS_CONNECTED){//重连后登录设备
					CameraParamsBean bean = SystemValue.getCameraParamsBean(did);
					CheckUser checkUser = new CheckUser();
					checkUser.setUser(bean.getUser());
					checkUser.setPassword(bean.getPwd());
					Command.transferMessage(getApplicationContext(), did, GodevConstants.CHECK_USER, checkUser);
				}

				// The status is stored and broadcast only when it differs from the stored one.
				if (updataDevStatusOfDataModel(did, msgParam)) {
					sendMsgToUiLayer(EVENT_DEV_STAUTS, did, msgParam);
				}
			}
				break;
			case GodevConstants.PPPP_MSG_TYPE_PPPP_MODE: {
				if (updataDevConnModeOfDataModel(did, msgParam)) {
					sendMsgToUiLayer(EVENT_P2P_MODE, did, msgParam);
				}
			}
				break;
			// Action results from add, edit and delete are turned into the public codes that
			// sendMsgToUiLayer maps to refresh broadcasts.
			case EVENT_ACTION_OK: 
				sendMsgToUiLayer(EVENT_ACTION_EDIT_OK, did, msgParam);
				break;
			case EVENT_ACTION_ADD_DEV: 
				sendMsgToUiLayer(EVENT_ACTION_ADD_OK, did, msgParam);
				break;
			case EVENT_ACTION_DEL_DEV: 
				sendMsgToUiLayer(EVENT_ACTION_DEL_OK, did, msgParam);
				break;
			// sent by callBackDoorBellController
			case 10234:
			// Both a snapshot update and a doorbell index change reach the UI as a
			// CAMERA_SNAPSHOT_CHANGE broadcast with msgParam 0.
			case EVENT_SNAPSHOT: {
				sendMsgToUiLayer(EVENT_DEV_SNAPSHOT, did, msgParam);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Session results bypass PPPPMsgHandler and are broadcast on the calling thread, with the
	 * result as the msgParam.
	 */
	public void CallbackDoorBellSessionStatus(String did, int result) {
		sendMsgToUiLayer(EVENT_REPS_SESSION, did, result);
	}
	
	/**
	 * Posting to PPPPMsgHandler moves the UI notification onto the main thread, whatever thread
	 * called this.
	 */
	private void msgUiActionResp(String did, int type, int param) {
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		
		PPPPMsgHandler.sendMessage(msg);
	}
	
	/**
	 * Same as msgUiActionResp, but public, so callbacks can post PPPP_MSG_TYPE_* status and mode
	 * messages with their DID.
	 */
	public void BSMsgNotifyData(String did, int type, int param) {
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		
		PPPPMsgHandler.sendMessage(msg);
	}
	
	//call back set snapshot
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		// Only the first len bytes are decoded; data that is not an image gives null and is
		// ignored.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp != null) {
			if (updataDevSnapshotOfDataModel(did, bmp)) {
				msgUiActionResp(did, EVENT_SNAPSHOT, 0);
			}
		}
	}

	/**
	 * Only the third user and password pair is checked against the stored credentials.
	 */
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

		updataDevUserAuthOfDataModel(did, user3, pwd3);
	}

	/**
	 * Every bean with the matching DID gets the index, since the loop does not stop at the first
	 * match; the UI is then told through code 10234.
	 */
	public void callBackDoorBellController(String did, int index1){
		for(int i=0;i<SystemValue.devList.size();i++){
			if(did.equals(SystemValue.devList.get(i).getDid())){
				SystemValue.devList.get(i).setIndex1(index1);
			}
		}
		msgUiActionResp(did, 10234, 0);
	}

	/**
	 * Returns null when the DID is null, not in the list, or the type is not one of the three
	 * GET_* codes; only the first match is used.
	 */
	protected String getPropertyByDid(String did, int type) {
		String ret = null;
		for (int i = 0; i < SystemValue.devList.size(); i++) {
			if (did == null) {
				continue;
			}
			if (did.equals(SystemValue.devList.get(i).getDid())) {
				switch (type) {
				case GET_NAME_BY_DID:
					ret = SystemValue.devList.get(i).getName();
					break;
				case GET_USER_BY_DID:
					ret = SystemValue.devList.get(i).getUser();
					break;
				case GET_PWD_BY_DID:
					ret = SystemValue.devList.get(i).getPwd();
					break;
				default:
					break;
				}
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * The push timestamp is kept so a later GET_LOG reply can find that entry; types 0 and 7 are
	 * ignored, and types 1, 2 and 11 are logged as alarms and then fall through to open the
	 * listening screen.
	 */
	private void intentToStart(String did,Info info){
		String user = getPropertyByDid(did,GET_USER_BY_DID);
		String pwd = getPropertyByDid(did,GET_PWD_BY_DID);
		String name = getPropertyByDid(did,GET_NAME_BY_DID);
		timestamp = info.getTimestamp();
		switch (info.getType()) {
		case 0:
		case 7:
			break;
		case 1:
		case 2:
		case 11:
			helper.insertAlarmLogToDB(did, info.getType(), info.getSzDate(), info.getTimestamp(),user);
			// logged alarms also open the listening screen below
		default:
			Intent intent;
	        // logToMain chooses the full listening screen or the mini one; only the mini path sets
	        // gogoStartListenMini.
	        if(SystemValue.logToMain){	        	
				intent = new Intent(this, ListeningActivity.class);
				intent.putExtra("appUiRunning", 1);
			}	
			else{
				intent = new Intent(this, ListeningMiniActivity.class);
				intent.putExtra("appUiRunning", 0);
				SystemValue.gogoStartListenMini = true;
			}
			intent.putExtra("cameraid", did);
			intent.putExtra("camera_name",  name);
			intent.putExtra("pushIsAlerm", info.getType());
			intent.putExtra("timestamp", info.getTimestamp());
			intent.putExtra("pushDate", info.getSzDate());
			intent.putExtra("camera_user", user);
			intent.putExtra("camera_pwd", pwd);
			intent.putExtra("camera_type", 0);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
			break;
		// Although listed after default, types 3 and 4 still match their own cases and do not open
		// the screen.
		case 3:
			Command.transferMessageGet(this, did, GodevConstants.GET_LOG);
			break;
		case 4:
			try {
				helper.updateLogs(info.getTimestamp(), "");
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Strips dashes and swaps a known five-letter prefix; for example "GBELL-000123-XYZ" becomes
	 * "TOP000123XYZ", which the listener gets in place of szDeviceName.
	 */
	public void OnSearchRecv(String did, int nDeviceType, String szMac,
			String szDeviceName) {
		
		String didTest = did.replace("-", "");
		if(didTest.substring(0, 5).equalsIgnoreCase("ACTBL"))
		{
			didTest = "ACT" + didTest.substring(5);
		}
		else if(didTest.substring(0, 5).equalsIgnoreCase("GBELL")){
			
			didTest = "TOP" + didTest.substring(5);
		}
		
		Intent intent = new Intent(GodevConstants.SEARCH_DID);
		intent.putExtra("cameraid", did);
		// The broadcast always carries the DID as received, not the rewritten one.
		GogoAppInfo.lbm.sendBroadcast(intent);
		if (iSearch != null) {
			iSearch.OnSerachRecv(did, nDeviceType, szMac, didTest);
		}
	}

	/**
	 * Stream callbacks are forwarded only when a listener is registered; otherwise the buffer is
	 * dropped.
	 */
	public void OnAudioRecv(String did, byte[] pBuffer, int nBufferSize) {
		if (iAudio != null) {
			iAudio.OnAudioRecv(did, pBuffer, nBufferSize);
		}
	}

	public void OnVideoRecv(String did, byte[] pBuffer, int nBufferSize,
			int nDataType, int nVideoWidth, int nVideoHeight, int nTimeStamp) {
		if (iVideo != null) {
			iVideo.OnVideoRecv(did, pBuffer, nBufferSize, nDataType, nVideoWidth, nVideoHeight, nTimeStamp);
		}
	}
	
	public void OnVideoH264Recv(String did,byte[] buf,int type,int size){
		if(iVideo!=null){
			iVideo.OnVideoH264Recv(did, buf, type, size);
		}
	}

	public void OnImageRecv(String did, byte[] pBuffer, int nBufferSize,
			int nDataType, int nVideoWidth, int nVideoHeight, int nTimeStamp) {
		if (iImage != null) {
			iImage.OnImageRecv(did, pBuffer, nBufferSize, nDataType, nVideoWidth, nVideoHeight, nTimeStamp);
		}
	}

	/**
	 * Parses the JSON reply into MessageJson and dispatches on its type; most types pass the
	 * matching sub-object and the result code to the registered IMessage listener.
	 */
	public void OnMessageRecv(int sno, String did, String jsonResponse) {
		MessageJson json = GoJsonManager.json2Bean(jsonResponse,
				MessageJson.class);
		
		int result = json.getResult();
		int type = json.getType();
		switch (type) {
		case GodevConstants.CHECK_USER:
			CheckUser checkUser = json.getCheck_user();
			Intent intent = new Intent(GodevConstants.CAMERA_STATUS_CHANGE);
			intent.putExtra("cameraid", did);
			// Results -3, -2, -1 and 0 map to PWD_CUO, USER_LOGIN, USER_NOT_EXIST and ON_LINE, and
			// each is also posted to PPPPMsgHandler; any other result broadcasts without a
			// pppp_status extra.
			switch (checkUser.getResult()){
			case -3:
				intent.putExtra("pppp_status", GodevConstants.PPPP_STATUS_PWD_CUO);
				BSMsgNotifyData(did, GodevConstants.PPPP_MSG_TYPE_PPPP_STATUS, GodevConstants.PPPP_STATUS_PWD_CUO);
				break;
			case -2:
				intent.putExtra("pppp_status", GodevConstants.PPPP_STATUS_USER_LOGIN);
				BSMsgNotifyData(did, GodevConstants.PPPP_MSG_TYPE_PPPP_STATUS, GodevConstants.PPPP_STATUS_USER_LOGIN);
				break;
			case -1:
				intent.putExtra("pppp_status", GodevConstants.PPPP_STATUS_USER_NOT_EXIST);
				BSMsgNotifyData(did, GodevConstants.PPPP_MSG_TYPE_PPPP_STATUS, GodevConstants.PPPP_STATUS_USER_NOT_EXIST);
				break;
			case 0:
				intent.putExtra("pppp_status", GodevConstants.PPPP_STATUS_ON_LINE);
				BSMsgNotifyData(did, GodevConstants.PPPP_MSG_TYPE_PPPP_STATUS, GodevConstants.PPPP_STATUS_ON_LINE);
				break;
			}
			GogoAppInfo.lbm.sendBroadcast(intent);
			break;
		case GodevConstants.GET_BELL:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getBell(), result);
			}
			break;
		case GodevConstants.GET_LOCK:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getLock(), result);
			}
			break;
		case GodevConstants.GET_ALARM:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getAlarm(), result);
			}
			break;
		case GodevConstants.GET_DATE:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getDate(), result);
			}
			break;
		case GodevConstants.GET_WIFI:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getWifi(), result);
			}
			break;
		case GodevConstants.GET_NETWORK:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getNetwork(), result);
			}
			break;
		case GodevConstants.WIFISCAN:
			if (iMessage != null) {
				// A Wi-Fi scan passes the whole parsed message rather than a sub-object.
				iMessage.OnMessageRecv(did, type, json, result);
			}
			break;
		case GodevConstants.GET_WIFI_LIST:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getWifi_list(), result);
			}
			break;
		case GodevConstants.GET_LOG://log
			List<Log> beans = json.getLog();
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, beans, result);
			}
			// The log entry whose id equals the last push timestamp gets its user written to the
			// database; with no push seen yet, nothing is written.
			if (timestamp != null) {
				for (Log bean : beans) {
					if (timestamp.equals(bean.getId())) {
						helper.updateLogs(timestamp, bean.getUser());
					}
				}
			}
			break;
		case GodevConstants.NOTIFY_MESSAGE://推送数据
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getInfo(), result);
			}
			Info info = json.getInfo();	
			// Push messages are passed to the listener for any DID, but they open screens or write
			// logs only for DIDs in the device list.
			if(CheckDevIsExsitOfDataModel(did))
			{
				intentToStart(did, info);
			}
			break;
		case GodevConstants.GET_USER:
			if (iMessage != null) {
				iMessage.OnMessageRecv(did, type, json.getGet_user(), result);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * The message is queued to PPPPMsgHandler, while the broadcast goes out at once with param
	 * under pppp_status whatever the type, so receivers may see it before the stored status
	 * changes.
	 */
	public void OnP2pConnectRecv(String did, int type, int param) {
		
		BSMsgNotifyData(did, type, param);
		Intent intent = new Intent(GodevConstants.CAMERA_STATUS_CHANGE);
		intent.putExtra("pppp_status", param);
		intent.putExtra("cameraid", did);
		GogoAppInfo.lbm.sendBroadcast(intent);
		if (iP2pConnect != null) {
			iP2pConnect.OnP2pConnectRecv(did, type, param);
		}
	}
}
