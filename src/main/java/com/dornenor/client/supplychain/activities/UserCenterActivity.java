/*
 * Builds the user-center screen as a fragment: it inflates the layout, routes taps on every listed
 * view through one click handler, and switches between a logged-in panel (account, balance, score,
 * log-off button) and a login prompt according to shenApplication's login flag. When a user is
 * stored as logged in, checkLogin resends the saved credentials to the login URL on a background
 * ThreadHelper, and clickExit sends them to the log-off URL the same way. Both store the pending
 * result in indexResponseFuture and attach a dismiss listener to their progress dialog, so the
 * response is read only once that dialog closes, after which init redraws the panel. onResume
 * redraws every time and repeats checkLogin once whenever the application sets isNeedCheckLogin.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseFragment;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.biz.json.UserHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.PriceUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class UserCenterActivity extends BaseFragment implements View.OnClickListener {

    private RelativeLayout btn_safe;
    private RelativeLayout btn_feedback;
    private ImageView btn_login;
    private RelativeLayout btn_more;
    private RelativeLayout btn_score;
    private RelativeLayout layout_order;

    private RelativeLayout view_login;
    private RelativeLayout view_userinfo;
    private Button btn_off;

    private TextView btn_call;
    private TextView user_cashe;
    private TextView user_score;
    private TextView user_telephone;
    private RelativeLayout layout_myreffer;
    private RelativeLayout layout_bereffer;
    /**
     * Written by both checkLogin and clickExit; each dismiss listener reads whichever future was
     * stored last, so a second request started before the first dialog closes replaces the one the
     * first listener will read.
     */
    private Future<Response> indexResponseFuture;
    private View wrapView;
    /**
     * Found in initShuadan rather than with the other views, so it stays null until that method
     * has run.
     */
    private TextView shuadan;

    /**
     * Views must be found before checkLogin runs, because its dismiss listener calls init, which
     * writes to user_telephone, user_cashe, user_score and the panels; initShuadan also needs
     * wrapView already inflated.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wrapView = inflater.inflate(R.layout.layout_store_manager, container, false);
        btn_safe = (RelativeLayout) wrapView.findViewById(R.id.btn_safe);
        btn_feedback = (RelativeLayout) wrapView.findViewById(R.id.btn_feedback);
        btn_login = (ImageView) wrapView.findViewById(R.id.btn_login);
        view_login = (RelativeLayout) wrapView.findViewById(R.id.view_login);
        btn_more = (RelativeLayout) wrapView.findViewById(R.id.btn_more);
        layout_myreffer = (RelativeLayout) wrapView.findViewById(R.id.layout_myreffer);
        layout_bereffer = (RelativeLayout) wrapView.findViewById(R.id.layout_bereffer);

        view_userinfo = (RelativeLayout) wrapView.findViewById(R.id.view_userinfo);
        user_telephone = (TextView) wrapView.findViewById(R.id.user_telephone);
        user_cashe = (TextView) wrapView.findViewById(R.id.user_cashe);
        user_score = (TextView) wrapView.findViewById(R.id.user_score);
        btn_call = (TextView) wrapView.findViewById(R.id.btn_call);
        layout_order = (RelativeLayout) wrapView.findViewById(R.id.layout_order);
        btn_off = (Button) wrapView.findViewById(R.id.btn_off);

        btn_safe.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_more.setOnClickListener(this);

        btn_call.setOnClickListener(this);
        layout_order.setOnClickListener(this);
        btn_off.setOnClickListener(this);
        layout_myreffer.setOnClickListener(this);
        layout_bereffer.setOnClickListener(this);
        user_score.setOnClickListener(this);


        // Runs on every view creation, so a stored login is revalidated each time this fragment's
        // view is rebuilt.
        checkLogin();
        initShuadan();
        return wrapView;
    }


    // 页面基础 数据的初始化
    public void init() {
        // Reads the stored user on each call, so it shows whatever the login or log-off listener
        // just saved; user_score is shown here explicitly because the log-off path hides it on its
        // own.
        if (shenApplication.isLogin()) {
            UserDO user = shenApplication.findLoginUserInfo();
            user_telephone.setText("账号：  " + user.getTelephone());
            user_cashe.setText("余额：  " + PriceUtil.showPriceYang(user.getCashe()));
            user_score.setText("积分：  " + user.getScore());
            setViewVisiableBySynchronization(view_userinfo, user_score);
            setViewGoneBySynchronization(view_login);
            setViewVisiableBySynchronization(btn_off);
        } else {
            setViewVisiableBySynchronization(view_login);
            setViewGoneBySynchronization(view_userinfo);
            setViewGoneBySynchronization(btn_off);
        }
    }

    public void initShuadan() {
        shuadan = (TextView) wrapView.findViewById(R.id.shuadan);
        // Hidden as soon as it is found, so its listener fires only after the view is made visible
        // again.
        setViewGoneBySynchronization(shuadan);

        shuadan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(UserCenterActivity.this.mActivity, FalseActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A single listener serves every view registered in onCreateView; the view id selects the
        // action, and an id with no case does nothing.
        switch (view.getId()) {
            case R.id.btn_login:
                clickToLogin();
                break;
            case R.id.btn_safe:
                clickToUserSafe();
                break;
            case R.id.layout_myreffer:
                clickToMyRecommend();
                break;
            case R.id.layout_bereffer:
                clickToMyReffer();
                break;
            case R.id.layout_order:
                clickOrder();
                break;
            case R.id.btn_more:
                clickToAboutUs();
                break;
            case R.id.btn_feedback:
                clickToFeedBack();
                break;
            case R.id.btn_off:
                clickExit();
                break;
            case R.id.user_score:
                clickToScoreDetail();
                break;
            case R.id.btn_call:
                clickToCall();

                break;
            default:
                break;
        }
    }

    // 跳转到订单页面
    public void clickOrder() {
        // Switches the home activity's tab host to tab index 2 instead of starting an activity, so
        // it depends on homeActivity being set on the application.
        shenApplication.homeActivity.mTabHost.setCurrentTab(2);
    }

    public void clickToScoreDetail() {
        Intent i = new Intent(mActivity, ScoreDetailActivity.class);
        // The score is passed as an extra named score; user_score can only be tapped while
        // visible, which init allows only in the logged-in state.
        i.putExtra("score", shenApplication.findLoginUserInfo().getScore());
        startActivity(i);
    }

    public void clickToUserSafe() {
        Intent i = new Intent(mActivity, SafeAndAcountActivity.class);
        startActivity(i);

    }

    public void clickToMyRecommend() {
        Intent i = new Intent(mActivity, MyRecommendInfoActivity.class);
        startActivity(i);
    }

    public void clickToMyReffer() {
        Intent i = new Intent(mActivity, BeRfferrerActivity.class);
        startActivity(i);
    }

    public void clickToFeedBack() {
        Intent i = new Intent(mActivity, FeedBackActivity.class);
        startActivity(i);
    }

    public void clickToLogin() {
        Intent i = new Intent(mActivity, LoginActivity.class);
        startActivity(i);
    }

    public void clickToAboutUs() {
        Intent i = new Intent(mActivity, AboutUsActivity.class);
        startActivity(i);
    }

    public void clickToCall() {
        // Delegates to the inherited call().
        call();
    }

    /**
     * 自动登录
     */
    public void checkLogin() {
        // Does nothing when no user is stored as logged in, leaving indexResponseFuture at its
        // previous value.
        if (shenApplication.isLogin()) {
            RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
            UserDO user = shenApplication.findLoginUserInfo();
            // Sends the saved telephone and password, the device id and client id, and userRefer
            // fixed at 1, to the URL read from the weidu.login.url property.
            Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.login.url"));
            request.addParameter("userRefer", 1);
            request.addParameter("deviceId", shenApplication.getDeviceId_2());
            request.addParameter("telephone", user.getTelephone());
            request.addParameter("psw", user.getPsw());
            request.addParameter("clientId", ChenApplication.clientId);
            ProgressDialog progress = showProgressDialog(R.string.app_up_data);
            // The listener is attached before the task starts, so the response is handled only
            // when this dialog is dismissed.
            progress.setOnDismissListener(new LoadLogin());
            // asyInvoke returns the Future that LoadLogin later blocks on with get().
            indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
        }
    }

    /**
     * 退出登录
     */
    public void clickExit() {
        if (shenApplication.isLogin()) {
            UserDO user = shenApplication.findLoginUserInfo();
            RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
            // Same credentials as checkLogin, posted to the weidu.loginoff.url property, plus the
            // userId that the login request does not send.
            Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.loginoff.url"));
            request.addParameter("deviceId", shenApplication.getDeviceId_2());
            request.addParameter("telephone", user.getTelephone());
            request.addParameter("psw", user.getPsw());
            request.addParameter("clientId", ChenApplication.clientId);
            request.addParameter("userRefer", 1);
            request.addParameter("userId", user.getUserId());
            ProgressDialog progress = showProgressDialog(R.string.app_up_data);
            // The log-off result is handled in LoadExitLogin when this dialog is dismissed.
            progress.setOnDismissListener(new LoadExitLogin());
            indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
        }
    }

    /**
     * A null future shows a connection toast; a null response or an ExecutionException counts as a
     * failed log-off. On success it replaces the stored user with an empty UserDO, clears the
     * login flag, sets ChenApplication.isLoginChange and redraws; when the server refuses, it
     * shows the server's message and the user stays logged in.
     */
    class LoadExitLogin implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    // get() waits for the background request if it has not finished yet.
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastLong("退出登录失败");
                    } else {
                        if (response.isSuccess()) {
                            // Hidden here because init's logged-out branch hides view_userinfo and
                            // btn_off but never user_score.
                            setViewGoneBySynchronization(user_score);
                            UserDO user = new UserDO();
                            shenApplication.saveLoginUserInfo(user);
                            toastLong("退出登录成功");
                            shenApplication.changeLogin(false);
                            ChenApplication.isLoginChange = true;
                            init();
                        } else {
                            toastLong(response.getMessage());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastLong("退出登录失败");
                }
            }

        }

    }

    /**
     * A successful response replaces the stored user with one parsed from the model; a refused one
     * shows the message and clears the login flag. Both paths then call init, so a rejected
     * automatic login falls back to the login prompt, while a null response or an
     * ExecutionException only shows a toast and leaves the view as it was.
     */
    class LoadLogin implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastShort("请检查网络连接");
                    } else {

                        if (response.isSuccess()) {
                            // String concatenation turns the model into text, and a null model
                            // into the text "null", before UserHelper parses it.
                            UserDO user = UserHelper.getUserInfo(response.getModel() + "");
                            shenApplication.saveLoginUserInfo(user);
                        } else {
                            toastShort(response.getMessage());
                            shenApplication.changeLogin(false);
                        }
                        init();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastShort("请检查网络连接");
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the panel reflects any change to the stored user made while this
        // fragment was in the background.
        init();
        if (shenApplication.isNeedCheckLogin) {
            checkLogin();
            // The flag is cleared after the call, so one setting of isNeedCheckLogin triggers
            // exactly one background login.
            shenApplication.isNeedCheckLogin = false;
        }
    }
}
