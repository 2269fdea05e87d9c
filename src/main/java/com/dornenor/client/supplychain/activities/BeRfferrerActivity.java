/*
 * Shows the logged-in user's referrer status and lets them apply to become a referrer or go to
 * cash-in. init reads the user's referrer state code and picks which views are visible; a user who
 * is not logged in is sent to LoginActivity and this screen closes. Each remote call adds the
 * user's credentials to a request, shows a progress dialog and submits the request through
 * asyInvoke. The returned Future goes into the shared indexResponseFuture field, and the dialog's
 * dismiss listener reads that field to handle the response.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.goods.CashInActivity;
import com.dornenor.client.supplychain.biz.Referrer;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.biz.json.RefferHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class BeRfferrerActivity extends BaseActivity {

    private RelativeLayout layout_reffer_info;
    private Button btn_apply;
    private TextView reffer_name;
    private TextView reffer_code;
    private TextView apply_state;
    private ImageView reffer_img;
    private TextView txt_reffer_title;
    private TextView btn_cashin;

    /**
     * State codes compared with user.getRefferState(); the switch in init has no default, so any
     * other value leaves the layout exactly as inflated.
     */
    private final int NEVER_APPLY = 0;
    private final int NEVER_AUDIT = 1;
    private final int ACCESS_APPLY = 2;
    private final int FIAL_APPLY = 3;
    private final int STATE_EXCEPTION = 4;

    /**
     * Shared by both request methods and both dismiss listeners; each new request overwrites it,
     * so a listener always reads the most recently submitted call.
     */
    private Future<Response> indexResponseFuture;
    private UserDO user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_be_rfferrer);

        txt_reffer_title = (TextView) findViewById(R.id.txt_reffer_title);

        reffer_name = (TextView) findViewById(R.id.reffer_name);
        reffer_code = (TextView) findViewById(R.id.reffer_code);
        apply_state = (TextView) findViewById(R.id.apply_state);
        reffer_img = (ImageView) findViewById(R.id.reffer_img);

        btn_cashin = (TextView) findViewById(R.id.btn_cashin);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        layout_reffer_info = (RelativeLayout) findViewById(R.id.layout_reffer_info);

        init();
    }

    /**
     * 判断是否登录，以确定用户推荐人的状态
     */
    public void init(){
        // When not logged in, the activity opens login and finishes itself, so pressing back from
        // login does not come back to this screen.
        if (shenApplication.isLogin()) {
            user = shenApplication.findLoginUserInfo();
            switch (user.getRefferState()) {
                case NEVER_APPLY:
                    // For state 0 the apply button is the only action shown; the info block,
                    // status text and cash-in link are hidden.
                    setViewVisiableBySynchronization(btn_apply);
                    setViewGoneBySynchronization(layout_reffer_info, apply_state, btn_cashin);
                    txt_reffer_title.setText(getResources().getString(R.string.apply_title));
                    btn_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestApply();
                        }
                    });
                    break;
                // For pending, failed and exception states, only the status text is shown, with a
                // title and message that differ per state.
                case NEVER_AUDIT:
                    setViewGoneBySynchronization(btn_apply, layout_reffer_info, btn_cashin);
                    setViewVisiableBySynchronization(apply_state);
                    apply_state.setText(getResources().getString(R.string.never_audit));
                    txt_reffer_title.setText(getResources().getString(R.string.audit_title));
                    break;
                case ACCESS_APPLY:
                    setViewGoneBySynchronization(btn_apply, apply_state);
                    // The info block becomes visible immediately, but its name, code and image
                    // stay empty until requestRefferInfo's response arrives and initRefferInfo
                    // runs.
                    setViewVisiableBySynchronization(layout_reffer_info, btn_cashin);
                    btn_cashin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickToCashIn();
                        }
                    });
                    txt_reffer_title.setText(getResources().getString(R.string.refferinfo_title));
                    requestRefferInfo();
                    break;
                case FIAL_APPLY:
                    setViewGoneBySynchronization(btn_apply, layout_reffer_info, btn_cashin);
                    setViewVisiableBySynchronization(apply_state);
                    txt_reffer_title.setText(getResources().getString(R.string.fail_title));
                    apply_state.setText(getResources().getString(R.string.fail_apply));
                    break;
                case STATE_EXCEPTION:
                    setViewGoneBySynchronization(btn_apply, layout_reffer_info, btn_cashin);
                    setViewVisiableBySynchronization(apply_state);
                    txt_reffer_title.setText(getResources().getString(R.string.exception_title));
                    apply_state.setText(getResources().getString(R.string.exception_sign));
                    break;
            }
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * 初始化推荐人信息：申请状态为已通过时
     */
    public void initRefferInfo(){
        // Requires user.getMyReferInfo() to be set; LoadRefferInfo calls this only after
        // setMyReferInfo has stored the parsed referrer.
        reffer_name.setText(user.getMyReferInfo().getName());
        reffer_code.setText(getResources().getString(R.string.code_title) + ": " + user.getMyReferInfo().getCode());
        // The bitmap comes from createImage using the referral code and the image view's current
        // width and height.
        reffer_img.setImageBitmap(createImage(user.getMyReferInfo().getCode(), reffer_img.getWidth(), reffer_img.getHeight()));
    }

    /**
     * 获取推荐人信息
     */
    public void requestRefferInfo(){

        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.myRefferInfo.url"));
        request.addParameter("telephone", user.getTelephone());
        // The device id is sent only with this info request; the apply request below carries just
        // the telephone and password.
        request.addParameter("deviceId", shenApplication.getDeviceId_2());
        request.addParameter("psw", user.getPsw());

        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);

        //更新后无论如何都要关闭对话框显示请求结果
        progressDialog.setOnDismissListener(new LoadRefferInfo());
        // The Future is stored in the shared field that LoadRefferInfo reads when the dialog is
        // dismissed.
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));

    }

    /**
     * 申请成为推荐人
     */
    public void requestApply(){
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.applyRefferInfo.url"));
        request.addParameter("telephone", user.getTelephone());
        request.addParameter("psw", user.getPsw());

        //显示对话框
        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);

        //更新后无论如何都要关闭对话框显示请求结果
        progressDialog.setOnDismissListener(new LoadApply());

        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));

    }

    /**
     * Runs when the apply dialog closes. It reports the outcome with a toast and, on success,
     * closes the activity.
     */
    class LoadApply implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("can't connect internet");
            } else {
                try {
                    // get() waits for the submitted task if it has not finished; a null response
                    // is reported the same way as a missing Future.
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastShort("can't connect internet");
                    } else if (response.isSuccess()) {
                        toastShort(getResources().getString(R.string.apply_success));

                        //申请成功后标记需要重新检测登录
                        shenApplication.isNeedCheckLogin = true;
                        // Closing the screen means the updated referrer state is shown only the
                        // next time this activity is opened.
                        finish();
                    } else {
                        toastShort(response.getMessage());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when the info dialog closes. On success it parses the referrer, stores it on the user
     * and fills the info views.
     */
    class LoadRefferInfo implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("can't connect internet");
            } else {
                try {
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastShort("can't connect internet");
                    } else if (response.isSuccess()) {
                        // The model is turned into a string by concatenating it with an empty
                        // string, then parsed by RefferHelper.getReffer.
                        Referrer referrer = RefferHelper.getReffer(response.getModel() + "");
                        user.setMyReferInfo(referrer);
                        initRefferInfo();
                    } else {
                        toastShort(response.getMessage());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens cash-in without finishing this activity, so pressing back returns here.
     */
    public void clickToCashIn(){
        Intent i = new Intent(this, CashInActivity.class);
        startActivity(i);
    }

}
