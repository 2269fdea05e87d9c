/*
 * Shows a help page in a WebView, with the title and content chosen by the "type" extra. For the
 * price-curve type it builds a signed URL from itemId and a timestamp and loads it directly. For
 * every other type it asks the help endpoint for content, decodes that content from hex to UTF-8
 * HTML and loads it as page data on the UI thread. JavaScript is enabled, and pages can call
 * showToast through the object registered as "Android".
 */
package com.dornenor.client.supplychain.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.APIHelper;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.DateUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity{

    private WebView sofwIntroduction_webView;
    private TextView help_name;
    private int helpType;
    private int itemId;
    private String helpInfo;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        help_name = (TextView)findViewById(R.id.help_name);
        Intent intent = getIntent();
        helpType = intent.getExtras().getInt("type");
        if(helpType == ActivityResultCode.CHANGETO_SCOREHELP){
            help_name.setText(getResources().getString(R.string.name_scorehelp));
        }else if (helpType == ActivityResultCode.CHANGETOSOFTINFO){
            help_name.setText(getResources().getString(R.string.sofwIntroduction));
        }else if(helpType == ActivityResultCode.CHANGETODELEGATE){
            help_name.setText(getResources().getString(R.string.agreement));
        }else if(helpType == ActivityResultCode.CURVE){
            help_name.setText(getResources().getString(R.string.strings_curve));
            // The "itemId" extra must be an Integer; a missing value unboxes to a
            // NullPointerException.
            itemId = (Integer)intent.getExtras().get("itemId");
        }
        else {
            help_name.setText(getResources().getString(R.string.name_promotionhelp));
        }
        sofwIntroduction_webView = (WebView)findViewById(R.id.sofwIntroduction_webView);
        WebSettings setting = sofwIntroduction_webView.getSettings();
        setting.setJavaScriptEnabled(true);
        sofwIntroduction_webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        requestHelp();
    }

    public void requestHelp(){
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        if(helpType == ActivityResultCode.CURVE){
            Request request = remoteManager.createQueryRequest(Config.getConfig()
                    .getProperty("weidu.itemPriceChart.url"));
            request.addParameter("itemId",itemId);
            // The timestamp is signed in this raw form, with spaces and colons included.
            String timestamp = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            request.addParameter("timestamp", timestamp);
            // The signature is computed over the request's parameters, itemId and timestamp, and
            // is appended to the URL as "sign". The URL carries the same timestamp, encoded.
            String sign = APIHelper.genRequestParams(request.getMaps());
            try {
                // Encoding happens after signing, so the URL carries, for example, "12%3A30%3A05"
                // while the server must check the sign against "12:30:05". If encoding fails, the
                // raw timestamp is put in the URL.
                timestamp = URLEncoder.encode(timestamp, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The same property serves as the base URL, so the Request object is used only to
            // collect the parameters for the signature.
            url = Config.getConfig().getProperty("weidu.itemPriceChart.url") + "?itemId=" + itemId + "&timestamp=" + timestamp;
            url = url + "&sign=" + sign;
            sofwIntroduction_webView.loadUrl(url);
        }else {
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.help.url"));
            request.addParameter("type",helpType);
            // Every non-curve type fetches its text through the help endpoint, passing the type as
            // a parameter.
            shenApplication.asyInvoke(new ThreadAid(new RequestHelpListener(), request));
        }
    }
    class RequestHelpListener implements ThreadListener {

        @Override
        public void onPostExecute(Response response) {
            if(response == null) {
                toastShort("请检查您的网络连接");
            } else {
                if(response.isSuccess()) {
                    // The "content" field is hex text. It decodes to HTML, and loading runs on the
                    // UI thread because WebView calls must happen there. A missing "data" object
                    // throws JSONException and shows the connection error.
                    if(helpType != ActivityResultCode.CURVE) {
                        JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                        try {
                            JSONObject json = jsonObject.getJSONObject("data");
                            helpInfo = JsonUtil.getString(json, "content", "");
                            helpInfo = toStringHex(helpInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProcessWebString();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastShort("连接服务器失败，请检查您的网络连接");
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProcessWebString();
                            }
                        });
                    }
                }else {
                    toastShort("连接服务器失败，请检查您的网络连接");
                }
            }
        }
    }

    private  void ProcessWebString(){
        // A null base URL loads the HTML without a real origin, so relative links in it do not
        // resolve against a server.
        sofwIntroduction_webView.loadDataWithBaseURL(null, helpInfo, "text/html", "utf-8", null);
    }

    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Joins the asset's lines, each ending in a line break. Returns "" if the file cannot be read.
     */
    public String getFromAssets(String file){
        String result = "";
        // Try-with-resources closes the asset stream even when a read fails, and the empty default
        // is then returned.
        try (InputStream in = getResources().getAssets().open(file)) {
            InputStreamReader inputReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null)
                Result += line + "\n";
            result = Result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each pair of hex characters becomes one byte, so "4869" gives 0x48, 0x69, which is "Hi". An
     * odd final character is dropped because the length is halved with rounding down. An invalid
     * pair is logged and leaves that byte as 0. Empty input gives "".
     */
    public static String toStringHex(String s) {
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If UTF-8 decoding throws, s keeps its value and the hex input is returned unchanged.
            s = new String(baKeyword, "utf-8");// 使用指定的字符集将字节数组构造成字符串
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }
}
