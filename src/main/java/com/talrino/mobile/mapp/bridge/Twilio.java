package com.talrino.mobile.mapp.bridge;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.LinkedHashMap;

/**
 * The bridge's voice module: signs a token payload given by the script into a JWT (HS256, the
 * voice token header) the same way {@link TwilioUtil} signs access tokens.
 */
public class Twilio implements NativeModule, ITwilio {

    static final String NAME = "Twilio";
    private static final String TAG = "Twilio";

    /** Keeps whole numbers (exp, iat) as longs and the keys in their given order. */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public Twilio(ReactApplicationContext context) {
        // Signing needs nothing of the host.
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Resolves with the signed JWT.
     *
     * @param payload JSON object of the token's claims (e.g. grants, exp, iat, jti, sub, iss)
     * @param token   key secret the token is signed with
     */
    @Override
    public void encodePayload(String payload, String token, Promise promise) {
        try {
            LinkedHashMap<String, Object> claims = GSON.fromJson(payload,
                    new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
            if (claims == null) {
                promise.reject("ENCODE_ERROR", "empty payload");
                return;
            }
            promise.resolve(TwilioUtil.jwtEncode(claims, token));
        } catch (Exception e) {
            LOG.e(TAG, "payload not encoded", e);
            promise.reject("ENCODE_ERROR", e);
        }
    }
}
