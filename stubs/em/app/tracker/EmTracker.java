package em.app.tracker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Narratiive's tracker SDK, which no registry serves: getTracker() sends one page-view
 * hit, an HTTP GET to the domain with the app name, url (or content) and SDK key as parameters.
 */
public class EmTracker {
    private static final String TAG = "EmTracker";

    /** The hit's address; null when no domain is configured. */
    private final String hit;

    private EmTracker(String hit) {
        this.hit = hit;
    }

    public static EmTracker getInstance(Context context, String domain, String appName, String url, String sdkKey, Boolean httpsEnabled) {
        return new EmTracker(domain == null ? null : (Boolean.TRUE.equals(httpsEnabled) ? "https://" : "http://") + domain
                + "/?app=" + encode(appName) + "&url=" + encode(url) + "&key=" + encode(sdkKey));
    }

    /**
     * Sends the hit. Failures are logged, never thrown to the caller.
     */
    public void getTracker() {
        if (hit == null) {
            Log.w(TAG, "No domain configured; hit not sent");
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                Log.d(TAG, "Hit " + hit + ": " + connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "Hit not sent", e);
        }
    }

    private static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }
}
