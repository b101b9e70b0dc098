package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Assist {

	/**
	 * The current date and time formatted with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
	 */
	public static String getCurDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
