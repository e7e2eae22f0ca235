/*
 * Robolectric tests for the KongfuPanda activity's methods that the native side calls. Each test
 * launches a fresh activity with phone-state and location permission granted. It then drives
 * telephony and connectivity through Robolectric shadows and checks the answers. Native pay
 * results are read from ShadowKongfuPanda.payResults, and messages posted to the main looper only
 * run once it is idled.
 */
package com.ixraro.kongfupanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.WindowManager;

import com.ixraro.stubs.ShadowKongfuPanda;
import com.ixraro.stubs.UserServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KongfuPandaTest {

	private KongfuPanda activity;
	private ShadowTelephonyManager phone;
	private ShadowConnectivityManager net;

	@Before
	public void launch() {
		// payResults is static, so without this clear it would carry results from one test into
		// the next.
		ShadowKongfuPanda.payResults.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		activity = Robolectric.buildActivity(KongfuPanda.class).create().start().resume().get();
		// Posted messages, such as the IAPHandler toast of the init result, are only handled after
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();
		phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		net = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@After
	public void unpaid() {
		// paid is static in SMSPurchase, so a test that sets it would otherwise leak into later
		// tests.
		SMSPurchase.setPaid(false);
	}

	@Test
	public void launchResumesKeepsScreenOnAndInitsPurchaseSdk() {
		assertTrue(activity.isResumed());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(activity, KongfuPanda.getJniInstance());
		// The expected text is the prefix plus SMSPurchase's reason for INIT_OK, because
		// IAPHandler shows msg.obj unchanged.
		assertEquals("初始化结果：" + SMSPurchase.getReason(SMSPurchase.INIT_OK),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds an available NetworkInfo with subtype 0, whose state alone says connected or
	 * disconnected.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(null, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private void connect(boolean mobile, boolean wifi) {
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
		// Wifi is the active network whenever it is on, otherwise mobile is, and it counts as
		// connected if either one is. So connect(false, false) leaves a disconnected mobile
		// network active.
		net.setActiveNetworkInfo(network(wifi ? ConnectivityManager.TYPE_WIFI
				: ConnectivityManager.TYPE_MOBILE, mobile || wifi));
	}

	@Test
	public void netIsOpenNeedsSimAndAConnectedNetwork() {
		connect(true, true);
		// Even with both networks connected, the answer is false while there is no SIM operator or
		// subscriber id.
		assertFalse("no SIM", KongfuPanda.getNetIsOpen());
		phone.setSimOperator("46000");
		phone.setSubscriberId("460001234567890");
		assertTrue(KongfuPanda.getNetIsOpen());
		connect(false, true);
		assertTrue("wifi", KongfuPanda.getNetIsOpen());
		connect(true, false);
		assertTrue("mobile data", KongfuPanda.getNetIsOpen());
		connect(false, false);
		assertFalse("nothing connected", KongfuPanda.getNetIsOpen());
	}

	@Test
	public void baseStationInfoOfGsmAndCdmaCells() {
		phone.setNetworkOperator("46000");
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(9365, 4321);
		phone.setCellLocation(gsm);
		// Operator 46000 splits into MCC 460 and MNC 0, followed by cid 4321 and then lac 9365.
		assertEquals("460,0,4321,9365", activity.getBaseStationInfo());

		phone.setNetworkOperator("46003");
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
		CdmaCellLocation cdma = new CdmaCellLocation();
		cdma.setCellLocationData(1234, 0, 0, 13824, 7);
		phone.setCellLocation(cdma);
		// For CDMA the second field is the system id 13824, followed by base station 1234 and
		// network id 7.
		assertEquals("460,13824,1234,7", activity.getBaseStationInfo());

		phone.setNetworkOperator("460");
		// An operator of only three digits has no MNC, and the answer is then empty.
		assertEquals("", activity.getBaseStationInfo());
	}

	@Test
	public void openWebViewWithUrlViewsItAndFinishes() {
		activity.openWebViewWithUrl("http://example.com/update");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/update", intent.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void freeItemIsPaidAtOnce() {
		// A price of 0 skips billing. The native side gets empty order and product ids, answer "0"
		// and 支付成功 at once, without any looper idle.
		activity.asyncPayMoneyByCent(0, 1, "0", "free");
		assertEquals(Collections.singletonList(Arrays.asList("", "", "0", "支付成功")),
				ShadowKongfuPanda.payResults);
	}

	@Test
	public void paidOrderReachesNativeSideThroughIAPHandler() {
		SMSPurchase.setPaid(true);
		activity.asyncPayMoneyByCent(600, 1, "30000800000001", "gold");
		// Nothing arrives before idling, because the billing result goes through IAPHandler on the
		// main looper.
		assertTrue(ShadowKongfuPanda.payResults.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowKongfuPanda.payResults.size());
		List<String> result = ShadowKongfuPanda.payResults.get(0);
		// The entries are an empty order id, "600", a non-empty answer and then the pay code.
		assertEquals(Arrays.asList("", "600"), result.subList(0, 2));
		assertNotEquals("", result.get(2));
		assertEquals("30000800000001", result.get(3));
	}

	@Test
	public void unpaidOrderGivesNativeSideNothing() {
		activity.asyncPayMoneyByCent(600, 1, "30000800000001", "gold");
		shadowOf(Looper.getMainLooper()).idle();
		// With paid left false, the SMSPurchase stub's smsOrder returns without a callback, so
		// nothing is posted.
		assertTrue(ShadowKongfuPanda.payResults.isEmpty());
	}

	@Test
	public void sdkUserServerGivesUuidThenKnowsIt() throws Exception {
		UserServer server = new UserServer();
		try {
			// The first call has no stored UUID and gets a new one. The second call must send that
			// UUID, or UserServer would answer isNew true again.
			JSONObject first = new JSONObject(activity.getSdkIdByHttp());
			assertTrue(first.getBoolean("isNew"));
			assertEquals(first.getString("UUID"), activity.getUUID());
			JSONObject second = new JSONObject(activity.getSdkIdByHttp());
			assertFalse(second.getBoolean("isNew"));
			assertEquals(first.getString("UUID"), second.getString("UUID"));
			// After both calls, no TCP connection to the server's port may still be in ESTABLISHED
			// state.
			assertEquals(0, openConnectionsTo(new URL(System.getProperty("sdk.user.url")).getPort()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void setUuidIgnoresTextThatIsNotJson() {
		activity.setUuid("{\"UUID\":\"u-1\",\"isNew\":false}");
		// Text that is not JSON must neither clear nor replace the UUID stored just before.
		activity.setUuid("502 Bad Gateway");
		assertEquals("u-1", activity.getUUID());
	}

	@Test
	public void isNewUserOnce() {
		// The first call consumes the flag, so the second call reads false.
		assertTrue(activity.isNewUser());
		assertFalse(activity.isNewUser());
	}

	@Test
	public void phoneInfoCarriesChannelImsiModelAndUuid() throws Exception {
		phone.setSubscriberId("460001234567890");
		ShadowBuild.setModel("MI 2S");
		activity.setUuid("{\"UUID\":\"u-2\",\"isNew\":false}");
		JSONObject info = new JSONObject(activity.getPhoneInfo());
		// 15 is the number of entries HttpUtils.newHttpHeader puts in its map.
		assertEquals(15, info.length());
		assertEquals("2200123456", info.getString("Channel"));
		assertEquals("460001234567890", info.getString("IMSI"));
		assertEquals("MI 2S", info.getString("Model"));
		assertEquals("u-2", info.getString("UUID"));
	}

	/** Connections still open from a client to the port, from Linux's socket tables. */
	private static int openConnectionsTo(int port) throws Exception {
		int open = 0;
		// Both the IPv4 and IPv6 tables are read, and a table that does not exist, as off Linux,
		// is skipped.
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
			if (!new File(table).exists()) {
				continue;
			}
			for (String line : Files.readAllLines(new File(table).toPath())) {
				String[] columns = line.trim().split("\\s+"); // sl local_address rem_address st ...
				// The remote address must end in the port as four hex digits, for example port
				// 8080 gives :1F90. State 01 is ESTABLISHED, and the header line never matches.
				if (columns[2].endsWith(String.format(":%04X", port)) && columns[3].equals("01")) {
					open++;
				}
			}
		}
		return open;
	}
}
