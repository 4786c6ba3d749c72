/*
 * Stand-in for com.google.android.downloader.DownloaderActivity, outside code that no package
 * registry serves: a small working replacement with only the two members the app calls.
 *
 * ensureDownloaded reads a config (one file URL per line, relative to the config's own URL;
 * blank lines and lines starting with '#' are skipped), fetches each file into dataPath under its
 * last path segment and records the config version there. The system property
 * "downloader.server" (e.g. http://localhost:8000) replaces the scheme, host and port of every
 * URL, so that a server on this machine stands in for the vendor's.
 */
package com.google.android.downloader;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloaderActivity {
    private static final String LOG_TAG = "DownloaderActivity";
    public static final String SERVER_PROPERTY = "downloader.server";
    private static final String VERSION_FILE = ".downloadConfig_version";

    /**
     * @return true once the files of configVersion are in dataPath, fetching them where they
     *         aren't; false where a fetch fails
     */
    public static boolean ensureDownloaded(Activity activity, String customText, final String fileConfigUrl,
            final String configVersion, final String dataPath, final String userAgent) {
        final File versionFile = new File(dataPath, VERSION_FILE);
        try {
            if (versionFile.exists() && new String(Files.readAllBytes(versionFile.toPath()),
                    StandardCharsets.UTF_8).equals(configVersion)) {
                return true;
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "cannot read " + versionFile + ": " + e);
        }
        // The network is not used on the main thread.
        final boolean[] done = new boolean[1];
        Thread fetcher = new Thread() {
            @Override
            public void run() {
                try {
                    URL configUrl = serverUrl(new URL(fileConfigUrl));
                    String config = new String(fetch(configUrl, userAgent), StandardCharsets.UTF_8);
                    new File(dataPath).mkdirs();
                    for (String line : config.split("\n")) {
                        line = line.trim();
                        if (line.length() == 0 || line.startsWith("#")) {
                            continue;
                        }
                        URL url = serverUrl(new URL(configUrl, line));
                        write(new File(dataPath, new File(url.getPath()).getName()), fetch(url, userAgent));
                    }
                    write(versionFile, configVersion.getBytes(StandardCharsets.UTF_8));
                    done[0] = true;
                } catch (IOException e) {
                    Log.e(LOG_TAG, "download failed: " + e);
                }
            }
        };
        fetcher.start();
        try {
            fetcher.join();
        } catch (InterruptedException e) {
            return false;
        }
        return done[0];
    }

    /**
     * Removes dataPath and what was fetched into it.
     */
    public static void deleteData(String dataPath) {
        delete(new File(dataPath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static URL serverUrl(URL url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : new URL(server + url.getFile());
    }

    private static byte[] fetch(URL url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
