// The start, playing the native game (libkongfupanda is not part of this project): launches
// KongfuPanda under Robolectric as Android would and calls each JNI entry point that gives an
// answer once, printing each. Run: mvn -q test -Dtest=Launcher
package com.ixraro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ixraro.kongfupanda.KongfuPanda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void play() throws Exception {
		UserServer server = new UserServer();
		// the user grants what the manifest asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		KongfuPanda game = Robolectric.buildActivity(KongfuPanda.class).create().start().resume().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("launched; purchase SDK init: " + ShadowToast.getTextOfLatestToast());
		System.out.println("getNetIsOpen: " + KongfuPanda.getNetIsOpen());
		System.out.println("getImsi: " + game.getImsi());
		System.out.println("getDeviceModel: " + game.getDeviceModel());
		System.out.println("getBaseStationInfo: " + game.getBaseStationInfo());
		System.out.println("getPaySDKType: " + game.getPaySDKType());
		System.out.println("getPhoneInfo: " + game.getPhoneInfo());
		System.out.println("getSdkIdByHttp: " + game.getSdkIdByHttp());
		System.out.println("getUUID: " + game.getUUID());
		System.out.println("isNewUser: " + game.isNewUser());
		System.out.println("asyncPayMoneyByCent free item: " + game.asyncPayMoneyByCent(0, 1, "0", "free item"));
		System.out.println("asyncPayMoneyByCent paid item: " + game.asyncPayMoneyByCent(600, 1, "30000800000001", "paid item"));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("pay results the native side received: " + ShadowKongfuPanda.payResults);
		server.stop();
	}
}
