/*
 * Exercises the native bridge package the way a script host uses it. Before each test, setup
 * clears the wallet module's static instance, builds a fresh application context, asks the package
 * for its modules and keys them by name. Each test then takes one module from that map, calls it
 * with script maps and Promise objects, and checks the value or error code the promise ends with.
 * Some tests also call the bridge's helper classes directly. Order matters for the wallet modules:
 * they reject with NO_ACTIVITY until onHostResume gives the context a current activity, and their
 * answers arrive only after the main looper is idled.
 */
package com.talrino.mobile.olivegarden.bundled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.n0_2;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.mapp.bridge.BTPayPal;
import com.talrino.mobile.mapp.bridge.CryptoXMLParser;
import com.talrino.mobile.mapp.bridge.IGooglePay;
import com.talrino.mobile.mapp.bridge.IMAppNativeBridge;
import com.talrino.mobile.mapp.bridge.ITwilio;
import com.talrino.mobile.mapp.bridge.MAppNativeBridge;
import com.talrino.mobile.mapp.bridge.PaymentsUtil;
import com.talrino.mobile.mapp.bridge.TwilioUtil;
import com.talrino.mobile.mapp.bridge.model.RNDataModel;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.host.AppTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Jobs 11.9–11.14: the native bridge as a script host uses it. The host part (the stand-in
 * React Native host) adds the bridge's package, makes its modules with a context, tells them the
 * activity in front and calls their methods with script maps and promises.
 */
@RunWith(AppTestRunner.class)
public class MAppTest {

    /**
     * Shared by module creation and onHostResume, so resuming an activity on it is what lets the
     * already-built modules find one.
     */
    private ReactApplicationContext context;
    /**
     * Keyed by each module's getName(), so two modules with the same name would leave only the
     * last one in the map.
     */
    private Map<String, NativeModule> modules;

    /** A new process: no browser-wallet module yet; the host registers the bridge's package. */
    @Before
    public void hostRegistersThePackage() throws Exception {
        // The browser-wallet module is kept in this static field and reused, so it is set to null
        // here, before the package runs, so that this test builds it against its own context.
        Field instance = BTPayPal.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // A one-element list stands for the host's package list, so the loop below registers
        // modules exactly as a host with several packages would.
        List<n0_2> packages = Collections.singletonList(new MAppNativeBridge());
        modules = new HashMap<>();
        for (n0_2 reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            // The package contributes modules only; a view manager here would mean it also adds
            // native views.
            assertTrue(reactPackage.createViewManagers(context).isEmpty());
        }
    }

    @Test
    public void packageRegistersBridgeWalletAndVoiceModules() {
        // Exactly these four names, compared as a set, so the order in which the package returns
        // them does not matter.
        assertEquals(new java.util.HashSet<>(Arrays.asList("MAppNativeBridge", "GooglePay", "BTPayPal", "Twilio")), modules.keySet());
        // A second call to the package returns the very same object at index 2, which shows the
        // module is a process-wide instance and is why setup clears it.
        assertSame(modules.get("BTPayPal"), new MAppNativeBridge().createNativeModules(context).get(2));
    }

