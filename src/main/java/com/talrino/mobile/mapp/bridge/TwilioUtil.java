/*
 * Builds signed JWT access tokens that carry a voice grant. generateToken assembles the claims.
 * jwtEncode turns the header and claims into JSON with Gson and then into URL-safe Base64, passes
 * those parts with "." to a_2.a, signs that result via sign, and builds the token the same way
 * from all three parts. Any failure is logged and rethrown as DomainException.
 */
package com.talrino.mobile.mapp.bridge;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jn.a_2;

public class TwilioUtil {

    private static String encodeBase64(String data) throws UnsupportedEncodingException {
        return encodeBase64(data.getBytes("UTF-8"));
    }

    /**
     * Flag 0 gives standard Base64, which this turns into unpadded URL-safe text: "a+b/c=="
     * followed by a newline becomes "a-b_c".
     */
    private static String encodeBase64(byte[] data) {

        return new String(Base64.encodeToString(data, 0)).replace('+', '-').replace('/', '_').replace("=", "").replace("\n", "");
    }

    public static String generateToken(String phoneNumber, String twiML ,
                                       String issuer, String keyId,
                                       String keySecret) throws DomainException {
        String jwt = null;
        try {

            // Create the main payload object that will be rendered into JSON
            Map<String, Object> payload = new LinkedHashMap<String, Object>();
            Date currentDate = new Date();

            // Now for the access grant object
            Map<String, Object> voice = new LinkedHashMap<String, Object>();

            Map<String, Object> voiceGrants = new LinkedHashMap<String, Object>();
            voiceGrants.put("application_sid", twiML);

            voice.put("outgoing", voiceGrants);

            Map<String, Object> grants = new LinkedHashMap<String, Object>();
            grants.put("voice", voice);
            grants.put("identity", phoneNumber);

            // Finally, pull everything into the payload in the right order
            Calendar cal = Calendar.getInstance();
            java.util.Date date = new java.util.Date();
            cal.setTime(date);
            // Expiry is one hour after the moment read here.
            cal.add(Calendar.HOUR_OF_DAY, 1);

            payload.put("grants", grants);
            // exp and iat are whole seconds since the epoch, because dividing a long by 1000
            // truncates.
            payload.put("exp", cal.getTimeInMillis() / 1000);
            payload.put("iat", currentDate.getTime() / 1000);
            // jti joins the issuer and the current time in seconds with a hyphen.
            payload.put("jti", issuer + "-" + (int) Math.floor(currentDate.getTime() / 1000.0F));
            payload.put("sub", keyId);
            payload.put("iss", issuer);

            jwt = jwtEncode(payload, keySecret);
        } catch (Exception e) {
            // Every exception, checked or not, is logged under the tag "ERROR" and wrapped, so
            // callers handle a single checked type.
            Log.e("ERROR", "an Exception was thrown", e);
            throw new DomainException(e);
        }
        return jwt;

    }

    /**
     * Turns any escaped "\/" in Gson's output back into a plain slash.
     */
    private static String jsonEncode(Object o) {
        Gson gson = new Gson();
        return (gson.toJson(o).replace("\\/", "/"));
    }

    protected static String jwtEncode(Map<String, Object> payload, String secret)
            throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {

        // LinkedHashMap keeps insertion order, so the header always serializes as typ, alg, cty,
        // and the signed bytes depend on that order.
        Map<String, Object> protectedHeader = new LinkedHashMap<String, Object>();
        protectedHeader.put("typ", "JWT");
        protectedHeader.put("alg", "HS256");
        protectedHeader.put("cty", "twilio-fpa;v=1");

        List<String> components = new ArrayList<String>();
        components.add(encodeBase64(jsonEncode(protectedHeader)));
        components.add(encodeBase64(jsonEncode(payload)));
        // The signature covers only the first two parts, so it must be computed before it is added
        // as the third.
        components.add(sign(a_2.a(components, "."), secret));

        return a_2.a(components, ".");
    }

    /**
     * Prints the encoding of a fixed sample string.
     */
    public static void main(String[] args) {
        try {
            System.out.println(encodeBase64("Simple String"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses HMAC-SHA256 keyed with the UTF-8 bytes of secret. The 32-byte MAC encodes to 44 Base64
     * characters, or 43 once the single '=' is stripped.
     */
    public static String sign(String data, String secret)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        return encodeBase64(mac.doFinal(data.getBytes("UTF-8")));
    }

    /**
     * The checked exception that generateToken throws in place of any underlying failure.
     */
    public static class DomainException extends Exception {
        public DomainException(String message) {
            super(message);
        }

        public DomainException(Exception e) {
            super(e);
        }
    }
}
