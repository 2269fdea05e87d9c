/*
 * Shows the total price of an order passed in the intent extras under "orderBean". Both the submit
 * button and the back key call handleSubmit. handleSubmit sets the static
 * ChenApplication.is2TabOrderHistory flag, starts MainActivity and closes this screen.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.util.PriceUtil;

public class CashonDeliveryActivity extends BaseActivity {

    private Button subOrder;
    private TextView order_gen_money_items;
    private ImageView img_pay_alipay;


    private OrderBean orderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_cashon_delivery);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            orderBean = (OrderBean) b.get("orderBean");
        }
        img_pay_alipay=(ImageView)findViewById(R.id.img_pay_alipay);
        order_gen_money_items = (TextView)findViewById(R.id.order_gen_money_items);
        // The order's total price is formatted by PriceUtil.showPriceYang for display.
        order_gen_money_items.setText(PriceUtil.showPriceYang(orderBean.getTotal().getTotalPrice()));
        subOrder = (Button)findViewById(R.id.subOrder);
        subOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSubmit();
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    public void handleSubmit() {
        Intent intent = new Intent(this, MainActivity.class);
        // The static flag is set before MainActivity starts, so it is already in place when that
        // activity is created.
        ChenApplication.is2TabOrderHistory = true;
        startActivity(intent);

        // Finishing removes this confirmation screen from the back stack.
        finish();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        boolean retrunValue = true;

        // Only the first back press is handled, not auto-repeats. Returning true consumes the
        // event, so back goes through handleSubmit instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            handleSubmit();
        }
        else { //如果 不是返回键退出

            retrunValue = super.onKeyDown( keyCode, event );
        }

        return retrunValue;
    }
}
