/*
 * Shows the logged-in user's referrer, or lets the user bind one. init picks the mode from
 * user.isRecommend(). Bound users get the info panel and a request that fetches the referrer.
 * Unbound users get a code field, a bind button and a scan button that fills the field from
 * CaptureActivity. Both requests go through RemoteManager and shenApplication.asyInvoke with a
 * progress dialog, whose dismiss listener reads the shared indexResponseFuture. A successful bind
 * sets shenApplication.isNeedCheckLogin and closes the screen, while a successful lookup stores
 * the Referrer on user and draws it.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.Referrer;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.biz.json.RefferHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 推荐人信息：已绑定时查询并显示推荐人，未绑定时输入或扫描推荐码进行绑定
 <p/>
 请求参数
 <p/>
 telephone  手机号
 psw   密码
 */
public class MyRecommendInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by request() or bindRecommend(); each dismiss listener reads the Future stored last.
     */
    private Future<Response> indexResponseFuture;

    private TextView txt_recommend_title;
    private RelativeLayout layout_bind;
    private RelativeLayout layout_info;
    private EditText txt_recommend_code;
    private Button btn_bind;
    private TextView recommend_name;
    private TextView recommend_code;
    private ImageView recommend_img;
    private ImageView btn_scan;
    /**
     * Assigned in init only when logged in; request, bindRecommend and initRecommendInfo all read
     * it.
     */
    private UserDO user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_recommend_info);


        txt_recommend_title = (TextView) findViewById(R.id.txt_recommend_title);
        layout_bind = (RelativeLayout) findViewById(R.id.layout_bind);
        layout_info = (RelativeLayout) findViewById(R.id.layout_info);
        btn_scan = (ImageView) findViewById(R.id.btn_scan);
        txt_recommend_code = (EditText) findViewById(R.id.txt_recommend_code);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        recommend_name = (TextView) findViewById(R.id.recommend_name);
        recommend_code = (TextView) findViewById(R.id.recommend_code);
        recommend_img = (ImageView) findViewById(R.id.recommend_img);

        init();
    }

//    程序初始进行判断
    public void init(){
        // Without a login the screen opens LoginActivity and finishes, so nothing below this check
        // touches user.
        if(shenApplication.isLogin()){
            user = shenApplication.findLoginUserInfo();
            if(user.isRecommend()){
                txt_recommend_title.setText(getResources().getString(R.string.title_myrecommend));
                setViewVisiableBySynchronization(layout_info);
                setViewGoneBySynchronization(layout_bind,btn_scan);
                // In info mode the referrer lookup starts immediately, and its result is drawn by
                // LoadRefferInfo.
                request();
            }else {
                txt_recommend_title.setText(getResources().getString(R.string.input_myrecommend));
                setViewVisiableBySynchronization(layout_bind,btn_scan);
                setViewGoneBySynchronization(layout_info);
                // Click listeners are attached only in bind mode; in info mode the bind and scan
                // controls stay hidden and have no listeners.
                btn_bind.setOnClickListener(this);
                btn_scan.setOnClickListener(this);
            }
        }else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_scan :
                /*扫描推荐码*/
                Intent i =new Intent(this,CaptureActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, ActivityResultCode.SCAN_TO_CAPTURE);
                break;
            case R.id.btn_bind :
                // Only an entry of exactly five characters is sent. A five-character code calls
                // bindRecommend, while four or six characters show the toast_code message instead.
                if(txt_recommend_code.getText().toString().length()==5){
                    bindRecommend();
                }else {
                    toastShort(getResources().getString(R.string.toast_code));
                }
                break;
        }
    }

    /*扫描结果*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityResultCode.SCAN_TO_CAPTURE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanned text only fills the field. The user still presses bind, which
                    // applies the five-character check.
                    txt_recommend_code.setText(bundle.getString("result"));
                }
                break;
        }
    }


    public void initRecommendInfo(){
        recommend_name.setText(user.getUserRefer().getName());
        recommend_code.setText(getResources().getString(R.string.othercode_title)+": "+user.getUserRefer().getCode());
        // The bitmap is built at the ImageView's current width and height, so its size depends on
        // the view having been laid out by the time the response arrives.
        recommend_img.setImageBitmap(createImage(user.getUserRefer().getCode(),recommend_img.getWidth(),recommend_img.getHeight()));
    }

    public void bindRecommend(){
        RemoteManager rm = RemoteManager.getPostOnceRemoteManager();
        // Sends the user's phone and password with the typed code. The typed text is read again
        // here, so any edit after scanning is what gets sent.
        Request request = rm.createQueryRequest(Config.getConfig().getProperty("weidu.bindRecommend.url"));
        request.addParameter("telephone", user.getTelephone());
        request.addParameter("recommendCode", txt_recommend_code.getText().toString());
        request.addParameter("psw", user.getPsw());
        ProgressDialog progress=showProgressDialog(R.string.app_up_data);
        progress .setOnDismissListener(new LoadBind());
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress,request));
    }

    class LoadBind implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface arg0) {
            if ( indexResponseFuture == null ) {
                toastShort("can't connection internet");
                return;
            } else {
                try {
                    Response response =  indexResponseFuture.get();
                    if ( response == null ){
                        toastShort("can't connection internet");
                    } else {
                        if ( response.isSuccess() ) {
                            // On success the flag is set before finish, and the server's message
                            // is toasted on both outcomes.
                            shenApplication.isNeedCheckLogin=true;
                            finish();
                        }
                        toastShort(response.getMessage());
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastShort("can't connection internet");
                }

            }
        }

    }

    public void request(){
        RemoteManager rm = RemoteManager.getPostOnceRemoteManager();
        Request request = rm.createQueryRequest(Config.getConfig().getProperty("weidu.getReffer.url"));
        request.addParameter("telephone", user.getTelephone());
        request.addParameter("psw", user.getPsw());
        ProgressDialog progress=showProgressDialog(R.string.app_up_data);
        progress .setOnDismissListener(new LoadRefferInfo());
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress,request));
    }

    class LoadRefferInfo implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface arg0) {
            if ( indexResponseFuture == null ) {
                toastShort("can't connection internet");
                return;
            } else {
                try {
                    Response response =  indexResponseFuture.get();
                    if ( response == null ){
                        toastShort("can't connection internet");
                    } else {
                        if ( response.isSuccess() ) {
                            // Concatenating an empty string turns the model into the String that
                            // RefferHelper parses; a null model becomes the text null.
                            Referrer ref  = RefferHelper.getReffer(response.getModel()+"");
                            // Stored on the shared user object first, because initRecommendInfo
                            // reads the referrer from user.
                            user.setUserRefer(ref);
                            initRecommendInfo();
                        }else {
                            toastShort(response.getMessage());
                        }

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastShort("can't connection internet");
                }

            }
        }

    }


}
