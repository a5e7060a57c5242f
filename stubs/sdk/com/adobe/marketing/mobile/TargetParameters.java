// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra values for a Target request: mbox parameters and an order.
 */
public class TargetParameters {

    private final Map<String, String> parameters;
    private final TargetOrder order;

    private TargetParameters(Builder builder) {
        this.parameters = builder.parameters;
        this.order = builder.order;
    }

    @Override
    public String toString() {
        return "parameters " + parameters + (order == null ? "" : ", " + order);
    }

    /** Builds {@link TargetParameters}. */
    public static class Builder {

        private Map<String, String> parameters = new HashMap<>();
        private TargetOrder order;

        public Builder() {
        }

        public Builder(Map<String, String> parameters) {
            parameters(parameters);
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
            return this;
        }

        public Builder order(TargetOrder order) {
            this.order = order;
            return this;
        }

        public TargetParameters build() {
            return new TargetParameters(this);
        }
    }
}
