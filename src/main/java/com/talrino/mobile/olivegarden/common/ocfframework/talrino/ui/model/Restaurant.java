package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A restaurant. Only named by an import; its data travels as RestaurantDetail and
 * SearchResultRestaurant.
 */
public class Restaurant implements Serializable {
}
