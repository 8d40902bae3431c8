/*
 * Shared table of static codes and string keys for the rest of the program: server defaults, keys
 * for passed values, command and message numbers, P2P status and mode values, stream types and
 * broadcast action names. Most action names are built by prefixing APP_NAME during class
 * initialization. Static fields initialize in textual order, so APP_NAME must stay above every
 * field that uses it. Changing APP_NAME later does not reach names that were already built.
 * getRaiseNumber is the only method, and it keeps a process-wide counter.
 */
package galrania.smart.common;

public class GodevConstants {

	// prefix of all broadcast actions; must be initialized before the constants built from it
	public static String APP_NAME = "gbell_";

	// default server ip and port; the system property gbell.server.ip points it elsewhere
	public static final String SERVER_IP = System.getProperty("gbell.server.ip", "203.0.113.10");
	/**
	 * SERVER_PORT and SERVER_TIMEOUT are compile-time constants, so code that uses them gets the
	 * values inlined when it is built. SERVER_IP is read from the system property when this class
	 * initializes, so setting the property after that has no effect.
	 */
	public static final int SERVER_PORT = 8629;
	public static final int SERVER_TIMEOUT = 7000;

	// default camera port
	public static final int DEFAULT_PORT = 81;
	public static final String DEFAULT_USER_NAME= "admin";
	public static final String DEFAULT_USER_PWD= "";


	// define check user return code
	public static final int CHECK_USER = 1;

	
	// define add camera return code
	public static final int ADD_CAMERA = 1;
	// define edit camera return code
	public static final int EDIT_CAMERA = 2;
	// define del camera return code
	public static final int DEL_CAMERA = 4;
		
	// custom refresh camera ui code
	public static final int CHANGE_CAMERA_USER = 3;
	/**
	 * Values here overlap other groups: CHECK_USER, ADD_CAMERA and CALL are all 1, and
	 * OTHRT_USER_AGREE shares 3 with CHANGE_CAMERA_USER. The number alone does not tell which
	 * group a code belongs to.
	 */
	public static final int RESET_TIMER = 7;
	
	public static final int MAX_DEV_NUM = 5;

	//otherUserAgree
	public static final int OTHRT_USER_AGREE = 3;
	
	/**
	 * Unlike the action names further down, these STR_ keys have no APP_NAME prefix, so changing
	 * APP_NAME leaves them as they are.
	 */
	public static final String STR_CAMERA_ID = "cameraid";
	public static final String STR_CAMERA_MAC = "camera_mac";
	public static final String STR_CAMERA_TYPE = "camera_type";
	public static final String STR_CAMERA_NAME = "camera_name";
	public static final String STR_CAMERA_USER = "camera_user";
	public static final String STR_CAMERA_PWD = "camera_pwd";
	public static final String STR_CAMERA_ADDR = "camera_addr";
	public static final String STR_CAMERA_PORT = "camera_port";
	public static final String STR_PPPP_STATUS = "pppp_status";
	public static final String STR_CAMERA_SNAPSHOT = "camera_snapshot";
	public static final String STR_CAMERA_OLD_ID = "camera_old_id";
	public static final String STR_CAMERA_OLD_ADDR = "camera_old_addr";
	public static final String STR_CAMERA_OLD_PORT = "camera_old_port";
	
	public static final String CAMERA_OPTION = "camera_option";

	
	// stream type define
	public static final String STR_STREAM_TYPE = "stream_type";
	/**
	 * The stream selectors are 0, 1 and 3, and no constant in this group uses 2. Each selector has
	 * a matching string name in the STR_ constants just below.
	 */
	public static final int H264_MAIN_STREAM = 0;
	public static final int H264_SUB_STREAM = 1;
	public static final int MJPEG_SUB_STREAM = 3;

	public static final String STR_MJPEG_SUB_STREAM = "mjpeg_sub_stream";
	public static final String STR_H264_MAIN_STREAM = "h264_main_stream";
	public static final String STR_H264_SUB_STREAM = "h264_sub_stream";
	// stream audio kind
	public static final int MOTION_JPEG = 0;
	/**
	 * MOTION_JPEG 0, YUV420 1 and H264 2 form their own numbering. It is separate from the stream
	 * selectors above, where 0 is the H.264 main stream, and it overlaps CAMERA_TYPE_H264, which
	 * is also 2.
	 */
	public static final int YUV420 = 1;
	public static final int H264 = 2;
	
	public static final String STR_CAMERA_USER_AUTHORITY = "camera_user_authority";

	/**
	 * Qualifying APP_NAME with the class name reads the same static field as the bare name used
	 * elsewhere. The concatenated value is fixed once, at class initialization.
	 */
	public static final String STR_CAMERA_INFO_RECEIVER = GodevConstants.APP_NAME + "object.ipcam.client.camerainforeceiver";

