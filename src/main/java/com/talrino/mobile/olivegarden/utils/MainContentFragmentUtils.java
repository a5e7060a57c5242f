package com.talrino.mobile.olivegarden.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the main content screens: the ids of the signed-in user's favourite
 * restaurants, refilled from the profile after sign-in or a profile update.
 */
public final class MainContentFragmentUtils {

    private static final List<String> FAV_RESTAURANT_IDS = new ArrayList<>();

    private MainContentFragmentUtils() {
    }

    /**
     * The live, mutable list of favourite restaurant ids. Callers clear and refill it.
     */
    public static List<String> getFavRestaurantIds() {
        return FAV_RESTAURANT_IDS;
    }
}
