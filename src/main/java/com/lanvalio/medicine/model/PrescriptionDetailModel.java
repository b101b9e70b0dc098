package com.lanvalio.medicine.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.util.List;

public class PrescriptionDetailModel extends BaseJsonModel {

	public PrescriptionDetail detail;
	
	public static class PrescriptionDetail {
		
		public int id; //处方id
		
		public int shopId; //药店id
		
		public String shopName; //药店名称
		
		public String img; //图片服务器地址
		
		public String date; //发布时间
		
		public int doctorId; //医生id
		
		public String doctorName; //医生姓名
		
		public int patientId; //患者id
		
		public String patientName; //患者姓名
		
		public String patientGender; //患者性别
		
		public String patientIdNo; //患者身份证号
		
		public int orderId; //订单id
		
		public int status; // 订单状态
		
		public List<medicinesModel> medicines;
	}
	
	public static class medicinesModel {
		
		public String name; //药品名称
		
		public String unit; //药品单位
		
		public String spec; //药品规格
		
		public int num; //药品数量
	}
}
