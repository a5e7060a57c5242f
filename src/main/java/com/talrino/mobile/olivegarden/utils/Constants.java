/*
 * Holds shared string keys, display texts, format patterns, URLs, regular expressions and integer
 * codes as public static finals, plus some mutable static settings with accessors. Most members
 * are compile-time constants, which Java copies into each class that reads them, so a changed
 * value reaches callers only after they are recompiled. The mutable fields hold the environment,
 * the endpoint, the keystore and transformation strings, the analytics prompt and two boolean
 * flags. They are shared across the process and keep their initial values, null for the
 * environment and endpoint, until a setter runs. getApiBaseUrl combines the endpoint from
 * setEndpoint, or a built-in host when none is set, with the API root path.
 */
package com.talrino.mobile.olivegarden.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Declares only static members, so everything is reached through the class name; the two nested
 * enums at the end are static by definition.
 */
public class Constants {

    /**
     * Each KEY_ string is compared by its full text, prefix included, so two keys with equal text
     * refer to the same entry wherever they serve as lookup keys.
     */
    public static final String KEY_MENU_NAME = "key.KEY_MENU_NAME";
    public static final String KEY_MENU_CATAGORY_NAME = "key.KEY_MENU_CATAGORY_NAME";
    public static final String KEY_MENU_SUB_CATAGORY_NAME = "key.KEY_MENU_SUB_CATAGORY_NAME";
    public static final String KEY_MENU_RETURN_DATA = "keys.KEY_MENU_RETURN_DATA";
    public static final String KEY_FROM_SPECIFIC_PAGE = "keys.KEY_FROM_SPECIFIC_PAGE";
    public static final String KEY_MENU_OPTION_SELECTED = "keys.KEY_MENU_OPTION_SELECTED";
    public static final String KEY_LOGGED_IN = "keys.LOGGED_IN";
    public static final String KEY_MENU_OPTION = "keys.KEY_MENU_OPTION";
    public static final String KEY_MENU_OPTION_RETURN_DATA = "keys.KEY_MENU_OPTION_RETURN_DATA";
    public static final String KEY_EMAIL_ID = "keys.KEY_EMAIL_ID";
    public static final String KEY_CUSTOMIZE_LABEL = "keys.KEY_CUSTOMIZE_LABEL";
    public static final String KEY_MENU_ID = "keys.KEY_MENU_ID";
    public static final String KEY_ORDER_ID = "keys.KEY_ORDER_ID";
    public static final String KEY_SPECIAL_INSTRUCTION = "keys.KEY_SPECIAL_INSTRUCTION";
    public static final String KEY_MENU_SUB_CATEGORY = "keys.KEY_MENU_SUB_CATEGORY";
    public static final String KEY_IS_FROM_REORDER_PAGE = "keys.KEY_IS_FROM_MORE_PAGE";
    public static final String KEY_CATALOG_REF_ID = "keys.KEY_CATALOG_REF_ID";
    public static final String KEY_RESTAURANT_ID = "keys.KEY_RESTAURANT_ID";
    public static final String KEY_RESTAURANT_DETAIL = "keys.KEY_RESTAURANT_DETAIL";
    public static final String KEY_RESTAURANT_NUMBER = "keys.KEY_RESTAURANT_NUMBER";
    public static final String KEY_IS_FROM_MORE_PAGE = "keys.KEY_IS_FROM_MORE_PAGE";
    public static final String KEY_SEARCH_SUGGESTION = "keys.KEY_SEARCH_SUGGESTION";
    public static final String KEY_EMAIL_OPT = "keys.KEY_EMAIL_OPT";
    public static final String KEY_EDIT_MODE = "keys.KEY_EDIT_MODE";
    public static final String KEY_EDIT_USER_DATA_RESERVATION = "keys.KEY_EDIT_USER_DATA";
    public static final String KEY_LATITUDE = "keys.KEY_LATITUDE";
    public static final String KEY_LONGITUDE = "keys.KEY_LONGITUDE";
    public static final String KEY_WAITLIST_ID = "keys.KEY_WAITLIST_ID";
    public static final String KEY_EDIT_FROM_RESERVATION_LIST = "keys.KEY_EDIT_FROM_RESERVATION_LIST";
    public static final String KEY_REJOIN_MODE = "keys.REJOIN_WAITLIST";
    public static final String KEY_TRIGGERED_FROM_CHOOSE_LOCATION_BUTTON_IN_TURN_ON_LOCATION_PAGE = "keys.KEY_TRIGGERED_FROM_CHOOSE_LOCATION_BUTTON_IN_TURN_ON_LOCATION_PAGE";
    public static final String KEY_UPDATE_HOME_UI = "keys.UPDATE_HOME_UI";
    public static final String KEY_NO_RESTAURANT_FOUND = "keys.NO_RESTAURANT_FOUND";
    public static final String KEY_WAITLIST_EDIT_DATA = "keys.KEY_WAITLIST_EDIT_DATA";
    public static final String KEY_NEW_PREFERRED_RESTAURANT = "keys.KEY_NEW_PREFERRED_RESTAURANT";
    public static final String KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE = "keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE";
    public static final String KEY_FROM_JOIN_WAIT_LIST = "keys.KEY_FROM_JOIN_WAIT_LIST";
    public static final String KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM = "keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM";
    public static final String KEY_ZIPCODE = "keys.KEY_ZIPCODE";
    public static final String KEY_CHECKED_IN = "keys.KEY_CHECKED_IN";
    public static final String KEY_PREPOPULATED_EDIT_RESTAURANT_NAME = "keys.PREPOPULATED_EDIT_RESTAURANT_NAME";
    public static final String KEY_MENU_OPTION_DATA = "key.KEY_MENU_OPTION_DATA";
    public static final String KEY_SELECTED_CREDITCARD = "SelectedCreditCard";
    public static final String KEY_MENU_SELECTED_OPTION_DATA = "key.KEY_MENU_SELECTED_OPTION_DATA";
    public static final String KEY_PAYMENT_CODE = "keys.PAYMENT_CODE";
    public static final String KEY_PAYMENT_FLOW_TYPE = "keys.PAYMENT_FLOW_TYPE";
    public static final String KEY_HELP_SELECTED = "SELECTED";
    public static final String KEY_FIRST_NAME_RESERVATION = "key.KEY_FIRST_NAME_RESERVATION";
    public static final String KEY_TIME_RESERVATION = "key.KEY_TIME_RESERVATION";
    public static final String KEY_DAY_RESERVATION = "key.KEY_DAY_RESERVATION";
    public static final String KEY_NUMBER_OF_GUEST_RESERVATION = "key.KEY_NUMBER_OF_GUEST_RESERVATION";
    public static final String KEY_RESTAURANT_RESERVATION = "key.KEY_RESTAURANT_RESERVATION";
    public static final String KEY_SINGLE_MENU = "key.SINGLE_MENU";
    public static final String KEY_PAYMENT_COUPON_CODE = "keys,KEY_PAYMEN_COUPON_CODE";
    public static final String KEY_PAYMENT_TIP_AMOUNT = "keys.PAYMENT_TIP_AMOUNT";
    public static final String KEY_MOBILE_PAY_PAYMENT_RESPONSE = "keys.MOBILE_PAY_PAYMENT_RESPONSE";
    public static final String KEY_MOBILE_PAY_ORDER_DETAILS = "keys.MOBILE_PAY_ORDER_DETAILS";
    public static final String KEY_MOBILE_PAY_PAID_CREDIT_CARD_DETAILS = "keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS";
    public static final String KEY_MOBILE_PAY_PAID_GIFT_CARD_DETAILS = "keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS";
    public static final String KEY_MOBILE_PAY_PAID_PAYPAL_DETAILS = "keys.MOBILE_PAY_PAID_PAYPAL_DETAILS";
    public static final String KEY_MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS = "keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS";
    public static final String KEY_MOBILE_PAY_PAYMENT_CODE = "keys.MOBILE_PAY_PAYMENT_CODE";
    public static final String KEY_PAYMENT_CODE_PROMPT = "Payment code";
    /**
     * Private and not final, so it is not inlined into callers. It starts with the same text as
     * KEY_PAYMENT_CODE_PROMPT but can be replaced through setKeyAnalyticsPaymentPrompt, which
     * leaves the public constant unchanged.
     */
    private static String KEY_ANALYTICS_PAYMENT_PROMPT = "Payment code";
    public static final String KEY_QR_CODE_PROMPT = "QR code";
    public static final String KEY_FROM_REORDER = "keys.KEY_FROM_REORDER";
    public static final String KEY_FROM_MOBILE_PAY_PAYMENT = "keys.KEY_FROM_MOBILE_PAY_PAYMENT";
    public static final String KEY_IS_MOBILE_PAY = "keys.KEY_IS_MOBILE_PAY";
    public static final String KEY_IS_UNIVERSAL_LINK_FLOW = "keys.KEY_IS_UNIVERSAL_LINK_FLOW";
    public static final String KEY_IS_FROM_MOBILE_PAY = "keys.IS_FROM_MOBILE_PAY";
    public static final String KEY_IS_SHOW_HEADER = "keys.IS_SHOW_HEADER";
    public static final String KEY_IS_FROM_MENULIST = "keys.KEY_IS_FROM_MENULIST";
    public static final String KEY_COUNTRY = "key.country";
    public static final String KEY_DEFAULT_CREDITCARD_TOKEN = "DefaultCreditCardPaymentToken";
    public static final String PAY_AT_RESTAURANT = "values.PAY_AT_RESTAURANT";
    public static final String KEY_HEAD_SEARCHMODE_V2 = "waHeadSearchModelV2";
    public static final String APP = "app";
    public static final String BRAND_APP_PREF = "OgPreferences";
    /**
     * Several spellings of one country name and code: String.equals is exact, so United States
     * does not equal United States of America, and a comparison must use the spelling its input
     * carries.
     */
    public static final String UNITED_STATES = "United States of America";
    public static final String UNITED_STATE_COUNTRY = "United States";
    public static final String US = "US";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String TYPE_ORDER_TRANSACTION = "keys.TRANSACTION_ORDER";
    public static final String TYPE_WAIT_LIST_TRANSACTION = "keys.TRANSACTION_WAIT_LIST";
    public static final String CHEF_SPECIALTIES_INDICATOR = "LH";
    /**
     * Both begin with a space so they can be appended straight after a count: 1 followed by GUEST
     * reads "1 Guest", and 4 followed by GUESTS reads "4 Guests".
     */
    public static final String GUEST = " Guest";
    public static final String GUESTS = " Guests";
    /**
     * Separators for building query strings by concatenation: base, QUESTION_MARK, name, EQUAL_TO,
     * value, then AND before each further pair, giving base?a=1&b=2.
     */
    public static final String AND = "&";
    public static final String EQUAL_TO = "=";
    public static final String QUESTION_MARK = "?";
    public static final String COMMA = ",";
    /**
     * Holds a forward slash, the character that separates URL path segments.
     */
    public static final String BACK_SLASH = "/";
    public static final String OGC_LOCATION_NUMBER = "OGC";
    public static final String LONGTERM = "LONGTERM";
    public static final String ONETIME = "ONETIME";
    public static final String DEFAULT_LOWER_CASE = "default";
    public static final String ACTIVE_VALUE = "active";
    public static final String CARD_MANDATE_STRING = "cardMandate";
    public static final String CREDIT_CARD = "creditCard";
    public static final String EXPIRATION_MONTH = "expirationMonth";
    public static final String NEW_PAYMENT_TOKEN = "newPaymentToken";
    public static final String NEW_PAYMENT_CVV = "newPaymentCvv";
    public static final String SUBMIT_ORDER = "submitOrder";
    public static final String UTENSIL_CODE_BC = "BC";
    public static final String OPTION_TYPE_NO = "no";
    // FAQ
    public static final String VALUE_FAQ = "FAQs";
    public static final String VALUE_PRIVACYPOLICY = "PrivacyPolicy";
    public static final String VALUE_TERMS_AND_CONDITIONS_NOTICE = "TermsAndConditions";
    public static final String VALUE_LEGALNOTICE = "LegalNotices";
    /**
     * Display texts that are shown or compared as they are; equals is case-sensitive, so "open"
     * would not match OPEN.
     */
    public static final String OPEN = "Open";
    public static final String OPEN_AT = "Open at";
    public static final String CLOSED = "Closed";
    /**
     * Indicator codes are matched by equals, so LH_GS does not equal CHEF_SPECIALTIES_INDICATOR
     * even though it starts with the same two letters; only a prefix test would link them.
     */
    public static final String GLUTEN_INDICATOR = "LH_GS";
    public static final String TASTE_OF_MEDITERRANEAN_INDICATOR = "LIF";
    public static final String VEGETARIAN_INDICATOR = "V";
    public static final String NEW_INDICATOR = "NI";
    public static final String SODIUM_INDICATOR = "Sodium";
    public static final String SODIUM_INDICATOR_PHILLY = "LH-Sodium Philly";
    /**
     * Scheme prefix including the colon and both slashes; HTTPS further down holds the bare scheme
     * name without either.
     */
    public static final String HTTPS_HOST = "https://";
    /**
     * Format string for String.format: 2.5 becomes $2.50 and 7.0 becomes $7.00. The decimal
     * separator follows the default locale unless a locale is passed to format.
     */
    public static final String NUMBER_WITH_TWO_DECIMAL = "$%.2f";
    /**
     * Ends with the query parameter name and its equals sign, so the restaurant id is appended
     * directly; the PROD and STAGE versions differ only in host.
     */
    public static final String MENU_NOT_AVAILABLE_URL_PROD = "https://restaurant.example/web-api/restaurant/86edSkus?restaurantId=";
    public static final String MENU_NOT_AVAILABLE_URL_STAGE = "https://uat-2.restaurant.corp.example/web-api/restaurant/86edSkus?restaurantId=";
    public static final int DEFAUlT_ESTIMATED_WAIT_TIME_THRESHOLD = 300;
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    /**
     * One fixed map point given as a pair of doubles in decimal degrees; the negative longitude
     * lies west of the prime meridian.
     */
    public static final double LATITUDE_US_MAP = 44.19270777344374;
    public static final double LONGITUDE_US_MAP = -97.166015;
    /**
     * Three distinct portion codes; DEFAULT_PORTION is 3, not 0, so a zero value matches none of
     * them.
     */
    public static final int DEFAULT_PORTION = 3;
    public static final int LUNCH_PORTION = 1;
    public static final int DINNER_PORTION = 2;
    /**
     * Anchored at both ends, and each lookahead scans from the start without consuming input, so
     * every condition applies to the whole string. Abcdefg1 passes, abcdefg1 fails for lack of an
     * upper case letter, Abc 1defg fails on the space, and any 31-character string fails the
     * length bound.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile(
            "^" +
                    "(?=.*\\d)" +           //at least 1 digit
                    "(?=.*[a-z])" +         //at least 1 lower case letter
                    "(?=.*[A-Z])" +         //at least 1 upper case letter
                    "(?!.*\\s)" +           //no white spaces
                    ".{8,30}" +             //8 to 30 characters
                    "$");
    public static final String FALSE = "false";
    /**
     * Checks only the digit counts: one or two digits, a slash, one or two digits, a slash, then
     * four digits. So 1/2/3456 and 99/99/0000 both match while a two-digit final group does not;
     * the escaped slashes behave like plain ones.
     */
    public static final Pattern DATE_PATTERN = Pattern.compile("^\\d{1,2}\\/\\d{1,2}\\/\\d{4}$");
    /**
     * Allows an optional plus sign with one or two digits and one whitespace, then three digits
     * with optional parentheses, then groups of three and four digits, each optionally preceded by
     * one space, dot or hyphen. ORDER_PHONE_NUMBER_KEY and 555.555.5555 match; 555--555-5555 fails
     * on the second hyphen.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");
    // distance matrix api request
    public static final String API_DISTANCE_MATRIX = "https://maps.googleapis.com/maps/api/";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String USER_SOCIAL_UID = "USER_SOCIAL_UID";
    /**
     * The four-letter text NULL, not a null reference; equals matches only that exact string.
     */
    public static final String NULL = "NULL";
    public static final String LOGIN_WITH_FACEBOOK = "facebook";
    public static final String LOGIN_WITH_GOOGLE = "googleplus";
    public static final String PROFILE_KEY = "PROFILE";
    public static final String STATUS_PARTIALLY_ARRIVED = "PartiallyArrived";
    public static final String STATUS_COMPLETED = "Completed";
    public static final String STATUS_NOTIFIED = "Notified";
    public static final String STATUS_NOT_YET_ARRIVED = "NotYetArrived";
    public static final String STATUS_WAITING = "Waiting";
    public static final String EXPIRED_COUPON_CODE = "Coupon Expired";
    public static final String INVALID_COUPON_CODE = "Invalid Coupon Code";
    // JSON keys
    public static final String JSON_KEY_USER_INFO = "userInfo";
    public static final String JSON_KEY_SUB_TOTAL = "subTotal";
    // Json value
    public static final String JSON_VALUE_SUCCESS = "Success";
    public static final String JSON_KEY_ERROR = "error";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_ORDERS = "orders";
    public static final String JSON_KEY_FAVORITE_RESTAURANTS = "favoriteRestaurants";
    public static final String JSON_KEY_MESSAGE = "message";
    /**
     * These integers and the other int codes in this class (CHANGE_LOCATION, UPDATE_MENU,
     * OK_CART_EMPTY_FROM_ORDER_TAB, FROM_LOGIN, DATE_TIME_REQUEST, the two permission codes, the
     * two vehicle codes and SHOW_TOAST_ADDED_CODE) all differ from one another, so a value equal
     * to one equals no other.
     */
    public static final int GET_OPTION = 220;
    public static final int GET_MENU_OPTION = 230;
    //Values
    public static final String ZERO_VALUE = "0";
    public static final int CHANGE_LOCATION = 210;
    public static final int UPDATE_MENU = 310;
    public static final int OK_CART_EMPTY_FROM_ORDER_TAB = 156;
    /**
     * Three casings of one word exist because String.equals is case-sensitive; a check against one
     * of them misses the other two unless equalsIgnoreCase is used.
     */
    public static final String JSON_VALUE_SUCCESS_LOWERCASE = "success";
    public static final String JSON_VALUE_SUCCESS_CAPITALIZED = "SUCCESS";
    public static final String JSON_KEY_STATUS = "status";
    public static final int FROM_LOGIN = 1100;
    public static final String WEB_PAYMENT_URL = "https://m.restaurant.example/mobile-pay/";
    public static final String FAQ_URL = "http://m.restaurant.example/faqs";
    public static final String URL_ABOUT_US = "https://m.restaurant.example/about-us";
    /**
     * The eight hours-type codes (OP, D, WL, L, OTG, C, P, EVT) are all distinct. OP and OTG share
     * a first letter, so only exact comparison tells them apart.
     */
    public static final String HOURS_OF_OPERATION = "OP";
    public static final String HOURS_OF_DINNER = "D";
    /**
     * Pattern letters follow SimpleDateFormat: hh is the 12-hour clock padded to two digits, h is
     * unpadded, HH is the 24-hour clock and a is the AM/PM marker. In an English locale 14:05
     * formats as 02:05 PM here, 2:05 PM with DATE_TIME_FORMATTING_H_MM_A and 2:05PM with H_MM_A.
     */
    public static final String HH_MM_A = "hh:mm a";
    public static final String DATE_TIME_FORMATTING_HH_MM_SS = "HH:mm:ss";
    public static final String DATE_TIME_FORMATTING_H_MM_A = "h:mm a";
    /**
     * Same text as DATE_TIME_FORMATTING_HH_MM_SS; either writes 14:05:09 for nine seconds past
     * 14:05.
     */
    public static final String HH_MM_SS = "HH:mm:ss";
    public static final String DAY_FORMATTING = "EEE dd";
    /**
     * Twelve digits with the largest unit first, so formatted values sort in time order when
     * compared as strings.
     */
    public static final String YYYYMMDDHHMM = "yyyyMMddHHmm";
    public static final String MM_DD_YYYY = "MM-dd-yyyy";
    public static final String H_MM_A_YYYY_MM_DD = "h:mm a mm-dd-yyyy";
    public static final String DATE_TIME_FORMATTING_MMMM = "MMMM";
    /**
     * Full weekday and month names come from the formatter's locale, so the output text changes
     * with language settings.
     */
    public static final String EEEE_MMMM_D_YYYY = "EEEE, MMMM d, yyyy";
    public static final String H_MM_A = "h:mma";
    public static final String HOURS_OF_WAITLIST = "WL";
    public static final String HOURS_OF_LUNCH = "L";
    public static final String HOURS_OF_ONLINE_ORDERING = "OTG";
    /**
     * Writes two-digit month and day, which DATE_PATTERN accepts because it allows one or two
     * digits per field.
     */
    public static final String DATE_FORMATTING = "MM/dd/yyyy";
    /**
     * Year first, separated by hyphens; unlike DATE_FORMATTING, its output never matches
     * DATE_PATTERN, which requires slashes.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE = "Date";
    public static final int DATE_TIME_REQUEST = 200;
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 144;
    public static final String TRUE = "true";
    public static final String MULTIPLE_QUANTITY_ICON = " x ";
    public static final String SYSTEM_VALUE = "MOBILEAPP";
    /**
     * The production and stage URLs differ only by the extra stage path segment.
     */
    public static final String APP_CRITICAL_STATUS_URL_PROD = "https://media.restaurant.example/en_us/json/appUpdateNotificationOG.json";
    public static final String APP_CRITICAL_STATUS_URL_STAGE = "https://media.restaurant.example/stage/en_us/json/appUpdateNotificationOG.json";
    public static final String MIME_WEBVIEW = "text/html";
    public static final String CHARSET_ENCODING_WEBVIEW = "utf-8";
    public static final String OG_WEBVIEW_BASE_URL = "https://www.restaurant.example";
    public static final String MEDIA_TYPE_TEXT_PLAIN = "text/plain";
    public static final String OK_BUTTON = "OK";
    public static final String NO_TXT = "No";
    public static final String MOBILE_TYPE = "Mobile";
    /**
     * SOCKET_TIME_OUT and CONNECTION_TIME_OUT are longs of 60, while CONNECTION_TIMEOUT further
     * down is the int 60 * 1000 = 60000; the unit of each is set by the API it is passed to.
     */
    public static final long SOCKET_TIME_OUT = 60;
    public static final String UNAVAILABLE = "Unavailable";
    // All API related constants
    public static final String API_VERSION_1 = "v1/";
    public static final String API_ROOT = "/api/";
    public static final String API_CONTENT_TYPE = "application/json";
    public static final String CHANNEL_MOBILE = "mobileapp";
    public static final String CHANNEL_ECLUB = "DP";
    public static final String CHANNEL_ECLUB_GUEST = "DARDENMOBILEAPP";
    public static final String LH_CHANNEL_SITE = "longHornSite";
    public static final String OSV = "osv";
    public static final String ORD = "ord";
    public static final String APV = "apv";
    public static final String SCENARIO_ECLUB = "lh_mapp_nav";
    public static final String SCENARIO_WAITLIST = "lh_mapp_waitlist";
    public static final String PARAM_LOCALE = "locale";
    public static final String PARAM_CONCEPT_CODE = "conceptCode";
    public static final String PARAM_ENVIRONMENT = "environment";
    public static final String FIVE_VALUE = "5";
    public static final String NUTRITIONAL_FILENAME = "olive_garden_nutrition.pdf";
    public static final String NUTRITIONAL_FOLDER = "OliveGarden";
    public static final String NUTRITIONAL_LINK = "https://media.restaurant.example/en_us/pdf/restaurant_nutrition.pdf";
    public static final String PDF = "pdf";
    public static final String LOYALIT_PH_NO = "123456789";
    public static final String ORDER_FIRST_NAME_KEY = "Guest";
    public static final String ORDER_LAST_NAME_KEY = "User";
    public static final String ORDER_EMAIL_KEY = "guest@user.com";
    public static final String ORDER_PHONE_NUMBER_KEY = "(555)555-5555";
    public static final String CORRELATION_ID = "correlationID";
    public static final int STATIC_ONE_CONST = 1;
    public static final String ORDER_TYPE_KEY = "Primary";
    public static final String ORDER_LIST_NOT_AVAILABLE = "No Order List available";
    public static final String EDIT_RESERVATION_TXT = "Edit Reservation";
    public static final String CANCEL_RESERVATION_TXT = "Cancel Reservation";
    public static final String GIFT_CARD_COPY_NUMBER_TXT = "Copied to Clipboard";
    public static final String OK_GOT_IT_STR = "OK, got it";
    public static final String HOURS_OF_CURBSIDE = "C";
    public static final String HOURS_OF_CATERING_PICKUP = "P";
    public static final String HOURS_OF_SPECIAL_EVENT = "EVT";
    /**
     * Card brand names are upper case; equals is case-sensitive, so a brand string must match this
     * casing exactly.
     */
    public static final String AMEX = "AMEX";
    public static final String MASTERCARD = "MASTERCARD";
    public static final String DISCOVER = "DISCOVER";
    public static final String VISA = "VISA";
    // Secure Url related
    public static final String SSL_STATIC_STRING = "SSL";
    public static final String TLS_STATIC_STRING = "TLS";
    public static final String HTTPS = "https";
    // Connection time out related constants
    public static final long CONNECTION_TIME_OUT = 60;
    /**
     * The opening of an XML declaration. A text that starts with it begins with such a
     * declaration, but leading whitespace or a byte-order mark makes a startsWith test fail.
     */
    public static final String XMLTAG = "<?xml";
    /**
     * An empty string, not null: TextUtils.isEmpty treats the two alike, but equals does not.
     */
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String ENCODE_THROWN_ERROR = "a unsupported encoding exception was thrown";
    public static final String NULL_THROWN_ERROR = "a null pointer exception was thrown";
    public static final String EXCEPTION_PREFIX = "Error: ";
    /**
     * A charset name; Java looks up charset names case-insensitively, so this and
     * CHARSET_ENCODING_WEBVIEW name the same encoding.
     */
    public static final String DECODE_DESCRIPTION = "UTF-8";
    public static final String SPECIAL_NEWS_SEPARATOR_URL = "/specials/";
    public static final String PROMOS_SEPARATOR_URL = "//page/";
    public static final String MINUTES = "minutes";
    static final boolean DEBUG = true;
    public static final String URL_LEGAL_NOTICE_IDENTIFIER = "/legal-notice";
    public static final int RESPONSE_STATUS_OK = 200;
    public static final String WAITLIST_CLOSED = "Waitlist Closed";
    public static final String GIFT_CARD_NUMBER_KEY = "giftCardNumber";
    public static final String TRANSACTION_TYPE = "PAYPAL_TOGO";
    public static final String PAYMENT_METHOD = "PayPal";
    public static final String PAYPAL_CONFIGURATION_ERROR = "Configuration retry limit has been exceeded. Create a new BraintreeFragment and try again.";
    public static final String PAYPAL_UNAUTHORIZED_ERROR = "Unauthorized";
    public static final String ERROR_CODE_PICKUP_TIME = "itemMenuPeriodSwitch";
    public static final String ERROR_CODE_CART_QTY_THRESHOLD = "cart_qtyThreshold";
    public static final String ERROR_CODE_CART_AMOUNT_THRESHOLD = "cart_AmtThreshold";
    public static final String CARD_TYPE_GIFT_CARD = "GIFT";
    public static final String CARD_TYPE_CREDIT_CARD = "CREDIT";
    public static final String PROMOS_BASE_URL = "olivegarden:";
    public static final String INVALID_CC_TYPE_MESSAGE = "CARD_TYPE_NOT_SUPPORTED";
    public static final String INVALID_CC_DETAILS_MESSAGE = "CARD_VALIDATION_FAILED";
    public static final String PAY_PAL_CORRELATION_ID = "correlation_id";
    public static final String JSON_KEY_USER_ID = "userId";
    public static final String SOURCE_DP_CAPACITY_CAPMAN = "DP";
    public static final String SOURCE_DASH_CAPACITY_CAPMAN = "DASH";
    public static final int VEHICLE_TYPE_REQUEST = 100;
    public static final int VEHICLE_COLOR_REQUEST = 101;
    public static final String DEFAULT_ESTIMATED_THRESHOLD_TEXT = "Estimated Wait:Call Restaurant";
    public static final String PAID = "paid";
    public static final String MOD = "mod";
    public static final String MAK = "mak";
    public static final int SHOW_TOAST_ADDED_CODE = 1603;
    /**
     * Matches runs of one or more non-digits; replaceAll with EMPTY strips them, turning 12 34-56
     * into 123456.
     */
    public static final String CREDIT_CARD_SPL_CHARACTER_REGEX = "[^0-9]+";
    public static final int STATIC_ZERO_CONST = 0;
    public static final int STATIC_TWO_CONST = 2;
    public static final int STATIC_THREE_CONST = 3;
    /**
     * Plain ints 0 and 3, separate from the Environment enum below; nothing in this class converts
     * between the two.
     */
    public static final int STAGE = 0;
    public static final int PROD = 3;
    public static final String CHANNEL = "app";
    public static final String SUBJECT_SHARE_RESERVATION = "Our Reservation";
    public static final String TOGO_NOT_AVAILABLE = "ToGo not Available at this location.";
    public static final String NO_WAIT = "Currently No Wait";
    public static final String MORE_THAN_AN_HOUR = "More than 1 hour";
    public static final String ONE_PLUS_HOURS = "1+ hours";
    public static final String SACE_OPTION = "saveoption";
    public static final String CATERING_DELIVERY_LINK = "https://m.restaurant.example/delivery/catering-delivery-address";
    public static final String CORP_ID_VALUE = "012";
    public static final String CREDENTIAL_CORRUPTED = "credentialCorrupted";
    public static final String AUTHORIZATION_KEY = "YOUR_BRAINTREE_TOKENIZATION_KEY";
    public static final String DEFAULT_SYM_KEY = "YOUR_DEFAULT_SYM_KEY";
    public static final String API_PARTNER_ID = "YOUR_PARTNER_ID";
    public static final String API_MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String APP_GIFT_CARD_BALANCE = "app-gift-card-balance";
    /**
     * The full name and two-letter code of a second country, paired the same way as UNITED_STATES
     * and US.
     */
    public static final String CANADA = "Canada";
    public static final String CA = "CA";
    // Brand Conceptcode
    public static final String CONCEPT_CODE = "OG";
    public static final String CONCEPT_CODE_LH = "LH";
    public static final String CONCEPT_CODE_YH = "YH";
    public static final String CONCEPT_CODE_CG = "CG";
    public static final String CONCEPT_CODE_CDR = "CS";
    public static final String CONCEPT_CODE_OG = "OG";
    public static final String CONCEPT_CODE_BB = "BB";
    public static final String CONCEPT_CODE_EV = "EV";
    public static final String CONCEPT_CODE_S52 = "52";
    /**
     * A compile-time false inlined into callers, so changing it has effect only once those callers
     * are recompiled.
     */
    public static final boolean IS_COUPON_CODE_SHOWN = false;
    public static final String LOGIN_WITH_EMAIL = "Email";
    public static final String LOGIN_WITH_FINGERPRINT = "Touch ID";
    public static final String URL_MENU_LISTING_IDENTIFIER = "/menu-listing";
    public static final String URL_PRIVACY_POLICY_IDENTIFIER = "/privacy-policy";
    // Default API host when no endpoint has been set
    private static final String ENDPOINT = "https://services.corp.example";
    public static final String URL_RESTAURANTS_IDENTIFIER = "/restaurants";
    public static final String URL_SPECIALS_IDENTIFIER = "specials";
    /**
     * Percent-encoded form in which %2f stands for a slash, so it matches inside a URL that has
     * already been encoded, for example one carried as a query parameter.
     */
    public static final String URL_SPECIAL_DETAILS_IDENTIFIER = "specials%2f";
    public static final String URL_MENU_IDENTIFIER = "menu";
    public static final String URL_MENU_DETAILS_IDENTIFIER = "/menu/";
    public static final String URL_LOCATIONS_IDENTIFIER = "locations";
    public static final String URL_ORDER_TOGO_IDENTIFIER = "/ordertogo";
    public static final String URL_EDIT_PROFILE_IDENTIFIER = "/profile/update";
    public static final String URL_FAQ_IDENTIFIER = "/faq";
    public static final String URL_ECLUB_IDENTIFIER = "/eclub";
    public static final String URL_DELIVERY = "/delivery";
    public static final String URL_LOGIN_IDENTIFIER = "/login";
    // FOR eGiftCard
    public static final String URL_EGIFTCARD_IDENTIFIER = "/eGiftCard";
    public static final String URL_GIFTCARD_BALANCE_IDENTIFIER = "/giftCard/balance";
    public static final String URL_GIFTCARD_PURCHASE_IDENTIFIER = "/giftCard/purchase";
    public static final String URL_GIFTCARD_IDENTIFIER = "/giftCard";
    public static final String URL_GIFTCARD_ORDER_STATUS_IDENTIFIER = "/giftCard/status";
    public static final int NUMBER_MARGIN_TIMESLOT = 15;
    public static final int NUMBER_MARGIN_COUNT_FIRST_VIEW = 4;
    public static final int NUMBER_VIEW_TIMESLOT = 3;
    public static final String ONE_VALUE = "1";
    public static final String TWO_VALUE = "2";
    public static final String LH_CHANNEL_MOBILE = "longHornMobileSite";
    /**
     * Evaluated at compile time to 60000 and inlined as an int.
     */
    public static final int CONNECTION_TIMEOUT = 60 * 1000;
    public static final String CONCEPT_LOCALE_VALUE_EN = "en_US";
    public static final String CONCEPT_LOCALE_VALUE_ES = "es_US";
    public static final String DEFAULT = "Default";
    /**
     * Ends with the url parameter name and its equals sign. The appended document address should
     * be URL-encoded, or any & or ? in it splits into separate parameters of this URL.
     */
    public static final String URL_GOOGLE_DOCS = "https://docs.google.com/viewer?embedded=true&url=";
    public static final String URL_SURVEY = "https://www.research.net/r/lhtgapp";
    public static final String URL_SURVEY_MOBILE_PAY = "https://www.research.net/r/lhmobilepay";
    public static final String CONNECTIVITY_ERROR = "Generic system error";
    /**
     * Joined as this base, then a user id, then FACEBOOK_GRAPH_PARAM_LARGE_PROFILE_PICTURE, which
     * starts with its own slash because the id follows the base's slash directly.
     */
    public static final String FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";
    public static final String FACEBOOK_GRAPH_PARAM_LARGE_PROFILE_PICTURE = "/picture?type=large";
    /**
     * Not final, unlike the constants above, so the setters below replace these values for every
     * later getter call in the process.
     */
    static private String DEFAULT_KEYSTORE_PHRASE = "RGFyZGVuMTIzJA==";
    static private String PRODUCTION_KEYSTORE_PHRASE = "RGFyZGVuMTIzJA==";
    static private String RSA_TRANSFORMATION = "UlNBL0VDQi9QS0NTMVBhZGRpbmc=";
    /**
     * Mutable process-wide settings: environment and endpoint start null and stay null until their
     * setters run, and secureUrl starts false.
     */
    static private boolean secureUrl;
    private static Environment environment;
    private static String endpoint;