    @Test
    public void bridgeGivesSessionIdAndEncryptsWithTheScriptsKey() throws Exception {
        IMAppNativeBridge bridge = (IMAppNativeBridge) modules.get("MAppNativeBridge");
        bridge.initDFP("fraud.example");
        Promise session = new Promise();
        bridge.getDFPSessionId(session);
        // Only the length of the session id is checked: 36 characters.
        assertEquals(36, ((String) session.getValue()).length());

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The key is wrapped as PEM text with MIME Base64, which breaks lines every 76 characters,
        // so the bridge has to accept line breaks inside the key.
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----";
        Promise sealed = new Promise();
        bridge.encryptUsingRSA(pem, "4111111111111111", sealed);
        // Decrypting with the same transformation constant checks that the bridge uses matching
        // padding; a mismatch would fail in doFinal.
        Cipher cipher = Cipher.getInstance(Constants.RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("4111111111111111", new String(cipher.doFinal(Base64.getDecoder().decode((String) sealed.getValue())), StandardCharsets.UTF_8));

        Promise badKey = new Promise();
        bridge.encryptUsingRSA("not a key", "4111111111111111", badKey);
        // A key that cannot be parsed rejects the promise with RSA_ENCRYPTION_ERROR instead of
        // throwing to the caller.
        assertEquals("RSA_ENCRYPTION_ERROR", badKey.getErrorCode());

        ITwilio voice = (ITwilio) modules.get("Twilio");
        Promise jwt = new Promise();
        voice.encodePayload("{\"sub\":\"SK1\",\"exp\":1700003600}", "secret", jwt);
        // The result has three dot-separated parts; the middle one, Base64url-decoded, must be the
        // payload text unchanged.
        String[] parts = ((String) jwt.getValue()).split("\\.");
        assertEquals("{\"sub\":\"SK1\",\"exp\":1700003600}", new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        Promise empty = new Promise();
        voice.encodePayload("", "secret", empty);
        // An empty payload rejects with ENCODE_ERROR.
        assertEquals("ENCODE_ERROR", empty.getErrorCode());
    }

    @Test
    public void walletClientTakesTheScriptsRequestAsJson() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, Object> card = new HashMap<>();
        card.put("type", "CARD");
        Map<String, Object> script = new HashMap<>();
        script.put("apiVersion", 2);
        script.put("allowedPaymentMethods", new ArrayList<>(Collections.singletonList(card)));
        // getPaymentDataRequest copies the script map's keys into JSON, keeping the number 2 and
        // the nested list of card maps.
        JSONObject request = PaymentsUtil.getPaymentDataRequest(new ReadableMap(script));
        assertEquals("CARD", request.getJSONArray("allowedPaymentMethods").getJSONObject(0).getString("type"));
        assertEquals(2, request.getInt("apiVersion"));
        Boolean[] ready = new Boolean[1];
        // In the test environment isReadyToPay answers false. The listener runs on the main
        // thread, so ready[0] stays null until the looper is idled below.
        PaymentsUtil.createPaymentsClient(WalletConstants.ENVIRONMENT_TEST, activity)
                .isReadyToPay(null).addOnSuccessListener(answer -> ready[0] = answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, ready[0]);

        IGooglePay wallet = (IGooglePay) modules.get("GooglePay");
        Promise noActivity = new Promise();
        wallet.requestPayment(new ReadableMap(script), noActivity);
        // With no activity resumed on the context, the wallet module rejects at once.
        assertEquals("NO_ACTIVITY", noActivity.getErrorCode());
        context.onHostResume(activity);
        Promise payment = new Promise();
        wallet.requestPayment(new ReadableMap(script), payment);
        shadowOf(Looper.getMainLooper()).idle();
        // Once an activity is current, the request goes through, and after idling it ends with
        // CANCELED.
        assertEquals("CANCELED", payment.getErrorCode());
    }

    @Test
    public void voiceTokenIsSignedAndValidForOneHour() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to standard output, so the output is captured and restored in finally; a
        // throw inside main would otherwise leave System.out redirected for later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            TwilioUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints exactly this one value; trim drops the line ending println adds.
        assertEquals("U2ltcGxlIFN0cmluZw", printed.toString().trim());

        String token = TwilioUtil.generateToken("+15550100", "AP42", "SKissuer", "SKkey", "voice-secret");
        String[] parts = token.split("\\.");
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        long validFor = payload.get("exp").getAsLong() - payload.get("iat").getAsLong();
        // The lifetime is one hour, with one extra second allowed: for example, iat 1000 with exp
        // 4601 passes.
        assertTrue(validFor == 3600 || validFor == 3601);
        // The application id passed as the second argument ends up under
        // grants.voice.outgoing.application_sid.
        assertEquals("AP42", payload.getAsJsonObject("grants").getAsJsonObject("voice").getAsJsonObject("outgoing").get("application_sid").getAsString());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("voice-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signature is recomputed as HMAC-SHA256 over "header.payload", keyed with the
        // secret's UTF-8 bytes and Base64url-encoded without padding; it must equal the token's
        // third part.
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, parts[2]);
        // An empty secret throws DomainException rather than producing an unsigned token.
        assertThrows(TwilioUtil.DomainException.class, () -> TwilioUtil.generateToken("+15550100", "AP42", "SKissuer", "SKkey", ""));
    }

