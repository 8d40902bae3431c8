/*
 * Holds the p2p section of MessageJson as five ints with accessors, and a toString that prints all
 * five. Unlike most siblings it has no result field.
 */
package galrania.smart.json;

public class P2p {
	private int internet;
	private int hostResolved;
	/**
	 * serverHello's accessors come after mode's, though it is declared third.
	 */
	private int serverHello;
	private int nAT;
	private int mode;
	public int getInternet() {
		return internet;
	}
	public void setInternet(int internet) {
		this.internet = internet;
	}
	public int getHostResolved() {
		return hostResolved;
	}
	public void setHostResolved(int hostResolved) {
		this.hostResolved = hostResolved;
	}
	public int getnAT() {
		return nAT;
	}
	public void setnAT(int nAT) {
		this.nAT = nAT;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
	public int getServerHello() {
		return serverHello;
	}
	public void setServerHello(int serverHello) {
		this.serverHello = serverHello;
	}
	/**
	 * Prints the fields in declaration order.
	 */
	@Override
	public String toString() {
		return "P2p [internet=" + internet + ", hostResolved=" + hostResolved + ", serverHello=" + serverHello
				+ ", nAT=" + nAT + ", mode=" + mode + "]";
	}
	
	

}
