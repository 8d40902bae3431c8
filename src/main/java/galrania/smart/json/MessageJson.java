/*
 * Aggregates one message: an int type, one nested object per section, three lists and a read-only
 * result. Any of these may be null when not set, since no field is initialized. The setters store
 * the given references as they are, so a list passed to setGet_user, setLog or setWifi_list stays
 * shared with the caller and later edits to it show here. toString walks every field, calling each
 * nested object's own toString; Log and WifiItem elements print through their own formats.
 */
package galrania.smart.json;

import java.util.List;

public class MessageJson {
	/**
	 * The only plain int besides result; it defaults to 0.
	 */
	private int type;
	private CheckUser check_user;
	private Bell bell;
	private Lock lock;
	private Alarm alarm;
	/**
	 * get_user, log and wifi_list are the list fields; each starts null, not empty.
	 */
	private List<GetUserItem> get_user;
	private SetUser set_user;
	private List<Log> log;
	private Image image;
	private Session session;
	private P2p p2p;
	private Date date;
	private Control control;
	private List<WifiItem> wifi_list;
	private Ap ap;
	private NetWork network;
	private Wifi wifi;
	private Av av;
	private Transfer transfer;
	private Info info;
	/**
	 * Getter only; no method in this class assigns it.
	 */
	private int result;
	
	public int getResult() {
		return result;
	}
	/**
	 * Info accessors sit before type, but toString prints info near the end, after transfer.
	 */
	public Info getInfo() {
		return info;
	}
	public void setInfo(Info info) {
		this.info = info;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public CheckUser getCheck_user() {
		return check_user;
	}
	public void setCheck_user(CheckUser check_user) {
		this.check_user = check_user;
	}
	public Bell getBell() {
		return bell;
	}
	public void setBell(Bell bell) {
		this.bell = bell;
	}
	public Lock getLock() {
		return lock;
	}
	public void setLock(Lock lock) {
		this.lock = lock;
	}
	public Alarm getAlarm() {
		return alarm;
	}
	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
	}
	public List<GetUserItem> getGet_user() {
		return get_user;
	}
	/**
	 * The parameter is named user but fills get_user.
	 */
	public void setGet_user(List<GetUserItem> user) {
		this.get_user = user;
	}
	public SetUser getSet_user() {
		return set_user;
	}
	public void setSet_user(SetUser set_user) {
		this.set_user = set_user;
	}
	public List<Log> getLog() {
		return log;
	}
	public void setLog(List<Log> log) {
		this.log = log;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	public Session getSession() {
		return session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
	public P2p getP2p() {
		return p2p;
	}
	public void setP2p(P2p p2p) {
		this.p2p = p2p;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Control getControl() {
		return control;
	}
	public void setControl(Control control) {
		this.control = control;
	}

	public List<WifiItem> getWifi_list() {
		return wifi_list;
	}
	public void setWifi_list(List<WifiItem> wifi_list) {
		this.wifi_list = wifi_list;
	}
	public Ap getAp() {
		return ap;
	}
	public void setAp(Ap ap) {
		this.ap = ap;
	}
	
	public NetWork getNetwork() {
		return network;
	}
	public void setNetwork(NetWork network) {
		this.network = network;
	}
	public Wifi getWifi() {
		return wifi;
	}
	public void setWifi(Wifi wifi) {
		this.wifi = wifi;
	}
	
	public Av getAv() {
		return av;
	}
	public void setAv(Av av) {
		this.av = av;
	}
	
	public Transfer getTransfer() {
		return transfer;
	}
	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}
	
	/**
	 * Null fields print as "null" through string concatenation, and lists print as bracketed
	 * element lists, so output length grows with each list.
	 */
	@Override
	public String toString() {
		return "MessageJson [type=" + type + ", check_user=" + check_user + ", bell=" + bell + ", lock=" + lock
				+ ", alarm=" + alarm + ", get_user=" + get_user + ", set_user=" + set_user + ", log=" + log + ", image="
				+ image + ", session=" + session + ", p2p=" + p2p + ", date=" + date + ", control=" + control
				+ ", wifi_list=" + wifi_list + ", ap=" + ap + ", network=" + network + ", wifi=" + wifi + ", av=" + av
				+ ", transfer="+transfer +", info=" + info + ", result=" + result + "]";
	}
	
	
}
