/*
 * Stand-in for the app's own servers (test code): the config and asset host, the D3 API, the
 * catalog API, the play-auth API, the image service and the media host with its pre-roll lists, answered on ports 443
 * (HTTPS) and 80 (HTTP) at the host names the app uses, which the hosts file maps to 127.0.0.1.
 * Port 80 also takes the app's connectivity probe to www.google.com. It serves the small data set
 * in standin/data, a download file with byte ranges, and keeps what the app sends in memory, per
 * instance.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. Tests call {@link #start()} and {@link #stop()}; {@link #main(String[])}
 * runs it on its own. The data set is read from the directory named by the system property
 * standin.data (default stubs/server/standin/data, relative to the project root), the key pair
 * from standin.keystore (default target/standin/server.p12, password standin.storepass, default
 * "standin"), which the build makes with keytool.
 */
public class StandInServer {

    /** Every host name that the app uses and that this server answers. */
    public static final String[] HOSTS = {
            "assets.config.example", "api.catalog-service.example", "dev.api.catalog-service.example",
            "devint.api.catalog-service.example", "qa2.api.catalog-service.example", "play-catalog.example",
            "playauth.example", "playauth-qa.example", "play-api-qa.example", "images.example",
            "media.example", "drm.service.example", "www.google.com"};

    /** The one file under /downloads/ on the media host: {@link #DOWNLOAD_SIZE} bytes, byte i being (i * 31 + 7) & 0xff. */
    public static final String DOWNLOAD_URL = "http://media.example/downloads/sample.bin";
    public static final int DOWNLOAD_SIZE = 300 * 1024;

    /** Base of the playback URLs that playcontrol hands out. */
    static final String MEDIA_BASE = "http://media.example/media/";

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;

