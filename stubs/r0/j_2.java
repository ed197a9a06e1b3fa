// Stand-in for Google Play Billing's purchases query: the product type asked.
package r0;

public final class j_2 {
    public final String type;

    private j_2(String type) {
        this.type = type;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        private String type;

        public a_2 b(String type) {
            this.type = type;
            return this;
        }

        public j_2 a() {
            return new j_2(type);
        }
    }
}
