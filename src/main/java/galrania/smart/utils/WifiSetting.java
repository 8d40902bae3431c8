package galrania.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: the current network, joining a network and scanning.
 */
public class WifiSetting {

	private WifiManager wifiManager;

	public WifiSetting(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getCurrentWifiInfo(Context context) {
		return wifiManager.getConnectionInfo();
	}

	public static boolean isWiFiActive(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network even when another network is the active one.
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * type 3 is a WPA network with this password; any other type is an open one.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Android wants the SSID in double quotes, e.g. Home becomes "Home".
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			// Quoted text is taken as a passphrase, not as a hex key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * Adds the network and joins it.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		// With true, enableNetwork disables the other saved networks so the phone joins this one;
		// -1 means the add failed.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	/**
	 * Starts a new scan and returns the names found by the last one.
	 */
	public List<String> getScanSSIDsResult() {
		wifiManager.startScan();
		List<String> ssids = new ArrayList<String>();
		// These results may predate the scan just started, since startScan only requests one.
		for (ScanResult result : wifiManager.getScanResults()) {
			ssids.add(result.SSID);
		}
		return ssids;
	}
}
