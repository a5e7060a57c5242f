/*
 * Tracks one issue report (bug, handled error, crash or extended report) from creation through its
 * on-disk data folder to cleanup. The static factories fill in a SendBundleInfo. open() then
 * creates the folder for the UUID, links the video files into it, writes any screenshots held in
 * memory, copies an NDK minidump and registers the instance with IssueReportingRequestManager.
 * complete() unregisters the instance and deletes the folder unless another registered instance
 * shares the UUID. toJsonObject and fromJsonObject save and restore the lifecycle and progress
 * fields, and a restored request starts with SendBundleInfo null.
 */
package com.jalvibex.library.data;

import android.graphics.Bitmap;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.EncryptionSessions;
import com.jalvibex.library.ExceptionLoggingOptions;
import com.jalvibex.library.JsonCreator;
import com.jalvibex.library.JsonSerializable;
import com.jalvibex.library.Logger;
import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.util.ExceptionUtils;
import com.jalvibex.library.util.FastFileUtils;
import com.jalvibex.library.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commonscopy.io.FileUtils;
import org.apache.commonscopy.io.FilenameUtils;
import org.json.JSONObject;

/**
 * The lifecycle runs in one direction: not opened, then opened, then complete. Once mIsComplete is
 * set, open() and complete() do nothing further.
 */
public class IssueReportingRequest implements Serializable, JsonSerializable {
    private static final String sLogTag = "IssueReportingRequest";

    /**
     * A null or empty id means the request is unencrypted (see isEncrypted); the same id is passed
     * to every screenshot save and load.
     */
    private final String mEncryptionSessionId;
    /**
     * Folder for this UUID as supplied by storage; complete() sets it to null.
     */
    private String mDataPath;
    private boolean mIsOpened = false;
    private boolean mIsComplete = false;
    /**
     * open() requires this: its keys are file paths that get linked into the data folder, and
     * getSendBundleInfo rewrites them to point inside that folder.
     */
    private CompositeVideoInfo mTempVideoInfo;
    /**
     * Storage generation recorded at the moment open() succeeds; it stays 0 until then unless
     * restored from JSON.
     */
    private int mAssociatedGeneration;

    public final String UUID;
    public CreateIssueResponse CreateIssueResponse_2;

    public BundleGenerationStage BundleState;
    public SendBundleInfo SendBundleInfo;

    /**
     * Plain counters, saved in JSON so they survive a restore.
     */
    public int SendErrorCount;
    public int FormBundleErrorCount;

    /**
     * Held in memory only while the request is not yet opened; open() writes them to storage and
     * then clears them.
     */
    private transient Bitmap mScreenshot;
    private transient Bitmap mAnnotatedScreenshot;

    /**
     * Guards open() and complete() against each other; the screenshot lock is taken inside it in
     * open(), never the reverse.
     */
    private final transient Object mReportingRequestActionsObject = new Object();
    private final transient Object mScreenshotSyncObject = new Object();

    public static final JsonCreator<IssueReportingRequest> FROM_JSON_CREATOR = new JsonCreator<IssueReportingRequest>() {
        @Override
        public IssueReportingRequest create(JSONObject jsonObject) {
            return IssueReportingRequest.fromJsonObject(jsonObject);
        }
    };

    /**
     * Bundle info comes from the extended report; the UUID is stamped on it so the bundle and the
     * data folder share one id.
     */
    public IssueReportingRequest(ExtendedReport extendedReport, String encryptionSessionId) {
        this.UUID = java.util.UUID.randomUUID().toString();
        this.mEncryptionSessionId = encryptionSessionId;

        this.SendBundleInfo = new SendBundleInfo(Jalvibex.get().getConfig(), extendedReport);
        this.SendBundleInfo.setUUID(this.UUID);

        this.mDataPath = Jalvibex.get().getStorage().getDataPath(this.UUID);
    }

    /**
     * Used only by fromJsonObject. It leaves SendBundleInfo null, so a restored request has no
     * bundle details.
     */
    private IssueReportingRequest(String issueUUID, String encryptionSessionId) {
        this.UUID = issueUUID;
        this.mDataPath = Jalvibex.get().getStorage().getDataPath(issueUUID);
        this.mEncryptionSessionId = encryptionSessionId;
    }