    @Test
    public void encryptedEnvelopesGiveTheirMessageAndCipherValues() throws Exception {
        CryptoXMLParser parser = CryptoXMLParser.getInstance();
        assertEquals("c2VjcmV0", parser.unwrapMessage("<message>c2VjcmV0</message>"));
        assertEquals("", parser.unwrapMessage("<message/>"));
        // A root element other than message is not accepted and the parser's exception reaches the
        // caller.
        assertThrows(XmlPullParserException.class, () -> parser.unwrapMessage("<note>x</note>"));

        // The first cipher value is nested under KeyInfo/EncryptedKey, the second comes straight
        // under the root's CipherData, and a second KeyInfo holds only an empty X509Data.
        String envelope = "<xenc:EncryptedData><xenc:EncryptionMethod Algorithm=\"aes\"/>"
                + "<dsig:KeyInfo><xenc:EncryptedKey><xenc:EncryptionMethod/><xenc:CipherData>"
                + "<xenc:CipherValue>KEY</xenc:CipherValue></xenc:CipherData></xenc:EncryptedKey></dsig:KeyInfo>"
                + "<xenc:CipherData><xenc:CipherValue>DATA</xenc:CipherValue></xenc:CipherData>"
                + "<dsig:KeyInfo><dsig:X509Data/></dsig:KeyInfo></xenc:EncryptedData>";
        // The result is read in a fixed order: key value, data value, then null for the third
        // slot, since the envelope has no third value.
        assertArrayEquals(new Object[]{"KEY", "DATA", null}, parser.wrapEncryptedData(envelope).toArray());
    }

    @Test
    public void browserWalletRequestIsReadFromTheScriptMap() throws Exception {
        Map<String, Object> line = new HashMap<>();
        line.put("name", "Lasagna");
        // Quantity and amounts are strings, as the script sends them; the model keeps them as text
        // ("9.50"), not as numbers.
        line.put("quantity", "2");
        line.put("unitAmount", "9.50");
        Map<String, Object> shipping = new HashMap<>();
        shipping.put("postalCode", "32801");
        shipping.put("countryCodeAlpha2", "US");
        Map<String, Object> script = new HashMap<>();
        script.put("amount", "19.00");
        script.put("currencyCode", "USD");
        script.put("flow", "checkout");
        script.put("offerPayLater", true);
        script.put("lineItems", new ArrayList<>(Collections.singletonList(line)));
        script.put("shippingAddressOverride", shipping);
        ReadableMap map = new ReadableMap(script);

        // The map goes to JSON and back into the model; keys the script left out, such as
        // offerCredit, stay null.
        RNDataModel model = new Gson().fromJson(new Gson().toJson(map.toHashMap()), RNDataModel.class);
        assertEquals("19.00", model.getAmount());
        assertEquals("USD", model.getCurrencyCode());
        assertEquals("checkout", model.getFlow());
        assertEquals(Boolean.TRUE, model.getOfferPayLater());
        assertNull(model.getOfferCredit());
        assertEquals("9.50", model.getLineItems().get(0).getUnitAmount());
        assertEquals("32801", model.getShippingAddressOverride().getPostalCode());

        BTPayPal payPal = (BTPayPal) modules.get("BTPayPal");
        Promise noAuthorization = new Promise();
        payPal.requestPayment(map, noAuthorization);
        // A map without authorization rejects with INVALID_REQUEST before the module checks for an
        // activity.
        assertEquals("INVALID_REQUEST", noAuthorization.getErrorCode());
        script.put("authorization", "not-a-key");
        Promise noActivity = new Promise();
        payPal.requestPayment(new ReadableMap(script), noActivity);
        // With authorization present but no activity yet, it rejects with NO_ACTIVITY, so
        // authorization is checked first, then the activity.
        assertEquals("NO_ACTIVITY", noActivity.getErrorCode());
        context.onHostResume(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        Promise badAuthorization = new Promise();
        payPal.requestPayment(new ReadableMap(script), badAuthorization);
        shadowOf(Looper.getMainLooper()).idle();
        // With an activity current, the invalid authorization text reaches the payment client and
        // comes back, after idling, as PAYPAL_ERROR.
        assertEquals("PAYPAL_ERROR", badAuthorization.getErrorCode());
    }
}
