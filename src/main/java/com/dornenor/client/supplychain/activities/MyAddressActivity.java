/*
 * Shows the logged-in user's saved addresses in a swipeable list. The user can add, edit or delete
 * an address, or, when the screen is opened with type 1, pick one to send back to the caller. Each
 * time the screen resumes, loadList posts a query through RemoteManager and runs it via
 * shenApplication.asyInvoke with a progress dialog. That dialog's dismiss listener reads the
 * shared indexResponseFuture, rebuilds dataItemList through analyticalJson and refreshes
 * ListAdapter. Deletion follows the same dialog-and-future path and then drops the matching
 * AddressBean locally, while onSlide keeps at most one SlideView row swiped open.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.weidght.ListViewCompat;
import com.dornenor.client.supplychain.weidght.SlideView;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,SlideView.OnSlideListener {

    private ListAdapter listAdapter ;
    private ListViewCompat listView;
    private RelativeLayout layout_empty ;
    private ImageView img_empty_address;
    private TextView new_add ;
    private RelativeLayout layout_addAddress;
    private Button but_add_addr;
    /**
     * Backing list for ListAdapter, filled only by analyticalJson and emptied at the start of each
     * successful reload, so adapter positions index straight into it.
     */
    private List<AddressBean> dataItemList;
    private boolean isGoodNetWork;
    /**
     * Shared by the list load and the delete request: each call overwrites it, and whichever
     * dismiss listener runs reads the Future stored last.
     */
    private Future<Response> indexResponseFuture;
    /**
     * The row last reported as opened by onSlide, kept so it can be shrunk when a different row
     * slides.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * 控制点击地址是否返回订单确认界面，1为选中地址后返回订单确认界面
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fruit_my_address);

        // With no extras, type keeps its default of 0, so tapping an address returns nothing.
        Bundle bd=getIntent().getExtras();
        if(bd!=null){
            type=bd.getInt("type");
        }
        listView = (ListViewCompat) findViewById(R.id.my_address_list);
        layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
        dataItemList = CollectionUtil.newArrayList();
        img_empty_address = (ImageView) findViewById(R.id.img_empty_address);

        // The adapter is attached to the still-empty list here; the data arrives later, from
        // onResume.
        initViewContent();


        but_add_addr = (Button) findViewById(R.id.but_add_addrress);
        but_add_addr.setOnClickListener(this);
        new_add = (TextView) findViewById(R.id.new_add);
        new_add.setOnClickListener(this);
        layout_addAddress = (RelativeLayout) findViewById(R.id.layout_addAddress);
        layout_addAddress.setOnClickListener(this);

    }

    private void initViewContent() {
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    public void loadDataList(){
        loadList();
    }

    public void loadList(){
        RemoteManager rm = RemoteManager.getPostOnceRemoteManager();
        Request request = rm.createQueryRequest(Config.getConfig().getProperty("weidu.address.list.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        // The progress dialog carries the completion path: ThreadHelper receives it together with
        // the request, and LoadAddressList runs on dismiss to read indexResponseFuture.
        ProgressDialog progress=showProgressDialog(R.string.app_up_data);
        progress .setOnDismissListener(new LoadAddressList());
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress,request));
    }

    @Override
    public void onResume(){
        super.onResume();
        loadDataList();
    }

    /**
     * 添加地址
     */
    @Override
    public void onClick(View v) {
        // All three add controls open the same add screen.
        switch (v.getId()) {
            case R.id.new_add:
                clickAddAddress();
                break;
            case R.id.but_add_addrress:
                clickAddAddress();
                break;
            case R.id.layout_addAddress:
                clickAddAddress();
                break;
        }
    }

    /**
     * description:获取选择后的位置信息并返回确认订单页面（仅type=1时）
     * @param index 选中的地址索引
     *
     */
    public void getAddress(int index){
        // Outside type 1 a tap does nothing, so the list then acts only as an address manager.
        if(type==1){
            Intent intent=new Intent();
            intent.putExtra("addrId", dataItemList.get(index).addressid);
            intent.putExtra("addrName", dataItemList.get(index).addressss);
            intent.putExtra("username",dataItemList.get(index).addressname);
            intent.putExtra("tele", dataItemList.get(index).addressPhoneNum);

            intent.setClass(getBaseContext(), SubOrderActivity.class);
            // The caller receives id, address text, name and phone as extras on a RESULT_OK
            // intent, and then this screen closes.
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * description:点击编辑图标进入编辑界面
     */
    public void editAddress(int index){
        // Hands every field of the row, including defaultValue, to EditAddressActivity; onResume
        // reloads the list when the user comes back.
        Intent intent=new Intent();
        intent.setClass(getBaseContext(), EditAddressActivity.class);
        intent.putExtra("addressid", dataItemList.get(index).addressid);
        intent.putExtra("address", dataItemList.get(index).addressss);
        intent.putExtra("userName",dataItemList.get(index).addressname);
        intent.putExtra("phone", dataItemList.get(index).addressPhoneNum);
        intent.putExtra("defaultValue", dataItemList.get(index).defaultValue);
        startActivity(intent);

    }

    /**
     * description:滑动监听，同一时间只保留一个展开的条目
     */
    @Override
    public void onSlide(View view, int status) {
        // Example: row A is open and the user swipes row B, so A is shrunk here, and if B reports
        // status 2 it becomes the remembered row. A callback from the remembered view itself never
        // shrinks it.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }


    /**
     * Reads dataItemList directly, so calling notifyDataSetChanged after every change to the list
     * is what redraws the rows.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        ListAdapter() {
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return  dataItemList == null ? 0 :  dataItemList.size();
        }

        @Override
        public AddressBean getItem(int position) {
            return dataItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; the listeners below work from positions and address ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row arrives as a SlideView built earlier, whose tag holds its ViewHolder,
            // so the child views are looked up only once per row.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.address_list_items,
                        null);

                slideView = new SlideView(MyAddressActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(MyAddressActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            final AddressBean item = getItem(position);
            // Each bean remembers the view that last showed it, and shrink resets a recycled row
            // that may still be swiped open from its previous item.
            item.slideView = slideView;

            item.slideView.shrink();

//        根据是否为默认地址设置背景及字体颜色
            if(item.defaultValue==0){
                holder.addressitems.setBackgroundResource(R.color.orange_red);
                holder.address_name.setTextColor(getResources().getColor(R.color.white));
                holder.address_address.setTextColor(getResources().getColor(R.color.white));
                holder.address_phone.setTextColor(getResources().getColor(R.color.white));
                holder.but_edit.setBackgroundResource(R.drawable.g18);
            } else{
                holder.addressitems.setBackgroundResource(R.color.white);
                holder.address_name.setTextColor(getResources().getColor(R.color.gray_deep));
                holder.address_address.setTextColor(getResources().getColor(R.color.gray_deep));
                holder.address_phone.setTextColor(getResources().getColor(R.color.gray_deep));
                holder.but_edit.setBackgroundResource(R.drawable.g17);
            }

            // When parsing found no entry with defaultValue 0, the first row takes the highlighted
            // look anyway. For example, three addresses that all have defaultValue 1 leave
            // hasDefaultAddress at 0, so row 0 is highlighted.
            if(hasDefaultAddress ==0&&position==0){
                holder.addressitems.setBackgroundResource(R.color.orange_red);
                holder.address_name.setTextColor(getResources().getColor(R.color.white));
                holder.address_address.setTextColor(getResources().getColor(R.color.white));
                holder.address_phone.setTextColor(getResources().getColor(R.color.white));
                holder.but_edit.setBackgroundResource(R.drawable.g18);
            }

            holder.address_name.setText(item.addressname);
            holder.address_address.setText(item.addressss);
            holder.address_phone.setText(item.addressPhoneNum);

            // Listeners are rebound on every call because a recycled row now shows a different
            // position and bean.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete passes the bean's address id rather than its position, because
                    // LoadDeleteAddress finds the entry by id after the server answers.
                    deleteAddress(item.addressid);
                }
            });

            holder.address_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress(position);
                }
            });
            holder.address_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress(position);
                }
            });

            holder.address_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress(position);
                }
            });

            holder.but_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editAddress(position);
                }
            });

            return slideView;
        }
        final class ViewHolder {

            TextView address_address;
            TextView address_name;
            TextView address_phone;
            LinearLayout addressitems ;
            RelativeLayout deleteHolder;
            ImageView but_edit;

            public ViewHolder(View view) {
                address_address =(TextView) view.findViewById(R.id.text_address);
                address_name =(TextView) view.findViewById(R.id.text_name);
                address_phone =(TextView) view.findViewById(R.id.text_phone);
                addressitems = (LinearLayout) view.findViewById(R.id.address_items);
                deleteHolder =(RelativeLayout) view.findViewById(R.id.holder);
                but_edit = (ImageView) view.findViewById(R.id.but_edit);
            }
        }
    }


    /**
     * One parsed address. defaultValue 0 marks the entry drawn as the default, and slideView is
     * the row currently showing it.
     */
    public class AddressBean{
        public int addressid;
        public String addressPhoneNum;
        public String addressss;
        public String addressname;
        public int defaultValue;
        public SlideView slideView;
    }


    /**
     * Sets isBottom once the last item is visible. For example, items 15 to 19 shown out of 20
     * give 15 + 5 == 20. The flag is never reset here.
     */
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isBottom = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK result is read for addrId and addrName, which are forwarded unchanged
            // to this screen's own caller before it finishes, so those extras are expected to be
            // present.
            int addrId = data.getExtras().getInt("addrId");
            String addrName = data.getExtras().getString("addrName");


            Intent intent = new Intent(this,SubOrderActivity.class);
            intent.putExtra("addrId",addrId);
            intent.putExtra("addrName",addrName);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    private boolean isBottom = false;

    /**
     * Becomes 1 once parsing has seen an entry with defaultValue 0; while it is 0, getView
     * highlights row 0.
     */
    private int hasDefaultAddress = 0;

    /**
     * Posts the address id together with the user's id, password and phone. The local list changes
     * only after LoadDeleteAddress sees a successful response.
     */
    public void deleteAddress(int addressId){

        RemoteManager rm=RemoteManager.getPostOnceRemoteManager();
        Request request=rm.createPostRequest(Config.getConfig().getProperty("weidu.delete.address.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        request.addParameter("addressId", addressId);
        request.addParameter("cellphone", shenApplication.findLoginUserInfo().getTelephone());
        ProgressDialog progress=showProgressDialog(R.string.app_up_data);
        progress .setOnDismissListener(new LoadDeleteAddress(addressId));
        indexResponseFuture= shenApplication.asyInvoke(new ThreadHelper(progress,request));

    }



    public void clickAddAddress() {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), AddAddressActivity.class);
        startActivity(intent);
    }

    //解析json
    public void analyticalJson(JSONObject jobj){
        // Missing fields fall back to 0 or an empty string. A missing defaultValue therefore also
        // becomes 0, which this class treats as the default address.
        int id = JsonUtil.getInt(jobj, "id", 0);
        String address = JsonUtil.getString(jobj, "address", "");
        String cellphone = JsonUtil.getString(jobj, "cellphone", "");
        String userName = JsonUtil.getString(jobj, "userName", "");
        int defaultValue=JsonUtil.getInt(jobj,"defaultValue",0);

        AddressBean ib = new AddressBean();
        ib.addressid = id;
        ib.addressss = address;
        ib.addressname = userName;
        ib.addressPhoneNum = cellphone;
        ib.defaultValue=defaultValue;
        // Only ever sets the flag; LoadAddressList resets it to 0 before parsing and deletion can
        // clear it.
        if(defaultValue==0) hasDefaultAddress=1;
        dataItemList.add(ib);
    }

    /**
     * Captures the id at request time so the right entry is removed even though the dialog closes
     * later.
     */
    class LoadDeleteAddress implements DialogInterface.OnDismissListener{
        private  int id;

        public  LoadDeleteAddress(int id){
            this.id=id;
        }
        @Override
        public void onDismiss(DialogInterface arg0) {
            // A null Future means no request was started. Otherwise get() waits for the response,
            // and an InterruptedException or ExecutionException lands in the catches below.
            if ( indexResponseFuture == null ) {
                toastShort("无法连接服务器");
                return;
            } else {
                try {
                    Response response =  indexResponseFuture.get();
                    if ( response == null ){
                        toastLong("请求删除地址失败");
                    } else {
                        if ( response.isSuccess() ) {


                            // Removing inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the list changes. An id that is not
                            // found removes nothing, but the adapter is still notified.
                            for (AddressBean addr : dataItemList){
                                if (id==addr.addressid){
                                    dataItemList.remove(addr);
                                    // Dropping the default entry clears the flag, so row 0 takes
                                    // the highlighted look.
                                    if(addr.defaultValue==0) hasDefaultAddress=0;
                                    // Removing the last address switches to the empty layout,
                                    // matching what a reload with no data shows.
                                    if (dataItemList==null||dataItemList.size()==0){
                                        setViewVisiableBySynchronization( layout_empty);
                                        setViewGoneBySynchronization(listView);
                                        setViewGoneBySynchronization(layout_addAddress);
                                    }
                                    break;
                                }
                            }
                            listAdapter.notifyDataSetChanged();

                        }else{
                            // On a server-side failure only the message is shown and the list is
                            // left as it was.
                            toastLong(response.getMessage());
                        }

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastLong("请求删除地址失败");
                }

            }
        }

    }

    class LoadAddressList implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface arg0) {
            if ( indexResponseFuture == null ) {
                toastShort("无法连接服务器");
                return;
            } else {
                try {
                    Response response =  indexResponseFuture.get();
                    if ( response == null ){
                        toastLong("地址列表加载失败");
                    } else {
                        if ( response.isSuccess() ) {
                            // Clearing before parsing keeps repeated resumes from duplicating
                            // entries, and resetting the flag makes it reflect only this response.
                            dataItemList.clear();
                            hasDefaultAddress=0;
                            JSONObject jobj = JsonUtil.getJsonObject(response.getModel());
                            JSONArray idata = JsonUtil.getJsonArray(jobj, "data");
                            // A missing data array and an empty one are handled alike: the empty
                            // layout is shown, and the list and add bar are hidden.
                            if(idata != null && idata.length() > 0){
                                setViewVisiableBySynchronization( layout_addAddress);
                                setViewVisiableBySynchronization( listView);
                                setViewGoneBySynchronization(layout_empty);
                                for(int i = 0; i < idata.length(); i ++) {
                                    // A malformed element is skipped while the remaining ones are
                                    // still added.
                                    try {
                                        JSONObject object = idata.getJSONObject(i);
                                        analyticalJson(object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                setViewVisiableBySynchronization( layout_empty);
                                setViewGoneBySynchronization(listView);
                                setViewGoneBySynchronization(layout_addAddress);
                            }
                            // Notified in both branches, so an emptied list also redraws.
                            listAdapter.notifyDataSetChanged();

                        }else{
                            toastLong(response.getMessage());
                        }

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    toastLong("地址列表加载失败");
                }

            }
        }

    }

}
