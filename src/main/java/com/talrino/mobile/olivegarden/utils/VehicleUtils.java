package com.talrino.mobile.olivegarden.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.R;

/**
 * The vehicle types and colours a guest can pick for a curbside pickup, with the icon of each
 * type and the swatch of each colour. Lists are index-aligned: the n-th icon belongs to the n-th
 * type and the n-th swatch to the n-th colour.
 */
public final class VehicleUtils {

    private static final String[] VEHICLE_TYPES = {
            "Car", "SUV", "Truck", "Van", "Motorcycle", "Other"
    };

    private static final int[] VEHICLE_ICONS = {
            R.drawable.ic_vehicle_car,
            R.drawable.ic_vehicle_suv,
            R.drawable.ic_vehicle_truck,
            R.drawable.ic_vehicle_van,
            R.drawable.ic_vehicle_motorcycle,
            R.drawable.ic_vehicle_other
    };

    private static final String[] VEHICLE_COLORS = {
            "Black", "White", "Grey", "Silver", "Red", "Blue", "Green", "Brown", "Beige", "Gold",
            "Yellow", "Orange", "Other"
    };

    private static final int[] VEHICLE_COLOR_VALUES = {
            R.color.vehicle_color_black,
            R.color.vehicle_color_white,
            R.color.vehicle_color_grey,
            R.color.vehicle_color_silver,
            R.color.vehicle_color_red,
            R.color.vehicle_color_blue,
            R.color.vehicle_color_green,
            R.color.vehicle_color_brown,
            R.color.vehicle_color_beige,
            R.color.vehicle_color_gold,
            R.color.vehicle_color_yellow,
            R.color.vehicle_color_orange,
            R.color.vehicle_color_other
    };

    private VehicleUtils() {
    }

    /**
     * Names of the vehicle types, in display order.
     */
    public static String[] getVehicleTypeList(Context context) {
        return VEHICLE_TYPES.clone();
    }

    /**
     * Icon drawable ids, aligned with {@link #getVehicleTypeList(Context)}.
     */
    public static int[] getVehicleIconsList() {
        return VEHICLE_ICONS.clone();
    }

    /**
     * Names of the vehicle colours, in display order.
     */
    public static String[] getVehicleColor(Context context) {
        return VEHICLE_COLORS.clone();
    }

    /**
     * Colour resource ids of the swatches, aligned with {@link #getVehicleColor(Context)}.
     */
    public static int[] getVehicleColorValues() {
        return VEHICLE_COLOR_VALUES.clone();
    }

    /**
     * Index of a type name (case ignored); an unknown or empty name gives the "Other" entry.
     */
    public static int getVehicleTypePositionByType(String vehicleType) {
        return indexOf(VEHICLE_TYPES, vehicleType);
    }

    /**
     * Index of a colour name (case ignored, "Gray" read as "Grey"); an unknown name gives the
     * "Other" entry.
     */
    public static int getVehicleColorPositionByColor(String vehicleColor) {
        String color = "Gray".equalsIgnoreCase(vehicleColor) ? "Grey" : vehicleColor;
        return indexOf(VEHICLE_COLORS, color);
    }

    private static int indexOf(String[] names, String name) {
        if (name != null) {
            String value = name.trim();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(value)) {
                    return i;
                }
            }
        }
        return names.length - 1;
    }
}
