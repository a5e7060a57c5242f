/*
 * Walks account creation from the account tab against the test server. The form opens with the
 * device at fixed coordinates, so the nearest restaurant is preselected. It shows errors for a
 * missing phone and an e-mail already registered, keeps the form after a cancelled social sign-up,
 * and can be prefilled from a card parked during mobile pay. A successful sign-up passes through
 * the fingerprint offer and lands on the More screen signed in, with the new profile on the
 * server.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.BiometricsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.CreateAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** Jobs 5.4–5.9: creating an account from More or mobile pay, its preferred location and the fingerprint offer. */
public class SignUpTest extends AccountTest {

    private void openSignUpNearColonialDrive() {
        // The device is placed before launch so the form can offer the nearest restaurant as
        // preferred.
        deviceAt(28.553, -81.3641);
        launch();
        tapTab(3);
        press(R.id.create_acc_button);
        assertTrue(screen() instanceof CreateAccountFragment);
    }

    /**
     * Fills every field with valid values and a matching password pair; only the e-mail varies, so
     * a test can use a new or an already registered address.
     */
    private void fillForm(String email) {
        enter(R.id.create_acc_first_name, "Robin");
        enter(R.id.create_acc_last_name, "Newman");
        enter(R.id.create_acc_mobile_phone, "4075550123");
        enter(R.id.create_acc_date_birth, "05/20");
        enter(R.id.create_acc_email, email);
        enter(R.id.create_acc_password, "Garden2024");
        enter(R.id.create_acc_confirm_pass, "Garden2024");
    }

    @Test
    public void newAccountGetsTheNearestRestaurantAndOffersFingerprintLogin() {
        // Biometrics are made available before the form opens, so the fingerprint offer is
        // expected after sign-up.
        ShadowBiometricManager biometrics = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        openSignUpNearColonialDrive();
        assertEquals("Colonial Drive", shown(R.id.create_acc_preferred_loc_name));
        fillForm("robin.newman@example.com");
        press(R.id.create_account_button);

        assertTrue(screen() instanceof BiometricsFragment);
        // Accepting the offer stores the fingerprint preference and moves on to More, signed in as
        // the new user.
        press(R.id.enable_fingerprint_button);
        assertTrue(PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(main));
        assertTrue(screen() instanceof MoreContentFragment);
        assertTrue(loggedIn());
        assertEquals("robin.newman@example.com", CommonUtils.getEmail(main));
        JsonObject info = server.store().profile("robin.newman@example.com").getAsJsonObject("userInfo");
        assertEquals("Robin", info.getAsJsonObject("name").get("firstname").getAsString());
        // The preferred restaurant is saved by identifier as the first entry of
        // preferredRestaurant, the same one preselected from location.
        assertEquals("R101", info.getAsJsonArray("preferredRestaurant").get(0).getAsJsonObject()
                .getAsJsonObject("preferredRestaurant").get("restaurantIdentifier").getAsString());
    }

    @Test
    public void takenEmailAndEmptyPhoneShowTheirMessages() {
        openSignUpNearColonialDrive();
        // The test account's e-mail is already registered; with the phone cleared, the phone error
        // shows, and only once a phone is typed does the taken e-mail error appear.
        fillForm(EMAIL);
        enter(R.id.create_acc_mobile_phone, "");
        press(R.id.create_account_button);
        assertEquals(main.getString(R.string.phone_number_empty_error_message), shown(R.id.create_acc_phone_error_message));

        enter(R.id.create_acc_mobile_phone, "4075550123");
        press(R.id.create_account_button);
        assertEquals(main.getString(R.string.email_registered_error_message), shown(R.id.create_acc_email_error_message));
        // Neither failure signs anyone in.
        assertFalse(loggedIn());
    }

    @Test
    public void cancelledFacebookSignUpLeavesTheForm() {
        openSignUpNearColonialDrive();
        // The social button starts an activity for result; cancelling it must keep the form and
        // serve no signInWSocialId call.
        press(R.id.facebook_button);
        Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(facebook, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertTrue(screen() instanceof CreateAccountFragment);
        assertFalse(server.served().contains("signInWSocialId"));
    }

    @Test
    public void signUpFromMobilePayIsFilledFromTheGuestsCard() {
        // A card with a holder name and a billing postal code is parked on the application as the
        // temporary card before launch.
        BillingAddress billing = new BillingAddress();
        billing.setPostalCode("32803");
        CreditCardSubmitModel card = new CreditCardSubmitModel();
        card.setNameOnCard("Robin Newman");
        card.setBillingAddress(billing);
        OliveGardenApplication.getInstance().setTemporaryCreditCard(card, true, RuntimeEnvironment.getApplication());
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are off, so no location is available to fill the form.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        tapTab(3);
        // Mobile pay, continue, then create account reaches the sign-up form by the mobile-pay
        // route.
        press(R.id.mobilepay_content);
        press(R.id.continue_button);
        press(R.id.create_acc_button);

        assertTrue(screen() instanceof CreateAccountFragment);
        // The holder name is split into the first and last name fields, so a two-word name gives
        // one word each, and the billing postal code fills the zip field.
        assertEquals("Robin", shown(R.id.create_acc_first_name));
        assertEquals("Newman", shown(R.id.create_acc_last_name));
        assertEquals("32803", shown(R.id.create_acc_zip));
    }
}
