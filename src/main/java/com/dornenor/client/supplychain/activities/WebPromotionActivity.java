/*
 * Shows an HTML page delivered as a hex string: onCreate reads the url and describe extras,
 * decodes the url extra from hex into UTF-8 text with toStringHex, and loads the result as HTML
 * into a JavaScript-enabled WebView. Scripts on the page can call showToast through the object
 * registered under the name Android, and the describe extra becomes the title text.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebPromotionActivity extends BaseActivity {
    private String helpInfo;
    private String describe;
    private WebView sofwIntroduction_webView;
    private TextView help_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // getExtras() must not be null here; despite its key, this value holds the hex-encoded
        // page body, not an address.
        helpInfo = getIntent().getExtras().getString("url");
        describe = getIntent().getExtras().getString("describe");

        help_name = (TextView) findViewById(R.id.help_name);
        sofwIntroduction_webView = (WebView) findViewById(R.id.sofwIntroduction_webView);
        WebSettings setting = sofwIntroduction_webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        sofwIntroduction_webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        help_name.setText(describe);
        helpInfo = toStringHex(helpInfo);

        // onCreate already runs on the UI thread, so runOnUiThread executes the load at once
        // instead of posting it.
        runOnUiThread(new Runnable() {
            public void run() {
                ProcessWebString();
            }
        });
    }

    private void ProcessWebString() {
        // With no base URL, the decoded text is loaded directly as text/html in utf-8.
        sofwIntroduction_webView.loadDataWithBaseURL(null, helpInfo,"text/html", "utf-8", null);
    }

    /**
     * Reads an asset line by line and appends a newline after each line, so any non-empty result
     * ends in a newline; any failure returns an empty string.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try (InputStream in = getResources().getAssets().open(fileName)) {
            InputStreamReader inputReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null)
                Result += line + "\n";
        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        }
        return Result;
    }

    /**
     * 将十六进制字符串解码为 UTF-8 文本
     */

    public static String toStringHex(String keyword) {
        // Two hex digits make one byte, so an odd-length input drops its last digit: a 5-character
        // input yields 2 bytes.
        byte[] baKeyword = new byte[keyword.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            int start = i * 2;
            int end = i * 2 + 2;
            try {
                // A pair that fails to parse leaves that byte at 0, and the loop goes on with the
                // next pair.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(keyword.substring(start, end), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If decoding throws, the method returns the original hex input unchanged.
            keyword = new String(baKeyword, "utf-8");// 使用指定的字符集将字节数组构造成字符串
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return keyword;
    }



    public class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */

        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the text passed from the page as a short toast, using the activity given to
            // the constructor.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

}