	public static final String STORE_PLAY_LAST_PIC = APP_NAME + "store_play_last_pic";
	
	public static final int TIMEOUT = 0;
	
	/**
	 * In this block each get code is followed by its set code one higher: GET_LOCK 0x0004 with
	 * SET_LOCK 0x0005, and GET_NETWORK 0x0013 with SET_NETWORK 0x0014.
	 */
	public static final int GET_LOCK = 0x0004;
	public static final int SET_LOCK = 0x0005;
	public static final int GET_ALARM = 0x0006;
	public static final int SET_ALARM = 0x0007;
	public static final int GET_USER = 0x0008;
	public static final int SET_USER = 0x0009;
	public static final int GET_DATE = 0x000a;
	public static final int SET_DATE = 0x000b;	
	
	public static final int GET_NETWORK	= 0x0013;
	public static final int SET_NETWORK = 0x0014;
	
	// control cmd
	public static final int INVALID_OPTION 				= 0xFFFF;
	/**
	 * The live-stream commands run from 0x14 to 0x1B with no gaps. INVALID_OPTION, 0xFFFF or
	 * 65535, lies above all of them.
	 */
	public static final int LIVESTREAM_ALARM_VIDEO_START = 0x14;
	public static final int LIVESTREAM_ALARM_VIDEO_STOP = 0x15;
	public static final int LIVESTREAM_CALL_START = 0x16;
	public static final int LIVESTREAM_UNLOCK_1 = 0x17;
	public static final int LIVESTREAM_CALL_STOP = 0x18;
	public static final int LIVESTREAM_CLOSE = 0x19;
	public static final int LIVESTREAM_ALARM_DELAY	= 0x1A;
	public static final int LIVESTREAM_CALL_DELAY	= 0x1B;
	/**
	 * alarm fc
	 */
	public static final int ALARM_FC = 0x000b;
	/**
	 * ALARM_FC is 0x000b, the same number as SET_DATE. The codes from here lie outside the 0x14 to
	 * 0x1B run; for example, LIVESTREAM_UNLOCK_2 is 0x3d (61), while LIVESTREAM_UNLOCK_1 is 0x17
	 * (23).
	 */
	public static final int LIVESTREAM_UNLOCK_2 = 0x003d;
	public static final int LIVESTREAM_AUDIO_START = 0x0029;
	public static final int LIVESTREAM_AUDIO_STOP = 0x002a;
	
	/**
	 * viewer service
	 */
	public static final int  CALL      		= 1;
	public static final int  ALALM      	= 2;
	/**
	 * NOTIFY_MESSAGE 27 and TRANSFER_MESSAGE 26 have the same values as MSG_TYPE_SET_MEDIA and
	 * MSG_TYPE_DEL_RECORD_FILE.
	 */
	public static final int  NOTIFY_MESSAGE      	= 27;
	public static final int  TRANSFER_MESSAGE      	= 26;
	public static final int  CALL_WAIT_TIMEOUT = 4;
	public static final int  CALL_TIMEOUT = 5;
	
	
	// p2p return code
	public static final int PPPP_STATUS_CONNECTING		= 0;
	public static final int PPPP_STATUS_INITIALING		= 1;	
	public static final int PPPP_STATUS_ON_LINE			= 2;	
	public static final int PPPP_STATUS_CONNECT_FAILED	= 3;
	public static final int PPPP_STATUS_DISCONNECT		= 4;
	public static final int PPPP_STATUS_INVALID_ID		= 5;	
	public static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
	public static final int PPPP_STATUS_CONNECT_TIMEOUT	= 7;		
	public static final int PPPP_STATUS_USER_NOT_EXIST	= 8;
	public static final int PPPP_STATUS_USER_LOGIN      = 9;	
	public static final int PPPP_STATUS_PWD_CUO			= 10;	
	/**
	 * The status codes run from 0 to 10 and then jump to 12. No status constant uses 11.
	 */
	public static final int PPPP_STATUS_CONNECTED 		= 12;
    
    //p2p init status
    public static final int PPPP_NOT_INITIALIZED = -1;
    
    
    /**
     * PPPP_NOT_INITIALIZED, PPPP_MODE_UNKNOWN, PPPP_MSG_TYPE_INVALID_MSG, PPPP_DEV_TYPE_UNKNOWN
     * and PPPP_STATUS_UNKNOWN are all -1. That lies outside the non-negative codes of the groups
     * they sit with.
     */
    public static final int PPPP_MODE_UNKNOWN = -1;                    
    public static final int PPPP_MODE_P2P_NORMAL		= 1;
    public static final int PPPP_MODE_P2P_RELAY			= 2;
    
    
    public static final String CAMERA_CONN_MODE = APP_NAME + "camera_conn_mode";

   
    // send to ui  pppp msg type
    public static final int PPPP_MSG_TYPE_INVALID_MSG = -1;   
	public static final int PPPP_MSG_TYPE_PPPP_STATUS = 0;
	public static final int PPPP_MSG_TYPE_PPPP_MODE   = 1;	
	public static final int PPPP_MSG_TYPE_STREAM      = 2;
	  
