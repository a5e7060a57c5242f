/*
 * Tests the issue-reporting library as the app embeds it. Setup resets library state held in
 * singletons, launches the library with the application, builds a plain host activity, and
 * registers a capture handler whose callback codes are collected in told. The consent tests start
 * the consent activity from the host and answer the system's result by hand. Other tests drive the
 * screenshot editor, the notification's send action, report requests and their data folders,
 * encrypted screenshot storage, and the reflection helpers. Storage and tracker registration are
 * cleared before launch so each test begins as a new process would.
 */
package com.talrino.mobile.olivegarden.bundled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.EncryptionSessions;
import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.t0_2;
import com.jalvibex.library.t4_2;
import com.jalvibex.library.data.BundleGenerationStage;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.data.IssueType;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.screencapture.MediaProjectionHandler;
import com.jalvibex.library.screencapture.ScreenCaptureMediaProjectionService;
import com.jalvibex.library.screencapture.ScreenCaptureRequestPermissionsActivity;
import com.jalvibex.library.shared.reflection.ReflectionExample;
import com.jalvibex.library.ui.EditScreenshotActivity;
import com.jalvibex.library.ui.NotificationBugReportProxyActivity;
import com.talrino.mobile.olivegarden.host.AppTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * Jobs 11.1–11.7: the issue-reporting library run by a host that launches it, keeps a capture
 * handler, and plays the system's part in the consent dialog.
 */
@RunWith(AppTestRunner.class)
public class JalvibexTest {

    private Application app;
    private Activity host;
    /**
     * Holds the codes the handler's callback reports, in arrival order; tests compare it with
     * sequences such as 1003, 1000, 1002.
     */
    private final List<Integer> told = new ArrayList<>();
    /**
     * Registered in setup, so consent answers and service commands in each test reach it.
     */
    private MediaProjectionHandler handler;

    /** Each test starts as a new process: the library not launched, its session defaults back. */
    @Before
    public void hostStartsTheLibrary() throws Exception {
        set(Jalvibex.get(), "mStorage", null);
        set(ActivityTracker.getInstance(), "mRegistered", false);
        // Switches video and recording back on, because the refusal test turns them off on shared
        // singletons that outlive a test.
        JalvibexEnvironment.getInstance().getSettings().setVideoDisabled(false);
        JalvibexEnvironment.getInstance().getSessionState().setRecordingAllowed(true);
        // Drops any crypto provider an earlier test installed.
        Jalvibex.get().setCryptoProvider(null);
        app = RuntimeEnvironment.getApplication();
        // Runs after the storage field and tracker flag are reset, so launch finds nothing left
        // from an earlier test.
        Jalvibex.launch(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The finalFailure flag is ignored; only the code is recorded.
        handler = new MediaProjectionHandler(app, (code, finalFailure) -> told.add(code));
        handler.register();
    }

    @Test
    public void grantedConsentGivesTheHandlerAProjection() {
        ScreenCaptureRequestPermissionsActivity consent = askConsent();
        answerConsent(consent, Activity.RESULT_OK);
        // A grant produces exactly one callback, code 1000.
        assertEquals(Arrays.asList(1000), told);
        assertTrue(handler.isProjectionReady());
        // The consent activity closes itself once it has its answer.
        assertTrue(consent.isFinishing());
    }

    @Test
    public void refusalWithVideoOffIsNotAskedAgain() {
        // With video off, a refusal also withdraws recording permission for the session.
        JalvibexEnvironment.getInstance().getSettings().setVideoDisabled(true);
        answerConsent(askConsent(), Activity.RESULT_CANCELED);
        assertEquals(1001, (int) told.get(0));
        assertFalse(JalvibexEnvironment.getInstance().getSessionState().isRecordingAllowed());

        told.clear();
        // On the second request, the activity starts no system dialog, reports 1001 again at once,
        // and UserDisabled becomes the reason for no video.
        ScreenCaptureRequestPermissionsActivity again = askConsent();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(1001, (int) told.get(0));
        assertEquals(NoVideoReason.UserDisabled, JalvibexEnvironment.getInstance().getNoVideoReason());
    }

    @Test
    public void consentScreenRestoredBeforeLaunchClosesWithoutAsking() throws Exception {
        set(Jalvibex.get(), "mStorage", null);
        ScreenCaptureRequestPermissionsActivity consent = askConsent();
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivityForResult());
        // The adapter remembers that the screen was restored this way.
        assertTrue(JalvibexInternalAdapter.wasRestoredAfterKill());
    }

