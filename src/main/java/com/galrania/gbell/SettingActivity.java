/*
 * Settings screen for one device, whose id and display name arrive as the "cameraid" and
 * "camera_name" extras. Most buttons open a sub-settings activity and pass both extras on; reboot
 * and reset ask for confirmation, send a command to the device and close the screen. The firmware
 * update runs in stages: the new-version button registers this activity for replies, asks for
 * network and bell info and waits, and OnMessageRecv fills LanNetIp, sendUdp and TestDid. The
 * confirm popup's yes button then queries the update server over UDP for a URL, downloads the file
 * and POSTs it to the device's LAN address, so the new-version step must come before yes.
 */
package com.galrania.gbell;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galrania.smart.common.GodevConstants;
import galrania.smart.itf.IMessage;
import galrania.smart.json.Alarm;
import galrania.smart.json.Bell;
import galrania.smart.json.NetWork;
import galrania.smart.nativecaller.Command;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.system.GogoCoreService;
import galrania.smart.system.SystemValue;
import galrania.smart.utils.CommonUtil;
import galrania.smart.utils.UdpClientSocket;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统设置的界面
 *
 */
@SuppressLint("NewApi")
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		IMessage {

	private TextView tvCameraName;

	private Button btnBack;

	/**
	 * Both values come from the launching intent in getDataFromOther and are forwarded unchanged
	 * to every sub-settings screen; strDID is also the target of every command sent from here.
	 */
	private String cameraName;
	private String strDID;
	/**
	 * Update confirmation popup with yes and no buttons; it is shown only after the new-version
	 * query finds a usable LAN IP.
	 */
	private PopupWindow popupWindow_more_funtion;
	private View popv_more_funtion;
	private Button buttonYes;
	private Button buttonNo;
	private TextView tv_dev;
	private Button buttonWifi;
	private Button setting_newVar;
	private Button setting_system;
	private Button buttonAler;
	private Button buttonUser;
	private Button buttonLock;
	private Button buttonTime;
	private RelativeLayout rl_parent;
	private MyBackBrod myBackBrod = null;
	/**
	 * Wait popup showing the update title text, shown while network work is running and dismissed
	 * when it ends or fails.
	 */
	private PopupWindow showWindow;
	private View popv;
	private TextView tv_showtext;

	/**
	 * UDP socket singleton fetched when the user confirms an update, and reused by uploadFile to
	 * report a finished upload to the update server.
	 */
	UdpClientSocket client;
	/**
	 * Request text "did&version" built from the GET_BELL reply; it stays null until that reply
	 * arrives.
	 */
	private String sendUdp;
	/**
	 * Reply from the update server: empty or longer than 200 characters means no update info, "no"
	 * in any case means up to date, and anything else is taken as the download URL.
	 */
	private String stringUrl;
	/**
	 * Device LAN IP from the GET_NETWORK reply, used both to decide whether the update popup opens
	 * and as the upload host.
	 */
	private String LanNetIp;
	private String strCGI;
	/**
	 * Device id from the GET_BELL reply, appended to "OK=" in the success message sent after an
	 * upload.
	 */
	private String TestDid = "";
	/**
	 * Receiver on the app's local broadcast manager that closes this screen with the back
	 * animation when a SETTING_REBOOT_BACK action arrives.
	 */
	class MyBackBrod extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (GodevConstants.SETTING_REBOOT_BACK.equals(action)) {
				finish();
				SettingActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		}

	}

	/**
	 * OK sends REBOOT as a get-style command to the device and closes the screen at once without
	 * waiting for a reply; cancel only dismisses the dialog.
	 */
	@SuppressLint("NewApi")
	public void showSureReboot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);

		builder.setIcon(R.drawable.app);

		// 设置对话框标题
		builder.setTitle(getResources().getString(R.string.doorbell_setting_reboot));

		// 设置对话框消息
		builder
				.setMessage(R.string.doorbell_setting_reboot_show);

		// 添加选择按钮并注册监听
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Command.transferMessageGet(SettingActivity.this,
								strDID, GodevConstants.REBOOT);
						SettingActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);

		// 创建对话框
		builder.show();
	}

	/**
	 * OK sends RESET to the device with an Alarm payload and closes the screen; cancel only
	 * dismisses the dialog.
	 */
	@SuppressLint("NewApi")
	public void showSureReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setIcon(R.drawable.app);

		// 设置对话框标题
		builder.setTitle(getResources().getString(R.string.doorbell_setting_reset));

		// 设置对话框消息
		builder.setMessage(R.string.doorbell_setting_reset_show);

		// 添加选择按钮并注册监听
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Payload values are fixed: reset and enable flags off, zero delay, level
						// 2, type 0.
						Alarm alarm = new Alarm();
						alarm.setbReset(0);
						alarm.setbEnable(0);
						alarm.setnDelay(0);
						alarm.setnLevel(2);

						// Start and stop are wall-clock times in HHmm form, with stop five minutes
						// after now; Calendar rolls over midnight, so 23:58 gives start "2358" and
						// stop "0003".
						SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
						alarm.setnStart(sdf.format(new Date()));
						Calendar c = Calendar.getInstance();
						c.add(Calendar.MINUTE, 5);
						alarm.setnStop(sdf.format(new Date(c.getTimeInMillis())));
						alarm.setnType(0);
						Command.transferMessage(SettingActivity.this,
								strDID, GodevConstants.RESET, alarm);
						SettingActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				null);

		// 创建对话框
		builder.show();
	}

	/**
	 * getDataFromOther must run before the title is set because the title uses cameraName, and
	 * requestWindowFeature must come before setContentView, which Android requires; both popups
	 * are built here so they exist before any click.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		findView();
		tvCameraName.setText(cameraName + "  "
				+ getResources().getString(R.string.setting));
		initExitPopupWindow2();
		initExitPopupWindow_more_funtion();
	}

	/**
	 * The null check keeps the receiver from being registered twice when the activity restarts;
	 * onDestroy unregisters it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (myBackBrod == null) {
			myBackBrod = new MyBackBrod();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(GodevConstants.SETTING_REBOOT_BACK);
			GogoAppInfo.lbm.registerReceiver(myBackBrod, intentFilter);
		}

	}

	/**
	 * 获取从其他界面传过来的数据
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}

	/**
	 * 控件初始化
	 */
	private void findView() {
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		btnBack = (Button) findViewById(R.id.back);
		buttonWifi = (Button) findViewById(R.id.setting_wifi);
		buttonAler = (Button) findViewById(R.id.setting_alerm);
		buttonUser = (Button) findViewById(R.id.setting_use);
		buttonLock = (Button) findViewById(R.id.setting_lock);
		buttonTime = (Button) findViewById(R.id.setting_time);
		setting_system = (Button) findViewById(R.id.setting_system);
		setting_newVar = (Button) findViewById(R.id.setting_new_var);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);

		setting_newVar.setOnClickListener(this);
		setting_system.setOnClickListener(this);
		buttonWifi.setOnClickListener(this);
		buttonUser.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		buttonAler.setOnClickListener(this);
		buttonLock.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		findViewById(R.id.setting_reboot).setOnClickListener(this);
		findViewById(R.id.setting_reset).setOnClickListener(this);
	}

	/**
	 * Handles the screen's buttons and also the popup's btn_yes and btn_no, which
	 * initExitPopupWindow_more_funtion routes to this listener.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.setting_reset:
			showSureReset();
			break;
		case R.id.setting_reboot:
			showSureReboot();
			break;
		case R.id.btn_yes:
			if (popupWindow_more_funtion != null
					&& popupWindow_more_funtion.isShowing()) {
				popupWindow_more_funtion.dismiss();
			}
			// A failure here is only logged, and the worker's catch block below then handles the
			// failing send.
			try {
				client = UdpClientSocket.getInstance();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The UDP send and receive block, so they run on a worker thread; every popup or toast
			// change is posted back with runOnUiThread.
			new Thread() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showWindow != null) {
								showWindow.showAtLocation(rl_parent,
										Gravity.CENTER, 0, 0);
							}
						}
					});
					try {
						String hostip = GodevConstants.SERVER_IP;
						int port = GodevConstants.SERVER_PORT;
						client.send(hostip, port, sendUdp.getBytes());
						// The timeout is set before receive, so a silent server makes receive fail
						// after SERVER_TIMEOUT and control goes to the catch block.
						client.setSoTimeout(GodevConstants.SERVER_TIMEOUT);
						stringUrl = client.receive(hostip, port);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (showWindow != null
										&& showWindow.isShowing()) {
									showWindow.dismiss();
								}
							}
						});
						if (TextUtils.isEmpty(stringUrl)
								|| stringUrl.length() > 200) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.update_titl_update_no_show1);
								}
							});
							return;
						}
						if (stringUrl.equalsIgnoreCase("no")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.update_titl_update_no_show);
								}
							});
							return;
						}
						// Posted to the UI thread because downLoadApk creates and shows a
						// ProgressDialog.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								downLoadApk();
							}
						});
					} catch (Exception e) {
						// After a one-second pause, the error toast appears only if the wait popup
						// is still open, and the popup is dismissed at the same time.
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (showWindow != null
										&& showWindow.isShowing()) {
									showWindow.dismiss();
									showToast(R.string.update_error);
								}
							}
						});
					}
					super.run();
				}

			}.start();
			break;

		case R.id.btn_no:
			if (popupWindow_more_funtion != null
					&& popupWindow_more_funtion.isShowing()) {
				popupWindow_more_funtion.dismiss();
			}
			break;
		case R.id.setting_system:
			Intent intent10 = new Intent(SettingActivity.this,
					SettingSystemActivity.class);
			intent10.putExtra("cameraid", strDID);
			intent10.putExtra("camera_name", cameraName);
			startActivity(intent10);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_use:
			Intent intent1 = new Intent(SettingActivity.this,
					SettingUserActivity.class);
			intent1.putExtra("cameraid", strDID);
			intent1.putExtra("camera_name", cameraName);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_alerm:
			Intent intent2 = new Intent(SettingActivity.this,
					SettingAlarmActivity.class);
			intent2.putExtra("cameraid", strDID);
			intent2.putExtra("camera_name", cameraName);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_lock:
			Intent intent4 = new Intent(SettingActivity.this,
					SettingDelayActivity.class);
			intent4.putExtra("cameraid", strDID);
			intent4.putExtra("camera_name", cameraName);
			startActivity(intent4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_time:
			Intent intent3 = new Intent(SettingActivity.this,
					SettingDateActivity.class);
			intent3.putExtra("cameraid", strDID);
			intent3.putExtra("camera_name", cameraName);
			startActivity(intent3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_wifi:
			Intent intent = new Intent(SettingActivity.this,
					SettingWifiActivity.class);
			intent.putExtra("cameraid", strDID);
			intent.putExtra("camera_name", cameraName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.setting_new_var:
			// Runs the update pre-check in three steps: onPreExecute registers this activity and
			// shows the wait popup, doInBackground sends the two queries and waits, and
			// onPostExecute reads the fields the replies filled.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					// Makes OnMessageRecv receive device replies; onPostExecute passes null to
					// stop this.
					GogoCoreService.RegisterMessage(SettingActivity.this);
					if (showWindow != null) {
						showWindow.showAtLocation(rl_parent, Gravity.CENTER, 0,
								0);
					}
					
				}
				@Override
				protected Void doInBackground(Void... params) {
					Command.transferMessageGet(SettingActivity.this,
							strDID, GodevConstants.GET_NETWORK);
					try {
						Command.transferMessageGet(SettingActivity.this,
								strDID, GodevConstants.GET_BELL);
						// A fixed three-second wait gives the GET_NETWORK and GET_BELL replies
						// time to arrive, since nothing else waits for them.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					GogoCoreService.RegisterMessage(null);
					if (showWindow != null && showWindow.isShowing()) {
						showWindow.dismiss();
					}
					if (LanNetIp != null && LanNetIp.length() > 5) {
						if (popupWindow_more_funtion != null) {
							popupWindow_more_funtion.showAtLocation(btnBack,
									Gravity.BOTTOM, 0, 0);
						}
					} else {
						showToast(R.string.update_titl_update_show);
					}
				}
			}.execute();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBackBrod != null) {
			GogoAppInfo.lbm.unregisterReceiver(myBackBrod);
		}
	}

	/**
	 * Builds the wait popup shown during update checks and downloads; its text is fixed to the
	 * update title.
	 */
	public void initExitPopupWindow2() {
		popv = LayoutInflater.from(this).inflate(R.layout.popup_show, null);
		tv_showtext = (TextView) popv.findViewById(R.id.textView1);
		showWindow = new PopupWindow(popv, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		showWindow.setAnimationStyle(R.style.AnimationPreview);
		showWindow.setFocusable(true);
		tv_showtext.setText(R.string.update_title);
	}

	/**
	 * Shows a non-cancelable horizontal progress dialog, then downloads on a worker thread through
	 * CommonUtil.getFileFromServer with that dialog and the device id. On success it builds the
	 * device's upgrade CGI URL and hands the file path to uploadFile, which starts its own thread;
	 * on any exception the dialog is dismissed and the error only logged.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getResources().getString(R.string.update_titl_down));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = CommonUtil.getFileFromServer(stringUrl, pd,
							strDID);
					pd.dismiss();
					strCGI = "http://" + LanNetIp
							+ ":81/upgrade_firmware.cgi?" + "user="
							+ SystemValue.doorBellAdmin + '&' + "pwd="
							+ SystemValue.doorBellPass;
					uploadFile(file.getPath(), strCGI);
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * POSTs the file's raw bytes as the whole request body, with no multipart wrapping, in 50 KB
	 * chunks on a new thread. Only a 200 response counts as success: the response body is read,
	 * the update server gets "OK=" plus TestDid over UDP, a toast is shown and the screen closes.
	 * Any other status or any exception is only logged, with no message to the user.
	 */
	public void uploadFile(final String imgfilestring, final String serverurl) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(serverurl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					// A null path is turned into an exception before any bytes are written, so it
					// goes through the same catch as other failures.
					if (imgfilestring == null) {
						throw new FileNotFoundException();
					}

					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					FileInputStream fStream = new FileInputStream(
							imgfilestring);
					int bufferSize = 1024 * 50;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					int cout = 0;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
						cout += buffer.length;
					}
					fStream.close();
					ds.flush();

					// getResponseCode sends the buffered body and waits for the device's answer.
					if (con.getResponseCode() == 200) {
						InputStream is = con.getInputStream();
						StringBuffer b = new StringBuffer();
						int ch;
						while ((ch = is.read()) != -1) {
							b.append((char) ch);
						}
						ds.close();
						con.disconnect();
						client.send(GodevConstants.SERVER_IP, GodevConstants.SERVER_PORT,
								("OK=" + TestDid).getBytes());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.updata_ok);
								SettingActivity.this.finish();
							}
						});
						return;
					}
					throw new RuntimeException();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}.start();
	}

	/**
	 * Builds the update confirmation popup at full width and routes its yes and no buttons to
	 * onClick. It closes on the menu key or a touch outside; the transparent background drawable
	 * is needed for PopupWindow to handle outside touches on older Android versions.
	 */
	public void initExitPopupWindow_more_funtion() {
		popv_more_funtion = LayoutInflater.from(this).inflate(
				R.layout.popup_update_funtion, null);

		popupWindow_more_funtion = new PopupWindow(popv_more_funtion,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		tv_dev = (TextView) popv_more_funtion.findViewById(R.id.tv_dev);

		buttonYes = (Button) popv_more_funtion.findViewById(R.id.btn_yes);
		buttonYes.setOnClickListener(this);
		buttonNo = (Button) popv_more_funtion.findViewById(R.id.btn_no);
		buttonNo.setOnClickListener(this);
		popupWindow_more_funtion
				.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_more_funtion.setFocusable(true);
		popupWindow_more_funtion
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_more_funtion
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置点击popupwindow外屏幕其它地方消失
		popupWindow_more_funtion.setOutsideTouchable(true);
		popupWindow_more_funtion.setBackgroundDrawable(new ColorDrawable(0));
		popv_more_funtion.setFocusableInTouchMode(true);
		popv_more_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_more_funtion.dismiss();
				}
				return false;
			}
		});
		popupWindow_more_funtion
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupWindow_more_funtion.dismiss();
					}
				});
		popupWindow_more_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_more_funtion.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Receives device replies while registered through GogoCoreService and stores them for the
	 * update flow; argv is cast to the reply type matching the command.
	 */
	@Override
	public void OnMessageRecv(String did, int type, Object argv, int result) {

		if (type == GodevConstants.GET_NETWORK) {
			NetWork network = (NetWork) argv;
			this.LanNetIp = network.getIp();
		} else if (type == GodevConstants.GET_BELL) {
			Bell bellself = (Bell) argv;
			// A did of "ABC" and version "1.0" gives the request "ABC&1.0", which is sent to the
			// update server when the user confirms.
			this.sendUdp = did + "&" + bellself.getSzVersion();
			this.TestDid = did;
		}
	}
}
