/*
 * Shows one medicine order, filled from one of two sources chosen by the code extra. When code is
 * "0" the date, shop, medicine name, quantity and unit come from intent extras into hms and only
 * the patient record is fetched; any other code fetches the full detail by id. Each network
 * callback hands its model to handleMessage through ActivityHandler with a what value, 0 for
 * detail, GET_PATIENT_INFO for patient and 3 for a finished delete, and handleMessage chooses the
 * rendering by that value. delete runs from the confirmation dialog's positive button.
 */
package com.lanvalio.medicine.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvalio.R;
import com.lanvalio.info.model.PatientInfoModel;
import com.lanvalio.medicine.model.MedicineHisoryModel;
import com.lanvalio.medicine.model.PrescriptionDetailModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.progress.activity.ImageViewActivity;
import com.lanvalio.util.FieldManger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import util.ToastTool;

public class PrescriptionDetailActivity extends BaseActivity {

    private TextView date;
    private TextView patientName;
    private TextView patientGender;
    private TextView patientIdNo;
    private TextView code;
    private TextView comfirmText;
    private TextView docotorName;

    private ImageView icon;
    private TextView shopName;
    private TextView medicineNum;
    private TextView medicinesName;
    private RelativeLayout docotorNameRL;
    private int shopID = -1;
    /**
     * what value for the patient-info message, distinct from 0 (detail) and 3 (delete) so
     * handleMessage can tell them apart.
     */
    private static final int GET_PATIENT_INFO = 4;

