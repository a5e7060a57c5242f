/*
 * Registers the bridge's native modules, with no view managers or JavaScript modules.
 */
package com.talrino.mobile.mapp.bridge;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.n0_2;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MAppNativeBridge implements n0_2 {
    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // Each call constructs new MAppNativeBridgeModule, GooglePay and Twilio objects, while the
        // BTPayPal entry comes from its getInstance method. Arrays.asList makes the returned list
        // fixed-size.
        return Arrays.<NativeModule>asList(
                new MAppNativeBridgeModule(reactContext),
                new GooglePay(reactContext),
                BTPayPal.getInstance(reactContext),
                new Twilio(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }
}
