/*
 * Shows the logged-in user's orders in a fragment as a paged list, and loads more pages as the
 * user scrolls to the bottom. loadDataList sends a query for the current page. Page 1 goes through
 * a progress dialog whose dismiss listener reads the pending Future, while later pages report
 * through a callback listener. Both paths append the parsed orders to dataItemList and refresh the
 * adapter on the UI thread. The flags isRequest and isLastRequest, which the adapter's getView
 * also reads, keep only one request in flight and stop loading once a short page arrives. A
 * successful payment, or a cancel flag seen in onResume, clears the list and restarts from page 1.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseFragment;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.alipay.AlipayInfo;
import com.dornenor.client.supplychain.biz.MyOrderBean;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.biz.TotalBean;
import com.dornenor.client.supplychain.biz.json.OrderHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class OrderListActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; the load callbacks only append to it, and it is
     * emptied before any reload from page 1.
     */
    private List<MyOrderBean> dataItemList;
    private ListMyOrderAdapter listAdapter;
    private ListView listView;
    /**
     * Pending result of the page-1 request, read by LoadMyOrderList once the progress dialog is
     * dismissed; later pages do not use it.
     */
    private Future<Response> indexResponseFuture;

    private View wrapView;
    /**
     * True while a page request is outstanding; loadDataList sets it and the callbacks clear it,
     * so scroll-triggered loads do not overlap.
     */
    private boolean isRequest = false;

    private RelativeLayout layout_empty_order;

    /**
     * Set when a page comes back with fewer than 10 orders; once true, loadDataList returns early
     * until a reload resets it to false.
     */
    private boolean isLastRequest = false;
    /**
     * 1-based page number sent with each request; getView increments it before asking for the next
     * page.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wrapView = inflater.inflate(R.layout.activity_order_list, null);
        isLogin();
        listView = (ListView)wrapView.findViewById(R.id.my_fruits_list_order);
        layout_empty_order = (RelativeLayout) wrapView.findViewById(R.id.layout_empty_order);
        // Every time the view is created the state restarts from an empty list at page 1, so the
        // loadDataList call below always takes the progress-dialog path.
        dataItemList = CollectionUtil.newArrayList();
        page = 1;
        isLastRequest = false;

        layout_empty_order.setOnClickListener(this);
        // The adapter is attached before the first load so that the callbacks'
        // notifyDataSetChanged has a list view to refresh.
        initViewContent();
        loadDataList();

        return wrapView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_empty_order://空订单
                // Tapping the empty-order panel switches the home activity's tab host to its first
                // tab.
                shenApplication.homeActivity.mTabHost.setCurrentTab(0);
                break;
        }
    }

    private void initViewContent() {
        listAdapter = new ListMyOrderAdapter(mActivity, dataItemList);
        listView.setAdapter(listAdapter);
    }

    public void loadDataList() {
        // Without a login no request is sent: the list is hidden, the empty panel is shown and a
        // login prompt is toasted.
        if(!shenApplication.isLogin()){
            setViewGoneBySynchronization(listView);
            setViewVisiableBySynchronization(layout_empty_order);
            toastShort("请登录");
        }else{
            // Drops the call while a request is in flight or after the last page, so repeated
            // triggers from getView do not send duplicate requests.
            if(isRequest || isLastRequest){
                return;
            }

            isRequest = true;
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.order.list.url"));
            // The credentials come from the stored login info and go out with every page request,
            // together with the page number.
            request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
            request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
            request.addParameter("page", page);

            // Page 1 blocks the screen with a progress dialog and keeps the Future, and its result
            // is handled when the dialog is dismissed; later pages load in the background and
            // report through LoadMyOrderListener, so scrolling is not interrupted.
            if(page == 1){
                ProgressDialog progress = showProgressDialog(R.string.app_up_data);
                progress.setOnDismissListener(new LoadMyOrderList());
                indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
            }else{
                shenApplication.asyInvoke(new ThreadAid(new LoadMyOrderListener(), request));
            }
        }
    }

    /**
     * Handles the page-1 result when the progress dialog closes. get() waits for the Future if it
     * is not done yet, and then a null response, a success or a server failure each set the
     * visibility of the list and the empty panel.
     */
    class LoadMyOrderList implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface arg0) {
            if(indexResponseFuture == null){
                toastShort("无法连接服务器");
            }else{

                try {
                    final Response response = indexResponseFuture.get();
                    // A null response counts as a network failure: the empty panel is shown and
                    // isRequest is cleared so that a refresh can retry.
                    if(response == null){
                        isRequest =false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setViewGoneBySynchronization(listView);
                                setViewVisiableBySynchronization(layout_empty_order);
                                toastShort("网络请求失败，请重新刷新");
                            }
                        });
                    }else if(response.isSuccess()){
                        setViewVisiableBySynchronization(listView);
                        setViewGoneBySynchronization(layout_empty_order);
                        final JSONObject json = JsonUtil.getJsonObject(response.getModel());
                        final List<MyOrderBean> list = OrderHelper.getOrderList(json);

                        // A page with fewer than 10 orders is taken as the last one; for example,
                        // a page of 7 orders sets isLastRequest, and no further page is requested.
                        if(CollectionUtil.isEmpty(list) || list.size() < 10){
                            isLastRequest = true;
                        }
                        if(CollectionUtil.isEmpty(list) && page == 0){
                            setViewGoneBySynchronization(listView);
                            setViewVisiableBySynchronization(layout_empty_order);
                        }
                        // dataItemList is changed only inside runOnUiThread, because the adapter
                        // reads it during layout; isRequest is also cleared there, after the
                        // append.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(CollectionUtil.isEmpty(list) && page == 0){
                                    setViewGoneBySynchronization(listView);
                                    setViewVisiableBySynchronization(layout_empty_order);
                                }
                                dataItemList.addAll(list);
                                isRequest = false;

                                // Visibility depends on the whole accumulated list, not just this
                                // page, so an empty later page leaves the earlier rows showing.
                                if(CollectionUtil.isEmpty(dataItemList)){
                                    setViewVisiableBySynchronization(layout_empty_order);
                                    setViewGoneBySynchronization(listView);
                                }else {
                                    setViewGoneBySynchronization(layout_empty_order);
                                    listAdapter.notifyDataSetChanged();
                                    setViewVisiableBySynchronization(listView);
                                }
                            }
                        });
                    }else{
                        // A failed response shows the server message and the empty panel;
                        // isRequest is cleared, but isLastRequest is left as it was.
                        isRequest = false;
                        toastLong(response.getMessage());
                        setViewVisiableBySynchronization(layout_empty_order);
                        setViewGoneBySynchronization(listView);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Receives the responses for pages after the first and handles null, success and failure the
     * same way as LoadMyOrderList, without a progress dialog.
     */
    class LoadMyOrderListener implements ThreadListener{
        @Override
        public void onPostExecute(Response response) {

            if(response == null){
                isRequest =false;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewGoneBySynchronization(listView);
                        setViewVisiableBySynchronization(layout_empty_order);
                        toastShort("网络请求失败，请重新刷新");
                    }
                });
            }else if(response.isSuccess()){
                    setViewVisiableBySynchronization(listView);
                    setViewGoneBySynchronization(layout_empty_order);
                    final JSONObject json = JsonUtil.getJsonObject(response.getModel());
                    final List<MyOrderBean> list = OrderHelper.getOrderList(json);

                    // Same end-of-data rule as the page-1 path: a page of fewer than 10 orders
                    // stops further paging.
                    if(CollectionUtil.isEmpty(list) || list.size() < 10){
                        isLastRequest = true;
                    }
                    if(CollectionUtil.isEmpty(list) && page == 0){
                        setViewGoneBySynchronization(listView);
                        setViewVisiableBySynchronization(layout_empty_order);
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CollectionUtil.isEmpty(list) && page == 0) {
                                setViewGoneBySynchronization(listView);
                                setViewVisiableBySynchronization(layout_empty_order);
                            }
                            dataItemList.addAll(list);

                            isRequest = false;
                            if (CollectionUtil.isEmpty(dataItemList)) {
                                setViewVisiableBySynchronization(layout_empty_order);
                                setViewGoneBySynchronization(listView);
                            } else {
                                setViewGoneBySynchronization(layout_empty_order);
                                listAdapter.notifyDataSetChanged();
                                setViewVisiableBySynchronization(listView);
                            }
                        }
                    });
                }else{
                    isRequest = false;
                    toastLong(response.getMessage());

                    setViewVisiableBySynchronization(layout_empty_order);
                    setViewGoneBySynchronization(listView);
            }
        }
    }

    /**
     * 自定义的列表适配器
     */
    class ListMyOrderAdapter extends BaseAdapter {

        /**
         * Holds the list passed to the constructor, which is dataItemList itself here; getCount
         * and getItem read dataItemList directly.
         */
        private List<MyOrderBean> listitems;
        private LayoutInflater mInflater;

        public ListMyOrderAdapter(Context mContext, List<MyOrderBean> listitems) {
            mInflater = LayoutInflater.from(mContext);
            this.listitems = listitems;
        }

        @Override
        public int getCount() {
            // Zero when the list is null; otherwise one row per loaded order.
            return dataItemList == null ? 0 : dataItemList.size();
        }

        @Override
        public MyOrderBean getItem(int position) {
            return dataItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever the list is cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // A row is inflated, and its child views cached in a ViewHolder tag, only when no
            // recycled view is supplied; recycled rows reuse the tag, so every field must be
            // rewritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.myfruit_layout, null);
                holder = new ViewHolder();

                holder.text_time = (TextView)convertView.findViewById(R.id.text_time);
                holder.fruit_shop_name = (TextView) convertView.findViewById(R.id.fruit_shop_name);
                holder.fruit_details = (TextView) convertView.findViewById(R.id.fruit_details);
                holder.fruit_price = (TextView) convertView.findViewById(R.id.fruit_price);
                holder.my_fuirt_item = (RelativeLayout) convertView.findViewById(R.id.my_fuirt_item);
                holder.text_status = (TextView)convertView.findViewById(R.id.text_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MyOrderBean item = getItem(position);
            // Builds the OrderBean that the pay handler passes to handlePay, carrying the order
            // code, the id and the total.
            final OrderBean orderBean = new OrderBean();

            orderBean.setOrderCode(item.getCode());
            orderBean.setOrderId(item.getId());

            TotalBean total = new TotalBean();
            // Drops the first character of the total money string, then parses the rest and
            // multiplies it by 100; for example, a remainder of "12.5" gives a total price of
            // 1250.0.
            String totalMoney = item.getTotalMoney().substring(1, item.getTotalMoney().length());

                    if(totalMoney != null) {
                        double totalPrice = (Double.valueOf(totalMoney)) * 100;
                        total.setTotalPrice(totalPrice);
                    }

            orderBean.setTotal(total);
            holder.text_time.setText("下单时间   " + item.getGmtCreate());
            holder.fruit_shop_name.setText("由 "+item.getShopName()+" 提供服务");
            holder.fruit_details.setText("" + item.getItemName());
            holder.fruit_price.setText(item.getTotalMoney());


            // a recycled row may come from an unpaid or a hidden one
            holder.text_status.setOnClickListener(null);
            // Setting a click listener, even a null one, leaves a View clickable, so clickability
            // is turned off after the reset; only status 2 installs a listener again below.
            holder.text_status.setClickable(false);
            // Undoes the gone state that an unknown status may have left on a recycled row.
            holder.my_fuirt_item.setVisibility(View.VISIBLE);
            // Each known status code sets its own label, color and background. Code 2 is the only
            // one that gets a bordered background and a pay handler, and any code outside 1 to 9
            // hides the row content.
            if(item.getStatus() == 1){//已取消
                holder.text_status.setText("已取消");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 2){ //待付款
                holder.text_status.setText("付款");
                holder.text_status.setTextColor(0xffff0000);
                holder.text_status.setBackgroundResource(R.drawable.btn_strock);
                holder.text_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePay(orderBean);
                    }
                });
            }else if(item.getStatus() == 3) {
                holder.text_status.setText("已付款");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 4){
                holder.text_status.setText("货到付款");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 5){
                holder.text_status.setText("待发货");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 6){
                holder.text_status.setText("待签收");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 8){
                holder.text_status.setText("已拒签");
                holder.text_status.setTextColor(0xffff0000);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 9){
                holder.text_status.setText("已关闭");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else if(item.getStatus() == 7){
                holder.text_status.setText("交易成功");
                holder.text_status.setTextColor(0xff888888);
                holder.text_status.setBackgroundColor(Color.TRANSPARENT);
            }else{
                setViewGoneBySynchronization(holder.my_fuirt_item);
            }

            // Tapping the row opens OrderDetailActivity with the order id as the "orderId" extra.
            holder.my_fuirt_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击跳转订单详情
                    Intent intent =  new Intent();
                    intent.setClass(mActivity, OrderDetailActivity.class);
                    intent.putExtra("orderId", item.getId());
                    startActivity(intent);
                }
            });
            //滑到最后一项就再加载数据
            if (position == dataItemList.size()-1 && !isRequest && !isLastRequest) {
                page = page + 1;
                loadDataList();
            }
            return convertView;
        }

        final class ViewHolder {
            TextView text_time;
            TextView fruit_shop_name;
            TextView fruit_details;
            TextView fruit_price;
            TextView text_status;
            RelativeLayout my_fuirt_item;
        }

    }

    /**
     * Starts payment for one order through an AlipayInfoImpl bound to the host activity; the
     * outcome comes back in its handleResult.
     */
    public void handlePay(OrderBean orderBean) {
        AlipayInfo alipayInfo = new AlipayInfoImpl(mActivity, orderBean);
        alipayInfo.pay();
    }

    /**
     * Runs on the UI thread after the post-payment delay, and only shows a success toast.
     */
    public void handleSubmit() {
        toastShort("支付成功");
    }

    class AlipayInfoImpl extends AlipayInfo {
        public AlipayInfoImpl(Activity context, OrderBean orderGenDO) {
            super(context, orderGenDO);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            // On success the list is cleared and reloaded from page 1, so the paid order appears
            // with its new status, and a worker thread waits 1.5 s before posting handleSubmit to
            // the UI thread; on failure the message is shown instead.
            if (isSuccess) {
                dataItemList.clear();
                // The adapter is notified right after the clear, so the ListView never reads
                // positions that no longer exist.
                listAdapter.notifyDataSetChanged();
                page = 1;
                isLastRequest = false;
                loadDataList();
                Toast.makeText(mActivity, "支付成功，数据加载中....", Toast.LENGTH_LONG).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);
                        Activity context = mActivity;
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSubmit();
                            }
                        });
                    }
                }).start();

            } else {
                //提交失败
                toastLong(msg);
            }
        }
    }
    /**
     * 取消后在刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // The application-wide cancel flag triggers a full reload from page 1 and is then cleared,
        // so the reload runs once per cancellation.
        if(shenApplication.isOrderCanceled){
            dataItemList.clear();
            listAdapter.notifyDataSetChanged();
            page = 1;
            isLastRequest = false;
            loadDataList();
            shenApplication.isOrderCanceled = false;
        }
    }
}
