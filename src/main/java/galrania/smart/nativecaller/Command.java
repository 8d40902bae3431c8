package galrania.smart.nativecaller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import galrania.smart.json.MessageJson;

import java.lang.reflect.Field;

/**
 * The app's calls into the P2P library. A message is the JSON the doorbell reads: its "type",
 * and the payload under the MessageJson field that holds the payload's class, e.g.
 * {"type":22,"wifi":{"ssid":"Home","key":"secret"}}.
 */
public class Command {

	private static final Gson GSON = new Gson();

	/**
	 * callback receives the library's events (the core service).
	 */
	public static int init(Context callback, String customID) {
		return P2pLibrary.init(callback, customID);
	}

	public static void unInit() {
		P2pLibrary.unInit();
	}

	public static int P2PConnect(String did) {
		return P2pLibrary.connect(did);
	}

	public static int P2PDisConnect(String did) {
		return P2pLibrary.disconnect(did);
	}

	public static int searchDev(int flag) {
		return P2pLibrary.search(flag);
	}

	public static int transferMessage(Context context, String did, int type, Object payload) {
		JsonObject message = new JsonObject();
		message.addProperty("type", type);
		// Matching is by exact class: a subclass of a payload type matches no field, and an
		// unmatched payload is dropped, leaving only type.
		for (Field field : MessageJson.class.getDeclaredFields()) {
			// If two MessageJson fields have the same type, both receive the payload.
			if (payload != null && field.getType() == payload.getClass()) {
				message.add(field.getName(), GSON.toJsonTree(payload));
			}
		}
		return P2pLibrary.send(did, message.toString());
	}

	/**
	 * Asks the device for the data of this type.
	 */
	public static int transferMessageGet(Context context, String did, int type) {
		// With no payload the message is just the type, e.g. {"type":19}.
		return transferMessage(context, did, type, null);
	}
}
