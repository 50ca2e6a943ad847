/*
 * Stand-in for the website-icon service the app asks (https://icons.example:7342/ and
 * https://icon-service.example:7342/), which this machine cannot reach: a small HTTPS server on
 * port 7342 of this machine. allicons.json?url=SITE lists three square icons of SITE (64, 32 and
 * 16 pixels), each a PNG drawn in a colour computed from SITE and served under icon/SIZE/SITE.png.
 * The host starts it; the setting -Djdk.net.hosts.file=stubs/iconservice/hosts points both host
 * names here, and stubs/iconservice/trust.p12 trusts its certificate (server.p12).
 */
package iconservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IconServer {

    public static final int PORT = 7342;
    private static final int[] SIZES = {64, 32, 16};
    private static final char[] PASSWORD = "iconservice".toCharArray();

    /** Starts the server once per process, whichever class loader asks. */
    public static synchronized void start() throws Exception {
        if (Boolean.getBoolean("iconservice.running")) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/iconservice/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/allicons.json", IconServer::listIcons);
        server.createContext("/icon/", IconServer::serveIcon);
        server.start();
        System.setProperty("iconservice.running", "true");
    }

    private static String site(String url) {
        return url.replaceAll("((http:|https:)//)", "").replaceAll("[\\/]+", "").replaceAll("\\s", "");
    }

    private static void listIcons(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String url = query == null || !query.startsWith("url=") ? ""
                : URLDecoder.decode(query.substring(4).split("&")[0], StandardCharsets.UTF_8);
        if (url.isEmpty()) {
            send(exchange, 400, "application/json", "{\"error\":\"need url\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String site = site(url);
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/icon/";
        StringBuilder json = new StringBuilder("{\"url\":\"").append(jsonText(url)).append("\",\"icons\":[");
        // Every site gets these same three sizes, whatever icons it really has, since nothing is
        // fetched from the site itself; the error field is always null.
        for (int size : SIZES) {
            byte[] png = drawIcon(site, size);
            json.append(size == SIZES[0] ? "" : ",")
                    .append("{\"url\":\"").append(base).append(size).append('/')
                    .append(URLEncoder.encode(site, StandardCharsets.UTF_8)).append(".png\"")
                    .append(",\"width\":").append(size).append(",\"height\":").append(size)
                    .append(",\"format\":\"png\",\"bytes\":").append(png.length)
                    .append(",\"error\":null,\"sha1sum\":\"").append(sha1(png)).append("\"}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** icon/SIZE/SITE.png */
    private static void serveIcon(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 4);
        if (parts.length < 4 || !parts[2].matches("\\d{1,3}") || !parts[3].endsWith(".png")) {
            send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String site = parts[3].substring(0, parts[3].length() - 4);
        send(exchange, 200, "image/png", drawIcon(site, Integer.parseInt(parts[2])));
    }

    /** A filled circle on white, in a colour that the site's name gives. */
    static byte[] drawIcon(String site, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor((site.hashCode() & 0xffff) / 65536f, 0.8f, 0.8f));
        g.fillOval(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsonText(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
