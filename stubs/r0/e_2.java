// Stand-in for Google Play Billing's consume parameters.
package r0;

public final class e_2 {
    public String token;

    public static e_2 b() {
        return new e_2();
    }

    public e_2 b(String token) {
        this.token = token;
        return this;
    }

    public e_2 a() {
        return this;
    }
}
