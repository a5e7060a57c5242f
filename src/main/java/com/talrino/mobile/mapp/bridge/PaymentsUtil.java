package com.talrino.mobile.mapp.bridge;

import android.app.Activity;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

import java.util.HashMap;

import vb.n_2;
import vb.q_2;

/**
 * Contains helper static methods for dealing with the Payments API.
 */
public class PaymentsUtil {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PaymentsUtil() {
    }

    /**
     * Creates a payments client for use when we attempt to initialize the Google Pay API.
     *
     * @param environment Google Pay environment constant.
     * @param context Activity that is creating client.
     * @return Google Pay API client.
     */
    public static n_2 createPaymentsClient(int environment, Activity context) {
        q_2.a_2 walletOptions = new q_2.a_2.a_3()
                .b(environment)
                .a();
        return q_2.a(context, walletOptions);
    }

    /**
     * Keys and values are copied from the bridge map as they are, with nothing validated or added.
     * The builder output is never returned.
     */
    public static JSONObject getPaymentDataRequest(ReadableMap readableData) {
        HashMap goodHashMap=readableData.toHashMap();
        JSONObject jsonObject=new JSONObject(goodHashMap);
        StringBuilder sb=new StringBuilder();
        sb.append("getPaymentDataRequest: ");
        sb.append(jsonObject);
        return jsonObject;
    }

}
