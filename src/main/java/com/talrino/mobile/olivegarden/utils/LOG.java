package com.talrino.mobile.olivegarden.utils;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps android.util.Log behind one process-wide minimum level shared by all callers.
 */
public class LOG {

    private static final String TAG = "LOG";

    /**
     * Priority constant for the println method; use LOG.d.
     */
    public static final int DEBUG = Log.DEBUG;
    /**
     * Priority constant for the println method; use LOG.e.
     */
    public static final int ERROR = Log.ERROR;
    /**
     * Priority constant for the println method; use LOG.i.
     */
    public static final int INFO = Log.INFO;
    /**
     * Priority constant for the println method; use LOG.v.
     */
    public static final int VERBOSE = Log.VERBOSE;
    /**
     * Priority constant for the println method; use LOG.w.
     */
    public static final int WARN = Log.WARN;

    private static final String LOG_FILE_DIR = "ocf_log";
    private static final String LOG_FILE_NAME = "ocf_logcat.txt";

    /**
     * With the default of DEBUG, verbose messages are dropped until the level is lowered.
     */
    private static int LOG_LEVEL = DEBUG;

    private LOG() {
    }

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    /**
     * Matching is exact and case-sensitive. Any other text, null included, leaves the current
     * level unchanged.
     */
    public static void setLogLevel(String logLevel) {
        if ("VERBOSE".equals(logLevel)) {
            LOG_LEVEL = VERBOSE;
        } else if ("DEBUG".equals(logLevel)) {
            LOG_LEVEL = DEBUG;
        } else if ("INFO".equals(logLevel)) {
            LOG_LEVEL = INFO;
        } else if ("WARN".equals(logLevel)) {
            LOG_LEVEL = WARN;
        } else if ("ERROR".equals(logLevel)) {
            LOG_LEVEL = ERROR;
        }
    }

    /**
     * Android priorities rise from VERBOSE (2) to ERROR (6). A message passes when its priority is
     * at or above LOG_LEVEL: with LOG_LEVEL at WARN (5), INFO (4) is dropped.
     */
    public static boolean isLoggable(int level) {
        if (level >= LOG_LEVEL) {
            return true;
        }
        return false;
    }

