/*
 * Holds one Wi-Fi entry for MessageJson's wifi_list: ssid, channel, auth type and two dbm Strings.
 * Getters are grouped before setters, and the class is Serializable.
 */
package galrania.smart.json;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape and adding or removing
 * members changes it.
 */
public class WifiItem implements Serializable{
	private String ssid;
	private int channel;
	private int authtype;
	/**
	 * dbm0 and dbm1 are Strings, not numbers, so comparing them needs parsing first.
	 */
	private String dbm0;
	private String dbm1;
	public String getSsid() {
		return ssid;
	}
	public int getChannel() {
		return channel;
	}
	public int getAuthtype() {
		return authtype;
	}
	public String getDbm0() {
		return dbm0;
	}
	public String getDbm1() {
		return dbm1;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public void setAuthtype(int authtype) {
		this.authtype = authtype;
	}
	public void setDbm0(String dbm0) {
		this.dbm0 = dbm0;
	}
	public void setDbm1(String dbm1) {
		this.dbm1 = dbm1;
	}
	
	/**
	 * Prints all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "WifiItem [ssid=" + ssid + ", channel=" + channel + ", authtype=" + authtype + ", dbm0=" + dbm0
				+ ", dbm1=" + dbm1 + "]";
	}
	
	
}
