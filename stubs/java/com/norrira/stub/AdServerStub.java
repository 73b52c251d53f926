/*
 * Stands in for the Norrira ad server (http/ApiUrls: <host>/adrtb/...), which can't be had here.
 * A plain HTTP server on this machine's loopback:
 *   POST /adrtb/androiddeviceinfo.do  issues a token for the device: {"tokenid":..,"damid":..}
 *   POST /adrtb/suplyReq.do           a protobuf BidRequest; answers a BidResponse with the
 *                                     position's admaxcount ads of its size, or respcode 2 when
 *                                     the token is not one it issued, or 204 for a position told
 *                                     to have no ads
 *   GET  /img/<id>/<w>x<h>.png        the ad's image, one solid colour (honours the OSS
 *                                     "?x-oss-process=image/resize,w_N,limit_1" the library adds)
 *   GET  /imp/<id>                    counts an impression
 *   GET  /clk/<id>                    counts a click and redirects to /landing/<id>
 *   GET  /landing/<id>                the ad's landing page
 * The library reaches it through the system property norrira.host (its PROD host).
 * In-process: AdServerStub.start(); on its own: main([port]).
 */
package com.norrira.stub;

import com.norrira.library.models.rest.NorriraModels.Adobj;
import com.norrira.library.models.rest.NorriraModels.BidRequest;
import com.norrira.library.models.rest.NorriraModels.BidResponse;
import com.norrira.library.models.rest.NorriraModels.DamPosition;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServerStub {

    private final HttpServer server;
    private final String baseUrl;
    private final AtomicInteger lastId = new AtomicInteger();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> noAdPositions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> adTypes = new ConcurrentHashMap<>();
    private final Map<Integer, String> positionOfAd = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    private AdServerStub(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ad-server-stub");
            thread.setDaemon(true);
            return thread;
        }));
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/adrtb/androiddeviceinfo.do", guard(this::token));
        server.createContext("/adrtb/suplyReq.do", guard(this::supply));
        server.createContext("/img/", guard(this::image));
        server.createContext("/imp/", guard(ex -> count(ex, "impression", 200, null)));
        server.createContext("/clk/", guard(ex -> count(ex, "click", 302, baseUrl + "/landing/" + adId(ex))));
        server.createContext("/landing/", guard(ex -> send(ex, 200, "text/html",
                ("<html><body><h1>Ad " + adId(ex) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8))));
        server.start();
    }

    /** Starts on an ephemeral port. */
    public static AdServerStub start() throws IOException {
        return new AdServerStub(0);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Ad server stand-in at " + stub.getBaseUrl() + " (give -Dnorrira.host=" + stub.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Ads of this position get the ad type (1 image, 2 image and text; 2 unless told). */
    public void setAdType(String positionId, int adType) {
        adTypes.put(positionId, adType);
    }

    /** This position gets no ads (204) from now on. */
    public void setNoAd(String positionId) {
        noAdPositions.add(positionId);
    }

    /** Forgets every token it issued, as after the tokens ran out. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** How often a position's ads were asked for ("request"), shown ("impression") or clicked ("click"). */
    public int count(String what, String positionId) {
        AtomicInteger n = counts.get(what + "/" + positionId);
        return n == null ? 0 : n.get();
    }

    private void token(HttpExchange ex) throws IOException {
        String tokenid = UUID.randomUUID().toString();
        tokens.add(tokenid);
        String json = "{\"tokenid\":\"" + tokenid + "\",\"damid\":\"dam-" + tokens.size() + "\"}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void supply(HttpExchange ex) throws IOException {
        BidRequest request = BidRequest.parseFrom(readAll(ex.getRequestBody()));
        DamPosition position = request.getPosition();
        String pid = position.getPositionid();
        increment("request", pid);
        if (noAdPositions.contains(pid)) {
            send(ex, 204, null, null);
            return;
        }
        BidResponse.Builder response = BidResponse.newBuilder();
        if (!tokens.contains(request.getToken())) {
            response.setRespcode(2);
        } else {
            response.setRespcode(1);
            int width = Math.max(1, position.getWidth());
            int height = Math.max(1, position.getHeight());
            for (int i = 0; i < Math.max(1, position.getAdmaxcount()); i++) {
                int id = lastId.incrementAndGet();
                positionOfAd.put(id, pid);
                response.addAdobjs(Adobj.newBuilder()
                        .setAdtype(adTypes.containsKey(pid) ? adTypes.get(pid) : 2)
                        .setImgpath(baseUrl + "/img/" + id + "/" + width + "x" + height + ".png")
                        .setAdtitle("Ad " + id)
                        .setAdcontent("Position " + pid + ", " + width + "x" + height)
                        .setClkurl(baseUrl + "/clk/" + id)
                        .setImpurl(baseUrl + "/imp/" + id)
                        .build());
            }
        }
        send(ex, 200, "application/x-protobuf", response.build().toByteArray());
    }

    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)/(\\d+)x(\\d+)\\.png");
    private static final Pattern RESIZE = Pattern.compile("resize,w_(\\d+)");

    private void image(HttpExchange ex) throws IOException {
        Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            send(ex, 404, null, null);
            return;
        }
        int id = Integer.parseInt(m.group(1));
        int width = Math.min(2048, Integer.parseInt(m.group(2)));
        int height = Math.min(2048, Integer.parseInt(m.group(3)));
        String query = ex.getRequestURI().getQuery();
        Matcher resize = RESIZE.matcher(query == null ? "" : query);
        if (resize.find() && Integer.parseInt(resize.group(1)) < width) {
            int to = Math.max(1, Integer.parseInt(resize.group(1)));
            height = Math.max(1, height * to / width);
            width = to;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.17f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private void count(HttpExchange ex, String what, int status, String location) throws IOException {
        String pid = positionOfAd.get(adId(ex));
        if (pid == null) {
            send(ex, 404, null, null);
            return;
        }
        increment(what, pid);
        if (location != null) {
            ex.getResponseHeaders().add("Location", location);
        }
        send(ex, status, null, null);
    }

    private void increment(String what, String positionId) {
        counts.computeIfAbsent(what + "/" + positionId, k -> new AtomicInteger()).incrementAndGet();
    }

    private static int adId(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    // a failing request answers 400 rather than leaving the client waiting
    private static HttpHandler guard(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
