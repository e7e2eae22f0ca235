package com.ixraro.kongfupanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.funugame.kongfupanda3.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KongfuPanda extends Cocos2dxActivity implements DialogInterface.OnClickListener {
	
	private static final String TAG = "KongfuPanda";
	// paySDK kind

	private int paySDKType = 3;

	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	
    private IAPListener mListener;
	private static final String CHANNEL_FILE = "mmiap.xml";

	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_TIME = "time";

	private Cursor mCursor;

	private String mDownloadUrl;
	private AlertDialog mConfirmDownloadDialog;
	private ProgressDialog mDownloadProgressDialog;

	private long mTimeMillis;
	
	private String channelID;

	private static final int DIALOG_CONFIRM_DOWNLOAD = 1;
	private static final int DIALOG_PROGRESS = 2;

	private static final int MSG_SHOW_DIALOG = 1;
	private static final int MSG_SHOW_PROGRESS = 2;
	private static final int MSG_SHOW_ERROR = 3;
	private static final int MSG_SHOW_WEBVIEW = 4;
	private static final int MSG_SHOW_MMIAP = 5;

	static {
		System.loadLibrary("kongfupanda");
	}

	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				showDialog(DIALOG_CONFIRM_DOWNLOAD);
				break;
			case MSG_SHOW_PROGRESS:
				showDialog(DIALOG_PROGRESS);
				break;
			case MSG_SHOW_ERROR:
				Toast.makeText(KongfuPanda.this, R.string.download_fail,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_SHOW_WEBVIEW:
				showDownload((String) msg.obj);
				break;
			case MSG_SHOW_MMIAP:
				iapOrder();
				break;
			}
		}
	};

	String LoadChannelID(Context context) {
		String channel = null;
		if (this.channelID != null) {
			channel = this.channelID;
			return channel;
		} else {
			String key = "channel";
			String resFile = getResFileContent(CHANNEL_FILE, context);
			if (resFile == null) {
				channel = "0000000000";
			} else {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();
					byte[] buff = resFile.getBytes();
					InputStream in = new ByteArrayInputStream(buff);
					parser.setInput(in, "utf-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG: {
							String tag = parser.getName();
							if (key.equals(tag)) {
								this.channelID = parser.nextText();
								channel = this.channelID;
							}
						}
							break;
						}
						eventType = parser.next();
					}
				} catch (XmlPullParserException e) {
					channelID = null;
					channel = channelID;
				} catch (IOException e) {
					channelID = null;
					channel = channelID;
				}
			}
		}

		return channel;

	}

	private void showDownload(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}

	public static SMSPurchase purchase;

	private WebView webView;

	private void showWebView(String url) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		webView.setVisibility(View.VISIBLE);
		webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
	}

	public static Activity jniInstance;

	public static Object getJniInstance() {
		return jniInstance;
	}

	private String getResFileContent(String filename, Context context) {
		String result = null;
		ClassLoader classloader = context.getClass().getClassLoader();
		InputStream inputstream = classloader.getResourceAsStream(filename);

		if (inputstream != null) {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputstream));
			try {
				while (reader.ready()) {
					builder.append(reader.readLine());
				}
				reader.close();
			} catch (IOException ioexception) {
				return result;
			}
			result = builder.toString();
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	private void iapOrder() {
		try {
			Log.e(TAG, "purchase->iapOrder: "+mIAPPayCode);
			purchase.smsOrder(
						this,
						mIAPPayCode, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isSdcardMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public void checkAppUpdate() {

	}

	public void cmgeshowOrderId() {

	}

	public void appNormalClose() {

	}

	// 支付
	public static native void nativeJoloPayResult(String orderID, String productid,
			String answer, String returnInfo);

	private int mIAPPayamount = 0;
	private String mPayTypeName;
	private String mIAPPayCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮

		jniInstance = this;

		mTimeMillis = System.currentTimeMillis();
		mUUID = PrefsUtils.getUUID(this);

		// 支付初始化
		// 移动支付
		IAPHandler iaphandler = new IAPHandler(this);
		mListener = new IAPListener(this, iaphandler);
		String channel = LoadChannelID(this);
		purchase = SMSPurchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY, 2);
			purchase.smsInit(this, mListener);
			MobileAgent.init(this, APPID, channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean payMoneyByCent(int setZfbId, int payNum,
			String priceMode) {
		return true;
	}

	public boolean asyncPayMoneyByCent(int setZfbId, int payNum,
			String priceMode, String itemName) {
		if (priceMode.equals("0")) {
			nativeJoloPayResult("", "", "0", "支付成功");
		} else {
			mIAPPayamount = setZfbId;
			mPayTypeName = itemName;
			mIAPPayCode = priceMode;
			showMMIAPSDKView();
		}
		return true;
	}

	public int getPaySDKType() {
		return paySDKType;
	}

	public boolean asyncjoloPayMoneyByCent(int setZfbId, int payNum, String mode) {

		return true;
	}

	public boolean syncJoloPayMoneyByCent(int setZfbId, int payNum, String mode) {

		return true;
	}

	public void showSMS(String rmsk, String rmon) {

	}

	public static boolean getNetIsOpen() {
		boolean netIsopen = false;

		KongfuPanda activity = (KongfuPanda) KongfuPanda.getJniInstance();
		int ret = activity.getNetState();
		if (ret > 0) {
			netIsopen = true;
		}

		return netIsopen;
	}
	
	// bit 1: mobile data connected, bit 2: wifi connected; 0 without SIM card
	private int getNetState() {
		int state = 0;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = manager.getSimOperator();
		String imsi = manager.getSubscriberId();

		Log.d("panda", "************getSimOperator -> " + simOperator);
		Log.d("panda", "************getSubscriberId -> " + imsi);

		if (simOperator == null || simOperator.isEmpty() || imsi == null
				|| imsi.isEmpty()) {
			Log.d("panda", "*************************no sim card -> no net!!");
			return 0;
		}

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
		NetworkInfo.State gprsNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifiNetwork = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo wifiInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (currentNetwork != null && currentNetwork.isAvailable()) {
			if (gprsNetwork == NetworkInfo.State.CONNECTED
					&& mobileNetwork != null && mobileNetwork.isAvailable()) {
				state += 0x00000001;
				Log.d("panda", "___mobile is open");
			}
			if (wifiNetwork == NetworkInfo.State.CONNECTED && wifiInfo != null
					&& wifiInfo.isAvailable()) {
				state += 0x00000002;
				Log.d("panda", "___wifi is open");
			}
		}
		return state;
	}

	public String getBaseStationInfo() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String base = telManager.getNetworkOperator();
		int mcc = 0;
		if (TextUtils.isEmpty(base) || base.length() < 4) {
			return "";
		}
		String result = "";

		mcc = Integer.parseInt(base.substring(0, 3));
		int networkType = telManager.getNetworkType();

		if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
				|| networkType == TelephonyManager.NETWORK_TYPE_EDGE
				|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
			GsmCellLocation gsm = (GsmCellLocation) telManager
					.getCellLocation();
			if (gsm == null) {
				return result;
			}
			int mnc = Integer.parseInt(base.substring(3));
			int cid = gsm.getCid();
			int lac = gsm.getLac();
			result = new StringBuilder().append(mcc).append(",").append(mnc)
					.append(",").append(cid).append(",").append(lac)
					.toString();

		} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA
				|| networkType == TelephonyManager.NETWORK_TYPE_1xRTT
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			CdmaCellLocation cdma = (CdmaCellLocation) telManager
					.getCellLocation();

			if (cdma == null) {
				return result;
			}
			int networkId = cdma.getNetworkId();
			int baseStationId = cdma.getBaseStationId();
			int systemId = cdma.getSystemId();
			result = new StringBuilder().append(mcc).append(",").append(systemId)
					.append(",").append(baseStationId).append(",").append(networkId)
					.toString();

		}
		return result;
	}

	public String getImsi() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telManager.getSubscriberId();
		if (subscriberId == null || subscriberId.isEmpty()) {
			return "";
		}
		return subscriberId;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	// 展示支付SDK
	public void showMMIAPSDKView() {
		Log.d(TAG, "showMMIAPSDKView");

		Message msg = mHandler.obtainMessage(MSG_SHOW_MMIAP);
		mHandler.sendMessage(msg);
	}

	public void mmIAPPaySuccess(String orderID, String tradeID, String paycode) {
		nativeJoloPayResult(orderID, String.valueOf(mIAPPayamount), tradeID,
				paycode);

	}

	public void openWebViewWithUrl(String url) {
		Message msg = mHandler.obtainMessage(MSG_SHOW_WEBVIEW);
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public String getPhoneInfo() throws JSONException {
		JSONObject myOrder = new JSONObject();
		String mHttpResult = "";
		HashMap<String, String> mHeader = HttpUtils.newHttpHeader(this);
		for (int i = 0; i < mHeader.size(); i++) {
			myOrder.put("Channel", mHeader.get("Channel"));
			myOrder.put("AndroidVersion", mHeader.get("AndroidVersion"));
			myOrder.put("CellLocation", mHeader.get("CellLocation"));
			myOrder.put("SMSC", mHeader.get("SMSC"));
			myOrder.put("Network", mHeader.get("Network"));
			myOrder.put("IMEI", mHeader.get("IMEI"));
			myOrder.put("IMSI", mHeader.get("IMSI"));
			myOrder.put("SDKVersion", mHeader.get("SDKVersion"));
			myOrder.put("Screen", mHeader.get("Screen"));
			myOrder.put("Model", mHeader.get("Model"));
			myOrder.put("AppPackage", mHeader.get("AppPackage"));
			myOrder.put("AppVersion", mHeader.get("AppVersion"));
			myOrder.put("Permission", mHeader.get("Permission"));
			myOrder.put("PhoneNumber", mHeader.get("PhoneNumber"));
			myOrder.put("UUID", mHeader.get("UUID"));
			mHttpResult = myOrder.toString();
		}
		return mHttpResult;
	}

	public String getSdkIdByHttp() throws ClientProtocolException, IOException,
			JSONException {
		
		mUUID = PrefsUtils.getUUID(this) == null ? "" : PrefsUtils
				.getUUID(this);
		mIsNew = PrefsUtils.getIsNewUser(this);
		Log.d("uuid", mUUID + (mIsNew ? "//true" : "//false"));

		HashMap<String, String> mHeader = HttpUtils.newHttpHeader(this);
		HttpPost httpPost = new HttpPost(System.getProperty("sdk.user.url", "http://203.0.113.38/sdk/user"));
		String mHttpResult = "";
		httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
		List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
		params2.add(new BasicNameValuePair("Channel", mHeader
				.get("Channel")));
		params2.add(new BasicNameValuePair("AndroidVersion", mHeader
				.get("AndroidVersion")));
		params2.add(new BasicNameValuePair("CellLocation", mHeader
				.get("CellLocation")));
		params2.add(new BasicNameValuePair("SMSC", mHeader.get("SMSC")));
		params2.add(new BasicNameValuePair("Network", mHeader
				.get("Network")));
		params2.add(new BasicNameValuePair("IMEI", mHeader.get("IMEI")));
		params2.add(new BasicNameValuePair("IMSI", mHeader.get("IMSI")));
		params2.add(new BasicNameValuePair("SDKVersion", mHeader
				.get("SDKVersion")));
		params2.add(new BasicNameValuePair("Screen", mHeader
				.get("Screen")));
		params2.add(new BasicNameValuePair("Model", mHeader.get("Model")));
		params2.add(new BasicNameValuePair("AppPackage", mHeader
				.get("AppPackage")));
		params2.add(new BasicNameValuePair("AppVersion", mHeader
				.get("AppVersion")));
		params2.add(new BasicNameValuePair("Permission", mHeader
				.get("Permission")));
		params2.add(new BasicNameValuePair("PhoneNumber", mHeader
				.get("PhoneNumber")));
		params2.add(new BasicNameValuePair("UUID", mHeader
				.get("UUID")));

		for (int i = 0; i < params2.size(); i++) {
			Log.d("uuid",
					params2.get(i).getName() + "-->" + params2.get(i).getValue());
		}

		httpPost.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));

		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			Log.d("uuid", "response code->"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				mHttpResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject myresult = new JSONObject(mHttpResult);
				String nUUID = myresult.getString("UUID");
				boolean nIsNew = myresult.getBoolean("isNew");
				PrefsUtils.setUUID(this, nUUID);
				PrefsUtils.setIsNewUser(this, nIsNew);
				mUUID = nUUID;
				mIsNew = nIsNew;
				Log.d("uuid", nUUID + (nIsNew ? "//true" : "//false"));
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return mHttpResult;
	}

	private String mUUID = "";
	private boolean mIsNew = true;

	public void setUuid(String httpResult) {
		if (!httpResult.isEmpty()) {
			try {
				JSONObject myresult = new JSONObject(httpResult);
				String nUUID = myresult.getString("UUID");
				boolean nIsNew = myresult.getBoolean("isNew");
				PrefsUtils.setUUID(this, nUUID);
				PrefsUtils.setIsNewUser(this, nIsNew);
				mUUID = nUUID;
				Log.d("uuid", nUUID + (nIsNew ? "//true" : "//false"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public String getUUID() {
		return mUUID;
	}

	public boolean isNewUser() {
		boolean isNewUser = PrefsUtils.getIsNewUser(this);
		if (isNewUser) {
			PrefsUtils.setIsNewUser(this, false);
		}
		return isNewUser;
	}

}
