package austin;

import austin.appsvr.Main;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;

/**
 * Base of the tests: starts the program once, on a free port with a new data folder, and talks
 * HTTP to it as a browser would, with its own session.
 */
public abstract class WebTest {

    /**
     * Static, so all test classes in the JVM share one running server and its data.
     */
    private static Tomcat tomcat;

    /**
     * Each test instance has its own cookies and so its own session. A second instance can be
     * logged in as another user.
     */
    protected final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * Synchronized, so tests running at once still start only one server.
     */
    protected static synchronized String base() throws Exception {
        if (tomcat == null) {
            // This is set before the start, so each run begins with an empty data folder.
            System.setProperty("data_dir", Files.createTempDirectory("austin-test").toString());
            // Port 0 lets the system pick a free port. Main.port reads the one actually used.
            tomcat = Main.start(0);
        }
        return "http://localhost:" + Main.port(tomcat);
    }

    protected HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base() + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts a form; the arguments are its names and values in turn. */
    protected HttpResponse<String> post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form must have an even length. A name without a value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(URLEncoder.encode(form[i], StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(base() + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The first group of the first match of a regex (dot matching newlines too) in a page; fails the test if none. */
    protected static String find(String regex, String body) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(body);
        if (!m.find()) throw new AssertionError(regex + " in " + body);
        return m.group(1);
    }

    /** A page's text: its tags and non-breaking spaces made spaces, its runs of white space one space. */
    protected static String text(String html) {
        // Tags become spaces, not nothing, so neighbouring cells stay apart:
        // "<td>a</td><td>b</td>" gives " a b ".
        return html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
    }

    /** Logs in as the seeded administrator; returns the page the login leads to. */
    protected String login() throws Exception {
        return post("/utils/enterLogin.jsp", "doit", "chk_login", "username", "admin", "password", "admin",
            "company_code", "acme").body();
    }
}
