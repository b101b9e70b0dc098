/*
 * Response model whose detail field holds one shop's id, name, phone, address and description.
 */
package com.lanvalio.info.model;

import com.lanvalio.net.model.BaseJsonModel;

public class ShopinfoModel extends BaseJsonModel {
	public static class Shopinfo{
		public int id;
		public String name;
		public String phone;
		public String address;
		public String description;
		
	}
	public Shopinfo detail;
}