	// send to service pppp pp int type
	public static final int PPPP_DEV_TYPE_UNKNOWN 	   = -1;	
	public static final int PPPP_STATUS_UNKNOWN 	   = -1; 

	
   //  pppp stream type
    public static final int PPPP_STREAM_TYPE_H264 = 0;
    public static final int PPPP_STREAM_TYPE_JPEG = 1;
	  
	// pppp msg type
	public static final int MSG_TYPE_WIFI_PARAMS = 31;
	public static final int MSG_TYPE_MAIL_PARAMS = 32;
	public static final int MSG_TYPE_FTP_PARAMS  = 33;
	public static final int MSG_TYPE_NETWORK_PARAMS  = 34;
	public static final int MSG_TYPE_USER_INFO = 35;	
	public static final int MSG_TYPE_DDNS_PARAMS 	   = 36;
	public static final int MSG_TYPE_DATETIME_PARAMS   = 37;	
	public static final int MSG_TYPE_ALARM_PARAMS      = 38;
	public static final int MSG_TYPE_SET_DEVNAME       = 39;
	
	/**
	 * GET_AP is 53 and SET_AP is 52, the reverse of the get-then-set order of the hex codes above
	 * and of GET_AP 17 / SET_AP 18 at the end of the class.
	 */
	public static final int MSG_TYPE_GET_AP       = 53;
	public static final int MSG_TYPE_SET_AP       = 52;
	
	public static final int MSG_TYPE_GET_RECORD_FILE   = 23;
	public static final int MSG_TYPE_GET_RECORD        = 22;	
	public static final int MSG_TYPE_DEL_RECORD_FILE   = 26;
	public static final int MSG_TYPE_CLEAR_ALARM_LOG   = 29;	
	public static final int MSG_TYPE_SET_PPPOE         = 24;
	public static final int MSG_TYPE_SET_UPNP          = 25;
	public static final int MSG_TYPE_SET_MEDIA         = 27;
	public static final int MSG_TYPE_SET_RECORD_SCH    = 28;
	public static final int MSG_TYPE_GET_ALARM_LOG     = 21; 	
	public static final int MSG_TYPE_DOOR_BELL_SETUP_PARM        = 57;
	public static final int MSG_GET_ALL_DOORBELL_PARM= 58; 
	public static final int MSG_GET_RESET_USER = 59;


	//p2p key
	public static final int P2P_INFO = 0;
	public static final String DEV_CONN_MODE = "dev_conn_mode";
	
	//camera type 
	public  static final int CAMERA_TYPE_UNKNOW =0;
	public  static final int CAMERA_TYPE_MJPEG = 	1;
	public  static final int CAMERA_TYPE_H264 =   2;
	
	//galrania chat broadcast message
	public static final String GOGOCORESERVICE_STOP  = APP_NAME  + "gogoCoreService_stop";
	
	public static final String SEARCH_DID = APP_NAME + "gogo_search_did";
	public static final String WIFI_SETTING_RESULT = APP_NAME + "wifi_setting_result";

