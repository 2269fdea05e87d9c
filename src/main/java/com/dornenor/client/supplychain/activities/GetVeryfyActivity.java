/*
 * Runs the phone-verification step shared by registration and password recovery, with the "code"
 * extra choosing which server endpoints are used. Requesting a code checks the number, starts a
 * 60-second resend countdown and posts the request in the background; its result is read when the
 * progress dialog is dismissed. Checking a code sends it with the number captured at request time
 * and, on success, opens InputPswActivity with that number and the same code. The countdown is
 * driven by a Timer whose Task posts messages to a Handler, so the button changes happen on the
 * Handler's thread.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GetVeryfyActivity extends BaseActivity implements View.OnClickListener {

    private String teleNum;
    private TextView yzm_name;
    private Button yzm_but;
    private Button but_yzm_time;
    private TextView veryfy_code;
    private TextView veryfy_name;
    private int code;

    /**
     * Holds the pending send-code response; LoadVerificationCode reads it when the progress dialog
     * closes.
     */
    private Future<Response> indexResponseFuture;

    Task task;
    private Timer timer;
    /**
     * Seconds left on the resend countdown. The handler decrements it and startTimer resets it to
     * 60 once it has reached 0.
     */
    int count = 60;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick (what == 1) from Task. Starting at 60, the first tick runs at once and shows
            // 59; after 59 more ticks count is 0, so the timer stops and the button is re-enabled
            // as a resend button.
            switch (msg.what){
                case 1:
                    count--;
                    if(count != 0){
                        but_yzm_time.setText("(" + count + "秒)");
                        but_yzm_time.setEnabled(false);
                    }else{
                        // Cancelling the Timer makes it unusable, which is why startTimer builds a
                        // new Timer on every start.
                        timer.cancel();
                        but_yzm_time.setEnabled(true);
                        but_yzm_time.setText("重新发送");
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing until startTimer has created a timer. Any earlier Task is cancelled before the
     * new one is scheduled, with no delay and a one-second period.
     */
    public void lockTask() {
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            task = new Task();
            timer.schedule(task, 0, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_veryfy);

        Intent intent = getIntent();
        // The launching intent must carry extras; getInt returns 0 when "code" is absent, which
        // selects the password-recovery texts and endpoints unless REGISTER_CODE is 0.
        code = intent.getExtras().getInt("code");

        yzm_name = (TextView)findViewById(R.id.user_tel);
        yzm_but = (Button)findViewById(R.id.btn_check);

        but_yzm_time = (Button)findViewById(R.id.btn_getveryfy);
        veryfy_name = (TextView)findViewById(R.id.veryfy_name);

        veryfy_code = (TextView)findViewById(R.id.veryfy_code);

        yzm_but.setOnClickListener(this);
        but_yzm_time.setOnClickListener(this);

        if(code == ActivityResultCode.REGISTER_CODE){
            veryfy_name.setText(getResources().getString(R.string.stringRegist));
        }
        else {
            veryfy_name.setText(getResources().getString(R.string.findPsw));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A daemon Timer is used so it does not keep the process alive. The count is reset only when
     * the last countdown ran to 0.
     */
    private void startTimer(){
        timer = new Timer(true);
        if(count != 0){
            lockTask();
        }else{
            count = 60;
            lockTask();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_getveryfy:
                //点击获取验证码
                clickGetVerCode();

                break;
            case R.id.btn_check:
                //点击验证按钮
                checkVeryfy();
                break;
            default:
                break;
        }
    }

    public void clickGetVerCode(){
        teleNum = yzm_name.getText().toString();
        if(StringUtil.isNotEmpty(teleNum)) {
            // Accepts exactly 11 digits starting with 1 and then 3, 5, 7 or 8, so "13800000000"
            // passes and "12800000000" fails.
            Pattern p = Pattern.compile("^1[3578][0-9]{9}$");
            Matcher m = p.matcher(teleNum);
            if(!m.matches()){
                toastShort("请输入正确的手机号码");
            }else {
                // The countdown starts before the request is sent, so the button is locked even if
                // the request then fails.
                startTimer();
                RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
                Request request ;
                if(code == ActivityResultCode.REGISTER_CODE) {
                     request = manager
                            .createQueryRequest(Config.getConfig().getProperty(
                                    "weidu.getveryfy.url"));
                }
                else {
                    request = manager
                            .createQueryRequest(Config.getConfig().getProperty(
                                    "weidu.forgetpsw.url"));
                }
                request.addParameter("telephone",teleNum);
                ProgressDialog progress = showProgressDialog(R.string.app_up_data);
                // The response is handled on dismissal rather than in a listener, so whatever
                // closes the dialog triggers the read of the future.
                progress.setOnDismissListener(new LoadVerificationCode());
                // The future is stored after the dismiss listener is set; onDismiss reports a
                // connection failure if it is still null.
                indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
            }
        }else{
            toastShort("请输入手机号码");
        }
    }

    /**
     * Future.get() blocks until the request completes. On success the model's "data" object is
     * parsed, and a failed response's own message is shown for longer. An ExecutionException shows
     * a retry message, while an interruption is only logged.
     */
    class LoadVerificationCode implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if(indexResponseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    Response response = indexResponseFuture.get();

                    if(response == null) {
                        toastShort("获取验证码失败!请重新获取");
                    } else {
                        if(response.isSuccess()) {
                            JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                            JSONObject json = JsonUtil.getJSONObject(jsonObject, "data");
                            String stringYzm = JsonUtil.getString(json, "verifycode", "");
                            String getVeryfyCode = JsonUtil.getString(json, "forgetPswCode", "");
                            toastShort("发送成功");
                        } else {
                            toastLong(response.getMessage());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastShort("获取验证码失败!请重新获取");
                }
            }
        }
    }



    //校验验证码
    public void checkVeryfy(){
        final String text_verifycode = veryfy_code.getText().toString();

        if (text_verifycode == null || text_verifycode.equals("")) {
            toastShort("请输入验证码!");
            return;
        }
        // Empty input stops here with a prompt, so no request is sent.
        loadCheckVeryfy(text_verifycode);
    }

    public void loadCheckVeryfy(String text_verifycode) {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request;
        if(code == ActivityResultCode.REGISTER_CODE) {
            request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.checkveryfy.url"));
        }
        else {
            request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.verifyforget.url"));
            // Only the recovery endpoint gets phoneCodeType 2.
            request.addParameter("phoneCodeType",2);
        }
        request.addParameter("verifyCode", text_verifycode);
        // teleNum is the number saved by the last clickGetVerCode, not the field's current text;
        // it is null if no code was requested yet.
        request.addParameter("telephone", teleNum);
        shenApplication.asyInvoke(new ThreadAid(new CheckVerfyListener(), request));
    }

    class CheckVerfyListener implements ThreadListener {
        @Override
        public void onPostExecute(final Response response) {
            if(response == null) {
                toastShort("网络请求失败，请重新刷新");
            } else {
                if(response.isSuccess()){
                    // The next screen gets the number and the flow code, and this activity
                    // finishes so Back does not return to it.
                    Intent intent = new Intent();
                    intent.setClass(GetVeryfyActivity.this, InputPswActivity.class);
                    intent.putExtra("teleNum", teleNum);
                    intent.putExtra("code",code);
                    startActivity(intent);
                    GetVeryfyActivity.this.finish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastShort("验证通过");
                        }
                    });

                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastShort(response.getMessage());
                        }
                    });
                }
            }
        }
    }



    /**
     * Only posts a message and touches no views, leaving all view changes to the handler.
     */
    class Task extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
