package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;

import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps shared by the MORE tab and mobile pay tests: waiting for every request (some clients of
 * the app run on their own dispatcher), tapping only what a person can see, logging in, and
 * reading or closing the dialog on top.
 */
public abstract class MoreAppTest extends AppTest {

    static {
        // A device's HTTP client hands its replies over on the main thread; on this plain JVM it
        // would call back on its own threads. It picks its platform once, by the VM's name, when
        // its platform class loads in the test sandbox.
        if (MoreAppTest.class.getClassLoader() instanceof SandboxClassLoader) {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, MoreAppTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
    }

    protected static final String EMAIL = "jordan.tester@example.com";
    protected static final String PASSWORD = "Welcome123";

    /**
     * Runs the main thread until no request of the app is on the wire (a call's thread carries the
     * call's URL as its name while it runs) and no reply is left to hand over.
     */
    protected void settleAll() {
        int quiet = 0;
        while (quiet < 2) {
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("OkHttp http")));
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            settle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** Taps a view a person can see and waits for what it starts. */
    protected void press(int id) {
        View v = view(id);
        assertTrue(main.getResources().getResourceEntryName(id) + " is not shown", v.isShown());
        assertTrue(v.performClick());
        settleAll();
    }

    /** Presses the keyboard's Done key in a field. */
    protected void done(int id) {
        ((TextView) view(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settleAll();
    }

    protected boolean shown(int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    /** Logs the seeded user in from the MORE tab and comes back to it. */
    protected void logIn() {
        tapTab(3);
        press(R.id.log_in_button);
        type(R.id.email_text_field, EMAIL);
        type(R.id.password_text_field, PASSWORD);
        press(R.id.sign_in_button);
        waitFor(() -> !(screen() instanceof LoginFragment));
        settleAll();
    }

    /** Waits for a screen of the given class on top of the current tab. */
    protected <T extends Fragment> T waitScreen(Class<T> type) {
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        settleAll();
        return type.cast(screen());
    }

    /** The dialog on top, if one is showing. */
    protected AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Title and message of the dialog on top. */
    protected String dialogText() {
        AlertDialog d = dialog();
        assertNotNull("no dialog is showing", d);
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    /** Taps the positive button of the dialog on top. */
    protected void dialogOk() {
        AlertDialog d = dialog();
        assertNotNull("no dialog is showing", d);
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        settleAll();
    }
}
