package activity.base;

/**
 * Device values filled in by MainUIActivity when it starts.
 */
public class DevieceInfo {
	public static String deviceID;
	/** One of the TelephonyManager.SIM_STATE_ values. */
	public static int simState;
	public static String deviceName;
}
