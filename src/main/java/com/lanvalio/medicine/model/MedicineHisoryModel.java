/*
 * Holds a parsed server reply listing past prescription orders. Each MedicineModelList entry
 * carries order, shop and doctor details plus a subList of MedicineModeSublList rows, one per
 * medicine, with its quantity and unit price.
 */
package com.lanvalio.medicine.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.util.List;

public class MedicineHisoryModel extends BaseJsonModel {
	
	public final static int ITEM = 0; //订单总项
	
	public final static int SECTION = 1; //药品信息
	
	public List<MedicineModelList> list; 
	
	public static class MedicineModelList{
		
		public int id;//处方主键
		
		public int preId; //处方单号
		
		public List<MedicineModeSublList> subList;
		
		public String orderNo;
		
		public String shopName;
		
		public int shopId;
		
		public String doctorName;//医生名称
		
		public int doctorId; //医生id
		
		public String createTime; //挂号时间
		
		public int totalAmount; // 总价
		
	}
	public static class MedicineModeSublList{
		
		public int listpreId; //处方列表主键
		
		public String medicineName; //药品名称
		
		public String medicinePlace; //药品产地
		
		public String medicineUnit; //药品单位
		
		public String medicineSpec; //药品规格
		
		public int medicineId; //药品id
		
		public int num; //购买数量
		
		public String orderNo; //订单号
		
		public String labelDate; //打印标签时间
		
		public int price; //药品单价
		
		/**
		 * Starts as an empty string, so a reply without this key leaves a non-null value instead
		 * of null.
		 */
		public String shopName = ""; //药店名称
		
		public int type;
	}
	
}
