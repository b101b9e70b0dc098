/*
 * Maps status codes 0, 1 and 2 to display text; other codes get the unknown label.
 */
package com.lanvalio.medicine.model;

public class StatusModel {

	public static String getStatusText(int status) {
		return status == 0?"未用药": status == 1? "等待用药": status == 2? "已用药": "未知";
	}
}
