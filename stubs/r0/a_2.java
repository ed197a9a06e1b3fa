// Stand-in for Google Play Billing's acknowledge parameters.
package r0;

public final class a_2 {
    public String token;

    public static a_2 b() {
        return new a_2();
    }

    public a_2 b(String token) {
        this.token = token;
        return this;
    }

    public a_2 a() {
        return this;
    }
}