    /**
     * Order data taken from intent extras when code is "0"; handleMessage reads it only for the
     * GET_PATIENT_INFO message.
     */
    private MedicineHisoryModel.MedicineModeSublList hms = new MedicineHisoryModel.MedicineModeSublList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescription_detail);
        navigationBar.setTitle("用药单");
        // Must follow setContentView: the view fields used in handleMessage have no other
        // assignment in this class.
        FieldManger.initContext(this);

        // A status of 0 hides the tlayout block; any other value leaves it as laid out.
        int status = getIntent().getExtras().getInt("status");
        if (status == 0) {
            findViewById(R.id.tlayout).setVisibility(View.GONE);
        }
        prescriptionId = getIntent().getExtras().getString("code");
        getIntent().getExtras().getString("imageUrl");
        // Example: code "0" builds hms from extras and fetches patient info; code "17" or a null
        // code calls getDetail with that value as the id.
        if (prescriptionId == null || !prescriptionId.equalsIgnoreCase("0")) {
            getDetail(prescriptionId);
        } else {
            // Each string extra is copied only when present, so a missing one keeps whatever hms
            // already holds; num falls back to 0.
            if (getIntent().getExtras().getString("shopName") != null)
                hms.shopName = getIntent().getExtras().getString("shopName");
            if (getIntent().getExtras().getString("labelDate") != null)
                hms.labelDate = getIntent().getExtras().getString("labelDate");
            if (getIntent().getExtras().getString("medicineName") != null)
                hms.medicineName = getIntent().getExtras().getString("medicineName");
            hms.num = getIntent().getExtras().getInt("num", 0);
            if (getIntent().getExtras().getString("medicineUnit") != null)
                hms.medicineUnit = getIntent().getExtras().getString("medicineUnit");
            getPatientInfo();
        }
    }

    /**
     * Builds a two-button confirmation; only the positive button acts, by calling delete, while
     * the negative one just dismisses.
     */
    private void showNormalDia() {

        AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
        /* 设置图标 */
        normalDia.setIcon(R.drawable.icon_notice);
        /* 设置标题  */
        normalDia.setTitle("删除确认");
        /* 设置信息 */
        normalDia.setMessage("是否确认删除？");
        /* 设置按钮， OnClickListener是一个内部接口 */
        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        normalDia.create().show();
    }

    /**
     * Fetches the order by id; a zero code forwards the model as message 0, and any other code
     * only toasts the server message, leaving the views unset.
     */
    private void getDetail(final String id) {
        HttpConnection.getConnection().addRequest(new HttpRequest<PrescriptionDetailModel>() {

            @Override
            public String getUrl() {
                return "preDetail";
            }

            @Override
            public void onResult(PrescriptionDetailModel t) {
                if (t.code == 0) {
                    ActivityHandler.getInstance(PrescriptionDetailActivity.this).sendMessage(0, t);
                } else {
                    ToastTool.showToast(t.msg);
                }
            }

            @Override
            public Class<PrescriptionDetailModel> getObjectType() {
                return PrescriptionDetailModel.class;
            }

            @Override
            public List<NameValuePair> getParams() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("id", id));
                return list;
            }

            @Override
            public void onError(HttpRequest.ErrorEnum e) {
                ToastTool.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Same pattern as getDetail but forwards with GET_PATIENT_INFO, and its request carries an
     * empty parameter list.
     */
    private void getPatientInfo() {
        HttpConnection.getConnection().addRequest(new HttpRequest<PatientInfoModel>() {

            @Override
            public String getUrl() {
                return "patientDetail";
            }

            @Override
            public void onResult(PatientInfoModel t) {
                if (t.code == 0) {
                    ActivityHandler.getInstance(PrescriptionDetailActivity.this).sendMessage(GET_PATIENT_INFO, t);
                } else {
                    ToastTool.showToast(t.msg);
                }
            }

            @Override
            public Class<PatientInfoModel> getObjectType() {
                return PatientInfoModel.class;
            }

            @Override
            public List<NameValuePair> getParams() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                return list;
            }

            @Override
            public void onError(HttpRequest.ErrorEnum e) {
                ToastTool.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Removes the order named by prescriptionId; success is signalled as message 3.
     */
    private void delete() {
        HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {

            @Override
            public String getUrl() {
                return "removeDoctorPre";
            }

            @Override
            public void onResult(BaseJsonModel t) {
                if (t.code == 0) {
                    ActivityHandler.getInstance(PrescriptionDetailActivity.this).sendMessage(3, t);
                } else {
                    ToastTool.showToast(t.msg);
                }
            }

            @Override
            public Class<BaseJsonModel> getObjectType() {
                return BaseJsonModel.class;
            }

            @Override
            public List<NameValuePair> getParams() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("id", prescriptionId));
                return list;
            }

            @Override
            public void onError(HttpRequest.ErrorEnum e) {
                ToastTool.showToast("网络异常，请稍后重试");
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Delete succeeded: finish runs 500 ms later through a separate handler listener, not
        // immediately.
        if (msg.what == 3) {
            ToastTool.showToast("删除成功");
            ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

                @Override
                public void handleMessage(Message msg) {
                    finish();

                }
            }).sendEmptyMessageDelayed(1, 500);
        } else if (msg.what == GET_PATIENT_INFO) {
            // Local path: date, shop, medicine and quantity come from hms, and only name, gender
            // and ID number come from the server; the doctor row is hidden.
            final PatientInfoModel model = (PatientInfoModel) msg.obj;
            date.setText(hms.labelDate);
            patientName.setText(model.detail.name);
            patientGender.setText(model.detail.gender);
            patientIdNo.setText(model.detail.idNo);
            docotorNameRL.setVisibility(View.GONE);
            shopName.setText(hms.shopName);
            // Quantity is the number followed by the unit, or the bare number when unit is null:
            // num 2 with unit "box" shows "2box", num 2 with no unit shows "2".
            medicineNum.setText("" + hms.num + (hms.medicineUnit == null ? "" : hms.medicineUnit));
            medicinesName.setText(hms.medicineName);
        } else {
            // Any other what value is treated as the detail message, so msg.obj must be a
            // PrescriptionDetailModel here.
            final PrescriptionDetailModel model = (PrescriptionDetailModel) msg.obj;

            date.setText(model.detail.date);
            patientName.setText(model.detail.patientName);
            patientGender.setText(model.detail.patientGender);
            patientIdNo.setText(model.detail.patientIdNo);
            code.setText(String.valueOf(model.detail.orderId));
            // On this path the confirm label is always the fixed used-medicine text.
            comfirmText.setText("已用药");
            docotorName.setText(model.detail.doctorName);
            // The image is loaded and made clickable only when img is non-null; tapping opens
            // ImageViewActivity with a one-element path list at index 0, started from the activity
            // on top of the stack.
            if (model.detail.img != null) {
                ImageLoader.getInstance().displayImage("https://www.app-host.example/yao2/" + model.detail.img, icon);
                icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        List<String> temp = new ArrayList<String>();
                        temp.add("https://www.app-host.example/yao2/" + model.detail.img);
                        Intent intent = new Intent();
                        intent.putExtra("pathlist", (Serializable) temp);
                        intent.putExtra("index", 0);
                        intent.setClass(StackController.getInstance().getTopBaseActivity(), ImageViewActivity.class);
                        StackController.getInstance().getTopBaseActivity().startActivity(intent);

                    }
                });

            }
            shopName.setText(model.detail.shopName);
            // Only the first medicine's quantity and unit are shown, even when the list holds
            // several.
            if(model.detail.medicines != null && !model.detail.medicines.isEmpty()) {
                PrescriptionDetailModel.medicinesModel m = model.detail.medicines.get(0);
                medicineNum.setText("" + m.num + (m.unit == null ? "" : m.unit));
            }
            if(model.detail.medicines != null && !model.detail.medicines.isEmpty()) {
                // Joins names with commas, then cuts the trailing one: names A and B build "A,B,"
                // and display "A,B"; the non-empty check guarantees one comma to cut.
                StringBuilder builder = new StringBuilder();
                for(PrescriptionDetailModel.medicinesModel m : model.detail.medicines) {
                    builder.append("" + m.name + ",");
                }
                try {
                    medicinesName.setText(builder.toString().substring(0, builder.length() - 1));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Holds the code extra, used as the id for both the detail request and delete.
     */
    private String prescriptionId;
}