	//ACTION		
	public static final String REFRESH_ONE_DEVICE = APP_NAME + "refresh_one_device";
	public static final String REFRESH_ALL_DEVICE = APP_NAME + "refresh_all_device";
	public static final String DEL_ADD_MODIFY_CAMERA = APP_NAME + "del_add_modify_camera";
	public static final String APP_EVENT_TRIGGER = APP_NAME + "app_event_trigger";
	/**
	 * CAMERA_STATUS_MODE and CAMERA_STATUS_CHANGE are not final. CAMERA_STATUS_CHANGE stores the
	 * concatenation made at class initialization, "gbell_camera_status_change". Assigning
	 * CAMERA_STATUS_MODE or APP_NAME afterwards leaves it unchanged unless it is reassigned as
	 * well.
	 */
	public static String CAMERA_STATUS_MODE = "camera_status_change";
	public static String CAMERA_STATUS_CHANGE = APP_NAME + CAMERA_STATUS_MODE;
	public static final String NETWORK_NO = APP_NAME + "network_no";
	public static final String NETWORK_WIFI = APP_NAME + "network_wifi";
	public static final String MOBILENETWORK_FAST = APP_NAME + "network_fast";
	public static final String MOBILENETWORK_SLOW = APP_NAME + "network_slow";
	/**
	 * Prefixing turns NETWORK_NO into "gbell_network_no" and GOGOSERVICE_START into
	 * "gbell_galrania.gogoService_start". GOGOSERVICE_START is the only action in this block whose
	 * suffix contains a dot.
	 */
	public static final String GOGOSERVICE_START = APP_NAME + "galrania.gogoService_start";
	public static final String P2P_CHANNEL_INIT = APP_NAME + "p2p_channel_init";
	public static final String P2P_CHANNEL_STOP = APP_NAME + "p2p_channel_stop";
	public static final String APP_UI_EXIT = APP_NAME + "app_ui_exit";
	public static final String APP_UI_START = APP_NAME + "app_ui_start";
	public static final String APP_POWER_SAVE_MODE = APP_NAME + "app_power_save_mode";
	public static final String STATUS = APP_NAME + "status";
	public static final String SETTING_REBOOT_BACK = APP_NAME + "setting_reboot_myback";
	public static final String NETWORK_STATUS_CHANGE = APP_NAME + "network_status_change";
	public static final String RECEIVED_PUSH_MSG = APP_NAME + "received_push_msg";
	public static final String WATCHDOGSERVICE_STOP  = APP_NAME + "watchDogService_stop";

	public static final String CAMERA_ADD_REFRESH_UI = APP_NAME + "camera_add_refresh_ui";
	public static final String CAMERA_DEL_REFRESH_UI = APP_NAME + "camera_del_refresh_ui";
	public static final String CAMERA_EDIT_REFRESH_UI = APP_NAME + "camera_edit_refresh_ui";
	
	public static final String DEV_SNAPSHOT = "dev_snapshot";
	public static final String CMD_SESSION_REPS  = APP_NAME + "cmd_session_reps";
	public static final String CMD_REPS_STATUS  = "cmd_reps_status";
	
	
	public static final String CAMERA_SNAPSHOT_CHANGE = APP_NAME + "camera_snapshot_change";
	
	public static final String MAIN_KEY_MENU =APP_NAME + "key_menu";
	public static final String MAIN_KEY_BACK =APP_NAME + "key_back";
	public static final String BACK =APP_NAME + "back";
	public static final String OTHER =APP_NAME + "other";
	
	/**
	 * GET_BELL and SET_BELL (2, 3) and the GDEVICE_ kinds (0 to 2) are small separate ranges.
	 * GDEVICE_IPCAMERA and CAMERA_TYPE_H264 are both 2, so the two groups cannot be told apart by
	 * value.
	 */
	public static final int GET_BELL = 2;
	public static final int SET_BELL = 3;
	
	public static final int GDEVICE_BELL = 0;
	public static final int GDEVICE_GATEWAY = 1;
	public static final int GDEVICE_IPCAMERA = 2;	
	
	private static int raiseNumber = 0;
	/**
	 * The counter is kept across calls, so each call returns one more than the last: 1, 2, 3.
	 */
	public static int getRaiseNumber(){
		// raiseNumber is a single static field for the whole process, so every caller draws from
		// one shared sequence. After Integer.MAX_VALUE calls, the increment wraps to
		// Integer.MIN_VALUE.
		return ++raiseNumber;
	}

	//TYPE
	public static final String TYPE = "type";
	
	//gogo door bell push message
	public static final String DOORBELL_ALERM_PUSH = APP_NAME + "doorBellAlermPush";

	/**
	 * SDCARD_PATH and the paths built from it are relative, with no leading separator; for
	 * example, PIC_PATH is "GBELL/pic". They name a real location only once resolved against a
	 * base directory.
	 */
	public static final String SDCARD_PATH = "GBELL";  
	public static final String PIC_PATH = SDCARD_PATH + "/pic";
	//visitor path
	public static final String VISITOR_PATH = SDCARD_PATH + "/picVisitor";

	public static final int REBOOT = 12;
	public static final int RESET = 13;
	
	public static final int GET_LOG = 14;
	public static final int GET_IMAGE = 15;
	public static final int GET_STATE = 16;
	public static final int GET_AP = 17;
	public static final int SET_AP = 18;
	public static final int WIFISCAN = 23;
	
    /**
     * No constant in this last run uses 19 or 20. WIFISCAN 23 falls between SET_WIFI 22 and
     * GET_WIFI_LIST 24, so the list order here does not follow numeric order. REBOOT 12 also
     * equals PPPP_STATUS_CONNECTED.
     */
    public static final int GET_WIFI= 21;
	public static final int SET_WIFI= 22;	
	public static final int GET_WIFI_LIST = 24;
	public static final int SET_AV = 25;

}
