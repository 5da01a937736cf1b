/*
 * Stand-in for the app's web server (the "mobapi" endpoint and its web forms), for runs on this
 * machine. It checks logins against the accounts it is given, hands out a download URL of a zip it
 * builds from a module folder, serves that zip, and serves the register and account form pages.
 * Start it alone with:
 *   java -cp target/test-classes uk.co.dalnotra.stubs.StandInServer 8765 src/main/assets/module
 * (accounts: institution "school", user "anna", password "secret1"; e-mail "anna@example.org",
 * password "secret1").
 */
package uk.co.dalnotra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    private final HttpServer server;
    private final File modules;
    /** "institution/user" or an e-mail address, to its password. */
    public final Map<String, String> accounts = new HashMap<String, String>();
    public volatile boolean siteDisabled;

    public StandInServer(int port, File modules) throws IOException {
        this.modules = modules;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sp/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + port() + "/sp/mobapi/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        s.accounts.put("school/anna", "secret1");
        s.accounts.put("anna@example.org", "secret1");
        System.out.println("Stand-in server at " + s.endpoint());
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(exchange.getRequestBody(), body);
        Map<String, String> post = form(body.toString("UTF-8"));
        String host = "http://127.0.0.1:" + port() + "/sp";
        if (path.equals("/sp/mobapi/register/") || path.equals("/sp/mobapi/xp-register/")) {
            boolean xp = path.contains("xp-");
            String key = xp ? post.get("email") : post.get("institution_code") + "/" + post.get("user_name");
            String password = accounts.get(key);
            if (siteDisabled) {
                reply(exchange, "text/plain", "SITE_DISABLED\n{\"error_msg\":\"The site is closed for maintenance.\"}");
            } else if (password != null && password.equals(post.get("password"))) {
                reply(exchange, "text/plain", xp ? "LOGIN_ACCEPTED:ok:user-" + Math.abs(key.hashCode()) : "LOGIN_ACCEPTED:ok");
            } else {
                reply(exchange, "text/plain", "LOGIN_REJECTED\n{\"error_msg\":\"Unknown user or wrong password.\"}");
            }
        } else if (path.equals("/sp/mobapi/get-download-url/")) {
            String code = post.get("publication_code");
            if (code == null || !new File(modules, code + "/manifest.xml").isFile()) {
                reply(exchange, "text/plain", "UNKNOWN_PUBLICATION");
            } else {
                reply(exchange, "text/plain", "PLAIN:" + host + "/files/" + code + ".zip");
            }
        } else if (path.startsWith("/sp/files/") && path.endsWith(".zip")
                && new File(modules, path.substring("/sp/files/".length(), path.length() - 4)).isDirectory()) {
            File dir = new File(modules, path.substring("/sp/files/".length(), path.length() - 4));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            addTree(out, dir, "");
            out.close();
            send(exchange, 200, "application/zip", zip.toByteArray());
        } else if (path.equals("/sp/register/")) {
            reply(exchange, "text/html", "<html><body><script>window.mobileFormId='register';</script>"
                    + "<a id='done' href='kodiak:register?token=tok-1&user=user-1'>Register</a></body></html>");
        } else if (path.equals("/sp/login-mob/")) {
            String next = form(exchange.getRequestURI().getRawQuery()).get("next");
            String id = "account-details/".equals(next) ? "account_details"
                    : "use-activation-code/".equals(next) ? "activation_code"
                    : "use-invitation-code/".equals(next) ? "invitation_code" : "unknown";
            reply(exchange, "text/html", "<html><body><script>window.mobileFormId='" + id + "';</script>"
                    + "<a href='kodiak:done?message=Saved'>Save</a> <a href='kodiak:cancel'>Cancel</a></body></html>");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addTree(out, child, prefix + child.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                InputStream in = new FileInputStream(child);
                copy(in, out);
                in.close();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, 200, type + "; charset=utf-8", text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
