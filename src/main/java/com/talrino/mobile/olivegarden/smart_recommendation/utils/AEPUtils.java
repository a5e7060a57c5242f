package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.Places;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.TargetOrder;
import com.adobe.marketing.mobile.TargetParameters;
import com.adobe.marketing.mobile.TargetRequest;
import com.adobe.marketing.mobile.UserProfile;
import com.adobe.marketing.mobile.VisitorID;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//AEPUtils - This class is used to handle marketing activities in the application
public final class AEPUtils {

    /**
     * Experience Cloud ID taken from the SDK identities. It stays null until both the start
     * callback and the identities callback have run, and it also stays null when parsing finds no
     * match.
     */
    private static String mid;

    /**
     * Profile attribute key that holds the running lifetime value as a decimal string.
     */
    private static final String ADB_LIFETIME_VALUE = "ADB_LIFETIME_VALUE";
    /**
     * Keys inside the profile attribute map that trackTimedActionStart writes under the action
     * name. Both start values are epoch seconds.
     */
    private static final String TIMED_ACTION_START_TIME = "TIMED_ACTION_START_TIME";
    private static final String TIMED_ACTION_ADJUST_START_TIME = "TIMED_ACTION_ADJUST_START_TIME";
    private static final String TIMED_ACTION_CONTEXT_DATA = "TIMED_ACTION_CONTEXT_DATA";

    /**
     * Context data keys for trackLocation. Each coordinate is split into three pieces, a, b and c.
     */
    private static final String DEV_CONTEXTDATA_LOC_LAT_A = "a.loc.lat.a";
    private static final String DEV_CONTEXTDATA_LOC_LAT_B = "a.loc.lat.b";
    private static final String DEV_CONTEXTDATA_LOC_LAT_C = "a.loc.lat.c";
    private static final String DEV_CONTEXTDATA_LOC_LONG_A = "a.loc.lon.a";
    private static final String DEV_CONTEXTDATA_LOC_LONG_B = "a.loc.lon.b";
    private static final String DEV_CONTEXTDATA_LOC_LONG_C = "a.loc.lon.c";
    private static final String DEV_CONTEXTDATA_LOC_ACCURACY = "a.loc.acc";
    private static final String DEV_CONTEXTDATA_TIME_TOTAL = "a.action.time.total";
    private static final String DEV_CONTEXTDATA_TIME_INAPP = "a.action.time.inapp";
    private static final String DEV_CONTEXTDATA_LTV_AMOUNT = "a.ltv.amount";
    private static final String DEV_CONTEXTDATA_LTV_INCREASE = "a.ltv.increase";

    //Initialization - init method for AEPUtils class. Registers the AEP extensions and configures the SDK with the given app id.
    public static void init(final Application application, final String aepConsoleId) {

        // An InvalidInitException is logged and swallowed, so the caller is not told when the SDK
        // failed to start.
        try {
            initInternal(application, aepConsoleId);
        } catch (InvalidInitException e) {
            Log.e("AEPUtils", "Analytics - Error getting while start: " + e.getMessage(), e);
        }

    }