    final File dataDir;
    final Catalog catalog;
    final Users users;
    private final D3Api d3Api;
    private final PlayAuthApi playAuthApi;
    private final long startTime = System.currentTimeMillis() / 1000 * 1000;
    private final byte[] placeholderPng;
    /** A tiny MP4: just the file type box. */
    private final byte[] tinyMp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** Resource config values that a test's own call has put in place of the data set's. */
    private final Map<String, String> configOverrides = new LinkedHashMap<String, String>();
    /** When the overrides last changed, so that the config's Last-Modified moves on with them. */
    private long configChanged;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer() throws IOException {
        this(new File(System.getProperty("standin.data", "stubs/server/standin/data")));
    }

    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        catalog = new Catalog(new File(dataDir, "catalog.json"), startTime);
        users = new Users(new File(dataDir, "users.json"));
        d3Api = new D3Api(this);
        playAuthApi = new PlayAuthApi(this);
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholderPng = png.toByteArray();
    }

    /**
     * Binds 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP), both serving every route.
     */
    public synchronized void start() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("standin.storepass", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange(exchange);
            }
        };
        executor = Executors.newCachedThreadPool();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        http.createContext("/", handler);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    public synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            executor.shutdownNow();
            https = null;
            http = null;
        }
    }

    /**
     * Gives the user a paid subscription, so that playcontrol lets them play every title. The data
     * set holds no paid user; only a test's own call makes one.
     */
    public synchronized void makePaidUser(String userId) {
        users.byId(userId).paid = true;
    }

    /**
     * Serves the resource config with the value of the key replaced, until {@link #resetConfig()}.
     * The data set's config never changes; only a test's own call changes what is served.
     */
    public synchronized void overrideConfig(String key, String value) {
        configOverrides.put(key, value);
        configChanged = Math.max(System.currentTimeMillis() / 1000 * 1000, configChanged + 1000);
    }

    /** Serves the data set's resource config again. */
    public synchronized void resetConfig() {
        configOverrides.clear();
        configChanged = Math.max(System.currentTimeMillis() / 1000 * 1000, configChanged + 1000);
    }

    /** The ids of the playback sessions that are open: started and not yet stopped or ended. */
    public synchronized Set<String> getOpenSessions() {
        return new HashSet<String>(users.sessions.keySet());
    }

    /** The bodies of the client log entries that the app posted, oldest first. */
    public synchronized List<String> getClientLog() {
        return new ArrayList<String>(d3Api.clientLog);
    }

    /** The content ids on the user's playlist (queue), in order. */
    public synchronized List<Integer> getPlaylist(String userId) {
        return new ArrayList<Integer>(users.byId(userId).queue);
    }

    /** The bodies of the feedback that the app posted, oldest first. */
    public synchronized List<String> getFeedback() {
        return new ArrayList<String>(d3Api.feedback);
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = args.length > 0 ? new StandInServer(new File(args[0])) : new StandInServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("Stand-in server on 127.0.0.1:443 (https) and :80 (http) for " + String.join(" ", HOSTS));
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Response response;
            synchronized (this) {
                response = route(request);
            }
            Headers headers = exchange.getResponseHeaders();
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                headers.set(header.getKey(), header.getValue());
            }
            headers.set("Connection", "close");
            if (response.type != null) {
                headers.set("Content-Type", response.type);
            }
            boolean empty = response.body.length == 0 || "HEAD".equals(request.method) || response.status == 304 || response.status == 204;
            exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
            if (!empty) {
                exchange.getResponseBody().write(response.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Response route(Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/v1/") || path.startsWith("/v2/")) {
            return d3Api.handle(request, path.substring(3));
        } else if (path.startsWith("/catalog/")) {
            // the app writes both {base}/content and {base}content, so "//" is collapsed here
            return catalog.handle(request, path.substring("/catalog/".length()).replaceAll("/{2,}", "/").replaceFirst("^/", ""));
        } else if (path.startsWith("/api/Play/v3/")) {
            return playAuthApi.handle(request, path.substring("/api/Play/v3/".length()));
        } else if (path.equals("/downloads/sample.bin") && request.method.matches("GET|HEAD")) {
            return download(request.header("Range"));
        } else if (!"GET".equals(request.method) && !"HEAD".equals(request.method)) {
            return Response.text(405, "text/plain", "Method not allowed");
        } else if (path.startsWith("/images/")) {
            return image(path.substring("/images/".length()));
        } else if (path.startsWith("/media/")) {
            return media(path.substring("/media/".length()));
        } else if (path.startsWith("/preroll/")) {
            return prerolls(path.substring("/preroll/".length()));
        } else if (path.matches("/PLAY/Mobile_App_Config/Android/2\\.5(-ICS)?/Production/ProviderB/resource_config\\.xml")) {
            return config(request);
        } else if (path.equals("/assets/tour.png")) {
            return notModifiedOr(request, startTime, Response.bytes(200, "image/png", placeholderPng));
        } else if (path.equals("/assets/tour.mp4")) {
            return notModifiedOr(request, startTime, Response.bytes(200, "video/mp4", tinyMp4));
        } else if (path.matches("/assets/[A-Za-z_]+\\.(xml|html)")) {
            return file(request, path.substring("/assets/".length()));
        } else if (path.equals("/")) {
            return Response.text(200, "text/plain", "ok");
        }
        return Response.text(404, "text/plain", "Not found");
    }

    /** A file of the data set, with its modification time as Last-Modified. */
    Response file(Request request, String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return Response.text(404, "text/plain", "Not found");
        }
        String type = name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/xml; charset=UTF-8";
        return notModifiedOr(request, file.lastModified() / 1000 * 1000, Response.bytes(200, type, Files.readAllBytes(file.toPath())));
    }

    /**
     * The image service: the data set's own placeholder where it has one, images/{name} (the TV
     * providers' logos, the message popup's images) or, for a title's marquee art in any size,
     * images/marquee/{contentId}.png; the shared placeholder for every other image.
     */
    private Response image(String name) throws IOException {
        Matcher marquee = Pattern.compile("partner/[^/]+/contentId/(\\d+)/key/a[mt]_marquee_.+").matcher(name);
        String own = marquee.matches() ? "marquee/" + marquee.group(1) + ".png" : name.matches("[a-z]+/[a-z-]+\\.png") ? name : null;
        File file = own == null ? null : new File(dataDir, "images/" + own);
        return Response.bytes(200, "image/png", file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : placeholderPng);
    }

    /** The resource config of the data set with the overrides in place. */
    private Response config(Request request) throws IOException {
        File file = new File(dataDir, "resource_config.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> override : configOverrides.entrySet()) {
            xml = xml.replaceAll("(<Resource name=\"" + Pattern.quote(override.getKey()) + "\"[^>]*>)[^<]*(</Resource>)",
                    "$1" + Matcher.quoteReplacement(D3Api.escape(override.getValue())) + "$2");
        }
        return notModifiedOr(request, Math.max(file.lastModified() / 1000 * 1000, configChanged), Response.xml(200, xml));
    }

    /**
     * 304 when the request's If-Modified-Since is at or after the time, else the response, both
     * with the time as Last-Modified.
     */
    static Response notModifiedOr(Request request, long time, Response response) {
        String since = request.header("If-Modified-Since");
        Response result = response;
        if (since != null) {
            try {
                if (ZonedDateTime.parse(since, HTTP_DATE).toInstant().toEpochMilli() >= time) {
                    result = Response.text(304, null, "");
                }
            } catch (RuntimeException e) {
                // an unreadable date counts as modified
            }
        }
        result.headers.put("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC)));
        return result;
    }

    /**
     * The download file, whole (200), or from a "bytes=first-last" range on (206 with
     * Content-Range); a range that starts past the end is refused (416).
     */
    private static Response download(String range) {
        byte[] file = new byte[DOWNLOAD_SIZE];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) ((i * 31 + 7) & 0xff);
        }
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        Response response;
        if (matcher == null || !matcher.matches()) {
            response = Response.bytes(200, "application/octet-stream", file);
        } else {
            long first = Long.parseLong(matcher.group(1));
            long last = matcher.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(matcher.group(2)), file.length - 1);
            if (first >= file.length || first > last) {
                response = Response.text(416, "text/plain", "Range not satisfiable");
                response.headers.put("Content-Range", "bytes */" + file.length);
                return response;
            }
            response = Response.bytes(206, "application/octet-stream", Arrays.copyOfRange(file, (int) first, (int) last + 1));
            response.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        }
        response.headers.put("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * The pre-roll list of a title, by its scheduled item id: {@code <playlist><url location="..."/></playlist>},
     * empty when it has none.
     */
    private Response prerolls(String scheduledItemId) {
        StringBuilder xml = new StringBuilder("<playlist>");
        for (String preroll : catalog.prerolls(scheduledItemId)) {
            xml.append("<url location=\"").append(MEDIA_BASE).append(preroll).append(".mp4\"/>");
        }
        return Response.xml(200, xml.append("</playlist>").toString());
    }

    /** The media of a title: {mediaId}.mp4, and its captions as {mediaId}.smi or .dfxp; pre-roll videos as {name}.mp4. */
    private Response media(String name) {
        if (name.matches("preroll-[a-z0-9-]+\\.mp4")) {
            return Response.bytes(200, "video/mp4", tinyMp4);
        }
        int dot = name.lastIndexOf('.');
        JsonObject item = dot > 0 ? catalog.byMediaId(name.substring(0, dot)) : null;
        String extension = dot > 0 ? name.substring(dot + 1) : "";
        if (item != null && extension.equals("mp4")) {
            return Response.bytes(200, "video/mp4", tinyMp4);
        }
        List<Object[]> captions = item != null ? catalog.captions(item) : Collections.<Object[]>emptyList();
        StringBuilder doc = new StringBuilder();
        if (captions.isEmpty()) {
            return Response.text(404, "text/plain", "Not found");
        } else if (extension.equals("smi")) {
            doc.append("<SAMI><BODY>");
            for (Object[] caption : captions) {
                doc.append("<SYNC Start=").append(caption[0]).append("><P>").append(D3Api.escape((String) caption[1])).append("</P></SYNC>");
            }
            return Response.text(200, "application/smil; charset=UTF-8", doc.append("</BODY></SAMI>").toString());
        } else if (extension.equals("dfxp")) {
            doc.append("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>");
            for (Object[] caption : captions) {
                doc.append("<p begin=\"").append(caption[0]).append("ms\">").append(D3Api.escape((String) caption[1])).append("</p>");
            }
            return Response.text(200, "application/ttml+xml; charset=UTF-8", doc.append("</div></body></tt>").toString());
        }
        return Response.text(404, "text/plain", "Not found");
    }

    /** What the app sent: method, path, decoded query, headers and body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        final Headers headers;
        final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (!query.containsKey(name)) {
                        query.put(name, new ArrayList<String>());
                    }
                    query.get(name).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }
    }

    /** What goes back: status, content type, extra headers and body. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        private Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response bytes(int status, String type, byte[] body) {
            return new Response(status, type, body);
        }

        static Response text(int status, String type, String body) {
            return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(int status, Object json) {
            return text(status, "application/json; charset=UTF-8", json.toString());
        }

        static Response xml(int status, String xml) {
            return text(status, "application/xml; charset=UTF-8", xml);
        }
    }

    /** A refusal: the HTTP status, an error code and a message for the app. */
    static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        /** The D3 error document: {"Status":{"HttpCode","ErrorCode","ErrorMsg"}}. */
        Response toResponse() {
            JsonObject inner = new JsonObject();
            inner.addProperty("HttpCode", String.valueOf(status));
            inner.addProperty("ErrorCode", code);
            inner.addProperty("ErrorMsg", getMessage());
            JsonObject outer = new JsonObject();
            outer.add("Status", inner);
            return Response.json(status, outer);
        }
    }
}
