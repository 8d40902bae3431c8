/*
 * Holds the alarm section that MessageJson keeps in its alarm field: six ints and two Strings,
 * plain accessors, and a toString that prints all eight fields.
 */
package galrania.smart.json;

public class Alarm {
	/**
	 * Only a setter exists; apart from setbReset, only toString touches it.
	 */
	private int bReset;
	private int bEnable;
	private int nType;
	private int nLevel;
	private int nDelay;
	/**
	 * Only a getter exists in this class, so nothing here assigns it.
	 */
	private int result;
	/**
	 * nStart and nStop are Strings, not ints as the other n-prefixed fields are.
	 */
	private String nStart;
	private String nStop;
	
	
	public void setbReset(int bReset) {
		this.bReset = bReset;
	}
	public int getbEnable() {
		return bEnable;
	}
	public void setbEnable(int bEnable) {
		this.bEnable = bEnable;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getnLevel() {
		return nLevel;
	}
	public void setnLevel(int nLevel) {
		this.nLevel = nLevel;
	}
	public int getnDelay() {
		return nDelay;
	}
	public void setnDelay(int nDelay) {
		this.nDelay = nDelay;
	}
	public int getResult() {
		return result;
	}
	public String getnStart() {
		return nStart;
	}
	public void setnStart(String nStart) {
		this.nStart = nStart;
	}
	public String getnStop() {
		return nStop;
	}
	public void setnStop(String nStop) {
		this.nStop = nStop;
	}
	/**
	 * Prints every field, bReset and result included, in declaration order.
	 */
	@Override
	public String toString() {
		return "Alarm [bReset=" + bReset + ", bEnable=" + bEnable + ", nType=" + nType + ", nLevel=" + nLevel
				+ ", nDelay=" + nDelay + ", result=" + result + ", nStart=" + nStart + ", nStop=" + nStop + "]";
	}
	
	
}
