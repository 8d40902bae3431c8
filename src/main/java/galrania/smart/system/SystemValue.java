package galrania.smart.system;

import galrania.smart.bean.CameraParamsBean;
import galrania.smart.common.GodevConstants;

import java.util.ArrayList;

/**
 * Process-wide state shared by the service and the screens.
 */
public class SystemValue {

	public static ArrayList<CameraParamsBean> devList = new ArrayList<CameraParamsBean>();
	public static boolean ISRUN = false;
	// true while the main screens are logged in; pushes then open the full listening screen
	public static boolean logToMain = false;
	public static boolean gogoStartListenMini = false;
	// login used for the doorbell's own web interface (firmware upload)
	public static String doorBellAdmin = GodevConstants.DEFAULT_USER_NAME;
	public static String doorBellPass = GodevConstants.DEFAULT_USER_PWD;

	/**
	 * The device with this id, or null when it is not in the list.
	 */
	public static CameraParamsBean getCameraParamsBean(String did) {
		// A linear scan; when ids repeat, the first matching bean wins.
		for (CameraParamsBean bean : devList) {
			// equals is called on the bean's did, so a bean with a null did throws; a null
			// argument just matches nothing.
			if (bean.getDid().equals(did)) {
				return bean;
			}
		}
		return null;
	}
}
