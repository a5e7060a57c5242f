/*
 * Gathers static helpers used across the app's screens for JSON/XML conversion, restaurant opening
 * hours, pickup-time and lead-time rules, wait-list status text, order thresholds, dialogs, input
 * filters and the stored user session. Most state lives in PreferenceManager entries such as
 * CURRENT_RESTAURANT, DATE_PICK, TIME_PICK, ORDER_TYPE and SITE_SETTINGS, so methods read and
 * write them rather than passing values around. A restaurant JSON string is parsed through
 * handleRestHourForRestaurantDetails so its closed days, special hours and weekly hours are merged
 * before any hour check runs. Pickup validation runs getBaseLeadTime, then isAvailableToOrders;
 * when that fails, getTimeExtended moves the time forward and savePickupTime stores it back. Order
 * types 0 (to go) and 3 or 4 (catering) pick the lead times, thresholds and hour codes throughout.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Categories;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetailsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusWaitListStatusItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusWaitListStatusPerSize;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantWorkHourDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SelDays;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebahdGetLocationWaitListStatusResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * common utils class, e.g. parse raw data, check null etc.
 */
public class CommonUtils extends com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils {
    /**
     * Meridiem suffixes appended by convertTimeToAMPM and getPopulatedTime.
     */
    private static final String AM_TIME_ZONE = "AM";
    private static final String PM_TIME_ZONE = "PM";
    private static final String DATE_TIME_FORMATTING = "h:mm a";
    /**
     * Same layout as the literal patterns in parsePickupDate and convertPickupTimeToCalendar:
     * two-digit month and day, four-digit year, 12-hour clock and a meridiem marker.
     */
    public static final String DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm a";
    /**
     * Package identifiers that handleReservationButton, handleCateringDeliveryButton and
     * handleWaitlistInformationText compare case-insensitively against the running app id to
     * choose which buttons show.
     */
    public static final String S52_APP_ID = "com.talrino.mobile.seasons52";
    public static final String BB_APP_ID = "com.talrino.mobile.bahamabreeze";
    public static final String LH_APP_ID = "com.talrino.mobile.longhornsteakhouse";
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Shared formatter with at most two fraction digits; getAmountFormatInDollars raises the
     * minimum to two before each use, so 5 prints as 5.00 and 3.456 as 3.46.
     */
    private static DecimalFormat amountFormat = new DecimalFormat(
            "#.##");
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    public static final int LUNCH_ADDING_TIME = 1;
    public static final int RESERVATION_REDUCE_TIME = 14;
    /**
     * Used by the four-argument isLunchTime to turn the lunch extension minutes into milliseconds,
     * so an extension of 2 adds 120000 ms to the close time.
     */
    static final long ONE_MINUTE_IN_MILLIS = 60000;
    public static final int DINE_REDUCE_TIME = 29;
    /**
     * Keys of the map returned by getOpenAndCloseHours; callers read both keys back from that map
     * and must expect null values.
     */
    public static final String OPEN_HOUR = "open";
    public static final String CLOSE_HOUR = "close";
    /**
     * Result codes of getReservationTime, which returns 0 instead when no restaurant detail is
     * given.
     */
    public static final int PAST_TIME = 1;
    public static final int IN_TIME = 2;
    public static final int NOT_AVAILABLE = 3;
    private static final String TIME_FORMAT_HHMMA = "hh:mma";
    public static final String TIME_FORMAT_HHMM_A = "hh:mm a";

    /**
     * All members are static, so the class is never instantiated.
     */
    private CommonUtils() {
    }

    public static List<String> getUrlParams(String regex, List<String> listKeysRemove, String url,
                                            String urlRequest) {
        // Strips the request prefix, then splits on the regex. Example: url "base/path?a=1&b=2",
        // urlRequest "base/", regex "path", keys ["a="] gives pieces ["", "?a=1&b=2"], query
        // "a=1&b=2" and result ["1", "b=2"].
        url = url.replace(urlRequest, "");
        final String path[] = url.split(regex);
        // With no key list the raw split pieces are returned, including any empty leading piece.
        if (listKeysRemove == null)
            return Arrays.asList(path);
        // Only the second piece is treated as the query; if the regex did not split the url, the
        // query is "" and the result is a one-element list holding "".
        String query = path.length > 1 ? path[1] : "";
        query = query.replace("?", "");
        final String listQuery[] = query.split("&");
        for (int i = 0; i < listQuery.length; i++) {
            final String item = listQuery[i];
            for (int j = 0; j < listKeysRemove.size(); j++) {
                final String toRemove = listKeysRemove.get(j);
                // Each query item loses at most one key, the first listed key it contains; replace
                // removes every occurrence of that key text inside the item.
                if (item.contains(toRemove)) {
                    listQuery[i] = item.replace(toRemove, "");
                    break;
                }
            }
        }
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(listQuery);
    }

    public static String getCurrentAppVersion(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        // When the package lookup failed, getPackageInfo hands back an empty PackageInfo, so this
        // is null and the version code below is 0.
        return pInfo.versionName;
    }

