// Stand-in for the MM SMS purchase SDK's listener: the two callbacks that IAPListener overrides.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

	void onBillingFinish(int code, HashMap paydata);

	void onInitFinish(int code);
}
