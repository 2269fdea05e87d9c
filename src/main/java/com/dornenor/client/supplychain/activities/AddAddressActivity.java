/*
 * Lets a logged-in user enter a new delivery address, optionally filled in from the device
 * location, and saves it to the server. clickaddAddress checks the name, phone and address fields,
 * then posts them with the user's id and password through RemoteManager and ThreadHelper. When the
 * progress dialog closes, LoadAddrSave reads the stored Future and finishes the screen on success.
 * The location proxy is created in onCreate and asked for network fixes by the location icon.
 * stopLocation tears it down after the first good fix or in onPause, and a later tap recreates it.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.FruitAddressBean;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener {
	private EditText addr_name, addr_phone, textadd;

	private RelativeLayout text_add;
	private Future<Response> indexResponseFuture;
	// 是否默认收货地址
	private int ismoren = 1;
	private CheckBox checkBox1;
	private ImageView img_localaddr;
	private LocationManagerProxy mLocationManagerProxy; 
	private final int FOCURSED = 0x0;
	private final int UN_FOCUSED = 0x1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fruit_add_address);
		int isDefault = this.getIntent().getIntExtra("isDefault", 0);
		textadd = (EditText) findViewById(R.id.textadd);

		addr_phone = (EditText) findViewById(R.id.addr_phone);
		addr_name = (EditText) findViewById(R.id.addr_name);
		text_add = (RelativeLayout) findViewById(R.id.text_add);

		img_localaddr = (ImageView) findViewById(R.id.img_localaddr);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		img_localaddr.setOnClickListener(this);

		// Without a user id the save row is disabled; the listener is attached again below in both
		// branches, so only the disabled state blocks saving.
		if (StringUtil.isEmpty(shenApplication.findLoginUserInfo().getUserId())
				|| "".equals(shenApplication.findLoginUserInfo().getUserId())) {
			text_add.setEnabled(false);
			toastShort("您还没有登录哦");
		} else {

			text_add.setEnabled(true);
			text_add.setOnClickListener(this);

		}
		text_add.setOnClickListener(this);
		// An isDefault extra of 1 forces this address to be the default: the box is checked and
		// locked, and ismoren becomes 0.
		if (isDefault == 1) {
			ismoren = 0;
			checkBox1.setChecked(true);
			checkBox1.setEnabled(false);
		}

		initLocation(); 

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);

	}

	/**
	 * No listener is set on the box in this class, so ismoren changes only when this method is
	 * called with checkBox1.
	 */
	public void changselector(View v) {
		CheckBox c = (CheckBox) findViewById(R.id.checkBox1);
		if (v.getId() == R.id.checkBox1) {
			if (c.isChecked()) {
				ismoren = 0;
			} else {
				ismoren = 1;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_add: {
			clickaddAddress();
			break;
		}
		// There is no break, but this is the last case, so nothing else runs.
		case R.id.img_localaddr: {
			clickLocalupdateAddr();
		}
		}
	}
	
	public void clickLocalupdateAddr(){
		// The proxy is null after stopLocation, so each tap after a fix or a pause recreates it.
		if (mLocationManagerProxy == null) {
			this.initLocation();
		}
		// Asks the network provider for updates at least 60 seconds and 15 metres apart; the first
		// good fix fills the address field and stops updates.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
		
	}

	/**
	 * 添加收货地址
	 */
	public void clickaddAddress() {

		FruitAddressBean fruitAddressDetElement = new FruitAddressBean();

		String name = addr_name.getText().toString();
		if (name == null || "".equals(name)) {
			toastShort("请输入收货人姓名！");
		} else {
			String phone = addr_phone.getText().toString();
			if (phone == null || "".equals(phone)) {
				toastShort("请输入收货人联系电话！");
			} else {
				// Only lengths of 8 or 11 characters pass; the characters themselves are not
				// checked.
				if ((addr_phone.getText().length() == 11)|| (addr_phone.getText().length() == 8) ) {
					String myaddress = textadd.getText().toString();
					if (myaddress == null || "".equals(myaddress)) {
						toastShort("请输入收货人联系地址！");
					} else {

						RemoteManager manager = RemoteManager
								.getPostOnceRemoteManager();
						Request request = manager
								.createQueryRequest(Config
										.getConfig()
										.getProperty(
												"weidu.updateOrAdd.address.url"));
						request.addParameter("userId", shenApplication
								.findLoginUserInfo().getUserId());
						request.addParameter("psw", shenApplication
								.findLoginUserInfo().getPsw());
						// addressId 0 is sent because this screen only creates addresses.
						request.addParameter("addressId", 0);
						request.addParameter("consignee", addr_name.getText()
								.toString());
						request.addParameter("address", textadd.getText()
								.toString());
						request.addParameter("cellphone", addr_phone.getText()
								.toString());
						request.addParameter("defaultValue", ismoren);
						ProgressDialog progress = showProgressDialog(R.string.app_up_data);
						progress.setOnDismissListener(new LoadAddrSave());
						indexResponseFuture = shenApplication
								.asyInvoke(new ThreadHelper(progress, request));

					}
				} else {
					toastShort("收货人联系电话格式有误！");
				}
			}
		}

	}

	class LoadAddrSave implements
			android.content.DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface arg0) {
			// On success the screen closes. A server failure shows the server's message, while an
			// interrupted or failed get is only logged, with no toast.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("新增地址失败");
					} else {
						if (response.isSuccess()) {
							toastShort("新增地址成功");
							finish();
						} else {
							toastShort(response.getMessage());
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		
		// Error code 0 marks a usable fix; the resolved address replaces whatever the user typed,
		// and updates stop after the first such fix.
		if (aMapLocation != null&&aMapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();
			textadd.setText(""+aMapLocation.getAddress());
			stopLocation();
		}
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}
	@Override
	public void onPause() {
		super.onPause();  
		// Stops location updates whenever the screen leaves the foreground, so no fix arrives
		// while paused.
		stopLocation();
	}

	/**
	 * Removes this listener and destroys the proxy, then nulls the field so the next use recreates
	 * it.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
}
