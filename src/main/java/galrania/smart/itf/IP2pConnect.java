/*
 * Callback that reports an int status and an int error for a UID.
 */
package galrania.smart.itf;

public interface IP2pConnect {
	void OnP2pConnectRecv(String szUID,int status,int error);
}
