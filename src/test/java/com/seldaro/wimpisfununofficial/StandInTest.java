/*
 * Gives the test classes one local API server per test class and the helpers they share: a polling
 * wait that runs the main looper, and a switch for the connectivity the app sees.
 */
package com.seldaro.wimpisfununofficial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import api.ApiStandIn;

/**
 * Runs the tests against the API stand-in of stubs/, on the port that strings.xml names.
 */
public abstract class StandInTest {
    /**
     * The server is static and shared by every test in a class, and startApi and stopApi are
     * public so that a test can stop and restart it partway through.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startApi() throws Exception {
        server = ApiStandIn.start(ApiStandIn.PORT);
    }

    @AfterClass
    public static void stopApi() {
        // stop(0) closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Runs the main thread's work until the condition holds, for ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms give the ten seconds, and each round idles the main looper
        // so that posted results, such as ImageLoader's bitmap posts, actually run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the loop lets a condition that becomes true in the final round
        // still pass.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    static void setConnected(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityChecker reads getActiveNetworkInfo and isConnected, so replacing the active
        // Wi-Fi info with a connected or disconnected one switches what the app sees.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
