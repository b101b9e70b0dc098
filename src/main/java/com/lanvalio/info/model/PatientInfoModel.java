/*
 * Response model whose detail field holds one patient's record, including the linked shop;
 * PrescriptionDetailActivity reads only name, gender and idNo from it.
 */
package com.lanvalio.info.model;

import com.lanvalio.net.model.BaseJsonModel;

public class PatientInfoModel extends BaseJsonModel {

	public static class PatientInfo {
		public int id;

		public String name;

		public String gender;
		public String birthday;
		public String idNo;
		public String contact;

		public String otherContact;

		public String otherContactor;
		
		public String shopName;
		
		public String shopId;

	}

	public PatientInfo detail;

}
