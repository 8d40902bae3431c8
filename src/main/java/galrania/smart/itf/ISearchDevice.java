package galrania.smart.itf;

/**
 * Callback for each device found by a search, with its port, server and UID.
 */
public interface ISearchDevice {
	void OnSerachRecv(String some,int port,String szServer,String szUid);
}
