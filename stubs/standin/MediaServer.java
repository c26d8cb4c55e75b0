package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Stand-in for the two servers that the app names, www.hdwallpapers10.com and videos.example, on
 * 127.0.0.1:80 (the hosts file given to the JVM points both names here). It serves two folders:
 * <pre>
 * POST /hdgirly/api.php?cat_id=43        {"MaterialWallpaper":[{"images":"name"},...]}, the wallpaper folder's files
 * GET  /hdgirly/upload/[custom/]name     that wallpaper
 * POST /addmob_admin/video.php           {"data":[{"vid":"URL","img":"URL"},...]}, each .mp4 of the video folder
 *                                        with the .jpg of the same name as its thumbnail
 * GET  /addmob_admin/files/name          that file of the video folder
 * </pre>
 */
public class MediaServer {
    static final String FILES = "http://videos.example/addmob_admin/files/";

    public static HttpServer start(final File wallpapers, final File videos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/hdgirly/api.php", exchange -> {
            JSONArray list = new JSONArray();
            for (String name : names(wallpapers)) {
                list.put(object("images", name));
            }
            send(exchange, object("MaterialWallpaper", list).toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/hdgirly/upload/", exchange -> sendFile(exchange, wallpapers));
        server.createContext("/addmob_admin/video.php", exchange -> {
            JSONArray list = new JSONArray();
            for (String name : names(videos)) {
                if (name.endsWith(".mp4")) {
                    list.put(object("vid", FILES + name, "img", FILES + name.replaceAll("\\.mp4$", ".jpg")));
                }
            }
            send(exchange, object("data", list).toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/addmob_admin/files/", exchange -> sendFile(exchange, videos));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static String[] names(File folder) {
        String[] names = folder.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static JSONObject object(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void sendFile(HttpExchange exchange, File folder) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
