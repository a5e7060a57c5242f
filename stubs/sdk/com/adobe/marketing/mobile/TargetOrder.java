// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * An order sent along with a Target request.
 */
public class TargetOrder {

    private final String id;
    private final double total;
    private final List<String> purchasedProductIds;

    public TargetOrder(String id, double total, List<String> purchasedProductIds) {
        this.id = id;
        this.total = total;
        this.purchasedProductIds = purchasedProductIds == null ? null : new ArrayList<>(purchasedProductIds);
    }

    @Override
    public String toString() {
        return "order " + id + " total " + total + " products " + purchasedProductIds;
    }
}
