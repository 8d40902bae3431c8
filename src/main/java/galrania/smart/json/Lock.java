/*
 * Holds the lock section of MessageJson: two ints, a password flag and String, a delay, and a
 * read-only result. toString includes the szPassword value.
 */
package galrania.smart.json;

public class Lock {
	private int bInterface;
	private int nDelay;
	private int bPassword;
	private String szPassword;
	/**
	 * Getter only; no method in this class assigns it.
	 */
	private int result;
	public String getSzPassword() {
		return szPassword;
	}
	public void setSzPassword(String szPassword) {
		this.szPassword = szPassword;
	}
	public int getbInterface() {
		return bInterface;
	}
	public void setbInterface(int bInterface) {
		this.bInterface = bInterface;
	}
	public int getnDelay() {
		return nDelay;
	}
	public void setnDelay(int nDelay) {
		this.nDelay = nDelay;
	}
	public int getbPassword() {
		return bPassword;
	}
	public void setbPassword(int bPassword) {
		this.bPassword = bPassword;
	}
	public int getResult() {
		return result;
	}
	/**
	 * The output contains szPassword as stored, so anything that logs this object logs it too.
	 */
	@Override
	public String toString() {
		return "Lock [bInterface=" + bInterface + ", nDelay=" + nDelay + ", bPassword=" + bPassword + ", szPassword="
				+ szPassword + ", result=" + result + "]";
	}
	
	

}