    public static int getCurrentAppVersionCode(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        return pInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Created up front so the method never returns null, even when the lookup throws.
        PackageInfo pInfo = new PackageInfo();
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ERROR", "a name not found exception was thrown", e);
        }
        return pInfo;
    }

    /**
     * This method checks if the string is null, empty or matches "null". Returns
     * true if the string is null, empty or matches null, false otherwise.
     *
     * @param mText string to be checked
     * @return boolean true or false
     */
    public static boolean isEmptyTextOrNull(String mText) {
        // The comparison ignores case, so "NULL" and "Null" also count as empty.
        return mText == null || mText.length() == 0 || mText.equalsIgnoreCase("null");
    }

    public static int getCaloriesFromString(String mString) {
        // Empty, null or "null" gives 0; any other non-numeric text, including " 12" with a space,
        // throws NumberFormatException from parseInt.
        return !isEmptyTextOrNull(mString) ? Integer.parseInt(mString) : 0;
    }

    /**
     * Checks whether the categories and their details are cached with matching sizes.
     */
    public static boolean isMenuCached(Categories mCategories, CategoryDetailsList mCategoryDetailsList) {
        boolean isMenuCached = false;
        boolean bCategoriesValid = false;
        boolean bCategoriesDetailsValid = false;
        boolean categoryMatchWithDetails = false;
        // The categories must exist and be non-empty before the details are even looked at; a null
        // Categories short-circuits to false.
        if (mCategories != null && !mCategories.getCategories().isEmpty()) {
            bCategoriesValid = true;
        }
        if (bCategoriesValid) {
            if (mCategoryDetailsList != null
                    && !mCategoryDetailsList.getCategoriesDetailsList().isEmpty()) {
                bCategoriesDetailsValid = true;
            }
            if (bCategoriesDetailsValid) {
                // check both category and category details size
                if (mCategoryDetailsList.getCategoriesDetailsList().size() == mCategories.getCategories().size()) {
                    categoryMatchWithDetails = true;
                }
            }
        }
        // all Data are valid
        if (bCategoriesValid && bCategoriesDetailsValid && categoryMatchWithDetails) {
            isMenuCached = true;
        }
        return isMenuCached;
    }

    /**
     * @param jsonString
     * @param classRef
     * @param <T>
     * @return A T type object
     * @throws JsonSyntaxException
     */
    public static <T> T convertJsonToClass(Context context, String jsonString, Class<T> classRef)
            throws JsonSyntaxException {
        T mT = null;
        // A null or empty string returns null without calling Gson; parse errors are caught and
        // logged below, so callers see null rather than an exception.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // RestaurantDetail gets the hour merge so its closed days, special hours and
                // weekly hours are filled in, whichever converter a caller picks.
                if (classRef == RestaurantDetail.class) {
                    mT = (T) handleRestHourForRestaurantDetails(context,
                            (RestaurantDetail) new Gson().fromJson(jsonString, classRef));
                } else {
                    mT = new Gson().fromJson(jsonString, classRef);
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
        return mT;
    }

    public static RestaurantDetail convertJsonToRestaurantDetail(Context context,
                                                                 String jsonString) throws JsonSyntaxException {
        RestaurantDetail mT = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Same parse and hour merge as convertJsonToClass, typed directly to
                // RestaurantDetail so no cast is needed at call sites.
                mT = handleRestHourForRestaurantDetails(context,
                        new Gson().fromJson(jsonString, RestaurantDetail.class));
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
        return mT;
    }

    public static <T> T convertXMLToClass(String xmlString, Class<T> classRef) {
        // XML is first turned into JSON text and then bound by the two-argument converter from the
        // parent utility class; that path does not pass through the hour merge.
        return convertJsonToClass(convertXMLToJSON(xmlString), classRef);
    }

    public static <T> String convertClassToXML(T classRef) {
        // The object is serialised to JSON first and then rendered as XML, so only fields that
        // appear in the JSON appear in the XML.
        return convertJSONToXML(convertClassToJson(classRef));
    }

    public static String convertXMLToJSON(String xml) {
        String toReturn = null;
        try {
            // org.json maps each element to a key and repeated elements to arrays; on a
            // JSONException the method returns null.
            JSONObject jsonObject = XML.toJSONObject(xml);
            toReturn = jsonObject.toString();
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
        }
        return toReturn;
    }

    public static String convertJSONToXML(String json) {
        String toReturn = null;
        try {
            // The input must be a JSON object; XML.toString renders its keys as elements without
            // adding a root element.
            JSONObject jsonObject = new JSONObject(json);
            toReturn = XML.toString(jsonObject);
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
        }
        return toReturn;
    }

    /**
     * Merges the closed days and the global special hours into the restaurant detail and
     * builds its weekly hours from the restaurant hours.
     */
    private static RestaurantDetail handleRestHourForRestaurantDetails(Context context,
                                                                       RestaurantDetail jsonObject) {
        if (jsonObject != null) {
            // Closed days are set first because both weekly-hour builders below read getClosedDays
            // from this same object.
            jsonObject.setClosedDays(getMergedCloseDays(context));
            List<RestaurantHourInfo> mGlobalSplHour =
                    RestaurantHourUtil.getInstance().getGlobalSpecialHours();
            // Global special hours are merged with the restaurant's own before choosing a builder,
            // so a restaurant with none of its own can still get global special hours.
            jsonObject.setSpecialHourInfo(RestaurantHourUtil.getInstance()
                    .mergeGlobalSpecialHourInfo(mGlobalSplHour, jsonObject.getSpecialHourInfo()));
            // Without regular hours the weekly hours are left as Gson parsed them.
            if (jsonObject.getRestHourInfo() != null) {
                if (jsonObject.getSpecialHourInfo() != null) {
                    // special hour array have data
                    jsonObject.setWeeklyHours(RestaurantHourUtil.getInstance()
                            .mergeRestHourAndSpecialHour(jsonObject.getRestHourInfo(),
                                    jsonObject.getSpecialHourInfo(), jsonObject.getClosedDays(),
                                    jsonObject.getTimeZoneInUTC()));
                } else {
                    // no special hours
                    jsonObject.setWeeklyHours(RestaurantHourUtil.getInstance().restHourToWeeklyHours(
                            jsonObject.getRestHourInfo(), jsonObject.getClosedDays(),
                            jsonObject.getTimeZoneInUTC()));
                }
            }
        }
        return jsonObject;
    }

    // decode URl to text OG page
    private static String decodedHtmlEntity(String htmlText) {
        String decodedHtmlEntity = null;
        try {
            if (htmlText != null) {
                // URLDecoder turns "+" into a space and decodes percent escapes, so "a+b%26c"
                // becomes "a b&c"; null input stays null.
                decodedHtmlEntity = URLDecoder.decode(htmlText, "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            Log.e("ERROR", "an unsupported encoding exception was thrown", e1);
            // On the encoding error the raw text is used, only trimmed.
            decodedHtmlEntity = htmlText.trim();
        }
        return decodedHtmlEntity;
    }

    // html text will change to text/web format and images will load with picasso.
    public static Spanned getHtmlParseWithImage(Context context, String htmlText,
                                                TextView txtAboutDesc, int width) {
        Spanned spanned;
        // Decoding happens first so percent-encoded markup becomes real tags before Html.fromHtml
        // parses it.
        String decodedHtmlText = decodedHtmlEntity(htmlText);
        // The getter receives the target TextView and width so images in img tags can be loaded
        // and sized for that view.
        PicassoImageGetter picassoImageGetter =
                new PicassoImageGetter(context, txtAboutDesc, width);
        // With a null tag handler Html.fromHtml ignores tags it does not know.
        spanned = Html.fromHtml(decodedHtmlText, picassoImageGetter, null);
        return spanned;
    }

    public static SpannableStringBuilder trimSpannable(SpannableStringBuilder spannable) {
        if (spannable == null)
            return null;
        // Counts leading and trailing newlines on a plain copy, then deletes that many characters
        // from the builder itself. Example: "\n\nabc\n" gives start 2 and end 1, leaving "abc"
        // with its spans intact.
        String trimmedString = spannable.toString();
        int trimStartLength = 0;
        while (trimmedString.length() > 0 && trimmedString.startsWith("\n")) {
            trimmedString = trimmedString.substring(1);
            trimStartLength++;
        }
        int trimEndLength = 0;
        // This runs on the string already stripped at the start, so an all-newline text such as
        // "\n\n" counts 2 at the start and 0 at the end and ends up empty.
        while (trimmedString.length() > 0 && trimmedString.endsWith("\n")) {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            trimEndLength++;
        }
        // delete returns the same builder, so the second call measures the length after the first
        // deletion; the input builder is changed in place and also returned.
        return spannable.delete(0, trimStartLength).delete(spannable.length() - trimEndLength,
                spannable.length());
    }

    public static int getPixelsFromDp(Context mContext, float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.625 is 26.25, plus
        // 0.5 is 26.75, which becomes 26 px.
        return (int) (dp * scale + 0.5f /* add for round off */);
    }

    public static void displaypdf(Context context) {
        File file;
        // Fixed file under external storage, the same path DownloadPDF writes to.
        file = new File(Environment.getExternalStorageDirectory()
                + "/OliveGarden/olive_garden_nutrition.pdf");
        // A zero-length file is treated as a failed download: it is deleted and the recursive call
        // then takes the download branch.
        if (file.exists() && file.length() == 0) {
            boolean fileDeleted = file.delete();
            Log.d("isFileDeleted", String.valueOf(fileDeleted));
            displaypdf(context);
        } else {
            if (file.exists()) {
                // NO_HISTORY keeps the viewer out of the back stack; the chooser lets the user
                // pick any installed PDF app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent chooser = Intent.createChooser(intent, "Open File");
                try {
                    context.startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Log.e("ERROR", "an activity not found exception was thrown", e);
                    // When no app can handle the PDF, a web viewer page for the online copy of the
                    // guide is opened instead.
                    Intent intentPdfViewer = new Intent(Intent.ACTION_VIEW);
                    intentPdfViewer
                            .setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=https://media.menu-assets.example/en_us/pdf/nutrition_guide.pdf"));
                    context.startActivity(intentPdfViewer);
                }
            } else {
                // Cancelling the progress dialog cancels the download task through the listener
                // below.
                final ProgressDialog progress = new ProgressDialog(context);
                progress.setTitle("Downloading...");
                progress.setMessage("Please Wait");
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                final CommonUtils.DownloadPDF downloadPDF = new CommonUtils.DownloadPDF(progress, context);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        downloadPDF.cancel(true);
                    }
                });
                // The parameter is ignored by doInBackground, which builds the path and URL
                // itself; onPostExecute calls back into this method.
                downloadPDF.execute("");
            }
        }

    }

    /**
     * Streams a URL into a file; despite its name, the second parameter is the output file, not a
     * folder.
     */
    public static void downloadFile(String fileUrl, File directory) {
        FileOutputStream outPutStream = null;
        try {
            URL url = new URL(fileUrl);
            // Connecting first makes connection errors surface as an IOException before the stream
            // is opened.
            url.openConnection().connect();
            // Try-with-resources closes the input; the output is closed in the finally block, so
            // it is closed on success and on failure, keeping whatever was written.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192)) {
                outPutStream = new FileOutputStream(directory);
                byte[] data = new byte[1024];
                int count;
                // Copies in 1 KB chunks until read returns -1; the buffered input reads ahead 8 KB
                // from the network.
                while ((count = input.read(data)) != -1) {
                    outPutStream.write(data, 0, count);
                }
                outPutStream.flush();
            }
        } catch (IOException e) {
            Log.e("ERROR", "an exception was thrown", e);
        } finally {
            closeQuietly(outPutStream);
        }
    }

    /**
     * Close errors are logged and swallowed so they cannot hide the result of the main operation.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
    }

    /**
     * Downloads the nutrition PDF off the main thread, then hands back to displaypdf to open it.
     */
    public static class DownloadPDF extends AsyncTask<String, Integer, String> {
        ProgressDialog progress;
        Context mContext;

        public DownloadPDF(ProgressDialog progress, Context context) {
            this.progress = progress;
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // mkdir and createNewFile both just return false when the folder or file already
            // exists; the download then overwrites the file.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, "OliveGarden");
            myDir.mkdir();
            File file = new File(myDir, "olive_garden_nutrition.pdf");
            try {
                boolean fileCreated = file.createNewFile();
                Log.d("isFileCreated", String.valueOf(fileCreated));
            } catch (IOException e) {
                Log.e("ERROR", "an io exception was thrown", e);
            }
            downloadFile("https://media.menu-assets.example/en_us/pdf/nutrition_guide.pdf", file);
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed only while showing, since the user may already have cancelled it.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // Re-enters displaypdf with the file now present; if the download left it empty, that
            // call deletes it and starts another download.
            displaypdf(mContext);
        }
    }

    /**
     * this method is used to remove locations with no names in response
     *
     * @param mLocationLists
     * @return
     */
    public static ArrayList<SearchResultRestaurant> removeRestWithNullName(
            ArrayList<SearchResultRestaurant> mLocationLists) {
        // Removes entries in place; i-- revisits the same index because removal shifts the next
        // entry down, e.g. names [null, null, "A"] leave ["A"].
        for (int i = 0; i < mLocationLists.size(); i++) {
            if (mLocationLists.get(i).getName() == null) {
                mLocationLists.remove(i);
                i--;
            }
        }
        return mLocationLists;
    }

    /**
     * This method is used to remove ComingSoon restaurant from list
     */
    public static List<SearchResultRestaurant> removeComingSoonRestaurant(
            List<SearchResultRestaurant> lstRestaurants) {
        // A null or empty list is returned untouched; otherwise the same list object is filtered
        // in place.
        if (lstRestaurants != null && lstRestaurants.size() > 0) {
            for (int i = 0; i < lstRestaurants.size(); i++) {
                if (lstRestaurants.get(i).getIsComingSoon()) {
                    lstRestaurants.remove(i);
                    i--;
                }
            }
        }
        return lstRestaurants;
    }

    /**
     * This method is used to set status
     */
    public static void setWaitListStatus(SearchResultRestaurant objResultRestaurant,
                                         WAHeadQuote waHeadQuote, Activity mActivity) {
        // The threshold defaults to 300 and the fallback message to a call-the-restaurant text;
        // site config values replace them only when present and not empty or "null".
        SiteConfigModel mSiteConfigModel = getSiteConfig(mActivity);
        int iEstimateTime = 300;
        String dispMsg = "Estimated Wait:Call Restaurant";
        if (mSiteConfigModel != null) {
            if (!isEmptyTextOrNull(mSiteConfigModel.getEstimatedWaitTimeThreshold())) {
                // A non-numeric threshold in site config throws NumberFormatException here.
                iEstimateTime =
                        Integer.parseInt(mSiteConfigModel.getEstimatedWaitTimeThreshold());
            }
            if (!isEmptyTextOrNull(mSiteConfigModel.getEstimatedThresholdText())) {
                dispMsg = mSiteConfigModel.getEstimatedThresholdText();
            }
        }
        // Both times "0" means no wait. Otherwise both must be at most the threshold: low 15 and
        // high 25 give "15-25", low and high 20 give "20", and high 400 with the default threshold
        // gives the fallback message.
        if (waHeadQuote != null && waHeadQuote.getHighTime() != null
                && waHeadQuote.getHighTime().equalsIgnoreCase("0")
                && waHeadQuote.getHighTime().equalsIgnoreCase(waHeadQuote.getLowTime())) {
            objResultRestaurant.setStatus("Currently No Wait");
        } else if (waHeadQuote != null
                && Integer.parseInt(waHeadQuote.getLowTime()) <= iEstimateTime
                && Integer.parseInt(waHeadQuote.getHighTime()) <= iEstimateTime) {
            if (waHeadQuote.getHighTime().equalsIgnoreCase(waHeadQuote.getLowTime())) {
                objResultRestaurant.setStatus(waHeadQuote.getLowTime());
            } else {
                objResultRestaurant.setStatus(waHeadQuote.getLowTime() + "-"
                        + waHeadQuote.getHighTime());
            }
        } else {
            objResultRestaurant.setStatus(dispMsg);
        }
    }

    /**
     * This method is used to get status of restaurant.
     */
    public static String getWaitListTimeStatus(WAHeadSearchModel waHeadSearchResponse,
                                               Context mContext) {
        // Unlike setWaitListStatus, this reads the site config without a null check, so a missing
        // config fails below.
        SiteConfigModel mSiteConfigModel = getSiteConfig(mContext);
        int iEstimateTime = 300;
        String dispMsg = "Estimated Wait:Call Restaurant";
        String currentlyNoWait = "";
        String status = "";
        boolean bIsCurrentlyNoWait = false;
        String strMins = mContext.getResources().getString(R.string.mins);
        // The response must hold a quote with both times set; null values fail in the comparisons
        // below.
        WAHeadQuote waHeadQuote = waHeadSearchResponse.getmWaHeadQuote();
        String strHighTime = waHeadQuote.getHighTime();
        String strLowTime = waHeadQuote.getLowTime();
        String waitTimeDispStatus = strLowTime + "-" + strHighTime; // dispaly
        // wait
        // time
        if (strHighTime.equalsIgnoreCase(strLowTime)) {
            // Equal times show one number, so low 10 and high 10 give "10" followed by the minutes
            // string, while 10 and 15 give "10-15".
            waitTimeDispStatus = strLowTime;
        }
        status = waitTimeDispStatus + " " + strMins;
        // Zero for both times returns the no-wait string before the threshold is even read.
        if (strLowTime.equalsIgnoreCase("0") && strHighTime.equalsIgnoreCase("0")) {
            bIsCurrentlyNoWait = true;
        }
        if (bIsCurrentlyNoWait) {
            currentlyNoWait = mContext.getResources().getString(R.string.waitlist_no_wait);
            return currentlyNoWait;
        }
        if (isEmptyTextOrNull(mSiteConfigModel.getEstimatedWaitTimeThreshold())) {
            iEstimateTime = 300;
        } else {
            iEstimateTime =
                    Integer.parseInt(mSiteConfigModel.getEstimatedWaitTimeThreshold());
        }
        if (isEmptyTextOrNull(mSiteConfigModel.getEstimatedThresholdText())) {
            dispMsg = "Estimated Wait:Call Restaurant";
        } else {
            dispMsg = mSiteConfigModel.getEstimatedThresholdText();
        }

        // Both times must be within the threshold: with the default 300, low 20 and high 35 show
        // the range plus the minutes string; 20 and 320 show the fallback message.
        if (Integer.parseInt(strLowTime) <= iEstimateTime
                && Integer.parseInt(strHighTime) <= iEstimateTime) {
            status = waitTimeDispStatus + " " + strMins;
        } else {
            status = dispMsg;
        }
        return status;
    }

    /**
     * Checks whether any of the order items is a catering item.
     */
    public static boolean isCateringOrderItem(List<OrderItemModel> orderItems) {
        // Returns true at the first catering item; an empty list gives false.
        for (OrderItemModel menuItem : orderItems) {
            if (menuItem.getIsCateringItem()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCateringMenuItem(List<MenuItemModel> menuItems) {
        // Same early-exit check as isCateringOrderItem, over menu items.
        for (MenuItemModel menuItem : menuItems) {
            if (menuItem.isCateringItem()) {
                return true;
            }
        }
        return false;
    }

    public static List<OptionsMenuList> getValidMoreOptions(
            List<OptionsMenuList> createOrderAPISubOption) {
        // Returns a new list; the input list is not changed.
        List<OptionsMenuList> copyLstOptionsMenu = new ArrayList<>();
        if (createOrderAPISubOption != null && !createOrderAPISubOption.isEmpty()) {
            for (int i = 0; i < createOrderAPISubOption.size(); i++) {
                OptionsMenuList originalOptionsMenu = createOrderAPISubOption.get(i);
                // Each option group is cloned through the inherited cloneObject, but the
                // empty-options test below looks at the original, so a group is dropped when its
                // original options list is null or empty.
                OptionsMenuList optionsMenu = cloneObject(originalOptionsMenu,
                        OptionsMenuList.class);
                if (originalOptionsMenu.getOptions() != null && !originalOptionsMenu.getOptions().isEmpty()) {
                    copyLstOptionsMenu.add(optionsMenu);
                }

            }
        }
        return copyLstOptionsMenu;
    }

    public static Bundle getOutGoingBundle(String mSocialUID, String mEmail, String mFirstName,
                                           String mLastName) {
        // Keys under which the sign-in identity is passed to the next screen; any argument may be
        // null.
        Bundle mBundle = new Bundle();
        mBundle.putString("USER_SOCIAL_UID", mSocialUID);
        mBundle.putString("USER_EMAIL", mEmail);
        mBundle.putString("USER_FIRST_NAME", mFirstName);
        mBundle.putString("USER_LAST_NAME", mLastName);
        return mBundle;
    }

    /**
     * Syncs the user identifier as authenticated.
     */
    public static void syncIdentifiers(String talrinoAtg) {
        // Wraps the single identifier into the map that AEPUtils expects, marked as authenticated.
        Map<String, String> map = new HashMap<>();
        map.put("talrinoAtg", talrinoAtg);
        AEPUtils.syncIdentifiersWithAuthenticated(map);
    }

    public static String getOrderTypeString(Context context) {
        // Order type codes: 0 is to go, 3 and 4 are catering; any other value returns an empty
        // string.
        int iOrderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        String sOrderType = "";
        switch (iOrderType) {
            case 0:
                sOrderType = "togo";
                break;
            case 3:
            case 4:
                sOrderType = "catering";
                break;
            default:
                break;
        }
        return sOrderType;
    }

    /**
     * Decides whether the chosen curbside time falls inside opening hours. It uses the stored
     * pickup date and time, falling back to the passed values when the stored ones are empty, and
     * tries the default "C" hours first. Without those it scans the weekly OP hours day by day.
     */
    public static boolean isCurbSidePickupTimeAvailable(Context context, RestaurantDetail objRestaurantDetail, String currentRestaurantDateSelected, String currentRestaurantTimeSelected) {
        final Map<String, String> mOpenCloseTime;
        String openTimes;
        String closeTimes;
        int openTime;
        final String ATTR_DEFAULT = "C";
        final String ATTR_EVENT = "EVT";
        int selectedOGPDay;
        final Calendar calendarSelected;
        Locale currentLocale = CommonUtils.getCurrentLocale(context);
        boolean isAvailable = false;
        List<WorkHour> objWorkHour = null;
        String selectedOGPDate = PreferenceManager.DATE_PICK.getStringValue(context);
        if(TextUtils.isEmpty(selectedOGPDate) && !TextUtils.isEmpty(currentRestaurantDateSelected)){
            selectedOGPDate = currentRestaurantDateSelected;
        }
        // The day index is taken from the localized full day name, so getDayIndex must use the
        // same locale for the match to work.
        calendarSelected = CalenderUtils.getCalendarSelected(selectedOGPDate, objRestaurantDetail);
        selectedOGPDay = getDayIndex(context, calendarSelected.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale).toLowerCase());
        String selectedOGPTime = PreferenceManager.TIME_PICK.getStringValue(context);
        if(TextUtils.isEmpty(selectedOGPTime) && !TextUtils.isEmpty(currentRestaurantTimeSelected)){
            selectedOGPTime = currentRestaurantTimeSelected;
        }
        // Keeps only the digits of the 24-hour time and multiplies by 100; if that text has hour
        // and minute only, 14:30 becomes 143000, lining up with an HH:mm:ss open time such as
        // 11:00:00, which becomes 110000.
        int selectedTime = Integer.valueOf(CalenderUtils.get_24HrsFormat(selectedOGPTime).replaceAll("[^0-9]", "")) * 100;
        mOpenCloseTime = getOpenAndCloseHours(ATTR_DEFAULT, calendarSelected, objRestaurantDetail);
        String defaultOpenTime = mOpenCloseTime.get(CommonUtils.OPEN_HOUR);
        String defaultCloseTime = mOpenCloseTime.get(CommonUtils.CLOSE_HOUR);
        if (defaultOpenTime != null && defaultCloseTime != null) {
            openTime = Integer.valueOf(defaultOpenTime.replaceAll("[^0-9]", ""));
            int closeTime = Integer.valueOf(defaultCloseTime.replaceAll("[^0-9]", ""));
            // Both ends are inclusive: with open 110000 and close 220000, a selected 220000 still
            // counts as available.
            isAvailable = (selectedTime <= closeTime) && (selectedTime >= openTime);
        } else {
            // available unless a matching hour excludes the selected time
            isAvailable = true;
            // Starts from the weekly hours tagged "OP"; if any of them has no open time, the raw
            // work hours are scanned instead.
            objWorkHour = WeeklyHoursUtil.getInstance().getWeeklyHours(objRestaurantDetail.getWeeklyHours(), "OP");
            for (WorkHour hour : objWorkHour) {
                if (hour.getOpen() == null) {//holiday special event
                    objWorkHour = objRestaurantDetail.getWorkHours();
                    break;
                }
            }
            for (WorkHour hour : objWorkHour) {
                int day = getDayIndex(context, hour.getDayId().toLowerCase());
                if (day == selectedOGPDay) {
                    List<RestaurantWorkHourDetail> detailList = hour.getDetails();
                    // When a day has an "EVT" detail, only event hours are checked; otherwise the
                    // default "C" hours are.
                    String hourCode = isContainsSpecialHour(detailList) ? ATTR_EVENT : ATTR_DEFAULT;
                    for (RestaurantWorkHourDetail hourDetail : detailList) {
                        if (hourCode.equalsIgnoreCase(hourDetail.getHourCode())) {
                            openTimes = hourDetail.getOpen();
                            closeTimes = hourDetail.getClose();
                            openTime = Integer.valueOf(openTimes.replaceAll("[^0-9]", ""));
                            int closeTime = Integer.valueOf(closeTimes.replaceAll("[^0-9]", ""));
                            // The first matching detail that excludes the time returns false
                            // straight away; a day without a matching detail leaves the result
                            // true.
                            isAvailable = (selectedTime <= closeTime) && (selectedTime >= openTime);
                            if (!isAvailable)
                                return false;
                        }
                    }
                }
            }
        }
        return isAvailable;
    }

    private static boolean isContainsSpecialHour(List<RestaurantWorkHourDetail> details) {
        // True as soon as any detail carries the "EVT" code, case-insensitively.
        for (RestaurantWorkHourDetail detail : details) {
            if ("EVT".equalsIgnoreCase(detail.getHourCode()))
                return true;
        }
        return false;
    }

    private static int getDayIndex(Context context, String day) {
        int day1 = 0;
        Calendar calendar = Calendar.getInstance();
        // Day names are formatted in the current locale for DAY_OF_WEEK 1 (Sunday) to 7
        // (Saturday); a name matching none of them gives 0.
        SimpleDateFormat df = new SimpleDateFormat("EEEE", CommonUtils.getCurrentLocale(context));
        for (int i = 1; i < 8; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i);
            String dayOfTheWeek = df.format(calendar.getTime());
            if (dayOfTheWeek.equalsIgnoreCase(day))
                day1 = i;
        }
        return day1;
    }
    /**
     * set Auto Remove Waitlist message
     *
     * @param context
     * @param textNoteAutoRemoveWaitlist
     */
    public static void setNoteAutoRemoveWaitlistText(Context context, TextView textNoteAutoRemoveWaitlist, int waitTime, Boolean isWaitlistAutoRemoveEnabled) {
        // A null flag falls back to the stored site and restaurant settings.
        boolean _isWaitlistAutoRemoveEnabled = isWaitlistAutoRemoveEnabled != null
                ? isWaitlistAutoRemoveEnabled : isWaitlistAutoRemoveEnabled(context);
        SiteConfigModel mSiteConfigModel = getSiteConfig(context);
        if (mSiteConfigModel != null && _isWaitlistAutoRemoveEnabled && mSiteConfigModel.getWaitlistAutoRemoveTime() != null) {

            // Adds the configured extra minutes to the wait: a wait of 30 and a setting of "15"
            // show 45; a non-numeric setting adds 0.
            String autoRemoveTime = String.valueOf(waitTime + stringToInteger(mSiteConfigModel.getWaitlistAutoRemoveTime()));

            textNoteAutoRemoveWaitlist.setVisibility(View.VISIBLE);
            textNoteAutoRemoveWaitlist.setText(context.getResources().getString(R.string.note_auto_remove_waitlist, autoRemoveTime));
        } else {
            // Hidden when the feature is off, there is no site config, or no removal time is
            // configured.
            textNoteAutoRemoveWaitlist.setVisibility(View.GONE);
        }
    }

    /**
     * Method to convert string time to integer
     *
     * @param waitlistTime
     * @return
     */
    public static int stringToInteger(String waitlistTime) {
        // Accepts an optional minus and digits only: "-5" gives -5, "5m" and "" give 0; a digit
        // string beyond int range still throws NumberFormatException.
        return !isEmptyTextOrNull(waitlistTime) && waitlistTime.matches("-?\\d+") ? Integer
                .valueOf(waitlistTime) : 0;
    }

    /**
     * method to check auto-remove waitlist feature is enabled or not
     *
     * @param context
     * @return
     */
    public static boolean isWaitlistAutoRemoveEnabled(Context context) {
        boolean isGlobalEnabled = false;
        boolean isLocalEnabled = false;
        // Site settings give the global default for the feature.
        SiteConfigModel mSiteConfigModel = convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        if (mSiteConfigModel != null && mSiteConfigModel.isWaitlistAutoRemoveEnabled()) {
            isGlobalEnabled = mSiteConfigModel.isWaitlistAutoRemoveEnabled();
        }
        RestaurantDetail jwlRestaurant = convertJsonToClass(getHierarchicalRestaurant(context), RestaurantDetail.class);
        // A non-null restaurant flag overrides the global value, including a false that turns off
        // a globally enabled feature.
        if (jwlRestaurant != null && jwlRestaurant.getWaitlistAutoRemoveEnabled() != null) {
            isLocalEnabled = jwlRestaurant.getWaitlistAutoRemoveEnabled();
        } else {
            return isGlobalEnabled;
        }
        return isLocalEnabled;
    }

    /**
     * method to check waitlist auto-remove feature is enabled or not
     *
     * @param context
     * @return
     */
    public static boolean isWaitlistAutoRemoveEnabled(Context context, RestaurantDetail jwlRestaurant) {
        boolean isGlobalEnabled = false;
        boolean isLocalEnabled = false;
        // Same precedence as the one-argument version, but with the restaurant passed in instead
        // of read from preferences.
        SiteConfigModel mSiteConfigModel = convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        if (mSiteConfigModel != null && mSiteConfigModel.isWaitlistAutoRemoveEnabled()) {
            isGlobalEnabled = mSiteConfigModel.isWaitlistAutoRemoveEnabled();
        }
        if (jwlRestaurant != null && jwlRestaurant.getWaitlistAutoRemoveEnabled() != null) {
            isLocalEnabled = jwlRestaurant.getWaitlistAutoRemoveEnabled();
        } else {
            return isGlobalEnabled;
        }
        return isLocalEnabled;
    }

    /**
     * This method is for to check that  order is satisfied according to threshold or not.
     *
     * @param createOrders
     * @return true if order value is greater than value specified in site config
     */
    public static boolean isOrderReachThreshold(Context context, CreateOrders createOrders, List<OrderMenuItem> orderItems) {
        // The total covers the items already in the order plus the new ones, each counted as price
        // times quantity.
        double totalAmountDue = getTotalAmountDue(createOrders, orderItems);
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        int iOrderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        switch (iOrderType) {
            case 0:
                // The comparison is strict: an existing 30.00 plus 2 × 12.50 gives 55.00, which
                // passes a threshold of 50, while exactly 50.00 would not.
                return totalAmountDue > siteConfig.getOrderThresholdAmt();
            case 3:
            case 4:
                // Catering types 3 and 4 use the catering pickup threshold; the site config must
                // be present for any of these cases.
                return totalAmountDue > siteConfig.getCatPickupOrderThresholdAmt();
            default:
                return false;
        }
    }

    public static boolean isOrderReachThreshold(Context context, CreateOrders createOrders, OrderMenuItem orderMenuItem) {
        // Wraps one item in a list so the list version does the summing.
        List<OrderMenuItem> orderMenuItems = new ArrayList<>();
        orderMenuItems.add(orderMenuItem);
        return isOrderReachThreshold(context, createOrders, orderMenuItems);
    }

    public static boolean isOrderReachThreshold(Context context, List<OrderItemModel> orderItems, CreateOrders createOrders) {
        List<OrderMenuItem> orderMenuItems = new ArrayList<>();
        // Only price and quantity are copied, since those are all the total uses.
        for (int i = 0; i < orderItems.size(); i++) {
            OrderMenuItem orderMenuItem = new OrderMenuItem();
            orderMenuItem.setPrice(orderItems.get(i).getPrice());
            orderMenuItem.setQuantity(orderItems.get(i).getQuantity());
            orderMenuItems.add(orderMenuItem);
        }
        return isOrderReachThreshold(context, createOrders, orderMenuItems);
    }

    private static double getTotalAmountDue(CreateOrders createOrders, List<OrderMenuItem> orderItems) {
        // Starts from 0.0 and adds the menus already in the order, then the new items on top of
        // that sum.
        double currentOrderAmountDue = getTotalAmountDue(0.0, createOrders.getMenus());
        return getTotalAmountDue(currentOrderAmountDue, orderItems);
    }

    private static double getTotalAmountDue(double amountDue, List<OrderMenuItem> orderItems) {
        for (int i = 0; i < orderItems.size(); i++) {
            OrderMenuItem orderMenuItem = orderItems.get(i);
            // Accumulates price times quantity; an empty list returns the starting amount
            // unchanged.
            amountDue = amountDue + (orderMenuItem.getPrice() * orderMenuItem.getQuantity());
        }
        return amountDue;
    }

    /**
     * For return date and time string from the saved preferences.
     *
     * @return string formatted date & time.
     */
    public static String getPickupTimeToDisplay(Context mActivity) {
        String orderToGoPickUpDate = PreferenceManager.DATE_PICK.getStringValue(mActivity);
        String orderToGoPickUpTime = PreferenceManager.TIME_PICK.getStringValue(mActivity);
        // The stored time is appended as stored; only the date goes through the formatter.
        return CalenderUtils.getFormattedDate(orderToGoPickUpDate, false, mActivity) + " " + orderToGoPickUpTime;
    }

    public static boolean isSiteConfigCapmanEnable(Context mContext) {
        boolean isCapmanEnable = false;
        final SiteConfigModel siteConfigModel = getSiteConfig(mContext);
        if (siteConfigModel != null) {
            // False when no site config is stored.
            isCapmanEnable = siteConfigModel.isEnableOrderCapacity();
        }
        return isCapmanEnable;
    }

    public static Boolean isRestaurantCapmanEnable(Context mContext) {
        Boolean isCapmanEnable = null;
        // Returns null rather than false when there is no restaurant, so callers can tell "not
        // set" apart from "off".
        final RestaurantDetail restaurantDetail = convertJsonToClass(mContext,
                getHierarchicalRestaurant(mContext), RestaurantDetail.class);
        if (restaurantDetail != null) {
            isCapmanEnable = restaurantDetail.isEnableOrderCapacity();
        }

        return isCapmanEnable;
    }

    public static boolean isCapmanEnable(Context mContext) {

        // Both values are read up front; the restaurant value wins when it is not null.
        Boolean isCapmanRestaurantEnable = CommonUtils.isRestaurantCapmanEnable(mContext);
        boolean isCapmanSiteConfigEnable = CommonUtils.isSiteConfigCapmanEnable(mContext);

        // Overwrite operation:
        // Null: SiteConfig
        // True/False : Restaurant
        if (isCapmanRestaurantEnable != null) {
            return isCapmanRestaurantEnable;
        }
        return isCapmanSiteConfigEnable;
    }

    public static boolean isCapmanEnable(Context mContext, RestaurantDetail mRestaurantDetail) {
        Boolean isRestaurantCapmanEnable = null;
        // Only a non-null restaurant flag overrides the site config.
        if (mRestaurantDetail != null && mRestaurantDetail.isEnableOrderCapacity() != null)
            isRestaurantCapmanEnable = mRestaurantDetail.isEnableOrderCapacity();

        boolean isCapmanSiteConfigEnable = CommonUtils.isSiteConfigCapmanEnable(mContext);
        // Overwrite operation:
        // Null: SiteConfig
        // True/False : Restaurant
        if (isRestaurantCapmanEnable != null) {
            return isRestaurantCapmanEnable;
        }
        return isCapmanSiteConfigEnable;
    }

    public static boolean isContainLetter(String input) {
        // Only ASCII letters count: "12a" is true, while "123-45" and accented letters alone are
        // false.
        final String ALPHANUMERIC_PATTERN = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(ALPHANUMERIC_PATTERN);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    /**
     * Returns a new calendar for the current time or the given time plus the lead minutes. The
     * given calendar is cloned so it is not changed; with null, now is taken in the restaurant's
     * time zone.
     */
    public static Calendar getAddCalendarExpired(Calendar todayCalendar, int extendMinute, RestaurantDetail objRestaurantDetail) {
        Calendar mRequestCalendar;
        if (todayCalendar != null) {
            mRequestCalendar = (Calendar) todayCalendar.clone();
        } else {
            mRequestCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        }
        //update calendar last time.
        mRequestCalendar.add(Calendar.MINUTE, 1);
        // The lenient calendar rolls minute overflow into hours: 10:58 plus 1 is 10:59, and
        // setting minute 59+30=89 gives 11:29.
        mRequestCalendar.set(Calendar.MINUTE, mRequestCalendar.get(Calendar.MINUTE) + extendMinute);
        return mRequestCalendar;
    }
    private static void setNoteAutoRemoveWaitlistText() {
    }


    /**
     * Saves the new order type and refreshes the pickup time only if the type actually changed.
     */
    public static void tagOrderTypeEntryPoint(Context context, int orderTypeEntryPoint, Calendar calendar, long preparationTime) {
        // The comparison must run before the write below, or the change would never be seen.
        boolean changeOrderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context) != orderTypeEntryPoint;
        PreferenceManager.ORDER_TYPE.setIntegerValue(context, orderTypeEntryPoint);
        if (changeOrderType) {
            updatePickupTime(context, calendar, preparationTime);
        }
    }

    public static void updatePickupTime(Context context, Calendar calendar, long preparationTime) {
        // The current restaurant is parsed with the hour merge so the checks below have weekly
        // hours.
        String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(context);
        RestaurantDetail objRestaurantDetail = convertJsonToRestaurantDetail(context, currentRestaurant);
        if (calendar != null) {
            updatePickupTime(context, calendar, objRestaurantDetail, preparationTime);
        } else {
            updatePickupTime(context, objRestaurantDetail, preparationTime);
        }
    }

    public static void updatePickupTime(Context context, RestaurantDetail objRestaurantDetail, long preparationTime) {
        String currentDate = PreferenceManager.DATE_PICK.getStringValue(context);
        String currentTime = PreferenceManager.TIME_PICK.getStringValue(context);
        boolean isPickupTimeExpired = false;
        // An empty stored date or time leaves this check false, so nothing is rewritten here.
        if (isEmptyTextOrNull(currentDate) || isEmptyTextOrNull(currentTime)) {
            isPickupTimeExpired = true;   //pickup time is empty
        }
        if (objRestaurantDetail != null && !isPickupTimeExpired) {
            Date fullDate = DateUtils.convertOrderToGoPickupDate(currentDate, currentTime, objRestaurantDetail);
            if (fullDate != null) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
                calendar.setTimeInMillis(fullDate.getTime());
                // Lead time is computed for the stored pickup moment, since special-day lead times
                // depend on its weekday.
                int dineTime = getBaseLeadTime(context, calendar, preparationTime);
                boolean isValidDate = isAvailableToOrders(dineTime, currentDate, currentTime, objRestaurantDetail);

                // An invalid stored time is replaced by the next valid one extended from that
                // stored moment and written back to DATE_PICK and TIME_PICK.
                if (!isValidDate) {
                    savePickupTime(context, getTimeExtended(context, objRestaurantDetail, calendar, preparationTime), objRestaurantDetail);
                }
            }
        }
    }

    public static boolean isAfterCloseHour(Calendar calendar, String endHour) {
        if (calendar == null || endHour == null) {
            return false;
        }
        // A close of midnight is treated as 24:00, so 23:59 is not after it and the day runs to
        // its end.
        if (endHour.equalsIgnoreCase("00:00:00")) {
            endHour = "24:00:00";
        }
        int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = calendar.get(Calendar.MINUTE);
        String[] endHourArr = endHour.split(":");
        int openHour = Integer.parseInt(endHourArr[0]);
        int openMinute = Integer.parseInt(endHourArr[1]);
        // Minute precision and exclusive: with close 22:00, 22:00 is not after close but 22:01 is.
        return (selectedHour > openHour) || ((selectedHour == openHour) && (selectedMinute > openMinute));
    }

    public static boolean isAfterOpenHour(Calendar calendar, String startHour) {
        // Null hours give false, so a day without hours reads as not yet open.
        if (calendar == null || startHour == null) {
            return false;
        }
        int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = calendar.get(Calendar.MINUTE);
        String[] endHourArr = startHour.split(":");
        int length = endHourArr.length;
        // Missing parts default to 0, so "11" reads as 11:00.
        int openHour = length > 0 ? Integer.parseInt(endHourArr[0]) : 0;
        int openMinute = length > 1 ? Integer.parseInt(endHourArr[1]) : 0;
        // Inclusive at the opening minute: with open 11:00, 11:00 counts as open while 10:59 does
        // not.
        return (selectedHour > openHour) || ((selectedHour == openHour) && (selectedMinute >= openMinute));
    }

    public static void savePickupTime(Context context, Calendar calendar, RestaurantDetail objRestaurantDetail) {
        // Stored as MM/dd/yyyy and h:mm a in the restaurant's zone, the layouts the rest of the
        // pickup code reads back.
        String newSelectedDate = convertPickupDate(calendar, objRestaurantDetail);
        String newSelectedTime = convertPickupTime(calendar, objRestaurantDetail);
        PreferenceManager.DATE_PICK.setStringValue(context, newSelectedDate);
        PreferenceManager.TIME_PICK.setStringValue(context, newSelectedTime);
    }

    public static String convertPickupDate(Calendar calendar, RestaurantDetail objRestaurantDetail) {
        final String CURRENT_DATE_FORMAT = "MM/dd/yyyy";
        return convertCalendarToPickupTimeFormat(CURRENT_DATE_FORMAT, calendar, objRestaurantDetail);
    }

    public static String convertPickupTime(Calendar calendar, RestaurantDetail objRestaurantDetail) {
        final String CURRENT_TIME_FORMAT = "h:mm a";
        return convertCalendarToPickupTimeFormat(CURRENT_TIME_FORMAT, calendar, objRestaurantDetail);
    }

    public static String convertCalendarToPickupTimeFormat(String formatDate, Calendar calendar, RestaurantDetail objRestaurantDetail) {
        String result = null;
        try {
            // Without a restaurant the formatter's default time zone applies; any error gives
            // null.
            SimpleDateFormatterUS df = new SimpleDateFormatterUS(
                    formatDate);
            if (objRestaurantDetail != null) {
                TimeZone timeZone = TimeZone
                        .getTimeZone(objRestaurantDetail.getTimeZoneInUTC());
                df.setTimeZone(timeZone);
            }
            result = df.format(calendar.getTime());
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return result;
    }


    /**
     * Formats the calendar's moment as US/Eastern wall time, then parses that text back with a
     * default-pattern SimpleDateFormat; any exception gives null.
     */
    public static Date convertCalendarToPickupTimeFormatEastern(Calendar calendar) {
        Date fullDate = null;
        try {
            SimpleDateFormatterUS df = new SimpleDateFormatterUS("MM/dd/yyyy h:mm a");
            df.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            String result = df.format(calendar.getTime());
            SimpleDateFormat fmt = new SimpleDateFormat();
            fullDate = fmt.parse(result);
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return fullDate;
    }

    /**
     * Checks the given calendar and, if it fails, moves it in place to the next valid time
     * extended from now in the restaurant's zone, not from the calendar's own time.
     */
    public static void updatePickupTime(Context context, Calendar calendar, RestaurantDetail objRestaurantDetail, long preparationTime) {
        if (calendar != null) {
            String currentDate = convertPickupDate(calendar, objRestaurantDetail);
            String currentTime = convertPickupTime(calendar, objRestaurantDetail);
            int dineTime = getBaseLeadTime(context, calendar, preparationTime);
            boolean isValidDate = isAvailableToOrders(dineTime, currentDate, currentTime, objRestaurantDetail);
            if (!isValidDate) {
                calendar.setTimeInMillis(getTimeExtended(context, objRestaurantDetail, preparationTime).getTime().getTime());
            }
        }
    }

    public static boolean isAvailableToOrders(int dineTime, String currentDate, String currentTime, RestaurantDetail objRestaurantDetail, int orderType) {
        boolean isValidDate = true;
        // Missing date, time or restaurant makes the time invalid outright.
        if (isEmptyTextOrNull(currentDate) || isEmptyTextOrNull(currentTime) || objRestaurantDetail == null) {
            isValidDate = false;
        } else {
            Calendar selectedCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
            Date fullDate = DateUtils.convertOrderToGoPickupDate(currentDate, currentTime, objRestaurantDetail);
            selectedCalendar.setTime(fullDate);
            // The order type picks which hours apply: "OTG" for 0, "P" for 3 and 4, null
            // otherwise.
            String orderHourCode = getOrderHourCode(orderType);
            Map<String, String> mOpenCloseHours = CommonUtils.getOpenAndCloseHours(orderHourCode, selectedCalendar, objRestaurantDetail);
            String cateringOpenTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
            String cateringCloseTime = mOpenCloseHours.get(CommonUtils.CLOSE_HOUR);
            boolean isDayOpen = CommonUtils.isDayOpen(objRestaurantDetail, selectedCalendar);
            boolean isOpen = isAfterOpenHour(selectedCalendar, cateringOpenTime);
            // Valid only on an open day, at or after the opening minute and not after the closing
            // minute.
            isValidDate = isDayOpen && isOpen && !isAfterCloseHour(selectedCalendar, cateringCloseTime);
            if (isValidDate) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
                Date currentDateCalendar = calendar != null ? calendar.getTime() : null;
                // The pickup must also be more than the lead time ahead: with lead time 20 and now
                // 12:00, 12:15 fails, 12:21 passes and exactly 12:20 fails.
                isValidDate = currentDateCalendar != null && fullDate != null
                        && fullDate.getTime() - currentDateCalendar.getTime() > dineTime * 60L * 1000L;
            }
        }
        return isValidDate;
    }

    public static boolean isAvailableToOrders(int dineTime, String currentDate, String currentTime, RestaurantDetail objRestaurantDetail) {
        // Defaults to order type 0, the to-go hours.
        return isAvailableToOrders(dineTime, currentDate, currentTime, objRestaurantDetail, 0);
    }

    public static boolean isAvailableToOrderCatering(Context context, String currentDate, String currentTime, RestaurantDetail objRestaurantDetail, long preparationTime) {
        Calendar selectedCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        // Catering lead time, type 3, is taken for the current moment, then checked against
        // catering hours.
        int dineTime = CommonUtils.getBaseLeadTime(context, selectedCalendar, 3, preparationTime);
        return isAvailableToOrders(dineTime, currentDate, currentTime, objRestaurantDetail, 3);
    }

    public static Calendar getTimeExtended(Context context, RestaurantDetail objRestaurantDetail, long preparationTime) {
        Calendar currentCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        // Extends from now in the restaurant's time zone.
        return getTimeExtended(context, objRestaurantDetail, currentCalendar, preparationTime);
    }

    public static Calendar getTimeExtended(Context context, RestaurantDetail objRestaurantDetail, Calendar selectedCalendar, long preparationTime) {
        // Uses the stored order type.
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        return getTimeExtended(context, objRestaurantDetail, selectedCalendar, orderType, preparationTime);
    }

    public static Calendar getTimeExtended(Context context, RestaurantDetail objRestaurantDetail, Calendar selectedCalendar, int orderType, long preparationTime) {
        // The clone goes to the lead-time lookup; the extension below starts from the caller's
        // calendar, which getAddCalendarExpired clones again.
        Calendar requestCalendar = selectedCalendar != null ? (Calendar) selectedCalendar.clone() : null;   //clone so the lead time lookup keeps the selected calendar intact
        int dineTime = getBaseLeadTime(context, requestCalendar, orderType, preparationTime);
        Calendar mCalendar = getAddCalendarExpired(selectedCalendar, dineTime, objRestaurantDetail);
        boolean isLastDay = false;
        if (objRestaurantDetail != null && objRestaurantDetail.isOrderToGo()) {
            // For to-go restaurants closed days are skipped one day at a time; landing on a later
            // day forces the opening time below.
            while (!CommonUtils.isDayOpen(objRestaurantDetail, mCalendar)) {
                isLastDay = true;
                mCalendar.add(Calendar.DATE, 1);
            }
        }
        String orderHourCode = getOrderHourCode(orderType);
        Map<String, String> mOpenCloseHours = CommonUtils.getOpenAndCloseHours(orderHourCode, mCalendar, objRestaurantDetail);
        String startTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
        String endTime = mOpenCloseHours.get(CommonUtils.CLOSE_HOUR);
        // The open time must have at least hour and minute, as in "11:00:00"; a null open time
        // fails here.
        String[] openTimeArr = startTime.split(":");
        int openHour = Integer.parseInt(openTimeArr[0]);
        int openMinute = Integer.parseInt(openTimeArr[1]);
        if (isLastDay) {
            mCalendar.set(Calendar.HOUR_OF_DAY, openHour);
            mCalendar.set(Calendar.MINUTE, openMinute);
        } else if (!isAfterOpenHour(mCalendar, startTime)) {  //before the open hour.
            mCalendar.set(Calendar.HOUR_OF_DAY, openHour);
            mCalendar.set(Calendar.MINUTE, openMinute);
        } else if (isAfterCloseHour(mCalendar, endTime)) {    //isAfterCloseHour
            // After closing, the time moves to the next day (skipping closed days for to-go) and
            // takes that day's opening time, keeping today's if the next has none.
            mCalendar.add(Calendar.DATE, 1);
            if (objRestaurantDetail != null && objRestaurantDetail.isOrderToGo()) {
                while (!CommonUtils.isDayOpen(objRestaurantDetail, mCalendar)) {
                    mCalendar.add(Calendar.DATE, 1);
                }
            }
            mOpenCloseHours = CommonUtils.getOpenAndCloseHours(orderHourCode, mCalendar, objRestaurantDetail);
            startTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
            if (!isEmptyTextOrNull(startTime)) {
                openTimeArr = startTime.split(":");
                openHour = Integer.parseInt(openTimeArr[0]);
                openMinute = Integer.parseInt(openTimeArr[1]);
            }
            mCalendar.set(Calendar.HOUR_OF_DAY, openHour);
            mCalendar.set(Calendar.MINUTE, openMinute);
        } else {  //is OPEN
            // Within hours, only the minute is rounded up to the to-go pickup interval, so the
            // hour may stay as computed.
            int togoPickUpInterval = PickupTimeUtil.getTogoInterval(context);
            int minute = mCalendar.get(Calendar.MINUTE);
            minute = getRoundUpMinute(minute, togoPickUpInterval);
            mCalendar.set(Calendar.MINUTE, minute);
        }
        return mCalendar;
    }

    /**
     * Looks up open and close times for one hour code on the selected date, with global special
     * hours merged in. Both map values are null when there is no restaurant or no matching hours.
     */
    public static Map<String, String> getOpenAndCloseHours(String hourCode, Calendar selectedCalendar, RestaurantDetail objRestaurantDetail) {
        String startTime = null;
        String endTime = null;
        if (objRestaurantDetail != null) {
            List<RestaurantHourInfo> mGlobalSplHour =
                    RestaurantHourUtil.getInstance().getGlobalSpecialHours();
            mGlobalSplHour = RestaurantHourUtil.getInstance()
                    .mergeGlobalSpecialHourInfo(mGlobalSplHour, objRestaurantDetail.getSpecialHourInfo());
            // The merged special hours are passed here but not stored back on the restaurant.
            WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(hourCode,
                    selectedCalendar.getTime(), objRestaurantDetail.getRestHourInfo(), mGlobalSplHour, objRestaurantDetail.getTimeZoneInUTC());
            if (workHour != null) {
                startTime = workHour.getOpen();
                endTime = workHour.getClose();
            }
        }
        Map<String, String> mOpenCloseHours = new HashMap<>();
        mOpenCloseHours.put(CommonUtils.OPEN_HOUR, startTime);
        mOpenCloseHours.put(CommonUtils.CLOSE_HOUR, endTime);
        return mOpenCloseHours;
    }

    public static boolean isLunchTime(RestaurantDetail objRestaurantDetail, Calendar mCalendar) {
        // "L" hours, with the same inclusive-open, exclusive-after-close rule as
        // isAvailableToOrders.
        Map<String, String> mOpenCloseHours = CommonUtils.getOpenAndCloseHours("L", mCalendar, objRestaurantDetail);
        String cateringOpenTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
        String cateringCloseTime = mOpenCloseHours.get(CommonUtils.CLOSE_HOUR);
        boolean isOpen = isAfterOpenHour(mCalendar, cateringOpenTime);
        return isOpen && !isAfterCloseHour(mCalendar, cateringCloseTime);
    }

    public static boolean isLunchTime(RestaurantDetail objRestaurantDetail, Calendar mCalendar, String currentTime, int iLunchAddingTime) {
        boolean blLunctTime = false;
        if (objRestaurantDetail != null) {
            Map<String, String> mOpenCloseHours = CommonUtils.getOpenAndCloseHours("L", mCalendar, objRestaurantDetail);
            String cateringOpenTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
            String cateringCloseTime = mOpenCloseHours.get(CommonUtils.CLOSE_HOUR);
            // Open, close and current times are parsed as HH:mm:ss in the restaurant's zone, so
            // all three sit on the same reference day for comparison.
            long longOpenTime = DateUtils.getTimeStampFromString(cateringOpenTime, "HH:mm:ss", objRestaurantDetail);
            Date mOpenDate = new Date();
            mOpenDate.setTime(longOpenTime);
            long longCloseTime = DateUtils.getTimeStampFromString(cateringCloseTime, "HH:mm:ss", objRestaurantDetail);
            Date mCloseDate = new Date();
            mCloseDate.setTime(longCloseTime);
            // The lunch end is extended by the given minutes: close 15:00 with extension 1 still
            // accepts 15:01.
            long closeTime = (mCloseDate.getTime()) + (iLunchAddingTime * ONE_MINUTE_IN_MILLIS);
            mCloseDate.setTime(closeTime);
            long currentTimeMilliseconds = DateUtils.getTimeStampFromString(currentTime, "HH:mm:ss", objRestaurantDetail);
            Date mCurrentDate = new Date();
            mCurrentDate.setTime(currentTimeMilliseconds);
            // Both ends are inclusive.
            if (mCurrentDate.compareTo(mOpenDate) >= 0 && mCloseDate.compareTo(mCurrentDate) >= 0) {
                blLunctTime = true;
            }
        }
        return blLunctTime;
    }

    public static boolean isWaitlistTime(RestaurantDetail objRestaurantDetail, Calendar mCalendar) {
        // Same test as the two-argument isLunchTime, using the "WL" wait-list hours.
        Map<String, String> mOpenCloseHours = CommonUtils.getOpenAndCloseHours("WL", mCalendar, objRestaurantDetail);
        String cateringOpenTime = mOpenCloseHours.get(CommonUtils.OPEN_HOUR);
        String cateringCloseTime = mOpenCloseHours.get(CommonUtils.CLOSE_HOUR);
        boolean isOpen = isAfterOpenHour(mCalendar, cateringOpenTime);
        return isOpen && !isAfterCloseHour(mCalendar, cateringCloseTime);
    }

    public static String uiTimeFormatter(String timeToFormat, String formatReceive, String formatConvert, RestaurantDetail objRestaurantDetail) {
        String finalString = null;
        // Both formatters use the same zone, so only the layout changes: "13:30:00" from
        // "HH:mm:ss" to "hh:mm a" gives "01:30 PM"; a parse error gives null.
        SimpleDateFormat mNewFormatConvert = new SimpleDateFormat(formatConvert, Locale.ENGLISH);
        SimpleDateFormat mReceivedFormatConvert = new SimpleDateFormat(formatReceive, Locale.ENGLISH);
        if (objRestaurantDetail != null) {
            mNewFormatConvert.setTimeZone(TimeZone.getTimeZone(objRestaurantDetail.getTimeZoneInUTC()));
            mReceivedFormatConvert.setTimeZone(TimeZone.getTimeZone(objRestaurantDetail.getTimeZoneInUTC()));
        }

        try {
            Date converted = mReceivedFormatConvert.parse(timeToFormat);
            finalString = mNewFormatConvert.format(converted);
        } catch (ParseException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }
        return finalString;
    }

    public static String uiTimeFormatter(String timeToFormat, String formatReceive, String formatConvert, String currentTimeZone) {
        String finalString = null;
        SimpleDateFormat mNewFormatConvert = new SimpleDateFormat(formatConvert, Locale.ENGLISH);
        SimpleDateFormat mReceivedFormatConvert = new SimpleDateFormat(formatReceive, Locale.ENGLISH);
        // Same conversion keyed by a zone id; an empty or "null" id leaves the device default
        // zone.
        if (!isEmptyTextOrNull(currentTimeZone)) {
            mNewFormatConvert.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
            mReceivedFormatConvert.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        }

        try {
            Date converted = mReceivedFormatConvert.parse(timeToFormat);
            finalString = mNewFormatConvert.format(converted);
        } catch (ParseException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }
        return finalString;
    }

    public static int getBaseLeadTime(Context context, Calendar selectedCalendar, long preparationTime) {
        // Despite its name, the value read here is the stored order type, passed on as such.
        int dineTime = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        return getBaseLeadTime(context, selectedCalendar, dineTime, preparationTime);
    }

    /**
     * Computes the lead time in minutes for an order type from restaurant, special-day and site
     * settings, floored at the item preparation time. With the restaurant's base lead 20 and a
     * special-day lead 30 in force, the result is 30.
     */
    public static int getBaseLeadTime(Context context, Calendar selectedCalendar, int orderType, long preparationTime) {
        String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(context);
        RestaurantDetail objRestaurantDetail = convertJsonToRestaurantDetail(context, currentRestaurant);
        int dineTime = 0;
        if (objRestaurantDetail != null) {
            if (selectedCalendar == null) {
                selectedCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
            }
            switch (orderType) {
                case 3:
                case 4:
                    // Types 3 and 4 take the catering lead, 0 the restaurant lead; any other type
                    // leaves 0 here.
                    dineTime = objRestaurantDetail.getCateringBaseLeadTime();
                    break;
                case 0:
                    dineTime = objRestaurantDetail.getRestBaseLeadTime();
                    break;
            }
            List<SelDays> selDaysList = objRestaurantDetail.getSelDays();
            Integer selDaysBaseLeadTime = null;
            if (selDaysList != null && !selDaysList.isEmpty()) {
                for (SelDays mSelDay : selDaysList) {
                    // A special-day entry applies only when the selected time falls in its
                    // interval and its day name equals the numeric DAY_OF_WEEK as text, e.g. "6"
                    // for Friday.
                    if (RestaurantHourUtil.getInstance().validateWeeklyHourInterval(selectedCalendar, mSelDay.getStartTime().getTime(), mSelDay.getEndTime().getTime())) {
                        if (mSelDay.getDayName().equalsIgnoreCase(String.valueOf(selectedCalendar.get(Calendar.DAY_OF_WEEK)))) {
                            selDaysBaseLeadTime = mSelDay.getBaseLeadTime();
                            break;
                        }
                    }
                }
                // A special-day lead only lengthens the lead, never shortens it.
                if (selDaysBaseLeadTime != null && selDaysBaseLeadTime > dineTime) {
                    dineTime = selDaysBaseLeadTime;
                }
            }
        }

        // Zero, including when no restaurant is stored, falls back to the site-wide lead for the
        // same order type.
        if (dineTime == 0) {
            SiteConfigModel mSiteConfigModel = getSiteConfig(context);
            dineTime = 0;
            if (mSiteConfigModel != null) {
                switch (orderType) {
                    case 3:
                    case 4:
                        dineTime = mSiteConfigModel.getCateringBaseLeadTime();
                        break;
                    case 0:
                        dineTime = mSiteConfigModel.getBaseLeadTime();
                        break;
                }
            }
        }
        // The lead time is never shorter than the preparation time
        int ipreparationTime = getPreparationTimeInMinute(preparationTime);
        // Preparation time is given in seconds: 1500 s is 25 minutes, which replaces a lead of 20.
        if (dineTime < ipreparationTime)
            return ipreparationTime;
        return dineTime;

    }

    private static int getPreparationTimeInMinute(long preparationTime) {
        // Integer division drops partial minutes: 119 s counts as 1 minute.
        return (int) (preparationTime / 60);
    }

    /**
     * get the google api key
     *
     * @param context
     * @return
     */
    public static String getGoogleApiKey(Context context) {
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(context);
        String googleApiKEY = "";
        // An empty key is returned when the key chain is missing at any level.
        if (siteConfig != null && siteConfig.getKeys() != null
                && siteConfig.getKeys().getGoogleApi() != null) {
            googleApiKEY = siteConfig.getKeys().getGoogleApi().getAndroid();
        }
        return googleApiKEY;
    }

    public static boolean isDayOpen(RestaurantDetail objRestaurantDetail, Calendar selectedCalendar) {
        //Holiday check
        boolean isDayOpen = objRestaurantDetail != null;
        if (isDayOpen) {
            // The work hour for the "OP" code on the selected date must not be null.
            WorkHour objWorkHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate("OP", selectedCalendar.getTime(), objRestaurantDetail.getClosedDays(),
                    objRestaurantDetail.getRestHourInfo(), objRestaurantDetail.getSpecialHourInfo(), objRestaurantDetail.getTimeZoneInUTC());
            // The day counts as closed only when that hour is a holiday and the restaurant's
            // closed days also contain today's date in its zone.
            isDayOpen = !objWorkHour.isHoliday() || !isHolidayToday(objRestaurantDetail);
        }
        return isDayOpen;
    }

    public static String getSelectedDateFormat(String selectedDate, Context context) {
        Calendar selected = Calendar.getInstance();
        // Expects MM/dd/yyyy; the parts are read as month, day and year.
        String dateFormatS[] = selectedDate.split("/");
        selected.set(Calendar.YEAR, Integer.parseInt(dateFormatS[2]));
        selected.set(Calendar.MONTH, Integer.parseInt(dateFormatS[0]) - 1);
        selected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateFormatS[1]));
        Date mSelected = selected.getTime();
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DATE, 1);
        // Today is judged in the stored restaurant's context, tomorrow against the device
        // calendar; other dates come back as given.
        if (CalenderUtils.isToday(mSelected, OrderUtils.getRestaurantDetail(context))) {
            return context.getResources().getString(R.string.today_text);
        } else if (CalenderUtils.isSame(selected, tomorrowCalendar)) {
            return context.getResources().getString(R.string.tomorrow_date);
        } else {
            return selectedDate;
        }

    }

    public static void showEnabledLocationService(final Context context) {
        // The modal is reported to analytics before it is shown.
        TalrinoAnalyticUtils.setModalAnalytic(context.getResources().getString(R.string.waitlist_location_service_off_title), context.getResources().getString(R.string.waitlist_location_service_off_message));
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        mDialog.createDialog(R.string.waitlist_location_service_off_title,
                R.string.waitlist_location_service_off_message,
                R.string.settings_page_title, R.string.cancel_text);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The positive button opens the system location settings after dismissing.
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        mDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public static void showUnavailableJoinWaitList(final Context context, final boolean isGoToHomeScreen) {
        TalrinoAnalyticUtils.setModalAnalytic(context.getResources().getString(R.string.waitlist_not_available_title), context.getResources().getString(R.string.waitlist_not_available_message));
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        mDialog.createDialog(R.string.waitlist_not_available_title,
                R.string.waitlist_not_available_message,
                R.string.ok_button, 0);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGoToHomeScreen) {
                    // Going home casts the context, so it must be a BaseTabActivity when the flag
                    // is true.
                    BaseTabActivity mBaseTabActivity = (BaseTabActivity) context;
                    mBaseTabActivity.getTabFragmentManager().clearAllStackExceptHome();
                }

                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public static void showUnavailableJoinWaitListCurrentRestaurant(final Context context, String managerName, String nextAvailableDate, String nextAvailableTime, final boolean isGoToHomeScreen) {
        // Both the analytics event and the dialog use the same formatted message with manager name
        // and next available date and time.
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", context.getResources().getString(R.string.waitlist_closed_restaurant_message, managerName, nextAvailableDate, nextAvailableTime));
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        String msg = context.getResources().getString(R.string.waitlist_closed_restaurant_message, managerName, nextAvailableDate, nextAvailableTime);
        mDialog.createDialog("",
                msg, context.getString(R.string.ok_button), null);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGoToHomeScreen) {
                    BaseTabActivity mBaseTabActivity = (BaseTabActivity) context;
                    mBaseTabActivity.getTabFragmentManager().clearAllStackExceptHome();
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public static void showEmptyInputLocation(final Context context) {
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", context.getResources().getString(R.string.location_empty));
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        mDialog.createDialog(0,
                R.string.location_empty,
                R.string.ok_button, 0);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public static void showUnavailableOrderToGoPopup(final Context context, final OGBaseTabFragment fragment, final String phoneNumber) {
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        final String callRestaurant = context.getResources().getString(R.string.call_restaurant);
        final String cancelText = context.getResources().getString(R.string.cancel_text);
        final String orderTogoUnavailable = context.getResources().getString(R.string.unavailable_order_togo);
        // Listeners are set before createDialog here; the positive button checks the call
        // permission and then dismisses.
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallingPermission(context, fragment, phoneNumber);
                mDialog.dismiss();
            }
        });
        mDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.createDialog(orderTogoUnavailable, "",
                callRestaurant, cancelText);
        mDialog.show();
        // Touching outside no longer dismisses, so the user must pick a button.
        mDialog.setCanceledOnTouchOutside(false);
    }

    private static void checkCallingPermission(Context context, OGBaseTabFragment fragment, String phoneNumber) {
        // Without the permission the fragment asks for it and gets the result with request code
        // 144; with it, a non-empty number is dialled through the fragment.
        if (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 144);
        } else {
            if (!isEmptyTextOrNull(phoneNumber)) {
                fragment.callIntent(phoneNumber);
            }
        }
    }

    public static void showNotFoundLocation(final Context context) {
        if (context != null) {
            // A null context shows nothing.
            TalrinoAnalyticUtils.setErrorAnalytic("NULL", context.getResources().getString(R.string.location_not_found));
            final TalrinoDialog mDialog = new TalrinoDialog(context);
            mDialog.createDialog(0,
                    R.string.location_not_found,
                    R.string.ok_button, 0);
            mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    public static String formatUSAmount(double pAmount) {
        // US locale currency format: 12.5 becomes "$12.50".
        return NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(pAmount);
    }

    public static void showSnackBar(View parentLayout, String pMessage) {
        //Create the Snackbar
        Snackbar snackbar = Snackbar.make(parentLayout, pMessage, Snackbar.LENGTH_LONG);
        //Show the Snackbar
        snackbar.show();
    }

    public static String convertTimeToAMPM(String timeRecur) {
        if (timeRecur != null) {
            // Needs hours, minutes and seconds: "13:45:00" becomes "13:45 PM", keeping the 24-hour
            // number; "13:45" or null comes back unchanged.
            String[] splitTime = timeRecur.split(":");
            if (splitTime.length > 2) {
                int hour = Integer.parseInt(splitTime[0]);
                String amPM = (hour > 11) ? PM_TIME_ZONE : AM_TIME_ZONE;
                timeRecur = splitTime[0] + ":" + splitTime[1] + " " + amPM;
            }
        }
        return timeRecur;
    }

    public static void showErrorDialog(Context mContext, String title, String dialogMessage, String positiveButtonText, String negativeButtonText) {
        // An empty title is reported to analytics as "NULL".
        TalrinoAnalyticUtils.setErrorAnalytic(!TextUtils.isEmpty(title) ? title : "NULL", dialogMessage);
        final TalrinoDialog mDialog = new TalrinoDialog(mContext);
        mDialog.createDialog(title, dialogMessage, positiveButtonText, negativeButtonText);
        // Throws if the positive text is null; the exact text "OK, got it", in any case, keeps its
        // own casing.
        if(positiveButtonText.equalsIgnoreCase("OK, got it")) {
            mDialog.getmPositiveButton().setAllCaps(false);
        }
        // The dialog can only be closed through its buttons.
        mDialog.setCancelAble(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public static TalrinoDialog showTalrinoDialog(Context mContext, String title, String dialogMessage, String positiveButtonText, String negativeButtonText
            , View.OnClickListener positiveClick, View.OnClickListener negativeClick) {

        // The dialog is returned without being shown so the caller can adjust it and call show.
        final TalrinoDialog mDialog = new TalrinoDialog(mContext);
        mDialog.createDialog(title, dialogMessage, positiveButtonText, negativeButtonText);
        mDialog.setCancelAble(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnPositiveButtonClickListener(positiveClick);
        mDialog.setOnNegativeButtonClickListener(negativeClick);
        return mDialog;
    }

    public static boolean getWaitListValidateDate(long startTime, long endTime) {
        // Start inclusive and end exclusive on the device clock: the window holds while start ≤
        // now < end.
        Timestamp startTimestamp = new Timestamp(startTime);
        Date startDate = new Date(startTimestamp.getTime());
        Timestamp endTimestamp = new Timestamp(endTime);
        Date endDate = new Date(endTimestamp.getTime());
        Calendar cal = Calendar.getInstance();
        Date CurrentDate = cal.getTime();
        if (CurrentDate.compareTo(startDate) == 0 || CurrentDate.after(startDate)) {
            if (CurrentDate.before(endDate)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static Boolean isAvailableToJoinWaitList(Context context, Boolean isAvailableToJoinWaitList) throws NullPointerException {
        // A null context gives false before anything else.
        if (context == null) {
            return false;
        }
        // An explicit flag wins; only null falls back to the site config's web-ahead setting.
        if (isAvailableToJoinWaitList != null) {
            return isAvailableToJoinWaitList;
        } else {
            try {
                SiteConfigModel siteConfig = getSiteConfig(context);
                if (siteConfig != null)
                    return siteConfig.isEnableWebAheadForApp();
            } catch (Exception e) {
                // Errors while reading the config are logged and give false.
                LOG.e(TAG, "Error: ", e);
            }
        }
        return false;
    }

    public static String getAmountFormatInDollars(String text) {
        // Prefixes a dollar sign only; the text is not reformatted.
        return "$" + text;
    }

    public static String getAmountFormatInDollars(float amount) {
        amountFormat.setMinimumFractionDigits(2);
        return "$" + amountFormat.format((double) amount);
    }

    public static String getAmountFormatInDollars(double amount) {
        amountFormat.setMinimumFractionDigits(2);
        return "$" + amountFormat.format(amount);
    }


    public static String getSuffixNumber(final int n) {
        // 11 to 13 take "th" before the last-digit rule, so 12 gives "th" while 22 gives "nd" and
        // 3 gives "rd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static void resetWaitListData(Context context) {
        // Clears every stored piece of the active wait-list entry so screens treat the user as not
        // on a wait list.
        PreferenceManager.VISIT_ID.setStringValue(context, "");
        PreferenceManager.WAITLIST.setStringValue(context, "");
        PreferenceManager.PARTY_COUNT.setStringValue(context, "");
        PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(context, "");
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(context, "");
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(context, false);
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(context, "");
        // The last success type is cleared only when it belongs to the wait list, leaving other
        // success types untouched.
        if ("keys.TRANSACTION_WAIT_LIST".equalsIgnoreCase(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(context))) {
            PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(context, "");
        }
        PreferenceManager.WAITLIST_UPDATED.setBooleanValue(context, false);
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(context, false);
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(context, 0L);
    }

    public static void checkErrorWaitList(ErrorModel error, Context context) {
        // Only this exact code and message pair resets the stored wait list; the error code and
        // message must both be set when the error is present.
        if (error != null && error.getError() != null && error.getError().getCode().equalsIgnoreCase("DRI-552")
                && error.getError().getMessage().equalsIgnoreCase("No records found")) {
            resetWaitListData(context);
        }
    }

    public static GuestInfo getWaitListGuestInfo(Context context) {
        String guestInfo = PreferenceManager.WAITLIST_GUEST_INFO.getStringValue(context);
        // An empty or unparsable value yields a fresh GuestInfo, so callers never get null.
        if (!TextUtils.isEmpty(guestInfo)) {
            GuestInfo guestIfnoModel = convertJsonToClass(guestInfo, GuestInfo.class);
            if (guestIfnoModel != null)
                return guestIfnoModel;
        }
        return new GuestInfo();
    }

    public static boolean checkLocationChanged(Context context, RestaurantDetail currentRestaurantDetail) {
        String waitListRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(context);
        RestaurantDetail objWaitListRestaurantDetail = convertJsonToClass(waitListRestaurantDetail, RestaurantDetail.class);
        // False when either restaurant is missing; otherwise compares ids, ignoring case.
        if (objWaitListRestaurantDetail != null && currentRestaurantDetail != null) {
            return !objWaitListRestaurantDetail.getId().equalsIgnoreCase(currentRestaurantDetail.getId());
        }
        return false;
    }

    public static String getUserEmail(Context context) {
        String userEmail;
        try {
            // getEmail comes from the parent utility class; any exception yields an empty string.
            userEmail = getEmail(context);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: " + ex);
            userEmail = "";
        }
        return userEmail;
    }

    public static WaitList getWaitListData(Context context) {
        String waitListResponse = PreferenceManager.WAITLIST.getStringValue(context);
        // Never returns null: missing or unparsable data gives an empty WaitList.
        if (!TextUtils.isEmpty(waitListResponse)) {
            WaitList mWaitList = convertJsonToClass(waitListResponse, WaitList.class);
            if (mWaitList != null)
                return mWaitList;
        }
        return new WaitList();
    }

    public static RestaurantDetail getWaitListRestaurantDetail(Context context) {
        String waitListRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(context);
        if (!TextUtils.isEmpty(waitListRestaurantDetail)) {
            // Parsed with the hour merge; missing or unparsable data gives an empty
            // RestaurantDetail.
            RestaurantDetail mRestaurantDetail = convertJsonToRestaurantDetail(context, waitListRestaurantDetail);
            if (mRestaurantDetail != null)
                return mRestaurantDetail;
        }
        return new RestaurantDetail();
    }

    public static void setEditTextInputFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted chunk if any character is a surrogate or
                // an other-symbol, so pasting "hi" plus an emoji inserts nothing; null keeps the
                // input.
                for (int i = start; i < end; i++) {
                    if (Character.isSurrogate(source.charAt(i))) {
                        return "";
                    }
                    if (Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
        // The symbol filter runs first, then input is capped at 32 characters.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(32)});
    }

    public static void setEditTextInputFilterItemInstruction(EditText editText, int limit) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSurrogate(source.charAt(i))) {
                        return "";
                    }
                    if (Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Same filter as setEditTextInputFilter with a caller-chosen length cap.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(limit)});
    }

    /**
     * Input filter that rejects any input containing a space character.
     */
    public static final InputFilter DISABLE_SPACE = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Any Unicode space character rejects the whole chunk, so pasting "a b" inserts
            // nothing.
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i)))
                    return "";
            }
            return null;
        }
    };

    public static void showDialogDeviceRooted(final Context mContext) {
        final TalrinoDialog mDialog = new TalrinoDialog(mContext);
        mDialog.createRootedDeviceDialog(mContext.getResources().getString(R.string.rootdetection_msg));
        mDialog.setCanceledOnTouchOutside(false);
        // Not cancelable by touch or back; the back listener below handles key presses instead.
        mDialog.setCancelAble(false);
        mDialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Any key event sent to the dialog ends the process.
                System.exit(0);
                return false;
            }
        });
        mDialog.show();
    }

    public static void setSwitchTrackColor(boolean isOn, SwitchCompat mSwitchNutrition, Context applicationContext) {
        if (isOn) {
            // Tints only the track drawable; the thumb keeps its colours.
            mSwitchNutrition.getTrackDrawable().setColorFilter(ContextCompat.getColor(applicationContext, R.color.red_color), PorterDuff.Mode.SRC_IN);
        } else {
            mSwitchNutrition.getTrackDrawable().setColorFilter(ContextCompat.getColor(applicationContext, R.color.light_font), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Get the base lead time.
     *
     * @return
     */
    public static int getCurrentBaseLeadTime(Context context, boolean isCatering, long preparationTime) {
        // Catering uses order type 3 and otherwise 0; the null calendar means now in the
        // restaurant's zone.
        return isCatering ? getBaseLeadTime(context, null, 3, preparationTime)
                : getBaseLeadTime(context, null, 0, preparationTime);
    }

    public static String getIdleTimePickUp(RestaurantDetail objRestaurantDetail ,Context context, long preparationTime) {
        // The stored pickup is parsed first, but whenever a calendar exists the result below is
        // recomputed from the current time.
        Date fullDate = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue(context), PreferenceManager.TIME_PICK.getStringValue(context), objRestaurantDetail);

        Calendar calendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        if (fullDate != null) {
            calendar.setTimeInMillis(fullDate.getTime());
        }

        if (calendar != null) {
            calendar = getTimeExtended(context, objRestaurantDetail, preparationTime);
        }
        // Formatted as h:mm a in the restaurant's zone; a null calendar gives null.
        return convertPickupTime(calendar, objRestaurantDetail);
    }
    /**
     * Method to check Lunch Menu Availability
     *
     * @param ordersModel
     * @param objRestaurantDetail
     * @param mActivity
     * @param currentTime
     */
    public static void checkLunchMenuAvailability(OrdersModel ordersModel, RestaurantDetail objRestaurantDetail, Context mActivity, String currentTime) {
        // The passed time is replaced by the stored pickup time in 24-hour form.
        currentTime = CalenderUtils.get24HrsFormat(PreferenceManager.TIME_PICK.getStringValue(mActivity));
        Calendar mCalendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        SiteConfigModel objSiteConfig = convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(mActivity), SiteConfigModel.class);
        // Only a positive lunch extension from site settings is used; otherwise 0.
        int iLunchAddingTime = (objSiteConfig != null) && (objSiteConfig.getLunchHourExtensionTime() > 0) ? objSiteConfig.getLunchHourExtensionTime() : 0;
        if (ordersModel != null && ordersModel.getOrders() != null && ordersModel.getOrders().getItems() != null) {
            for (MenuItemModel item : ordersModel.getOrders().getItems()) {
                // Each item starts greyed out unless it passed the menu period check, then
                // single-portion items are restored during lunch hours.
                item.setGreyOutByTime(!item.isMenuPeriodCheck());
                if (isLunchTime(objRestaurantDetail, mCalendar, currentTime, iLunchAddingTime) && item.getPortionSize() == 1) {
                    item.setGreyOutByTime(false);
                }
            }
        }
    }

    public static String extractNumberFromString(String phoneNo) {
        // Strips every non-digit: "(12) 34-56" gives "123456".
        return phoneNo.replaceAll("\\D+", "");
    }

    /**
     * @param context
     * @return UserProfileModel
     */
    public static UserProfileModel getUserProfile(Context context) {
        String userProfileJSON = PreferenceManager.USER_PROFILE.getStringValue(context);
        // Only a null stored value returns null directly; other values go to the parent converter.
        if (userProfileJSON != null) {
            return convertJsonToClass(userProfileJSON, UserProfileModel.class);
        }
        return null;
    }

    /**
     * @param context
     * @return NameModel of the stored user profile
     */
    public static NameModel getName(Context context) {
        String userProfileJSON = PreferenceManager.USER_PROFILE.getStringValue(context);
        // Returns null when there is no profile or no user info.
        UserProfileModel userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileJSON, UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            return userProfileModel.getUserInfo().getName();
        }
        return null;
    }

    /**
     * get user full name
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        // With no stored name both parts are empty and the result is a single space.
        return getUserFirstName(context) + " " + getUserLastName(context);
    }

    /**
     * get user first name
     *
     * @param context
     * @return
     */
    public static String getUserFirstName(Context context) {
        NameModel nameModel = getName(context);
        // Missing profile or first name gives an empty string, never null.
        if (nameModel != null && nameModel.getFirstname() != null) {
            return nameModel.getFirstname();
        }
        return "";
    }

    /**
     * get user last name
     *
     * @param context
     * @return
     */
    public static String getUserLastName(Context context) {
        NameModel nameModel = getName(context);
        // Missing profile or last name gives an empty string.
        if (nameModel != null && nameModel.getLastname() != null) {
            return nameModel.getLastname();
        }
        return "";
    }

    public static void logout(Context context, TabFragmentManager tabFragmentManager) {
        // Clears stored user data first, then app-level order state, then the back stack, and
        // finally fetches site settings again.
        resetDataAfterLogout(context);
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(context, false);
        CacheUtils.clearGiftCardOrderCache(context);
        // clear active order
        OliveGardenApplication.getInstance().setActiveOrder(null);
        OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        tabFragmentManager.clearAllStackExceptHome();
        OliveGardenApplication.getInstance().callSiteSetting();
        OliveGardenApplication.getInstance().setShowGiftCardNumber(false);
    }

    public static void checkUserSession(Context context, TabFragmentManager tabFragmentManager) {
        // Only runs for a signed-in user; the decrypted value is not kept, the call just tests
        // that the stored email still decrypts.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context)) {
            try {
                SimpleCrypto mSimpleCrypto = SimpleCrypto.getInstance();
                String encryptedEmail = PreferenceManager.USER_EMAIL.getStringValue(context);
                mSimpleCrypto.decrypt(context, "ENCRYPTION_KEY_PLACEHOLDER", encryptedEmail);
            } catch (Exception e) {
                // Any decryption failure signs out, shows the forced-login dialog and opens the
                // login screen in the current tab.
                logout(context, tabFragmentManager);
                showForceLoginDialog(context);
                tabFragmentManager.addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(context, LoginFragment.class.getName()));
            }
        }
    }

    /**
     * Builds a wait-list status label for today from weekly hours and the screen name. It finds
     * today's "OP" open and close and the "WL" end, returning an empty string if any is missing.
     * Holidays and times between the wait-list end and closing get special labels.
     */
    public static String getWaitListStatusFromWeeklyHours(Context context, List<WeeklyHours> weeklyHours, String strDateFormatFull, String mFragment) {
        String waitListHourCode = "";
        String endTimeOP = "";
        String openTimeOP = "";
        String endTimeWL = "";
        boolean isHolidayToday = false;

        // Missing hours or zone give an empty string.
        if (weeklyHours == null || weeklyHours.isEmpty() || isEmptyTextOrNull(strDateFormatFull))
            return waitListHourCode;
        String strDateFormat = "hh:mm a";

        Calendar calendar = DateUtils.instanceCalendarByTimeZone(strDateFormatFull);
        int currentDay = (calendar.get(Calendar.DAY_OF_WEEK));

        isHolidayToday = isHolidayToday(context, strDateFormatFull);

        for (WeeklyHours objWeeklyHours : weeklyHours) {
            String restHourCode = objWeeklyHours.getHourCode();
            // Stops scanning once all three times are found.
            if (!isEmptyTextOrNull(endTimeOP) && !isEmptyTextOrNull(openTimeOP) && !isEmptyTextOrNull(endTimeWL))
                break;
            if (isSameDay(currentDay, objWeeklyHours) && "OP".equalsIgnoreCase(restHourCode)) {
                endTimeOP = objWeeklyHours.getEndTime();
                openTimeOP = objWeeklyHours.getStartTime();
            }

            if (isSameDay(currentDay, objWeeklyHours) && "WL".equalsIgnoreCase(restHourCode))
                endTimeWL = objWeeklyHours.getEndTime();
        }

        if (isEmptyTextOrNull(endTimeOP) || isEmptyTextOrNull(openTimeOP) || isEmptyTextOrNull(endTimeWL))
            return waitListHourCode;
        // The current time is formatted like the close time, with or without a space before the
        // meridiem, so the parsed values compare alike.
        if (endTimeOP.contains(" "))
            strDateFormat = "hh:mm a";
        else
            strDateFormat = "hh:mma";
        String time = DateUtils.formatDate(calendar.getTimeInMillis(), strDateFormat, strDateFormatFull);
        int nowInt = PickupTimeUtil.getPickupTimeInt(time);
        int endIntWL = PickupTimeUtil.getPickupTimeInt(endTimeWL);
        int endIntOP = PickupTimeUtil.getPickupTimeInt(endTimeOP);
        int openIntOP = PickupTimeUtil.getPickupTimeInt(openTimeOP);
        boolean isInRestaurantDetail = "HomeScreenFragment".equalsIgnoreCase(mFragment);


        // A holiday returns a closed label: "closed" on the home screen and the find-location
        // screen, "closed today" elsewhere.
        if (isHolidayToday) {
            if (isInRestaurantDetail || "JoinWaitListFindLocationFragment".equalsIgnoreCase(mFragment))
                return context.getResources().getString(R.string.waitlist_status_closed);
            else
                return context.getResources().getString(R.string.waitlist_status_waitlist_closed_today);
        }

        // From the wait-list end up to closing, inclusive: e.g. with WL end 21:00 and close 22:00,
        // 21:30 shows "closing at" on the home screen and "waitlist closed" elsewhere.
        if ((nowInt >= endIntWL) && (nowInt <= endIntOP)) {
            if (isInRestaurantDetail) {
                return context.getResources().getString(R.string.waitlist_status_closing_at, endTimeOP);
            } else {
                return context.getString(R.string.waitlist_status_waitlist_closed);
            }
        } else if ((nowInt < openIntOP) && "HomeScreenFragment".equalsIgnoreCase(mFragment)) {
            return context.getResources().getString(R.string.waitlist_status_opens_at, openTimeOP);
        } else if (endIntOP > openIntOP && nowInt > openIntOP && nowInt > endIntOP && "RestaurantAdapter".equalsIgnoreCase(mFragment)) {
            return context.getString(R.string.waitlist_status_closed);
        }
        return waitListHourCode;
    }

    private static boolean isSameDay(int currentDay, WeeklyHours objWeeklyHours) {
        // Compares the Calendar DAY_OF_WEEK number with the stored day of week.
        return currentDay == objWeeklyHours.getDayOfWeek();
    }

    public static void giftCardServiceErrorHandler(String tag, Context context, JSONObject errorObject) {
        try {
            ErrorModel errorModel = convertJsonToClass(errorObject.toString(),
                    ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                    String errorMsg = errorModel.getError().getMessage();
                    String statusCode = errorModel.getError().getCode();
                    // These two codes replace the server message with a fixed gift-card payment
                    // text.
                    if ("SERVER_ERROR".equalsIgnoreCase(statusCode) || "GIFTCARD_BALANCE_DISABLED_ERROR".equalsIgnoreCase(statusCode)) {
                        errorMsg = "Sorry , we are having issues with Gift card payment, please use payment by Credit Card option or Pay In restaurant option to complete your order";
                        showServiceOffDialog(context, errorMsg);
                    }
                    showServiceOffDialog(context, errorMsg);

            }
        } catch (JsonSyntaxException e) {
            LOG.e(tag, "Error: ", e);
            // Unparsable errors show the generic service-off dialog.
            showServiceOffDialog(context);
        }
    }

    public static String getWebAheadStatus(Envelope envelope) {
        String locWaitListStatusStatus = null;
        // Walks the SOAP envelope with null checks; any missing level returns null.
        if (envelope != null && envelope.getSoapenvEnvelope() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse() != null) {
            WebahdGetLocationWaitListStatusResponse mWebahdGetLocationWaitListStatusResponse = envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse();
            if (mWebahdGetLocationWaitListStatusResponse.getLocWaitListStatusLocationWaitListStatus() != null) {
                locWaitListStatusStatus = mWebahdGetLocationWaitListStatusResponse.getLocWaitListStatusLocationWaitListStatus().getLocWaitListStatusStatus();
            }
        }
        return locWaitListStatusStatus;
    }

    public static WAHeadQuote getWaHeadQuote(Envelope envelope, int numberOfPeople) {
        // A party size of 0 is treated as 2.
        numberOfPeople = getDefaultPartyCount(numberOfPeople);
        if (envelope != null && envelope.getSoapenvEnvelope() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody() != null) {
            WebahdGetLocationWaitListStatusResponse mWebahdGetLocationWaitListStatusResponse = envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse();
            if (mWebahdGetLocationWaitListStatusResponse != null &&
                    mWebahdGetLocationWaitListStatusResponse.getLocWaitListStatusLocationWaitListStatus() != null) {
                LocWaitListStatusWaitListStatusPerSize mLocWaitListStatusWaitListStatusPerSize =
                        mWebahdGetLocationWaitListStatusResponse.getLocWaitListStatusLocationWaitListStatus().getLocWaitListStatusWaitListStatusPerSize();
                if (mLocWaitListStatusWaitListStatusPerSize != null) {
                    if (mLocWaitListStatusWaitListStatusPerSize.getLocWaitListStatusWaitListStatus() != null) {
                        // Picks the quote bracket for the party size, then copies its times into a
                        // WAHeadQuote.
                        LocWaitListStatusQuote mLocWaitListStatusQuote = getLocWaitListStatusQuote(mLocWaitListStatusWaitListStatusPerSize.getLocWaitListStatusWaitListStatus(), numberOfPeople);
                        return getWaHeadQuote(mLocWaitListStatusQuote);
                    }
                }
            }
        }
        return null;
    }

    private static LocWaitListStatusQuote getLocWaitListStatusQuote(List<LocWaitListStatusWaitListStatusItem> mLocWaitListStatusWaitListStatuses, int numOfPerson) {
        LocWaitListStatusQuote mLocWaitListStatusQuote = null;
        if (mLocWaitListStatusWaitListStatuses != null && !mLocWaitListStatusWaitListStatuses.isEmpty()) {
            int index = 0;
            int lastPartySize = 0;
            while (index < mLocWaitListStatusWaitListStatuses.size()) {
                LocWaitListStatusWaitListStatusItem item = mLocWaitListStatusWaitListStatuses.get(index);
                int partySize = Integer.valueOf(item.getLocWaitListStatusPartySize());
                // Picks the first bracket holding the party: sizes [2,4,6] with party 3 pick size
                // 4; party 2 picks size 2.
                if (numOfPerson <= partySize && numOfPerson > lastPartySize) {
                    mLocWaitListStatusQuote = item.getLocWaitListStatusQuotes().getLocWaitListStatusQuote();
                    break;
                }
                lastPartySize = partySize;
                index++;
            }
            // A party larger than every bracket takes the last one: party 8 with [2,4,6] takes
            // size 6.
            if (mLocWaitListStatusQuote == null && numOfPerson > lastPartySize) {
                mLocWaitListStatusQuote = mLocWaitListStatusWaitListStatuses.get(mLocWaitListStatusWaitListStatuses.size() - 1).getLocWaitListStatusQuotes().getLocWaitListStatusQuote();
            }
        }
        return mLocWaitListStatusQuote;
    }

    private static WAHeadQuote getWaHeadQuote(LocWaitListStatusQuote mLocWaitListStatusQuote) {
        if (mLocWaitListStatusQuote != null) {
            String lowTime = mLocWaitListStatusQuote.getLocWaitListStatusLowTime();
            String exactTime = mLocWaitListStatusQuote.getLocWaitListStatusExactTime();
            String highTime = mLocWaitListStatusQuote.getLocWaitListStatusHighTime();

            // Low, exact and high times are copied as strings.
            WAHeadQuote mWAHeadQuote = new WAHeadQuote();
            mWAHeadQuote.setLowTime(lowTime);
            mWAHeadQuote.setExactTime(exactTime);
            mWAHeadQuote.setHighTime(highTime);
            return mWAHeadQuote;
        }
        return null;
    }

    public static List<String> getMergedCloseDays(Context context) {
        // Delegates to the shared hour utility, which combines closed days for this context.
        return RestaurantHourUtil.getInstance(context).getMergedClosedDays(context);
    }

    public static boolean isHolidayToday(Context context,String timezone) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(timezone);
        // Today's date in the given zone as MM/dd/yyyy; closed-day entries must use the same
        // layout to match.
        String dateString = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());
        List<String> mMergedCloseDays = getMergedCloseDays(context);
        boolean isHolidayToday = false;
        if (mMergedCloseDays != null) {
            for (int i = 0; i < mMergedCloseDays.size(); i++) {
                if (mMergedCloseDays.get(i).equalsIgnoreCase(dateString)) {
                    isHolidayToday = true;
                    break;
                }
            }
        }
        return isHolidayToday;
    }
    private static boolean isHolidayToday(RestaurantDetail objRestaurantDetail) {
        // Same check against the restaurant's own closed days, today taken in its zone.
        List<String> mClosedDays = objRestaurantDetail.getClosedDays();
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(objRestaurantDetail);
        String dateString = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());
        boolean isHolidayToday = false;
        if (mClosedDays != null) {
            for (int i = 0; i < mClosedDays.size(); i++) {
                if (mClosedDays.get(i).equalsIgnoreCase(dateString)) {
                    isHolidayToday = true;
                    break;
                }
            }
        }
        return isHolidayToday;
    }
    public static boolean isRestaurantChanged(Context context, String jwlRestaurantId) {
        // False when either id is empty or there is no current restaurant; otherwise compares ids
        // ignoring case.
        if (!isEmptyTextOrNull(jwlRestaurantId)) {
            String currentRestaurant = getHierarchicalRestaurant(context);
            RestaurantDetail currentObjRestaurantDetail = convertJsonToClass(currentRestaurant, RestaurantDetail.class);
            if (currentObjRestaurantDetail != null && !isEmptyTextOrNull(currentObjRestaurantDetail.getId())) {
                return !jwlRestaurantId.equalsIgnoreCase(currentObjRestaurantDetail.getId());
            }
        }
        return false;
    }

    public static RestaurantDetail getJWLRestaurant(Context context) {
        String jwlRestaurant = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(context);
        // Wait-list restaurant parsed with the hour merge; null when nothing is stored.
        return convertJsonToRestaurantDetail(context, jwlRestaurant);
    }
    public static void showNoNetworkThenExit(final Activity activity) {
        final HashMap<String, Object> datamap = new HashMap<>();
        // The modal is logged for analytics before the dialog shows.
        datamap.put("talrino.lh.modal.modalname", "Offline Mode");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Modal Tracking", datamap);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogAccent)
                .setTitle(R.string.offline_mode)
                .setMessage(R.string.offline_msg_exit)
                .setCancelable(false);
        builder.setNegativeButton(R.string.button_text_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog cannot be cancelled; its only button ends the process.
                        System.exit(0);
                    }
                }
        );
        builder.show();
    }

    public static String getPopulatedTime(final Activity context, final Calendar mCalendar, final boolean isSave) {
        int mHOUR = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMin = mCalendar.get(Calendar.MINUTE);
        String TimeZone = mCalendar.get(Calendar.AM_PM) == 0 ? AM_TIME_ZONE : PM_TIME_ZONE;
        // Converts 24-hour to 12-hour: 0 becomes 12 and 13 becomes 1.
        if (mHOUR == 0) {
            mHOUR = 12;
        } else if (mHOUR > 12) {
            mHOUR = mHOUR - 12;
        }

        // Pads hour and minute to two digits, then drops the leading zero: 13:05 gives "1:05 PM",
        // 0:07 gives "12:07 AM", 10:30 gives "10:30 AM".
        String mTime = ((String.valueOf(mHOUR).length() > 1) ? String.valueOf(mHOUR) : "0"
                + String.valueOf(mHOUR))
                + ":"
                + ((String.valueOf(mMin).length() > 1) ? String.valueOf(mMin)
                : "0" + String.valueOf(mMin)) + " "
                + TimeZone;
        if (mTime.startsWith("0")) {
            mTime = mTime.substring(1);
        }
        // Saving writes the time to TIME_PICK for the pickup flow.
        if (isSave) {
            PreferenceManager.TIME_PICK.setStringValue(context, mTime);
        }
        return mTime;
    }

    public static String getPopulatedDate(Activity context, final Calendar mCalendar, RestaurantDetail restaurantDetail, boolean isSave) {
        SimpleDateFormatterUS mDateFormatter = new SimpleDateFormatterUS("MM/dd/yyyy");
        // The restaurant must be non-null since its zone is read here.
        mDateFormatter.setTimeZone(TimeZone
                .getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String mDate = mDateFormatter.format(mCalendar.getTime());
        if (isSave) {
            PreferenceManager.DATE_PICK.setStringValue(context, mDate);
        }
        if (!TextUtils.isEmpty(mDate)) {
            // Returns "today", "tomorrow" or the raw date via getSelectedDateFormat.
            return getSelectedDateFormat(mDate, context);
        }
        return "";
    }

    public static String getToGoFlow(List<MenuItemModel> orderItems) {
        if (orderItems != null && orderItems.size() > 0) {
            boolean isCatering = false;
            // Any catering item makes the flow catering; a null or empty list gives "".
            for (int i = 0; i < orderItems.size(); i++) {
                if (orderItems.get(i).isCateringItem())
                    isCatering = orderItems.get(i).isCateringItem();

            }
            if (isCatering) {
                return "catering pickup";
            } else {
                return "order togo";
            }
        }

        return "";
    }

    public static int getIntegerFromString(String text) {
        int value = 0;
        try {
            // Null, empty or non-numeric gives 0; " 5" with a space also gives 0 since parseInt
            // does not trim.
            if (TextUtils.isEmpty(text)) {
                value = 0;
            } else {
                value = Integer.parseInt(text);
            }
        } catch (NumberFormatException e) {
            value = 0;
        } catch (NullPointerException e) {
            value = 0;
        }
        return value;
    }

    public static boolean isOrderListExpired(Context context) {
        Long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        Long orderListTime = PreferenceManager.ORDER_LIST_TIMESTAMP.getLongValue(context);
        // Expires after 5 minutes (300000 ms) or when no time is stored: fetched 4 minutes ago is
        // still fresh, 5 minutes ago is expired.
        if(orderListTime == 0 || (currentTimeStamp - orderListTime) >= (5 * 60 * 1000)){
            return true;
        }
        return false;
    }
    public static String getCurrentDeviceTime(){
        Date currentDate = Calendar.getInstance().getTime();
        // Device-zone timestamp with milliseconds and an offset, such as +05:30, or Z for UTC.
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String currentTime = formatter.format(currentDate);
        return currentTime;
    }
    public static void disableCopyPaste(EditText editText){
        // Blocks long press and hides the cursor so selection cannot start.
        editText.setLongClickable(false);
        editText.setCursorVisible(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public void onDestroyActionMode(ActionMode mode) {}
            // Returning false from onCreateActionMode stops the copy-and-paste toolbar from
            // appearing.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
        });
    }

    public static Date parsePickupDate(String currentOGPDate, String currentOGPTime, RestaurantDetail objRestaurantDetail) {
        // Starts at now, so an unparsable date or time returns the current time rather than null.
        Date date = new Date();
        SimpleDateFormat sdf = null;

        try {
            sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            if(objRestaurantDetail != null)
                sdf.setTimeZone(TimeZone.getTimeZone(objRestaurantDetail.getTimeZoneInUTC()));
            date = sdf.parse(currentOGPDate+" "+currentOGPTime);
        }catch (ParseException e){
            Log.e("ERROR", "a parse exception was thrown", e);
        }

        return date;
    }
    public static boolean getReservationTimeStatus(String hourCode) {
        // Only "D" and "OP" count, with matching case; a null code throws NullPointerException
        // from the string switch.
        switch (hourCode){
            case "D":
            case "OP":
                return true;
            default:
                return false;
        }
    }

    public static String getUpdateRestaurantCloseTime(String dateCloseTime,int time,boolean isReduce){
        Calendar calendar = Calendar.getInstance();
        // The minutes are converted to milliseconds.
        long timeInMilliseconds = time * 60 * 1000L;
        String dateList[] = ReservationUtils.getTimeList(dateCloseTime, false);
        // If the list holds hour, minute and second, the calendar takes those on today's date.
        if (dateList != null && dateList.length > 0) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateList[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(dateList[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(dateList[2]));
        }
        long mlongTime = isReduce ? calendar.getTime().getTime() - timeInMilliseconds : calendar.getTime().getTime() + timeInMilliseconds;
        calendar.setTimeInMillis(mlongTime);
        // Fields are not zero-padded: 22:00:00 reduced by 14 minutes gives "21:46:0".
        String strNewTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))+ ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
        return strNewTime;
    }
    public static int getReservationTime(Calendar selectCalendar,RestaurantDetail objRestaurantDetail, String hourCode){
        getReservationTimeStatus(hourCode);
        // Starts as not available; holidays or missing hours keep that result.
        int status = NOT_AVAILABLE;
        if(objRestaurantDetail != null){
            WorkHour selectedWorkHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate(hourCode, selectCalendar.getTime(), objRestaurantDetail.getClosedDays(),
                    objRestaurantDetail.getRestHourInfo(), objRestaurantDetail.getSpecialHourInfo(), objRestaurantDetail.getTimeZoneInUTC());

            if(selectedWorkHour != null && !selectedWorkHour.isHoliday()){
                // A time before closing counts as in time, except lunch, which also needs its open
                // time on or after the day's open time.
                if(!isSelectedTimeAfterRestaurantClose(selectCalendar,selectedWorkHour.getOpen(),selectedWorkHour.getClose()) && selectCalendar.getTime().getTime() != 0 ){
                    if(hourCode.equalsIgnoreCase("L")){
                        List<WorkHour> objOpenHour = WeeklyHoursUtil.getInstance().getWeeklyHours(objRestaurantDetail.getWeeklyHours(),"OP",objRestaurantDetail.getTimeZoneInUTC());
                        for (int i=0;i<objOpenHour.size();i++){
                            if(objOpenHour.get(i).getDayId().equalsIgnoreCase(selectedWorkHour.getDayId())){
                                for(int j=0;j<objOpenHour.get(i).getDetails().size();j++){
                                    String hor_code = objOpenHour.get(i).getDetails().get(j).getHourCode();
                                    if(hor_code.equalsIgnoreCase(hourCode)){
                                        String ohour = objOpenHour.get(i).getDetails().get(j).getOpen();
                                        String openlastHour = objOpenHour.get(i).getOpen();


                                        DateFormat sdf = new SimpleDateFormatterUS( "HH:mm:ss");
                                        try
                                        {
                                            Date openLunchTime = sdf.parse(ohour);
                                            Date openTime = sdf.parse(openlastHour);
                                            if (openLunchTime.compareTo(openTime) >= 0)
                                            {
                                                status = IN_TIME;
                                                break;
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            Log.e("ERROR", "a base exception was thrown", e);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        status = IN_TIME;
                    }
                }else if(!hourCode.equalsIgnoreCase("L") || !isBeforeRestaurantOpen(selectedWorkHour)){
                    status = PAST_TIME;
                }
            }
        }else{
            // No restaurant returns 0, none of the three status codes.
            status = 0;
        }

       return status;
    }
    private static boolean isSelectedTimeAfterRestaurantClose(Calendar currentTime,String openTime,String closeTime){
        boolean isAfter = true;
        Calendar calendarClose = Calendar.getInstance();
        try {
            final SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date dateCloseDummy = parser.parse(closeTime);
            Date dateOpenDummy = parser.parse(openTime);
            SimpleDateFormat ft =  new SimpleDateFormat ("yyyy-MM-dd");
            String selectedDate = ft.format(currentTime.getTime());
            ft =  new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
            // Close time is placed on the selected date using the device zone.
            Date selectedDateClose = ft.parse(selectedDate+"T"+closeTime);
            calendarClose.setTime(selectedDateClose);
            // A close earlier than the open means past midnight, so the close moves to the next
            // day: open 11:00 and close 01:00 put the close at 01:00 the following day.
            if(dateCloseDummy.before(dateOpenDummy)){
                calendarClose.add(Calendar.DATE,1);
            }
            // At or after the close counts as after; parse failures leave the default true.
            if (!currentTime.getTime().before(calendarClose.getTime())){
                isAfter = true;
            }else{
                isAfter = false;
            }
        }catch (Exception e){
            Log.e("parse error",e.getMessage());
        }
        return isAfter;
    }
    private static boolean isBeforeRestaurantOpen(WorkHour objWorkHour){
        String openTime = null;
        // Finds the "OP" detail's open time; without one the result is false.
        for(int j=0;j<objWorkHour.getDetails().size();j++) {

            if ("OP".equalsIgnoreCase(objWorkHour.getDetails().get(j).getHourCode())) {
                openTime = objWorkHour.getDetails().get(j).getOpen();
                break;
            }
        }
        if(openTime == null)
            return false;
        else
            return isBeforeRestaurantOpen(objWorkHour.getClose(),openTime);
    }
    public static boolean isBeforeRestaurantOpen(String currentTime, String openTime){
        String[] mCurrentTimeArr = currentTime.split(":");
        int mCurrentHour = Integer.parseInt(mCurrentTimeArr[0]);
        int mCurrentMin = Integer.parseInt(mCurrentTimeArr[1]);
        String[] mOpenTimeArr = openTime.split(":");
        int mOpenHour = Integer.parseInt(mOpenTimeArr[0]);
        int mOpenMin = Integer.parseInt(mOpenTimeArr[1]);
        // Inclusive: 10:30 against an open of 10:30 is before-open.
        return (mCurrentHour < mOpenHour) || ((mCurrentHour == mOpenHour) && (mCurrentMin <= mOpenMin));
    }

    public static String setDayFormatReservation(String date){
        String parsedDate = "";
        SimpleDateFormatterUS finalformat = new SimpleDateFormatterUS("EEEE, MMMM d, yyyy");
        SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("MM-dd-yyyy");
        try {
            // Reads MM-dd-yyyy and writes the full weekday, month name, day and year; a parse
            // error gives "".
            parsedDate = finalformat.format(formatter.parse(date));
        } catch (ParseException e) {
            Log.e("error", "a parse exception was thrown", e);
        }
        return parsedDate;
    }

    public static Calendar convertPickupTimeToCalendar(String currentOGPDate, String mCurrentOGPTime){
        Calendar calendar = Calendar.getInstance();
        // Uses the device locale and zone; parse failures leave the calendar at now.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a",Locale.getDefault());
        try {
            calendar.setTime(sdf.parse(currentOGPDate+" "+mCurrentOGPTime));
        } catch (ParseException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return calendar;
    }

    public static String getBuildNumber(Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String mVersionName = pInfo.versionName;
            int mVersionCode = pInfo.versionCode;
            // The version name and code are filled into the version string resource.
            appVersion = context.getString(R.string.version_number_text, mVersionName, String.valueOf(mVersionCode));
        } catch (Exception ex) {
            LOG.e("Error: ", ex);
        }
        return appVersion;
    }

    public static String getBuildNumberProd(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String mVersionName = pInfo.versionName;
            // Production variant that shows only the version name.
            versionName = context.getString(R.string.version_number_prod_text, mVersionName);
        } catch (Exception ex) {
            LOG.e("Error: ", ex);
        }
        return versionName;
    }

    /**
     * Removes restaurants without location detail or without order to go from the list.
     *
     * @param lstRestaurants
     * @return
     */
    public static List<SearchResultRestaurant> removeRestaurantNotEnableToGo(List<SearchResultRestaurant> lstRestaurants) {
        if (lstRestaurants
                != null && lstRestaurants.size() > 0) {
            for (int i = 0; i < lstRestaurants.size(); i++) {
                // Removes entries without location detail or whose to-go flag reads "false",
                // ignoring case; a null flag string throws here.
                if (  !lstRestaurants.get(i).isEnableLocationDetail() || lstRestaurants.get(i).getOrderToGo().equalsIgnoreCase("false")) {
                    lstRestaurants.remove(i);
                    i--;
                }
            }
        }
        return lstRestaurants;
    }

    public static void handleReservationButton(Context context,
                                               TabFragmentManager tabFragmentManager,
                                               RestaurantDetail restaurantDetail,
                                               String appId,
                                               View fl_reservation_button,
                                               View tv_reservation_button,
                                               boolean isFromMorePage){

        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);

        // Visibility rules: with reservations on, the two listed app ids show only the frame
        // button; others show both from More, the frame only for reservation-enabled restaurants,
        // else the text. With reservations off, those ids hide the text and show the frame outside
        // More; others hide only the frame.
        if(siteConfigModel.isReservationEnabled()) {
            if (appId.equalsIgnoreCase(CommonUtils.BB_APP_ID) || appId.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                fl_reservation_button.setVisibility(View.VISIBLE);
                tv_reservation_button.setVisibility(View.GONE);
            } else {
                if(isFromMorePage){
                    fl_reservation_button.setVisibility(View.VISIBLE);
                    tv_reservation_button.setVisibility(View.VISIBLE);
                }
                else if(restaurantDetail != null && restaurantDetail.isReservationEnabled()) {
                    fl_reservation_button.setVisibility(View.VISIBLE);
                    tv_reservation_button.setVisibility(View.GONE);
                }else{
                    fl_reservation_button.setVisibility(View.GONE);
                    tv_reservation_button.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            if(appId.equalsIgnoreCase(CommonUtils.BB_APP_ID) || appId.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                tv_reservation_button.setVisibility(View.GONE);
                if(isFromMorePage)
                    fl_reservation_button.setVisibility(View.GONE);
                else
                    fl_reservation_button.setVisibility(View.VISIBLE);
            }
            else
                fl_reservation_button.setVisibility(View.GONE);
        }

        fl_reservation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userProfileJSON = PreferenceManager.USER_PROFILE.getStringValue(CommonUtils.getActivity());
                String reservations = PreferenceManager.RESERVATION_PROFILE.getStringValue(CommonUtils.getActivity());
                ReservationProfileModel mReservationProfileModel = CommonUtils.convertJsonToClass(reservations, ReservationProfileModel.class);
                // Home-screen taps are reported to analytics.
                if (!isFromMorePage)
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Make a Reservation", "home");

                // From More, a signed-in user with reservations goes to the reservation list.
                if(isFromMorePage && !TextUtils.isEmpty(userProfileJSON) && mReservationProfileModel != null && mReservationProfileModel.getReservations().size() > 0)
                    tabFragmentManager.addFragmentInCurrentTab((ReservationListFragment) Fragment.instantiate(context,
                            ReservationListFragment.class.getName(), null));

                else if (appId.equalsIgnoreCase(CommonUtils.BB_APP_ID)  || appId.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                    // For the listed app ids, a restaurant needs both flags on; without a
                    // restaurant the user is sent to the finder.
                    if(restaurantDetail != null){
                        if(siteConfigModel.isReservationEnabled() && restaurantDetail.isReservationEnabled())
                            gotoReservationFragment(context,tabFragmentManager,false,restaurantDetail);
                        else
                            ReservationUtils.notAvailableReservationDialog();
                    }else
                        tabFragmentManager.addFragmentInCurrentTab((RestaurantFinderFragment) Fragment.instantiate(context,
                                RestaurantFinderFragment.class.getName(), null));
                }
                else {
                    gotoReservationFragment(context,tabFragmentManager,false,restaurantDetail);
                }
            }
        });
    }

    private static void gotoReservationFragment(Context context, TabFragmentManager tabFragmentManager, boolean isModifyReservation,RestaurantDetail objRestaurantDetail) {
        Bundle bundle = new Bundle();
        // The restaurant and the edit flag are passed to the reservation screen in a bundle.
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", objRestaurantDetail);
        bundle.putBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST",isModifyReservation);
        tabFragmentManager.addFragmentInCurrentTab((ReservationFragment) Fragment.instantiate(context,ReservationFragment.class.getName(), bundle));

    }
        public static void handleCateringDeliveryButton(String appId,View tv_reservation_button){
        // Hidden for the three listed app ids, shown for all others.
        if(appId.equalsIgnoreCase(CommonUtils.BB_APP_ID) || appId.equalsIgnoreCase(CommonUtils.S52_APP_ID) || appId.equalsIgnoreCase(CommonUtils.LH_APP_ID))
            tv_reservation_button.setVisibility(View.GONE);
        else
            tv_reservation_button.setVisibility(View.VISIBLE);
    }

    public static void handleWaitlistInformationText(String appId,View tv_reservation_button){
        // Hidden for the two listed app ids.
        if(appId.equalsIgnoreCase(CommonUtils.BB_APP_ID) || appId.equalsIgnoreCase(CommonUtils.S52_APP_ID))
            tv_reservation_button.setVisibility(View.GONE);
        else
            tv_reservation_button.setVisibility(View.VISIBLE);
    }

    public static boolean isValidZipCode(String zipCode) {
        // Exactly five digits: "12345-6789" and "1234" fail.
        String ZIPCODE_PATTERN = "^\\d{5}$";
        String zipPattern = ZIPCODE_PATTERN;
        Pattern pattern = Pattern.compile(zipPattern);
        Matcher matcher = pattern.matcher(zipCode);
        return matcher.matches();
    }

    public static int getDefaultPartyCount (int party_size){
        // Only 0 maps to 2; other values, negatives included, pass through.
        return (party_size == 0) ? 2 : party_size;
    }

    public static String getOrderHourCode (int orderType){
        // 0 maps to "OTG", 3 and 4 to "P"; other types give null.
        switch (orderType){
            case 0:
                return "OTG";
            case 3:
            case 4:
                return "P";
        }
        return null;
    }
}
