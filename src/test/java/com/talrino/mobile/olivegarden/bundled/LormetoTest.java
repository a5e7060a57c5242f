package com.talrino.mobile.olivegarden.bundled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.lormeto.cyfsecurity.CYFWebViewBroadCastReceiver;
import com.lormeto.cyfsecurity.CYFWebViewService;
import com.lormeto.cyfsecurity.EventTracker;
import com.talrino.mobile.olivegarden.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import on.DeviceInfo;

/**
 * Job 11.8: the hidden profiling web view, started by a host as its SDK starts it. The SDK's key
 * names and addresses are hidden behind its decoder, whose stand-in here decodes nothing: every
 * hidden text is the empty one, so the host puts its extras under that key, and the page this
 * test plays is loaded from the (empty) start address.
 */
@RunWith(AppTestRunner.class)
public class LormetoTest {

    /** What every hidden key name decodes to with the stand-in decoder. */
    private static final String HIDDEN_KEY = "";
    private static final String PROFILING_URL = "https://profiling.example/collect";

    private CYFWebViewService service;

    @Test
    public void profilingPageGetsDeviceValuesAndItsResultIsBroadcast() throws Exception {
        int events = EventTracker.getInstance().getEvents().size();
        WebView page = start();
        shadowOf(page).getWebViewClient().onPageFinished(page, HIDDEN_KEY);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script.startsWith(PROFILING_URL));
        assertTrue(script.contains(Build.MODEL) && script.contains(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(Integer.valueOf(14), EventTracker.getInstance().getEvents().get(events));

        DeviceInfo pageInterface = (DeviceInfo) shadowOf(page).getJavascriptInterface(HIDDEN_KEY);
        pageInterface.addValue("v1");
        pageInterface.finish(200, true, "profile-data");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(CYFWebViewBroadCastReceiver.Outcome.RESULT, CYFWebViewBroadCastReceiver.getLastOutcome());
        assertEquals(200, CYFWebViewBroadCastReceiver.getLastExtras().getInt(HIDDEN_KEY));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void pageErrorCancelsTheRunAndDropsLateResults() throws Exception {
        WebView page = start();
        DeviceInfo pageInterface = (DeviceInfo) shadowOf(page).getJavascriptInterface(HIDDEN_KEY);
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CYFWebViewBroadCastReceiver.Outcome.CANCELLED, CYFWebViewBroadCastReceiver.getLastOutcome());
        assertTrue(shadowOf(service).isStoppedBySelf());

        pageInterface.finish(200, true, "late");
        assertNull(pageInterface.getStatusCode());
    }

    /**
     * Starts the service with the profiling address under the hidden key (with the stand-in it is
     * also read as the session id and start time, all keys being the same) and runs its set-up.
     */
    private WebView start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CYFWebViewService.class)
                .putExtra(HIDDEN_KEY, PROFILING_URL);
        service = Robolectric.buildService(CYFWebViewService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // the service keeps its web view to itself; the page this test plays runs in it
        Field webView = CYFWebViewService.class.getDeclaredField("webView");
        webView.setAccessible(true);
        WebView page = (WebView) webView.get(service);
        assertEquals(HIDDEN_KEY, shadowOf(page).getLastLoadedUrl());
        return page;
    }
}
