/*
 * Declares the app's HTTP calls as one Retrofit interface; Retrofit.create turns it into an
 * implementation whose methods only build a Call, and nothing is sent until the caller runs
 * execute or enqueue on it. Each method's annotations fully decide its request: the verb and
 * relative path, query pairs taken from its arguments, headers, and a body. A RequestBody argument
 * is sent as the caller built it, while a model object goes through the client's converters. The
 * PARAM constants below are shared query keys. Card tokenising needs an order of calls:
 * getSecurityToken or getSessionToken runs first and supplies the values that getPayeezyToken or
 * getCorp then send in headers.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorpResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Every HTTP call of the app, as one Retrofit interface. Paths are relative to the base URL of the
 * client the call goes through: the main API ({@code utils.Constants.getApiBaseUrl()}), or for the
 * calls to other hosts the CORS card tokeniser ({@code RetrofitNetworkClient.getCorsService}), the
 * Payeezy tokeniser ({@code getPayeezyService}) and the distance matrix
 * ({@code getDistanceMatrixService}). Each path is the method's own name.
 * <p>
 * Parameters are listed in the order the services pass them. Ids, concept, locale and flags go
 * in the query ({@code @Query} skips a null value, so a caller may leave an id out), the saved
 * session cookie goes in the {@code Cookie} header, bodies are JSON (or XML for the wait-list
 * SOAP call) built by the service. {@code Call<String>} returns the raw body (plain or encrypted)
 * for callers that parse it themselves; a model type is parsed by Gson.
 */
public interface RetrofitServices {

    /**
     * Fields of an interface are implicitly public static final, and these are compile-time
     * constant strings, which is what lets them serve as annotation values. Each value is the
     * literal query key sent on the wire. Changing a value renames that parameter for every method
     * that uses it, while renaming the Java field changes nothing in the request. This key is used
     * only by siteSettingsService.
     */
    String PARAM_SITE_ID = "siteId";
    /**
     * Only nutritionDisclaimerService sends this key, together with PARAM_FORMAT in the same call.
     */
    String PARAM_NAME = "name";
    String PARAM_FORMAT = "format";
    /**
     * This key and the three paging keys that follow are used only by allRecentOrdersService.
     * dateFilter is a String there, so a null drops it from the query. pageIndex and pageCount are
     * int parameters, so they are always sent; a 0 goes out as "0".
     */
    String PARAM_DATE_FILTER = "dateFilter";
    String PARAM_PAGE_INDEX = "pageIndex";
    /**
     * The sort order is a free String passed through as given; nothing in this interface limits
     * which values it may take.
     */
    String PARAM_SORT_ORDER = "sortOrder";
    String PARAM_PAGE_COUNT = "pageCount";
    /**
     * Used only by getOrderPickUpStatus. That call sends no concept, locale, cert flag or cookie,
     * so the e-mail is one of at most four query values in its request.
     */
    String PARAM_EMAIL = "email";
    /**
     * Both date and source are used only by getCapacitySlot. The date string is sent exactly as
     * the caller formats it; no date conversion happens here.
     */
    String PARAM_DATE = "date";
    String PARAM_SOURCE = "source";
    /**
     * Store id key used by checkReservation and createReservation. The search, update and cancel
     * reservation calls do not send it.
     */
    String PARAM_STORE_ID = "storeId";
    /**
     * Used only by updateReservation, where it is the second parameter, right after the
     * corporation id.
     */
    String PARAM_RESERVATION_ID = "reservationId";
    /**
     * These two keys are different names on the wire: searchWebAHeadV2 sends PARAM_LOCATION_NUMBER
     * and createWebAHead sends PARAM_LOCATION_ID. A value meant for one call and passed to the
     * other goes out under the other key with no error.
     */
    String PARAM_LOCATION_NUMBER = "locationNumber";
    String PARAM_LOCATION_ID = "locationId";
    /**
     * Shared by updateWebAHead, cancelWebAHead and getWebAHeadDetails. In all three it follows the
     * corporation id and restaurant number.
     */
    String PARAM_VISIT_ID = "visitId";
    /**
     * getRecommendationMenu sends the session id as a query value; this is separate from the
     * Cookie header, which it also sends.
     */
    String PARAM_SESSION_ID = "sessionId";
    /**
     * Sent only by getRestaurantsListByLatLongWithRadius. The parameter is a String, so the caller
     * decides how the number is written.
     */
    String PARAM_RADIUS = "radius";
    /**
     * Used only by getMenuItemDetailById, next to the restaurant id that identifies the menu.
     */
    String PARAM_MENU_ID = "menuId";
    /**
     * Used only by getMenuSubCategories, where it is sent in addition to the locale key; both
     * appear in the query when non-null.
     */
    String PARAM_LANGUAGE = "language";
    /**
     * Used only by getSpecialNewsService to name the content page to fetch.
     */
    String PARAM_PAGE = "page";
    /**
     * Only setPreferredRestaurant puts the user id in the query. allRecentOrdersService and
     * getProfileDetails carry the user in the body instead.
     */
    String PARAM_USER_ID = "userId";
    /**
     * Shared by updatePhoneNumber and setPreferredRestaurant. Each call has its own set of action
     * words, so a value valid for one is not implied to be valid for the other.
     */
    String PARAM_ACTION = "action";

