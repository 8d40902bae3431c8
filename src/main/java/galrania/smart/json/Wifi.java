package galrania.smart.json;

/**
 * Wi-Fi network the device is to join.
 */
public class Wifi {
	private String ssid;
	/**
	 * Sent under the JSON name "key", as in Command's example; renaming the field changes the
	 * message.
	 */
	private String key;
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
