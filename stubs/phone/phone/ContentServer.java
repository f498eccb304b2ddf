/* Stand-in for the app's content server (MyConfig.URL_BASE, not reachable): a plain JDK HTTP server
 * on 127.0.0.1 that serves the folder stubs/server (frames, sticker packs, title themes) with
 * directory pages the way CacheAndServer and TitleActivity read them. */
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Serves the files under {@link #ROOT} (relative to the working directory, so run it from the
 * project root). A folder's page lists its real content, sorted by name, one link per entry
 * (hidden files left out, sub-folders ending with "/"), each href an absolute path from the server
 * root, and the first link on every page is the parent folder, which the app skips. The app
 * appends an href to URL_BASE (which ends with "/"), so the paths it requests start with "//":
 * repeated slashes are read as one, and a query string is ignored. Files are sent with the content
 * type of their extension.
 * <p>
 * {@link #start(int)} sets the system property {@link #PROPERTY} to the server's base URL. MyConfig
 * reads that property once, when the class loads (its URLs are static finals), so start must be
 * called before anything touches MyConfig; the phone runner and the tests call it first. Starting
 * again while running returns the running server's URL. When the property already names
 * http://127.0.0.1:N/ (an earlier start in this JVM, or -Dvideomaster.url_base=... for a server
 * started alone), start(0) serves on N, or, if N is taken (by that server, e.g. one started by the
 * runner outside Robolectric's sandbox class loader), just returns that URL. So a MyConfig that is
 * already loaded keeps pointing at a live server.
 * <p>
 * Alone: {@code java -cp target/test-classes phone.ContentServer [port]} from the project root
 * (the port defaults to a free one) prints the base URL and serves until stopped (Ctrl-C).
 */
public class ContentServer {
    public static final String PROPERTY = "videomaster.url_base";
    public static final File ROOT = new File("stubs/server");
    /** Set to "true" to have the server answer every request with an error, as a broken one does. */
    public static final String DOWN = PROPERTY + ".down";

    private static HttpServer server;
    private static String baseUrl;

    /** Starts serving on 127.0.0.1:port (0 = a free port) and returns "http://127.0.0.1:PORT/". */
    public static synchronized String start(int port) {
        if (server != null) {
            return baseUrl;
        }
        String previous = System.getProperty(PROPERTY, "");
        if (port == 0 && previous.matches("http://127\\.0\\.0\\.1:\\d+/")) {
            port = Integer.parseInt(previous.substring(previous.lastIndexOf(':') + 1, previous.length() - 1));
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            if (previous.equals("http://127.0.0.1:" + port + "/")) {
                // Taken by the server that set the property: one started by another class loader
                // of this JVM (outside Robolectric's sandbox) or one started alone.
                return previous;
            }
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ContentServer::handle);
        // Daemon threads, so the server does not keep the JVM alive once the other threads end.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (Boolean.getBoolean(DOWN)) {
                // down: every request counted and answered with an error (JVM-wide properties, as
                // the server may run in another of Robolectric's class loaders than the test)
                System.setProperty(DOWN + ".requests", String.valueOf(Integer.getInteger(DOWN + ".requests", 0) + 1));
                send(exchange, 500, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            // The raw request target: URI.getPath() would read "//2018/..." as host "2018".
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            File file = new File(ROOT, path);
            // A path with a ".." segment gets 404 even when the file exists.
            if (Arrays.asList(path.split("/")).contains("..") || !file.exists() || file.isHidden()) {
                send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (file.isDirectory()) {
                send(exchange, 200, "text/html; charset=utf-8", page(path.endsWith("/") ? path : path + "/", file));
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    /** The page of the folder {@code dir} at {@code path} (which starts and ends with "/"). */
    private static byte[] page(String path, File dir) {
        // lastIndexOf skips the closing slash, e.g. "/a/b/" gives "/a/" and "/a/" gives "/".
        String parent = path.equals("/") ? "/" : path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>").append(path).append("</title></head><body>\n<h1>")
                .append(path).append("</h1>\n<pre>\n<a href=\"").append(parent)
                .append("\">[To Parent Directory]</a>\n");
        File[] entries = dir.listFiles();
        // File compares by path name, so entries come in name order.
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.isHidden()) {
                continue;
            }
            String name = entry.getName() + (entry.isDirectory() ? "/" : "");
            html.append("<a href=\"").append(path).append(name).append("\">").append(name).append("</a>\n");
        }
        html.append("</pre>\n</body></html>\n");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