    public IssueReportingRequest(SendBundleInfo sendBundleInfo, String encryptionSessionId) {
        this.UUID = java.util.UUID.randomUUID().toString();
        this.mEncryptionSessionId = encryptionSessionId;

        this.SendBundleInfo = sendBundleInfo;
        this.SendBundleInfo.setUUID(this.UUID);

        this.mDataPath = Jalvibex.get().getStorage().getDataPath(this.UUID);
    }

    /**
     * mEncryptionSessionId must be set before isDeadEndEncrypted() runs on the next lines, because
     * that check reads the field.
     */
    public IssueReportingRequest(String encryptionSessionId) {
        this.UUID = java.util.UUID.randomUUID().toString();
        this.mEncryptionSessionId = encryptionSessionId;

        this.SendBundleInfo = new SendBundleInfo(Jalvibex.get().getConfig(), isDeadEndEncrypted());
        this.SendBundleInfo.setUUID(this.UUID);

        this.mDataPath = Jalvibex.get().getStorage().getDataPath(this.UUID);
    }

    public IssueReportingRequest(String title, String description, IssueSeverity severity, ArrayList<String> labels, String encryptionSessionId) {
        this.UUID = java.util.UUID.randomUUID().toString();
        this.mEncryptionSessionId = encryptionSessionId;

        this.SendBundleInfo = new SendBundleInfo(Jalvibex.get().getConfig(), title, description, severity, labels, isDeadEndEncrypted());
        this.SendBundleInfo.setUUID(this.UUID);

        this.mDataPath = Jalvibex.get().getStorage().getDataPath(this.UUID);
    }

