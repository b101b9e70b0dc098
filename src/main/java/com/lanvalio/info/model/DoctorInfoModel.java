/*
 * Response model extending BaseJsonModel whose detail field holds one doctor's id, name, post,
 * gender, hospital and description.
 */
package com.lanvalio.info.model;

import com.lanvalio.net.model.BaseJsonModel;

public class DoctorInfoModel extends BaseJsonModel {
	
	public static class DoctorInfo{
		public int id;
		public String name;
		public String post;
		public String gender;
		public int hospitalId;
		public String hospitalName;
		public String description;
		
	}
	public DoctorInfo detail;
	
}
