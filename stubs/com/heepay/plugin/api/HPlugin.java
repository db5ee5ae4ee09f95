// Stand-in for the Heepay (WeChat-through-Heepay) pay plugin (com.heepay.plugin.api.HPlugin), which no
// registry serves. There is no payment app behind it: nothing is paid, so the order stays unpaid and
// the SDK's own order query sees it so.
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HPlugin {
    public static void pay(Activity activity, String tokenOrParams) {
        Log.i("HPlugin", "no Heepay plugin; order left unpaid: " + tokenOrParams);
    }
}
