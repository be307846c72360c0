/*
 * Downloads the server list JSON from the URL saved under KEY_SERVER_LIST_URL, or the bundled
 * default, and keeps the parsed result in static fields shared by every instance and screen.
 * refresh fetches and parses on a new thread and reports on the main thread; load replaces all
 * kept fields together under the class lock, and the static getters read under the same lock, so a
 * reader never mixes servers of one list with ports of another. Until the first successful load
 * the servers are empty and ports, default protocol and tunnel are null.
 */
package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrevia.alrevia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches the server list from the URL in the settings and keeps the last one loaded.
 */
public class ServerRepository {
    public static final String KEY_SERVER_LIST_URL = "server_list_url";

    public interface Callback {
        void onLoaded(boolean updated);

        void onFailed();
    }

    /**
     * One entry of the "servers" array: label, country_code and host are required and a missing
     * one makes load throw, while a missing premium reads as false.
     */
    public static final class Server {
        public final String label;
        public final String countryCode;
        public final String host;
        public final boolean premium;

        Server(JSONObject json) throws JSONException {
            this.label = json.getString("label");
            this.countryCode = json.getString("country_code");
            this.host = json.getString("host");
            this.premium = json.optBoolean("premium");
        }
    }

    /**
     * Raw text of the last list loaded, compared with the next one to report whether anything
     * changed.
     */
    private static String listText;
    /**
     * Maps each protocol name to a JSON array of port numbers; its keys are the protocols that
     * getProtocols lists.
     */
    private static JSONObject ports;
    private static String defaultProtocol;
    /**
     * The optional "tunnel" object, null when the list has none.
     */
    private static JSONObject tunnel;
    private static List<Server> servers = Collections.emptyList();

    private final Context context;

    public ServerRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Fetches the list off the main thread; the callback runs on the main thread. */
    public void refresh(Callback callback) {
        // Read on every call, so a URL changed in the preferences applies to the next refresh.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_LIST_URL, context.getString(R.string.server_list_url));
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                boolean updated = load(fetch(url));
                main.post(() -> callback.onLoaded(updated));
            } catch (IOException | JSONException | RuntimeException e) {
                main.post(callback::onFailed);
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any final status other than 200 fails the fetch with the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return StreamUtils.readString(in);
            }
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    /** Parses and keeps the list; returns whether it differs from the one already kept. */
    static synchronized boolean load(String text) throws JSONException {
        // All parsing happens before any field is assigned, so a list lacking servers, ports or
        // default_protocol throws and leaves the previously kept list fully in place.
        JSONObject json = new JSONObject(text);
        JSONArray array = json.getJSONArray("servers");
        List<Server> parsed = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            parsed.add(new Server(array.getJSONObject(i)));
        }
        JSONObject parsedPorts = json.getJSONObject("ports");
        String parsedDefault = json.getString("default_protocol");
        // Compares raw text, so any difference, even in whitespace or key order, counts as
        // updated; the first load always does, since listText starts null.
        boolean updated = !text.equals(listText);
        listText = text;
        // Unmodifiable so callers of getServers cannot alter the shared list; LocationsActivity
        // copies it before sorting.
        servers = Collections.unmodifiableList(parsed);
        ports = parsedPorts;
        defaultProtocol = parsedDefault;
        tunnel = json.optJSONObject("tunnel");
        return updated;
    }

    public static synchronized List<Server> getServers() {
        return servers;
    }

    /** The protocols that the list has ports for. */
    public static synchronized List<String> getProtocols() {
        // A new list on each call, empty before any load, so callers may add to it freely.
        List<String> names = new ArrayList<>();
        if (ports != null) {
            for (Iterator<String> keys = ports.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
        }
        return names;
    }

    /** "auto" stands for the list's default protocol; any other setting is handed on. */
    public static synchronized String getProtocolName(String setting) {
        // Example: with default_protocol "tcp", "auto" gives "tcp"; before a load, "auto" is
        // returned unchanged.
        if ("auto".equals(setting) && defaultProtocol != null) {
            return defaultProtocol;
        }
        return setting;
    }

    public static synchronized String getServerHost(String label) {
        // Returns the host of the first server with that label, or null when none matches or no
        // list is loaded.
        for (Server server : servers) {
            if (server.label.equals(label)) {
                return server.host;
            }
        }
        return null;
    }

    public static synchronized int[] getPorts(String setting) {
        // Resolves "auto" first, so getPorts("auto") returns the default protocol's ports; an
        // unknown protocol or no list gives an empty array, never null.
        JSONArray array = ports != null ? ports.optJSONArray(getProtocolName(setting)) : null;
        int[] result = new int[array != null ? array.length() : 0];
        for (int i = 0; i < result.length; i++) {
            // optInt yields 0 for an entry that is not a number.
            result[i] = array.optInt(i);
        }
        return result;
    }

    /**
     * Takes no lock itself; getServerHost does.
     */
    public static boolean hasLocation(String label) {
        return getServerHost(label) != null;
    }

    /**
     * Counts a protocol only when its port array is non-empty, so "ssl": [] makes this false.
     */
    public static boolean hasProtocol(String protocol) {
        return getPorts(protocol).length > 0;
    }

    public static synchronized JSONObject getTunnelConfig() {
        return tunnel;
    }
}
