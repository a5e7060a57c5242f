/*
 * Exercises My Account and the Edit personal info screens for the signed-in test account against
 * the test server's profile store. Name, phone and photo changes are saved only after the
 * re-authentication dialog accepts the password, which reauthenticate types and confirms. The
 * e-mail, password and security-question tests first set SHOW_REAUTHENTICATE_DIALOG false and
 * expect no password prompt. Each change is checked on the screen or dialog, then in the stored
 * profile, the saved e-mail from CommonUtils or the encrypted EP preference.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.ui.fragments.EditProfileInformationsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MyAccountFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Jobs 5.7 and 5.14–5.19: My Account and the changes made from Edit personal info, photo included. */
public class ProfileTest extends AccountTest {

    /** Signs in and opens My Account, then Edit personal info. */
    private void openEditProfile() {
        // Every edit test starts here, signed in, on the Edit personal info screen.
        launchSignedIn(EMAIL, PASSWORD);
        press(R.id.my_account_content);
        press(R.id.profile_section);
        assertTrue(screen() instanceof EditProfileInformationsFragment);
    }

    /** Types a password into the re-authentication dialog and confirms it. */
    private void reauthenticate(String password) {
        // Works on the most recent dialog, so it must run right after the action that opens the
        // prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_text_dialog_password)).setText(password);
        dialog.findViewById(R.id.edit_text_dialog_positive_button).performClick();
        settle();
    }

    private JsonObject profile(String email) {
        // Read after each change, so it shows what the app sent.
        return server.store().profile(email).getAsJsonObject("userInfo");
    }

    @Test
    public void myAccountShowsTheProfileAndItsSavedCards() {
        launchSignedIn(EMAIL, PASSWORD);
        press(R.id.my_account_content);
        assertTrue(screen() instanceof MyAccountFragment);
        assertEquals("Jordan Tester", shown(R.id.my_acc_user_name).trim());
        assertEquals(EMAIL, shown(R.id.my_acc_email_address));
        // The test account holds two saved cards and a preferred restaurant, which the summary
        // rows show.
        assertEquals("2 saved cards", shown(R.id.grid_view_info_payment));
        assertEquals("Colonial Drive", shown(R.id.restaurant_name_info_account));
    }

    @Test
    public void editedNameAndPhoneAreSavedAfterThePasswordCheck() {
        openEditProfile();
        enter(R.id.first_name_edit_info_text_field, "Jordy");
        enter(R.id.phone_edit_info_text_field, "4075550111");
        press(R.id.save_button);
        // A wrong password keeps the dialog up with its error visible; the second try with the
        // right one then saves.
        reauthenticate("NotMine123");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_dialog_error).getVisibility());
        reauthenticate(PASSWORD);

        assertEquals(main.getString(R.string.success_dialog_message), dialogTitle());
        // The first name sits under name.firstname and the phone is the first entry of phones.
        assertEquals("Jordy", profile(EMAIL).getAsJsonObject("name").get("firstname").getAsString());
        assertEquals("4075550111", profile(EMAIL).getAsJsonArray("phones").get(0).getAsJsonObject()
                .get("phoneNumber").getAsString());
    }

    @Test
    public void changedEmailIsStoredEncryptedAndMismatchIsShown() {
        openEditProfile();
        // Set after sign-in and before the edit, so the save is expected to go ahead without a
        // password prompt.
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(main, false);
        press(R.id.emailEditContent);
        enter(R.id.new_email, "jordan.new@example.com");
        enter(R.id.confirm_new_email, "jordan.other@example.com");
        press(R.id.edit_email_save_button);
        // A confirmation that differs from the new address is stopped on the screen.
        assertEquals(main.getString(R.string.matching_email_error_message), shown(R.id.confirm_email_inline_error));

        enter(R.id.confirm_new_email, "jordan.new@example.com");
        press(R.id.edit_email_save_button);
        assertEquals(main.getString(R.string.success_edit_email), dialogTitle());
        // The server now holds a profile under the new address, and the e-mail read back through
        // decryption is the new one.
        assertTrue(server.store().profile("jordan.new@example.com") != null);
        assertEquals("jordan.new@example.com", CommonUtils.getEmail(main));
    }

    @Test
    public void changedPasswordIsStoredEncryptedAndAWrongCurrentOneIsShown() throws Exception {
        openEditProfile();
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(main, false);
        press(R.id.changePasswordEditContent);
        enter(R.id.current_pswd_text_field, "Welcome999");
        enter(R.id.new_pswd_text_field, "Autumn2026");
        enter(R.id.confirm_new_pswd_text_field, "Autumn2026");
        press(R.id.save_button);
        // The current password is checked before saving; a wrong one shows its inline error and
        // the change is not accepted.
        assertEquals(main.getString(R.string.invalid_current_password), shown(R.id.current_pswd_inline_error));

        enter(R.id.current_pswd_text_field, PASSWORD);
        enter(R.id.new_pswd_text_field, "Autumn2026");
        enter(R.id.confirm_new_pswd_text_field, "Autumn2026");
        press(R.id.save_button);
        assertEquals(main.getString(R.string.success_dialog_password_changed_message), dialogTitle());
        // EP now decrypts to the new password under the shared key name.
        assertEquals("Autumn2026", SimpleCrypto.getInstance().decrypt(main, "ENCRYPTION_KEY_PLACEHOLDER",
                PreferenceManager.EP.getStringValue(main)));
    }

    @Test
    public void chosenSecurityQuestionAndAnswerAreSaved() {
        openEditProfile();
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(main, false);
        press(R.id.updateSecurityQuestionContent);
        // An empty answer shows its inline error and nothing is saved.
        enter(R.id.question_answer_text_field, "");
        press(R.id.save_button_question_text);
        assertEquals(View.VISIBLE, on(R.id.question_answer_inline_error).getVisibility());

        press(R.id.selected_question_section);
        // Picks the second entry of the question list; whatever question text then shows is what
        // the server must hold.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        String question = shown(R.id.question_text_field);
        enter(R.id.question_answer_text_field, "Tampa");
        press(R.id.save_button_question_text);
        assertEquals(main.getString(R.string.success_dialog_security_question_message), dialogTitle());
        assertEquals(question, profile(EMAIL).getAsJsonObject("security").get("question").getAsString());
        assertEquals("Tampa", profile(EMAIL).getAsJsonObject("security").get("answer").getAsString());
    }

    /**
     * Runs with native graphics so the PNG written below and its decoding by the app give real
     * pixels and sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedAfterTheStoragePermissionIsSavedAndShown() throws Exception {
        openEditProfile();
        press(R.id.profile_picture_edit_info);
        // Tapping the picture asks for permissions, and the request must include
        // read-external-storage.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Granting takes two steps: the shadow application records the grant, then the test
        // delivers the result to the activity itself.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // One result per requested permission, all PERMISSION_GRANTED, so both arrays have the
        // same length.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        settle();

        // Once granted, the app opens a picker with ACTION_PICK.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800 by 800 PNG in the cache directory is handed back by file URI as the picked
            // photo.
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        press(R.id.save_button);
        reauthenticate(PASSWORD);
        // Looked up with SAVED_PROFILE_PIC_PATH's string form plus a slash and the e-mail; the
        // file it names must not be empty.
        String saved = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(main,
                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + EMAIL);
        assertTrue(new File(saved).length() > 0);
        // The picked image was 800 pixels wide but the one shown is 600, so the app scales the
        // photo before showing it.
        assertEquals(600, ((BitmapDrawable) ((ImageView) on(R.id.profile_picture_edit_info)).getDrawable())
                .getBitmap().getWidth());
    }
}
