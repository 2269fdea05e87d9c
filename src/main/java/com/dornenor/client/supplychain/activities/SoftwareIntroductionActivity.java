/*
 * Shows an introduction page by reading an HTML file from the app's assets into a string and
 * loading it into a WebView with JavaScript enabled. Scripts on that page can show toasts through
 * the object registered under the name "Android".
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
 * 软件介绍页面
 *
 */
public class SoftwareIntroductionActivity extends BaseActivity{

	private WebView sofwIntroduction_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_software_introduction);
		sofwIntroduction_webView = (WebView)findViewById(R.id.sofwIntroduction_webView);
		
		
		// Enable Javascript
		WebSettings settings = sofwIntroduction_webView.getSettings();
		settings.setJavaScriptEnabled(true);
   
		// Create an instance
		sofwIntroduction_webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		 
		ProcessWebString();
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
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void ProcessWebString(){
		String tpl = getFromAssets("html/introduction.html");
		// Loads the string directly as UTF-8 HTML with no base URL, so the page is not fetched
		// from any address.
		sofwIntroduction_webView.loadDataWithBaseURL(null, tpl, "text/html", "utf-8", null);
        		
	}
	
	/**
	 * Reads the asset line by line and rejoins the lines with "\n". Any read error is printed and
	 * yields an empty string, so the WebView then shows a blank page.
	 */
	public String getFromAssets(String fileName){ 
		String result=""; 
        try (InputStream in = getResources().getAssets().open(fileName)) { 
               InputStreamReader inputReader = new InputStreamReader(in); 
               BufferedReader bufReader = new BufferedReader(inputReader); 
               String line=""; 
               while((line = bufReader.readLine()) != null)
                   result += line + "\n"; 
        } catch (Exception e) { 
               e.printStackTrace(); 
               result = "";
        } 
        return result;
	}
	
}
