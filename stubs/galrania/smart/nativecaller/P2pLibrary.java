package galrania.smart.nativecaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the doorbell P2P library, which is native code in a phone build. It keeps the
 * callback object handed to init and records each call and message in calls, so a run or a test
 * can read them; it answers nothing by itself. A run plays the doorbell by calling the callback
 * object's public methods (OnP2pConnectRecv, OnMessageRecv, OnSearchRecv, ...), as the library
 * does.
 */
public class P2pLibrary {

	public static Object callback;
	// "init <id>", "unInit", "connect <did>", "disconnect <did>", "search <n>", "send <did> <json>"
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static int init(Object callbackObject, String customId) {
		callback = callbackObject;
		calls.add("init " + customId);
		return 0;
	}

	public static void unInit() {
		callback = null;
		calls.add("unInit");
	}

	public static int connect(String did) {
		calls.add("connect " + did);
		return 0;
	}

	public static int disconnect(String did) {
		calls.add("disconnect " + did);
		return 0;
	}

	public static int search(int flag) {
		calls.add("search " + flag);
		return 0;
	}

	public static int send(String did, String json) {
		calls.add("send " + did + " " + json);
		return 0;
	}
}
