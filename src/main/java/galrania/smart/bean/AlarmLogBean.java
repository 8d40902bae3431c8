package galrania.smart.bean;

/**
 * One row of the alarm log as the log screen shows it.
 */
public class AlarmLogBean {
	private int type;
	/**
	 * Text as stored in alarmlog.createtime; the log sorts on it and deletes rows by it together
	 * with the device id.
	 */
	private String createtime;
	private String camName;
	private String user;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setCamName(String camName) {
		this.camName = camName;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
}
