/*
 * Response model whose list field holds hospital entries, each just a numeric id and a name.
 */
package com.lanvalio.info.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.util.List;

public class HospitalModel extends BaseJsonModel {
	
	public static class HospitalItemModel{
		public int id;
		public String name;
		
	}
	public List<HospitalItemModel> list;
	
}
