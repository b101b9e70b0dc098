/*
 * Hosts the app's four-tab screen. onCreate builds a tool bar from three index-aligned lists of
 * tab names, normal drawables and focused drawables. It shows a LoginFragment first and sets the
 * shared navigation bar drawables. touchEvent maps the tool bar's selected index to one fragment
 * per tab, and onActivityResult passes results on to whichever fragment is current. login posts a
 * name and password and keeps the returned session id in HttpConnection.
 */
package com.lanvalio;

import activity.MainUIActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lanvalio.info.fragment.SelfInfoFragment;
import com.lanvalio.login.fragment.LoginFragment;
import com.lanvalio.login.model.LoginModel;
import com.lanvalio.medicine.fragment.MedicineHistoryFragment;
import com.lanvalio.message.fragment.MessageMainFragment;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.progress.fragment.ProgressListFragment;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.UINavigationBar;

import util.ToastTool;

public class MainActivity extends MainUIActivity {
    /**
     * Index of the tab last handled by touchEvent. It starts at -1, which matches no tab, so the
     * first touch always loads a fragment.
     */
    private int preIndex=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldManger.initR();
        List<String> nameList = new ArrayList<String>();
        nameList.add("用药记录");
        nameList.add("病情记录");
        nameList.add("消息");
        nameList.add("我的");

        // Entry i of each list describes tab i, and touchEvent's cases 0 to 3 assume this same
        // order, so the three lists must keep equal length and order.
        List<Integer> bgList = new ArrayList<Integer>();
        bgList.add(R.drawable.tab_1);
        bgList.add(R.drawable.tab_2);
        bgList.add(R.drawable.tab_3);
        bgList.add(R.drawable.tab_4);

        List<Integer> highLightBgList = new ArrayList<Integer>();
        highLightBgList.add(R.drawable.tab_1_focus);
        highLightBgList.add(R.drawable.tab_2_focus);
        highLightBgList.add(R.drawable.tab_3_focus);
        highLightBgList.add(R.drawable.tab_4_focus);
        buildToolBar(nameList, bgList, highLightBgList);
        replaceFragment(new LoginFragment());
        // These are static fields, so the values apply to every UINavigationBar that reads them,
        // not just this activity's.
        UINavigationBar.bgRes = R.drawable.navigation_bg;
        UINavigationBar.normalID = R.drawable.back_button;
        UINavigationBar.focusID = R.drawable.back_button_focus;
        toolBar.setSpeEnable(false);
    }

    private void login(){
        HttpConnection.getConnection().addRequest(new HttpRequest<LoginModel>() {

            @Override
            public void onResult(LoginModel t) {
                // A code of 0 means success, and the session id is stored in the static
                // HttpConnection.SESSION_ID; any other code shows the server's msg as a toast.
                if(t.code==0){
                    HttpConnection.SESSION_ID=t.jsessionid;
                    ToastTool.showToast("登录成功");
                }else{
                    ToastTool.showToast(t.msg);
                }
            }

            @Override
            public String getUrl() {
                return "login";
            }

            @Override
            public List<NameValuePair> getParams() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("name",
                        "USERNAME_PLACEHOLDER"));
                list.add(new BasicNameValuePair("password",
                        "PASSWORD_PLACEHOLDER"));
                return list;
            }

            @Override
            public Class<LoginModel> getObjectType() {
                return LoginModel.class;
            }

            @Override
            public void onError(HttpRequest.ErrorEnum e) {
            }
        });
    }

    @Override
    public void touchEvent(View sender, MotionEvent event) {
        // Example: tapping tab 2 twice loads MessageMainFragment once, because the second touch
        // finds preIndex already 2. An index outside 0 to 3 loads nothing but still becomes
        // preIndex.
        int index=toolBar.selectedIndex;
        // only switch fragments when a different tab was selected
        if(preIndex!=index){
            switch (index) {
                case 0:
                    replaceFragment(new MedicineHistoryFragment());
                    break;
                case 1:
                    replaceFragment(new ProgressListFragment());
                    break;
                case 2:
                    replaceFragment(new MessageMainFragment());
                    break;
                case 3:
                    replaceFragment(new SelfInfoFragment());
                    break;
            }
        }
        preIndex=index;

    }

    @Override
    public void changeTab(int index) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment on screen also gets every result this activity receives.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View getBackView() {
        return null;
    }

}
