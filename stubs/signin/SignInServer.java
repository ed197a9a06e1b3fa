// Stand-in for the sign-in server behind the SDK's login, signup and login-anonymous URLs: a small
// HTTP server on 127.0.0.1 that keeps accounts in memory. start(0) picks a free port and gives back
// the origin to put in the system property czsdk.apiOrigin; main() runs it alone.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignInServer {
    public record Account(String id, String name, String password, String email) {}

    /** Accounts by name. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Guest accounts by device id. */
    public static final Map<String, Account> guests = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private SignInServer() {}

    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/auth/signup", exchange -> answer(exchange, SignInServer::signup));
        server.createContext("/api/auth/login-v2", exchange -> answer(exchange, SignInServer::login));
        server.createContext("/api/auth/login-anonymous", exchange -> answer(exchange, SignInServer::guest));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Sign-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private interface Handler {
        JSONObject handle(JSONObject body) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] out;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = handler.handle(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            out = ("{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JSONObject signup(JSONObject body) throws JSONException {
        String name = body.getString("username");
        Account account = new Account(String.valueOf(nextId.getAndIncrement()), name,
                body.getString("password"), body.optString("email"));
        if (accounts.putIfAbsent(name, account) != null) {
            return failure("Tên đăng nhập đã tồn tại");
        }
        return new JSONObject().put("success", true).put("message", "Đăng ký thành công");
    }

    private static JSONObject login(JSONObject body) throws JSONException {
        Account account = accounts.get(body.getString("username"));
        if (account == null || !account.password().equals(body.getString("password"))) {
            return failure("Sai tên đăng nhập hoặc mật khẩu");
        }
        return session(account);
    }

    private static JSONObject guest(JSONObject body) throws JSONException {
        String deviceId = body.getString("deviceId");
        Account account = guests.computeIfAbsent(deviceId, device -> {
            String id = String.valueOf(nextId.getAndIncrement());
            return new Account(id, "guest" + id, null, null);
        });
        return session(account);
    }

    /** A login answer with a token made for this login. */
    private static JSONObject session(Account account) throws JSONException {
        JSONObject data = new JSONObject()
                .put("token", UUID.randomUUID().toString())
                .put("name", account.name())
                .put("id", account.id());
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}
