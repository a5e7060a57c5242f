package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.config.Permissions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppUpdate;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Static helpers shared by the whole app: JSON conversion, stored-value helpers (cookie, e-mail,
 * chosen restaurant, site settings), request bodies, formatting, location and network checks,
 * and the common dialogs. {@code utils.ui.CommonUtils} and {@code ReservationUtils} extend it.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    /** Alias of the key the signed-in user's credentials are encrypted with. */
    private static final String CREDENTIAL_KEY_ALIAS = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final String SET_COOKIE = "Set-Cookie";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType XML_MEDIA_TYPE = MediaType.parse("application/xml; charset=utf-8");
    private static final MediaType SOAP_MEDIA_TYPE = MediaType.parse("text/xml; charset=utf-8");
    private static final String PLAY_STORE_APP_URI = "market://details?id=";
    private static final String PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    private static final double METERS_PER_MILE = 1609.344;
    private static final String ELLIPSES = "...";
    private static final String SPANISH_LANGUAGE = "es";

    /**
     * The app's display languages.
     */
    public enum LanguageType {
        ENGLISH,
        SPANISH
    }

    /**
     * Told when {@link #expandOrCollapse} has finished.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * Drops emoji and other pictographs (surrogate pairs and symbol characters) from typed text.
     */
    public static final InputFilter EMOJI_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            boolean emoji = type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                    || c == '\u200D' || c == '\uFE0F';
            if (emoji) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    };

    private static final Gson GSON = new Gson();

    private static Application sApplication;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    private static AlertDialog sAppCriticalDialog;

    protected CommonUtils() {
    }

    // ------------------------------------------------------------------ current activity

    /**
     * Starts following the app's activities, once, from any context of the app. Every stored-value
     * access passes through here, so tracking starts with the app's first screen.
     */
    static synchronized void trackActivities(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && sCurrentActivity.get() == null) {
            sCurrentActivity = new WeakReference<>((Activity) context);
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application && appContext != sApplication) {
            sApplication = (Application) appContext;
            sApplication.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /**
     * @return the activity in front (the last one created, started or resumed and not yet
     * destroyed), or null before the app shows one
     */
    public static Activity getActivity() {
        return sCurrentActivity.get();
    }

    /**
     * @return the application, once any app context has passed through this class
     */
    public static Context getApplicationContext() {
        return sApplication;
    }

    /**
     * @return the activity behind a context (unwrapping context wrappers), or null
     */
    public static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sCurrentActivity.get() == activity) {
                sCurrentActivity = new WeakReference<>(null);
            }
        }
    }

    // ------------------------------------------------------------------ text and objects

    /**
     * @return true for null, "" and the text "null" (any case)
     */
    public static boolean isEmptyTextOrNull(String text) {
        return text == null || text.length() == 0 || text.equalsIgnoreCase("null");
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Parses JSON into a class.
     *
     * @return null for null or empty text
     * @throws JsonSyntaxException when the text is not JSON of that shape
     */
    public static <T> T convertJsonToClass(String json, Class<T> classRef) throws JsonSyntaxException {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, classRef);
    }

    /**
     * Parses a service reply into a class; a reply that is not JSON is decrypted first (see
     * {@link #decryptMessage}).
     *
     * @return null when the reply is empty or unreadable
     */
    public static <T> T convertResponseStringToJsonClass(String response, Class<T> classRef) {
        if (isEmptyTextOrNull(response)) {
            return null;
        }
        String json = response;
        try {
            new JSONObject(response);
        } catch (JSONException notJson) {
            try {
                json = CustomCryptoManager.getInstance().decryptMessage(response);
            } catch (GeneralSecurityException e) {
                LOG.e(TAG, "Reply is neither JSON nor an encrypted message", e);
                return null;
            }
        }
        try {
            return convertJsonToClass(json, classRef);
        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Reply does not match " + classRef.getSimpleName(), e);
            return null;
        }
    }

    public static String convertClassToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return a deep copy made through JSON, or null for null
     */
    public static <T> T cloneObject(T object, Class<T> classRef) {
        if (object == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJson(object), classRef);
    }

    /**
     * @return a new list of deep copies (made through JSON), or null for null
     */
    public static <T> List<T> cloneArray(List<T> list, Class<T> classRef) {
        if (list == null) {
            return null;
        }
        List<T> copy = new ArrayList<>(list.size());
        for (T item : list) {
            copy.add(cloneObject(item, classRef));
        }
        return copy;
    }

    /**
     * Reads a JSON file from the app's assets into a class.
     *
     * @return null when the file is missing or unreadable
     */
    public static <T> T convertStreamToJsonClass(Context context, String assetName, Class<T> classRef) {
        try (InputStream in = context.getAssets().open(assetName);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, classRef);
        } catch (IOException | JsonSyntaxException e) {
            LOG.e(TAG, "Cannot read asset " + assetName, e);
            return null;
        }
    }

    /**
     * "summer-grill-specials" becomes "Summer Grill Specials".
     */
    public static String convertDashSeparatedStringToWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder words = new StringBuilder();
        for (String part : text.split(Constants.HYPHON)) {
            if (part.isEmpty()) {
                continue;
            }
            if (words.length() > 0) {
                words.append(Constants.SPACE);
            }
            words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return words.toString();
    }

    /**
     * @return the text cut to maxLength characters with "..." at the end when it is longer
     */
    public static String getEllipsesText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength)).trim() + ELLIPSES;
    }

    /**
     * URL-encodes text as UTF-8 (spaces become "+").
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, Constants.DEFAULT_CHARACTER_ENCODING);
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "Cannot encode", e);
            return text;
        }
    }

    /**
     * Ten digits become "(555) 010-0100"; an 11-digit number starting with 1 loses the 1 first.
     * Anything else comes back as given.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String digits = phoneNumber.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            return phoneNumber;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /**
     * A nine-digit US zip "123456789" becomes "12345-6789"; other zips come back trimmed.
     */
    public static String displayFormattedZipCode(String zipCode) {
        if (zipCode == null) {
            return null;
        }
        String trimmed = zipCode.trim();
        if (trimmed.matches("\\d{9}")) {
            return trimmed.substring(0, 5) + Constants.HYPHON + trimmed.substring(5);
        }
        return trimmed;
    }

    /**
     * Rounds a minute up to the next step, e.g. 7 with step 15 gives 15 and 15 gives 30. A step of
     * 0 gives 0.
     */
    public static int getRoundUpMinute(int minute, int step) {
        if (step != 0) {
            return step - (minute % step) + minute;
        }
        return 0;
    }

    /**
     * Formats a calendar's moment with a pattern (US locale) in a time zone.
     *
     * @param timeZone zone id; null or empty keeps the calendar's own zone
     */
    public static String calendarFormattedToString(Calendar calendar, String pattern, String timeZone) {
        if (calendar == null) {
            return null;
        }
        SimpleDateFormatterUS format = new SimpleDateFormatterUS(pattern);
        format.setTimeZone(isEmptyTextOrNull(timeZone) ? calendar.getTimeZone() : TimeZone.getTimeZone(timeZone));
        return format.format(calendar.getTime());
    }

    /**
     * Whether now, in the restaurant's time zone, is between two times of day ("HH:mm:ss", or
     * "HH:mm"); a closing time before the opening time runs past midnight.
     *
     * @throws ParseException when a time cannot be read
     */
    public static boolean checkWaitlistHourAgaintsTimezone(String startTime, String endTime, String timeZone)
            throws ParseException {
        int start = minuteOfDay(startTime);
        int end = minuteOfDay(endTime);
        Calendar now = Calendar.getInstance(isEmptyTextOrNull(timeZone) ? TimeZone.getDefault()
                : TimeZone.getTimeZone(timeZone));
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (end >= start) {
            return current >= start && current < end;
        }
        return current >= start || current < end;
    }

    private static int minuteOfDay(String time) throws ParseException {
        if (time == null) {
            throw new ParseException("No time", 0);
        }
        String pattern = time.trim().length() > 5 ? "HH:mm:ss" : "HH:mm";
        SimpleDateFormatterUS format = new SimpleDateFormatterUS(pattern);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(format.parse(time.trim()));
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * The tip base: the subtotal, plus tax and delivery fee when the site settings count them.
     */
    public static float getTotalPaymentForTip(float subTotal, float tax, float deliveryFee,
                                              boolean includeTax, boolean includeDeliveryFee) {
        float total = subTotal;
        if (includeTax) {
            total += tax;
        }
        if (includeDeliveryFee) {
            total += deliveryFee;
        }
        return total;
    }

    public static void printStackTrace(Throwable throwable, Class<?> source) {
        LOG.e(source != null ? source.getSimpleName() : TAG, Constants.EXCEPTION_PREFIX, throwable);
    }

    /**
     * Logs a message from the main thread: at once when called there, otherwise posted to it, so
     * the entry lines up with what the screens log.
     */
    public static void logFromMainThread(Context context, final String tag, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LOG.d(tag, message);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> LOG.d(tag, message));
        }
    }

    // ------------------------------------------------------------------ locale

    /**
     * @return the locale the app's resources use
     */
    @SuppressWarnings("deprecation")
    public static Locale getCurrentLocale(Context context) {
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!configuration.getLocales().isEmpty()) {
                    return configuration.getLocales().get(0);
                }
            } else if (configuration.locale != null) {
                return configuration.locale;
            }
        }
        return Locale.getDefault();
    }

    public static LanguageType getCurrentLanguage(Context context) {
        return SPANISH_LANGUAGE.equalsIgnoreCase(getCurrentLocale(context).getLanguage())
                ? LanguageType.SPANISH : LanguageType.ENGLISH;
    }

    /**
     * Switches the app's resources to a language ("en", "es") and records it in
     * {@link PreferenceManager#LANGUAGE}.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        if (context == null || isEmptyTextOrNull(language)) {
            return;
        }
        Locale locale = new Locale(language, Constants.US);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != resources) {
            Resources appResources = appContext.getResources();
            Configuration appConfiguration = new Configuration(appResources.getConfiguration());
            appConfiguration.setLocale(locale);
            appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
        }
        PreferenceManager.LANGUAGE.setIntegerValue(context, SPANISH_LANGUAGE.equalsIgnoreCase(language)
                ? Permissions.LANGUAGE_SPANISH.getValue() : Permissions.LANGUAGE_ENGLISH.getValue());
    }

    // ------------------------------------------------------------------ stored values

    /**
     * @return the stored site settings, or null when none are stored yet
     */
    public static SiteConfigModel getSiteConfig(Context context) {
        try {
            return convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Stored site settings unreadable", e);
            return null;
        }
    }

    /**
     * Keeps the cookies a reply sets: each "Set-Cookie" header replaces the stored cookie of the
     * same name; a cookie set to expire is removed. The result is stored, as a "Cookie" header
     * value, in {@link PreferenceManager#SAVED_APP_COOKIE}.
     */
    public static void saveLatestCookie(Context context, Headers headers) {
        if (context == null || headers == null) {
            return;
        }
        List<String> setCookies = headers.values(SET_COOKIE);
        if (setCookies.isEmpty()) {
            return;
        }
        Map<String, String> cookies = parseCookieHeader(PreferenceManager.SAVED_APP_COOKIE.getStringValue(context));
        for (String setCookie : setCookies) {
            String[] attributes = setCookie.split(";");
            String pair = attributes[0].trim();
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String name = pair.substring(0, equals).trim();
            String value = pair.substring(equals + 1).trim();
            boolean expired = value.isEmpty();
            for (int i = 1; i < attributes.length; i++) {
                String attribute = attributes[i].trim().toLowerCase(Locale.US);
                if (attribute.startsWith("max-age=")) {
                    try {
                        expired |= Long.parseLong(attribute.substring("max-age=".length()).trim()) <= 0;
                    } catch (NumberFormatException ignored) {
                        // An unreadable max-age leaves the cookie as a session cookie.
                    }
                }
            }
            if (expired) {
                cookies.remove(name);
            } else {
                cookies.put(name, value);
            }
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(context, header.toString());
    }

    private static Map<String, String> parseCookieHeader(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (isEmptyTextOrNull(header)) {
            return cookies;
        }
        for (String pair : header.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return cookies;
    }

    /**
     * Decrypts an encrypted service reply (see {@link CustomCryptoManager}).
     *
     * @throws GeneralSecurityException when the text is not an encrypted message
     */
    public static String decryptMessage(String message, Context context) throws GeneralSecurityException {
        return CustomCryptoManager.getInstance().decryptMessage(message);
    }

    /**
     * A service request body made from a model (or from JSON text): its JSON, or, when message
     * encryption is on
     * ({@link PreferenceManager#CONFIG_MSG_ENCRYPTION_ENABLED}), that JSON encrypted by
     * {@link CustomCryptoManager} and sent as XML content.
     */
    public static RequestBody getRequestBody(Context context, Object model) {
        String json = isJsonText(model) ? (String) model : convertClassToJson(model);
        if (context != null && PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
            try {
                return RequestBody.create(XML_MEDIA_TYPE, CustomCryptoManager.getInstance().encryptMessage(json));
            } catch (GeneralSecurityException e) {
                LOG.e(TAG, "Cannot encrypt the request; sending it as JSON", e);
            }
        }
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    /**
     * @return whether the model is already JSON text (an object or an array)
     */
    private static boolean isJsonText(Object model) {
        if (!(model instanceof String)) {
            return false;
        }
        String text = ((String) model).trim();
        return text.startsWith("{") || text.startsWith("[");
    }

    /**
     * A request body of XML text (SOAP calls).
     */
    public static RequestBody getRequestBodyXML(Context context, String xml) {
        return RequestBody.create(SOAP_MEDIA_TYPE, xml == null ? "" : xml);
    }

    /**
     * @return the signed-in user's e-mail (stored encrypted), or "" when none is stored or it
     * cannot be read
     */
    public static String getEmail(Context context) {
        String stored = PreferenceManager.USER_EMAIL.getStringValue(context);
        if (isEmptyTextOrNull(stored)) {
            return "";
        }
        try {
            return SimpleCrypto.getInstance().decrypt(context, CREDENTIAL_KEY_ALIAS, stored);
        } catch (GeneralSecurityException e) {
            LOG.e(TAG, "Stored e-mail unreadable", e);
            return "";
        }
    }

    /**
     * The restaurant to use: the current one, else the favourite one, else the nearest one.
     *
     * @return its JSON, or null when none of them holds a restaurant
     */
    public static String getHierarchicalRestaurant(Context context) {
        PreferenceManager[] order = {PreferenceManager.CURRENT_RESTAURANT,
                PreferenceManager.PREFERRED_RESTAURANT, PreferenceManager.NEAREST_RESTAURANT};
        for (PreferenceManager preference : order) {
            String json = preference.getStringValue(context);
            if (!isEmptyTextOrNull(json) && json.trim().startsWith("{")) {
                return json;
            }
        }
        return null;
    }

    /**
     * Makes a restaurant the current one (kept until the user picks another).
     */
    public static void setStickyRestaurant(Context context, RestaurantDetail restaurantDetail) {
        if (context == null || restaurantDetail == null) {
            return;
        }
        storeCurrentRestaurant(context, convertClassToJson(restaurantDetail), restaurantDetail.getId());
    }

    /**
     * Makes a restaurant, given as JSON, the current one.
     */
    public static void setStickyRestaurant(Context context, String restaurantJson) {
        if (context == null || isEmptyTextOrNull(restaurantJson)) {
            return;
        }
        RestaurantDetail restaurantDetail = readRestaurant(restaurantJson);
        if (restaurantDetail != null) {
            storeCurrentRestaurant(context, restaurantJson, restaurantDetail.getId());
        }
    }

    /**
     * Keeps a restaurant as the current one only while it is open for business: one whose closing
     * date has passed is cleared from the current restaurant again.
     */
    public static void setStickyClosedRestaurant(Context context, String restaurantJson) {
        RestaurantDetail restaurantDetail = readRestaurant(restaurantJson);
        if (context == null || restaurantDetail == null) {
            return;
        }
        boolean closed = restaurantDetail.getCloseDate() != null
                && restaurantDetail.getCloseDate().getTime() <= System.currentTimeMillis();
        if (closed) {
            String currentId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(context);
            if (currentId == null || currentId.equals(restaurantDetail.getId())) {
                PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, null);
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(context, null);
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(context, false);
            }
        } else {
            storeCurrentRestaurant(context, restaurantJson, restaurantDetail.getId());
        }
    }

    private static RestaurantDetail readRestaurant(String restaurantJson) {
        try {
            return convertJsonToClass(restaurantJson, RestaurantDetail.class);
        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Not a restaurant", e);
            return null;
        }
    }

    private static void storeCurrentRestaurant(Context context, String restaurantJson, String restaurantId) {
        PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, restaurantJson);
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(context, restaurantId);
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(context, true);
    }

    /**
     * Stores the brand-wide message of the site settings in
     * {@link PreferenceManager#BRAND_HOLIDAY_MESSAGE} while today is within its dates; otherwise
     * clears it.
     */
    public static void setBrandHolidayPreferences(Context context, RestaurantHourInfo messagesInfo) {
        String message = null;
        if (messagesInfo != null) {
            long now = System.currentTimeMillis();
            Long start = messagesInfo.getStartDate() != null ? messagesInfo.getStartDate().getTime() : null;
            Long end = messagesInfo.getEndDate() != null ? messagesInfo.getEndDate().getTime() : null;
            boolean current = (start == null || start <= now) && (end == null || now <= end);
            if (current) {
                message = !isEmptyTextOrNull(messagesInfo.getMessage()) ? messagesInfo.getMessage()
                        : messagesInfo.getMessageDefault();
            }
        }
        PreferenceManager.BRAND_HOLIDAY_MESSAGE.setStringValue(context, isEmptyTextOrNull(message) ? null : message);
    }

    /**
     * Stores the site-wide closed dates (MM/dd/yyyy) in
     * {@link PreferenceManager#GLOBAL_HOLIDAY_DATES}, comma-separated.
     */
    public static void setPreferenceHoliday(Context context, List<String> closedDays) {
        if (closedDays == null || closedDays.isEmpty()) {
            PreferenceManager.GLOBAL_HOLIDAY_DATES.setStringValue(context, null);
            return;
        }
        List<String> dates = new ArrayList<>();
        for (String day : closedDays) {
            if (!isEmptyTextOrNull(day)) {
                dates.add(day.trim());
            }
        }
        PreferenceManager.GLOBAL_HOLIDAY_DATES.setStringValue(context, TextUtils.join(Constants.COMMA, dates));
    }

    /**
     * Clears what belongs to the signed-in user: session, cookie, profile, stored credentials,
     * favourites, reservations and order history. When fingerprint sign-in is on, the e-mail and
     * password it needs are kept so the user can sign in again with a fingerprint.
     */
    public static void resetDataAfterLogout(Context context) {
        if (context == null) {
            return;
        }
        boolean keepFingerprint = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(context);
        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(context, false);
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(context, false);
        PreferenceManager[] userValues = {
                PreferenceManager.LOGIN_SESSION_TIME,
                PreferenceManager.SAVED_APP_COOKIE,
                PreferenceManager.USER_PROFILE,
                PreferenceManager.PREF_USERID,
                PreferenceManager.EP,
                PreferenceManager.SUID,
                PreferenceManager.LOGIN_TYPE,
                PreferenceManager.LOGIN_METHOD,
                PreferenceManager.FAVORITE_MENU_ID,
                PreferenceManager.LOYALTY_POINTS_NUMBER,
                PreferenceManager.RESERVATION_PROFILE,
                PreferenceManager.ORDER_HISTORY_LIST,
                PreferenceManager.ORDER_LIST_TIMESTAMP,
                PreferenceManager.PREFERRED_RESTAURANT,
                PreferenceManager.PREFERRED_RESTAURANT_ID,
                PreferenceManager.SR_MENU_RECOMMENDATION_LIST,
                PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST,
                PreferenceManager.IS_RE_AUTHENTICATION
        };
        for (PreferenceManager value : userValues) {
            value.clear(context);
        }
        if (!keepFingerprint) {
            PreferenceManager.USER_EMAIL.clear(context);
            PreferenceManager.FINGERPRINT_USER.clear(context);
            PreferenceManager.IS_SOCIAL_LOGIN.clear(context);
        }
    }

    // ------------------------------------------------------------------ site settings

    public static boolean isFullAVSEnabled(Context context) {
        SiteConfigModel siteConfig = getSiteConfig(context);
        return siteConfig != null && siteConfig.isAppRsaEnabled() && !isEmptyTextOrNull(siteConfig.getFullAVSmerchantID());
    }

    public static String getFullAVSmerchantID(Context context) {
        SiteConfigModel siteConfig = getSiteConfig(context);
        return siteConfig != null ? siteConfig.getFullAVSmerchantID() : null;
    }

    public static String getPartialAVSmerchantID(Context context) {
        SiteConfigModel siteConfig = getSiteConfig(context);
        return siteConfig != null ? siteConfig.getPartialAVSmerchantID() : null;
    }

    /**
     * @return whether the list holds a favourite of the given site
     */
    public static boolean isHaveFavoriteMenuForRestaurant(List<?> favoriteMenus, String siteId) {
        if (favoriteMenus == null || siteId == null) {
            return false;
        }
        for (Object item : favoriteMenus) {
            if (item instanceof UserInfoFavoriteMenu) {
                String itemSite = ((UserInfoFavoriteMenu) item).getSiteId();
                if (itemSite != null && itemSite.contains(siteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the catering-delivery entry, except in the apps of the brands that have no catering
     * delivery (the same two apps that hide the waitlist information).
     */
    public static void handleCateringDeliveryButton(String appId, View cateringButton) {
        if (cateringButton == null) {
            return;
        }
        boolean offered = appId != null
                && !appId.equalsIgnoreCase(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.BB_APP_ID)
                && !appId.equalsIgnoreCase(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.S52_APP_ID);
        cateringButton.setVisibility(offered ? View.VISIBLE : View.GONE);
    }

    /**
     * Payload of a card tokeniser request (see {@link PayeezyPayload}): the card number and CVV
     * are encrypted with the tokeniser's RSA public key; the rest is plain.
     */
    public static PayeezyRequestModel generatePayeezyRequestPayload(RSATokenModel rsaToken, String cardType,
                                                                    String cardholderName, String cardNumber,
                                                                    String cardToken, String cvv, String month,
                                                                    String year, String zipCode, String addressLine,
                                                                    String city, String state, String country,
                                                                    String tokenType) {
        return PayeezyPayload.build(rsaToken, cardType, cardholderName, cardNumber, cardToken, cvv, month, year,
                zipCode, addressLine, city, state, country, tokenType);
    }

    /**
     * @return "line one, city, state zip" of a restaurant, or "" without one
     */
    public static String getRestaurantAddress(RestaurantDetail restaurantDetail) {
        if (restaurantDetail == null || restaurantDetail.getAddress() == null) {
            return "";
        }
        RestaurantAddress address = restaurantDetail.getAddress();
        StringBuilder text = new StringBuilder();
        if (!isEmptyTextOrNull(address.getLineOne())) {
            text.append(address.getLineOne());
        }
        if (!isEmptyTextOrNull(address.getCity())) {
            text.append(text.length() > 0 ? Constants.COMMA + Constants.SPACE : "").append(address.getCity());
        }
        if (!isEmptyTextOrNull(address.getState())) {
            text.append(text.length() > 0 ? Constants.COMMA + Constants.SPACE : "").append(address.getState());
        }
        if (!isEmptyTextOrNull(address.getZipCode())) {
            text.append(Constants.SPACE).append(displayFormattedZipCode(address.getZipCode()));
        }
        return text.toString().trim();
    }

    // ------------------------------------------------------------------ app version

    /**
     * Compares the running version with the update settings.
     *
     * @return {@link Constants#FORCE_UPDATE} when it is below the minimum version,
     * {@link Constants#NOTIFY_UPDATE} when it is below the latest version, otherwise
     * {@link Constants#NO_UPDATE}
     */
    public static int appUpdateStatus(Context context, AppUpdate appUpdate) {
        if (context == null || appUpdate == null) {
            return Constants.NO_UPDATE;
        }
        String running = runningVersion(context);
        if (running == null) {
            return Constants.NO_UPDATE;
        }
        if (!isEmptyTextOrNull(appUpdate.getMinimumVersion())
                && compareVersions(running, appUpdate.getMinimumVersion()) < 0) {
            return Constants.FORCE_UPDATE;
        }
        if (!isEmptyTextOrNull(appUpdate.getLatestVersion())
                && compareVersions(running, appUpdate.getLatestVersion()) < 0) {
            return Constants.NOTIFY_UPDATE;
        }
        return Constants.NO_UPDATE;
    }

    private static String runningVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, "Own package not found", e);
            return null;
        }
    }

    /**
     * Compares dotted versions number by number ("1.10" is above "1.9"); missing parts count as
     * 0 and any non-digits in a part are ignored.
     */
    static int compareVersions(String first, String second) {
        String[] a = first.trim().split("\\.");
        String[] b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0;
            long y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Offers the update: "Update" opens the store page of the package, "Later" closes.
     */
    public static void showNotifyUpdateDialog(final Context context, String message, final String packageName) {
        final TalrinoDialog dialog = new TalrinoDialog(context);
        dialog.createDialog(context.getString(R.string.update_available_title), message,
                context.getString(R.string.update), context.getString(R.string.update_later_button));
        dialog.setOnPositiveButtonClickListener(v -> {
            dialog.dismiss();
            openStorePage(context, packageName);
        });
        dialog.show();
    }

    /**
     * Requires the update: the only button opens the store page; the dialog cannot be closed.
     */
    public static void showForceUpdateDialog(final Context context, String message, final String packageName) {
        final TalrinoDialog dialog = new TalrinoDialog(context);
        dialog.createDialog(context.getString(R.string.update_required_title), message,
                context.getString(R.string.update), null);
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(v -> openStorePage(context, packageName));
        dialog.show();
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_APP_URI + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_WEB_URL + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e1) {
                LOG.e(TAG, "No app can open the store page", e1);
            }
        }
    }

    /**
     * Shows the blocking notice of the app's maintenance ("critical") mode. Its only button
     * closes the app's screens. One such notice is shown at a time.
     *
     * @param message    the notice
     * @param buttonText the button text; the default close text when empty
     */
    public static void showAppCriticalDialog(final Context context, String message, String buttonText) {
        dismissAppCriticalDialog();
        final Activity activity = findActivity(context) != null ? findActivity(context) : getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String button = isEmptyTextOrNull(buttonText) ? activity.getString(R.string.ok_button) : buttonText;
        sAppCriticalDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialogInterface, which) -> {
                    dismissAppCriticalDialog();
                    activity.finishAffinity();
                })
                .create();
        sAppCriticalDialog.show();
    }

    public static void dismissAppCriticalDialog() {
        if (sAppCriticalDialog != null) {
            try {
                if (sAppCriticalDialog.isShowing()) {
                    sAppCriticalDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                LOG.d(TAG, "Critical notice window already gone");
            }
            sAppCriticalDialog = null;
        }
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Tells the user the stored sign-in could not be used and that they must sign in again.
     */
    public static void showForceLoginDialog(Context context) {
        if (context == null) {
            return;
        }
        Context dialogContext = findActivity(context) != null ? context : getActivity();
        if (dialogContext == null) {
            return;
        }
        TalrinoDialog dialog = new TalrinoDialog(dialogContext);
        dialog.createDialog(dialogContext.getString(R.string.relogin_title),
                dialogContext.getString(R.string.relogin_message), dialogContext.getString(R.string.ok_button), null);
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The general "service unavailable" notice.
     */
    public static void showServiceOffDialog(Context context) {
        if (context == null) {
            return;
        }
        showServiceOffDialog(context, context.getString(R.string.service_off_message));
    }

    /**
     * A service error with the server's message (the general notice when the message is empty).
     */
    public static void showServiceOffDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        showServiceOffDialog(context, message, context.getString(R.string.error_title));
    }

    public static void showServiceOffDialog(Context context, String message, String title) {
        showServiceOffDialog(context, message, title, null);
    }

    /**
     * @param onOk run when OK is tapped (after the dialog closes); null only closes
     */
    public static void showServiceOffDialog(Context context, String message, String title, View.OnClickListener onOk) {
        showServiceOffDialog(context, message, title, onOk, null, true);
    }

    /**
     * @param cancelable whether BACK or a touch outside may close it
     */
    public static void showServiceOffDialog(Context context, String message, String title, View.OnClickListener onOk,
                                            boolean cancelable) {
        showServiceOffDialog(context, message, title, onOk, null, cancelable);
    }

    /**
     * @param onKey gets key presses while shown (e.g. to handle BACK)
     */
    public static void showServiceOffDialog(Context context, String message, String title,
                                            final View.OnClickListener onOk, DialogInterface.OnKeyListener onKey,
                                            boolean cancelable) {
        if (context == null) {
            return;
        }
        String text = isEmptyTextOrNull(message) ? context.getString(R.string.service_off_message) : message;
        final TalrinoDialog dialog = new TalrinoDialog(context);
        dialog.createDialog(title, text, context.getString(R.string.ok_button), null);
        dialog.setCancelAble(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (onKey != null) {
            dialog.setOnBackButtonClickListener(onKey);
        }
        dialog.setOnPositiveButtonClickListener(v -> {
            dialog.dismiss();
            if (onOk != null) {
                onOk.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * The notice for a request the server could not complete (e.g. a payment step).
     */
    public static void showServiceFailureAlert(Context context) {
        if (context == null) {
            return;
        }
        showServiceOffDialog(context, context.getString(R.string.unable_to_process_error_message),
                context.getString(R.string.error_title));
    }

    /**
     * The notice shown when there is no network connection.
     */
    public static void showNoNetworkConnectivityAlert(Context context) {
        if (context == null) {
            return;
        }
        showServiceOffDialog(context, context.getString(R.string.offline_msg), context.getString(R.string.offline_mode));
    }

    /**
     * The notice that the restaurant does not take to-go orders now.
     */
    public static void showDialogNotAvailableOrderTogo(Context context, String message) {
        if (context == null) {
            return;
        }
        showServiceOffDialog(context, message, context.getString(R.string.unavailable_order_togo));
    }

    /**
     * A plain two-button dialog. A button without text is left out; a null listener just closes.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveText,
                                  String negativeText, DialogInterface.OnClickListener onPositive,
                                  DialogInterface.OnClickListener onNegative) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!isEmptyTextOrNull(title)) {
            builder.setTitle(title);
        }
        if (!isEmptyTextOrNull(message)) {
            builder.setMessage(message);
        }
        if (!isEmptyTextOrNull(positiveText)) {
            builder.setPositiveButton(positiveText, onPositive);
        }
        if (!isEmptyTextOrNull(negativeText)) {
            builder.setNegativeButton(negativeText, onNegative);
        }
        builder.show();
    }

    // ------------------------------------------------------------------ device

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        @SuppressWarnings("deprecation")
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * @return whether location is switched on (GPS or network provider)
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return whether fine or coarse location has been granted
     */
    public static boolean isLocationPermissionGranted(Context context) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the dialler with the restaurant's number.
     */
    public static void makeCall(Context context, RestaurantDetail restaurantDetail) {
        if (context == null || restaurantDetail == null || isEmptyTextOrNull(restaurantDetail.getPhoneNumber())) {
            return;
        }
        String digits = restaurantDetail.getPhoneNumber().replaceAll("[^0-9+]", "");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + digits));
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "No dialler", e);
        }
    }

    /**
     * Directions to a place: in the maps app when it is installed, otherwise in a browser.
     *
     * @param address shown as the destination when coordinates are missing
     */
    public static Intent getDirectionsIntent(Context context, Double latitude, Double longitude, String address) {
        String destination = (latitude != null && longitude != null)
                ? latitude + Constants.COMMA + longitude
                : encode(address == null ? "" : address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MAP_BASE_URL + destination));
        if (context != null && isPackageInstalled(context, Constants.GOOGLE_MAPS_PACKAGE_NAME)) {
            intent.setPackage(Constants.GOOGLE_MAPS_PACKAGE_NAME);
        }
        return intent;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return straight-line distance in miles ("2.4") from the device's last known position, or
     * "" when either position is unknown
     */
    public static String getDistance(Context context, Double latitude, Double longitude) {
        if (context == null || latitude == null || longitude == null) {
            return "";
        }
        Location current = GPSUtils.getInstance(context).getCurrentLocation();
        if (current == null) {
            return "";
        }
        float[] meters = new float[1];
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), latitude, longitude, meters);
        return String.format(Locale.US, "%.1f", meters[0] / METERS_PER_MILE);
    }

    /**
     * Looks a place (a zip code, a city, an address) up with the platform geocoder.
     *
     * @return the matches, or an empty list when none or when the geocoder is unavailable
     */
    @SuppressWarnings("deprecation")
    public static List<Address> getGeoAddressList(Context context, String place) {
        if (context == null || isEmptyTextOrNull(place) || !Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocationName(place.trim(), 5);
            return addresses != null ? addresses : new ArrayList<>();
        } catch (IOException | IllegalArgumentException e) {
            LOG.e(TAG, "Geocoding failed for " + place, e);
            return new ArrayList<>();
        }
    }

    /**
     * Looks a zip code up; only matches that carry a postal code are kept.
     */
    public static List<Address> updateLocationsFromZipCode(Context context, String zipCode) {
        List<Address> matches = new ArrayList<>();
        for (Address address : getGeoAddressList(context, zipCode)) {
            if (address != null && (address.getPostalCode() != null || address.hasLatitude())) {
                matches.add(address);
            }
        }
        return matches;
    }

    /**
     * @return the addresses at a position, or an empty list
     */
    @SuppressWarnings("deprecation")
    public static List<Address> getZipCodeFromLatLng1(Context context, double latitude, double longitude) {
        if (context == null || !Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 5);
            return addresses != null ? addresses : new ArrayList<>();
        } catch (IOException | IllegalArgumentException e) {
            LOG.e(TAG, "Reverse geocoding failed", e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the zip code at a position, or "" when unknown
     */
    public static String getZipCodeFromLatLng(Context context, Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return "";
        }
        for (Address address : getZipCodeFromLatLng1(context, latitude, longitude)) {
            if (address != null && !isEmptyTextOrNull(address.getPostalCode())) {
                return address.getPostalCode();
            }
        }
        return "";
    }

    /**
     * Geocodes a place into the keys {@link Constants#KEY_LATITUDE}, {@link Constants#KEY_LONGITUDE},
     * {@link Constants#KEY_ZIPCODE} and {@link Constants#KEY_CITYNAME}.
     *
     * @return the map; null when the place is not found
     */
    public static Map<String, String> getLatLngMapFromAddress(Context context, String place) {
        Map<String, String> result = new HashMap<>();
        List<Address> addresses = getGeoAddressList(context, place);
        for (Address address : addresses) {
            if (address != null && address.hasLatitude() && address.hasLongitude()) {
                result.put(Constants.KEY_LATITUDE, String.valueOf(address.getLatitude()));
                result.put(Constants.KEY_LONGITUDE, String.valueOf(address.getLongitude()));
                result.put(Constants.KEY_ZIPCODE, address.getPostalCode());
                result.put(Constants.KEY_CITYNAME, address.getLocality());
                break;
            }
        }
        return result.isEmpty() ? null : result;
    }

    // ------------------------------------------------------------------ views

    public static int convertDpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Animates a view open or closed by its height.
     *
     * @param mode     0 expands the view, 1 collapses it
     * @param duration milliseconds
     * @param listener told at the end; may be null
     */
    public static void expandOrCollapse(final View view, final int mode, int duration, final AnimationListener listener) {
        if (view == null) {
            return;
        }
        final boolean expand = mode == 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0,
                view.getParent() instanceof View && ((View) view.getParent()).getWidth() > 0
                        ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int fullHeight = expand ? view.getMeasuredHeight() : view.getHeight();
        if (expand) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int height = expand ? (int) (fullHeight * interpolatedTime)
                        : fullHeight - (int) (fullHeight * interpolatedTime);
                if (interpolatedTime >= 1f) {
                    if (expand) {
                        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        view.setVisibility(View.GONE);
                        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                } else {
                    view.getLayoutParams().height = height;
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Sets an expandable list's height to show all its groups and the children of the expanded
     * groups, for a list placed inside a scroll view.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        setListViewHeight(listView, -1);
    }

    /**
     * Same as {@link #setListViewHeight(ExpandableListView)}, for the moment the group at
     * {@code toggledGroup} is being expanded or collapsed (its state is taken as the opposite of
     * the current one); -1 for none.
     */
    public static void setListViewHeight(ExpandableListView listView, int toggledGroup) {
        if (listView == null) {
            return;
        }
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() > 0 ? listView.getWidth() : listView.getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0),
                width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        int dividers = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            boolean expanded = listView.isGroupExpanded(group);
            if (group == toggledGroup) {
                expanded = !expanded;
            }
            View groupView = adapter.getGroupView(group, expanded, null, listView);
            groupView.measure(widthSpec, heightSpec);
            total += groupView.getMeasuredHeight();
            dividers++;
            if (expanded) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    View childView = adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1,
                            null, listView);
                    childView.measure(widthSpec, heightSpec);
                    total += childView.getMeasuredHeight();
                    dividers++;
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = total + listView.getDividerHeight() * Math.max(0, dividers - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
