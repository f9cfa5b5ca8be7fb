// Stands in for the image server at DownloadManager.BASE_URL: an HTTP server on 127.0.0.1 serving a
// plain placeholder JPEG for every name in images.xml under /appfungi28/, 404 for anything else.
package imageserver;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * start fills a new temporary folder, serves it and points the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort) at it, so the app's URLs reach it unchanged; stop undoes both.
 */
public final class ImageServer {

    private static final String PREFIX = "/appfungi28/";

    private static HttpServer server;

    public static int start(File imagesXml) throws IOException {
        Path root = Files.createTempDirectory("imageserver");
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) image.setRGB(x, y, 0x8D6E63);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        Matcher names = Pattern.compile("<image>\\s*([^<]+?)\\s*</image>").matcher(new String(Files.readAllBytes(imagesXml.toPath()), StandardCharsets.UTF_8));
        while (names.find()) {
            Path file = root.resolve(names.group(1));
            Files.createDirectories(file.getParent());
            Files.write(file, jpeg.toByteArray());
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Through the proxy the request names the whole URL; its path is what counts.
            String path = exchange.getRequestURI().getPath();
            Path file = path.startsWith(PREFIX) ? root.resolve(path.substring(PREFIX.length())).normalize() : null;
            if (file != null && file.startsWith(root) && Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
