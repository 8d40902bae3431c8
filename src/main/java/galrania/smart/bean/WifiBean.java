package galrania.smart.bean;

/**
 * The home network whose password was confirmed, and the device it is sent to.
 */
public class WifiBean {
	/**
	 * This is the id of the device the network is sent to, not an id of the network.
	 */
	private String did;
	private String ssid;
	private String wpa_psk;
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getWpa_psk() {
		return wpa_psk;
	}
	public void setWpa_psk(String wpa_psk) {
		this.wpa_psk = wpa_psk;
	}
}
