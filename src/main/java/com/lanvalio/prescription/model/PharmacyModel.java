/*
 * Response holding a list of pharmacies, each with a numeric id, name, address and phone.
 */
package com.lanvalio.prescription.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.util.List;

public class PharmacyModel extends BaseJsonModel{
	public List<PharmacyItemModel> list;
	public static class PharmacyItemModel{
		public int id;
		public String name;
		public String address;
		public String phone;
	}
}