    // ---------------------------------------------------------------- site settings

    /** Site configuration (SiteConfigModel JSON) of a site id. */
    @GET("siteSettingsService")
    Call<String> siteSettingsService(@Query(Constants.PARAM_CONCEPT) String concept,
                                     @Query(Constants.PARAM_LOCALE) String locale,
                                     @Query(PARAM_SITE_ID) String siteId,
                                     @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                     @Header(Constants.PARAM_COOKIE) String cookie);

    /** Text content by channel and name, e.g. the nutrition disclaimer. */
    @GET("nutritionDisclaimerService")
    Call<String> nutritionDisclaimerService(@Query(Constants.PARAM_CONCEPT) String concept,
                                            @Query(Constants.PARAM_LOCALE) String locale,
                                            @Query(Constants.PARAM_CHANNEL) String channel,
                                            @Query(PARAM_NAME) String name,
                                            @Query(PARAM_FORMAT) String format,
                                            @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                            @Header(Constants.PARAM_COOKIE) String cookie);

    /** Maintenance / update status, read from a full URL. */
    @GET
    Call<AppCriticalStatusResponseModel> siteAppCriticalStatusService(@Url String url);

    // ---------------------------------------------------------------- orders

    @POST("submitOrderService")
    Call<String> submitOrderService(@Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_LOCALE) String locale,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Body RequestBody body,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    /** Creates or updates the cart order (also applies / removes a coupon). */
    @POST("createOrderService")
    Call<String> createOrderService(@Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_LOCALE) String locale,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Body RequestBody body,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    /** Order history of the user in the body; dateFilter is a day offset such as "-365". */
    @POST("allRecentOrdersService")
    Call<String> allRecentOrdersService(@Query(Constants.PARAM_CONCEPT) String concept,
                                        @Query(Constants.PARAM_LOCALE) String locale,
                                        @Query(PARAM_DATE_FILTER) String dateFilter,
                                        @Query(PARAM_PAGE_INDEX) int pageIndex,
                                        @Query(PARAM_SORT_ORDER) String sortOrder,
                                        @Query(PARAM_PAGE_COUNT) int pageCount,
                                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                        @Body UserId userId,
                                        @Header(Constants.PARAM_COOKIE) String cookie);

