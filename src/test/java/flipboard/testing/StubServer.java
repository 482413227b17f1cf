package flipboard.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Starts the stub content server (stubs/ContentServer.java) on the sample data once per JVM and
 * points the app's server setting (the content.server property) at it.
 */
public final class StubServer {
    private static String url;

    public static synchronized String start() throws Exception {
        if (url == null) {
            File java = new File(System.getProperty("java.home"), "bin/java");
            String gson = new File(ClassLoader.getSystemClassLoader().loadClass("com.google.gson.Gson").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            Process process = new ProcessBuilder(java.getPath(), "-cp", gson, "stubs/ContentServer.java", "stubs/sample-data.json")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line = out.readLine();
            if (line == null || !line.startsWith("listening ")) {
                throw new IllegalStateException("stub server did not start: " + line);
            }
            url = line.substring("listening ".length()).trim();
            System.setProperty("content.server", url);
        }
        return url;
    }

    /** The bodies the app posted to the given path, as the stub's JSON array. */
    public static String posted(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + "/posted?path=" + path).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
