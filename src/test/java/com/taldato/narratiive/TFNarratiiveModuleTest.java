/*
 * Checks that trackURL and trackContent each send one hit to the configured domain, using a local
 * HTTP server that records each request's raw query. Port 0 lets the system pick a free port, and
 * configure is called with https off because the server speaks plain HTTP. The expected queries
 * show percent-encoding of values: "My App" becomes My%20App, and "key&1" becomes key%261 so it
 * stays one parameter.
 */
package com.taldato.narratiive;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TFNarratiiveModuleTest {
    @Test
    public void trackURLAndTrackContentSendAHitToTheConfiguredDomain() throws Exception {
        // Copy-on-write because the server's handler thread adds entries while the test thread
        // reads them.
        List<String> hits = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getRawQuery());
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            TFNarratiiveModule module = (TFNarratiiveModule) new TFNarratiivePackage()
                    .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
            module.configure("My App", "127.0.0.1:" + server.getAddress().getPort(), "key&1", false);
            module.trackURL("https://news.example/a?b=c");
            module.trackContent("sport/football");
            // Asserted right after the calls, so both hits are expected to have arrived, in call
            // order, by the time trackContent returns.
            assertEquals(List.of(
                    "app=My%20App&url=https%3A%2F%2Fnews.example%2Fa%3Fb%3Dc&key=key%261",
                    "app=My%20App&url=sport%2Ffootball&key=key%261"), hits);
        } finally {
            server.stop(0);
        }
    }
}
