/*
 * Shows the logged-in user's shopping cart as a fragment: it fetches the cart from the server,
 * lists each item with plus/minus and delete controls, and leads on to checkout. request() sends
 * the query, and onPostExecute() turns the reply into shopBean, copies its items into itemList and
 * redraws through ListAdapter, which reads itemList directly. Quantity changes and deletes first
 * update the locally cached cart, then call updateUserCart(), whose listener calls request() again
 * on success, so every edit ends with a full reload from the server. The checkout button fetches
 * the address list and, from the reply, opens either the order screen or the add-address screen.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseFragment;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.Promotion;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.json.ShoppingHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.dornenor.client.supplychain.util.PriceUtil;
import com.dornenor.client.supplychain.weidght.CircleImageView;
import com.dornenor.client.supplychain.weidght.HiehgtListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class ShoppingCartActivity extends BaseFragment implements ThreadListener{

	private HiehgtListView orderList;//商品列表
	private List<FruitItemBean> itemList;//商品信息
	private ListAdapter adapter;//商品列表适配器
	private TextView total_price;//合计
	private TextView market_price;//市场价
	private TextView promotion_adv;//优惠信息
	/**
	 * Replaced on every successful cart reply; the adapter reads its promotion to decide which row
	 * is the gift, so it must be set before any row is drawn.
	 */
	private ShopCartBean shopBean;//购物车顶层bean
	private RelativeLayout emptyView;//空界面，购物车没有商品时显示。
	private FrameLayout largeLoadingLayout;//刷新界面
	private ProgressBar largeProgressBar;// 刷新进度条
	private Button largeRefButton;// 重新加载按钮
	private View view_total;//选中商品+合计+结算
	private TextView btn_setelment;//结算按钮
	private TextView btn_edit;//编辑按钮
	private ImageView btn_add;//购物车为空时添加商品
	private View wrapView;
	private int maxHeight;//ListView的最大高度
	
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			 @Nullable Bundle savedInstanceState){
    	// Kept for callbacks that later start activities or update the host's cart badge.
    	mActivity  = getActivity();
    	wrapView = inflater.inflate(R.layout.layout_order_manager, container,false);
    	isLogin();
    	largeLoadingLayout = wrapView.findViewById(R.id.large_more_process_framelayout);
        largeProgressBar = wrapView.findViewById(R.id.largeloadbar);
        largeRefButton = wrapView.findViewById(R.id.largeloadref);
        emptyView = wrapView.findViewById(R.id.img_empty);
    	orderList = wrapView.findViewById(R.id.order_list);
    	view_total = wrapView.findViewById(R.id.view_total);
    	total_price = wrapView.findViewById(R.id.total_price);
    	market_price = wrapView.findViewById(R.id.market_price);
    	btn_setelment = wrapView.findViewById(R.id.btn_setelment);
    	btn_edit = wrapView.findViewById(R.id.btn_edit);
    	promotion_adv = wrapView.findViewById(R.id.promotion_adv);
    	btn_add = wrapView.findViewById(R.id.btn_add);
    	// Strike-through marks the market price as the crossed-out comparison price next to the
    	// real total.
    	market_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
    	largeRefButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				request();
			}
		});
    	btn_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				editOrSuccess(view);
			}
		});
    	btn_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
                // Switches the host's tab host to its first tab so the user can go and pick
                // products.
                shenApplication.homeActivity.mTabHost.setCurrentTab(0);
				
			}
		});
    	btn_setelment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checkout needs a logged-in user; otherwise the login screen is opened and
				// nothing is sent.
				if(shenApplication.isLogin()){
					    loadAddressList();
				}else{
					 toastShort("请登录!");
					 Intent intent = new Intent();
                     intent.setClass(mActivity, LoginActivity.class);
                     startActivity(intent);
				}			
				
			}
    		
    	});
    	// init() must run before request(), because it creates itemList and the adapter that the
    	// reply handler fills.
    	init();
    	request();
    	return wrapView;
    }
    
    /**
	 * 访问服务器拉取数据
	 */
	public void request() {
		// The loading overlay shown here is hidden again in onPostExecute on both success and
		// failure.
		setViewGoneBySynchronization(emptyView);
		setViewVisiableBySynchronization(largeLoadingLayout);
		RemoteManager remoteManager = RemoteManager
				.getFullFeatureRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.shoppingcart.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		// Runs the request off the UI thread; the reply comes back to this fragment's
		// onPostExecute.
		shenApplication.asyInvoke(new ThreadAid(this, request));
	}
	
	/**
     *更新购物车中商品的数量
     */
    public void updateUserCart(int id, int num) {
    	setViewGoneBySynchronization(emptyView);
		setViewVisiableBySynchronization(largeLoadingLayout);
		RemoteManager manager = RemoteManager
				.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.updateUserCart.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		request.addParameter("itemId", id);
		request.addParameter("buyNum", num);
        shenApplication.asyInvoke(new ThreadAid(
                new UpdateUserCartListener(), request));
    }

	public void init(){
    	//设置ListView的高度，显示导航时高度
    	int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()-view_total.getHeight()-360;
    	orderList.setMaxHeight(maxHeight);
		itemList = CollectionUtil.newArrayList();
		adapter = new ListAdapter(getActivity());
		orderList.setAdapter(adapter);
    }
    

	/**
	 * 刷新界面，更新购物车数量
	 * @param showDelete 有没有删除操作
	 */
	private void refreshListView(boolean showDelete) {
		// Rebuilt from shopBean each time, because the adapter reads itemList directly.
		itemList.clear();
		if (shopBean.getItemList() != null && shopBean.getItemList().size() > 0) {
			itemList.addAll(shopBean.getItemList());
			if(!CollectionUtil.isEmpty(itemList)){//显示列表时将刷新界面置为不可见
				setViewGoneBySynchronization(largeLoadingLayout);
				setViewVisiableBySynchronization(btn_edit,view_total);
			}else{
				setViewGoneBySynchronization(btn_edit,view_total);
			}
			if (!CollectionUtil.isEmpty(itemList)) {
				// The checkout label carries the cart's total quantity, e.g. "去结算(3)" for three
				// units.
				btn_setelment.setText("去结算(" + shopBean.getTotalNum() + ")");
				total_price.setText("总计：" + PriceUtil.showPriceYang(shopBean.getTotalPrice()));
				market_price.setText("市场价： "+PriceUtil.showPriceYang(shopBean.getTotleMarketPrice()));
				if (!CollectionUtil.isEmpty(itemList)) {
					// showDelete decides whether rows show quantity controls or delete controls
					// (see shoppingDeleteControl).
					adapter.setShowDelete(showDelete);
					adapter.notifyDataSetChanged();
				}
			}
			
		}
	}
    
	@Override
	public void onPostExecute(final Response response) {
       
    	// The reply arrives asynchronously; if the fragment is no longer attached there is no
    	// activity to post to, so the result is dropped.
    	if(getActivity() == null){//已离开购物车界面
    		return;
    	}
    	if(response != null && response.isSuccess()){
    		if (response.isSuccess()) {
    			JSONObject json = JsonUtil.getJsonObject(response.getModel());
    			// Assigned on the calling thread, before the UI runnable below reads it.
    			shopBean = ShoppingHelper.getTotalItems(json);
    			getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Any item at all counts as a non-empty cart; otherwise the empty view is
						// shown and both the local cache and the tab badge are reset to 0.
						if(shopBean != null&&shopBean.getAllNums()>=1){
							setViewGoneBySynchronization(emptyView);
							// The promotion banner is shown only when its text is longer than one
							// character.
							if(shopBean.getClosePromotion() != null && shopBean.getClosePromotion().getInfo().length() > 1){
			    				promotion_adv.setText(shopBean.getClosePromotion().getInfo());
			    				setViewVisiableBySynchronization(promotion_adv);
			    			}else{
			    				setViewGoneBySynchronization(promotion_adv);
			    			}
							Promotion promotion = shopBean.getPromotion();
							FruitItemBean item=promotion.getItem();
							// The promotion's gift item joins the list only once the cart total
							// reaches the promotion price. For example, a threshold of 5000 with a
							// total of 4800 leaves it out, and a total of 5000 adds it.
							if(item != null&&item.getName().length()>0 && shopBean.getTotalPrice()>=promotion.getPromotionPrice()){
								String name = shopBean.getPromotion().getItem().getName();
								// Cuts the name at the first full-width opening parenthesis, so
								// "X（...）" is shown as "X".
								if (name.contains("（")){
								    int index = name.indexOf("（");
								    name = name.substring(0,index);
								}
								shopBean.getPromotion().getItem().setName(name);
				    			// Appended last, which is how getView later recognises it as the
				    			// gift row.
				    			shopBean.getItemList().add(shopBean.getPromotion().getItem());
							}
			    			if (shopBean != null) {
								setViewGoneBySynchronization(largeLoadingLayout);
								refreshListView(isShowDelete());
								// The local cache is cleared and refilled from the server's list,
								// including any appended gift, so it mirrors the server.
								PreferenceUtil.clearShopCart();
				                shenApplication.addAllShopCartData(shopBean.getItemList());
								
							}
							// The badge count comes from the cache that was just rewritten rather
							// than from shopBean; it is 0 when no cache exists.
							ShopCartBean localShop = PreferenceUtil.getCacheCart();
		                    int allNums = 0;
		                    if(localShop != null){
		                        allNums = localShop.getAllNums();
		                    }
		                    ((MainActivity)mActivity).updateShoppingCartNum(allNums);
						}else{
							//购物车为空，显示空界面
							setViewGoneBySynchronization(largeLoadingLayout, btn_edit, view_total);
							setViewVisiableBySynchronization(emptyView);
							PreferenceUtil.clearShopCart();
	                        shenApplication.homeActivity.updateShoppingCartNum(0);
						}
						
						
					}
				});			
			}else{
				PreferenceUtil.clearShopCart();
				shenApplication.homeActivity.updateShoppingCartNum(0);
			}	
    	}else{
    		//加载数据失败，则隐藏进度条
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// On failure the overlay is hidden and the reload button is shown, and that
					// button calls request() again.
					setViewGoneBySynchronization(largeLoadingLayout);
					//显示重新加载按钮
					setViewVisiableBySynchronization(largeRefButton);					
				}
			});
    	}
    	
	}
	 
    /**
     * Positions past the end are ignored. The row is dropped from the local cache and from
     * itemList right away so it disappears at once, and then the server is told the quantity is 0.
     * The server's reply triggers a full reload.
     */
    public void deleteItem(int position) {
        if(position<itemList.size()){
        FruitItemBean item = itemList.get(position);
        
        //更新本地持久化数据
        ShopCartBean shopLocalBean = PreferenceUtil.getCacheCart();
        shopLocalBean.remove(item.getProductId());
        PreferenceUtil.saveShppingList(shopLocalBean);
        
        itemList.remove(position);
        adapter.notifyDataSetChanged();
        //更新子线程中的持久化数据
        updateUserCart(item.getProductId(),0);
    }
    }

	/**
	 * Edit mode is inferred from the button label: any text other than the edit string means the
	 * button reads "finish" and delete controls are on.
	 */
	public boolean isShowDelete() {
		String text = btn_edit.getText().toString();
		String editStr = getResources().getString(R.string.editShopping);
		return !(editStr.equals(text));
	}

    /**
     * 点击编辑或完成按钮的时候触发
     * @param v
     */
    private void editOrSuccess(View v){
              // The tag holds the current edit state; a null tag, as on the first tap, means not
              // editing.
              Boolean flag = (Boolean) v.getTag();
              if(flag==null){
                  flag = false;
              }
              if(flag){
                  ((TextView)v).setText(R.string.editShopping);
              }else{
                  ((TextView)v).setText(R.string.finish);
              }
              // Flips the stored state and redraws, showing delete controls exactly when entering
              // edit mode.
              v.setTag(!flag);     
              refreshListView(!flag);
    }
    
    
    /**
	 * 加载数据，连接服务器
	 */
	public void loadAddressList() {
		RemoteManager remoteManager = RemoteManager
				.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config
				.getConfig().getProperty("weidu.address.list.url"));				
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		shenApplication.asyInvoke(new ThreadAid(
				new LoadAddressListener(), request));
		
	}
	
	/**
	 * Decides where checkout goes from the address list: with at least one address it opens the
	 * order screen, otherwise the add-address screen.
	 */
	class LoadAddressListener implements ThreadListener{
		@Override
		public void onPostExecute(Response response) {
			if(response==null){
        		toastShort("网络请求失败，请重新刷新");
        		return ;
        	}
			if(response.isSuccess()){
			    JSONArray datalist = JsonUtil.getJsonArray(JsonUtil.getJsonObject(response.getModel()), "data");
				if (datalist!= null && datalist.length()>0) {
					Intent intent = new Intent();
	                intent.setClass(mActivity, SubOrderActivity.class);
	                List<FruitItemBean> item_order = new ArrayList<FruitItemBean>();
	                for (FruitItemBean item:itemList){
	                	// Only items with a positive count go to the order; items the minus button
	                	// has taken down to 0 are left out.
	                	if(item.getCarCount()>0){
	                		item_order.add(item);
	                	}
	                }
	                Bundle bundle = new Bundle();
					// The cast holds because ArrayList is Serializable; the order screen reads the
					// list under "list_shop_car".
					bundle.putSerializable("list_shop_car", (Serializable) item_order);
					intent.putExtras(bundle);
	                startActivity(intent);
				}else {//地址为空，跳转到添加地址界面
					Intent intent = new Intent();
	                intent.setClass(mActivity, AddAddressActivity.class);
	                intent.putExtra("isDefault", 1);
	                startActivity(intent);
				}
			}else{
				toastShort(response.getMessage());
				
			}
		}
}

	
	/**
	 * 商品列表适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private boolean showDelete;

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return itemList.size();
		}

		public FruitItemBean getItem(int i) {
			return itemList.get(i);
		}

		public long getItemId(int i) {
			// Row ids are not used by this list, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cart_item_layout, null);
				holder = new ViewHolder();
				holder.fruit_img = convertView.findViewById(R.id.item_img);
				holder.fruit_name = convertView.findViewById(R.id.item_name);
				holder.fruit_price = convertView.findViewById(R.id.item_Price);
				
				holder.but_add = convertView.findViewById(R.id.btn_cartadd);
				holder.btn_count = convertView.findViewById(R.id.btn_cart_count);
				holder.but_deef = convertView.findViewById(R.id.btn_cartdeef);
				holder.fruit_marketPrice = convertView.findViewById(R.id.fruit_marketPrice);
				holder.sing_present = convertView.findViewById(R.id.sing_present);
				holder.fruit_unitprice = convertView.findViewById(R.id.fruit_unitprice);
				holder.fruit_weight = convertView.findViewById(R.id.fruit_weight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FruitItemBean item = getItem(position);
						
			holder.fruit_name.setText(""+item.getName());
			holder.fruit_price.setText(PriceUtil.showPriceYang(item.getPrice()) + "/"
					+ item.getUnit());
			holder.fruit_marketPrice.setText(PriceUtil.showPriceNonUnit(item.getMarketPrice()));// 市场价
			holder.fruit_marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);//画廊线
			// The unit-price string is parsed as an integer, and a per-jin price is shown only
			// when it is positive.
			if (Integer.valueOf(item.getUnitPrice()) > 0) {
				holder.fruit_unitprice.setText("单价："+PriceUtil.showPriceYang(Integer.valueOf(item.getUnitPrice())) + "/斤");
			}else{
				holder.fruit_unitprice.setText("");
			}
			holder.fruit_weight.setText(item.getWeight());
			shenApplication.display(holder.fruit_img, item.getFirstImg());
			
			// Controls are made visible again on every bind, because a recycled view may come from
			// the gift row, where they were hidden.
			setViewVisiableBySynchronization(holder.but_deef);
			setViewVisiableBySynchronization(holder.btn_count);
			holder.but_add.setBackgroundResource(R.drawable.icon_add);
			holder.btn_count.setText(""+item.getCarCount());
			
			//点击加减数量时
			holder.but_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The count text is changed first because requestRefresh reads the new
					// quantity back from that text.
					setNewNumber(holder.btn_count,1,itemList.get(position));
					requestRefresh(item.getProductId(), holder.btn_count,position);
					
				}
			});
			
			holder.but_deef.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View view) {
					setNewNumber(holder.btn_count,-1,itemList.get(position));
					requestRefresh(item.getProductId(), holder.btn_count,position);
					
				}
			});
			
			final View countView = convertView.findViewById(R.id.layout_detail);
			final View delRightView = convertView.findViewById(R.id.del_btn_layout);
			final View delLeftView =  convertView.findViewById(R.id.cart_del_layout);
			shoppingDeleteControl(countView, delRightView, delLeftView,position);
			// A row counts as the gift only if it is the last row and is the very same object as
			// the promotion item, which matches how onPostExecute appended it. The gift row shows
			// the gift marker instead of quantity controls.
			if (shopBean.getPromotion().getItem() != null && 
			        shopBean.getPromotion().getItem().getProductId() > 0 && 
					position == itemList.size()-1 && item == shopBean.getPromotion().getItem()) {
				setViewGoneBySynchronization(holder.but_add, holder.btn_count, holder.but_deef);
				setViewVisiableBySynchronization(holder.sing_present);
			} else  {
				setViewVisiableBySynchronization(holder.but_add, holder.btn_count, holder.but_deef);
				setViewGoneBySynchronization(holder.sing_present);
			}
			
			return convertView;
		}

		class ViewHolder{
			CircleImageView fruit_img;
			TextView fruit_name,fruit_price,fruit_marketPrice,fruit_unitprice,fruit_weight,sing_present;
			Button but_add, btn_count,but_deef;
		}
		
		/**
		 * Reads the just-changed count from the text view and writes it, as an absolute quantity,
		 * to both the local cache and the server.
		 */
		private void requestRefresh(int id,TextView numTv, int position){
			numTv.setTag(position);
			//更新本地持久化数据
			ShopCartBean shopLocalBean = PreferenceUtil.getCacheCart();
			shopLocalBean.add(id, Integer.parseInt(numTv.getText().toString()));
			PreferenceUtil.saveShppingList(shopLocalBean);
			//准备更新子线程中的持久化数据
        	updateUserCart(id, Integer.parseInt(numTv.getText().toString()));
		}

		public void setShowDelete(boolean showDelete) {
			this.showDelete = showDelete;
		}
        
		/**
         * 购物车删除按钮上的业务逻辑
         * @param countView
         * @param delRightView
         * @param delLeftView
         * @param position
         */
		private void shoppingDeleteControl(final View countView, final View delRightView,final  View delLeftView,final int position ){
			// If the row layout lacks any of the three views, no delete controls are set up.
			if(countView==null || delLeftView ==null || delRightView == null){
                return  ;
            }
            // Edit mode hides the quantity area and shows the first delete view; the confirming
            // delete view always starts hidden.
            countView.setVisibility(showDelete ? View.GONE:View.VISIBLE);
         delLeftView.setVisibility(showDelete ?  View.VISIBLE:View.GONE);
         delRightView.setVisibility(View.GONE);
         delLeftView.setOnClickListener(new OnClickListener() {
             
             @Override
             public void onClick(View v) {
                 // Deletion takes two taps: the first reveals the confirm view, and the second
                 // deletes.
                 delLeftView.setVisibility(View.GONE);
                 delRightView.setVisibility(View.VISIBLE);
             }
         });
         
         delRightView.setOnClickListener(new OnClickListener() {
             
             @Override
             public void onClick(View v) {
                 // Uses the position captured when the row was bound; deleteItem ignores it if it
                 // is now out of range.
                 deleteItem(position);
             }
         });
		}
		
		// 设置数量键的加减逻辑
		private void setNewNumber(TextView numEt, int changeValue,
				FruitItemBean itemDO) {
			try {
				String numEtStr = numEt.getText().toString();
				int numInt = Integer.parseInt(numEtStr);
				// The count is clamped at 0, so minus on 1 gives 0 and minus on 0 stays 0; an item
				// at 0 stays in the list.
				numInt = Math.max(0, numInt + changeValue);
				itemDO.setCarCount(numInt);
				numEt.setText(String.valueOf(numInt));
			} catch (Exception e) {
			}
		}
	}

	 class UpdateUserCartListener implements ThreadListener {
        
        /**
         * 更新购物车后重新拉取数据
         */
        @Override
        public void onPostExecute(Response response) {
        	// With no reply at all the user is asked to refresh, and the local edits stay as they
        	// are.
        	if(response==null){
        		toastShort("网络请求失败，请重新刷新");
        		return ;
        	}
        	if (response.isSuccess()) {
        		// Reloads so the list, totals and badge reflect the server's recalculated cart.
        		request();
			}else{
				toastShort(response.getMessage());
				
			}
        }
    }


}