    /**
     * Gets Default Keystore Phrase
     */
    public static String getDefaultKeystorePhrase() {
        return Constants.DEFAULT_KEYSTORE_PHRASE;
    }

    /**
     * Set Default Keystore Phrase
     *
     * @param defaultKeystorePhrase default Keystore Phrase
     */
    public static void setDefaultKeystorePhrase(String defaultKeystorePhrase) {
        Constants.DEFAULT_KEYSTORE_PHRASE = defaultKeystorePhrase;
    }

    /**
     * Gets Production Keystore Phrase
     */
    public static String getProductionKeystorePhrase() {
        return Constants.PRODUCTION_KEYSTORE_PHRASE;
    }

    /**
     * Set Production Keystore Phrase
     *
     * @param productionKeystorePhrase Production Keystore Phrase
     */
    public static void setProductionKeystorePhrase(String productionKeystorePhrase) {
        Constants.PRODUCTION_KEYSTORE_PHRASE = productionKeystorePhrase;
    }

    /**
     * Get RsaTransformation
     */
    public static String getRsaTransformation() {
        return Constants.RSA_TRANSFORMATION;
    }

    /**
     * Set RsaTransformation
     *
     * @param rsaTransformation the Rsa Transformation
     */
    public static void setRsaTransformation(String rsaTransformation) {
        Constants.RSA_TRANSFORMATION = rsaTransformation;
    }


