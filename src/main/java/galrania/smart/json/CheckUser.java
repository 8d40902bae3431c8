package galrania.smart.json;

/**
 * Login payload: user and password sent to the device, result set in its reply.
 */
public class CheckUser {
	private String user;
	private String password;
	/**
	 * Filled only from the device's reply; it stays 0 until a reply is parsed into it.
	 */
	private int result;
	public void setUser(String user) {
		this.user = user;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getResult() {
		return result;
	}
}
