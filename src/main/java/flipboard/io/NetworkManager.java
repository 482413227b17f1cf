package flipboard.io;

import android.content.Context;

import flipboard.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Blocking HTTP calls to the content server. Call from a background thread.
 */
public class NetworkManager {
    public static NetworkManager instance;

    /** The content server's base URL: the system property content.server, else the string resource. */
    private final String serverUrl;

    public NetworkManager(Context context) {
        serverUrl = System.getProperty("content.server", context.getString(R.string.content_server_url));
    }

    public boolean isConnected() {
        return serverUrl != null && !serverUrl.isEmpty();
    }

    /** GETs a server path (starting with "/") or an absolute http URL and returns the body. */
    public String get(String path) throws IOException {
        return read(open(path));
    }

    /** POSTs a JSON body and returns the response body. */
    public String post(String path, String json) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return read(connection);
    }

    private HttpURLConnection open(String path) throws IOException {
        String url = path.startsWith("http") ? path : serverUrl + path;
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
