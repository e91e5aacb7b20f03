/*
 * Links a script-side pay command to an Android payment screen. The constructor registers a
 * listener for "HuanWangPay" on NativeHandler. Each call to that listener parses its JSON into a
 * TVProduct and starts PayActivity for a result, passing the order fields as string extras. The
 * context given to the constructor must be an AppActivity, or the cast there throws
 * ClassCastException.
 */
package com.lanveria.pay.templates;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.ChannelParam;
import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.pay.TVPayInterface;
import com.lanveria.pay.TVProduct;

public class HuanWang implements TVPayInterface {


    private Context mContext = null;
    private static AppActivity activity;
    private static String payLuaCMD = "HuanWangPay";

    public HuanWang(Context context) {
        mContext = context;
        activity = (AppActivity) context;
        init();
    }

    private void init() {
        NativeHandler.getInstance().addEventListener(payLuaCMD, new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                doPay(jsonStr);
                return null;
            }
        });
    }

    @Override
    public void doPay(String data) {
        Log.i("doPay", "doPay " + data);
        TVProduct product = new TVProduct(data);
        // The amount is scaled to hundredths and rounded rather than truncated. For example, 12.34
        // * 100 is 1233.9999... as a double, and rounding gives 1234 where a plain cast would give
        // 1233.
        int amount = (int) Math.round(product.amount * 100);
        Intent intent;
        intent = new Intent(Game.mActivity, PayActivity.class);
        intent.putExtra("productName", product.name);
        intent.putExtra("productCount","1");
        intent.putExtra("productPrice", "" + amount);
        intent.putExtra("appSerialNo", product.order);
        intent.putExtra("appPayKey", ChannelParam.getInstance().getAppPayKey());
        Log.i("doPay","amount  = " + amount);
        intent.putExtra("noticeUrl", product.notify_url);
        intent.putExtra("huan", false);

        // The screen is launched from Game.mActivity, not from mContext, with request code 0;
        // onPayResult here has an empty body.
        Game.mActivity.startActivityForResult(intent, 0);
    }

    @Override
    public void onPayResult(int result, String param) {
    }

}
