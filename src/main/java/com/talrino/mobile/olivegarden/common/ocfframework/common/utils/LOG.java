/*
 * Wraps android.util.Log behind one process-wide minimum level and adds helpers for log files:
 * clearing logcat, finding or creating a log folder in app storage, zipping a folder's files, and
 * POSTing a file to a URL. Each level-gated method compares its own level with the shared
 * LOG_LEVEL, so a change made through setLogLevel affects every later call from any caller.
 * Uploads go through uploadFile, then writeInServer, which streams the file body through
 * writeFileContent. Streams opened here are closed through closeSilently.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LOG {
    private final static String TAG = LOG.class.getSimpleName();

    private LOG() {}

    /**
     * The values match the android.util.Log priority constants, so VERBOSE is the lowest level and
     * ERROR the highest.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * With the default DEBUG (3), v calls are dropped because 2 >= 3 is false, while d, i, w and e
     * print.
     */
    private static int LOG_LEVEL = DEBUG;

    public static void setLogLevel(final int level) {
        LOG_LEVEL = level;
    }

    /**
     * Matching is exact and case-sensitive. For example, "debug", null or an unknown name leaves
     * the current level unchanged.
     */
    public static void setLogLevel(final String levelValue) {

        if ("VERBOSE".equals(levelValue)) {
            LOG_LEVEL = VERBOSE;
        } else if ("DEBUG".equals(levelValue)) {
            LOG_LEVEL = DEBUG;
        } else if ("INFO".equals(levelValue)) {
            LOG_LEVEL = INFO;
        } else if ("WARN".equals(levelValue)) {
            LOG_LEVEL = WARN;
        } else if ("ERROR".equals(levelValue)) {
            LOG_LEVEL = ERROR;
        }
    }

    /**
     * For example, after setLogLevel(WARN), isLoggable(INFO) gives 4 >= 5, which is false, and
     * isLoggable(ERROR) is true.
     */
    public static boolean isLoggable(final int level) {
        return level >= LOG_LEVEL;
    }

    public static void v(final String tag, final String msg) {
        if (VERBOSE >= LOG_LEVEL) {
            // Concatenating with "" turns a null msg into the text "null", so the platform call
            // always receives a non-null string.
            android.util.Log.v(tag, "" + msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (DEBUG >= LOG_LEVEL) {
            android.util.Log.d(tag, "" + msg);
        }
    }

    /**
     * These isForcePrint overloads skip the LOG_LEVEL check and print whatever the flag's value
     * is.
     */
    public static void d(final String tag, final String msg, final boolean isForcePrint) {
            android.util.Log.d(tag, "" + msg);
    }

    public static void i(final String tag, final String msg) {
        if (INFO >= LOG_LEVEL) {
            android.util.Log.i(tag, "" + msg);
        }
    }

    public static void i(final String tag, final String msg, final boolean isForcePrint) {
            android.util.Log.i(tag, "" + msg);
    }

    public static void w(final String tag, final String msg) {
        if (WARN >= LOG_LEVEL) {
            android.util.Log.w(tag, "" + msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (ERROR >= LOG_LEVEL) {
            android.util.Log.e(tag, "" + msg);
        }
    }

    public static void e(final String tag, final String msg, final boolean isForcePrint) {
            android.util.Log.e(tag, "" + msg);
    }

    public static void v(final String tag, final String msg, final Throwable tr) {
        if (VERBOSE >= LOG_LEVEL) {
            android.util.Log.v(tag, "" + msg, tr);
        }
    }

    public static void d(final String tag, final String msg, final Throwable tr) {
        if (DEBUG >= LOG_LEVEL) {
            android.util.Log.d(tag, "" + msg, tr);
        }
    }

    public static void i(final String tag, final String msg, final Throwable tr) {
        if (INFO >= LOG_LEVEL) {
            android.util.Log.i(tag, "" + msg, tr);
        }
    }

    public static void w(final String tag, final String msg, final Throwable tr) {
        if (WARN >= LOG_LEVEL) {
            android.util.Log.w(tag, "" + msg, tr);
        }
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        if (ERROR >= LOG_LEVEL) {
            android.util.Log.e(tag, "" + msg, tr);
        }
    }

    /**
     * The trace is turned into text with getStackTraceString and logged as the message.
     */
    public static void v(final String tag, final Throwable tr) {
        if (VERBOSE >= LOG_LEVEL) {
            android.util.Log.v(tag, android.util.Log.getStackTraceString(tr));
        }
    }

	private static final String LOG_FILE_NAME = "ocf_logcat.txt";
	private static final String LOG_FILE_DIR = "ocf_log";

	public static void clearLog() throws IOException {
		// exec starts the logcat process and returns without waiting for it, so the buffer may not
		// yet be cleared when this method returns.
		Runtime.getRuntime().exec("logcat -c");
	}

	private static void addDirectoryToArchive(final ZipOutputStream outputStream, final File dir) throws IOException {
		// list() gives null when dir is not a readable directory, and the guard below then ends
		// the method with nothing added.
		final String[] fileNames = dir.list();
		byte[] readBuffer = new byte[1024];

        if (fileNames == null) {
            return;
        }

		// Entries are named by the bare file name, so the archive is flat. A name that cannot be
		// opened as a file throws IOException out of the method and stops the loop.
		for (final String filename : fileNames) {

			FileInputStream fi = null;

			try {

				fi = new FileInputStream(dir.getAbsolutePath() + "/" + filename);
				/* Create a new zip entry for the output file. */
				outputStream.putNextEntry(new ZipEntry(filename));

				/* Read the contents of the input file. */
				int bytesRead;
				while ((bytesRead = fi.read(readBuffer)) > 0) {
					outputStream.write(readBuffer, 0, bytesRead);
				}
			} finally {
				// The entry is closed in finally so that each entry is finished even when copying
				// fails. A failure to close is logged and not rethrown.
				try {
					outputStream.closeEntry();
				} catch (final Exception e) {
					CommonUtils.printStackTrace(e, LOG.class);
				}
				closeSilently(fi, TAG);
			}
		}
	}

	/**
	 * Returns the absolute path of the log folder inside the app's files directory and creates it
	 * on first use. Returns null only when mkdirs fails.
	 */
	public static String getLogFileDir(final Context context) {

		final String fileRootPath = context.getFilesDir().getAbsolutePath();
        final File logFileDir = new File(fileRootPath + "/" + LOG_FILE_DIR);
        if (!logFileDir.exists()) {
            if (!logFileDir.mkdirs()) {
                return null;
            }
        }
        return logFileDir.getAbsolutePath();
		
	}

	private static void closeSilently(final Closeable c, final String parentTAG) {

        if (c == null) {
            return;
        }
        if (c != null) {
            try {
                c.close();
            } catch (final Exception e) {
            }
        }
    }

	/**
	 * Copies the file in 1 KB chunks and closes only its own input stream. The caller owns out and
	 * must close it.
	 */
	private static void writeFileContent(String filePath, OutputStream out) throws IOException{
		final byte[] buffer = new byte[1024];
		FileInputStream fi = null;
		try {

			fi = new FileInputStream(filePath);

			int bytesRead;
			while ((bytesRead = fi.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			closeSilently(fi, TAG);
		}
	}

	private static boolean writeInServer(URL url, String filePath,File file, String imei, String mac, String serial ){
		HttpURLConnection conn = null;
		boolean isUploadSucceeded = false;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			// Fixed-length mode announces the file size up front, so the body written by
			// writeFileContent must be exactly that many bytes.
			conn.setFixedLengthStreamingMode((int) file.length());

			// Missing identifiers are sent as empty header values rather than leaving the header
			// out.
			conn.setRequestProperty("IMEI", imei != null ? imei : "");
			conn.setRequestProperty("MAC", mac != null ? mac : "");
			conn.setRequestProperty("SN", serial != null ? serial : "");
			conn.connect();

			os = conn.getOutputStream();

			writeFileContent(filePath, os);

			final int responseCode = conn.getResponseCode();
			// Only status 200 counts as success. For example, 201 or 204 leaves the result false.
			if(200 == responseCode){
				isUploadSucceeded = true;
			}

		} catch (IOException e1) {
			CommonUtils.printStackTrace(e1, LOG.class);
			return true;
		}finally {
			// The request stream is closed and the connection dropped on every path, including
			// after an exception.
			closeSilently(os, TAG);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isUploadSucceeded;
	}

	/**
	 * Returns false for a malformed URL or a missing file. In both cases no connection is opened.
	 */
	public static boolean uploadFile(final String filePath,final String destinationUrl, final String imei, final String mac, final String serial ) {
		URL url = null;
		try {
			url = new URL(destinationUrl);
		} catch (final MalformedURLException e) {
			CommonUtils.printStackTrace(e, LOG.class);
			return false;
		}
		final File fileToSend = new File(filePath);
		boolean  isFileSendingSucceeded = false;
		if(fileToSend.exists()){
			isFileSendingSucceeded = writeInServer(url, filePath, fileToSend, imei, mac, serial);
		}
		return isFileSendingSucceeded;
	}

	/**
	 * These varargs and Throwable-only overloads write nothing. A call such as e(tag, msg,
	 * someThrowable) still reaches the printing Throwable overload above, because Java prefers a
	 * non-varargs match.
	 */
	public static void v(final String tag, final String msg, @SuppressWarnings("unused") final Object... args) {
	}

	public static void d(final String tag, final String msg, @SuppressWarnings("unused") final Object... args) {
	}

	public static void d(final String tag, final Throwable e) {
	}

	public static void i(final String tag, final String msg, @SuppressWarnings("unused") final Object... args) {
	}

	public static void i(final String tag, final Throwable e) {
	}

	public static void w(final String tag, final String msg, @SuppressWarnings("unused") final Object... args) {
	}

	public static void w(final String tag, final Throwable e) {
	}

	public static void e(final String tag, final String msg, @SuppressWarnings("unused") final Object... args) {
	}

	public static void e(final String tag, final Throwable e) {
	}
}
