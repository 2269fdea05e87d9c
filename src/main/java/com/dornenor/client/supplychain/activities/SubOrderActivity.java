/*
 * Checkout screen for a cart order. It receives the cart items by intent, asks the server for a
 * settlement quote, and shows the items, freight, discount, total and default address; it then
 * submits the order. Each server call builds a Request and hands it, with a progress dialog, to
 * shenApplication.asyInvoke, storing the Future in indexResponseFuture. The result is read in a
 * dismiss listener on that dialog: LoadSettlement for quotes and LoadMarketOrder for the final
 * order. The running total count_price, the pickup flag isGet_shop and addrId are shared between
 * these steps, so the checkbox and submit handlers depend on the settlement having arrived first.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.biz.Promotion;
import com.dornenor.client.supplychain.biz.TotalBean;
import com.dornenor.client.supplychain.biz.UserDefaultAddress;
import com.dornenor.client.supplychain.biz.json.PromtoionHelper;
import com.dornenor.client.supplychain.biz.json.TotalBeanHelper;
import com.dornenor.client.supplychain.biz.json.UserDefaultAddressHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.LvHeightUtil;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.dornenor.client.supplychain.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生鲜提交订单
 *
 */
public class SubOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Items as returned by the settlement response. The adapter shows this same list object and
	 * clickSubOrder sends it, so it is cleared and refilled in place rather than replaced.
	 */
	private List<FruitItemBean> items_orders;
	/**
	 * Cart items from the "list_shop_car" extra, used only to build the first settlement request.
	 */
	private List<FruitItemBean> item_settlement;
	private MyListAdapter myAdapter;
	private ListView list_submit_order;
	private LinearLayout layout_sure_order;//确认下单下方的layout
	private LinearLayout order_choose_time;//选择配送时间
	private LinearLayout layout_present;//加载赠送tiem
	private LinearLayout fruit_order_reamrks;//订单备注
	private LinearLayout layout_toAdd_address;//点击修改地址
	private TextView text_sum_price;//显示总价格的textView
	private TextView text_sure_price;//确认下单价格
	private TextView txt_inline;//配送说明
	private TextView promotionItemName;
	private TextView isOnsale;
	private TextView isDeliver;
	private TextView username;
	private TextView tel;
	private TextView txt_post_time;//显示送货时间的TextView
	private TextView txt_addr;
	private TextView text_reamkes;//显示订单备注的textView
	/**
	 * Shared by every request; each dismiss listener reads whichever Future was stored last.
	 */
	private Future<Response> indexResponseFuture;
	private CheckBox get_shop;//是否选择线下自提
	private String arrivedTime;//送货时间
	private MyDialog timeDialog;
	private List<String> times;//存放配送时间的集合
	private DecimalFormat df;
	private String telephone;
	private String usernameAddr;
	private OrderBean order;
	private int addrId;
	private String addrName;
	/**
	 * Read by clickSubOrder: "1" sends postwayId 1 (pickup), any other value sends 2.
	 */
	private String isGet_shop= "0";//是否选择线下自提  0代表不 1代表选择
	private TotalBean totalbean;
	/**
	 * Delivery mode reported by the settlement response: 3 lets the user choose with get_shop,
	 * while 2 and 1 fix the mode and hide the checkbox.
	 */
	private int postway = 0; //哪种配送方式  1代表线下自提  2代表配送
	private int shopType;//商铺类型
	/**
	 * Minimum order amount in whole currency units, compared with count_price after the server's
	 * hundredth values are divided by 100.
	 */
	private double large_price;//起送价格
	private double sum_price=0;//合计价格
	/**
	 * Coupon amount, subtracted from count_price only when code is non-empty.
	 */
	private int price;//优惠券金额
	private boolean isPayOnline = false;//支付方式
	private String posttime="";//配送时间
	private String remakrs="";//备注信息
	private String code;//优惠卷码
	private boolean  canDeliver = false;
	/**
	 * Displayed total in whole currency units. Each change is written back to totalbean multiplied
	 * by 100, since totalbean keeps hundredths.
	 */
	private double count_price = 0;
	/**
	 * Filled from the settlement response and attached to the submitted OrderBean.
	 */
	private UserDefaultAddress userDefealtAddress;//用户默认地址
	private final int POSTWAY_BYSELF = 1;
	private final int POSTWAY_BYPOST = 2;
	private double itemPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fruit_sub_order);
		// Always two decimals with at least one integer digit, so 5 shows as "5.00" and 0.5 as
		// "0.50".
		df = new DecimalFormat("#0.00");//价格两位小数
		items_orders =CollectionUtil.newArrayList();
		item_settlement =CollectionUtil.newArrayList();
		// Views are bound before initDatalist, because its dismiss listener writes into them.
		initview();
		initDatalist();
		// The adapter keeps a reference to items_orders itself, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		myAdapter = new MyListAdapter(getApplicationContext(), items_orders);
		list_submit_order.setAdapter(myAdapter);
	}

	/**
	 * 初始化控件
	 */
	public void initview(){
		username=(TextView)findViewById(R.id.username);
		tel=(TextView)findViewById(R.id.tel);
		txt_addr=(TextView)findViewById(R.id.txt_address);
		get_shop=(CheckBox)findViewById(R.id.get_shop);
		txt_inline=(TextView)findViewById(R.id.txt_inline);
		txt_post_time=(TextView)findViewById(R.id.txt_post_time);
		text_reamkes=(TextView)findViewById(R.id.text_reamkes);
		promotionItemName=(TextView)findViewById(R.id.promtoionItemName);
		list_submit_order = (ListView)findViewById(R.id.listview_orders);//加载listView
		text_sure_price= (TextView)findViewById(R.id.text_sure_price);//确认价格
		layout_sure_order = (LinearLayout)findViewById(R.id.layout_sure_order);//确认订单布局

		layout_toAdd_address = (LinearLayout)findViewById(R.id.layout_toAdd_address);//新增地址布局
		order_choose_time = (LinearLayout)findViewById(R.id.order_choose_time);//选择时间布局
		layout_present=(LinearLayout)findViewById(R.id.layout_present);//加载赠送iem
		text_sum_price = (TextView)findViewById(R.id.text_sum_price);//合计价格
		fruit_order_reamrks = (LinearLayout)findViewById(R.id.fruit_order_reamrks);//订单备注
		isOnsale = (TextView)findViewById(R.id.isOnsale);//优惠金额
		isDeliver = (TextView)findViewById(R.id.isDeliver);//运费金额

		fruit_order_reamrks.setOnClickListener(this);
		order_choose_time.setOnClickListener(this);
		layout_toAdd_address.setOnClickListener(this);
		layout_sure_order.setOnClickListener(this);
	}

	/**
	 * Reads shopType, large_price and the cart from the intent, then asks for a settlement quote
	 * for home delivery with payway 1. Item ids and counts are sent as two parallel comma lists:
	 * products 12 and 15 with counts 2 and 1 become "12,15" and "2,1". addrId is 0 here unless
	 * already set, and the response's default address fills it in.
	 */
	public void initDatalist(){
		Intent intent = getIntent();
		shopType = intent.getIntExtra("shopType",0);
		large_price = intent.getDoubleExtra("large_price",0);
		Bundle b = getIntent().getExtras();
		if(b!=null)
			item_settlement=(List<FruitItemBean>) b.getSerializable("list_shop_car");

		String itemsId="";
		String itemsCount="";
		for(FruitItemBean item:item_settlement){
			itemsId+=item.getProductId()+",";
			itemsCount+=item.getCarCount()+",";
		}
		// Strips the trailing comma the loop adds after each entry; an empty cart leaves both
		// strings empty and skips the substring.
		if(!itemsId.equals("")){
			itemsId=itemsId.substring(0,itemsId.length()-1);
		}
		if(!itemsCount.equals("")){
			itemsCount=itemsCount.substring(0,itemsCount.length()-1);
		}
		// The logged-in user's id and password go with every request as userId and psw.
		String password =  shenApplication.findLoginUserInfo().getPsw();
		String userid  = shenApplication.findLoginUserInfo().getUserId();
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.settlement.url"));
		request.addParameter("userId",  userid);
		request.addParameter("psw",  password);
		request.addParameter("postwayId",POSTWAY_BYPOST);
		request.addParameter("paywayId", 1);
		request.addParameter("itemIds", itemsId);
		request.addParameter("nums", itemsCount);
		request.addParameter("userRefer",1);
		request.addParameter("addressId", addrId);
		request.addParameter("deviceId", shenApplication.getDeviceId_2());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// LoadSettlement runs when the progress dialog is dismissed and reads indexResponseFuture,
		// which is assigned on the next line.
		progress.setOnDismissListener(new LoadSettlement());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));

	}
	/**
	 * Repeats the settlement request from the items now on screen, leaving out those with a count
	 * of 0. It sends paywayId 2 when online payment is chosen and 1 otherwise, with userRefer 4.
	 * The result goes through the same LoadSettlement listener, which rebuilds the list and the
	 * totals.
	 */
	public void initDatalistOrder(){
		String itemsId="";
		String itemsCount="";
		for(FruitItemBean item:items_orders){
			if(item.getCarCount()>0){
				itemsId+=item.getProductId()+",";
				itemsCount+=item.getCarCount()+",";
			}
		}
		if(!itemsId.equals("")){
			itemsId=itemsId.substring(0,itemsId.length()-1);
		}
		if(!itemsCount.equals("")){
			itemsCount=itemsCount.substring(0,itemsCount.length()-1);
		}
		String password =  shenApplication.findLoginUserInfo().getPsw();
		String userid  = shenApplication.findLoginUserInfo().getUserId();
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.settlement.url"));

		request.addParameter("userRefer",4);
		request.addParameter("deviceId", shenApplication.getDeviceId_2());
		request.addParameter("userId",  userid);
		request.addParameter("psw",  password);
		request.addParameter("postwayId",POSTWAY_BYPOST);
		if(isPayOnline){
			request.addParameter("paywayId",2);
		}else {
			request.addParameter("paywayId", 1);
		}
		request.addParameter("itemIds",  itemsId);
		request.addParameter("nums",  itemsCount);
		request.addParameter("addressId", addrId);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new LoadSettlement());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));

	}

	/**
	 *选择是否配送方式
	 * @param v
     */
	public void clickCheckBox(View v){
		// Checking pickup removes the freight from the shown total, and unchecking adds it back.
		// With count_price 58.00 and freight 500, checking gives 53.00 and stores 5300 in
		// totalbean. Each toggle adjusts the current value once.
		if (v.getId()== R.id.get_shop && get_shop.isChecked()){
			isGet_shop="1";
			count_price = count_price-(this.totalbean.getFreight()/100.0);
			totalbean.setTotalPrice(count_price*100);
			text_sum_price.setText("共："+"￥"+df.format(count_price));
		}

		if(v.getId() == R.id.get_shop && (get_shop.isChecked() == false)){
			isGet_shop="0";
			count_price = count_price+(this.totalbean.getFreight()/100.0);
			totalbean.setTotalPrice(count_price*100);
			text_sum_price.setText("共："+"￥"+df.format(count_price));
		}

		// The two payment boxes act as a pair. Tapping either one sets isPayOnline, checks it and
		// unchecks the other. The checked box is then coloured orange red and the other gray.
		CheckBox c_inLine = ((CheckBox)findViewById(R.id.cb_pay));
		CheckBox c_cod = ((CheckBox)findViewById(R.id.cb_cod));
		if(v.getId() == R.id.cb_cod){
			isPayOnline = false;
			c_inLine.setChecked(false);
			c_cod.setChecked(true);
		}
		if(v.getId() == R.id.cb_pay){
			isPayOnline = true;
			c_inLine.setChecked(true);
			c_cod.setChecked(false);
		}
		if(c_cod.isChecked()){
			c_inLine.setTextColor(getResources().getColor(R.color.gray));
			c_cod.setTextColor(getResources().getColor(R.color.orange_red));
		}
		if(c_inLine.isChecked()){
			c_inLine.setTextColor(getResources().getColor(R.color.orange_red));
			c_cod.setTextColor(getResources().getColor(R.color.gray));
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches the four layouts registered as click targets in initview.
		switch(v.getId()){
			case R.id.layout_toAdd_address:
				clickToAddr();
				break;
			case R.id.order_choose_time:
				clickToChooseTime();
				break;
			case R.id.fruit_order_reamrks:
				addRemarks();
				break;
			case R.id.layout_sure_order:
				clickSubOrder();
				break;
		}
	}

	/**
	 *添加备注信息
	 */
	public  void  addRemarks(){
		// Request code 122 brings the edited remark back to onActivityResult. The current remark
		// is passed in under "remark".
		Intent intent  = new Intent();
		intent.setClass(getBaseContext(), OrderRemarksActivity.class);
		intent.putExtra("remark", remakrs);
		startActivityForResult(intent,122);
	}

	/**
	 * 选择送货地址
	 */
	public void clickToAddr(){
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), MyAddressActivity.class);
		// The address screen is opened with type 1; request code 101 returns addrId, addrName,
		// username and tele.
		intent.putExtra("type", 1);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so the earlier address and remark stay in
		// place.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case 101:
					if(data!=null){
						addrId = data.getExtras().getInt("addrId");
						addrName = data.getExtras().getString("addrName");
						txt_addr.setText(addrName);
						usernameAddr = data.getExtras().getString("username");
						telephone = data.getExtras().getString("tele");
						username.setText(usernameAddr);
						tel.setText(telephone);

					}
					break;
				case 122:
					if(data!=null){
						// An empty remark restores the placeholder text, which clickSubOrder
						// recognises and sends as an empty note.
						if(StringUtil.isEmpty(data.getExtras().getString("remark"))){
							text_reamkes.setText("填写你的备注");
							remakrs="";
						}else {
							text_reamkes.setText(data.getExtras().getString("remark"));
							remakrs=data.getExtras().getString("remark");
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 提交订单
	 */
	public void clickSubOrder(){
		// Sends every item in items_orders with its count, as the same parallel comma lists used
		// for the settlement.
		String itemsId="";
		String itemsCount="";
		for(FruitItemBean item:items_orders){
			itemsId+=item.getProductId()+",";
			itemsCount+=item.getCarCount()+",";
		}
		if(!itemsId.equals("")){
			itemsId=itemsId.substring(0,itemsId.length()-1);//商品id
		}
		if(!itemsCount.equals("")){
			itemsCount=itemsCount.substring(0,itemsCount.length()-1);//数量
		}
		String password =  shenApplication.findLoginUserInfo().getPsw();
		String userid  = shenApplication.findLoginUserInfo().getUserId();
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request=manager.createQueryRequest(
				Config.getConfig().getProperty("weidu.makeOrder.url"));
		// The placeholder "填写你的备注" and the slot "立即送出" are turned into empty strings, so the
		// server gets no note and no send time for them.
		remakrs=text_reamkes.getText().toString();//获取订单备注
		if(remakrs.equals("填写你的备注")){
			remakrs="";
		}
		posttime =txt_post_time.getText().toString();//获取配送时间
		if(posttime.equals("立即送出")){
			posttime="";
		}

		// isGet_shop "1" maps to POSTWAY_BYSELF (1); any other value maps to POSTWAY_BYPOST (2).
		request.addParameter("postwayId","1".equals(isGet_shop) ? POSTWAY_BYSELF : POSTWAY_BYPOST);//配送方式 1自提 2配送
		if(isPayOnline){
			request.addParameter("paywayId",2);
		}else {
			request.addParameter("paywayId", 1);
		}
		request.addParameter("userRefer",1);
		request.addParameter("deviceId", shenApplication.getDeviceId_2());
		request.addParameter("userId",  userid);
		request.addParameter("psw",  password);
		request.addParameter("itemIds",  itemsId);
		request.addParameter("nums",  itemsCount);
		request.addParameter("note",  remakrs);
		request.addParameter("sendTimeInfo",posttime);
		// addrId stays 0 until the settlement default address or the address screen sets it. In
		// that case no request is sent and a toast asks for an address.
		if(addrId!=0) {
			request.addParameter("addressId", addrId);
			ProgressDialog progress = showProgressDialog(R.string.app_up_data);
			// LoadMarketOrder handles the order result once the progress dialog closes.
			progress.setOnDismissListener(new LoadMarketOrder());
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
		}else{
			toastShort("请填写你的收获地址");
		}
	}

	/**
	 *选择送货时间
	 */
	public void clickToChooseTime(){
		getSendTime();
	}

	/**
	 *把时间向上取整到下一个整刻钟
	 * @return 取整后的毫秒时间
	 */
	public long getForTimes(Date date){
		// Rounds the minutes up to the next quarter hour on the passed Date itself and returns its
		// epoch milliseconds: 10:07 becomes 10:15, 10:31 becomes 10:45, 10:50 becomes 11:00, and
		// 10:00 stays. The checks run in order on the already changed value. Each new minute value
		// falls outside the later ranges, so only one rounding applies.
		if(date.getMinutes()>0&&date.getMinutes()<=15){
			date.setMinutes(15);
		}
		if(15<date.getMinutes()&&date.getMinutes()<=30){
			date.setMinutes(30);
		}
		if(30<date.getMinutes()&&date.getMinutes()<=45){
			date.setMinutes(45);
		}
		if(45<date.getMinutes()&&date.getMinutes()<=59){
			date.setHours(date.getHours()+1);
			date.setMinutes(0);
		}
		return date.getTime();
	}

	/**
	 *生成可选的配送时间并弹出选择框
	 */
	public void getSendTime(){
		// times is rebuilt on every open, so the dialog's adapter reads fresh slots.
		times = CollectionUtil.newArrayList();
		times.clear();
		//得到当前时间
		Date date = new Date();
		// For shopType 1 with an arrivedTime the slots start from it, split on the colon as hours
		// and minutes. Otherwise 立即送出 is the first choice instead.
		if(shopType==1 && arrivedTime!=null){
			// Integer.parseInt throws unless both parts around the colon are numbers; "9:05" gives
			// hour 9 and minute 5.
			String[] str = arrivedTime.split(":");
			date.setHours(Integer.parseInt(str[0]));
			date.setMinutes(Integer.parseInt(str[1]));
		}else{
			times.add("立即送出");
		}
		long time = getForTimes(date);
		// The window is 15 slots of 15 minutes, ending 225 minutes after the rounded start. end is
		// exclusive, so a 10:15 start yields 10:15 through 13:45.
		long end=time+(long)15*15*60*1000;
		// Slots are formatted in the device's default time zone.
		SimpleDateFormat timeFormat =new SimpleDateFormat("HH:mm");
		for (long i = time; i <end ; i=i+15*60*1000) {
			times.add(timeFormat.format(new Date(i)));
		}
		// timeDialog is kept in a field so PostWayAdapter rows and the dialog's close icon can
		// cancel it.
		timeDialog = new MyDialog(this,R.style.CustomDialog,"请选择配送时间");
		timeDialog.show();
	}

	/**
	 * Holder for the time rows of PostWayAdapter; MyListAdapter declares its own ViewHolder, which
	 * hides this one inside it.
	 */
	final class ViewHolder{
		public TextView item_title;
		public View itemView;
	}

	/**
	 * Lists the strings in times. Tapping a row copies that slot into txt_post_time, where
	 * clickSubOrder reads it, and closes the dialog.
	 */
	private class PostWayAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public PostWayAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return times.size();
		}

		@Override
		public Integer getItem(int position) {
			// The position itself serves as the item and is stored as the title's tag.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_dialog_cate_item, null);
				holder.item_title = (TextView)convertView.findViewById(R.id.item_title);
				holder.itemView = convertView.findViewById(R.id.item_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			int key = getItem(position);
			holder.item_title.setText(times.get(position));
			holder.item_title.setTag(Integer.valueOf(key));

			// A new listener is set on every bind, so a recycled row picks the slot of its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txt_post_time.setText(times.get(position));
					timeDialog.cancel();
				}
			});

			return convertView;
		}
	}

	/**
	 * Time picker dialog. Its view and adapter are set up in onCreate, which Dialog runs on first
	 * show, so times must be filled before show is called.
	 */
	class MyDialog extends Dialog {

		private Context context;
		private String title;
		ListView listview;
		private ImageView img_cancel;
		public MyDialog(Context context) {
			super(context);
		}
		public MyDialog(Context context, int theme, String title) {
			super(context, theme);
			this.context = context;
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_category_seleted);
			Window window = this.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Width and height are 80 and 50 percent of the default display, for example 864 by
			// 960 pixels on a 1080 by 1920 screen.
			params.width = (int)(window.getWindowManager().getDefaultDisplay().getWidth()*0.8);//设置弹出框的宽度
			params.height = (int)(window.getWindowManager().getDefaultDisplay().getHeight()*0.5);//设置弹出框的高度
			window.setAttributes(params);

			TextView dialog_title = (TextView)this.findViewById(R.id.txt_dialog_title);
			listview = (ListView)this.findViewById(R.id.dialog_cate_list);
			img_cancel = (ImageView)this.findViewById(R.id.img_dialog_cancel);

			img_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancels through the activity's timeDialog field, which holds this dialog
					// when it was opened by getSendTime.
					timeDialog.cancel();
				}
			});

			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setItemsCanFocus(false);
			listview.setAdapter(new PostWayAdapter(context));
			dialog_title.setText(title);

		}

	}

	/**
	 *商家集市提交订单
	 */
	class LoadMarketOrder implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// A null Future means no call was started, and the screen closes. Otherwise get()
			// waits for the request to finish.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				finish();

			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("提交订单失败,请重新下单");
						finish();
					} else if (response.getCode() == -20) {
						finish();
					} else if (response.isSuccess()) {

						// The order id, code and total come from model.data. payway defaults to 2
						// when absent, and 2 opens OrderPayActivity; any other value opens
						// CashonDeliveryActivity.
						JSONObject jsondata = JsonUtil.getJSONObject(JsonUtil.getJsonObject(response.getModel()), "data");
						long id = JsonUtil.getInt(jsondata, "id", 0);
						String code = JsonUtil.getString(jsondata, "code", "");
						JsonUtil.getString(jsondata, "itemNum", "");
						double totalMoney = JsonUtil.getDouble(jsondata, "totalMoney", 0);
						int payWay = JsonUtil.getInt(jsondata, "payway",2);
						order = new OrderBean();
						// totalMoney replaces the total on totalbean. The new order carries that
						// bean along with the items, note, send time and default address.
						totalbean.setTotalPrice(totalMoney);
						order.setOrderId(id);
						order.setOrderCode(code);
						order.setItems(items_orders);
						order.setNote(remakrs);
						order.setSendTimeInfo(posttime);
						order.setTotal(totalbean);
						order.setAddress(userDefealtAddress);
						if (order != null) {
							Intent intent = new Intent();
							if(payWay==2) {
								intent.setClass(getBaseContext(), OrderPayActivity.class);
							}else {
								intent.setClass(getBaseContext(), CashonDeliveryActivity.class);
							}
							order.setPayWayId(payWay);
							// After a successful order, the stored cart is cleared and the home
							// screen's cart count is set to 0 before the next screen opens.
							PreferenceUtil.clearShopCart();
							shenApplication.homeActivity.updateShoppingCartNum(0);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orderBean", order);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();

						}
					} else {
						toastShort(response.getMessage());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					toastShort("提交订单失败,请重新下单");
				}
			}
		}
	}

	/**
	 * 显示提交订单的adaoter
	 *
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * Read-only list of ordered items showing name, count and line total.
		 */
		private LayoutInflater inflater;
		private List<FruitItemBean> listFruit;


		public MyListAdapter(Context mContext, List<FruitItemBean> listFruit) {
			inflater = LayoutInflater.from(mContext);
			this.listFruit=listFruit;
		}
		@Override
		public int getCount() {
			return listFruit == null ? 0 : listFruit.size();
		}
		@Override
		public FruitItemBean getItem(int position) {
			return  listFruit.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Views are looked up once per inflated row and cached in the tag for recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fruit_submit_order_for_list, null);
				holder = new ViewHolder();
				holder.btn_fruit_count = (Button) convertView.findViewById(R.id.btn_fruit_order_count);
				holder.btn_fruit_jian = (Button) convertView.findViewById(R.id.btn_fruit_order_jian);
				holder.text_fruit_name = (TextView)convertView.findViewById(R.id.text_fruit_order_name);
				holder.car_fruit_item = (RelativeLayout)convertView.findViewById(R.id.car_fruit_order_item);
				holder.btn_fruit_price = (Button)convertView.findViewById(R.id.btn_fruit_order_price);
				holder.text_fruit_sum_price = (TextView)convertView.findViewById(R.id.text_fruit_order_sum_price);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
				FruitItemBean item = getItem(position);
				holder.text_fruit_name.setText(item.getName());
				holder.btn_fruit_count.setText(String.valueOf(item.getCarCount()));
				// Prices are stored in hundredths: price 350 with count 3 shows "￥ 10.50".
				double price = item.getPrice()/100.0;
				double sumPrice = item.getCarCount()*price;
				holder.text_fruit_sum_price.setText("￥ "+df.format(sumPrice));
			return convertView;
		}


		final class ViewHolder {
			Button btn_fruit_count;//记录商品数量的按钮
			Button btn_fruit_jian; //减  按钮
			TextView text_fruit_name; //商品名称
			RelativeLayout car_fruit_item;
			Button btn_fruit_price; //商品单位
			TextView text_fruit_sum_price;//商品合计价格
		}
	}


	/**
	 * Parses a settlement response into totalbean, the default address, postway and items_orders.
	 * It then updates the prices, delivery options, promotion line and address on screen. Both
	 * initDatalist and initDatalistOrder use it.
	 */
	class LoadSettlement implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(indexResponseFuture==null){
				toastShort("无法连接服务器");

			}else{
				try {
					Response response = indexResponseFuture.get();
					if( response == null ){
						toastShort("数据加载失败");
					} else if(response.isSuccess()){
						// Each part of data is optional; a missing total or address object leaves
						// the earlier bean in place.
						JSONObject json = JsonUtil.getJsonObject(response.getModel());
						JSONObject jsondata  = JsonUtil.getJSONObject(json, "data");
						JSONObject total  = JsonUtil.getJSONObject(jsondata, "total");
						if(total!=null){
							totalbean = TotalBeanHelper.getTotalBean(total);
						}
						JSONObject uDAddress  = JsonUtil.getJSONObject(jsondata, "userDefaultAddress");
						if(uDAddress!=null){
							userDefealtAddress = UserDefaultAddressHelper.getAddressBean(uDAddress);
						}
						postway = JsonUtil.getInt(jsondata,"postway",0);
						if(totalbean!=null){
								// Totals arrive in hundredths and are divided by 100 for display
								// and for the comparison with large_price. A total of 4550 with
								// large_price 50 leaves a shortfall of 4.50, so the submit bar
								// turns gray and stops taking clicks.
								count_price=totalbean.getTotalPrice();
								count_price = count_price/100;
								double deliver = totalbean.getFreight()/100.0;
								// Freight and reduction are joined to the text directly rather
								// than through df, so 500 shows as "￥ 5.0".
								isDeliver.setText("￥ "+deliver);
								double reductionPrice = totalbean.getReductionPrice()/100.0;
								isOnsale.setText("￥ "+reductionPrice);
								if(count_price < large_price){

									double shortfall = large_price-count_price;
									text_sum_price.setText("共："+"￥"+df.format(count_price));
									text_sure_price.setText("还差￥"+df.format(shortfall)+"元起送");
									layout_sure_order.setBackgroundColor(getResources().getColor(R.color.gray));//置灰
									layout_sure_order.setClickable(false); //不能选择
								}else{
									layout_sure_order.setClickable(true); //能选择
									text_sure_price.setText("确认下单");
								}
								//判断配送方式 1代表线下自提 2 代表配送
								if(postway == 3){
									txt_inline.setText("线下自提");
									setViewVisiableBySynchronization(get_shop);
									get_shop.setChecked(false);
								}else if(postway == POSTWAY_BYPOST){
									isGet_shop = "0";
									txt_inline.setText("只能配送");
									setViewGoneBySynchronization(get_shop);
								}else if(postway == POSTWAY_BYSELF){
									txt_inline.setText("只能线下自提");
									isGet_shop = "1";
									setViewGoneBySynchronization(get_shop);
								}
								// The coupon price is subtracted only when code is set; the
								// resulting figure is then written back in hundredths.
								if (StringUtil.isNotEmpty(code)){
									count_price = count_price - price;//领取优惠卷减价格
								}
								totalbean.setTotalPrice(count_price*100);
								text_sum_price.setText("共："+"￥"+df.format(count_price));
                            }

							JSONArray dataitem =  JsonUtil.getJsonArray(jsondata, "item");
							// Items are replaced only when the response holds a non-empty array,
							// and rows with buyNum 0 are dropped: a list of three with one zero
							// shows two.
							if ( dataitem != null && dataitem.length() > 0) {
								items_orders.clear();
								itemPrice = 0;
								for (int i = 0,nsize=dataitem.length(); i < nsize; i++) {
									JSONObject obj = dataitem.getJSONObject(i);
									FruitItemBean fruit = new FruitItemBean();
									// obj.getInt throws JSONException when buyNum is missing,
									// which ends the whole parse in the catch below.
									if(obj.getInt("buyNum")!=0){
										fruit.setProductId(JsonUtil.getInt(obj, "id", 0));
										fruit.setName(JsonUtil.getString(obj, "name", ""));
										fruit.setPrice(JsonUtil.getInt(obj, "price", 0));
										fruit.setCarCount(JsonUtil.getInt(obj, "buyNum", 0));
										items_orders.add(fruit);
									}
								}
							}
							// A promotion whose present has a name shows layout_present. The name
							// is cut at the first full-width parenthesis, so "Gift（2kg）" becomes
							// "Gift".
							JSONObject promotionJItem =  JsonUtil.getJSONObject(jsondata, "satisfyMoneyPresentPromotion");
							Promotion promotion  = PromtoionHelper.getPromotion(promotionJItem);
							if(promotion!=null&&promotion.getItem().getName().length()>0) {
								setViewVisiableBySynchronization(layout_present);
								String name   = promotion.getItem().getName();
								if(name.contains("（")){
									int index = name.indexOf("（");
									name = name.substring(0, index);
								}
								promotionItemName.setText(name);
							}else{
								setViewGoneBySynchronization(layout_present);
							}

							// A default address with a positive id fills the contact fields and
							// addrId. The telephone is preferred, with the cellphone as fallback
							// when the telephone is empty.
							if(userDefealtAddress!=null&&userDefealtAddress.getId()> 0) {
								txt_addr.setText(userDefealtAddress.getAddress());
								username.setText(userDefealtAddress.getUserName());
								if(StringUtil.isNotEmpty(userDefealtAddress.getTelephone())) {
									tel.setText(userDefealtAddress.getTelephone());
								}else{
									tel.setText(userDefealtAddress.getCellphone());
								}
								addrId = userDefealtAddress.getId();
							}

						// The adapter refresh runs on the UI thread, after which list_submit_order
						// is sized from its children with the new rows in place.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myAdapter.notifyDataSetChanged();
								LvHeightUtil.setListViewHeightBasedOnChildren(list_submit_order);
							}
						});

					}else{
						Toast.makeText(getApplication(),response.getMessage(),Toast.LENGTH_SHORT).show();
					}

				} catch (InterruptedException e){
					// Failures are only printed, so the screen keeps whatever values it already
					// showed.
					e.printStackTrace();
				} catch (ExecutionException e){
					e.printStackTrace();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
}
