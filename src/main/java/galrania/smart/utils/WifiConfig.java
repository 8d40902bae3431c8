/*
 * Runs a phone-side Wi-Fi setup flow for a camera and reports each step to the caller's uiHandler
 * as message codes. testWifiPwd joins the home network and polls until it decides whether the
 * password works. On success it keeps the credentials in wifiBean and starts a scan for device
 * access points. setdSSID joins a device access point, and local broadcasts then drive device
 * search, adding or reconnecting the camera and, once it is online, sending it the saved
 * credentials. A set of boolean flags is shared between the timeout handler, polling threads and
 * close(), which resets them; unregBroadCast detaches the receiver and later rejoins the saved
 * network.
 */
package galrania.smart.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.galrania.gbell.R;

import galrania.smart.bean.CameraParamsBean;
import galrania.smart.bean.WifiBean;
import galrania.smart.common.GodevConstants;
import galrania.smart.json.Wifi;
import galrania.smart.nativecaller.Command;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.SystemValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiConfig {

	/**
	 * Codes 1022 to 1030 reach uiHandler as Message.what; WIFICONNECTTIMEOUT is only posted to
	 * timeHandler.
	 */
	public final static int OPTION_SSID = 1023;
	public final static int WIFI_PWD_CORRECT = 1024;
	public final static int WIFI_PWD_ERROR = 1025;
	public final static int START_SEARCH_DWIFI = 1026;
	public final static int START_SEARCH_DID = 1027;
	public final static int ADD_CAM_SUCCEED = 1028;
	public final static int WIFI_SETTING_SUCCESS = 1029;
	public final static int SEARCHDWIfITIMEOUT = 1030;
	private static final int WIFICONNECTTIMEOUT = 1110;
	private static final int REFRESH_ONE_DEVICE = 1111;
	private static final int DELL_STATUS_ONT_ONLINE = 1112;

	private static final int SEARCH_DSSID_TIME = 60 * 1000;
	public static final int OTHER = 1022;

	private Context context;
	private EventReceiver eventReceiver;
	private WifiManager mWifiManager;
	/**
	 * Last pppp_status received for dID; send2UI reads it for DELL_STATUS_ONT_ONLINE.
	 */
	private int status = 0;

	private int result = 0;
	private String dID;
	private String dSSID;
	private String userName = "admin";
	private String userPwd = "";

	private boolean wifiConnectTimeOut = false;
	private boolean wifiConnectSucceed = false;
	private boolean wifiConfigIsClose = false;
	private boolean scanDWifiTimeOut = true;
	/**
	 * Replaced on every scanDSSid call, so only the list from the final scan round reaches the UI.
	 */
	private ArrayList<String> ssidList;
	private WifiSetting wifiSetting;
	private WifiBean wifiBean;

	/** 延时的发送的消息处理--倒计时 */
	private Handler timeHandler = new Handler() {
		// Runs on the Looper of the thread that built this object, so construction needs a Looper
		// thread. A connect timeout reports an error only if no result was reported before it,
		// then sets the flag that ends the polling loop.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WIFICONNECTTIMEOUT:
				if (!wifiConnectTimeOut) {
					if (!wifiConnectSucceed) {
						send2UI(WIFI_PWD_ERROR);
					}
				}
				wifiConnectTimeOut = true;
				break;
			case SEARCHDWIfITIMEOUT:
				if (scanDWifiTimeOut) {
					uiHandler.sendEmptyMessage(SEARCHDWIfITIMEOUT);
				}

				break;

			default:
				break;
			}
		};
	};

	private Handler uiHandler;
	/**
	 * Lets SET_WIFI go to the device at most once until close() clears it.
	 */
	private boolean isConfigok = false;

	/**
	 * Registers the receiver at once, so every instance needs a matching unregBroadCast call.
	 */
	public WifiConfig(Context context, Handler uiHandler) {
		this.context = context;
		this.uiHandler = uiHandler;
		init();
	}

	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GodevConstants.SEARCH_DID);
		filter.addAction(GodevConstants.CAMERA_STATUS_CHANGE);
		filter.addAction(GodevConstants.NETWORK_WIFI);
		filter.addAction(GodevConstants.CAMERA_ADD_REFRESH_UI);
		eventReceiver = new EventReceiver();
		GogoAppInfo.lbm.registerReceiver(eventReceiver, filter);

		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiSetting = new WifiSetting(context);
		wifiBean = new WifiBean();
	}

	/**
	 * Mostly forwards the code to uiHandler; codes not listed are dropped. WIFI_PWD_CORRECT also
	 * starts a device access point scan and emits START_SEARCH_DWIFI. WIFI_SETTING_SUCCESS is
	 * delayed 3 s. Callers include background threads.
	 */
	private void send2UI(int event) {
		switch (event) {

		case GodevConstants.PPPP_STATUS_USER_LOGIN:
			uiHandler.sendEmptyMessage(GodevConstants.PPPP_STATUS_USER_LOGIN);
			break;
		case GodevConstants.PPPP_STATUS_PWD_CUO:
			uiHandler.sendEmptyMessage(GodevConstants.PPPP_STATUS_PWD_CUO);
			break;
		case OTHER:
			uiHandler.sendEmptyMessage(OTHER);
			break;
		case WIFI_PWD_ERROR:
			uiHandler.sendEmptyMessage(WIFI_PWD_ERROR);
			break;
		case WIFI_PWD_CORRECT:
			uiHandler.sendEmptyMessage(WIFI_PWD_CORRECT);
			new Thread(new SearchDWifi()).start();
			send2UI(START_SEARCH_DWIFI);
			break;
		case START_SEARCH_DWIFI:
			uiHandler.sendEmptyMessage(START_SEARCH_DWIFI);
			break;
		case START_SEARCH_DID:
			uiHandler.sendEmptyMessage(START_SEARCH_DID);
			break;
		case ADD_CAM_SUCCEED:
			uiHandler.sendEmptyMessage(ADD_CAM_SUCCEED);
			break;
		case WIFI_SETTING_SUCCESS:
			uiHandler.sendEmptyMessageDelayed(WIFI_SETTING_SUCCESS, 3000);
			break;
		case DELL_STATUS_ONT_ONLINE:
			// Sends the current status as obj, for example a disconnect code, and sends nothing if
			// the device is online.
			if (status != GodevConstants.PPPP_STATUS_ON_LINE) {
				Message msg = Message.obtain();
				msg.what = DELL_STATUS_ONT_ONLINE;
				msg.obj = status;
				uiHandler.sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * Does two rounds of a 10 s sleep followed by a scan, so the result arrives about 20 s after
	 * start. An empty result goes through timeHandler as SEARCHDWIfITIMEOUT; otherwise OPTION_SSID
	 * carries the list.
	 */
	private class SearchDWifi implements Runnable {
		@Override
		public void run() {
			for (int i = 0; i < 2; i++) {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scanDSSid();
			}

			if (ssidList == null || ssidList.size() == 0) {
				timeHandler.sendEmptyMessage(SEARCHDWIfITIMEOUT);
			} else {
				Message msg = uiHandler.obtainMessage();
				msg.what = OPTION_SSID;
				msg.obj = ssidList;
				uiHandler.sendMessage(msg);
			}

		}
	}

	private class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (GodevConstants.SEARCH_DID.equals(action)) {
				dID = intent.getStringExtra("cameraid");
				// Dashes are stripped so the id matches SystemValue keys and the other branches'
				// comparisons, e.g. "AB-123" becomes "AB123".
				dID = dID.replace("-", "");
				Command.searchDev(8);

				if (SystemValue.getCameraParamsBean(dID) != null) {
					// 刷新设备状态
					refeshOneDevice(dID);
				} else {
					sendAddCamBroadcaset(dID);
				}
			} else if (GodevConstants.CAMERA_STATUS_CHANGE.equals(action)) {
				String cameraid = intent.getStringExtra("cameraid");

				// Only status changes for the camera being configured count.
				if (cameraid != null && cameraid.equals(dID)) {
					status = intent.getIntExtra("pppp_status", -1);
					if (status == GodevConstants.PPPP_STATUS_ON_LINE) {
						// When online, waits 800 ms off the main thread, then sends the
						// credentials unless close() ran during the wait.
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!wifiConfigIsClose) {
									sendConfig();
								}
							}
						}.start();
					} else if (status == GodevConstants.PPPP_STATUS_PWD_CUO)
						send2UI(GodevConstants.PPPP_STATUS_PWD_CUO);
					else if (status == GodevConstants.PPPP_STATUS_INVALID_ID
							|| status == GodevConstants.PPPP_STATUS_CONNECT_FAILED
							|| status == GodevConstants.PPPP_STATUS_DISCONNECT
							|| status == GodevConstants.PPPP_STATUS_DEVICE_NOT_ON_LINE
							|| status == GodevConstants.PPPP_STATUS_CONNECT_TIMEOUT) {
						send2UI(OTHER);
					} else if (status == GodevConstants.PPPP_STATUS_USER_LOGIN) {
						send2UI(GodevConstants.PPPP_STATUS_USER_LOGIN);
					}
				}
			} else if (GodevConstants.NETWORK_WIFI.equals(action)) {
				// WifiInfo reports SSIDs in quotes, e.g. "\"GBELL01\"" becomes GBELL01. A match
				// with dSSID means the phone is now on the device access point.
				String currSSID = wifiSetting.getCurrentWifiInfo(context)
						.getSSID();
				if (currSSID != null) {
					currSSID = currSSID.replace("\"", "");
				}
				if (currSSID != null && currSSID.equals(dSSID)) {
					send2UI(START_SEARCH_DID);// 连接上了设备对外的wifi
					Command.searchDev(7);
				}
			} else if (GodevConstants.CAMERA_ADD_REFRESH_UI.equals(action)) {
				String cameraid = intent.getStringExtra("cameraid");
				// Confirms the add only for the camera this flow found.
				if (cameraid != null && cameraid.equals(dID)) {
					send2UI(ADD_CAM_SUCCEED);
				}
			}
		}
	}

	/**
	 * Drops and reopens the P2P session; the new state comes back through CAMERA_STATUS_CHANGE.
	 */
	private void refeshOneDevice(String did) {
		Command.P2PDisConnect(did);
		Command.P2PConnect(did);
	}

	/**
	 * Joins the network with the same call that testWifiPwd uses.
	 */
	public void switchOldWifi(String ssid, String psw) {
		mWifiManager.disconnect();
		wifiSetting.addNetwork(wifiSetting
				.CreateWifiInfo(ssid, psw, 3));
	}

	/**
	 * Setting wifiConnectTimeOut and wifiConfigIsClose stops any polling loop and any pending
	 * sendConfig thread. The receiver stays registered and queued handler messages are not
	 * removed.
	 */
	public void close() {
		status = 0;
		result = 0;
		dSSID = null;
		dID = null;
		wifiConnectTimeOut = true;
		wifiConnectSucceed = false;
		scanDWifiTimeOut = true;
		wifiConfigIsClose = true;
		isConfigok = false;
	}

	/**
	 * If a password was confirmed, a background thread rejoins that network 5 s later.
	 */
	public void unregBroadCast() {
		GogoAppInfo.lbm.unregisterReceiver(eventReceiver);
		if (wifiBean.getWpa_psk() != null && !wifiBean.getWpa_psk().equals("")) {
			new Thread() {
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					switchOldWifi(wifiBean.getSsid(), wifiBean.getWpa_psk());
				}
			}.start();
		}
	}

	/** 测试Wifi密码是否正确 */
	public void testWifiPwd(final String ssid, final String psw) {
		// Flags are reset before the timeout is scheduled so the new polling loop can run.
		wifiConnectSucceed = false;
		wifiConnectTimeOut = false;
		wifiConfigIsClose = false;
		// The timeout fires once after 10 s; if the polling thread has not yet seen the tested
		// network connected by then, the UI gets WIFI_PWD_ERROR and the loop stops because
		// wifiConnectTimeOut turns true. A timeout still pending from an earlier test is dropped
		// first.
		timeHandler.removeMessages(WIFICONNECTTIMEOUT);
		timeHandler.sendEmptyMessageDelayed(WIFICONNECTTIMEOUT, 10 * 1000);
		mWifiManager.disconnect();
		wifiSetting.addNetwork(wifiSetting.CreateWifiInfo(ssid, psw,
				3));
		
		new Thread() {

			@Override
			public void run() {
				// Polls every 500 ms until the timeout message, a first result on the tested
				// network, or close() ends it; the first connected check on the tested network
				// decides correct or wrong, and is never retried.
				while (!wifiConnectTimeOut && !wifiConnectSucceed
						&& !wifiConfigIsClose) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (WifiSetting.isWifiConnected(context)) {
						String currSSID = wifiSetting.getCurrentWifiInfo(
								context).getSSID();
						if (currSSID != null) {
							currSSID = currSSID.replace("\"", "");
						}
						// Still on the previous network: poll on; the timeout reports a failure.
						if (!ssid.equals(currSSID)) {
							continue;
						}
						// On the tested SSID, an IP address of 0 means none was assigned, and the
						// attempt counts as a wrong password.
						int ipAddress = wifiSetting.getCurrentWifiInfo(context)
								.getIpAddress();
						if (currSSID != null && currSSID.equals(ssid)
								&& ipAddress != 0) {
							send2UI(WIFI_PWD_CORRECT);
							// Credentials are stored only after a successful test, so sendConfig
							// and unregBroadCast use only tested values.
							wifiBean.setSsid(ssid);
							wifiBean.setWpa_psk(psw);
						} else {
							send2UI(WIFI_PWD_ERROR);
						}
						// Marks that a result was reported, whether correct or wrong. This ends
						// the loop and keeps the timeout from sending a second error.
						wifiConnectSucceed = true;
					}
				}
			}
		}.start();
	}

	/** 扫描设备Wifi */
	public void startScanDWifi() {
		// Starts the same scan that WIFI_PWD_CORRECT triggers, but without the START_SEARCH_DWIFI
		// notice.
		new Thread(new SearchDWifi()).start();
	}

	/** 连接到设备所产生的Wifi */
	public void setdSSID(String dSSID) {
		this.dSSID = dSSID;
		// A null or empty value is only recorded. Otherwise the phone joins the device access
		// point, and the NETWORK_WIFI broadcast picks up the connection.
		if (dSSID != null && !dSSID.equals("")) {
			mWifiManager.disconnect();
			// 连接到设备的默认Wifi接入点,此Wifi的密码默认是123456789
			wifiSetting.addNetwork(wifiSetting.CreateWifiInfo(dSSID,
					"123456789", 3));
		}
	}

	private void scanDSSid() {
		ssidList = new ArrayList<String>();
		List<String> scanSSIDsResult = wifiSetting.getScanSSIDsResult();
		// Keeps matching names only once each.
		for (String str : scanSSIDsResult) {
			if (checkDssid(str)) {
				if (!ssidList.contains(str)) {
					ssidList.add(str);
				}
			}
		}
	}

	private boolean checkDssid(String str) {
		if (str != null) {
			// The name must be longer than the prefix and the match is case-sensitive: "GBELL" is
			// rejected and "GBELL1" accepted; "TOP" needs at least 4 characters.
			if ((str.length() > 5 && str.substring(0, 5).equals("GBELL"))
					|| (str.length() > 3 && str.substring(0, 3).equals("TOP"))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/** 通知Main页面,去Main页面添加设备 */
	private void sendAddCamBroadcaset(String did) {
		// camera_option 1 asks for a new camera with a generated name. Option 2 updates a known
		// camera, keeping its name and passing the same id as camera_old_id. A null user or
		// password falls back to "admin" or "".
		String cameraid = did.replace("-", "");

		if (userName == null) {
			userName = "admin";
		}
		if (userPwd == null) {
			userPwd = "";
		}

		Intent intent = new Intent();
		String defaultName;

		if (SystemValue.getCameraParamsBean(cameraid) == null) {
			intent.setAction(GodevConstants.STR_CAMERA_INFO_RECEIVER);
			defaultName = defaultDerName();
			intent.putExtra("camera_option", 1);
			intent.putExtra("camera_name", defaultName);
			intent.putExtra("cameraid", cameraid);
			intent.putExtra("camera_user", userName);
			intent.putExtra("camera_pwd", userPwd);
			GogoAppInfo.lbm.sendBroadcast(intent);
		} else {
			String cameraName = SystemValue.getCameraParamsBean(cameraid).getName();
			intent.setAction(GodevConstants.STR_CAMERA_INFO_RECEIVER);
			intent.putExtra("camera_option", 2);
			intent.putExtra("camera_name", cameraName);
			intent.putExtra("cameraid", cameraid);
			intent.putExtra("camera_old_id", cameraid);
			intent.putExtra("camera_user", userName);
			intent.putExtra("camera_pwd", userPwd);
			GogoAppInfo.lbm.sendBroadcast(intent);
		}
	}

	/**
	 * 给设备设置默认名称
	 */
	private String defaultDerName() {

		// Builds the candidates appName1 to appName10, removes those already used by cameras, and
		// returns the first left. For example, with App1 and App3 taken it returns App2.
		if (SystemValue.devList.size() != 0) {
			String app_Name = context.getResources().getString(
					R.string.app_name);
			ArrayList<String> integers = new ArrayList<String>();
			for (int i = 1; i <= 10; i++) {
				integers.add(app_Name + i);
			}
			for (CameraParamsBean cam : SystemValue.devList) {
				String name = cam.getName();
				if (name.length() == app_Name.length() + 1
						&& name.substring(0, app_Name.length())
								.equals(app_Name)) {
					for (int i = 1; i <= 10; i++) {
						if (name.equals(app_Name + i)) {
							integers.remove(name);
						}
					}
				}
			}
			return integers.get(0);
		} else {
			return context.getResources().getString(R.string.app_name)
					+ "1";
		}

	}

	/** 发送Wifi设置信息给设备 */
	private void sendConfig() {
		wifiBean.setDid(dID);
		// WifiManager reports "<unknown ssid>" when no SSID is known, so nothing is sent then.
		// Nothing is sent either when the ssid, key or id is empty.
		if ("<unknown ssid>".equals(wifiBean.getSsid())) {
			return;
		}

		if ("".equals(wifiBean.getSsid()) || wifiBean.getSsid() == null) {
			return;
		}

		if (wifiBean.getWpa_psk() == null || "".equals(wifiBean.getWpa_psk())) {
			return;
		}
		if (wifiBean.getDid() == null || "".equals(wifiBean.getDid())) {
			return;
		}
		String ssid = wifiBean.getSsid();
		String key = wifiBean.getWpa_psk();
		try {
			// Android's default charset is UTF-8, so this round trip returns an equal string.
			ssid = new String(ssid.getBytes("UTF-8"));
			key = new String(key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!isConfigok) {
			// The flag is set before sending. If transferMessage throws, no success is reported
			// and the flag stays set until close().
			isConfigok = true;
			try {
				Wifi wifiJson = new Wifi();
				wifiJson.setSsid(ssid);
				wifiJson.setKey(key);
				Command.transferMessage(context, dID, GodevConstants.SET_WIFI,
						wifiJson);
				send2UI(WIFI_SETTING_SUCCESS);
			} catch (Exception e) {
			}
		}
	}

	/** 设置设备的验证密码 */
	public void setUserPwd(String userPwd) {
		// Broadcasts the add or update at once for the current dID, so SEARCH_DID must already
		// have set it.
		this.userPwd = userPwd;
		sendAddCamBroadcaset(dID);
	}
}
