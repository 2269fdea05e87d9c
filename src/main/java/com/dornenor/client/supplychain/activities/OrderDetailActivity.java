/*
 * Shows one order fetched from the server by the orderId extra, and lets the user mark lines for
 * return, cancel the order, re-add its items to the cart or pay for it. Each network action builds
 * a Request carrying the logged-in user's id and psw, starts it through shenApplication with a
 * ThreadHelper and a progress dialog, and handles the result in that dialog's dismiss listener.
 * loadData and orderCancel share indexResponseFuture, which LoadOrderDetail and LoadCancel read
 * back. LoadOrderDetail fills listItem and builds MyListAdapter, whose showFlag editOrSuccess
 * toggles to switch return mode on and off. Returning from CommitReturnActivity clears the list
 * and loads it again.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.alipay.AlipayInfo;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.MyOrderBean;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.biz.OrderDetailBean;
import com.dornenor.client.supplychain.biz.Reason;
import com.dornenor.client.supplychain.biz.TotalBean;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.tasks.TaskGroup;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.LvHeightUtil;
import com.dornenor.client.supplychain.util.PriceUtil;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views filled from the loaded order; btn_return and btn_confirm are TextViews acting as
     * buttons.
     */
    private TextView txt_count, txt_deliver, txt_remarks, txt_orderCode, txt_payway,
            txt_sendTime, txt_address, txt_telephone, txt_username, txt_postmoney,
            btn_return, btn_confirm, supply_money,done_money,txt_paymoney,txt_money,txt_payw;

    /**
     * btn_cancel starts orderCancel and btn_alert starts alertOrder, which sends every order line
     * to the cart-update URL.
     */
    private TextView btn_alert,btn_cancel;
    private Button but_pay;

    private MyOrderBean orderInfo;
    private ListView order_list;
    /**
     * listItem holds the lines parsed by LoadOrderDetail and is read directly by the adapter;
     * returnLists gathers the lines with a return count above zero and is created only when
     * refreshListView turns return mode on.
     */
    private List<OrderDetailBean> listItem, returnLists;
    private MyListAdapter adapter;

    /**
     * Shared by loadData and orderCancel; each call overwrites it, and whichever dismiss listener
     * runs next reads it.
     */
    private Future<Response> indexResponseFuture;
    /**
     * Recreated on every alertOrder call; UpdateListener walks its futures after the group
     * finishes.
     */
    private TaskGroup taskGroup;

    /**
     * Taken from the launching intent, 1 when the extra is missing, and sent with every request
     * for this order.
     */
    private int orderId;

    /**
     * Refund amounts parsed from the response and shown divided by 100.
     */
    private double applyRefundMoney,completedRefundMoney,totalMoney;

    /**
     * Parsed from the response; when false, both the cancel and return buttons are hidden.
     */
    private boolean cancelable;

    private View view_donemoney,view_returndetail;

    /**
     * refusedStatus 0 means no return has been made; 1 to 4 are the STATUS_ values below and pick
     * a label from reasons. times counts successful cart updates in UpdateListener.
     */
    private int refusedStatus = 0, times = 0;

    private final int STATUS_SUPPLYING = 1;   //退货申请中
    private final int STATUS_PRECESSING = 2;   //退货审核中
    private final int STATUS_DONE = 3;  //退货完成
    private final int STATUS_REFUSE = 4;  //退货失败

    /**
     * Ordered so that the index is the status minus one: status 3 reads reasons[2].
     */
    private Reason[] reasons = {new Reason(STATUS_SUPPLYING, "退货申请中"), new Reason(STATUS_PRECESSING, "退货审核中"), new Reason(STATUS_DONE, "退货成功"), new Reason(STATUS_REFUSE, "退货失败")};

    private List<FruitItemBean> items_orders;

    /**
     * Both lists must exist before loadData, because the dismiss listener appends to listItem;
     * initView must run first because the result handler writes into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_detail);

        listItem = CollectionUtil.newArrayList();
        items_orders = CollectionUtil.newArrayList();

        orderId = getIntent().getIntExtra("orderId", 1);

        initView();
        loadData();
    }

    /**
     * Binds the layout widgets and routes four of them to onClick; but_pay gets its listener only
     * after a successful load, because paying needs the loaded order code and total.
     */
    public void initView() {
        txt_count = ((TextView) findViewById(R.id.txt_count));
        txt_deliver = ((TextView) findViewById(R.id.txt_deliver));
        order_list = ((ListView) findViewById(R.id.order_list));
        txt_remarks = ((TextView) findViewById(R.id.txt_remarks));
        txt_orderCode = ((TextView) findViewById(R.id.txt_orderCode));
        txt_payway = ((TextView) findViewById(R.id.txt_payway));
        txt_sendTime = ((TextView) findViewById(R.id.txt_sendTime));
        txt_address = ((TextView) findViewById(R.id.txt_address));
        txt_telephone = ((TextView) findViewById(R.id.txt_telephone));
        txt_username = ((TextView) findViewById(R.id.txt_username));
        txt_postmoney = ((TextView) findViewById(R.id.post_money));

        btn_return = ((TextView) findViewById(R.id.btn_return));
        btn_confirm = ((TextView) findViewById(R.id.btn_confirm));

        supply_money = ((TextView) findViewById(R.id.supply_money));
        done_money = ((TextView) findViewById(R.id.done_money));

        view_returndetail= findViewById(R.id.view_returndetail);
        view_donemoney= findViewById(R.id.view_donemoney);

       txt_paymoney =(TextView) findViewById(R.id.txt_paymoney);
        txt_money = (TextView) findViewById(R.id.txt_money);

        txt_payw = (TextView) findViewById(R.id.txt_payw);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_alert = (TextView) findViewById(R.id.btn_alert);
        but_pay = (Button) findViewById(R.id.but_pay);

        btn_return.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_alert.setOnClickListener(this);
    }

    /**
     * Queries the order-info URL for orderId; LoadOrderDetail runs when the progress dialog is
     * dismissed and reads the future stored here.
     */
    public void loadData() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig()
                .getProperty("weidu.order.info.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        request.addParameter("orderId",orderId);
        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        // The listener is attached before the request starts, so no dismissal can come before it.
        progressDialog.setOnDismissListener(new LoadOrderDetail());
        // Kept in the field so the dismiss listener, which has no other link to this call, can get
        // the response.
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }


    /**
     * Dispatches by view id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                editOrSuccess(v);
                break;
            case R.id.btn_confirm:
                startToSupplyReturn();
                break;
            case R.id.btn_cancel:
                orderCancel();
                break;
            case R.id.btn_alert:
                alertOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Same request shape as loadData with the cancel URL; LoadCancel handles the result and closes
     * the screen on success.
     */
    private void orderCancel() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig()
                .getProperty("weidu.orderCancel.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        request.addParameter("orderId",orderId);
        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new LoadCancel());
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Collects every line with a return count above zero, toasts when there is none, and otherwise
     * hands the chosen lines to CommitReturnActivity under request code 101. returnLists is
     * created by refreshListView(true), so this runs while return mode is on.
     */
    public void startToSupplyReturn() {
        for (OrderDetailBean it : listItem) {
            if (it.getReturnNum() > 0) {
                returnLists.add(it);
            }
        }

        if (returnLists.size() == 0) {
            toastShort("请选择退货商品");
        } else {
            Intent intent = new Intent(this, CommitReturnActivity.class);
            // Passed as a Serializable extra along with orderId; onActivityResult reloads the
            // order when that screen closes.
            intent.putExtra("list", (Serializable) returnLists);
            intent.putExtra("orderId", orderId);
            startActivityForResult(intent, 101);
            // Cleared so that the next selection starts empty.
            returnLists.clear();
            // Forcing the tag to true makes editOrSuccess take its leaving branch, which also
            // zeroes every line's return count.
            btn_return.setTag(true);
            editOrSuccess(btn_return);
        }
    }

    /**
     * Sends one cart-update request per order line, with itemId and buyNum set to the line's
     * itemNum, and collects the futures in a new TaskGroup. A separate task waits for the whole
     * group and then dismisses the shared dialog, which fires UpdateListener to check each
     * response.
     */
    public void alertOrder() {
        taskGroup = new TaskGroup();
        // Reset so counts from an earlier attempt do not add up with this one.
        times = 0;

        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.show();
        // The dismissal comes from the waiter task started below, so attaching the listener here
        // is still early enough.
        progressDialog.setOnDismissListener(new UpdateListener());
        int size = listItem.size();
        for (int i = 0; i < size; i++) {
            OrderDetailBean itemBean = listItem.get(i);
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createQueryRequest(Config
                    .getConfig().getProperty("weidu.updateUserCart.url"));
            request.addParameter("userId", shenApplication.findLoginUserInfo()
                    .getUserId());
            request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
            request.addParameter("itemId", itemBean.getItemId());
            request.addParameter("buyNum", itemBean.getItemNum());

            // Each request gets a dialog of its own; the shared one is dismissed once the whole group
            // has finished.
            Future<Response> future = shenApplication.asyInvoke(new ThreadHelper(new ProgressDialog(this), request));
            taskGroup.addMayFutres(future);
        }
        // The waiter task below blocks on this future before it dismisses the dialog.
        final Future<?> group = shenApplication.asyCall(taskGroup);
        shenApplication.asyInvoke(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    group.get();
                } finally {
                    // Runs in finally so the dialog is dismissed, and UpdateListener runs, even
                    // when waiting on the group throws.
                    progressDialog.dismiss();
                }
                return null;
            }
        });
    }

    /**
     * Toggles return mode, using the view's tag as a Boolean flag where null counts as off.
     * Leaving restores the label, hides confirm and zeroes all return counts; entering sets the
     * alternate label and shows confirm. Example: the first click sees a null tag, enters return
     * mode and stores true.
     */
    private void editOrSuccess(View v) {
        Boolean tag = (Boolean) v.getTag();
        if (tag == null || !tag) {
            tag = false;
        }
        if (tag) {
            ((TextView) v).setText(R.string.txt_return);
            setViewGoneBySynchronization(btn_confirm);
            for (OrderDetailBean it : listItem) {
                it.setReturnNum(0);
            }
        } else {
            ((TextView) v).setText(R.string.txt_back_return);
            setViewVisiableBySynchronization(btn_confirm);
        }
        v.setTag(!tag);

        // Called after the tag flip, so the adapter's flag matches the new state.
        refreshListView(!tag);
    }

    /**
     * Last height returned by LvHeightUtil when a checkbox changes; unchecking passes it back, and
     * leaving return mode resets it to 0.
     */
    private int listHeight=0;

    /**
     * Entering return mode gives a fresh returnLists, and leaving empties it. Then the adapter's
     * flag is updated and the ListView is re-measured from its children, because rows gain or lose
     * controls.
     */
    private void refreshListView(boolean showFlag) {
        if (showFlag) {
            returnLists = CollectionUtil.newArrayList();
        } else {
            returnLists.clear();
            listHeight=0;
        }
        adapter.setShowFlag(showFlag);
        adapter.notifyDataSetChanged();
        LvHeightUtil.setListViewHeightBasedOnChildren(order_list);
    }

    /**
     * Runs for any request and result code: it empties the list and refreshes the adapter first,
     * so no stale rows show during the reload. Parsing appends to listItem, so without the clear
     * every line would appear twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        listItem.clear();
        // the adapter exists only after a load that returned items
        if (adapter != null) adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Renders listItem rows; in return mode each row shows a checkbox and divider instead of its
     * count, plus the add and minus controls that set the line's return count.
     */
    class MyListAdapter extends BaseAdapter {

        private boolean showFlag;

        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setShowFlag(boolean showFlag) {
            this.showFlag = showFlag;
        }

        @Override
        public int getCount() {
            // Zero for a null or empty list.
            return listItem != null && listItem.size() > 0 ? listItem.size() : 0;
        }

        @Override
        public OrderDetailBean getItem(int position) {
            return listItem != null ? listItem.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ViewHolder, so every bind must reset all state it depends on:
         * listeners, button visibility and checkbox state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_orderinfo, null);
                holder.itemName = ((TextView) convertView.findViewById(R.id.itemName));
                holder.itemPrice = ((TextView) convertView.findViewById(R.id.itemPrice));
                holder.itemCount = ((TextView) convertView.findViewById(R.id.itemCount));
                holder.btn_add = ((Button) convertView.findViewById(R.id.btn_add));
                holder.btn_count = ((Button) convertView.findViewById(R.id.btn_count));
                holder.btn_deef = ((Button) convertView.findViewById(R.id.btn_deef));
                holder.checkBtn = ((CheckBox) convertView.findViewById(R.id.checkBtn));
                holder.divideView = convertView.findViewById(R.id.view_divide);
                holder.view_return= convertView.findViewById(R.id.view_return);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the listeners below can capture it; they are re-set on every bind, so a
            // reused row acts on its current line.
            final OrderDetailBean detail = getItem(position);

            // free items get a prefix once and no price
            if(detail.getItemTotalMoney()<=0){
                String itemName = detail.getItemName();
                // The name is stored back in the bean, so without this check each rebind would add
                // the prefix again.
                if (itemName == null || !itemName.startsWith("（赠）")) {
                    detail.setItemName("（赠）"+itemName);
                }
                setViewGoneBySynchronization(holder.itemPrice);
            }else{
                setViewVisiableBySynchronization(holder.itemPrice);
            }

            holder.itemName.setText(detail.getItemName());
            holder.itemCount.setText(detail.getItemNum() + "份");
            // Set even when the price view is hidden.
            holder.itemPrice.setText(PriceUtil.showPriceYang(detail.getItemTotalMoney()));

            // holder is reassigned above, so the inner listeners need this final copy.
            final ViewHolder holderCopy = holder;

            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUi(detail, holderCopy.btn_add, holderCopy.btn_deef, holderCopy.btn_count, true);
                }
            });

            holder.btn_deef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUi(detail, holderCopy.btn_add, holderCopy.btn_deef, holderCopy.btn_count, false);
                }
            });

            // Stores the choice on the bean. Checking counts every checked line, shows the row's
            // return view, and passes that count to increaseListViewHeight; unchecking hides it
            // and passes the stored listHeight to decreaseListViewHeight.
            holder.checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    detail.setIsReturn(isChecked);

                    if(isChecked){
                        int count=0;
                        for(OrderDetailBean bean:listItem){
                            if(bean.isReturn())
                                count++;
                        }
                        setViewVisiableBySynchronization(holderCopy.view_return);
                        listHeight= LvHeightUtil.increaseListViewHeight(order_list, count);
                    }else{
                        setViewGoneBySynchronization(holderCopy.view_return);
                        listHeight= LvHeightUtil.decreaseListViewHeight(order_list, listHeight);
                    }
                }
            });

            // Button state comes from the bean, not the row, since rows are reused across lines.
            if (detail.getReturnNum() > 0) {
                holder.btn_add.setBackgroundResource(R.drawable.icon_add);
                setViewVisiableBySynchronization(holder.btn_deef, holder.btn_count);
            } else {
                setViewGoneBySynchronization(holder.btn_deef, holder.btn_count);
                holder.btn_add.setBackgroundResource(R.drawable.icon_add_default);
            }

            // Runs after the checkbox listener is set, so unchecking a reused row outside return
            // mode also clears isReturn on the current line.
            returnControl(holder.view_return, holder.checkBtn, holder.itemCount, holder.divideView);

            return convertView;
        }

        /**
         * Return mode shows the checkbox and divider and hides the count; normal mode does the
         * reverse, unchecks the box and hides the return view.
         */
        private void returnControl(View returnView, CheckBox cbx, View txt, View divide) {
            cbx.setVisibility(showFlag ? View.VISIBLE : View.GONE);
            divide.setVisibility(showFlag ? View.VISIBLE : View.GONE);
            txt.setVisibility(!showFlag ? View.VISIBLE : View.GONE);

            if (!showFlag) {
                cbx.setChecked(false);
                setViewGoneBySynchronization(returnView);
            }
        }

        /**
         * Add raises the count by one up to itemNum; minus lowers it by one and is only visible
         * while the count is above zero. Example with itemNum 2: add, add, add gives 1, 2, 2. At
         * zero the minus and count buttons hide and add gets its default icon.
         */
        private void changeUi(OrderDetailBean detail, Button add, Button def, Button count, boolean isAdd) {
            int nowCount = detail.getReturnNum();
            int totalCount = detail.getItemNum();
            if (isAdd) {
                if (nowCount < totalCount) {
                    nowCount += 1;
                }
            } else {
                nowCount -= 1;
            }
            if (nowCount > 0) {  //1.显示减数量 2.修改选中按钮图标
                add.setBackgroundResource(R.drawable.icon_add);
                setViewVisiableBySynchronization(def, count);
            } else {
                setViewGoneBySynchronization(def, count);
                add.setBackgroundResource(R.drawable.icon_add_default);
            }

            detail.setReturnNum(nowCount);
            count.setText(nowCount + "");
        }

        /**
         * Caches the row's views so reuse skips repeated lookups.
         */
        class ViewHolder {
            TextView itemName, itemPrice, itemCount;
            Button btn_add, btn_deef, btn_count;
            CheckBox checkBtn;
            View divideView;
            View view_return;
        }
    }


    /**
     * Reads the order response and fills the screen. A null future or null response gives a toast;
     * a response that is not successful is ignored silently.
     */
    class LoadOrderDetail implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastLong("订单详情加载失败");
                    } else {
                        if (response.isSuccess()) {
                            // Every field below comes from the response's data object, with
                            // defaults when a key is missing.
                            JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                            JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");
                            final String itemNum = JsonUtil.getString(data, "itemNum", "");

                            // 1 or missing means cash on delivery; any other value shows the
                            // online payment labels.
                            final int payway=JsonUtil.getInt(data,"payway",1);

                            final String userName = JsonUtil.getString(data, "userName", "");
                            final String telRev = JsonUtil.getString(data, "cellphone", "");
                            final String address = JsonUtil.getString(data, "address", "");
                            final String orderCode = JsonUtil.getString(data, "code", "");
                            final String remark = JsonUtil.getString(data, "note", "");

                            // Amounts are ints passed to PriceUtil for display; payMoney also
                            // becomes the total sent to payment.
                            final int payMoney = JsonUtil.getInt(data, "totalMoney", 0);
                            final int totalMoney=JsonUtil.getInt(data,"itemMoney",0);

                            final int postMoney = JsonUtil.getInt(data, "deliverFee", 0);

                            // Also decides the return button label below.
                            refusedStatus = JsonUtil.getInt(data, "refundGoodsStatus", 0);

                            applyRefundMoney = JsonUtil.getDouble(data, "applyRefundMoney", 0);
                            completedRefundMoney = JsonUtil.getDouble(data, "completedRefundMoney", 0);
                            cancelable=JsonUtil.getBoolean(data, "cancelable", false);

                            // Lines are appended, not replaced; onActivityResult clears the list
                            // before reloading to keep this from doubling.
                            JSONArray itemlist = JsonUtil.getJsonArray(data, "orderDetailList");

                            if (itemlist != null) {
                                try {
                                    if (itemlist.length() > 0) {
                                        //更新是数据
                                        for (int i = 0; i < itemlist.length(); i++) {
                                            // A JSONException stops the loop; lines already added
                                            // stay in the list.
                                            JSONObject obj = JsonUtil.getJsonObject(itemlist.get(i));
                                            OrderDetailBean orderDetail = new OrderDetailBean();
                                            orderDetail.setItemNum(JsonUtil.getInt(obj, "itemNum", 0));
                                            orderDetail.setItemName(JsonUtil.getString(obj, "itemName", ""));
                                            orderDetail.setItemTotalMoney(JsonUtil.getDouble(obj, "itemTotalMoney", 0));
                                            orderDetail.setItemId(JsonUtil.getInt(obj, "itemId", 0));

                                            listItem.add(orderDetail);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txt_count.setText("(" + itemNum + "件商品)");

                                    if(payway==1){
                                        txt_deliver.setText("(货到付现金)");
                                        txt_payway.setText("货到付现金");
                                        txt_payw.setText("货到付现金：");
                                    }else{
                                        txt_deliver.setText("(在线支付)");
                                        txt_payway.setText("在线支付");
                                        txt_payw.setText("在线支付：");
                                    }


                                    txt_remarks.setText(remark);
                                    txt_orderCode.setText(orderCode);

                                    txt_address.setText(address);
                                    txt_telephone.setText(telRev);
                                    txt_username.setText(userName);

                                    txt_money.setText(PriceUtil.showPriceYang(totalMoney));
                                    txt_paymoney.setText(PriceUtil.showPriceYang(payMoney));

                                    txt_postmoney.setText(PriceUtil.showPriceYang(postMoney));

                                    final OrderBean orderBean = new OrderBean();
                                    orderBean.setOrderCode(orderCode);
                                    orderBean.setOrderId(orderId);
                                    TotalBean totalBean = new TotalBean();
                                    totalBean.setTotalPrice(payMoney);
                                    orderBean.setTotal(totalBean);

                                    //显示按钮
                                    if (refusedStatus == 0) {
                                        btn_return.setText("退货");
                                    } else {
                                        btn_return.setText(reasons[refusedStatus - 1].getContent());
                                        btn_return.setClickable(false);
                                    }

                                    if(applyRefundMoney >0){
                                        setViewVisiableBySynchronization(view_returndetail);
                                        // Divided by 100 for display: 1250 shows as 12.5.
                                        supply_money.setText(""+applyRefundMoney/100);
                                    }else{
                                        setViewGoneBySynchronization(view_returndetail);
                                    }

                                    if(completedRefundMoney >0){
                                        setViewVisiableBySynchronization(view_donemoney);
                                        done_money.setText(""+completedRefundMoney /100);
                                    }else{
                                        setViewGoneBySynchronization(view_donemoney);
                                    }

                                    if(cancelable){
                                        setViewVisiableBySynchronization(btn_cancel);
                                    }else{
                                        // Hides both controls, so an order that can't be cancelled
                                        // also loses the return button.
                                        setViewGoneBySynchronization(btn_return,btn_cancel);
                                    }

                                    // The payment order carries the code, orderId and payMoney as
                                    // its total.
                                    but_pay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            handlePay(orderBean);
                                        }
                                    });

                                    // The adapter is created only here, and anew on each load, so
                                    // it is null until a load returns at least one line.
                                    if (listItem != null && listItem.size() > 0) {
                                        setViewVisiableBySynchronization(order_list);
                                        adapter = new MyListAdapter(getBaseContext());
                                        order_list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        LvHeightUtil.setListViewHeightBasedOnChildren(order_list);
                                    } else {
                                        setViewGoneBySynchronization(order_list);
                                    }
                                }
                            });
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

    /**
     * Counts successful responses in times; once it equals the number of order lines, it sets
     * is2TabShopoing on the application and closes. A null response toasts and stops checking the
     * rest.
     */
    class UpdateListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The shared dialog is dismissed only after every request has finished, so no get()
            // waits here.
            for (Future<?> future : taskGroup.getMayFutures()) {
                try {
                    Response response = (Response) future.get();
                    if (response == null) {
                        toastShort("订单详情加载失败");
                        return;
                    } else {
                        if (response.isSuccess()) {
                            times++;
                            // Example: three lines all succeed, times reaches 3 and the screen
                            // finishes; one failure keeps times below 3 and the screen stays open.
                            if (times == listItem.size()) {
                                shenApplication.is2TabShopoing = true;
                                finish();
                            }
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

    /**
     * On success, toasts, sets isOrderCanceled on the application and closes; a null response
     * toasts, and other failures are ignored.
     */
    class LoadCancel implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (indexResponseFuture == null) {
                toastShort("无法连接服务器");
            } else {
                try {
                    Response response = indexResponseFuture.get();
                    if (response == null) {
                        toastShort("订单详情加载失败");
                    } else {
                        if (response.isSuccess()) {
                            toastShort("订单取消成功");
                            shenApplication.isOrderCanceled=true;
                            finish();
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

    /**
     * Starts payment for the loaded order; the outcome comes back through
     * AlipayInfoImpl.handleResult.
     */
    public void handlePay(OrderBean order) {
      AlipayInfo alipayInfo=new AlipayInfoImpl(this,order);
        alipayInfo.pay();
    }

    /**
     * Runs on the UI thread after a successful payment and closes the screen.
     */
    public void handleSubmit() {
        toastShort("支付成功");
        finish();
    }

    /**
     * Passes the payment result from AlipayInfo back to this activity.
     */
    class AlipayInfoImpl extends AlipayInfo{
        public AlipayInfoImpl(Activity context,OrderBean orderBean){
            super(context,orderBean);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            // Success waits 1.5 seconds on a background thread, then calls handleSubmit on the UI
            // thread; failure shows msg in a long toast.
            if (isSuccess) {
                toastShort("支付成功，数据加载中....");
                //模拟数据加载时间
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sleeps off the UI thread, so the screen stays responsive during the
                        // wait.
                        SystemClock.sleep(1500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSubmit();
                            }
                        });
                    }
                }).start();
            } else {
                toastLong(msg);
            }
        }
    }
}
