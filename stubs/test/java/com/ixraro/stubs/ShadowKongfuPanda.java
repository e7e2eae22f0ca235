// Stand-in for the game's native library (libkongfupanda, C++, not part of this project): a
// Robolectric shadow of KongfuPanda whose nativeJoloPayResult prints each pay result and keeps it.
package com.ixraro.stubs;

import com.ixraro.kongfupanda.KongfuPanda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(KongfuPanda.class)
public class ShadowKongfuPanda extends ShadowActivity {

	/** Each (orderID, productid, answer, returnInfo) the native side received, oldest first. */
	public static final List<List<String>> payResults = new ArrayList<List<String>>();

	@Implementation
	protected static void nativeJoloPayResult(String orderID, String productid,
			String answer, String returnInfo) {
		List<String> result = Arrays.asList(orderID, productid, answer, returnInfo);
		System.out.println("nativeJoloPayResult " + result);
		payResults.add(result);
	}
}
