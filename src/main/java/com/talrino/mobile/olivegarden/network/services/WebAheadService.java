/*
 * Wraps the Web Ahead endpoints in one lazily created shared instance that the rest of the app
 * reaches through getInstance. The availability search builds a SOAP XML envelope by hand and
 * hands the reply straight to the callback through RetrofitNetworkClient.enqueue. The create,
 * update, cancel, details and info-record calls work differently: each serializes a model object
 * and builds a Retrofit call carrying the inherited concept code and saved cookie. It then passes
 * that call to sendRequest, tagged with a CustomCryptoManager service code.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import okhttp3.RequestBody;

import retrofit2.Call;

public class WebAheadService extends OGBaseService {

    /**
     * Holds the single instance; stays null until the first getInstance call.
     */
    private static WebAheadService mWebAheadService = null;

    private WebAheadService() {
        // do nothing
    }

    /**
     * Creates the instance on first use and returns the same object on every later call; the
     * private constructor keeps other classes from making their own.
     */
    public static WebAheadService getInstance() {
        if (mWebAheadService == null) {
            mWebAheadService = new WebAheadService();
        }

        return mWebAheadService;
    }

    public void getWebAheadAvailabilityV2(Context context, int requestCode,
            String locationNumber, String corporationID, RetrofitCallBack<String> callback) {
        // The XML is built first so both ids are escaped inside the body; locationNumber and
        // corporationID are also passed again as separate arguments of the Retrofit call, next to
        // the concept code and cookie.
        String xmlContent = getBodyXMLWebAheadSearch(locationNumber, corporationID);
        RequestBody body = CommonUtils.getRequestBodyXML(context, xmlContent);
        // Unlike every other call in this class, this one skips sendRequest and its service code,
        // so the String callback receives the SOAP response text from the enqueued call.
        RetrofitNetworkClient.enqueue(getServices(context).searchWebAHeadV2(body, corporationID, conceptCode, locationNumber, true, getSavedCookie(context)), callback);

    }


    /**
     * Builds the SOAP envelope by hand. Both ids pass through escapeXml first, so a value such as
     * "A&B" is sent as "A&amp;B". A null id is concatenated as the literal text "null".
     */
    private String getBodyXMLWebAheadSearch(String locationNumber, String corporationId) {
        // The request asks GetLocationWaitListStatus about one location, identified by corporation
        // id and location number, with the source system fixed to DP.
        return "<soapenv:Envelope\n" +
            "    xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
            "    xmlns:web=\"http://www.dining-group.example/Message/WebAheadService\"\n" +
            "    xmlns:com=\"http://www.dining-group.example/CommonV3\"\n" +
            "    xmlns:com1=\"http://www.dining-group.example/Common\"\n" +
            "    xmlns:loc=\"http://www.dining-group.example/EBO/LocationV3\"\n" +
            "    xmlns:cor=\"http://www.dining-group.example/EBO/CorporationV2\">\n" +
            "    <soapenv:Header/>\n" +
            "    <soapenv:Body>\n" +
            "        <web:GetLocationWaitListStatusRequest>\n" +
            "            <com:Header>\n" +
            "                <com:Source>\n" +
            "                    <com:System>DP</com:System>\n" +
            "                </com:Source>\n" +
            "                <!--Optional:-->\n" +
            "            </com:Header>\n" +
            "            <loc:LocationID>\n" +
            "                <cor:CorporationID>"+ escapeXml(corporationId)+"</cor:CorporationID>\n" +
            "                <loc:Number>"+ escapeXml(locationNumber)+"</loc:Number>\n" +
            "            </loc:LocationID>\n" +
            "        </web:GetLocationWaitListStatusRequest>\n" +
            "    </soapenv:Body>\n" +
            "</soapenv:Envelope>";
    }

    // Escapes XML special characters; null stays null.
    private static String escapeXml(String value) {
        // TextUtils.htmlEncode also rewrites quote characters, so an id such as O'Neil becomes
        // O&#39;Neil in the envelope.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public void createWebAhead(Context context, CreateWebHeadReq webHeadReq, RetrofitCallBack callback) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, webHeadReq);
        // A null or empty location id falls back to "012": getLocationId() returning "" sends
        // "012", while "045" is sent unchanged. The request body is built before this check, so
        // the body itself keeps whatever the model held.
        String locationId = CommonUtils.isEmptyTextOrNull(webHeadReq.getLocationId()) ? "012" : webHeadReq.getLocationId();
        Call<String> req = getServices(context).createWebAHead(requestBody, conceptCode, languageValue, locationId,true, getSavedCookie(context));
        // Routed with the ECLUB service code rather than one of the Web Ahead specific codes used
        // below.
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_ECLUB, req, callback);
    }

    public void updateWebAhead(Context context, CreateWebHeadReq updateReq, String locationId, String corporationId, String ID, RetrofitCallBack callback) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, updateReq);
        // Update, cancel and details share one argument order: entry ID, corporation, location,
        // concept code, the true flag, body and cookie.
        Call<String> req = getServices(context).updateWebAHead(ID, corporationId, locationId, conceptCode, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_WEB_AHEAD, req, callback);
    }

    public void cancelWebAhead(Context context, CancelWebAHead cancelReq, String locationID, String corporationID, String ID, RetrofitCallBack callback) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, cancelReq);
        Call<String> req = getServices(context).cancelWebAHead(ID, corporationID, locationID, conceptCode, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_CANCEL_WEB_AHEAD, req, callback);
    }

    public void getWebAheadDetails(Context context, CancelWebAHead getReq, String locationID, String corporationID, String ID, RetrofitCallBack callback) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, getReq);
        // A CancelWebAHead model doubles as the request body when fetching details.
        Call<String> req = getServices(context).getWebAHeadDetails(ID, corporationID, locationID, conceptCode, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_WEB_AHEAD, req, callback);
    }

    public void getWebAheadInfoRecord(Context context, WebAheadInfoRequest infoRequest,
            RetrofitCallBack callback) throws BaseException {
        // The request model is handed to the Retrofit interface as is, with no RequestBody
        // conversion here, so how it is serialized depends on that service method's declaration.
        Call<String> req = getServices(context)
                .getWebAheadInfoRecord(conceptCode, true, infoRequest, getSavedCookie(context));
        // Shares its service code with getWebAheadDetails.
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_WEB_AHEAD, req,
                callback);
    }
}
