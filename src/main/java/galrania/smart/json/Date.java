/*
 * Holds the date section of MessageJson as three ints with accessors plus a read-only result.
 * Because the class is named Date, code that also uses java.util.Date must qualify one of them.
 */
package galrania.smart.json;

public class Date {
	private int bNTP;
	private int nTimeZone;
	/**
	 * nNow is an int, not a java.util.Date or long.
	 */
	private int nNow;
	private int result;
	public int getbNTP() {
		return bNTP;
	}
	public void setbNTP(int bNTP) {
		this.bNTP = bNTP;
	}
	public int getnTimeZone() {
		return nTimeZone;
	}
	public void setnTimeZone(int nTimeZone) {
		this.nTimeZone = nTimeZone;
	}
	public int getnNow() {
		return nNow;
	}
	public void setnNow(int nNow) {
		this.nNow = nNow;
	}
	public int getResult() {
		return result;
	}
	@Override
	public String toString() {
		return "Date [bNTP=" + bNTP + ", nTimeZone=" + nTimeZone + ", nNow=" + nNow + ", result=" + result + "]";
	}
	
	

}
