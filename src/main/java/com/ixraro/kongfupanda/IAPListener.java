package com.ixraro.kongfupanda;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP功能回调监听器
 * 
 */
public class IAPListener implements OnSMSPurchaseListener {

	private final String TAG = "MobileUtils";

	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iaphandler) {
		iapHandler = iaphandler;
	}

	/**
	 * 购买成功回调函数
	 */
	@Override
	public void onBillingFinish(int statusCode, HashMap paydata) {
		Log.i(TAG, "billing finish, status code = " + statusCode);
		String result = "订购结果(订购成功): ";
		String paycode = null;
		String tradeID = null;
		String desc = null;
		String orderid = null;
		String ordertype = null;
		String leftDay = null;
		JSONObject ret = new JSONObject();

		if (paydata != null) {
			paycode = (String) paydata.get("Paycode");
			if (paycode == null || paycode.trim().length() == 0) {
				paycode = "";
			} else {
				result += ",Paycode:" + paycode;
			}

			tradeID = (String) paydata.get("TradeID");
			if (tradeID == null || tradeID.trim().length() == 0) {
				tradeID = "";
			} else {
				result += ",tradeID:" + tradeID;
			}

			desc = SMSPurchase.getReason(statusCode);
			if (desc == null || desc.trim().length() == 0) {
				desc = "购买成功";
			} else {
				result += ",desc:" + desc;
			}

		}
		try {
			Log.e("tangtang", "result ok listener~~~");
			ret.put("resultcode", 0);
			ret.put("leftday", leftDay == null ? "" : leftDay);
			ret.put("orderid", orderid == null ? "" : orderid);
			ret.put("paycode", paycode == null ? "" : paycode);
			ret.put("tradeid", tradeID == null ? "" : tradeID);
			ret.put("ordertype", ordertype == null ? "" : ordertype);
			ret.put("desc", desc == null ? "购买成功" : desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "tang" + result);
		iapHandler
				.obtainMessage(IAPHandler.BILL_FINISH,
						ret.toString()).sendToTarget();

	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.i(TAG, "Init finish, status code = " + statusCode);
		String result = "初始化结果：" + SMSPurchase.getReason(statusCode);
		Log.i(TAG, result);

		Message message = iapHandler
				.obtainMessage(IAPHandler.INIT_FINISH);
		message.obj = result;
		message.sendToTarget();
	}
}
