/*
 * Callback that receives a message for a UID as an int type, an Object payload and an int error.
 */
package galrania.smart.itf;

public interface IMessage {
	void OnMessageRecv(String szUID,int msgType,Object obj,int error);
}
