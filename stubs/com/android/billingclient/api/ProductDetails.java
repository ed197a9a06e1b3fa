// Stand-in for Google Play Billing's product details: a one-time price, or subscription offers with
// pricing phases.
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike the library's class, built from JSON and also giving getName and getProductType, this
 * stub takes its fields directly.
 */
public final class ProductDetails {
    final String productId;
    final String type;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String type, String title, String description,
            OneTimePurchaseOfferDetails oneTime, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.oneTime = oneTime;
        this.offers = offers;
    }

    public String getDescription() {
        return description;
    }

    /** The one-time price, or null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public String getProductId() {
        return productId;
    }

    /** The subscription offers, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public String getTitle() {
        return title;
    }

    /** A one-time price. */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    /** One pricing phase of a subscription offer. */
    public static final class PricingPhase {
        /**
         * The library's phase also has billing period, cycle count and recurrence mode; this stub
         * keeps only price.
         */
        private final String formattedPrice;
        private final long micros;
        private final String currency;

        PricingPhase(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    /** A subscription offer: its token and its pricing phases. */
    public static final class SubscriptionOfferDetails {
        /**
         * The library's offer also has base plan id, offer id and tags; this one keeps only these
         * two.
         */
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhases phases) {
            this.offerToken = offerToken;
            this.phases = phases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    /** The pricing phases of an offer. */
    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }
}
