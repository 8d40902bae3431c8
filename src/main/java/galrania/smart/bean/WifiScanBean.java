/*
 * Read-only holder for one Wi-Fi scan result. Its fields are private and it has no setters, so
 * ssid stays null and the ints stay 0 unless deserialization or reflection fills them.
 */
package galrania.smart.bean;

import java.io.Serializable;

public class WifiScanBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ssid;
	private int dbm0;
	private int dbm1;
	private int authtype;
	private int channel;

	public WifiScanBean() {
	}

	public String getSsid() {
		return ssid;
	}

	public int getDbm0() {
		return dbm0;
	}

	public int getDbm1() {
		return dbm1;
	}

	public int getAuthtype() {
		return authtype;
	}

	public int getChannel() {
		return channel;
	}

}
