package com.talrino.mobile.olivegarden.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's geocoder: it finds the places a test names ({@link AppTest#place}) and, for a point
 * near a place marked as the device's surroundings, gives that place; nothing else is found (the
 * platform's own lookup would wait for a service this host does not have).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static final Map<String, Address> PLACES = new HashMap<>();
    static final List<Address> SURROUNDINGS = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address address = PLACES.get(name.trim().toLowerCase(Locale.US));
        if (address != null) {
            found.add(address);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : SURROUNDINGS) {
            if (Math.abs(latitude - address.getLatitude()) < 0.2 && Math.abs(longitude - address.getLongitude()) < 0.2) {
                found.add(address);
            }
        }
        return found;
    }
}
