/*
 * Holds the inputs for one purchase, such as item, price, count, serial number, player and server,
 * plus the Activity to pay from. It is filled by the caller and handed to IHTApi.buy. checkIsValid
 * must run before sending: it rejects missing required strings and also rewrites some fields in
 * place. Both toString and the log tag use the label HTSDKGamePayment rather than the class name,
 * so logs should be searched by that label.
 */
package com.obsato.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class HTBuyParams {
    /**
     * Used only by the Log.e calls in checkIsValid, which report fields it corrects without
     * rejecting the purchase.
     */
    private static final String TAG = "HTSDKGamePayment";

    public String mItemName = "";         // 商品名称
    public String mPaymentDes = "";       // 支付描述信息
    public float mItemPrice;              // 商品此时的实际价格
    public float mItemOrigPrice = 0;      // 商品原本的价格
    public String mItemId = "";           // 商品在游戏内的Id
    public int mItemCount = 1;            // 商品数量
    public String mSerialNumber = "";     // 支付流水号
    public String mReserved = "";         // 预留字段

    public Activity mCurrentActivity;     // 当前Activity
    public String mPlayerNickName = "";   // 玩家昵称
    public String mPlayerId = "";         // 玩家的Id
    public String mServerId = "";         // 服务器Id
    public String mServerName = "";       // 服务器名称
    public float mRate = 10;              // 虚拟货币的兑换倍率
    public String mExt = "";              // 扩展字段

    @Override
    public String toString() {
        // Prints every field, including the Activity's own toString, so the output can be logged
        // without extra formatting.
        return "HTSDKGamePayment{" +
                "mItemName='" + mItemName + '\'' +
                ", mPaymentDes='" + mPaymentDes + '\'' +
                ", mItemPrice=" + mItemPrice +
                ", mItemOrigPrice=" + mItemOrigPrice +
                ", mItemId='" + mItemId + '\'' +
                ", mItemCount=" + mItemCount +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mReserved='" + mReserved + '\'' +
                ", mCurrentActivity=" + mCurrentActivity +
                ", mPlayerNickName='" + mPlayerNickName + '\'' +
                ", mPlayerId='" + mPlayerId + '\'' +
                ", mServerId='" + mServerId + '\'' +
                ", mServerName='" + mServerName + '\'' +
                ", mRate=" + mRate +
                ", mExt=" + mExt +
                '}';
    }

    /**
     * Returns false only when mItemName, mItemId or mSerialNumber is null or empty, and shows one
     * toast for each such field. Every other check repairs the value in place and keeps result
     * true. Because of these writes, calling it twice is harmless, but the object seen afterwards
     * may differ from what the caller set. Price, original price, count and rate are not checked
     * at all.
     */
    public boolean checkIsValid(final Context context) {
        boolean result = true;

        if (TextUtils.isEmpty(mItemName)) {
            result = false;
            showToast(context, "支付参数：mItemName不能为空");
        }

        // A null description gets a toast but is not treated as a failure; it is set to empty so
        // the length checks below cannot throw.
        if (mPaymentDes == null) {
            showToast(context, "支付参数：mPaymentDes不能为null");
            mPaymentDes = "";
        }
        // Short descriptions are padded with a fixed two-character prefix. An empty string becomes
        // just that prefix (length 2), and "x" becomes length 3.
        if (mPaymentDes.length() < 2) {
            Log.e(TAG, "建议：mPaymentDes字符数需要大于2");
            mPaymentDes = "购买" + mPaymentDes;
        }
        // Runs after the padding, so the result is always between 2 and 1000 characters. A
        // 1500-character description keeps only its first 1000.
        if (mPaymentDes.length() > 1000) {
            Log.e(TAG, "建议：mPaymentDes字符数需要小于1000");
            mPaymentDes = mPaymentDes.substring(0, 1000);
        }
        if (TextUtils.isEmpty(mItemId)) {
            result = false;
            showToast(context, "支付参数：mItemId不能为空");
        }
        if (TextUtils.isEmpty(mSerialNumber)) {
            result = false;
            showToast(context, "支付参数：mSerialNumber不能为空");
        }
        // The four player and server strings are only logged and blanked when null; an empty
        // string passes without any message.
        if (mPlayerNickName == null) {
            Log.e(TAG, "支付参数：mPlayerNickName不能为null");
            mPlayerNickName = "";
        }
        if (mPlayerId == null) {
            Log.e(TAG, "支付参数：mPlayerId不能为null");
            mPlayerId = "";
        }
        if (mServerId == null) {
            Log.e(TAG, "支付参数：mServerId不能为null");
            mServerId = "";
        }
        if (mServerName == null) {
            Log.e(TAG, "支付参数：mServerName不能为null");
            mServerName = "";
        }

        return result;
    }

    /**
     * Toast警告用户参数需要修改
     */
    private void showToast(final Context context, final CharSequence text) {
        // Posts the toast to the context's main looper, so checkIsValid can run on any thread. The
        // context must not be null, or getMainLooper throws before anything is posted.
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
