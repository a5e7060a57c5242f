package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.Locale;

/**
 * The app's stored values. Each constant is one value with a type and a default, kept in
 * {@link SharedPreferences} under the constant's own name lowercased (e.g. {@code IS_USER_LOGGED_IN}
 * is stored as "is_user_logged_in").
 * <p>
 * The values live in the same preference file and under the same key scheme as
 * {@link com.talrino.mobile.olivegarden.common.preference.PreferenceController}, so both classes
 * read and write one store.
 * <p>
 * A value is normally read with the accessor of its own type. A value stored under another type
 * reads as the converted value where that makes sense (numbers and numeric text, "true"/"false"),
 * otherwise as the default.
 */
public enum PreferenceManager {

    // Session and account
    IS_USER_LOGGED_IN(false),
    IS_SOCIAL_LOGIN(false),
    IS_AFTER_LOGIN(false),
    IS_RE_AUTHENTICATION(false),
    /** Time (millis) of the last successful sign-in; the session runs from here. */
    LOGIN_SESSION_TIME(0L),
    /** Minutes a sign-in stays valid before the app signs in again silently. */
    SESSION_TIME_OUT(30),
    LOGIN_METHOD(""),
    LOGIN_TYPE(""),
    /** Last e-mail used when "remember me" was on; null when off. */
    REMEMBER_ME((String) null),
    /** Encrypted e-mail of the signed-in user. */
    USER_EMAIL(""),
    /** Encrypted password of the signed-in user. */
    EP(""),
    /** Encrypted social id of the signed-in user. */
    SUID(""),
    /** Encrypted password used by fingerprint sign-in. */
    FINGERPRINT_USER(""),
    /** The server's user id; null when nobody is signed in. */
    PREF_USERID((String) null),
    /** JSON profile of the signed-in user; null when nobody is signed in. */
    USER_PROFILE((String) null),
    SAVED_APP_COOKIE(""),
    SAVED_PROFILE_PIC_PATH(""),
    SHOW_REAUTHENTICATE_DIALOG(false),
    IS_USING_FINGERPRINT_FOR_LOGIN(false),
    IS_FINGERPRINT_SCREEN_ALREADY_SHOWN(false),
    FROM_BIOMETRIC_PAGE(false),
    FORGOT_PASSWORD_EMAIL(""),
    CREATE_ACCOUNT_FROM_HOME(false),
    CREATE_ACCOUNT_FROM_MOBILE_PAY(false),
    CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP(false),
    JOIN_ECLUB_SUCCESS_SHOW_RATE_APP(false),
    LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL(false),
    FAVORITE_MENU_ID(""),
    LOYALTY_POINTS_NUMBER(""),

    // App and environment
    APP_VERSION(""),
    FIRST_TIME_USER(true),
    /** Numeric language code, one of {@code Permissions.LANGUAGE_*} values. */
    LANGUAGE(0),
    MENU_LANGUAGE(""),
    DEBUG_ENVIRONMENT_TYPE(Constants.PROD),
    ENVIRONMENT_ENDPOINT(""),
    ENVIRONMENT_OPTION_TYPE(""),
    COR_API(""),
    /** When true, service bodies are exchanged as XML and replies may come encrypted. */
    CONFIG_MSG_ENCRYPTION_ENABLED(false),
    SIMULATE_HOLIDAY(false),
    NOTIFICATION_TOKEN(""),
    IS_PUSH_NOTIFICATIONS_ENABLED(true),
    BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG(false),
    TURN_ON_LOCATION_FROM_BROWSE_MENU(false),
    IS_LOGGEDIN_USER_LOCATION(false),
    IS_SHOW_PROGRESS_DIALOG(false),
    /** The cart animation plays once, then the cart list clears this. */
    SHOW_ANIMATION(true),
    SHOULD_NAVIGATE_TO_HOME_PAGE(false),
    FIRST_TIME_RECOMMENDATION_TAB(true),
    WINE_PROMO_DISMISSED(false),
    IS_CARD_MANDATE_DIALOG_SHOWED(false),

