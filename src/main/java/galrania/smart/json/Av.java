/*
 * Holds the av section of MessageJson: a stream id, an event id String, frame rate and video size
 * ints with accessors, plus a read-only result and a toString.
 */
package galrania.smart.json;

public class Av {
	private int streamid;
	private String szEventID;
	private int nFrameRate;
	private int nVideoSize;
	/**
	 * Getter only; no method in this class assigns it.
	 */
	private int result;
	public int getStreamid() {
		return streamid;
	}
	public void setStreamid(int streamid) {
		this.streamid = streamid;
	}
	public String getSzEventID() {
		return szEventID;
	}
	public void setSzEventID(String szEventID) {
		this.szEventID = szEventID;
	}
	public int getnFrameRate() {
		return nFrameRate;
	}
	public void setnFrameRate(int nFrameRate) {
		this.nFrameRate = nFrameRate;
	}
	public int getnVideoSize() {
		return nVideoSize;
	}
	public void setnVideoSize(int nVideoSize) {
		this.nVideoSize = nVideoSize;
	}
	public int getResult() {
		return result;
	}
	/**
	 * Prints the five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "Av [streamid=" + streamid + ", szEventID=" + szEventID + ", nFrameRate=" + nFrameRate + ", nVideoSize="
				+ nVideoSize + ", result=" + result + "]";
	};
	
	
}