    @Test
    public void captureServiceRunsInForegroundPausesAndResumes() {
        ScreenCaptureMediaProjectionService service = Robolectric.buildService(ScreenCaptureMediaProjectionService.class).create().get();
        // The start command must post an ongoing foreground notification with one action and
        // report 1003 to the handler.
        service.onStartCommand(ScreenCaptureMediaProjectionService.createStartIntent(app), 0, 1);
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(1, notice.actions.length);
        assertEquals(Arrays.asList(1003), told);

        // Grants consent so the pause and start commands have a projection to act on.
        answerConsent(askConsent(), Activity.RESULT_OK);
        service.onStartCommand(ScreenCaptureMediaProjectionService.createPauseIntent(app), 0, 2);
        assertTrue(handler.isPaused());
        service.onStartCommand(ScreenCaptureMediaProjectionService.createStartIntent(app), 0, 3);
        // After the grant, pause and restart, the list has grown by 1000 and then a single 1002.
        assertEquals(Arrays.asList(1003, 1000, 1002), told);
        assertTrue(handler.isProjectionActive());
    }

    @Test
    public void annotatedScreenshotComesBackOnSave() {
        String uuid = java.util.UUID.randomUUID().toString();
        // Saves a 200 by 100 screenshot under a random id with no encryption session, so the
        // editor can load it by uuid.
        Jalvibex.get().getStorage().saveScreenshot(uuid, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), null);
        EditScreenshotActivity editor = openEditor(null, uuid);
        View save = editor.findViewById(t4_2.H);
        // The save control stays invisible until something changes.
        assertEquals(View.INVISIBLE, save.getVisibility());