    // Site settings
    SITE_SETTINGS(""),
    SITE_SETTINGS_TIMESTAMP(0L),
    BRAND_HOLIDAY_MESSAGE(""),
    /** Comma-separated MM/dd/yyyy dates on which every restaurant is closed. */
    GLOBAL_HOLIDAY_DATES(""),
    SET_NUTRITION_DISCLAIMER(""),
    NUTRITION_DISCLAIMER_TIMESTAMP(0L),
    MENU_MAXITEM_COUNT(0),
    /** Menu cache lifetime in millis outside production; 0 means the built-in duration. */
    MENU_CACHE_DURATION_CONFIG(0),

    // Restaurants
    /** JSON of the restaurant the user is ordering from or looking at. */
    CURRENT_RESTAURANT(""),
    /** Id of {@link #CURRENT_RESTAURANT}; null until one is chosen. */
    CURRENT_RESTAURANT_ID((String) null),
    IS_HAVE_RESTAURANT(false),
    /** JSON of the user's favourite restaurant; null until one is chosen. */
    PREFERRED_RESTAURANT((String) null),
    PREFERRED_RESTAURANT_ID(""),
    NEAREST_RESTAURANT(""),
    NEAREST_RESTAURANT_FOR_STATIC_ANALYTICS(""),
    IS_CART_RESTAURANT_CHANGED(false),

    // Ordering
    /** 0 = to go, 3 and 4 = catering. */
    ORDER_TYPE(0),
    DATE_PICK(""),
    TIME_PICK(""),
    POPULATE_CREATE_ORDERS(""),
    PREFERENCE_SHOPPING_CART(false),
    IS_ALREADY_INPUT_ORDER(false),
    IS_SOMEONE_ELSE_PICKUP(false),
    IS_COMPLIMENTARY_CHECKED(false),
    IS_CARSIDE_CHECKED(false),
    FROM_REORDER(false),
    TIP_PERCENTAGE(""),
    ORDER_ID(""),
    ORDER_HISTORY_LIST(""),
    ORDER_LIST_TIMESTAMP(0L),
    TYPE_OF_SUCCESS_TRANSACTION(""),
    TEMPORARY_CREDITCARD(""),
    TEMPORARY_GIFTCARD(""),
    GEOFENCE_ORDER(""),
    MENU_NOT_AVAILABLE(""),
    SAVED_MENU_RESTAURANT_ID(""),
    SAVED_MENU_TIMESTAMP(0L),
    SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP(0L),
    SR_MENU_RECOMMENDATION_LIST(""),
    SR_MENU_LISTING_RECOMMENDATION_LIST(""),

    // Mobile pay
    PAYMENT_CODE(""),
    PAYMENT_CODE_FROM_LINK(""),

    // Reservations and waitlist
    RESERVATION_PROFILE(""),
    CONFIRMATION_CODE(""),
    WAITLIST(""),
    ON_WAIT_LIST(false),
    WAITLIST_UPDATED(false),
    VISIT_ID(""),
    PARTY_COUNT(""),
    UPDATED_PARTY_COUNT(""),
    DATE_JOIN_WAITLIST(0L),
    TIME_JOIN_WAITLIST(""),
    WAITLIST_GUEST_INFO(""),
    WAITLIST_RESTAURANT_DETAIL(""),
    WAIT_LIST_USER_SEND_OFFER(false),
    AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST(false),
    FROM_GUEST_USER_EDIT_MODE(false),
    FROM_UPDATE_WAIT_LIST(false),
    EDIT_LOCATION_FROM_JOIN_WAIT_LIST(false),
    EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION(false),
    EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM(false);

    /**
     * The preference file shared with PreferenceController (its OCF_PREFERENCE_NAME).
     */
    static final String PREFERENCE_FILE_NAME = "OCFPrefs";

    /**
     * The default, whose class is the value's type (String, Boolean, Integer or Long). A String
     * default may be null.
     */
    private final Object mDefaultValue;
    private final Class<?> mType;

