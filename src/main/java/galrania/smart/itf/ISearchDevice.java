package galrania.smart.itf;

/**
 * Callback for each device found by a search, with its device type, MAC address and UID.
 */
public interface ISearchDevice {
	void OnSerachRecv(String did,int nDeviceType,String szMac,String szUid);
}