    /** One order by id; the body carries the e-mail it was placed with. */
    @POST("getOrderDetails")
    Call<String> getOrderDetails(@Query(Constants.PARAM_ORDER_ID) String orderId,
                                 @Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                 @Body RequestBody body,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Reads the pickup status with a GET and no body. The JSON reply is turned into
     * OrderStatusSummaryPojo by the client's converters, so a change in the reply's shape needs a
     * matching change in that model. extraParam1 and extraParam2 are literal key strings, not
     * shared constants, and a null for either is left out of the query.
     */
    @GET("getOrderPickUpStatus")
    Call<OrderStatusSummaryPojo> getOrderPickUpStatus(@Query(Constants.PARAM_ORDER_ID) String orderId,
                                                      @Query(PARAM_EMAIL) String email,
                                                      @Query("extraParam1") String extraParam1,
                                                      @Query("extraParam2") String extraParam2);

    /** Curbside pickup details (vehicle) of an order. */
    @POST("setOrderPickUpDetails")
    Call<String> setOrderPickUpDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                       @Query(Constants.PARAM_LOCALE) String locale,
                                       @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                       @Body OrderPickUpReqModel body,
                                       @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Sends feedback in a caller-built RequestBody, which Retrofit passes on unchanged, so its
     * media type is whatever the caller gave when creating it. The cert flag is a primitive
     * boolean, so it is always sent as "true" or "false". A null cookie leaves the Cookie header
     * off the request.
     */
    @POST("submitFeedback")
    Call<String> submitFeedback(@Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_LOCALE) String locale,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Pickup capacity of a restaurant for a date. By position the values are the order type, the
     * date, the restaurant id and the source ("DP" / "DASH"), whatever OrderService calls them.
     */
    @GET("getCapacitySlot")
    Call<String> getCapacitySlot(@Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_ORDER_TYPE) int orderType,
                                 @Query(PARAM_DATE) String date,
                                 @Query(Constants.PARAM_RESTAURANT_ID) String restaurantId,
                                 @Query(PARAM_SOURCE) String source,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- reservations

    @POST("checkReservation")
    Call<String> checkReservation(@Query(Constants.PARAM_CORP_ID) String corpId,
                                  @Query(PARAM_STORE_ID) String storeId,
                                  @Query(Constants.PARAM_SYSTEM) String system,
                                  @Query(Constants.PARAM_CONCEPT) String concept,
                                  @Body RequestBody body,
                                  @Query(Constants.PARAM_LOCALE) String locale,
                                  @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                  @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Unlike checkReservation and createReservation, this call sends no store id, so anything that
     * picks out the restaurant has to travel in the body. Query pairs are added in parameter
     * order: corpId, system, concept, locale, then the flag. The body sits among the parameters
     * but never appears in the URL.
     */
    @POST("searchReservation")
    Call<String> searchReservation(@Query(Constants.PARAM_CORP_ID) String corpId,
                                   @Query(Constants.PARAM_SYSTEM) String system,
                                   @Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Takes the same parameters in the same order as searchReservation; only the path differs.
     * corpId and system are both Strings, so a caller that swaps them still compiles but sends
     * each value under the other key.
     */
    @POST("cancelReservation")
    Call<String> cancelReservation(@Query(Constants.PARAM_CORP_ID) String corpId,
                                   @Query(Constants.PARAM_SYSTEM) String system,
                                   @Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * The reservation to change is named by reservationId in the query, and the new details go in
     * the body. A null id is left out of the query altogether rather than sent empty.
     */
    @POST("updateReservation")
    Call<String> updateReservation(@Query(Constants.PARAM_CORP_ID) String corpId,
                                   @Query(PARAM_RESERVATION_ID) String reservationId,
                                   @Query(Constants.PARAM_SYSTEM) String system,
                                   @Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Same parameters as updateReservation, except that storeId takes the place of reservationId.
     * checkReservation places its body between concept and locale, but here the body comes after
     * the cert flag. This order matters only to callers, since Retrofit maps arguments by their
     * annotations.
     */
    @POST("createReservation")
    Call<String> createReservation(@Query(Constants.PARAM_CORP_ID) String corpId,
                                   @Query(PARAM_STORE_ID) String storeId,
                                   @Query(Constants.PARAM_SYSTEM) String system,
                                   @Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- wait list

    /**
     * Wait-list availability: a SOAP GetLocationWaitListStatusRequest in, a SOAP envelope out.
     * The XML is returned as text; callers parse it into the Envelope model themselves.
     */
    @POST("searchWebAHeadV2")
    Call<String> searchWebAHeadV2(@Body RequestBody xmlBody,
                                  @Query(Constants.PARAM_CORP_ID) String corpId,
                                  @Query(Constants.PARAM_CONCEPT) String concept,
                                  @Query(PARAM_LOCATION_NUMBER) String locationNumber,
                                  @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                  @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * The body is declared first; Retrofit maps it by its annotation, so the position only affects
     * how callers pass arguments. This call sends the restaurant under the locationId key and
     * includes locale, whereas searchWebAHeadV2 uses the locationNumber key and sends no locale.
     */
    @POST("createWebAHead")
    Call<String> createWebAHead(@Body RequestBody body,
                                @Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_LOCALE) String locale,
                                @Query(PARAM_LOCATION_ID) String locationId,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Updates a wait-list visit. By position the ids are the corporation id, the restaurant
     * number and the visit id; the update screens pass only the visit id (the others are null and
     * left out of the query).
     */
    @POST("updateWebAHead")
    Call<String> updateWebAHead(@Query(Constants.PARAM_CORP_ID) String corpId,
                                @Query(Constants.PARAM_RESTAURANT_NUMBER) String restaurantNumber,
                                @Query(PARAM_VISIT_ID) String visitId,
                                @Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Same parameter list as updateWebAHead: three ids, concept, flag, body and cookie, with no
     * locale. Any id passed as null is dropped from the query, so the server receives only the ids
     * actually given.
     */
    @POST("cancelWebAHead")
    Call<String> cancelWebAHead(@Query(Constants.PARAM_CORP_ID) String corpId,
                                @Query(Constants.PARAM_RESTAURANT_NUMBER) String restaurantNumber,
                                @Query(PARAM_VISIT_ID) String visitId,
                                @Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    @POST("getWebAHeadDetails")
    Call<String> getWebAHeadDetails(@Query(Constants.PARAM_CORP_ID) String corpId,
                                    @Query(Constants.PARAM_RESTAURANT_NUMBER) String restaurantNumber,
                                    @Query(PARAM_VISIT_ID) String visitId,
                                    @Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Body RequestBody body,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * The path writes "Ahead" with a lowercase h, unlike the other wait-list paths. Paths are sent
     * exactly as written, so that spelling must be kept. The body is a WebAheadInfoRequest object
     * rather than a RequestBody, so whichever of the client's converters accepts that type
     * serialises it. No locale is sent.
     */
    @POST("getWebAheadInfoRecord")
    Call<String> getWebAheadInfoRecord(@Query(Constants.PARAM_CONCEPT) String concept,
                                       @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                       @Body WebAheadInfoRequest body,
                                       @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- recommendations

    @POST("getRecommendationMenu")
    Call<RecommendationMenu> getRecommendationMenu(@Query(Constants.PARAM_CONCEPT) String concept,
                                                   @Query(Constants.PARAM_LOCALE) String locale,
                                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                                   @Body RequestBody body,
                                                   @Query(PARAM_SESSION_ID) String sessionId,
                                                   @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- account

    /** Sign-in with e-mail and password; the reply carries "userId" and a session cookie. */
    @POST("signIn")
    Call<String> signIn(@Query(Constants.PARAM_CONCEPT) String concept,
                        @Query(Constants.PARAM_LOCALE) String locale,
                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                        @Body RequestBody body,
                        @Header(Constants.PARAM_COOKIE) String cookie);

    /** Sign-in with e-mail and a social-network user id. */
    @POST("signInWSocialId")
    Call<String> signInWSocialId(@Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                 @Body RequestBody body,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Creates an account using the same request shape as signIn. With Call<String>, an error
     * status does not raise an exception: the Response comes back with a null body and the text in
     * errorBody(), so callers check isSuccessful() before reading the reply.
     */
    @POST("signUp")
    Call<String> signUp(@Query(Constants.PARAM_CONCEPT) String concept,
                        @Query(Constants.PARAM_LOCALE) String locale,
                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                        @Body RequestBody body,
                        @Header(Constants.PARAM_COOKIE) String cookie);

    /** Profile of the user id in the body. */
    @POST("getProfileDetails")
    Call<String> getProfileDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /** Links a social sign-in to an existing account. */
    @POST("relinkAccount")
    Call<String> relinkAccount(@Query(Constants.PARAM_CONCEPT) String concept,
                               @Query(Constants.PARAM_LOCALE) String locale,
                               @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                               @Body RequestBody body,
                               @Header(Constants.PARAM_COOKIE) String cookie);

    /** Sets a new password with the token of a reset link. */
    @POST("resetPassword")
    Call<String> resetPassword(@Query(Constants.PARAM_CONCEPT) String concept,
                               @Query(Constants.PARAM_LOCALE) String locale,
                               @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                               @Body RequestBody body,
                               @Header(Constants.PARAM_COOKIE) String cookie);

    /** Sends a reset-password e-mail. */
    @POST("resetPasswordByEmail")
    Call<String> resetPasswordByEmail(@Query(Constants.PARAM_CONCEPT) String concept,
                                      @Query(Constants.PARAM_LOCALE) String locale,
                                      @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                      @Body RequestBody body,
                                      @Header(Constants.PARAM_COOKIE) String cookie);

    /** Checks the token of a reset link. */
    @POST("verifyPassword")
    Call<String> verifyPassword(@Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_LOCALE) String locale,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /** Adds, updates or deletes a saved card (the action is in the body's transaction). */
    @POST("updateCardDetails")
    Call<String> updateCardDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /** Makes a saved card the default one (action "default" in the body's transaction). */
    @POST("callDefaultCardDetails")
    Call<String> callDefaultCardDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                        @Query(Constants.PARAM_LOCALE) String locale,
                                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                        @Body RequestBody body,
                                        @Header(Constants.PARAM_COOKIE) String cookie);

    /** Updates a saved card's expiry, CVV and billing address by its payment token. */
    @POST("updateCard")
    Call<String> updateCard(@Query(Constants.PARAM_CONCEPT) String concept,
                            @Query(Constants.PARAM_LOCALE) String locale,
                            @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                            @Body RequestBody body,
                            @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- profile

    @POST("changeEmail")
    Call<String> changeEmail(@Query(Constants.PARAM_CONCEPT) String concept,
                             @Query(Constants.PARAM_LOCALE) String locale,
                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                             @Body RequestBody body,
                             @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Changes the password from the body the caller builds. The request shape is the same as the
     * other profile calls, so only the path tells them apart. A returned Call can be executed or
     * enqueued only once; a retry needs clone().
     */
    @POST("changePassword")
    Call<String> changePassword(@Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_LOCALE) String locale,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Updates basic profile details. The path has no leading slash, so it is resolved beneath the
     * client's base URL and keeps any path segment that URL already has. Retrofit requires that
     * base URL to end in "/".
     */
    @POST("updateBasicInfo")
    Call<String> updateBasicInfo(@Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                 @Body RequestBody body,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /** Adds or updates the phone number; action is "add" or "update". */
    @POST("updatePhoneNumber")
    Call<String> updatePhoneNumber(@Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Query(PARAM_ACTION) String action,
                                   @Body RequestBody body,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * The security question and its answer travel only in the body. Nothing about them goes into
     * the query, so they never appear in the request URL.
     */
    @POST("updateSecurityQuestionAnswer")
    Call<String> updateSecurityQuestionAnswer(@Query(Constants.PARAM_CONCEPT) String concept,
                                              @Query(Constants.PARAM_LOCALE) String locale,
                                              @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                              @Body RequestBody body,
                                              @Header(Constants.PARAM_COOKIE) String cookie);

    /** E-mail subscriptions of the signed-in user. */
    @POST("subscribe")
    Call<String> subscribe(@Query(Constants.PARAM_CONCEPT) String concept,
                           @Query(Constants.PARAM_LOCALE) String locale,
                           @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                           @Body RequestBody body,
                           @Header(Constants.PARAM_COOKIE) String cookie);

    /** Registers (or updates) an e-mail club member; concept is the brand the caller names. */
    @POST("registerUpdateEClub")
    Call<String> registerUpdateEClub(@Query(Constants.PARAM_CONCEPT) String concept,
                                     @Query(Constants.PARAM_LOCALE) String locale,
                                     @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                     @Body RequestBody body,
                                     @Header(Constants.PARAM_COOKIE) String cookie);

    /** Whether an e-mail is already in the e-mail club ("success": "true"). */
    @POST("verifyEClub")
    Call<String> verifyEClub(@Query(Constants.PARAM_CONCEPT) String concept,
                             @Query(Constants.PARAM_LOCALE) String locale,
                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                             @Body RequestBody body,
                             @Header(Constants.PARAM_COOKIE) String cookie);

    /** Whether an e-mail belongs to an account. */
    @POST("verifyUser")
    Call<String> verifyUser(@Query(Constants.PARAM_CONCEPT) String concept,
                            @Query(Constants.PARAM_LOCALE) String locale,
                            @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                            @Body RequestBody body,
                            @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Adds a favourite menu item described in the body. deleteFavoriteMenu has an identical
     * signature, so nothing in the types stops a caller from invoking one in place of the other.
     */
    @POST("addFavoriteMenu")
    Call<String> addFavoriteMenu(@Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                 @Body RequestBody body,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Removes a favourite. The request has the same shape as addFavoriteMenu, with the item in the
     * body; the path alone chooses the action.
     */
    @POST("deleteFavoriteMenu")
    Call<String> deleteFavoriteMenu(@Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_LOCALE) String locale,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Body RequestBody body,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Links a gift card to the account, with the card details in the caller-built body.
     * checkGiftCardBalance has the same parameter list but is listed with the payment calls.
     */
    @POST("addGiftCard")
    Call<String> addGiftCard(@Query(Constants.PARAM_CONCEPT) String concept,
                             @Query(Constants.PARAM_LOCALE) String locale,
                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                             @Body RequestBody body,
                             @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Removes a gift card. It mirrors addGiftCard with identical parameters, so the path decides
     * the action. setPreferredRestaurant, by contrast, passes its action as a query value.
     */
    @POST("removeGiftCard")
    Call<String> removeGiftCard(@Query(Constants.PARAM_CONCEPT) String concept,
                                @Query(Constants.PARAM_LOCALE) String locale,
                                @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                @Body RequestBody body,
                                @Header(Constants.PARAM_COOKIE) String cookie);

    /** Adds a preferred restaurant ("add") or makes it the default one ("default"). */
    @POST("setPreferredRestaurant")
    Call<String> setPreferredRestaurant(@Query(Constants.PARAM_CONCEPT) String concept,
                                        @Query(Constants.PARAM_LOCALE) String locale,
                                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                        @Query(PARAM_USER_ID) String userId,
                                        @Query(Constants.PARAM_RESTAURANT_ID) String restaurantId,
                                        @Query(PARAM_ACTION) String action,
                                        @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- locations

    @GET("getRestaurantDetails")
    Call<String> getRestaurantDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                      @Query(Constants.PARAM_LOCALE) String locale,
                                      @Query(Constants.PARAM_RESTAURANT_ID) String restaurantId,
                                      @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                      @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Like getRestaurantDetails, except that the restaurant is named by its number under
     * Constants.PARAM_RESTAURANT_NUMBER instead of the id key. A null number drops the key, and
     * the request goes out without any restaurant in the query.
     */
    @GET("getRestaurantDetailsByRestaurantNumber")
    Call<String> getRestaurantDetailsByRestaurantNumber(@Query(Constants.PARAM_CONCEPT) String concept,
                                                        @Query(Constants.PARAM_LOCALE) String locale,
                                                        @Query(Constants.PARAM_RESTAURANT_NUMBER) String restaurantNumber,
                                                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                                        @Header(Constants.PARAM_COOKIE) String cookie);

    /** Restaurants nearest to a point, a page of pageSize starting at offset. */
    @GET("getRestaurantsListByLatLong")
    Call<RestaurantFinderResult> getRestaurantsListByLatLong(@Query(Constants.PARAM_CONCEPT) String concept,
                                                             @Query(Constants.PARAM_LOCALE) String locale,
                                                             @Query(Constants.PARAM_LATITUDE) String latitude,
                                                             @Query(Constants.PARAM_LONGITUDE) String longitude,
                                                             @Query(Constants.PARAM_OFFSET) String offset,
                                                             @Query(Constants.PARAM_PAGE_SIZE) String pageSize,
                                                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                                             @Header(Constants.PARAM_COOKIE) String cookie);

    /** As getRestaurantsListByLatLong, limited to a radius in miles. */
    @GET("getRestaurantsListByLatLongWithRadius")
    Call<RestaurantFinderResult> getRestaurantsListByLatLongWithRadius(@Query(Constants.PARAM_CONCEPT) String concept,
                                                                       @Query(Constants.PARAM_LOCALE) String locale,
                                                                       @Query(Constants.PARAM_LATITUDE) String latitude,
                                                                       @Query(Constants.PARAM_LONGITUDE) String longitude,
                                                                       @Query(Constants.PARAM_OFFSET) String offset,
                                                                       @Query(Constants.PARAM_PAGE_SIZE) String pageSize,
                                                                       @Query(PARAM_RADIUS) String radius,
                                                                       @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                                                       @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Drive time between two "lat,lng" points (or addresses); sent through the distance-matrix
     * client. The reply has rows[].elements[].duration.text.
     */
    @GET("getDistanceMatrix")
    Call<DistanceMatrix> getDistanceMatrix(@Query("origins") String origins,
                                           @Query("destinations") String destinations,
                                           @Query("key") String key);

    // ---------------------------------------------------------------- menu

    @GET("getMenuItemDetailById")
    Call<MenuDetails> getMenuItemDetailById(@Query(Constants.PARAM_CONCEPT) String concept,
                                            @Query(Constants.PARAM_LOCALE) String locale,
                                            @Query(Constants.PARAM_RESTAURANT_ID) String restaurantId,
                                            @Query(PARAM_MENU_ID) String menuId,
                                            @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                            @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Unlike the text-returning calls, this reply is parsed into CategoryDetails by the client's
     * converters. The category id goes under Constants.PARAM_CATID, and language is sent beside
     * locale as its own key.
     */
    @GET("getMenuSubCategories")
    Call<CategoryDetails> getMenuSubCategories(@Query(Constants.PARAM_CONCEPT) String concept,
                                               @Query(Constants.PARAM_LOCALE) String locale,
                                               @Query(Constants.PARAM_RESTAURANT_ID) String restaurantId,
                                               @Query(Constants.PARAM_CATID) String categoryId,
                                               @Query(PARAM_LANGUAGE) String language,
                                               @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                               @Header(Constants.PARAM_COOKIE) String cookie);

    /** Unavailable ("86ed") items of a restaurant, read from the full URL the caller gives. */
    @GET
    Call<String> getMenuUnavailable(@Url String url);

    // ---------------------------------------------------------------- text content

    @GET("getFaqs")
    Call<String> getFaqs(@Query(Constants.PARAM_CONCEPT) String concept,
                         @Query(Constants.PARAM_LOCALE) String locale,
                         @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                         @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * getPrivacy, getLegal and getTermsConditions share one shape: a GET with concept, locale,
     * cert flag and cookie, no body, and raw text back. They differ only in path.
     */
    @GET("getPrivacy")
    Call<String> getPrivacy(@Query(Constants.PARAM_CONCEPT) String concept,
                            @Query(Constants.PARAM_LOCALE) String locale,
                            @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                            @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * A null concept or locale is left out of the query; it is not sent as the text "null".
     */
    @GET("getLegal")
    Call<String> getLegal(@Query(Constants.PARAM_CONCEPT) String concept,
                          @Query(Constants.PARAM_LOCALE) String locale,
                          @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                          @Header(Constants.PARAM_COOKIE) String cookie);

    @GET("getTermsConditions")
    Call<String> getTermsConditions(@Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_LOCALE) String locale,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    /** HTML of a content page such as "specials", "specials/&lt;id&gt;" or "gift-card-triage". */
    @GET("getSpecialNewsService")
    Call<String> getSpecialNewsService(@Query(Constants.PARAM_CONCEPT) String concept,
                                       @Query(Constants.PARAM_LOCALE) String locale,
                                       @Query(PARAM_PAGE) String page,
                                       @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                       @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- payment

    @POST("checkGiftCardBalance")
    Call<String> checkGiftCardBalance(@Query(Constants.PARAM_CONCEPT) String concept,
                                      @Query(Constants.PARAM_LOCALE) String locale,
                                      @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                      @Body RequestBody body,
                                      @Header(Constants.PARAM_COOKIE) String cookie);

    /** RSA public key, API key and token id for a card tokenisation (transactionType in body). */
    @POST("getSecurityToken")
    Call<String> getSecurityToken(@Query(Constants.PARAM_CONCEPT) String concept,
                                  @Query(Constants.PARAM_LOCALE) String locale,
                                  @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                  @Body RequestBody body,
                                  @Header(Constants.PARAM_COOKIE) String cookie);

    /** Session token, correlation id and customer id for the CORS card tokeniser. */
    @POST("getSessionToken")
    Call<String> getSessionToken(@Query(Constants.PARAM_CONCEPT) String concept,
                                 @Query(Constants.PARAM_LOCALE) String locale,
                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                 @Body RequestBody body,
                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /** Checks a tokeniser nonce against the card token. */
    @POST("validateToken")
    Call<String> validateToken(@Query(Constants.PARAM_CONCEPT) String concept,
                               @Query(Constants.PARAM_LOCALE) String locale,
                               @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                               @Body RequestBody body,
                               @Header(Constants.PARAM_COOKIE) String cookie);

    /** E-mails the receipt of a paid (mobile-pay) order. */
    @POST("sendEmailReceipt")
    Call<String> sendEmailReceipt(@Query(Constants.PARAM_CONCEPT) String concept,
                                  @Query(Constants.PARAM_LOCALE) String locale,
                                  @Query(Constants.PARAM_ORDER_ID) String orderId,
                                  @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                  @Body RequestBody body,
                                  @Header(Constants.PARAM_COOKIE) String cookie);

    /** PayPal authorisation of a nonce for an order. */
    @POST("getPaypalResponseFromServer")
    Call<String> getPaypalResponseFromServer(@Query(Constants.PARAM_CONCEPT) String concept,
                                             @Query(Constants.PARAM_LOCALE) String locale,
                                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                             @Body RequestBody body,
                                             @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- mobile pay (table bill)

    /** Bill (order) of a payment code. */
    @GET("getPaymentDetails")
    Call<String> getPaymentDetails(@Query(Constants.PARAM_CONCEPT) String concept,
                                   @Query(Constants.PARAM_LOCALE) String locale,
                                   @Query(Constants.PARAM_PAYMENTCODE) String paymentCode,
                                   @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                   @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Applies a coupon to the mobile-pay bill named by orderId in the query, with the coupon
     * itself in the body. It is separate from createOrderService, which handles the cart order
     * through its own body.
     */
    @POST("applyCoupon")
    Call<String> applyCoupon(@Query(Constants.PARAM_CONCEPT) String concept,
                             @Query(Constants.PARAM_LOCALE) String locale,
                             @Query(Constants.PARAM_ORDER_ID) String orderId,
                             @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                             @Body RequestBody body,
                             @Header(Constants.PARAM_COOKIE) String cookie);

    /** Pays a bill with cards and/or gift cards. */
    @POST("submitMobilePayPayment")
    Call<String> submitMobilePayPayment(@Query(Constants.PARAM_CONCEPT) String concept,
                                        @Query(Constants.PARAM_LOCALE) String locale,
                                        @Query(Constants.PARAM_ORDER_ID) String orderId,
                                        @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                        @Body RequestBody body,
                                        @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Pays a bill through PayPal: the order is named in the query and the PayPal details go in the
     * body. It shares its parameter list with submitMobilePayPayment, so only the path selects how
     * the bill is paid.
     */
    @POST("submitMobilePayPaypalPayment")
    Call<String> submitMobilePayPaypalPayment(@Query(Constants.PARAM_CONCEPT) String concept,
                                              @Query(Constants.PARAM_LOCALE) String locale,
                                              @Query(Constants.PARAM_ORDER_ID) String orderId,
                                              @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                              @Body RequestBody body,
                                              @Header(Constants.PARAM_COOKIE) String cookie);

    /**
     * Pays a bill through Google Pay, with the same parameter list as the card and PayPal
     * variants. Each method call returns a new Call that can run only once. A retried payment
     * therefore needs a clone or a fresh call, and the server receives it as a second request.
     */
    @POST("submitMobilePayGooglePayPayment")
    Call<String> submitMobilePayGooglePayPayment(@Query(Constants.PARAM_CONCEPT) String concept,
                                                 @Query(Constants.PARAM_LOCALE) String locale,
                                                 @Query(Constants.PARAM_ORDER_ID) String orderId,
                                                 @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                                 @Body RequestBody body,
                                                 @Header(Constants.PARAM_COOKIE) String cookie);

    /** Reports a payment code whose card checks keep failing, so the server can lock it. */
    @POST("mobilepayLockCheck")
    Call<String> mobilepayLockCheck(@Query(Constants.PARAM_CONCEPT) String concept,
                                    @Query(Constants.PARAM_LOCALE) String locale,
                                    @Query(Constants.PARAM_COMMON_CERT) boolean commonCert,
                                    @Body RequestBody body,
                                    @Header(Constants.PARAM_COOKIE) String cookie);

    // ---------------------------------------------------------------- other hosts

    /**
     * CORS card tokeniser (through {@code RetrofitNetworkClient.getCorsService}): tokenises the
     * card in the body with the session of getSessionToken. The reply has paymentToken, or a
     * message such as CARD_VALIDATION_FAILED / CARD_TYPE_NOT_SUPPORTED.
     */
    @POST("getCorp")
    Call<CorpResponse> getCorp(@Header("Content-Type") String contentType,
                               @Header("Client-Id") String clientId,
                               @Header("Correlation-Id") String correlationId,
                               @Header("Client-Type") String clientType,
                               @Header("Authorization") String sessionToken,
                               @Header("Customer-Id") String customerId,
                               @Body CorsModel body);

    /**
     * Payeezy card tokeniser (through {@code RetrofitNetworkClient.getPayeezyService}), with the
     * API key and token id of getSecurityToken. The reply has token.tokenId (and credit.cardType,
     * or paypal credit details for a PayPal account).
     */
    @POST("getPayeezyToken")
    Call<PayeezyResponseModel> getPayeezyToken(@Header("apikey") String apiKey,
                                               @Header("Authorization") String authorization,
                                               @Header("nonce") String nonce,
                                               @Header("timestamp") long timestamp,
                                               @Body PayeezyRequestModel body);
}