    /**
     * Copies field references, so both instances share the same SendBundleInfo and mTempVideoInfo
     * objects. Screenshots are not copied. If the source is open, the copy is registered so the
     * manager's per-UUID count includes it; complete() relies on that count to keep the folder
     * while another instance still uses it.
     */
    public IssueReportingRequest(IssueReportingRequest other) {
        this.mDataPath = other.mDataPath;
        this.mIsOpened = other.mIsOpened;
        this.mIsComplete = other.mIsComplete;
        this.mTempVideoInfo = other.mTempVideoInfo;
        this.mAssociatedGeneration = other.mAssociatedGeneration;
        this.UUID = other.UUID;
        this.BundleState = other.BundleState;
        this.CreateIssueResponse_2 = other.CreateIssueResponse_2;
        this.SendBundleInfo = other.SendBundleInfo;
        this.SendErrorCount = other.SendErrorCount;
        this.FormBundleErrorCount = other.FormBundleErrorCount;
        this.mEncryptionSessionId = other.mEncryptionSessionId;

        if (other.mIsOpened) {
            IssueReportingRequestManager.getInstance().registerRequest(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            complete();
        } catch (Throwable throwable) {
            Logger.error(sLogTag, "exception during finalize()", throwable);
        } finally {
            super.finalize();
        }
    }

    // Opens the request on the background executor and runs the callback on success.
    public void open(final Runnable openCompletionRunnable) {
        // The callback runs on the executor thread, and only when open() returns true.
        Jalvibex.get().getExecutor().submit(() -> {
            if (open() && openCompletionRunnable != null) {
                openCompletionRunnable.run();
            }
        });
    }

    /**
     * Returns true only if the request ends up opened and not complete. Failure leaves mIsOpened
     * false, except that a missing video info also moves BundleState to Cleanup.
     */
    public boolean open() {
        // Fast path for repeated calls: an already open request returns true, and a completed one
        // returns false without touching disk.
        if (mIsOpened || mIsComplete) {
            return mIsOpened && !mIsComplete;
        }

        synchronized (mReportingRequestActionsObject) {
            if (mTempVideoInfo == null) {
                this.BundleState = BundleGenerationStage.Cleanup;
                Logger.error(sLogTag, "Missing VideoInfo for IssueReportingRequest: [" + UUID + "]", null);
                return false;
            }
            FastFileUtils.CreateFolderResult folderCreationResult = FastFileUtils.createFolders(mDataPath, false);
            // FileExists counts as success, so opening again over a folder that already exists,
            // for example after a restore, still proceeds.
            boolean opened = folderCreationResult == FastFileUtils.CreateFolderResult.Success
                    || folderCreationResult == FastFileUtils.CreateFolderResult.FileExists;
            mIsOpened = opened;
            if (!mIsOpened) {
                Logger.error(sLogTag, "Failed to create folders for IssueReportingRequest: [" + UUID + "]", null);
                return mIsOpened;
            }

            // Links the video files before the generation is read, so the recorded generation is
            // the one the linked files belong to.
            Jalvibex.get().getStorage().linkFiles(mTempVideoInfo.getKeys(), mDataPath, false);
            mAssociatedGeneration = Jalvibex.get().getStorage().getGeneration();

            if (mScreenshot != null || mAnnotatedScreenshot != null) {
                // Screenshots set before opening are flushed now that the folder exists; the
                // fields are cleared so later setters write straight to storage.
                synchronized (mScreenshotSyncObject) {
                    storeScreenshots();
                    mScreenshot = null;
                    mAnnotatedScreenshot = null;
                }
            }

            // Runs after the folder is created because it copies files into mDataPath.
            checkAndHandleMinidump();
        }

        // Registration happens outside the actions lock and only on the success path.
        IssueReportingRequestManager.getInstance().registerRequest(this);

        return mIsOpened;
    }

    public void complete() {
        complete(false);
    }

    /**
     * With isForced the folder is deleted even when other instances share the UUID; the local
     * state is reset in both cases.
     */
    public void complete(boolean isForced) {
        if (!mIsOpened || mIsComplete) {
            return;
        }

        synchronized (mReportingRequestActionsObject) {
            // The count is read before unregistering, so it includes this instance. For example, a
            // count of 2 means a copy is still registered, and the folder is kept.
            int activeInstancesCount = IssueReportingRequestManager.getInstance().getActiveInstancesCount(UUID);
            IssueReportingRequestManager.getInstance().unregisterRequest(this);

            // Data is removed only when forced or when no other instance shares this UUID.
            if (isForced || activeInstancesCount < 2) {
                try {
                    if (mTempVideoInfo != null) {
                        mTempVideoInfo.clear();
                        mTempVideoInfo = null;
                    }

                    if (mScreenshot != null) {
                        mScreenshot = null;
                    }

                    if (mAnnotatedScreenshot != null) {
                        mAnnotatedScreenshot = null;
                    }

                    File dataFolder = new File(mDataPath);
                    if (dataFolder.exists() && dataFolder.isDirectory()) {
                        FileUtils.deleteDirectory(dataFolder);
                    }
                } catch (IOException e) {
                    // A failed delete is only logged; the request is still marked complete below.
                    Logger.error(sLogTag, "Failed to remove directory for reportingRequest " + UUID, e);
                }
            }

            // After this, mDataPath and SendBundleInfo are null, so getters that depend on them
            // return null or cannot be used.
            mIsOpened = false;
            mIsComplete = true;
            mDataPath = null;
            this.CreateIssueResponse_2 = null;
            this.SendBundleInfo = null;
        }
    }

    /**
     * For NDK crashes, makes the minidump path in CrashInfo relative to the data folder. The field
     * is cleared first, so it ends up null unless a copy succeeds or an existing relative copy is
     * found. For example, an existing "/a/b/dump.dmp" is copied as "dump.dmp", and "dump.dmp.jtd"
     * becomes javaThreadsFile if that companion exists.
     */
    private void checkAndHandleMinidump() {
        if (SendBundleInfo != null && SendBundleInfo.CrashInfo_2 != null && SendBundleInfo.CrashInfo_2.isNdkCrash) {
            String minidumpFileName = SendBundleInfo.CrashInfo_2.minidumpFile;
            SendBundleInfo.CrashInfo_2.minidumpFile = null;

            if (StringUtils.isNullOrEmpty(minidumpFileName)) {
                Logger.warning(sLogTag, "No minidump file specified for NDK IssueReportingRequest: [" + UUID + "]");
            } else {
                File minidumpFile = new File(minidumpFileName);
                if (minidumpFile.exists()) {
                    String minidumpFileRelativeName = minidumpFile.getName();
                    try {
                        FastFileUtils.copyFile(minidumpFile, new File(mDataPath, minidumpFileRelativeName));
                        SendBundleInfo.CrashInfo_2.minidumpFile = minidumpFileRelativeName;
                    } catch (IOException e) {
                        Logger.error(sLogTag, "Failed to copy minidump file for NDK IssueReportingRequest: [" + UUID + "]", e);
                    }

                    // File's string form is its path, so this names the sibling file with ".jtd"
                    // appended.
                    File minidumpWithThreadsLocationFile = new File(minidumpFile + ".jtd");
                    if (minidumpWithThreadsLocationFile.exists()) {
                        String minidumpThreadsLocationRelativeName = minidumpWithThreadsLocationFile.getName();
                        try {
                            FastFileUtils.copyFile(minidumpWithThreadsLocationFile, new File(mDataPath, minidumpThreadsLocationRelativeName));
                            SendBundleInfo.CrashInfo_2.javaThreadsFile = minidumpThreadsLocationRelativeName;
                        } catch (IOException e) {
                            Logger.error(sLogTag, "Failed to copy java threads file for NDK IssueReportingRequest: [" + UUID + "]", e);
                        }
                    }
                } else if (!minidumpFile.isAbsolute()) {
                    File relativeCopiedMinidumpFile = new File(mDataPath, minidumpFileName);
                    if (relativeCopiedMinidumpFile.exists()) {
                        SendBundleInfo.CrashInfo_2.minidumpFile = minidumpFileName;
                    }

                    File relativeCopiedMinidumpWithLocation = new File(mDataPath, minidumpFileName + ".jtd");
                    if (relativeCopiedMinidumpWithLocation.exists()) {
                        SendBundleInfo.CrashInfo_2.javaThreadsFile = minidumpFileName + ".jtd";
                    }
                } else {
                    Logger.warning(sLogTag, "Minidump file not found for NDK IssueReportingRequest: [" + UUID + "]. File: " + minidumpFileName);
                }
            }
        }
    }

    /**
     * Handled exceptions get the title prefix "Handled ", Medium severity and type Error.
     * Unhandled ones use the provider's default severity and type Crash. The exception reason
     * becomes the description.
     */
    private static IssueReportingRequest createCrashErrorReportInternal(
            CrashInfo crashInfo,
            ArrayList<String> labels,
            boolean isHandledException,
            String encryptionSessionId) {

        String title = isHandledException
                ? "Handled " + crashInfo.exception.name
                : crashInfo.exception.name;

        IssueReportingRequest result =
                new IssueReportingRequest(
                        title,
                        crashInfo.exception.reason,
                        isHandledException
                                ? IssueSeverity.Medium
                                : Jalvibex.get().getSeverityProvider().getDefaultSeverity(),
                        labels,
                        encryptionSessionId);

        result.SendBundleInfo.Type = isHandledException
                ? IssueType.Error
                : IssueType.Crash;
        result.SendBundleInfo.CrashInfo_2 = crashInfo;
        result.SendBundleInfo.Email = Jalvibex.get().getUserEmail();

        return result;
    }

    public static IssueReportingRequest createFromErrorReport(
            CrashInfo crashInfo,
            ArrayList<String> labels,
            boolean isHandledException,
            String encryptionSessionId) {

        return createCrashErrorReportInternal(crashInfo, labels, isHandledException, encryptionSessionId);
    }

    /**
     * Labels come from the options when present. Video is included unless options exist and turn
     * it off, so null options mean video is included.
     */
    public static IssueReportingRequest createFromErrorReport(
            CrashInfo crashInfo,
            ExceptionLoggingOptions exceptionLoggingOptions,
            String encryptionSessionId) {

        IssueReportingRequest result = createCrashErrorReportInternal(
                crashInfo,
                exceptionLoggingOptions != null ? exceptionLoggingOptions.getLabels() : null,
                true,
                encryptionSessionId);

        boolean includeVideoOption = exceptionLoggingOptions == null || exceptionLoggingOptions.getIncludeVideo();
        result.SendBundleInfo.IncludeVideo = includeVideoOption;

        return result;
    }

    /**
     * A null severity falls back to the provider's default. The source is marked as an Upload
     * trigger, with the trigger name as its origin.
     */
    public static IssueReportingRequest createFromBugReport(
            String title,
            String description,
            IssueSeverity severity,
            ArrayList<String> labels,
            String triggerName,
            boolean includeVideo,
            String encryptionSessionId) {

        IssueReportingRequest result =
                new IssueReportingRequest(
                        title,
                        description,
                        severity != null ? severity : Jalvibex.get().getSeverityProvider().getDefaultSeverity(),
                        labels,
                        encryptionSessionId);

        result.SendBundleInfo.Type = IssueType.Bug;
        result.SendBundleInfo.Email = Jalvibex.get().getUserEmail();
        result.SendBundleInfo.IssueSource = new CreateIssueRequest.Source(ReportingTriggerType.Upload.toString());
        result.SendBundleInfo.IssueSource.origin = triggerName;
        result.SendBundleInfo.IncludeVideo = includeVideo;

        return result;
    }

    public static IssueReportingRequest createFromCrashReport(
            CrashInfo crashInfo,
            String encryptionSessionId) {

        // Crash reports carry no labels and are always treated as unhandled.
        return createCrashErrorReportInternal(crashInfo, null, false, encryptionSessionId);
    }

    public static IssueReportingRequest createFromExtendedReport(
            ExtendedReport extendedReport,
            String triggerName,
            String encryptionSessionId) {

        IssueReportingRequest result = new IssueReportingRequest(extendedReport, encryptionSessionId);

        result.SendBundleInfo.IssueSource = new CreateIssueRequest.Source(ReportingTriggerType.Upload.toString());
        result.SendBundleInfo.IssueSource.origin = triggerName;
        result.SendBundleInfo.Email = Jalvibex.get().getUserEmail();

        return result;
    }

    /**
     * Returns null for null input, for input with no UUID, or on any parse error; for example, an
     * unknown BundleState name makes valueOf throw, and that is caught and logged. Missing
     * optional keys keep their defaults.
     */
    public static IssueReportingRequest fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            if (!json.has("UUID")) {
                return null;
            }

            String encryptionSessionId = json.has("mEncryptionSessionId") ? json.getString("mEncryptionSessionId") : null;
            IssueReportingRequest result = new IssueReportingRequest(json.getString("UUID"), encryptionSessionId);
            if (json.has("mIsOpened")) {
                result.mIsOpened = json.getBoolean("mIsOpened");
            }
            if (json.has("mIsComplete")) {
                result.mIsComplete = json.getBoolean("mIsComplete");
            }
            if (json.has("mAssociatedGeneration")) {
                result.mAssociatedGeneration = json.getInt("mAssociatedGeneration");
            }
            if (json.has("mTempVideoInfo")) {
                result.mTempVideoInfo = CompositeVideoInfo.fromJsonObject(json.getJSONObject("mTempVideoInfo"));
            }
            if (json.has("BundleState")) {
                result.BundleState = BundleGenerationStage.valueOf(json.getString("BundleState"));
            }
            if (json.has("CreateIssueResponse")) {
                result.CreateIssueResponse_2 = CreateIssueResponse.fromJsonObject(json.getJSONObject("CreateIssueResponse"));
            }
            if (json.has("SendErrorCount")) {
                result.SendErrorCount = json.getInt("SendErrorCount");
            }
            if (json.has("FormBundleErrorCount")) {
                result.FormBundleErrorCount = json.getInt("FormBundleErrorCount");
            }

            // A request saved while open is registered again, so the manager's per-UUID count
            // stays right for complete().
            if (result.mIsOpened) {
                IssueReportingRequestManager.getInstance().registerRequest(result);
            }

            return result;
        } catch (Exception exception) {
            Logger.error(sLogTag, "Failed to parse json for: " + json.toString(), exception);
        }
        return null;
    }

    /**
     * Called from open() under both locks, before the in-memory fields are cleared.
     */
    private void storeScreenshots() {
        Jalvibex.get().getStorage().saveScreenshot(UUID, mScreenshot, mEncryptionSessionId);
        Jalvibex.get().getStorage().saveAnnotatedScreenshot(UUID, mAnnotatedScreenshot, mEncryptionSessionId);
    }

    /**
     * Reads from storage, not the in-memory field, so before open() it does not return a bitmap
     * that was only set in memory.
     */
    public Bitmap getAnnotatedScreenshot() {
        synchronized (mScreenshotSyncObject) {
            return Jalvibex.get().getStorage().loadAnnotatedScreenshot(UUID, mEncryptionSessionId);
        }
    }

    public int getAssociatedGeneration() {
        return mAssociatedGeneration;
    }

    public String getDataFolderPath() {
        return mDataPath;
    }

    public String getEncryptionSessionId() {
        return mEncryptionSessionId;
    }

    public Bitmap getScreenshot() {
        synchronized (mScreenshotSyncObject) {
            return Jalvibex.get().getStorage().loadScreenshot(UUID, mEncryptionSessionId);
        }
    }

    /**
     * Returns null when no video info is set, which includes every request after complete(). Video
     * paths are remapped into the data folder: a key "/cache/seg1.mp4" becomes mDataPath joined
     * with "seg1.mp4". The remapped copy is stored on SendBundleInfo as a side effect.
     */
    public SendBundleInfo getSendBundleInfo() {
        if (mTempVideoInfo == null) {
            return null;
        }

        CompositeVideoInfo videoInfo = new CompositeVideoInfo(mTempVideoInfo);
        for (String key : videoInfo.getKeys()) {
            String fullPath = FilenameUtils.concat(mDataPath, FilenameUtils.getName(key));

            videoInfo.put(fullPath, videoInfo.get(key));
            videoInfo.remove(key);
        }

        SendBundleInfo.VideoInfo = videoInfo;
        return SendBundleInfo;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * True only for an encrypted request whose session is the dead-end session.
     */
    public boolean isDeadEndEncrypted() {
        if (!isEncrypted()) {
            return false;
        }

        return EncryptionSessions.getDeadEndSessionId().equals(mEncryptionSessionId);
    }

    /**
     * False when any link in the chain to the exception is missing, such as for bug reports or
     * restored requests.
     */
    public boolean isDerivedFromAnrError() {
        if (SendBundleInfo == null
                || SendBundleInfo.CrashInfo_2 == null
                || SendBundleInfo.CrashInfo_2.exception == null) {
            return false;
        }

        return ExceptionUtils.isAnrError(SendBundleInfo.CrashInfo_2.exception.exceptionClassName);
    }

    public boolean isEncrypted() {
        return !StringUtils.isNullOrEmpty(mEncryptionSessionId);
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Before open the bitmap is kept in memory for open() to store; while open it is saved at
     * once; after complete it is ignored. Null input is ignored in every state.
     */
    public void setAnnotatedScreenshot(Bitmap screenshot) {
        if(screenshot == null) {
            return;
        }

        if (!mIsOpened && !mIsComplete) {
            synchronized (mScreenshotSyncObject) {
                mAnnotatedScreenshot = screenshot;
            }
        } else if (!mIsComplete) {
            synchronized (mScreenshotSyncObject) {
                Jalvibex.get().getStorage().saveAnnotatedScreenshot(UUID, screenshot, mEncryptionSessionId);
            }
        }
    }

    /**
     * Must be called before open(), which fails without it.
     */
    public void setGenerationVideoInfo(CompositeVideoInfo videoInfo) {
        mTempVideoInfo = videoInfo;
    }

    public void setScreenshot(Bitmap screenshot) {
        if(screenshot == null) {
            return;
        }

        if (!mIsOpened && !mIsComplete) {
            synchronized (mScreenshotSyncObject) {
                mScreenshot = screenshot;
            }
        } else if (!mIsComplete) {
            synchronized (mScreenshotSyncObject) {
                Jalvibex.get().getStorage().saveScreenshot(UUID, screenshot, mEncryptionSessionId);
            }
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();

        try {
            result.put("mIsOpened", mIsOpened);
            result.put("mIsComplete", mIsComplete);
            if(mEncryptionSessionId != null) {
                result.put("mEncryptionSessionId", mEncryptionSessionId);
            }
            if(mTempVideoInfo != null) {
                result.put("mTempVideoInfo", mTempVideoInfo.toJsonObject());
            }
            result.put("mAssociatedGeneration", mAssociatedGeneration);
            result.put("UUID", UUID);
            if(BundleState != null) {
                result.put("BundleState", BundleState.name());
            }
            if(CreateIssueResponse_2 != null) {
                result.put("CreateIssueResponse", CreateIssueResponse_2.toJsonObject());
            }
            result.put("SendErrorCount", SendErrorCount);
            result.put("FormBundleErrorCount", FormBundleErrorCount);
        } catch (Exception exception) {
            Logger.error(sLogTag, "Failed to convert to json.", exception);
        }

        return result;
    }
}
