// Stand-in for Google Play Billing's product details: a one-time price, or subscription offers with
// pricing phases.
package com.android.billingclient.api;

import java.util.List;

public final class f_2 {
    final String productId;
    final String type;
    private final String title;
    private final String description;
    private final b_2 oneTime;
    private final List<e_2> offers;

    f_2(String productId, String type, String title, String description, b_2 oneTime, List<e_2> offers) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.oneTime = oneTime;
        this.offers = offers;
    }

    public String a() {
        return description;
    }

    /** The one-time price, or null for a subscription. */
    public b_2 b() {
        return oneTime;
    }

    public String d() {
        return productId;
    }

    /** The subscription offers, or null for a one-time product. */
    public List<e_2> f() {
        return offers;
    }

    public String g() {
        return title;
    }

    /** A one-time price. */
    public static final class b_2 {
        private final String formattedPrice;
        private final long micros;
        private final String currency;

        b_2(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String a() {
            return formattedPrice;
        }

        public long c() {
            return micros;
        }

        public String d() {
            return currency;
        }
    }

    /** One pricing phase of a subscription offer. */
    public static final class c_2 {
        private final String formattedPrice;
        private final long micros;
        private final String currency;

        c_2(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return micros;
        }

        public String c() {
            return currency;
        }
    }

    /** A subscription offer: its token and its pricing phases. */
    public static final class e_2 {
        private final String offerToken;
        private final a_2 phases;

        e_2(String offerToken, a_2 phases) {
            this.offerToken = offerToken;
            this.phases = phases;
        }

        public String a() {
            return offerToken;
        }

        public a_2 b() {
            return phases;
        }
    }

    /** The pricing phases of an offer. */
    public static final class a_2 {
        private final List<c_2> phases;

        a_2(List<c_2> phases) {
            this.phases = phases;
        }

        public List<c_2> a() {
            return phases;
        }
    }
}
