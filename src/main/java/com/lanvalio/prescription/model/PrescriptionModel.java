/*
 * Prescription list response, grouped by date, where each group holds a subList of entries. ITEM
 * and SECTION are the values stored in each entry's type field and returned as adapter view types,
 * so they must stay 0 and 1 to match a view-type count of two.
 */
package com.lanvalio.prescription.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.util.List;

public class PrescriptionModel extends BaseJsonModel{
	public final static int ITEM = 0;
	public final static int SECTION = 1;
	public List<PrescriptionModelList> list;
	public static class PrescriptionModelList{
		public String end;
		public String nextBegin;
		public String date;
		public List<PrescriptionModeSublList> subList;
	}
	
	public static class PrescriptionModeSublList{
		public int type;
		public String id;
		public String labelDate;
		public String img;
		public String patientName;
		public int status;
		public String patientIdNo;
	}
}