    public static void v(String tag, String message) {
        if (VERBOSE >= LOG_LEVEL) {
            // Concatenation turns a null message into the text "null" before it reaches Log.
            Log.v(tag, "" + message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG >= LOG_LEVEL) {
            Log.d(tag, "" + message);
        }
    }

    /**
     * The debugMode overloads ignore both the flag and LOG_LEVEL, so they always log.
     */
    public static void d(String tag, String message, boolean debugMode) {
        Log.d(tag, "" + message);
    }

    public static void i(String tag, String message) {
        if (INFO >= LOG_LEVEL) {
            Log.i(tag, "" + message);
        }
    }

    public static void i(String tag, String message, boolean debugMode) {
        Log.i(tag, "" + message);
    }

    public static void w(String tag, String message) {
        if (WARN >= LOG_LEVEL) {
            Log.w(tag, "" + message);
        }
    }

    public static void e(String tag, String message) {
        if (ERROR >= LOG_LEVEL) {
            Log.e(tag, "" + message);
        }
    }

    public static void e(String tag, String message, boolean debugMode) {
        Log.e(tag, "" + message);
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (VERBOSE >= LOG_LEVEL) {
            Log.v(tag, "" + message, throwable);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (DEBUG >= LOG_LEVEL) {
            Log.d(tag, "" + message, throwable);
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (INFO >= LOG_LEVEL) {
            Log.i(tag, "" + message, throwable);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (WARN >= LOG_LEVEL) {
            Log.w(tag, "" + message, throwable);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (ERROR >= LOG_LEVEL) {
            Log.e(tag, "" + message, throwable);
        }
    }

    public static void v(String tag, Throwable throwable) {
        if (VERBOSE >= LOG_LEVEL) {
            Log.v(tag, Log.getStackTraceString(throwable));
        }
    }

    public static void d(String tag, Throwable throwable) {
        // no op
    }

    public static void i(String tag, Throwable throwable) {
        // no op
    }

    public static void w(String tag, Throwable throwable) {
        // no op
    }

    public static void e(String tag, Throwable throwable) {
        // no op
    }

    /**
     * A call whose only extra argument is a Throwable binds to the non-varargs Throwable overloads
     * above, which do log. Only other extra arguments land in these overloads.
     */
    public static void v(String tag, String message, Object... args) {
        // no op
    }

    public static void d(String tag, String message, Object... args) {
        // no op
    }

    public static void i(String tag, String message, Object... args) {
        // no op
    }

    public static void w(String tag, String message, Object... args) {
        // no op
    }

    public static void e(String tag, String message, Object... args) {
        // no op
    }

    /**
     * Gets log file dir.
     *
     * @param context Context
     * @return Path
     */
    public static String getLogFileDir(Context context) {
        // The directory lives under the app's internal files directory. The method returns null
        // when it cannot be created.
        String path = context.getFilesDir().getAbsolutePath();
        File dirFile = new File(path + "/" + LOG_FILE_DIR);

        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null;
            }
        }

        return dirFile.getAbsolutePath();
    }

    /**
     * a method used to close stream.
     *
     * @param closeable closeable
     * @param tag tag
     */
    private static void closeSilently(Closeable closeable, String tag) {
        // Close failures are swallowed so that cleanup in a finally block cannot replace an
        // exception already in flight.
        if (closeable == null) return;
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * write file content to the given stream.
     *
     * @param filePath filePath
     * @param oos oos
     * @throws IOException IOException
     */
    private static void writeFileContent(String filePath, OutputStream oos)
            throws IOException {
        final int DEFAULT_SIZE = 1024;
        FileInputStream fis = null;
        byte[] buffer = new byte[DEFAULT_SIZE]; // 1k
        int len;

        try {
            fis = new FileInputStream(filePath);
            // read returns -1 at end of stream, which ends the 1 KB copy loop. Only the input
            // stream is closed here; the caller owns oos.
            while ((len = fis.read(buffer)) > 0) {
                oos.write(buffer, 0, len);
            }
        } finally {
            closeSilently(fis, TAG);
        }
    }

    /**
     * write in server.
     *
     * @param url url
     * @param filePath filePath
     * @param file file
     * @param imei value of the IMEI header
     * @param mac value of the MAC header
     * @param cloudServerCName value of the SN header
     * @return boolean
     */
    private static boolean writeInServer(URL url, String filePath, File file,
                                         String imei, String mac, String cloudServerCName) {

        OutputStream os = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            // In fixed-length mode exactly file.length() bytes must be written. If the file
            // changes size between this call and the copy, the request fails.
            conn.setFixedLengthStreamingMode((int) file.length());

            // Null header values are sent as empty strings.
            imei = imei == null ? "" : imei;
            mac = mac == null ? "" : mac;
            cloudServerCName = cloudServerCName == null ? "" : cloudServerCName;

            conn.setRequestProperty("IMEI", imei);
            conn.setRequestProperty("MAC", mac);
            conn.setRequestProperty("SN", cloudServerCName);
            conn.connect();

            os = conn.getOutputStream();
            writeFileContent(filePath, os);

            // Only 200 counts as success; any other status, including other 2xx codes, returns
            // false.
            final int responseCode = conn.getResponseCode();
            return HttpURLConnection.HTTP_OK == responseCode;
        } catch (IOException e) {
            e(TAG, "Error: ", e);
        } finally {
            // The output stream is closed before the connection is disconnected.
            closeSilently(os, TAG);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return true;
    }

    /**
     * upload file in server.
     *
     * @param filePath filePath
     * @param mServerUrl mServerUrl
     * @param imei value of the IMEI header
     * @param mac value of the MAC header
     * @param cloudServerCName value of the SN header
     * @return boolean
     */
    public static boolean uploadFile(String filePath, String mServerUrl,
                                     String imei, String mac, String cloudServerCName) {
        URL url = null;
        try {
            // A malformed URL returns false before the file is touched. A missing file returns
            // false without opening a connection.
            url = new URL(mServerUrl);
        } catch (MalformedURLException e) {
            e(TAG, "Error: ", e);
            return false;
        }
        final File file = new File(filePath);
        if (file.exists()) {
            return writeInServer(url, filePath, file, imei, mac, cloudServerCName);
        } else {
            return false;
        }
    }


}
