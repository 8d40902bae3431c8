package galrania.smart.json;

/**
 * Push payload: the kind of push, its id (timestamp) and the device's date text.
 */
public class Info {
	private int type;
	/**
	 * Identifies the push; it is kept as text, so compare it with equals.
	 */
	private String timestamp;
	private String szDate;
	public int getType() {
		return type;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSzDate() {
		return szDate;
	}
}
