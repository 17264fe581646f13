/*
 * Starts an order payment through the IWXAPI client (pay type "0") or PayTask (pay type "1") and
 * turns the outcome into a Cback<String> call. pay stores the callback and asks Api for the
 * order's signed payment data; the payment itself then runs on a new thread. PayTask results come
 * back through the Handler, which reads the result status. A local broadcast with ACTION is also
 * handled, and its boolean extra "success" chooses onSuccess or onErr. Only the latest instance
 * listens for that broadcast, because getInstance unregisters the previous receiver.
 */
package com.jalsarix.enjiaoyun.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsarix.enjiaoyun.entity.PayMentEntity;
import com.jalsarix.enjiaoyun.entity.PayResult;
import com.jalsarix.enjiaoyun.entity.WxPayInfo;
import com.jalsarix.enjiaoyun.interfaces.Cback;
import com.jalsarix.enjiaoyun.net.Api;
import com.jalsarix.enjiaoyun.net.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;

public class OrderPayUtil {
    /**
     * Intent action the local receiver listens for; a broadcast with it reports to the callback of
     * the latest pay call.
     */
    public static final String ACTION = "ACTION.PAYUTIL.CALLBACK";

    @SuppressLint("StaticFieldLeak")
    private static OrderPayUtil instance = null;
    private Activity context;

    private Handler handler = null;

    private IWXAPI api;

    /**
     * Replaced on every pay call; the receiver, the Handler and the Api error path all report to
     * whichever callback was stored last.
     */
    private Cback<String> callBack;

    private BroadcastReceiver receiver;

    private OrderPayUtil(Activity context) {
        this.context = context;
        init();
    }

    /**
     * Builds a new instance on every call, bound to the given activity, instead of reusing the old
     * one.
     */
    public static OrderPayUtil getInstance(Activity context) {
        //上一个实例的支付结果监听不再接收，只回调最新的页面
        if (instance != null)
            LocalBroadcastManager.getInstance(instance.context).unregisterReceiver(instance.receiver);
        instance = new OrderPayUtil(context);
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        api = WXAPIFactory.createWXAPI(context, Constants.INSTANCE.getWechat_id());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (callBack != null) {
                    boolean success = intent.getBooleanExtra("success", false);
                    if (success)
                        callBack.onSuccess("支付成功");
                    else
                        callBack.onErr("8000", "交易失败");
                }
            }
        }, new IntentFilter(ACTION));
        // new Handler() binds to the looper of the thread running init, that is, the thread that
        // called getInstance, so results are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is not checked; every message is read as a PayTask result string.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                //回调
                if (callBack != null && resultStatus != null) {
                    // "9000" is the only status reported as success; any other non-null status
                    // goes to onErr as the code, and a null status produces no callback.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callBack.onSuccess("支付成功");
                    } else {
                        callBack.onErr(resultStatus, "支付失败");
                    }
                }
            }
        };
    }

    public void pay(String payType, String orderId, Cback<String> callBack) {
        this.callBack = callBack;
        // Pay types other than "0" and "1" return without any callback.
        switch (payType) {
            case "0":
                // When the app is reported missing, onErr is called at once and no payment data is
                // requested.
                if (!api.isWXAppInstalled())
                    this.callBack.onErr("8000", "未安装微信!");
                else
                    getPayInfo(orderId, "0");
                break;
            case "1":
                getPayInfo(orderId, "1");
                break;
            default:
                break;
        }
    }

    private void getPayInfo(String orderId, String pay_way) {
        Log.v("+++++++orderId", orderId);
        Api.INSTANCE.getOrderPayment(orderId, pay_way, new Cback<PayMentEntity>() {
            @Override
            public void onErr(@NotNull String status, @NotNull String err) {
                // The server's status is replaced with "8000", so callers see one error code for
                // every request failure.
                if (callBack != null)
                    callBack.onErr("8000", err);
            }

            @Override
            public void onSuccess(PayMentEntity data) {

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(pay_way)) {//微信支付
                            final String sign = data.getData().getSign();
                            if (sign != null) {
                                try {
                                    Gson gson = new Gson();
                                    // sign is parsed as a JSON object holding the request fields;
                                    // a parse failure is only printed, so no callback follows.
                                    WxPayInfo wxPayInfo = gson.fromJson(sign, WxPayInfo.class);
                                    api.registerApp(wxPayInfo.getAppid());
                                    final PayReq request = new PayReq();

                                    request.appId = wxPayInfo.getAppid();
                                    request.partnerId = wxPayInfo.getPartnerid();
                                    request.prepayId = wxPayInfo.getPrepayid();
                                    request.nonceStr = wxPayInfo.getNoncestr();
                                    request.timeStamp = wxPayInfo.getTimestamp();
                                    request.packageValue = wxPayInfo.getPackageX();
                                    request.sign = wxPayInfo.getSign();
                                    // No callback is made here; in this class, only the ACTION
                                    // receiver reports a result for this branch.
                                    api.sendReq(request);

                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            String sign = data.getData().getSign();
                            PayTask alipay = new PayTask(context);
                            // PayTask.pay blocks until the payment flow ends, which is why this
                            // runs on its own thread.
                            String result = alipay.pay(sign, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            // Posting to the Handler moves the callback onto the Handler's thread.
                            handler.sendMessage(msg);
                        }
                    }

                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

}
