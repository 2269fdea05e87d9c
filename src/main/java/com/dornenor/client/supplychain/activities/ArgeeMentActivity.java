/*
 * Shows the service agreement page by reading html/agreement.html from the app assets into a
 * string and loading it into a WebView with JavaScript enabled. A WebAppInterface object is
 * exposed to the page under the name Android, so page scripts can call showToast.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 外卖库用户服务协议
 */
public class ArgeeMentActivity extends BaseActivity {

	private WebView agree_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_argee_ment);

		agree_webView= (WebView) findViewById(R.id.agree_webView);
		WebSettings setting = agree_webView.getSettings();
		setting.setJavaScriptEnabled(true);
		agree_webView.addJavascriptInterface(new WebAppInterface(this), "Android");  
		ProcessWebString();
	}

	private void ProcessWebString() {
		String tpl=getFromAssets("html/agreement.html");
		// The text is loaded as UTF-8 HTML with a null base URL and no history URL.
		agree_webView.loadDataWithBaseURL(null,tpl, "text/html", "utf-8", null); 
	}

	/**
	 * Reads the asset line by line and rejoins the lines with newline characters, so the result
	 * ends with a trailing newline. Any read error is logged and an empty string is returned,
	 * which leaves the page blank.
	 */
	public String getFromAssets(String fileName){ 
	    try (InputStream in = getResources().getAssets().open(fileName)) { 
	        InputStreamReader inputReader = new InputStreamReader(in);
	        BufferedReader bufReader = new BufferedReader(inputReader); 
	        String line=""; 
	        String Result=""; 
	         while((line = bufReader.readLine()) != null) 
	          Result += line + "\n"; 
	        return Result; 
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	    }     
	    return ""; 
	} 
	
	public class WebAppInterface {  
	    Context mContext;  
	  
	    /**  Instantiate the interface and set the context  */  
	    WebAppInterface(Context c) {  
	        mContext = c;  
	    }  
	  
	    /**  Show a toast from the web page  */  
	    @JavascriptInterface
	    public void showToast(String toast) {  
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();  
	    }  
	}  
}
