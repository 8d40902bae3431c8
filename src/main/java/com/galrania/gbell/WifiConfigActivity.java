/*
 * Lets the user enter a Wi-Fi SSID and password and hands them to WifiConfig, whose progress and
 * results come back as messages to the handler field. The handler drives one shared progress
 * dialog, a toast per outcome, a popup for an admin password and a list dialog of scanned SSIDs.
 * onStart fills the SSID box from the current connection and opens the system Wi-Fi picker when
 * none is usable. onCreate must run findView before init, and init must run before onStart, which
 * uses wifiSetting. On success the activity broadcasts SETTING_REBOOT_BACK and finishes.
 */
package com.galrania.gbell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import galrania.smart.adapter.ScanSSIDListAdapter;
import galrania.smart.common.GodevConstants;
import galrania.smart.system.GogoAppInfo;
import galrania.smart.utils.WifiConfig;
import galrania.smart.utils.WifiSetting;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Button btn_next;
    private PopupWindow popupWindow_group;
    private Button btn_create, btn_cancel, back;
    private EditText editText_GroupName, editText_GroupName_pass, et_ssid, et_pwd;
    private View popv_group;
    private TextView title, title_show;
    private CheckBox cbxShowPwd;
    private boolean activityIsVisible = true;

    /**
     * ssid is written by both onStart and onClick, so it holds whichever ran last; pwd is set only
     * when Done is pressed.
     */
    private String ssid, pwd;
    private WifiSetting wifiSetting;
    private WifiInfo wifiInfo;

    /**
     * One progress dialog is reused for the password test, scans and admin-password steps; only
     * its message text changes between them.
     */
    private ProgressDialog wifi_dialog_msg;
    private WifiConfig wifiConfig;

    private ScanSSIDListAdapter listAdapter = null;
    /**
     * Receives the status codes that WifiConfig, built in init with this handler, posts back. The
     * no-argument Handler binds to the looper of the thread that builds the activity, which is the
     * main thread, so the dialog and toast calls below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GodevConstants.PPPP_STATUS_USER_LOGIN:
                    wifi_dialog_msg.dismiss();
                    showToast(R.string.wifi_config_hint_msg_8);
                    break;
                // Reuses the group popup for an admin password: the name field is hidden and the
                // titles replaced, and the create button later passes the typed value to
                // setUserPwd.
                case GodevConstants.PPPP_STATUS_PWD_CUO:
                    wifi_dialog_msg.dismiss();
                    editText_GroupName.setVisibility(View.GONE);
                    title.setText(R.string.wifi_config_hint_input_admin_pwd);
                    title_show.setText(R.string.wifi_config_admin_pwd);
                    popupWindow_group.showAtLocation(back, Gravity.CENTER, 0, 0);
                    break;
                case WifiConfig.OTHER:
                    wifi_dialog_msg.dismiss();
                    showToastLong(R.string.wifi_config_hint_msg_9);
                    break;
                case WifiConfig.OPTION_SSID:
                    // Unchecked cast: msg.obj must be an ArrayList of strings, or a
                    // ClassCastException is thrown here.
                    ArrayList<String> SSIDList = (ArrayList<String>) msg.obj;
                    wifi_dialog_msg.dismiss();
                    showScanSSID(SSIDList);
                    break;
                case WifiConfig.WIFI_PWD_ERROR:
                    wifi_dialog_msg.dismiss();
                    Toast.makeText(WifiConfigActivity.this, returnString(R.string.verify_fail), Toast.LENGTH_SHORT)
                            .show();
                    // The timeout case and the cancel buttons also call close, so each failed
                    // attempt ends the same way.
                    wifiConfig.close();
                    break;
                case WifiConfig.START_SEARCH_DWIFI:
                    // Cases START_SEARCH_DWIFI to ADD_CAM_SUCCEED only change the progress text,
                    // showing the dialog first if needed, so a run of these steps keeps one dialog
                    // on screen.
                    if (!wifi_dialog_msg.isShowing()) {
                        wifi_dialog_msg.show();
                    }
                    wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_1));
                    break;
                case WifiConfig.START_SEARCH_DID:
                    if (!wifi_dialog_msg.isShowing()) {
                        wifi_dialog_msg.show();
                    }
                    wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_2));
                    break;
                case WifiConfig.ADD_CAM_SUCCEED:
                    if (!wifi_dialog_msg.isShowing()) {
                        wifi_dialog_msg.show();
                    }
                    wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_3));
                    break;
                case WifiConfig.WIFI_SETTING_SUCCESS:
                    wifi_dialog_msg.dismiss();
                    Toast.makeText(
                            WifiConfigActivity.this,
                            returnString(R.string.wifi_config_hint_msg_4),
                            Toast.LENGTH_SHORT).show();
                    // The broadcast goes out through GogoAppInfo.lbm before finish, so receivers
                    // of this action are told of the success.
                    Intent intent = new Intent(GodevConstants.SETTING_REBOOT_BACK);
                    GogoAppInfo.lbm.sendBroadcast(intent);
                    finish();
                    break;
                case WifiConfig.SEARCHDWIfITIMEOUT:
                    wifi_dialog_msg.dismiss();
                    // activityIsVisible is cleared in onStop and set again in onStart, so no toast
                    // appears over another screen while this one is stopped.
                    if (activityIsVisible)
                        Toast.makeText(WifiConfigActivity.this, returnString(R.string.wifi_config_hint_msg_7),
                                Toast.LENGTH_LONG)
                                .show();
                    wifiConfig.close();
                    break;

                default:
                    break;
            }
        }
    };
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; called later it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_config);
        findView();
        init();
    }

    private void init() {
        activityIsVisible = true;
        wifiSetting = new WifiSetting(this);
        wifi_dialog_msg = new ProgressDialog(this);
        // With cancel disabled, the back key cannot close the dialog; only the dismiss calls in
        // the handler and the dialog buttons do.
        wifi_dialog_msg.setCancelable(false);
        // WifiConfig gets the application context, so it does not hold this activity, and it
        // reports only through the handler.
        wifiConfig = new WifiConfig(getApplicationContext(), handler);
        // 初始化组密码窗口
        initExitPopupWindow_Group();
    }

    private void findView() {
        btn_next = (Button) findViewById(R.id.done);
        et_ssid = (EditText) findViewById(R.id.et_ssid);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        back = (Button) findViewById(R.id.back);
        cbxShowPwd = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
        cbxShowPwd.setOnCheckedChangeListener(this);
        btn_next.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityIsVisible = true;
        wifiInfo = wifiSetting.getCurrentWifiInfo(this);
        // getSSID wraps a readable name in double quotes, e.g. "Home" in quotes becomes Home, and
        // may return the placeholder checked for below.
        ssid = wifiInfo.getSSID();
        // Quotes are stripped only for display; ssid itself keeps them for the check below.
        if (ssid != null) {
            et_ssid.setText(ssid.replace("\"", ""));
        }
        // Runs on every return to the foreground, so the user is sent to the system Wi-Fi picker
        // each time no network is connected. ssid holds the value just taken from WifiInfo.
        if (!WifiSetting.isWiFiActive(this) || ssid == null || ssid.equals("<unknown ssid>")) {
            Toast.makeText(this, returnString(R.string.wifi_config_hint_msg_5), Toast.LENGTH_SHORT).show();
            // This is an implicit intent by action string, so whatever app handles it opens on top
            // of this screen.
            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.done:
                // Overwrites the ssid read in onStart until onStart reads WifiInfo again.
                ssid = et_ssid.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                // An empty or all-space password makes the click do nothing, with no message; for
                // example "  " trims to "". With a password but no SSID, only the ssid_empty toast
                // is shown.
                if (!"".equals(pwd)) {
                    if ("".equals(ssid)) {
                        Toast.makeText(this, returnString(R.string.ssid_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_6));
                        wifi_dialog_msg.show();
                        // The result arrives later as a handler message; the dialog shown here
                        // stays up until one of those cases dismisses it.
                        wifiConfig.testWifiPwd(ssid, pwd);
                    }
                }
                break;
            case R.id.popup_create_group_cancel:
                popupWindow_group.dismiss();
                wifiConfig.close();
                break;
            // The progress dialog is shown again with whatever message it last held, while the
            // trimmed admin password goes to WifiConfig.
            case R.id.popup_create_group_create:
                popupWindow_group.dismiss();
                wifi_dialog_msg.show();
                String userPwd = editText_GroupName_pass.getText().toString().trim();
                wifiConfig.setUserPwd(userPwd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what WifiConfig registered; it was created in init, so it exists for the
        // whole life of the activity.
        wifiConfig.unregBroadCast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityIsVisible = false;
    }

    @Override
    protected void hideSof(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard using et_pwd's window token before the activity leaves the
        // foreground.
        hideSof(et_pwd);
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the transformation method can move the cursor, so each branch puts it back at
        // the end of the text.
        if (isChecked) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_pwd.setSelection(et_pwd.getText().length());
        }

    }

    // 管理员密码弹窗
    public void initExitPopupWindow_Group() {
        // Builds the popup used for the admin-password prompt; its buttons send clicks to this
        // activity's onClick. MATCH_PARENT in both directions makes it cover the window, and
        // focusable with INPUT_METHOD_NEEDED lets its text fields take the keyboard.
        popv_group = LayoutInflater.from(this).inflate(R.layout.popup_create_group, null);
        title = (TextView) popv_group.findViewById(R.id.title);
        title_show = (TextView) popv_group.findViewById(R.id.title_show);
        btn_create = (Button) popv_group.findViewById(R.id.popup_create_group_create);
        btn_cancel = (Button) popv_group.findViewById(R.id.popup_create_group_cancel);
        editText_GroupName = (EditText) popv_group.findViewById(R.id.popup_create_group_edittext);
        editText_GroupName_pass = (EditText) popv_group.findViewById(R.id.popup_create_group_edittext_pass);
        btn_create.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        popupWindow_group = new PopupWindow(popv_group, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow_group.setFocusable(true);
        popupWindow_group.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_group.setOutsideTouchable(true);
    }

    // 显示SSID窗口
    private void showScanSSID(List ssidList) {
        // Each OPTION_SSID message builds a new adapter and a new non-cancelable dialog, so the
        // list shows only the latest scan result.
        listAdapter = new ScanSSIDListAdapter(this, ssidList);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.add_search_result));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                wifiConfig.startScanDWifi();
                // The list closes on click; case OPTION_SSID dismisses the progress dialog and
                // opens a new list with the next result.
                wifi_dialog_msg.show();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling ends the flow: the list closes, WifiConfig is closed and any progress
                // dialog still showing is dismissed.
                dialog.cancel();

                if (wifiConfig != null) {
                    wifiConfig.close();
                }
                if (wifi_dialog_msg != null && wifi_dialog_msg.isShowing()) {
                    wifi_dialog_msg.dismiss();
                }
            }
        });

        dialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {// 添加列表

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row's position indexes the adapter's list, so the chosen string is
                // passed unchanged to setdSSID, and the progress dialog waits for the next handler
                // message.
                String ssid = (String) listAdapter.getItem(which);
                wifiConfig.setdSSID(ssid);
                wifi_dialog_msg.setMessage(returnString(R.string.wifi_config_hint_msg_10));
                wifi_dialog_msg.show();
            }
        });
        dialog.show();
    }

    /**
     * Finishes the activity on any broadcast it receives, without looking at the intent.
     */
    private class BackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

}
