// Stand-in for the MM SMS purchase SDK (billing is not rebuilt). It answers unpaid: an order
// reports nothing unless a test's own call to setPaid(true) says the user paid.
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class SMSPurchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;

	private static final SMSPurchase instance = new SMSPurchase();
	private static boolean paid = false;

	private String appId;

	public static SMSPurchase getInstance() {
		return instance;
	}

	/** For tests only: whether the next orders are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		default:
			return "未知结果" + code;
		}
	}

	public void setAppInfo(String appId, String appKey, int mode) {
		this.appId = appId;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		if (!paid) {
			Log.i("SMSPurchase", "order " + paycode + " of " + appId + " not paid");
			return;
		}
		HashMap<String, String> paydata = new HashMap<String, String>();
		paydata.put("Paycode", paycode);
		paydata.put("TradeID", UUID.randomUUID().toString().replace("-", ""));
		listener.onBillingFinish(ORDER_OK, paydata);
	}
}
