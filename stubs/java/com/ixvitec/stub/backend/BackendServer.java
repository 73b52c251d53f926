// Stands in for the app's backend (hosts api.service.example, api.healthapp.example, api.updates.example,
// api.share.example, user.share.example), which can't be had here. A com.sun.net.httpserver server on
// loopback serving every path the app calls, form or multipart POSTs, replies in the app's envelope
// {"ResultCode","ResultMessage","data"}. Users, news and seeded reports come from stubs/data/backend
// (system property backend.data); everything else is kept in memory while it runs.
// /update/version announces versionCode 1 (the app's own), or -Dbackend.versionCode=N.
// In-process: start() / port() / stop(); start() also sets okgo.server (read by the OkGo stand-in) and
// http.proxyHost/http.proxyPort, so plain-http image GETs to those hosts come here in absolute form.
// On its own: main([port]).
package com.ixvitec.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendServer {
    /** Host of the image and apk URLs it hands out (plain http, so the proxy setting brings them here). */
    private static final String HOST = "http://api.healthapp.example";
    private static final String[] USER_KEYS = {"UserID", "UserName", "M_Sex", "M_face", "M_card", "M_LeveName",
            "M_Idcard", "M_tel", "M_isCompany"};
    /** Reference ranges checked in a report's details: key, name, low, high, unit. */
    private static final Object[][] RANGES = {{"L_heartRate", "心率", 60, 100, "次/分"},
            {"H_bloodpresure", "收缩压", 90, 139, "mmHg"}, {"L_bloodpresure", "舒张压", 60, 89, "mmHg"},
            {"L_BloodOx", "血氧", 95, 100, "%"}, {"L_BMI", "BMI", 18.5, 23.9, ""},
            {"L_temperature", "体温", 36.0, 37.3, "℃"}, {"L_Respiratoryfrequency", "呼吸", 12, 20, "次/分"}};
    private static HttpServer server;

    private final int pageSize = Integer.getInteger("backend.pageSize", 3);
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JSONObject> news = new ArrayList<>();
    private final Map<String, byte[]> faces = new HashMap<>();
    private int nextReportId;

    private BackendServer() throws IOException {
        String dir = System.getProperty("backend.data", "stubs/data/backend");
        for (Object o : JSON.parseArray(new String(Files.readAllBytes(Paths.get(dir, "users.json")), StandardCharsets.UTF_8))) {
            JSONObject u = (JSONObject) o;
            JSONArray done = u.containsKey("completed") ? u.getJSONArray("completed") : new JSONArray();
            for (Object r : done) {
                ((JSONObject) r).put("id", ++nextReportId);
            }
            u.put("completed", done);
            u.put("pending", new JSONArray());
            users.put(u.getInteger("UserID"), u);
        }
        for (Object o : JSON.parseArray(new String(Files.readAllBytes(Paths.get(dir, "news.json")), StandardCharsets.UTF_8))) {
            JSONObject a = (JSONObject) o;
            a.put("comments", a.containsKey("comments") ? a.getJSONArray("comments") : new JSONArray());
            news.add(a);
        }
    }

    /** Starts the in-process server on a free loopback port (once) and points the app's hosts at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = create(0);
        }
        String port = String.valueOf(port());
        System.setProperty("okgo.server", "http://localhost:" + port);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
        return port();
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Stops the in-process server; the settings are cleared if they still point at it. */
    public static synchronized void stop() {
        if (server != null) {
            if (("http://localhost:" + port()).equals(System.getProperty("okgo.server"))) {
                System.clearProperty("okgo.server");
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = create(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Backend stand-in on http://localhost:" + port + "; run the app with -Dokgo.server=http://localhost:"
                + port + " -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + port);
    }

    private static HttpServer create(int port) throws IOException {
        BackendServer backend = new BackendServer();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", backend::handle);
        s.start();
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // An absolute-form request line (through the proxy setting) still gives the path here.
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) {
                multipart(body, b.group(1), p, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            byte[] image = image(path);
            if (image != null) {
                String guessed = URLConnection.guessContentTypeFromName(path);
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : !path.startsWith("/face/") ? "image/png" : guessed == null ? "application/octet-stream" : guessed);
                send(ex, 200, image);
                return;
            }
            JSONObject reply = api(path, p, files, ex);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files, HttpExchange ex) throws IOException {
        // Form keys are matched ignoring case (the app sends UserID and userid alike).
        String token = p.containsKey("usertoken") ? p.get("usertoken") : p.get("token");
        JSONObject u = users.get(tokens.get(token));
        String uid = p.containsKey("userid") ? p.get("userid") : u == null ? null : u.getString("UserID");
        if (u != null && !u.getString("UserID").equals(uid)) {
            u = null;
        }
        JSONObject invalid = result(-1, "登录已失效，请重新登录", null);
        switch (path) {
            case "/usr/login": {
                JSONObject found = byPhone(p.get("username"));
                if (found == null || !found.getString("PassWord").equals(p.get("userpass"))) {
                    return result(0, "用户名或密码错误", null);
                }
                String issued = UUID.randomUUID().toString().replace("-", "");
                tokens.put(issued, found.getInteger("UserID"));
                ex.getResponseHeaders().add("Set-Cookie", "UserToken=" + issued + "; Path=/");
                return result(1, "登录成功", user(found, issued));
            }
            case "/usr/reg": {
                String phone = p.get("telphone"), ref = p.get("referralcode");
                if (empty(phone) || empty(p.get("password"))) {
                    return result(0, "手机号和密码不能为空", null);
                }
                if (byPhone(phone) != null) {
                    return result(0, "该手机号已注册", null);
                }
                JSONObject referrer = empty(ref) ? null : users.containsKey(toInt(ref)) ? users.get(toInt(ref)) : byPhone(ref);
                if (!empty(ref) && referrer == null) {
                    return result(0, "推荐码不存在", null);
                }
                JSONObject n = new JSONObject();
                n.put("UserID", users.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1);
                n.put("UserName", empty(p.get("truename")) ? phone : p.get("truename"));
                n.put("M_tel", phone);
                n.put("PassWord", p.get("password"));
                n.put("M_Sex", "1");
                n.put("M_LeveName", "普通会员");
                n.put("M_isCompany", "0");
                n.put("Referrer", referrer == null ? null : referrer.getInteger("UserID"));
                n.put("completed", new JSONArray());
                n.put("pending", new JSONArray());
                users.put(n.getInteger("UserID"), n);
                return result(1, "注册成功", user(n, null));
            }
            case "/usr/repwd": {
                JSONObject found = byPhone(p.get("tel"));
                if (found == null) {
                    return result(0, "该手机号未注册", null);
                }
                if (empty(p.get("newpwd"))) {
                    return result(0, "新密码不能为空", null);
                }
                found.put("PassWord", p.get("newpwd"));
                return result(1, "修改成功", null);
            }
            case "/update/version": {
                int v = announcedVersion();
                JSONObject d = new JSONObject();
                d.put("versionCode", v);
                d.put("apkUrl", "http://api.updates.example/apk/iCare" + v + ".apk");
                d.put("appSize", (apk(v).length + 1023) / 1024 + "KB");
                d.put("updateDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                d.put("updateContent", "iCare " + v + "：修复已知问题，提升稳定性。");
                return result(1, "", d);
            }
            case "/my/info":
                return u == null ? invalid : result(1, "", user(u, token));
            case "/usr/changepwd":
                if (u == null) {
                    return invalid;
                }
                if (!u.getString("PassWord").equals(p.get("oldpwd"))) {
                    return result(0, "原密码错误", null);
                }
                if (empty(p.get("newpwd"))) {
                    return result(0, "新密码不能为空", null);
                }
                u.put("PassWord", p.get("newpwd"));
                return result(1, "修改成功", user(u, token));
            case "/my/mod_Info":
                if (u == null) {
                    return invalid;
                }
                if (!empty(p.get("username"))) {
                    u.put("UserName", p.get("username"));
                }
                if (!empty(p.get("m_sex"))) {
                    u.put("M_Sex", p.get("m_sex"));
                }
                return result(1, "修改成功", user(u, token));
            case "/my/Face_image": {
                if (u == null) {
                    return invalid;
                }
                if (!files.containsKey("m_face")) {
                    return result(0, "请选择头像", null);
                }
                String name = p.get("m_face");
                String key = u.getString("UserID") + "/" + (faces.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
                faces.put(key, files.get("m_face"));
                u.put("M_face", HOST + "/face/" + key);
                return result(1, "上传成功", user(u, token));
            }
            case "/health/lsit": {
                if (u == null) {
                    return invalid;
                }
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : news) {
                    if (a.getString("cid").equals(p.get("cid"))) {
                        list.add(article(a, false));
                    }
                }
                list.sort((x, y) -> y.getString("Posttime").compareTo(x.getString("Posttime")));
                return result(1, "", page(list, p, "newslist"));
            }
            case "/health/news":
            case "/health/comment":
            case "/health/AddComment": {
                if (u == null) {
                    return invalid;
                }
                JSONObject a = news.stream().filter(x -> x.getString("ArticleID").equals(p.get("id"))).findFirst().orElse(null);
                if (a == null) {
                    return result(0, "文章不存在", null);
                }
                JSONArray comments = a.getJSONArray("comments");
                if (path.equals("/health/news")) {
                    a.put("Viewcnt", a.getIntValue("Viewcnt") + 1);
                    return result(1, "", article(a, true));
                }
                if (path.equals("/health/AddComment")) {
                    if (empty(p.get("comment"))) {
                        return result(0, "评论内容不能为空", null);
                    }
                    JSONObject c = new JSONObject();
                    c.put("UserID", u.getInteger("UserID"));
                    c.put("articlecomment", p.get("comment").trim());
                    c.put("createtime", now());
                    comments.add(c);
                    return result(1, "评论成功", null);
                }
                List<JSONObject> list = new ArrayList<>();
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JSONObject c = comments.getJSONObject(i), by = users.get(c.getInteger("UserID"));
                    JSONObject out = new JSONObject();
                    out.put("articlecomment", c.getString("articlecomment"));
                    out.put("content", c.getString("articlecomment"));
                    out.put("username", by == null ? "" : by.getString("UserName"));
                    out.put("face", by == null ? null : by.getString("M_face"));
                    out.put("agreen", "0");
                    out.put("disagreen", "0");
                    out.put("commentstate", true);
                    out.put("createtime", c.getString("createtime"));
                    list.add(out);
                }
                return result(1, "", page(list, p, "commentlist"));
            }
            case "/report/prelist":
            case "/report/reportlist": {
                if (u == null) {
                    return invalid;
                }
                List<JSONObject> list = new ArrayList<>();
                for (Object r : u.getJSONArray(path.endsWith("prelist") ? "pending" : "completed")) {
                    list.add((JSONObject) r);
                }
                list.sort((x, y) -> y.getIntValue("id") - x.getIntValue("id"));
                return result(1, "", page(list, p, "reportlist"));
            }
            case "/report/report":
                return u == null ? invalid : details(u, p.get("reportid"));
            case "/examination/all": {
                if (u == null) {
                    return invalid;
                }
                JSONObject flag = new JSONObject();
                String[][] fields = {{"heartrate", "L_heartRate"}, {"h_bloodpresure", "H_bloodpresure"},
                        {"l_bloodpresure", "L_bloodpresure"}, {"bloodox", "L_BloodOx"}, {"bloodviscosity", "L_Bloodviscosity"},
                        {"temperature", "L_temperature"}, {"respiratoryfrequency", "L_Respiratoryfrequency"},
                        {"height", "L_height"}, {"weight", "L_weight"}, {"step", "L_step"}, {"vision", "L_vision"}};
                JSONObject r = new JSONObject();
                for (String[] f : fields) {
                    if (!empty(p.get(f[0]))) {
                        r.put(f[1], p.get(f[0]));
                    }
                }
                flag.put("isreported", !r.isEmpty() || !empty(p.get("bmi")));
                if (!flag.getBooleanValue("isreported")) {
                    return result(0, "没有可提交的体检数据", flag);
                }
                r.put("L_BMI", (int) Math.round(toDouble(p.get("bmi"))));
                r.put("id", ++nextReportId);
                r.put("L_chk_time", now());
                u.getJSONArray("pending").add(r);
                return result(1, "提交成功", flag);
            }
            case "/Share/GetAppSharePara": {
                if (u == null) {
                    return invalid;
                }
                JSONObject sharer = users.get(toInt(p.get("shareid")));
                if (!"1".equals(p.get("typeid")) || sharer == null) {
                    return result(0, "没有可分享的内容", null);
                }
                JSONObject d = new JSONObject();
                d.put("Title", sharer.getString("UserName") + "邀请您使用iCare");
                d.put("ShareUrl", "http://user.share.example/share/" + sharer.getString("UserID"));
                d.put("Cover", "http://user.share.example/Content/assets/images/logo.png");
                return result(1, "", d);
            }
            case "/tream/userlist": {
                if (u == null) {
                    return invalid;
                }
                JSONArray team = new JSONArray();
                for (JSONObject m : users.values()) {
                    if (u.getInteger("UserID").equals(m.getInteger("Referrer"))) {
                        team.add(user(m, null));
                    }
                }
                JSONObject d = new JSONObject();
                d.put("userlist", team);
                return result(1, "", d);
            }
            default:
                return null;
        }
    }

    /** One page (1-based, default 1) of the list under key; the key is left out when the page is empty. */
    private JSONObject page(List<JSONObject> list, Map<String, String> p, String key) {
        int page = empty(p.get("page")) ? 1 : toInt(p.get("page"));
        int from = (page - 1) * pageSize;
        JSONObject d = new JSONObject();
        if (page >= 1 && from < list.size()) {
            d.put(key, new JSONArray(new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)))));
        }
        return d;
    }

    /** data:{report, chk, med}: chk lists the values outside their reference ranges, med one advice per value. */
    private JSONObject details(JSONObject u, String id) {
        JSONObject report = null;
        for (String list : new String[]{"pending", "completed"}) {
            for (Object r : u.getJSONArray(list)) {
                if (String.valueOf(((JSONObject) r).get("id")).equals(id)) {
                    report = (JSONObject) r;
                }
            }
        }
        if (report == null) {
            return result(0, "报告不存在", null);
        }
        StringBuilder disp = new StringBuilder(), normal = new StringBuilder();
        JSONArray med = new JSONArray();
        for (Object[] r : RANGES) {
            double lo = ((Number) r[2]).doubleValue(), hi = ((Number) r[3]).doubleValue();
            normal.append(r[1]).append(' ').append(r[2]).append('-').append(r[3]).append(r[4]).append("；");
            String v = report.getString((String) r[0]);
            if (empty(v) || toDouble(v) >= lo && toDouble(v) <= hi) {
                continue;
            }
            String word = r[1] + (toDouble(v) < lo ? "偏低" : "偏高");
            disp.append(word).append('(').append(v).append(r[4]).append(")；");
            JSONObject advice = new JSONObject();
            advice.put("disp", word + "，建议复测并咨询医生。");
            advice.put("nomoal", r[1] + " " + r[2] + "-" + r[3] + r[4]);
            med.add(advice);
        }
        JSONObject chk = new JSONObject();
        chk.put("disp", disp.length() == 0 ? "各项指标均在参考范围内。" : disp.toString());
        chk.put("nomoal", normal.toString());
        JSONObject medList = new JSONObject();
        medList.put("med", med);
        JSONObject d = new JSONObject();
        d.put("report", report);
        d.put("chk", chk);
        d.put("med", medList);
        return result(1, "", d);
    }

    /** The bytes for an image or apk URL it handed out, else null. */
    private byte[] image(String path) throws IOException {
        if (path.startsWith("/face/")) {
            return faces.get(path.substring(6));
        }
        if (path.startsWith("/wx/img/")) {
            return users.containsKey(toInt(path.substring(8))) ? png(path) : null;
        }
        if (path.equals("/Content/assets/images/logo.png")) {
            return png(path);
        }
        Matcher apk = Pattern.compile("/apk/iCare(\\d+)\\.apk").matcher(path);
        if (apk.matches() && toInt(apk.group(1)) == announcedVersion()) {
            return apk(toInt(apk.group(1)));
        }
        for (JSONObject a : news) {
            if (path.startsWith("/img/") && a.getJSONArray("images").contains(path.substring(5).replace(".png", ""))) {
                return png(path);
            }
        }
        return null;
    }

    private JSONObject article(JSONObject a, boolean withContent) {
        JSONObject n = new JSONObject();
        for (String k : new String[]{"ArticleID", "ArtType", "Title", "Viewcnt", "Posttime"}) {
            n.put(k, a.get(k));
        }
        n.put("AddTime", a.get("Posttime"));
        n.put("Coment", a.getJSONArray("comments").size());
        StringBuilder thumbs = new StringBuilder();
        for (Object img : a.getJSONArray("images")) {
            thumbs.append(thumbs.length() == 0 ? "" : "|").append(HOST).append("/img/").append(img).append(".png");
        }
        n.put("Thumbnail", thumbs.toString());
        if (withContent) {
            n.put("Content", a.get("Content"));
        }
        return n;
    }

    private JSONObject user(JSONObject u, String token) {
        JSONObject d = new JSONObject();
        for (String k : USER_KEYS) {
            d.put(k, u.get(k));
        }
        d.put("Sex", "1".equals(u.getString("M_Sex")) ? 1 : 0);
        d.put("face", u.get("M_face"));
        d.put("card", u.get("M_card"));
        d.put("UserToken", token);
        return d;
    }

    private JSONObject byPhone(String phone) {
        return users.values().stream().filter(u -> u.getString("M_tel").equals(phone)).findFirst().orElse(null);
    }

    private static JSONObject result(int code, String message, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("ResultCode", code);
        r.put("ResultMessage", message);
        r.put("data", data);
        return r;
    }

    /** A solid square whose colour comes from the path, so that each image can be told apart. */
    private static byte[] png(String path) throws IOException {
        // Every image URL it serves, whether an article picture, a share logo or a user page
        // image, comes back as a generated 96x96 single-colour PNG rather than real picture
        // content.
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package for a version: a zip holding its version code. */
    private static byte[] apk(int version) throws IOException {
        // The reply is a small zip holding only one text entry, not an installable Android package
        // like the one a real update server sends. Entry time 0 keeps the bytes the same for a
        // given version, so the appSize that /update/version reports matches this download.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("versionCode.txt");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8").toLowerCase(),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to p; a file part puts its bytes in files and its file name in p. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        for (int i = s.indexOf(delim); i >= 0 && !s.startsWith("--", i + delim.length()); ) {
            int head = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + delim, head);
            if (head < 0 || next < 0) {
                break;
            }
            String headers = s.substring(i, head);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, head + 4, next);
            if (name.find()) {
                String key = name.group(1).toLowerCase();
                if (file.find()) {
                    files.put(key, content);
                    p.put(key, new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    p.put(key, new String(content, StandardCharsets.UTF_8));
                }
            }
            i = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The version the update check announces: the app's own (1) unless backend.versionCode says otherwise. */
    private static int announcedVersion() {
        return Integer.getInteger("backend.versionCode", 1);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