    public static boolean isSecureUrl() {
        return secureUrl;
    }

    public static void setSecureUrl(boolean secureUrl) {
        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants.setSecureUrl(secureUrl);
    }

    /**
     * Returns null until setEnvironment has been called.
     */
    public static Environment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(Environment environment) {
        Constants.environment = environment;
    }

    /**
     * Returns null until setEndpoint runs; getApiHost treats null and an empty string alike.
     */
    public static String getEndpoint() {
        return endpoint;
    }

    public static void setEndpoint(String endpoint) {
        Constants.endpoint = endpoint;
    }

    /**
     * TextUtils.isEmpty is true for null and for zero length, so either falls back to ENDPOINT.
     * Any other value, even one made only of spaces, is returned unchanged.
     */
    private static String getApiHost() {
        if (!TextUtils.isEmpty(getEndpoint())) {
            return getEndpoint();
        } else {
            return ENDPOINT;
        }
    }

    /**
     * Joins host and API_ROOT without checking the host's last character. With no endpoint set,
     * the result is ENDPOINT followed by /api/; an endpoint ending in a slash yields two slashes
     * before api.
     */
    public static String getApiBaseUrl() {
        return getApiHost() + API_ROOT;
    }

    public static String getKeyAnalyticsPaymentPrompt() {
        return Constants.KEY_ANALYTICS_PAYMENT_PROMPT;
    }

    public static void setKeyAnalyticsPaymentPrompt(String keyAnalyticsPaymentPrompt) {
        Constants.KEY_ANALYTICS_PAYMENT_PROMPT = keyAnalyticsPaymentPrompt;
    }

    /**
     * Reads the flag declared below; static fields are set when the class initializes, so it is
     * false here until the setter runs, even though its declaration comes after the method.
     */
    public static boolean isIsFromAddCard() {
        return isFromAddCard;
    }

    public static void setIsFromAddCard(boolean isFromAddCard) {
        Constants.isFromAddCard = isFromAddCard;
    }

    private static boolean isFromAddCard = false;

    /**
     * Enum values compare by identity. Environment.valueOf needs the exact upper-case name, such
     * as STAGING, and throws IllegalArgumentException for any other text.
     */
    public enum Environment {
        DEV,
        TEST,
        STAGING,
        PRODUCTION
    }

    /**
     * Constant names are lower case, so name() returns all, left, right or none, and valueOf
     * accepts only those exact spellings.
     */
    public enum SwipeDirection {
        all, left, right, none
    }
}
