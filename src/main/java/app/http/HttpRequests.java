/*
 * Sends every GET asynchronously through one shared OkHttpClient, and rewrites the base of URLs
 * built on DEFAULT_SERVER when the Server preference holds another base.
 */
package app.http;

import com.dortatro.cain.CainApplication;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Every request of the app goes through here. The "Server" preference, when set, takes the place
 * of the address written in the URLs.
 */
public class HttpRequests {

    public static final String DEFAULT_SERVER = "http://203.0.113.10";

    public static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, Callback callback) {
        String server = CainApplication.instance.preferences.getString("Server", "");
        // Example: with Server set to base B, DEFAULT_SERVER + "/cain/comic?x" becomes B +
        // "/cain/comic?x"; an empty preference or any other URL passes through unchanged.
        if (server != null && !server.isEmpty() && url.startsWith(DEFAULT_SERVER)) {
            url = server + url.substring(DEFAULT_SERVER.length());
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
