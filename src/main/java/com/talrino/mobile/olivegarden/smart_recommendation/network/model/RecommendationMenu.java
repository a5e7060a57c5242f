/*
 * The classes have getters but no setters, so the fields are filled by whatever parses the reply.
 * Any missing key leaves its field null, so callers check successResponse, content and
 * recEntitiesResults in turn before reading the items.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.network.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the recommendation service: successResponse.content.recEntitiesResults holds the
 * recommended menu items, best first.
 */
public class RecommendationMenu implements Serializable {

    /**
     * Null when the reply has no successResponse key.
     */
    private Response successResponse;

    public Response getSuccessResponse() {
        return successResponse;
    }

    /**
     * Successful answer.
     */
    public static class Response implements Serializable {

        private Content content;

        public Content getContent() {
            return content;
        }
    }

    /**
     * Recommended items.
     */
    public static class Content implements Serializable {

        /**
         * Null rather than empty when the reply carries no list.
         */
        private List<Entity> recEntitiesResults;

        public List<Entity> getRecEntitiesResults() {
            return recEntitiesResults;
        }
    }

    /**
     * A recommended menu item.
     */
    public static class Entity implements Serializable {

        private String id;
        private String name;
        private String plu;
        /** Prices of its skus. */
        private List<Double> priceList;
        private String imageUrl;
        /**
         * A primitive, so an absent flag reads false.
         */
        private boolean alcohol;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlu() {
            return plu;
        }

        /**
         * May be null; an item with several skus has one entry per sku.
         */
        public List<Double> getPriceList() {
            return priceList;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isAlcohol() {
            return alcohol;
        }
    }
}