    private static void initInternal(final Application application, final String aepConsoleId) throws InvalidInitException {

        //Set application object for the SDK
        MobileCore.setApplication(application);

        //Register the AEP extensions
        Identity.registerExtension();
        Analytics.registerExtension();
        UserProfile.registerExtension();
        Target.registerExtension();
        Places.registerExtension();
        Lifecycle.registerExtension();

        // Start runs only after every extension above is registered. The privacy status, the
        // configuration and the identity lookup all wait for its success callback.
        MobileCore.start(new AdobeCallbackWithError<Object>() {
            @Override
            public void fail(AdobeError aepError) {
                Log.e("AEPUtils", "Analytics - Error getting while start: " + aepError.getErrorName());
            }

            @Override
            public void call(Object o) {

                // The privacy status is opted in before the app id configuration is applied.
                MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN);
                MobileCore.configureWithAppID(aepConsoleId);

                // Get the Adobe Experience Cloud ID (mid)
                MobileCore.getSdkIdentities(new AdobeCallbackWithError<String>() {

                    @Override
                    public void fail(AdobeError aepError) {
                        Log.e("AEPUtils", "Analytics - Error getting while MID: " + aepError.getErrorName());
                    }

                    @Override
                    public void call(String identities) {
                        // This runs asynchronously, so getMid returns null if it is called before
                        // this point.
                        mid = parseMID(identities);
                        Log.d("AEPUtils", "Analytics - MID" + mid);
                    }

                });
            }

        });

    }

    //private constructor to prevent this class from being instantiated
    private AEPUtils() {
    }

    public static void trackAction(final String action, final Map<String, String> data) {
        MobileCore.trackAction(action, data);
    }

    public static void trackState(final String state, final Map<String, String> data) {
        MobileCore.trackState(state, data);
    }

    public static void trackLocation(final Location location, final Map<String, String> data) {

        if (location == null) {
            Log.d("AEPUtils",  "Analytics - trackLocation failed, invalid location specified");
            return;
        }

        // The format uses a space sign flag, zero padding, width 11 and six decimals. For example,
        // 40.712776 becomes " 040.712776" and -73.935242 becomes "-073.935242".
        String latitudeString = String.format(Locale.US, "% 011.6f", location.getLatitude());
        String longitudeString = String.format(Locale.US, "% 011.6f", location.getLongitude());

        Map<String, String> finalData = new HashMap<>();
        if (data != null) {
            finalData.putAll(data);
        }
        // Piece a is the sign, three integer digits and the first decimal, so "-073.935242" gives
        // "-073.9". Piece b is the next two decimals ("35") and piece c the two after that ("24").
        // The sixth decimal is never sent.
        finalData.put(DEV_CONTEXTDATA_LOC_LAT_A, latitudeString.substring(0, 6).trim());
        finalData.put(DEV_CONTEXTDATA_LOC_LAT_B, latitudeString.substring(6, 8));
        finalData.put(DEV_CONTEXTDATA_LOC_LAT_C, latitudeString.substring(8, 10));
        finalData.put(DEV_CONTEXTDATA_LOC_LONG_A, longitudeString.substring(0, 6).trim());
        finalData.put(DEV_CONTEXTDATA_LOC_LONG_B, longitudeString.substring(6, 8));
        finalData.put(DEV_CONTEXTDATA_LOC_LONG_C, longitudeString.substring(8, 10));

        // Accuracy is sent only when it is present and positive, rounded to whole units, so 12.6
        // becomes "13".
        if (location.hasAccuracy()) {
            if (location.getAccuracy() > 0.0f) {
                finalData.put(DEV_CONTEXTDATA_LOC_ACCURACY, String.format(Locale.US, "%.0f", location.getAccuracy()));
            }
        }
        // The caller's keys are copied first, so the location keys overwrite any caller keys with
        // the same name.
        trackAction("Location", finalData);

    }

    /**
     * Stores the start in seconds as a user profile attribute named after the action. A second
     * start with the same name overwrites the first.
     */
    public static void trackTimedActionStart(final String timedActionName, final Map<String, String> contextData) {
        long startTime = currentTimeSeconds();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(TIMED_ACTION_START_TIME, startTime);
        // Both start fields get the same value, so the in-app time and the total time come out
        // equal.
        dataMap.put(TIMED_ACTION_ADJUST_START_TIME, startTime);
        dataMap.put(TIMED_ACTION_CONTEXT_DATA, contextData);
        UserProfile.updateUserAttribute(timedActionName, dataMap);
    }

    public static void trackTimedActionEnd(final String timedActionName) {
        // The attribute is read asynchronously. If nothing is stored under the name, no action is
        // sent.
        UserProfile.getUserAttributes(Collections.singletonList(timedActionName), new AdobeCallback<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> stringObjectMap) {
                @SuppressWarnings("unchecked")
                Map<String, Object> dataMap = (Map<String, Object>) stringObjectMap.get(timedActionName);
                if (dataMap != null) {
                    trackTimedActionEndInternal(timedActionName, dataMap);
                }
            }
        });
    }

    private static void trackTimedActionEndInternal(final String timedActionName, final Map<String, Object> dataMap) {

        if (dataMap == null) {
            Log.d("AEPUtils", "Analytics - trackTimedActionEnd failed, invalid location specified");
            return;
        }

        @SuppressWarnings("unchecked") Map<String, String> contextData = (Map<String, String>) dataMap.get(TIMED_ACTION_CONTEXT_DATA);
        // Both values are whole epoch seconds from currentTimeSeconds.
        long startTime = (long) dataMap.get(TIMED_ACTION_START_TIME);
        long adjustStartTime = (long) dataMap.get(TIMED_ACTION_ADJUST_START_TIME);

        long endTime = currentTimeSeconds();

        // -1 means there is no adjusted start. That value, and any negative difference, are left
        // out of the context data.
        long timeInApp = -1;
        if (adjustStartTime != -1) {
            timeInApp =  endTime - adjustStartTime;
        }

        long totalTime = endTime - startTime;

        // A negative total, for example after the clock moved back, is not reported.
        if (totalTime >= 0) {
            contextData.put(DEV_CONTEXTDATA_TIME_TOTAL, String.valueOf(totalTime));
        }

        if (timeInApp >= 0) {
            contextData.put(DEV_CONTEXTDATA_TIME_INAPP, String.valueOf(timeInApp));
        }

        // Sent under the timed action's own name. The time keys are added to the context data map
        // read back from the profile.
        trackAction(timedActionName, contextData);

    }

    public static void trackLifetimeValueIncrease(final BigDecimal revenue, final Map<String, String> data) {

        // background arithmetic just to be safe
        Executor executor = Executors.newSingleThreadExecutor();
        // This runs on a new single-thread executor because the work blocks on profile reads, so
        // the caller returns immediately.
        executor.execute(new Runnable() {
            public void run() {
                trackLifetimeValueIncreaseInternal(revenue, data);
            }
        });
    }

    /**
     * synchronized makes read-add-write sequences from this process run one at a time.
     */
    private static synchronized void trackLifetimeValueIncreaseInternal(final BigDecimal revenue, final Map<String, String> data) {
        // Null or negative revenue is rejected. Zero is accepted and still reported.
        if ((revenue == null) || (revenue.signum() == -1)) {
            Log.d("AEPUtils", "Analytics - trackLifetimeValueIncrease failed, invalid amount specified");
            return;
        }

        incrementLifetimeValue(revenue);

        Map<String, String> finalData = new HashMap<>();
        if (data != null) {
            finalData.putAll(data);
        }

        // The amount is read back after the increment. If that read returns null, nothing is sent,
        // even though the increment may already be stored.
        if (getLifetimeValue() != null) {
            finalData.put(DEV_CONTEXTDATA_LTV_AMOUNT, getLifetimeValue().toString());
            finalData.put(DEV_CONTEXTDATA_LTV_INCREASE, revenue.toString());
            trackAction("LifetimeValueIncrease", finalData);
        }
    }

    /**
     * Null or negative input stores "0.00" instead of being ignored. Other values are stored via
     * BigDecimal.toString, so 15.75 is stored as "15.75".
     */
    public static void setLifetimeValue(final BigDecimal revenue) {
        try {
            if ((revenue != null) && (revenue.signum() != -1)) {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, revenue.toString());
            } else {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, "0.00");
            }
        } catch (Exception e) {
            Log.e("AEPUtils", "Analytics - Error updating lifetime value: " + e.getMessage(), e);
        }
    }

    /**
     * Blocks the calling thread, with no timeout, until the profile callback fires. A missing or
     * unparseable value yields 0. Interruption or any other failure, such as a non-string
     * attribute, yields null.
     */
    private static BigDecimal getLifetimeValue() {
        BigDecimal lifeTimeValue;
        try {
             AdobeCallbackFuture<Map<String, Object>> future = new AdobeCallbackFuture<>();
            UserProfile.getUserAttributes(Collections.singletonList(ADB_LIFETIME_VALUE), future);
            Map<String, Object> data = future.get();
            if (data == null) {
                return new BigDecimal("0");
            }
            String lifetimeString = (String) data.get(ADB_LIFETIME_VALUE);
            if (lifetimeString == null) {
                lifetimeString = "0";
            }
            lifeTimeValue = new BigDecimal(lifetimeString);
        } catch (NumberFormatException ex) {
            lifeTimeValue = new BigDecimal("0");
        } catch (Exception e) {
            lifeTimeValue = null;
            Log.e("AEPUtils", "Analytics - Error getting current lifetime value: " + e.getMessage(), e);
        }
        return lifeTimeValue;
    }

    private static void incrementLifetimeValue(final BigDecimal revenue) {
        // The stored value is read before revenue is checked, and a null read skips the increment.
        // For example, "12.50" plus 3.25 stores "15.75".
        BigDecimal currentLifetimeValue = getLifetimeValue();

        if ((revenue == null) || (revenue.signum() == -1)) {
            return;
        }

        if (currentLifetimeValue == null) {
            return;
        }

        BigDecimal newLifetimeValue = currentLifetimeValue.add(revenue);
        setLifetimeValue(newLifetimeValue);
    }

    /**
     *  Blocking wrapper around Identity.appendVisitorInfoForURL(baseUrl, Callback)
     * @param  baseUrl url to append visitorId
     * @return url with visitor info appended to it, or null if the wait was interrupted
     */
    public static String appendToURL(final String baseUrl) {
        // Stays null if the wait is interrupted. The wait itself has no timeout.
        String modifiedUrl = null;
        try {
            // Block on the Identity.appendVisitorInfoForURL Callback
            AdobeCallbackFuture<String> future = new AdobeCallbackFuture<>();
            Identity.appendVisitorInfoForURL(baseUrl, future);
            modifiedUrl = future.get();
        } catch (InterruptedException e) {
            Log.e("AEPUtils", "Analytics - Error getting appendVisitorInfoForURL value: " + e.getMessage(), e);
        }
        return modifiedUrl;
    }

    /**
     * Wrapper method to call method from extensions identity to sync identifiers with authentication level state as Authenticated
     *
     * @param userIdentifiersMap user identifiers to sync, as key-value pairs
     */
    public static void syncIdentifiersWithAuthenticated(final Map<String, String> userIdentifiersMap) {

        // Every identifier in the map is synced with the AUTHENTICATED state.
        Identity.syncIdentifiers(userIdentifiersMap, VisitorID.AuthenticationState.AUTHENTICATED);

    }

    /**
     * Helper AEP method to retrieve content from Target for the given mbox
     *
     * @param mBoxName            mbox name configured in the Target portal
     * @param targetRequestParams additional parameters to be sent to the Target server, may contain multiple key-value pairs.
     * @param defaultContent      default content to be returned in case of errors or empty content from server
     */
    public static void target(final String mBoxName, final Map<String, String> targetRequestParams, final String defaultContent) {

        // Create the target parameters using the builder. Params are optional.
        TargetParameters parameters = new TargetParameters.Builder().parameters(targetRequestParams).build();

        // Create a Target Request using a call back that is called once content is loaded.
        TargetRequest request = new TargetRequest(mBoxName, parameters, defaultContent, new AdobeCallback<String>() {
            @Override
            public void call(String content) {
                // The content is only logged, with the mbox name as the tag. Nothing is returned
                // to the caller.
                Log.d(mBoxName, content);
            }
        });

        // Execute the retrieve location request with the Target extension
        Target.retrieveLocationContent(Collections.singletonList(request), null);

    }

    /**
     * Helper AEP method to retrieve content from Target for the given mbox, sending the order details with the request
     *
     * @param mBoxName            mbox name configured in the Target portal
     * @param orderId             order id
     * @param orderTotal          order total
     * @param orderProductIds     the product ids of the order
     */
    public static void targetOrder(final String mBoxName, final String orderId, double orderTotal, List<String> orderProductIds) {

        // Create a TargetOrder object
        TargetOrder targetOrder = new TargetOrder(orderId, orderTotal, orderProductIds);


        // Create the target parameters using the builder with order details. Params are optional.
        TargetParameters parameters = new TargetParameters.Builder(null).order(targetOrder).build();

        // Create a Target Request using a call back that is called once content is loaded.
        TargetRequest request = new TargetRequest(mBoxName, parameters, null, new AdobeCallback<String>() {
            @Override
            public void call(String content) {
                // The order is sent with no default content and no extra request parameters. The
                // content is only logged.
                Log.d(mBoxName, content);
            }
        });

        // Execute the retrieve location request with the Target extension
        Target.retrieveLocationContent(Collections.singletonList(request), null);

    }

    private static long currentTimeSeconds() {
        // Truncates rather than rounds, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Sets the push token in MobileCore.
     *
     * @param token push token
     */
    public static void setPushIdentifier(final String token) {
        MobileCore.setPushIdentifier(token);
    }

    /**
     * Passes the install referrer to MobileServices.
     *
     * @param  context activity context
     * @param intent intent with referrer attached
     */
    public static void processReferrer(final Context context, final Intent intent) {
        MobileServices.processReferrer(context, intent);
    }

    /**
     * Supplies the advertising identifier; executed on a background thread.
     */
    public interface AdvertisingIdentifierTask {
        /**
         * Called on a background thread. If it throws, the exception is logged and no identifier
         * is set.
         */
        String execute() throws Exception;
    }

    public static void submitAdvertisingIdentifierTask(final AdvertisingIdentifierTask task) {
        // Each submission uses its own new single-thread executor.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    MobileCore.setAdvertisingIdentifier(task.execute());
                } catch (Exception ex) {
                    Log.e("AEPUtils", "Analytics - Error while submitAdvertisingIdentifierTask: " + ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Lifecycle Start
     *
     * @param activity mainActivity
     */
    public static void lifecycleStart(final Activity activity) {
        //Places the start event to AEP MobileCore.lifecycleStart();
        MobileCore.setApplication(activity.getApplication());
        // The application is set again before the lifecycle start. No additional context data is
        // passed.
        MobileCore.lifecycleStart(null);
    }

    /**
     * Lifecycle Pause
     */
    public static void lifecyclePause() {
        //Places the pause event to AEP MobileCore.lifecyclePause();
        MobileCore.lifecyclePause();
    }

    /**
     * Set Mobile Core logging mode based on the given flag.
     *
     * @param isDebug if true generates logs of all levels else logs only errors
     */
    public static void setDebugLogging(final boolean isDebug) {
        if (isDebug) {
            MobileCore.setLogLevel(LoggingMode.DEBUG);
        } else {
            MobileCore.setLogLevel(LoggingMode.ERROR);
        }
    }

    public static String getMid() {
        return mid;
    }

    public static String getVersion() {
        return MobileCore.extensionVersion();
    }

    /**
     * Null values are dropped. Other values go through String.valueOf, so Integer 3 becomes "3".
     * context must not be null.
     */
    @Deprecated
    public static Map<String, String> convertObjectMapToStringMap(final Map<String, Object> context) {

        Map<String, String> finalData = new HashMap<>();

        for (Map.Entry<String, Object> entrySet : context.entrySet()) {
            Object value = entrySet.getValue();
            if (value == null) {
                continue;
            }

            if (value instanceof String) {
                finalData.put(entrySet.getKey(), (String) value);
            } else {
                finalData.put(entrySet.getKey(), String.valueOf(value));
            }
        }

        return finalData;
    }

    /**
     * Returns the value of the first userIDs entry whose type equals "namespaceId", ignoring case.
     * Returns null when nothing matches, when the input is not valid JSON, or when "users" is
     * absent.
     */
    private static String parseMID(final String identities) {

        try {

            JSONObject identitiesJson = new JSONObject(identities);
            JSONArray users = identitiesJson.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.has("userIDs")) {
                    JSONArray userIDs = user.getJSONArray("userIDs");
                    for (int j = 0; j < userIDs.length(); j++) {
                        JSONObject userID = userIDs.getJSONObject(j);
                        if (userID.has("type") && userID.has("value") && "namespaceId".equalsIgnoreCase(userID.getString("type"))) {
                            return userID.getString("value");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Log.e("AEPUtils", "Analytics - Error getting while Parsing MID: " + e.getMessage(), e);
        }

        return null;

    }

    /**
     * Bridge class helper class to convert AdobeCallback to Future
     *
     * @param <T> The type of the object to be returned in the Future
     */
    public static final class AdobeCallbackFuture<T> implements Future<T>, AdobeCallback<T> {

        /**
         * The latch starts at 1 and opens once, on the first call or cancel.
         */
        private volatile T result = null;
        private volatile boolean cancelled = false;

        private final CountDownLatch countDownLatch = new CountDownLatch(1);

        /**
         * Releases any waiting callers and marks the future as cancelled; always returns <code>false</code>
         * <p>
         * {@inheritDoc}
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (isDone()) {
                return false;
            }

            // Waiters released here get whatever result currently holds, which is normally null.
            countDownLatch.countDown();
            cancelled = true;
            return !isDone();
        }

        /**
         * Flag used to determine if the future was cancelled.
         *
         * @return {@code true} if {@link #cancel(boolean)} released the future, {@code false} otherwise
         */
        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Flag to determine if the {@code Future} is complete
         *
         * @return {@code true} if the {@code Future} is complete, {@code false} otherwise
         */
        @Override
        public boolean isDone() {
            return countDownLatch.getCount() == 0;
        }

        /**
         * Get the value for the completed AdobeCallback.call()
         *
         * @return the value contained in the AdobeCallback.call() invocation
         * @throws InterruptedException if this thread is interrupted before the latch reaches 0
         */
        @Override
        public T get() throws InterruptedException {
            countDownLatch.await();
            return this.result;
        }

        /**
         * Get the value for the completed AdobeCallback.call()
         * <p>
         * If the countDown latch count does not reach 0 in the defined period of {@literal timeout} and {@literal units},
         * this method returns the current result, which may be null.
         *
         * @param timeout the maximum amount of time to wait
         * @param units   the units to measure the timeout in
         * @return the value contained in the AdobeCallback.call() invocation
         * @throws InterruptedException if this thread is interrupted before the latch reaches 0
         */
        @Override
        public T get(long timeout, TimeUnit units) throws InterruptedException {
            // On timeout this returns the current result with no signal, so a timeout and a null
            // result look the same.
            countDownLatch.await(timeout, units);
            return result;
        }

        @Override
        public void call(final T result) {
            // result is written before the countdown, so released waiters see it. A later call
            // overwrites result but cannot count the latch down again.
            this.result = result;
            countDownLatch.countDown();
        }

    }

}
