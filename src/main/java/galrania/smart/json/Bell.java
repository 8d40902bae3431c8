/*
 * Holds the bell section of MessageJson: int settings, an alias, a version String and a read-only
 * result. setnWait also blanks szVersion, so setting nWait changes two fields.
 */
package galrania.smart.json;

public class Bell {
	private int bAudio;
	private int bConfig;
	private int nWatch;
	private int nTalk;
	private int nWait;
	/**
	 * Getter only; no method in this class assigns it.
	 */
	private int result;
	/**
	 * Has no setter; in this class only setnWait assigns it, always to the empty string.
	 */
	private String szVersion; 
	private int nTamper;
	private String szAlias;
	public int getbAudio() {
		return bAudio;
	}
	public void setbAudio(int bAudio) {
		this.bAudio = bAudio;
	}
	public int getbConfig() {
		return bConfig;
	}
	public void setbConfig(int bConfig) {
		this.bConfig = bConfig;
	}
	public int getnWatch() {
		return nWatch;
	}
	public void setnWatch(int nWatch) {
		this.nWatch = nWatch;
	}
	public int getnTalk() {
		return nTalk;
	}
	public void setnTalk(int nTalk) {
		this.nTalk = nTalk;
	}
	public int getnWait() {
		return nWait;
	}
	/**
	 * Also overwrites szVersion, so any version read into this object is lost once this runs.
	 */
	public void setnWait(int nWait) {
		this.nWait = nWait;
		this.szVersion = "";
	}
	public int getnTamper() {
		return nTamper;
	}
	public void setnTamper(int nTamper) {
		this.nTamper = nTamper;
	}
	public String getSzAlias() {
		return szAlias;
	}
	public void setSzAlias(String szAlias) {
		this.szAlias = szAlias;
	}
	
	public String getSzVersion() {
		return szVersion;
	}
	public int getResult() {
		return result;
	}
	/**
	 * Field order differs from the declarations: nTamper and szAlias come before szVersion.
	 */
	@Override
	public String toString() {
		return "Bell [bAudio=" + bAudio + ", bConfig=" + bConfig + ", nWatch=" + nWatch + ", nTalk=" + nTalk
				+ ", nWait=" + nWait + ", nTamper=" + nTamper + ", szAlias=" + szAlias + ", szVersion=" + szVersion
				+ ", result=" + result + "]";
	}

	
}
