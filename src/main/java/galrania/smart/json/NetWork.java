package galrania.smart.json;

/**
 * Network settings of the device; only its address is read.
 */
public class NetWork {
	/**
	 * Address text as the device sends it; null when the reply has no ip.
	 */
	private String ip;
	public String getIp() {
		return ip;
	}
}
