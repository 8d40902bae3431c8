/*
 * Holds one log entry, one element of MessageJson's log list: a status int and three Strings.
 * Unlike the sibling classes it has no result field.
 */
package galrania.smart.json;

public class Log {
	private int nStatus;
	/**
	 * The field is upper-case ID while its accessors are getId and setId.
	 */
	private String ID;
	private String szDate;
	private String user;
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public String getId() {
		return ID;
	}
	public void setId(String id) {
		this.ID = id;
	}
	
	
	public String getSzDate() {
		return szDate;
	}
	public void setSzDate(String szDate) {
		this.szDate = szDate;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	@Override
	public String toString() {
		return "Log [nStatus=" + nStatus + ", ID=" + ID + ", szDate=" + szDate + ", user=" + user + "]";
	}
	
	
}