    PreferenceManager(String defaultValue) {
        mDefaultValue = defaultValue;
        mType = String.class;
    }

    PreferenceManager(boolean defaultValue) {
        mDefaultValue = defaultValue;
        mType = Boolean.class;
    }

    PreferenceManager(int defaultValue) {
        mDefaultValue = defaultValue;
        mType = Integer.class;
    }

    PreferenceManager(long defaultValue) {
        mDefaultValue = defaultValue;
        mType = Long.class;
    }

    /**
     * @return the key this value is stored under
     */
    public String getKey() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    // ---- String ----

    public String getStringValue(Context context) {
        return getStringValue(context, getKey());
    }

    /**
     * Reads the text stored under a key of the caller's own, e.g. one value per user made from
     * this constant's name and an e-mail. A missing key reads as null.
     */
    public String getStringValue(Context context, String key) {
        Object stored = read(context, key);
        if (stored == null) {
            if (!key.equals(getKey())) {
                return null;
            }
            return mType == String.class ? (String) mDefaultValue : null;
        }
        if (stored instanceof String) {
            return (String) stored;
        }
        if (stored instanceof Boolean) {
            // A flag kept under a text value says nothing usable as text.
            return mType == String.class ? (String) mDefaultValue : String.valueOf(stored);
        }
        return String.valueOf(stored);
    }

    /**
     * Stores the text; null removes the value, so it reads as the default again.
     */
    public void setStringValue(Context context, String value) {
        setStringValue(context, getKey(), value);
    }

    /**
     * Stores the text under a key of the caller's own; null removes it.
     */
    public void setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    // ---- Boolean ----

    public boolean getBooleanValue(Context context) {
        return getBooleanValue(context, getKey());
    }

    public boolean getBooleanValue(Context context, String key) {
        Object stored = read(context, key);
        if (stored instanceof Boolean) {
            return (Boolean) stored;
        }
        if (stored instanceof String && ("true".equalsIgnoreCase((String) stored)
                || "false".equalsIgnoreCase((String) stored))) {
            return Boolean.parseBoolean((String) stored);
        }
        return mType == Boolean.class && key.equals(getKey()) && (Boolean) mDefaultValue;
    }

    public void setBooleanValue(Context context, boolean value) {
        setBooleanValue(context, getKey(), value);
    }

    /**
     * Stores the flag under a key of the caller's own.
     */
    public void setBooleanValue(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    // ---- Integer ----

    public int getIntegerValue(Context context) {
        return (int) readNumber(context, getKey());
    }

    public void setIntegerValue(Context context, int value) {
        preferences(context).edit().putInt(getKey(), value).commit();
    }

    // ---- Long ----

    public long getLongValue(Context context) {
        return readNumber(context, getKey());
    }

    public void setLongValue(Context context, long value) {
        preferences(context).edit().putLong(getKey(), value).commit();
    }

    /**
     * Removes this value, so it reads as its default again.
     */
    public void clear(Context context) {
        preferences(context).edit().remove(getKey()).commit();
    }

    // ---- store ----

    private long readNumber(Context context, String key) {
        Object stored = read(context, key);
        if (stored instanceof Number) {
            return ((Number) stored).longValue();
        }
        if (stored instanceof String) {
            try {
                return Long.parseLong(((String) stored).trim());
            } catch (NumberFormatException e) {
                LOG.d(PreferenceManager.class.getSimpleName(), "Not a number under " + key);
            }
        }
        if (mDefaultValue instanceof Number) {
            return ((Number) mDefaultValue).longValue();
        }
        return 0L;
    }

    private static Object read(Context context, String key) {
        return preferences(context).getAll().get(key);
    }

    /**
     * The shared preference file. Any context will do, the application's is used; a screen not yet
     * attached (null) reads the same file through the application. Passing a context also lets
     * {@link CommonUtils#getActivity()} start tracking the visible activity.
     */
    static SharedPreferences preferences(Context context) {
        if (context == null) {
            context = CommonUtils.getApplicationContext();
        }
        CommonUtils.trackActivities(context);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }
}
