package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

/**
 * Restaurant look-ups: details by id or restaurant number, restaurants near a point (paged,
 * optionally within a radius) and the drive time between two points. All of it is public data,
 * so the calls are enqueued directly without a session check.
 */
public class LocationService extends OGBaseService {

    private static LocationService mLocationService;

    private LocationService() {
    }

    public static LocationService getInstance() {
        if (mLocationService == null) {
            mLocationService = new LocationService();
        }
        return mLocationService;
    }

    /**
     * Details (address, hours, services) of a restaurant by id; raw JSON body.
     */
    public void getRestaurantDetails(Context aContext, String aRestaurantId, RetrofitCallBack aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getRestaurantDetails(conceptCode, languageValue,
                aRestaurantId, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Details of a restaurant by its restaurant number; raw JSON body.
     */
    public void getRestaurantDetailsByRestaurantNumber(Context aContext, String aRestaurantNumber, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).getRestaurantDetailsByRestaurantNumber(conceptCode,
                languageValue, aRestaurantNumber, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Restaurants nearest to a point, nearest first: a page of aPageSize results starting at
     * aOffset.
     */
    public void getRestaurantsListByLatLong(Context aContext, String aLatitude, String aLongitude, String aOffset,
                                            String aPageSize, RetrofitCallBack<RestaurantFinderResult> aCallBack) throws BaseException {
        Call<RestaurantFinderResult> lCall = getServices(aContext).getRestaurantsListByLatLong(conceptCode,
                languageValue, aLatitude, aLongitude, aOffset, aPageSize, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * As {@link #getRestaurantsListByLatLong}, keeping only restaurants within aRadius miles.
     */
    public void getRestaurantsListByLatLongWithRadius(Context aContext, String aLatitude, String aLongitude,
                                                      String aOffset, String aPageSize, String aRadius,
                                                      RetrofitCallBack<RestaurantFinderResult> aCallBack) throws BaseException {
        Call<RestaurantFinderResult> lCall = getServices(aContext).getRestaurantsListByLatLongWithRadius(conceptCode,
                languageValue, aLatitude, aLongitude, aOffset, aPageSize, aRadius, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Drive time from aOrigin to aDestination ("lat,lng" or an address), asked of the distance
     * matrix host with the site's API key.
     */
    public void getDistanceMatrix(Context aContext, String aOrigin, String aDestination, String aApiKey,
                                  RetrofitCallBack<DistanceMatrix> aCallBack) throws BaseException {
        Call<DistanceMatrix> lCall = RetrofitNetworkClient.getDistanceMatrixService(aContext)
                .getDistanceMatrix(aOrigin, aDestination, aApiKey);
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }
}