        // One stroke on the drawing view is enough to count as a change.
        stroke(editor.findViewById(t4_2.o));
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // getResult reads the strokes back from the result intent. One stroke gives one path with
        // two points, from the down and up events.
        ArrayList<t0_2> paths = EditScreenshotActivity.getResult(shadowOf(editor).getResultIntent());
        assertEquals(1, paths.size());
        assertEquals(0xFF6394F2, paths.get(0).getColor());
        assertEquals(2, paths.get(0).getPointCount());
    }

    @Test
    public void clearingGivenStrokesIsAChangeAndBackAsksBeforeDropping() {
        // A stroke passed in at start, with one point at the centre.
        t0_2 given = new t0_2(0xFFF74F57);
        given.addPoint(0.5f, 0.5f);
        EditScreenshotActivity editor = openEditor(new ArrayList<>(Arrays.asList(given)), null);
        // Clearing strokes that were passed in counts as a change, so save becomes visible.
        editor.findViewById(t4_2.e).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(t4_2.H).getVisibility());

        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(t4_2.x0), shadowOf(dialog).getMessage().toString());
        // The confirm dialog's negative button drops the change and finishes the editor. Idling
        // lets the finish take effect.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // Leaving the editor this way sends back no strokes.
        assertNull(EditScreenshotActivity.getResult(shadowOf(editor).getResultIntent()));
    }

    @Test
    public void noticeSendOpensTheReportDialogAndKeepsTheReport() {
        // The library's own notification; its first action must target the proxy activity.
        Notification notice = JalvibexEnvironment.getInstance().getNotificationFactory().createNotification(app);
        Intent proxyIntent = shadowOf(notice.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationBugReportProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        NotificationBugReportProxyActivity proxy = Robolectric.buildActivity(NotificationBugReportProxyActivity.class, proxyIntent).create().get();
        // The proxy finishes at once, and the report dialog shows after the main looper has run.
        assertTrue(proxy.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(t4_2.F0), shadowOf(dialog).getTitle().toString());
        // The dialog's view is a LinearLayout whose first child is the text field for the report.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("Cart total looks wrong");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        File reports = new File(app.getFilesDir(), "jalvibex/reports");
        // Writing may finish later than the click, so this polls until exactly one entry exists in
        // the reports folder.
        waitFor(() -> reports.list() != null && reports.list().length == 1);
    }

    @Test
    public void bugReportKeepsItsFilesUntilComplete() throws Exception {
        File piece = new File(app.getCacheDir(), "piece1.mp4");
        Files.write(piece.toPath(), new byte[]{1, 2, 3});
        // Severity is null and video is wanted. The checks below require Medium as the default
        // severity and Bug as the type.
        IssueReportingRequest request = IssueReportingRequest.createFromBugReport("Wrong total", "Shows 0", null,
                new ArrayList<>(Arrays.asList("cart")), "shake", true, null);
        CompositeVideoInfo video = new CompositeVideoInfo();
        // Registers the piece file with the value 1500.
        video.put(piece.getPath(), 1500L);
        request.setGenerationVideoInfo(video);
        request.setScreenshot(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        assertEquals(IssueSeverity.Medium, request.SendBundleInfo.Severity);
        assertEquals(IssueType.Bug, request.SendBundleInfo.Type);

        // open copies the piece into the report's data folder and repoints the video key at the
        // copy.
        assertTrue(request.open());
        File folder = new File(request.getDataFolderPath());
        assertTrue(new File(folder, "piece1.mp4").isFile());
        assertEquals(30, request.getScreenshot().getWidth());
        assertEquals(new File(folder, "piece1.mp4").getPath(),
                request.getSendBundleInfo().VideoInfo.getKeys().iterator().next());

        JSONObject json = new JSONObject(request.toJsonObject().toString());
        // A JSON round trip keeps the id, folder and generation, and serialises back to the same
        // text.
        IssueReportingRequest restored = IssueReportingRequest.FROM_JSON_CREATOR.create(json);
        assertEquals(request.UUID, restored.UUID);
        assertEquals(request.getDataFolderPath(), restored.getDataFolderPath());
        assertEquals(request.getAssociatedGeneration(), restored.getAssociatedGeneration());
        assertEquals(json.toString(), restored.toJsonObject().toString());
        // An object whose BundleState is Unknown yields no request.
        assertNull(IssueReportingRequest.fromJsonObject(new JSONObject("{\"UUID\":\"u\",\"BundleState\":\"Unknown\"}")));

        // The folder survives the first complete and is removed by the second, from the restored
        // copy. After that, open returns false.
        request.complete();
        assertTrue(folder.exists());
        restored.complete();
        assertFalse(folder.exists());
        assertFalse(restored.open());
    }

    @Test
    public void requestsWithoutVideoOrWithACrashDump() throws Exception {
        // Without video, open returns false and the request is already at the Cleanup stage.
        IssueReportingRequest noVideo = IssueReportingRequest.createFromBugReport("t", "d", IssueSeverity.Medium, null, "shake", false, null);
        assertFalse(noVideo.open());
        assertEquals(BundleGenerationStage.Cleanup, noVideo.BundleState);

        File dump = new File(app.getCacheDir(), "crash.dmp");
        Files.write(dump.toPath(), new byte[]{9});
        // A companion file with the .jtd suffix beside the dump.
        Files.write(new File(app.getCacheDir(), "crash.dmp.jtd").toPath(), new byte[]{8});
        CrashInfo crash = new CrashInfo(CrashInfo.ExceptionInfo.of(new IllegalStateException("bad state")));
        crash.isNdkCrash = true;
        crash.minidumpFile = dump.getPath();
        // A handled exception gives the title "Handled" plus the exception's simple class name,
        // and type Error.
        IssueReportingRequest handled = IssueReportingRequest.createFromErrorReport(crash, null, true, null);
        assertEquals("Handled IllegalStateException", handled.SendBundleInfo.Title);
        assertEquals(IssueType.Error, handled.SendBundleInfo.Type);
        handled.setGenerationVideoInfo(new CompositeVideoInfo());
        // After open, the crash info holds bare file names, and the .jtd file sits in the data
        // folder.
        assertTrue(handled.open());
        assertEquals("crash.dmp", crash.minidumpFile);
        assertEquals("crash.dmp.jtd", crash.javaThreadsFile);
        assertTrue(new File(handled.getDataFolderPath(), "crash.dmp.jtd").isFile());
        handled.complete(true);
    }

    @Test
    public void hostKeySealsScreenshotsOfEncryptedReports() throws Exception {
        // The provider returns a key only for session-7; every other name gets null.
        Jalvibex.get().setCryptoProvider(name -> "session-7".equals(name) ? new SecretKeySpec(new byte[16], "AES") : null);
        String uuid = "sealed-report";
        Jalvibex.get().getStorage().saveScreenshot(uuid, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "session-7");
        byte[] stored = Files.readAllBytes(new File(Jalvibex.get().getStorage().getDataPath(uuid), "screenshot.png").toPath());
        // Bytes 1 to 3 of a PNG file spell PNG, so their absence shows the stored file was
        // encrypted.
        assertFalse(stored[1] == 'P' && stored[2] == 'N' && stored[3] == 'G');
        // Loading with the same session restores the original 30-pixel width.
        assertEquals(30, Jalvibex.get().getStorage().loadScreenshot(uuid, "session-7").getWidth());

        Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        Jalvibex.get().getStorage().saveScreenshot("no-key", shot, "session-8");
        Jalvibex.get().getStorage().saveScreenshot("dead-end", shot, EncryptionSessions.getDeadEndSessionId());
        // A session with no key and the dead-end session both leave no data folder behind.
        assertFalse(new File(Jalvibex.get().getStorage().getDataPath("no-key")).exists());
        assertFalse(new File(Jalvibex.get().getStorage().getDataPath("dead-end")).exists());
    }

    @Test
    public void hiddenMembersAreReachedWithTheBypassOrItsFallback() throws Exception {
        // fieldOrNull returns null for an unknown name rather than throwing.
        assertEquals("mSourceLayoutId", ReflectionExample.field(View.class, "mSourceLayoutId").getName());
        assertNull(ReflectionExample.fieldOrNull("android.view.View", "noSuchField"));
        assertEquals("setLeft", ReflectionExample.method(View.class, "setLeft", int.class).getName());
        // mContext is declared on View, not LinearLayout, so the fallback must search
        // superclasses.
        assertEquals("mContext", ReflectionExample.fallbackField(LinearLayout.class, "mContext").getName());
        // A null fits a reference parameter and a boxed Integer fits int, but an Integer does not
        // fit a long parameter.
        assertTrue(ReflectionExample.argsFit(new Class<?>[]{int.class, String.class}, new Object[]{3, null}));
        assertFalse(ReflectionExample.argsFit(new Class<?>[]{long.class}, new Object[]{3}));
    }

    /** Starts the consent screen the way the capture service does, from the host activity. */
    private ScreenCaptureRequestPermissionsActivity askConsent() {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ScreenCaptureRequestPermissionsActivity.class,
                ScreenCaptureRequestPermissionsActivity.getIntent(host, true)).setup().get();
    }

    /** Plays the system consent dialog: a grant carries the projection's binder. */
    private void answerConsent(ScreenCaptureRequestPermissionsActivity consent, int resultCode) {
        // Fails with a NullPointerException if the activity started nothing for a result.
        Intent asked = shadowOf(consent).getNextStartedActivityForResult().intent;
        Intent data = null;
        if (resultCode == Activity.RESULT_OK) {
            Bundle grant = new Bundle();
            // A grant's data carries a binder under the projection extra key; a refusal sends null
            // data.
            grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
            data = new Intent().putExtras(grant);
        }
        // Delivers the answer, then idles the main looper so posted callbacks reach the handler.
        shadowOf(consent).receiveResult(asked, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditScreenshotActivity openEditor(ArrayList<t0_2> paths, String uuid) {
        Intent intent = EditScreenshotActivity.getIntent(host, paths, uuid, null);
        ActivityController<EditScreenshotActivity> editor = Robolectric.buildActivity(EditScreenshotActivity.class, intent).setup();
        // Idles so work the editor posted during setup has run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.get();
    }

    /** A finger stroke from the top left to the middle of the view. */
    private static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at (1, 1), then up 50 ms later at the centre; a 200 by 100 view gets the up event
        // at (100, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls for up to 10 seconds, idling the main looper and sleeping 10 ms between tries; a
        // timeout fails the assertion.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Searches only the target's own class, not its superclasses, so the field must be
        // declared there.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
