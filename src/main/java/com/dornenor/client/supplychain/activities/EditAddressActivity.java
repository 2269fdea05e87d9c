/*
 * Edits or deletes one saved delivery address and can fill the address field from a network
 * location fix. onCreate copies the address id, text, phone, name and default flag from the intent
 * into the form. Saving checks the name, the phone length and the address before posting them,
 * while deleting posts only the id. Both requests run asynchronously and share
 * indexResponseFuture, which LoadAddrDate or LoadDeleteAddr reads when the progress dialog closes,
 * finishing the activity on success. The location proxy is created in onCreate, released by
 * stopLocation after one fix or on pause, and rebuilt on the next locate tap.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener,  AMapLocationListener {
	private String address;
	private String cellphone;
	private String userName;
	/**
	 * 0 marks the default address; the intent falls back to 1 when the extra is missing.
	 */
	private int defaultValue;
	private int id;
	private EditText textedit;
	private TextView text_edit;
	private EditText editaddr_phone;
	private EditText edit_addr_name;
	/**
	 * Holds the latest save or delete request; each dismiss listener reads whichever one was
	 * started last.
	 */
	private Future<Response> indexResponseFuture;
	private ImageView img_localeditaddr;
	private RelativeLayout layout_del_addr;
	private CheckBox defaultCheckBox;
	// 百度加密为“bd09ll”；国测为“gcj02”
	private String tempcoor="bd09ll";
	private ImageView img_del;
	/**
	 * Value sent as defaultValue: 0 when the checkbox is checked, 1 otherwise.
	 */
	private int ismoren=0;
	private LocationManagerProxy mLocationManagerProxy;
	protected boolean isGoodNetWork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fruit_edit_address);
		Intent intent = getIntent();
		// A missing "addressid" gives 0, which is still sent as addressId.
		id=intent.getIntExtra("addressid", 0);
		address = intent.getStringExtra("address");
		cellphone = intent.getStringExtra("phone");
		userName=intent.getStringExtra("userName");
		defaultValue = intent.getIntExtra("defaultValue", 1);
		defaultCheckBox=(CheckBox)findViewById(R.id.checkBox2);
		textedit = (EditText) findViewById(R.id.textedit);
		editaddr_phone = (EditText) findViewById(R.id.editaddr_phone);
		edit_addr_name = (EditText)findViewById(R.id.edit_addr_name);
		text_edit = (TextView) findViewById(R.id.text_edit);
		img_del=(ImageView)findViewById(R.id.img_del);
		edit_addr_name.setText(userName);
		editaddr_phone.setText(cellphone);
		textedit.setText(address);
		// Keeps the checkbox and ismoren in step, using the same 0-is-checked mapping as
		// addresschangselector.
		if(defaultValue==0){
			defaultCheckBox.setChecked(true);
			ismoren=0;
		}else{
			ismoren=1;
			defaultCheckBox.setChecked(false);
		}
		img_localeditaddr=(ImageView)findViewById(R.id.img_localeditaddr);
		layout_del_addr=(RelativeLayout)findViewById(R.id.layout_del_addr);
		img_localeditaddr.setOnClickListener(this);
		text_edit.setOnClickListener(this);
		layout_del_addr.setOnClickListener(this);
		initLocation();
	}
	//----------------------------------定位--------------------------------------------
	/**
	 * 初始化定位
	 */
	public void initLocation(){
		// GPS is turned off, so fixes come from the "lbs" provider requested in
		// clickLocalupdateAddr.
		mLocationManagerProxy=LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		
	}
	/**
	 * Reacts only to checkBox2 and re-reads its checked state, so ismoren matches what the user
	 * sees.
	 */
	public void addresschangselector(View v){
		
		CheckBox checkBox=(CheckBox)this.findViewById(R.id.checkBox2);
		switch (v.getId()) {
		case R.id.checkBox2:
			if(checkBox.isChecked()){
				ismoren=0;
			}else{
				ismoren=1;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_edit://更新地址
			clickupdateAddress(id);
			//保存地址
			break;
		case R.id.img_localeditaddr://定位自己位置
			clickLocalupdateAddr();
			break;
		case R.id.layout_del_addr:
			clickDelAddr(id);
			break;
		default:
			break;
		}	
	}
	/**
	 * 点击定位
	 */
	public void clickLocalupdateAddr(){
			// The proxy is null after stopLocation, so a second tap rebuilds it before requesting.
			if(mLocationManagerProxy==null){
				initLocation();
		}
		// Asks the AMap proxy for "lbs" updates at most every 60,000 ms or 15 m, delivered to this
		// activity's listener methods.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60*1000, 15, this);	
	}
	/**
	 * 点击删除
	 */
	public void clickDelAddr(int id){
		
		deleteAddress(id);
	}
	/**
	 * 删除地址
	 */
	public void deleteAddress(int id){
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config
				.getConfig().getProperty(
						"weidu.delete.address.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		request.addParameter("addressId", id);
		// Sends the logged-in user's phone with the delete, not the number typed in the phone
		// field.
		request.addParameter("cellphone", shenApplication.findLoginUserInfo().getTelephone());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new LoadDeleteAddr());
		indexResponseFuture = shenApplication
				.asyInvoke(new ThreadHelper(progress, request));
	}
	/**
	 * 更新地址
	 */
	public void clickupdateAddress(int addrid){
		FruitAddressBean fruitaddressbean = new FruitAddressBean();
		// The checks run in order: name, phone, phone length, then address; the first one that
		// fails shows its toast and nothing is sent.
		if (edit_addr_name.getText().toString() != null
				&& !"".equals(edit_addr_name.getText().toString())) {
			if (editaddr_phone.getText().toString() != null
					&& !"".equals(editaddr_phone.getText().toString())) {
				// Only lengths 11 or 7 pass; for example, a 10-character entry shows the format
				// error.
				if (editaddr_phone.getText().length() != 11&&editaddr_phone.getText().length()!=7) {
					toastShort("收货人联系电话格式有误！");
				} else {
					if (textedit.getText().toString() != null
							&& !"".equals(textedit.getText().toString())) {
						RemoteManager manager = RemoteManager
								.getPostOnceRemoteManager();
						Request request = manager.createQueryRequest(Config
								.getConfig().getProperty(
										"weidu.updateOrAdd.address.url"));
						request.addParameter("userId", shenApplication
								.findLoginUserInfo().getUserId());
						request.addParameter("psw", shenApplication
								.findLoginUserInfo().getPsw());
						// Sends the id field rather than addrid; onClick passes that same value.
						request.addParameter("addressId", id);
						request.addParameter("consignee", edit_addr_name.getText()
								.toString());
						request.addParameter("address", textedit.getText()
								.toString());
						request.addParameter("cellphone", editaddr_phone
								.getText().toString());
						request.addParameter("defaultValue", ismoren);
						ProgressDialog progress = showProgressDialog(R.string.app_up_data);
						progress.setOnDismissListener(new LoadAddrDate());
						indexResponseFuture = shenApplication
								.asyInvoke(new ThreadHelper(progress, request));
					} else {
						toastShort("请输入收货人联系地址！");
					}

				}
			} else {
				toastShort("请输入收货人联系电话！");
			}
		} else {
			toastShort("请输入收货人姓名！");
		}
	}
//----------------------------------定位函数------------------------------------
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only a non-null fix with error code 0 is used; otherwise updates keep arriving until one
		// succeeds or onPause stops them.
		if (aLocation != null&&aLocation.getAMapException().getErrorCode()==0) {
			Double geoLat=aLocation.getLatitude();
			Double geoLng=aLocation.getLongitude();
			// Overwrites whatever the user had typed in the address field.
			textedit.setText(aLocation.getAddress()+"");
			stopLocation();//停止定位
		}
	}
	/**
	 * The plain Location callbacks below are required by the listener interface; only the
	 * AMapLocation overload does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onPause() {
		super.onPause();
		// Releases the proxy whenever the screen leaves the foreground; the next locate tap
		// rebuilds it.
		stopLocation();//停止定位
	}

	/**
	 * 停止定位并释放定位资源
	 */
	private void stopLocation(){
		// Handles repeat calls: after the first one the proxy is null, so only the assignment
		// runs.
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy=null;
	}
	//------------------------------------------------------------------定位函数结束
	/*
	 * 数据加载完成回调函数
	 */
	class LoadAddrDate implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// indexResponseFuture is null only if no request was ever started.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastLong("修改地址失败");
					} else {
						if (response.isSuccess()) {
							toastShort("修改地址成功");
							// A successful save closes the screen without setting a result.
							finish();
						} else {
							toastLong(response.getMessage());
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// Failures are only logged, and the user sees no message.
					e.printStackTrace();
				}
			}
		}
	}
	class LoadDeleteAddr implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastLong("请求删除地址失败");
					} else {
						if (response.isSuccess()) {
							// A successful delete finishes without a toast.
							finish();
						} else {
							toastLong(response.getMessage());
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
}
