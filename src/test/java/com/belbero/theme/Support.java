/*
 * Static helpers for the tests. They route the app's HTTP through the JVM proxy properties to a
 * local catalogue server, to a server with one fixed answer, or to a closed port, and they wait on
 * background work while running the main looper. The current server is static state shared across
 * tests, so stop has to run between tests; the test classes call it in @After.
 */
package com.belbero.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Test helpers: the theme server replacement behind the JVM's proxy, and waiting on the main looper. */
final class Support {
    static final Path CATALOGUE = Paths.get("stubs/themeserver/catalogue.txt");
    private static HttpServer server;

    static void startThemeServer(Path catalogue) throws IOException {
        // Port 0 picks a free port, and the port actually bound is read back for the proxy.
        server = ThemeServer.start(0, catalogue);
        proxyTo(server.getAddress().getPort());
    }

    static void proxyTo(int port) {
        // These JVM-wide properties make plain http requests from this process go through the
        // given loopback port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A server that answers every request with this status and body. */
    static void serve(int status, String body) throws IOException {
        // The previous server is stopped first, so only one server and one proxy setting exist at
        // a time.
        stop();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, which is why nothing is
            // written for an empty body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        proxyTo(server.getAddress().getPort());
    }

    /** Points the proxy at a loopback port where nothing listens. */
    static void serverDown() throws IOException {
        // The socket is closed on leaving the try, so the port is known to be free and connections
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper clock 20 ms and sleeping 20 ms of real time,
        // so background threads get at least 10 s before the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets the app's network answers arrive when nothing visible tells that they have. */
    static void settle() throws InterruptedException {
        // Returns after half a second of real time, during which the looper keeps running.
        long end = System.nanoTime() + 500_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static void install(String packageName) {
        // Only the package name is set, which is enough for the app's package lookups to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
