/*
 * Shows a category screen: a list of first-level categories, a grid with the chosen category's
 * second-level categories, and a rotating banner pager with dot indicators. onCreateView inflates
 * the layout and calls initData, which sends the category query in the background behind a
 * progress dialog. When that dialog is dismissed, LoadCate reads the stored future, fills
 * catesList and bannerList, refreshes the list, rebuilds the banner, and then starts the cart
 * sync, whose result reaches LoadSynDataListener and then the handler. A scheduler started in
 * onStart and shut down in onStop advances the banner every two seconds, sharing imageViews and
 * currentItem under the supplyFruitVp lock.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseFragment;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.BannerBean;
import com.dornenor.client.supplychain.biz.CateBean;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.json.BannerBeanHelper;
import com.dornenor.client.supplychain.biz.json.CateHelper;
import com.dornenor.client.supplychain.biz.json.FruitBaseHelper;
import com.dornenor.client.supplychain.biz.json.FruitItemHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.dornenor.client.supplychain.weidght.CircleImageView;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CategoryActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Set by initData and read only in LoadCate once the progress dialog is dismissed; get() on it
     * waits until the request has finished.
     */
    private Future<Response> indexResponseFuture;
    private FragmentActivity mContext;
    private ListView cateList;
    private CateAdapter adapter;
    private GridView fruitCateGrid;
    private RelativeLayout btn_msg;
    private ViewPager supplyFruitVp;//广告栏
    private LayoutInflater mInflater;
    /**
     * Replaced as a whole by LoadCate; CateAdapter reads this field directly, so
     * notifyDataSetChanged must follow every replacement.
     */
    private List<CateBean> catesList;
    /**
     * True until the user taps a category. While it is true, every time row 0 is drawn it is
     * highlighted and its children are loaded into the grid.
     */
    private boolean selectFirstCate = true;
    private View wrapView;
    private MyAdapter myadapter;
    private List<View> dots;
    private LinearLayout dots_layout;
    /**
     * Shared with the scheduler thread that runs ScrollTask, so every access is guarded by the
     * supplyFruitVp monitor.
     */
    private List<ImageView> imageViews;
    /**
     * Its size is the page count MyAdapter reports to the pager.
     */
    private List<BannerBean> bannerList;
    private BannerBeanHelper bannerHelper;
    private CateHelper helper;
    private ImageView sign_newmsg;
    /**
     * Message codes handled by handler: MESSAGE_SCROLL moves the banner, MESSAGE_SYN refreshes the
     * cart count.
     */
    public final int MESSAGE_SCROLL = 1;
    public final int MESSAGE_SYN = 2;
    private RelativeLayout searchGoods;
    private String cityName;
    private LocationManagerProxy mLocationManagerProxy;
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = this.getActivity();
        mInflater = inflater;
        wrapView = inflater.inflate(R.layout.layout_goods_manager, container, false);
        helper = new CateHelper();
        bannerHelper = new BannerBeanHelper();
        cateList = (ListView) wrapView.findViewById(R.id.cateList);
        fruitCateGrid = (GridView) wrapView.findViewById(R.id.fruitCateGrid);
        supplyFruitVp = (ViewPager) wrapView.findViewById(R.id.supplyFruitVp);
        dots_layout = (LinearLayout) wrapView.findViewById(R.id.dots_layout);
        searchGoods = (RelativeLayout) wrapView.findViewById(R.id.searchGoods);
        btn_msg = (RelativeLayout) wrapView.findViewById(R.id.btn_msg);
        sign_newmsg = (ImageView) wrapView.findViewById(R.id.sign_newmsg);
        btn_msg.setOnClickListener(this);
        searchGoods.setOnClickListener(this);
        dots = CollectionUtil.newArrayList();
        imageViews = CollectionUtil.newArrayList();
        bannerList = CollectionUtil.newArrayList();
        initData();
        adapter = new CateAdapter();
        cateList.setAdapter(adapter);
        cateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only visible rows exist as children, and child i shows adapter position i +
                // firstVisiblePosition. Example: first visible 3, tap position 5, so child 2 is
                // highlighted and every other child is reset.
                for (int i = 0; i < cateList.getChildCount(); i++) {
                    View v = cateList.getChildAt(i);
                    TextView cateName = (TextView) v.findViewById(R.id.txt_firtLevelName);
                    if (i != position - cateList.getFirstVisiblePosition()) {
                        cateName.setTextColor(getResources().getColor(R.color.alphagray));
                        v.setBackgroundDrawable(null);
                    } else {
                        cateName.setTextColor(getResources().getColor(R.color.orange_red));
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));
                    }
                }
                // Clearing the flag stops CateAdapter.getView from highlighting row 0 and
                // resetting the grid again when rows are redrawn.
                selectFirstCate = false;
                // The grid gets a new adapter built from the tapped category's second-level list.
                gridAdapter = new CateGridAdapter(catesList.get(position).getListCate());
                fruitCateGrid.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            }

        });

        // The new-message badge is set once, from the application's flag, when the view is
        // created; onResume does not check it again.
        if (shenApplication.isNewMsg()) {
            setViewVisiableBySynchronization(sign_newmsg);
        } else {
            setViewGoneBySynchronization(sign_newmsg);
        }
        adapter.notifyDataSetChanged();
        return wrapView;
    }

    /**
     * 让图片实现轮播
     **/
    private int currentItem = 0;

    @Override
    public void onStart() {
        // A new executor is made on every start because onStop shuts the old one down, and a
        // shut-down executor refuses new tasks.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick after one second, then one every two seconds at a fixed rate.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops further ticks; a run already under way can still finish and post one more scroll
        // message.
        scheduledExecutorService.shutdown();
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchGoods:
                clickSearchGoods();
                break;
            case R.id.btn_msg:
                clickToMsgCenter();
                break;
        }
    }


    public void clickSearchGoods() {
        Intent intent = new Intent();
        intent.setClass(mContext, SearchGoodsActivity.class);
        startActivity(intent);
    }

    public void clickToMsgCenter() {
        Intent intent = new Intent();
        intent.setClass(mContext, MsgCenterActivty.class);
        startActivity(intent);
    }


    /**
     * 同步服务器购物车与本地购物车
     */
    public void synCartData() {
        // Posts the login user's id and password to the cart-sync URL; the result is handed to
        // LoadSynDataListener through ThreadAid.
        RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
        Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.syunCartData.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        shenApplication.asyInvoke(new ThreadAid(new LoadSynDataListener(), request));
    }


    /**
     * Creates views and sets the pager adapter, so it must run on the UI thread; LoadCate calls it
     * through runOnUiThread.
     */
    public void updateBanner() {
        // a reload (after a login change) replaces the banners and dots shown so far
        synchronized (supplyFruitVp) {
            // Cleared under the lock so a concurrent ScrollTask finds the list empty and skips its
            // tick instead of using stale views.
            imageViews.clear();
        }
        dots.clear();
        dots_layout.removeAllViews();
        // With no banners the pager gets an adapter with zero pages and the dot row stays empty.
        if (bannerList != null && bannerList.size() > 0) {
            int i = 0;
            for (BannerBean b : bannerList) {
                i++;
                ImageView imageView = new ImageView(mContext);
                shenApplication.display(imageView, b.getImageUrl());//把每一个 Bitmap 放入到 ImageView
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置平铺方法
                synchronized (supplyFruitVp) {
                    imageViews.add(imageView);
                }
                View v = new View(mContext);
                // i counts from 1, so the first banner's dot starts focused, matching page 0 and
                // the listener's initial oldPosition.
                if (i == 1) {
                    v.setBackgroundResource(R.drawable.dot_focused);
                } else {
                    v.setBackgroundResource(R.drawable.dot_normal);
                }
                // ViewGroup.LayoutParams sizes are raw pixels, so the dots are 15 by 15 pixels
                // whatever the screen density.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(15, 15);
                v.setLayoutParams(params);
                // A blank view of the same size is added after each dot to space them out; only
                // the real dots go into dots, so dots.get(n) matches page n.
                View space = new View(mContext);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(15, 15);
                space.setLayoutParams(param);
                dots_layout.addView(v);
                dots_layout.addView(space);    // 把每一个设置好背景的小圆点放到线性布局中/
                dots.add(v);
            }
        }
        // A new adapter and a new listener are set each time, so the pager asks for the count
        // again and the listener's oldPosition restarts at 0.
        myadapter = new MyAdapter();
        supplyFruitVp.setAdapter(myadapter);
        supplyFruitVp.setOnPageChangeListener(new MyPageChangeListener());
    }


    public void initData() {
        // Reset to empty first, so the list shows no rows until the response is parsed.
        catesList = CollectionUtil.newArrayList();

        RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
        Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.cate.list.url"));
        request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
        request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
        // The dismiss listener is what handles the response, so LoadCate runs on every dismissal
        // of this dialog.
        ProgressDialog progress = showProgressDialog(R.string.app_up_data);
        progress.setOnDismissListener(new LoadCate());
        // The future is kept so LoadCate can read the response later.
        indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
    }

    @Override
    public void onResume() {
        super.onResume();
        isLogin();
        // A static flag shared with the application; it is cleared before reloading so one login
        // change causes exactly one reload.
        if (ChenApplication.isLoginChange) {
            ChenApplication.isLoginChange = false;
            initData();
        }
    }


    class CateAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(mContext);

        public CateAdapter() {

        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so getItem and getView are only called for real
            // positions.
            return catesList != null && catesList.size() > 0 ? catesList.size() : 0;
        }

        @Override
        public CateBean getItem(int position) {
            return catesList != null && catesList.size() > 0 ? catesList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so layout attributes on the row's root element are
                // not applied.
                convertView = mInflater.inflate(R.layout.cate_first_level, null);
                holder = new ViewHolder();
                holder.txt_cateName = (TextView) convertView.findViewById(R.id.txt_firtLevelName);
                holder.layout_cate = (RelativeLayout) convertView.findViewById(R.id.layout_cate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CateBean cate = getItem(position);
            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            holder.txt_cateName.setText("" + cate.getCateName());
            // Row 0 loads its second-level categories into the grid only while no category has
            // been tapped and it has at least one child.
            if (position == 0 && selectFirstCate && cate.getListCate() != null
                    && cate.getListCate().size() > 0) {
                holder.layout_cate.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));
                gridAdapter = new CateGridAdapter(cate.getListCate());
                fruitCateGrid.setAdapter(gridAdapter);
                holder.txt_cateName.setTextColor(getResources().getColor(R.color.orange_red));
                gridAdapter.notifyDataSetChanged();
            } else {
                // Recycled rows may still carry the highlight, so every other row is reset to the
                // plain colours.
                holder.layout_cate.setBackgroundDrawable(null);
                holder.txt_cateName.setTextColor(getResources().getColor(R.color.alphagray));
            }

            return convertView;
        }

        class ViewHolder {
            TextView txt_cateName;
            RelativeLayout layout_cate;
        }
    }

    /**
     * 水果分类每个子项适配器
     */
    private CateGridAdapter gridAdapter;

    class CateGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(mContext);
        private List<CateBean> secondCateList;

        /**
         * The list is kept by reference and read on every getCount and getView.
         */
        public CateGridAdapter(List<CateBean> secondCateList) {
            this.secondCateList = secondCateList;
        }

        @Override
        public int getCount() {
            return secondCateList != null && secondCateList.size() > 0 ? secondCateList.size() : 0;
        }

        @Override
        public CateBean getItem(int position) {
            return secondCateList != null && secondCateList.size() > 0 ? secondCateList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fruit_cate_detail, null);
                holder = new ViewHolder();
                holder.txt_cateName = (TextView) convertView.findViewById(R.id.txt_cateName);
                holder.layout_secondCate = (RelativeLayout) convertView.findViewById(R.id.layout_secondCate);
                holder.img_cateImg = (CircleImageView) convertView.findViewById(R.id.img_cateImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CateBean cate = getItem(position);
            holder.txt_cateName.setText("" + cate.getCateName());
            shenApplication.display(holder.img_cateImg, cate.getImgUrl());
            // The listener is created again on each bind so it captures this position's category,
            // because convert views are reused across positions.
            holder.layout_secondCate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ItemListActivity.class);
                    // The item list screen receives the category's id, name and parent id as
                    // extras.
                    intent.putExtra("cateId", cate.getId());
                    intent.putExtra("cateName", cate.getCateName());
                    intent.putExtra("upLevelId", cate.getUpLevelId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView txt_cateName;
            RelativeLayout layout_secondCate;
            CircleImageView img_cateImg;
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // updateBanner builds one image view per banner in the same loop, so a position
            // indexes both bannerList and imageViews.
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == object;
        }

        /**
         * Pages are detached when they leave the pager's range but stay in imageViews, so
         * instantiateItem can add the same view again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the dot currently focused; it starts at 0 to match the dot focused in
         * updateBanner.
         */
        private int oldPosition = 0;

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        public void onPageSelected(int position) {
            // Written under the lock so the next automatic tick continues from the page the user
            // swiped to.
            synchronized (supplyFruitVp) {
                currentItem = position;
            }
            // Example: moving from page 0 to page 1 makes dot 0 normal and dot 1 focused, then
            // remembers 1.
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private class ScrollTask implements Runnable {
        public void run() {
            synchronized (supplyFruitVp) {
                // 广告图片尚未加载时不切换
                if (imageViews.isEmpty()) {
                    return;
                }
                // Wraps around: with three images, index 2 goes to 0.
                currentItem = (currentItem + 1) % imageViews.size();
                //发送切换页面的消息
                Message msg = new Message();
                msg.what = MESSAGE_SCROLL;
                // The scheduler thread only computes the index; the page change itself is made by
                // the handler, which calls setCurrentItem.
                handler.sendMessage(msg);
            }
        }
    }

    class LoadCate implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Without a stored future there is no response to read, so only a toast is shown.
            if (indexResponseFuture == null) {
                toastShort("无法连接服务器");
                return;
            }
            try {
                Response response = indexResponseFuture.get();
                // A null response is shown to the user as a network failure.
                if (response == null) {
                    toastShort("您的网络连接不给力，请退出重新使用本产品");
                } else {
                    if (response.isSuccess()) {
                        // Categories and banners are both parsed from the same response model.
                        JSONObject json = JsonUtil.getJsonObject(response.getModel());
                        catesList = helper.getCateList(json);
                        bannerList = bannerHelper.getBanners(json);
                        // runOnUiThread runs the refresh at once when already on the UI thread and
                        // posts it otherwise; the list must be refreshed because catesList was
                        // just replaced.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                updateBanner();
                            }
                        });
                        // The cart sync starts half a second later on its own thread, so the
                        // thread running this callback does not sleep.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                synCartData();
                            }
                        }).start();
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

    // 监听后台线程发送的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SCROLL:
                    // setCurrentItem makes the pager report the new page to MyPageChangeListener,
                    // which moves the focused dot.
                    supplyFruitVp.setCurrentItem(currentItem);
                    break;
                case MESSAGE_SYN:
                    //数据已经同步完毕,更新购物车数量显示
                    ShopCartBean localShop = PreferenceUtil.getCacheCart();
                    int allNums = 0;
                    if (localShop != null) {
                        allNums = localShop.getAllNums();
                    }
                    shenApplication.homeActivity.updateShoppingCartNum(allNums);
                    break;
            }
        }
    };

    /**
     * 同步进行到最后显示购物车小红点
     */
    class LoadSynDataListener implements ThreadListener {
        @Override
        public void onPostExecute(Response response) {
            if (response != null) {
                if (response.isSuccess()) {
                    // The response model is parsed into cart items using FruitItemHelper.
                    JSONObject obj = JsonUtil.getJsonObject(response.getModel());
                    FruitItemHelper helper = new FruitItemHelper(new FruitBaseHelper());
                    List<FruitItemBean> list = helper.getFruitItemList(obj);
                    // A non-empty server cart is added to the application's cart data; an empty
                    // one clears the local cart so both are empty.
                    if (list.size() > 0) {
                        shenApplication.addAllShopCartData(list);
                    } else {//如果服务器购物车为空 本地购物车也为空
                        PreferenceUtil.clearShopCart();
                    }
                    // MESSAGE_SYN is sent after either branch, so the cart count is refreshed in
                    // both cases.
                    Message msg = new Message();
                    msg.what = MESSAGE_SYN;
                    handler.sendMessage(msg);
                } else {
                    // A failed sync is only logged; no message is sent, so the cart count stays as
                    // it was.
                    logError(response.getMessage());
                }
            }

        }
    }
}
