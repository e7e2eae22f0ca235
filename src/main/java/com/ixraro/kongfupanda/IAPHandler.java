/*
 * Turns purchase callbacks posted as messages into user feedback and native payment calls, and
 * runs them on the thread of the Looper it was created on. INIT_FINISH shows msg.obj as a toast.
 * BILL_FINISH parses msg.obj as JSON and passes the order, trade and pay code to the activity.
 */
package com.ixraro.kongfupanda;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理IAPListener的回调: 10000 初始化结果, 10001 订购结果(JSON)
 */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;

	private KongfuPanda context;

	public IAPHandler(KongfuPanda context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_FINISH:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case BILL_FINISH:
			try {
				JSONObject ret = new JSONObject((String) msg.obj);
				// Any non-zero resultcode is dropped silently, and text that is not JSON or lacks
				// a key is only logged.
				if (ret.getInt("resultcode") == 0) {
					context.mmIAPPaySuccess(ret.getString("orderid"),
							ret.getString("tradeid"), ret.getString("paycode"));
				}
			} catch (JSONException e) {
				Log.e("IAPHandler", "bad billing result " + msg.obj, e);
			}
			break;
		}
	}
}
