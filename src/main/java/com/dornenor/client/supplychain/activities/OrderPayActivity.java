/*
 * Shows the total of an order passed in the launching intent and starts a payment for it when the
 * pay button or its image is tapped. After a successful result a worker thread waits 1.5 s; then
 * handleSubmit sets the application flag is2TabOrderHistory, opens MainActivity and closes this
 * screen, and pressing back takes the same route.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.alipay.AlipayInfo;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.util.PriceUtil;

public class OrderPayActivity extends BaseActivity {

    private Button alipay;
    private ImageView img_pay_alipay;
    private TextView 	order_gen_money_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fruit_order_pay);

        // The intent must carry an OrderBean under "orderBean"; without it orderBean stays null,
        // and the price lookup below throws.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            orderBean = (OrderBean)bundle.get("orderBean");
        }

        order_gen_money_items = (TextView) findViewById(R.id.order_gen_money_items1);
        double price = orderBean.getTotal().getTotalPrice();
        order_gen_money_items.setText(PriceUtil.showPriceYang(price));
        alipay = (Button) findViewById(R.id.alipay);
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePay();
            }
        });

        // The image is a second tap target with the same payment handler as the button.
        img_pay_alipay = (ImageView) findViewById(R.id.img_pay_alipay);
        img_pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePay();
            }
        });
    }

    private OrderBean orderBean;

    public void handlePay() {
        AlipayInfo alipayInfo = new AlipayInfoImpl(this, orderBean);
        alipayInfo.pay();
    }

    /**
     * The static flag is set before MainActivity is started, so it is already in place when that
     * activity runs; finish then removes this screen from the back stack.
     */
    public void handleSubmit() {
        Intent intent = new Intent(this, MainActivity.class);
        ChenApplication.is2TabOrderHistory = true;
        startActivity(intent);
        finish();
    }

    class AlipayInfoImpl extends AlipayInfo {
        public AlipayInfoImpl(Activity context, OrderBean orderGenDO) {
            super(context, orderGenDO);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            // The toast appears at once, and the sleep runs on a separate thread so the UI thread
            // is not blocked; runOnUiThread then moves handleSubmit back to the UI thread.
            if (isSuccess) {
                Toast.makeText(OrderPayActivity.this, "支付成功，数据加载中....", Toast.LENGTH_LONG).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);
                        Activity context = OrderPayActivity.this;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the first back press is handled, and it opens MainActivity just as a completed
        // payment does; key repeats from a held button, and all other keys, go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //自定义结果
            handleSubmit();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

}
