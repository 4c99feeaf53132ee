// Stand-in for the app's backend servers (main API, file upload, the two door-lock servers, the partner
// OAuth server and file downloads), started in-process on 127.0.0.1 by the tests. Test scope only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    interface Route { Object run(Q q) throws Exception; }
    record Raw(String type, byte[] body) {}

    static final class User {
        String id, mobile, password, nickName = "", icon = "", token, current = "", house = "";
        final Set<String> follows = new LinkedHashSet<>(), houses = new LinkedHashSet<>();
    }

    /** A topic or an activity. */
    static final class Post {
        String id, communityId, typeId, title, content, address, mobile;
        long time = System.currentTimeMillis(), start, end;
        int browse;
        User user;
        List<String> images = new ArrayList<>();
        final List<JSONObject> comments = new ArrayList<>(), applys = new ArrayList<>();
        final Set<String> praisers = new HashSet<>();
    }

    static final class Q {
        final String path;
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final byte[] body;
        JSONObject json;
        User user;

        Q(HttpExchange ex, String path) throws Exception {
            this.ex = ex;
            this.path = path;
            body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            form(ex.getRequestURI().getRawQuery());
            if (ct.contains("json")) {
                json = new JSONObject(new String(body, UTF_8));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) { String k = it.next(); p.put(k, json.optString(k)); }
            } else if (!ct.contains("multipart")) form(new String(body, UTF_8));
        }

        void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        /** A parameter, "" when missing or sent as "null". */
        String p(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return def; }
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JSONObject>> seed = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), resetTokens = new HashMap<>(), captchas = new HashMap<>(), pay = new HashMap<>();
    private final List<Post> topics = new ArrayList<>(), acts = new ArrayList<>();
    private final List<JSONObject> openRecords = new ArrayList<>();
    private final SecureRandom rnd = new SecureRandom();
    private final KeyPair rsa;
    private String lastCaptcha;
    private int seq;

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    private StubServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        rsa = g.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        loadSeed();
        for (JSONObject o : rows("user")) {
            User u = newUser(o.getString("mobile"), o.getString("password"));
            u.nickName = o.getString("nickName");
            u.follows.addAll(list(o.getString("communities")));
            u.houses.addAll(list(o.getString("houses")));
            u.current = u.follows.isEmpty() ? "" : u.follows.iterator().next();
            u.house = u.houses.isEmpty() ? "" : u.houses.iterator().next();
        }
        for (JSONObject o : rows("pay")) pay.put(o.getString("key"), o.getString("value"));
        for (JSONObject o : rows("image")) files.put(o.getString("name"), png(o.getString("label"), false));
        files.put("ljh.apk", apk());
        routes();
        http.createContext("/", this::handle);
        http.start();
    }

    private void loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.txt");
        if (in == null) in = new FileInputStream("stubs/server/stubserver/seed.txt");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            String[] fields = null;
            List<JSONObject> rows = null;
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("@")) {
                    String[] h = line.substring(1).split("\\s+", 2);
                    fields = h[1].split("\\|");
                    seed.put(h[0], rows = new ArrayList<>());
                    continue;
                }
                String[] v = line.replace("{base}", url()).split("\\|", -1);
                JSONObject o = new JSONObject();
                for (int i = 0; i < fields.length; i++) with(o, fields[i], i < v.length ? v[i] : "");
                rows.add(o);
            }
        }
    }

    private List<JSONObject> rows(String kind) { return seed.getOrDefault(kind, List.of()); }

    private JSONObject find(String kind, String field, String value) {
        for (JSONObject o : rows(kind)) if (o.optString(field).equals(value)) return o;
        return null;
    }

    private static List<String> list(String s) { return s.isEmpty() ? List.of() : Arrays.asList(s.split(",")); }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        Object res;
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Q q = new Q(ex, path);
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                res = b == null ? null : new Raw(Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), b);
            } else {
                Route r = routes.get(path);
                res = r == null ? null : call(r, q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = new Raw("text/plain", String.valueOf(e).getBytes(UTF_8));
            code = 500;
        }
        if (res == null) {
            res = new Raw("text/plain", "Not Found".getBytes(UTF_8));
            code = 404;
        }
        Raw raw = res instanceof Raw r ? r : new Raw("application/json;charset=UTF-8", res.toString().getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(code, raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(raw.body()); }
    }

    private synchronized Object call(Route r, Q q) throws Exception {
        q.user = tokens.get(q.p("token"));
        if (q.path.startsWith("/api/") && q.path.contains("/st/") && q.user == null) return expired();
        return r.run(q);
    }

    private void api(String path, Route r) { routes.put("/api/" + path, r); }

    private void lock(String path, Route r) { routes.put("/lock/api/v1/locker_relations/" + path, r); }

    static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok(String msg, Object data) { return j("status", "1", "message", msg, "data", data); }

    static JSONObject ok(String msg) { return ok(msg, ""); }

    static JSONObject fail(String msg) { return j("status", "0", "message", msg, "data", ""); }

    static JSONObject expired() { return j("status", "-1", "message", "登录已过期，请重新登录", "data", ""); }

    /** Lock-server envelope. */
    static JSONObject lk(String status, String msg) { return j("status", status, "msg", msg); }

    static <T> List<T> page(List<T> all, int no, int size) {
        int from = Math.min(all.size(), (no - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> List<T> page(List<T> all, Q q) { return page(all, Math.max(1, q.i("pageNo", 1)), Math.max(1, q.i("pageSize", 10))); }

    static JSONObject pageObj(List<JSONObject> all, int no, int size) {
        return j("count", all.size(), "pageNo", no, "pageSize", size, "list", new JSONArray(page(all, no, size)));
    }

    static JSONObject pageObj(List<JSONObject> all, Q q) { return pageObj(all, Math.max(1, q.i("pageNo", 1)), Math.max(1, q.i("pageSize", 10))); }

    private String tok() { return new BigInteger(128, rnd).toString(16); }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t)); }

    static String fmt(long t) { return fmt(t, "yyyy-MM-dd HH:mm"); }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    // ---- crypto, images, files ----

    /** Decrypts the lower-case hex of an RSA/ECB/PKCS1Padding ciphertext; null if it is not one. */
    private String decrypt(String hex) {
        try {
            byte[] b = new BigInteger(hex, 16).toByteArray();
            byte[] block = new byte[(((RSAPublicKey) rsa.getPublic()).getModulus().bitLength() + 7) / 8];
            int n = Math.min(b.length, block.length);
            System.arraycopy(b, b.length - n, block, block.length - n, n);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(block), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String aliSign(String content) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(rsa.getPrivate());
        s.update(content.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private boolean aliVerify(String content, String sign) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(rsa.getPublic());
            s.update(content.getBytes(UTF_8));
            return s.verify(Base64.getDecoder().decode(sign.contains("%") ? URLDecoder.decode(sign, UTF_8) : sign));
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] png(String text, boolean noise) throws IOException {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F5F8));
        g.fillRect(0, 0, 120, 48);
        Random r = new Random();
        for (int i = 0; noise && i < 8; i++) {
            g.setColor(new Color(r.nextInt(0xFFFFFF)));
            g.drawLine(r.nextInt(120), r.nextInt(48), r.nextInt(120), r.nextInt(48));
        }
        g.setColor(new Color(0x2B5A8C));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, noise ? 30 : 20));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (120 - fm.stringWidth(text)) / 2, (48 + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The downloadable package of the latest version: a zip naming the version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            for (JSONObject v : rows("version")) z.write((v.optString("appName") + " " + v.optString("version") + "\n").getBytes(UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** The files of a multipart body (parts with a filename or a Content-Type): name -> bytes. */
    static List<Map.Entry<String, byte[]>> multipart(Q q) {
        List<Map.Entry<String, byte[]>> out = new ArrayList<>();
        String ct = String.valueOf(q.ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return out;
        String data = "\r\n" + new String(q.body, ISO_8859_1), delim = "\r\n--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        for (int pos = data.indexOf(delim); pos >= 0 && !data.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length() + 2, next = data.indexOf(delim, start), body = data.indexOf("\r\n\r\n", start);
            if (next < 0 || body < 0) break;
            String head = new String(data.substring(start, body).getBytes(ISO_8859_1), UTF_8);
            int fi = head.indexOf("filename=\"");
            if (fi >= 0 || head.toLowerCase(Locale.ROOT).contains("content-type:"))
                out.add(Map.entry(fi < 0 ? "" : head.substring(fi + 10, head.indexOf('"', fi + 10)), data.substring(body + 4, next).getBytes(ISO_8859_1)));
            pos = next;
        }
        return out;
    }

    // ---- data views ----

    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = "u" + (++seq);
        u.mobile = mobile;
        u.password = password;
        users.put(mobile, u);
        return u;
    }

    private String login(User u) {
        tokens.remove(u.token);
        tokens.put(u.token = tok(), u);
        return u.token;
    }

    static String name(User u) { return u.nickName.isEmpty() ? u.mobile : u.nickName; }

    private String communityName(String id) {
        JSONObject c = find("community", "communityId", id);
        return c == null ? "" : c.optString("communityName");
    }

    private JSONObject community(JSONObject c, User u) {
        JSONObject city = find("city", "id", c.optString("cityId"));
        return j("communityId", c.optString("communityId"), "cityName", city == null ? "" : city.optString("name"),
                "communityAddress", c.optString("communityAddress"), "communityName", c.optString("communityName"),
                "attentionStatus", u != null && u.follows.contains(c.optString("communityId")) ? "1" : "0",
                "communityPhoneNumber", c.optString("communityPhoneNumber"));
    }

    private JSONObject communities(List<JSONObject> all, List<JSONObject> shown, User u) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : shown) a.put(community(c, u));
        return ok("查询成功", a).put("totall", all.size());
    }

    private JSONObject userData(User u) {
        return j("mobile", u.mobile, "token", u.token, "attentionCommunityId", u.current, "attentionCommunityName", communityName(u.current));
    }

    static JSONObject copy(JSONObject src, String... keys) {
        JSONObject o = j();
        for (String k : keys) with(o, k, src.optString(k));
        return o;
    }

    static JSONObject with(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String mask(String name) { return name.length() <= 1 ? "*" : "*".repeat(name.length() - 1) + name.charAt(name.length() - 1); }

    private JSONObject houseItem(JSONObject h, User u) {
        JSONObject c = find("community", "communityId", h.optString("communityId"));
        JSONObject city = c == null ? null : find("city", "id", c.optString("cityId"));
        return j("buildingNo", h.optString("buildingNum"), "cellNo", h.optString("buildingCell"), "city", city == null ? "" : city.optString("name"),
                "communityId", h.optString("communityId"), "communityName", communityName(h.optString("communityId")), "houseId", h.optString("houseId"),
                "idCard", "", "partitionl", h.optString("partitionl"), "releFlag", u.house.equals(h.optString("houseId")) ? "Y" : "N",
                "roomNo", h.optString("roomNumber"), "sourceSystem", h.optString("sourceSystem"), "sourceSystemId", h.optString("sourceSystemId"));
    }

    private JSONArray images(Post t) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < t.images.size(); i++)
            a.put(j("id", t.id + "-" + (i + 1), "topicId", t.id, "url", t.images.get(i), "breviaryUrl", t.images.get(i)));
        return a;
    }

    private String tagName(String id) {
        JSONObject t = find("tag", "id", id);
        return t == null ? "" : t.optString("tagName");
    }

    private JSONObject topic(Post t, User viewer) {
        JSONObject c = find("community", "communityId", t.communityId);
        return j("id", t.id, "topicAddress", c == null ? "" : c.optString("communityAddress"), "communityName", communityName(t.communityId),
                "topicContent", t.content, "publishTime", t.time, "showTime", fmt(t.time), "publisher", name(t.user), "typeName", tagName(t.typeId),
                "commentNum", t.comments.size(), "praiseNum", t.praisers.size(), "userIcon", t.user.icon,
                "praiseFlag", viewer != null && t.praisers.contains(viewer.id), "images", images(t));
    }

    private JSONObject act(Post a) {
        return j("id", a.id, "activityTitle", a.title, "activityContent", a.content, "showTime", fmt(a.time), "startTime", String.valueOf(a.start),
                "endTime", String.valueOf(a.end), "activityMobile", a.mobile, "activityAddress", a.address, "browseNum", String.valueOf(a.browse),
                "publisher", name(a.user), "typeName", tagName(a.typeId), "commentNum", a.comments.size(), "applyNum", a.applys.size(),
                "userIcon", a.user.icon, "images", images(a));
    }

    static Post post(List<Post> all, String id) {
        for (Post p : all) if (p.id.equals(id)) return p;
        return null;
    }

    static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    private JSONObject comment(Post t, Q q, String idKey) {
        JSONObject reply = null;
        for (JSONObject c : t.comments) if (!q.p("replyId").isEmpty() && c.optString("id").equals(q.p("replyId"))) reply = c;
        JSONObject c = j("id", "c" + (++seq), "createTime", fmt(System.currentTimeMillis()), idKey, t.id, "userId", q.user.id, "userName", name(q.user),
                "userIcon", q.user.icon, "replyId", q.p("replyId"), "replyer", reply == null ? "" : reply.optString("userName"), "content", q.p("content"));
        return idKey.equals("topicId") ? c : with(c, "topicId", t.id);
    }

    private boolean canOpen(User u, JSONObject device) {
        for (String h : list(device.optString("houses"))) if (u.houses.contains(h)) return true;
        return false;
    }

    static int cmpVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- routes ----

    private void routes() {
        // accounts
        api("common/getRsaPublicKey", q -> {
            RSAPublicKey k = (RSAPublicKey) rsa.getPublic();
            return ok("查询成功", j("modulus", k.getModulus().toString(16), "exponent", k.getPublicExponent().toString(16)));
        });
        api("common/sms/sendSms", q -> {
            String mobile = q.p("mobile");
            if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
            if (q.p("type").equals("register") && users.containsKey(mobile)) return fail("该手机号已注册");
            if (!q.p("type").equals("register") && !users.containsKey(mobile)) return fail("该手机号未注册");
            String code = digits(6);
            smsCodes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return ok("验证码已发送");
        });
        api("user/appuser/register", q -> {
            String mobile = q.p("mobile"), pwd = decrypt(q.p("password"));
            if (users.containsKey(mobile)) return fail("该手机号已注册");
            if (q.p("smsValidationCode").isEmpty() || !q.p("smsValidationCode").equals(smsCodes.get(mobile))) return fail("短信验证码错误");
            if (pwd == null || pwd.isEmpty()) return fail("密码格式不正确");
            smsCodes.remove(mobile);
            User u = newUser(mobile, pwd);
            login(u);
            return ok("注册成功", userData(u));
        });
        api("user/appuser/login", q -> {
            User u = users.get(q.p("mobile"));
            if (u == null || !u.password.equals(decrypt(q.p("password")))) return fail("手机号或密码错误");
            login(u);
            return ok("登录成功", userData(u));
        });
        api("user/appuser/getImgValidationCode", q -> {
            StringBuilder code = new StringBuilder();
            while (code.length() < 4) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
            String devid = q.ex.getRequestHeaders().getFirst("devid");
            captchas.put(String.valueOf(devid), lastCaptcha = code.toString());
            System.out.println("Captcha code for " + devid + ": " + code);
            return new Raw("image/png", png(lastCaptcha, true));
        });
        api("user/appuser/imgValidationCode", q -> {
            String key = String.valueOf(q.ex.getRequestHeaders().getFirst("devid")), want = captchas.getOrDefault(key, lastCaptcha);
            if (want == null || !want.equalsIgnoreCase(q.p("validateCode"))) return fail("图片验证码错误");
            if (!users.containsKey(q.p("mobile"))) return fail("该手机号未注册");
            captchas.remove(key);
            if (want.equals(lastCaptcha)) lastCaptcha = null;
            return ok("验证成功");
        });
        api("user/appuser/checkSmsValidationCode", q -> {
            String mobile = q.p("mobile");
            if (q.p("smsValidationCode").isEmpty() || !q.p("smsValidationCode").equals(smsCodes.get(mobile))) return fail("短信验证码错误");
            smsCodes.remove(mobile);
            String t = tok();
            resetTokens.put(mobile, t);
            return ok("验证成功", j("updatePasswordToken", t));
        });
        api("user/appuser/forgetPassword", q -> {
            String mobile = q.p("mobile"), pwd = decrypt(q.p("password"));
            User u = users.get(mobile);
            if (u == null || q.p("updatePasswordToken").isEmpty() || !q.p("updatePasswordToken").equals(resetTokens.get(mobile))) return fail("验证码已失效");
            if (pwd == null || pwd.isEmpty()) return fail("密码格式不正确");
            resetTokens.remove(mobile);
            u.password = pwd;
            return ok("密码修改成功");
        });
        api("user/st/appuser/updatePassword", q -> {
            String pwd = decrypt(q.p("password"));
            if (!q.user.password.equals(decrypt(q.p("oldPassword")))) return fail("原密码错误");
            if (pwd == null || pwd.isEmpty()) return fail("密码格式不正确");
            q.user.password = pwd;
            return ok("密码修改成功");
        });
        api("user/st/appuser/updateUser", q -> {
            if (q.p("nickName").isEmpty()) return fail("昵称不能为空");
            q.user.nickName = q.p("nickName");
            return ok("修改成功");
        });
        api("user/st/appuser/uploadIcon", q -> {
            if (q.p("userIcon").isEmpty()) return fail("头像不能为空");
            q.user.icon = q.p("userIcon");
            return ok("头像修改成功");
        });
        api("user/st/appuser/getAppUserInfo", q -> ok("查询成功", j("id", q.user.id, "userName", q.user.mobile,
                "userType", q.user.houses.isEmpty() ? "0" : "1", "userIcon", q.user.icon, "nickName", q.user.nickName, "twoCode", "", "email", "")));
        api("user/appuser/checkUserToken", q -> q.user == null ? expired() : ok("token有效"));

        // communities
        api("user/attentionCommunityUser/findCommunityList", q -> communities(rows("community"), page(rows("community"), q), q.user));
        api("user/attentionCommunityUser/findCommunityByLikeCommunityName", q -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject c : rows("community")) if (c.optString("communityName").contains(q.p("communityName"))) hits.add(c);
            return communities(hits, hits, q.user);
        });
        api("user/attentionCommunityUser/findCommunityByCommunityId", q -> {
            JSONObject c = find("community", "communityId", q.p("id"));
            return c == null ? fail("小区不存在") : ok("查询成功", community(c, q.user));
        });
        api("user/attentionCommunityUser/nearbyCommunity", q -> {
            double lon = Double.parseDouble(q.p("longitude").isEmpty() ? "0" : q.p("longitude")), lat = Double.parseDouble(q.p("latitude").isEmpty() ? "0" : q.p("latitude"));
            JSONObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JSONObject c : rows("community")) {
                double dx = (c.getDouble("longitude") - lon) * Math.cos(Math.toRadians(lat)), dy = c.getDouble("latitude") - lat, d = dx * dx + dy * dy;
                if (d < bestD) { bestD = d; best = c; }
            }
            return best == null ? fail("附近没有小区") : ok("查询成功", copy(best, "communityId", "communityName", "communityAddress"));
        });
        api("user/community/communityListByCity", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : rows("community")) if (c.optString("cityId").equals(q.p("city"))) a.put(j("id", c.optString("communityId"), "communityname", c.optString("communityName")));
            return ok("查询成功", a);
        });
        api("common/sys/area/areaList", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : rows("city")) a.put(copy(c, "id", "code", "name"));
            return ok("查询成功", a);
        });
        api("user/st/attentionCommunityUser/attentionCommunity", q -> {
            if (find("community", "communityId", q.p("communityId")) == null) return fail("小区不存在");
            q.user.follows.add(q.user.current = q.p("communityId"));
            return ok("关注成功");
        });
        api("user/st/attentionCommunityUser/attentionByLogin", q -> {
            int n = 0;
            for (String id : list(q.p("communityIds"))) {
                if (find("community", "communityId", id) == null) continue;
                q.user.follows.add(id);
                if (q.user.current.isEmpty()) q.user.current = id;
                n++;
            }
            return n == 0 ? fail("小区不存在") : ok("关注成功");
        });
        api("user/st/attentionCommunityUser/updateAttention", q -> {
            if (!q.user.follows.contains(q.p("communityId"))) return fail("未关注该小区");
            q.user.current = q.p("communityId");
            return ok("切换成功");
        });
        api("user/st/attentionCommunityUser/cancelAttention", q -> {
            if (!q.user.follows.remove(q.p("communityId"))) return fail("未关注该小区");
            if (q.user.current.equals(q.p("communityId"))) q.user.current = q.user.follows.isEmpty() ? "" : q.user.follows.iterator().next();
            return ok("取消关注成功");
        });
        api("user/st/attentionCommunityUser/findList", q -> {
            List<JSONObject> mine = new ArrayList<>();
            for (String id : q.user.follows) mine.add(find("community", "communityId", id));
            return communities(mine, mine, q.user);
        });
        api("user/cms/noticeObject", q -> {
            JSONObject last = null;
            for (JSONObject n : rows("notice")) if (n.optString("communityId").equals(q.p("communityId"))) last = n;
            return last == null ? fail("暂无公告") : ok("查询成功", copy(last, "articleId", "content", "createTime", "title"));
        });
        api("common/appconfig/appConfig/getOwnerFunctions", q -> {
            if (find("community", "communityId", q.p("communityId")) == null) return fail("小区不存在");
            JSONObject data = j("publich", new JSONArray(), "interior", new JSONArray(), "exterior", new JSONArray());
            for (JSONObject f : rows("function"))
                if (f.optString("communityId").equals(q.p("communityId"))) data.getJSONArray(f.optString("functionType")).put(func(f));
            return ok("查询成功", data);
        });
        api("common/appconfig/appConfig/checkFunctionOwner", q -> {
            for (JSONObject f : rows("function"))
                if (f.optString("communityId").equals(q.p("communityId")) && f.optString("functionSort").equals(q.p("functionSort"))) return ok("查询成功", func(f));
            return fail("该小区暂未开通此功能");
        });
        api("user/base/businessPromotionSettings", q -> {
            JSONObject b = find("promotion", "blockLocation", q.p("blockLocation"));
            if (b == null) return fail("暂无推广信息");
            JSONObject d = copy(b, "blockLocation", "blockName", "businessType", "imagePathOne", "imagePathTwo", "imagePathThree", "searchOne", "searchTwo",
                    "searchThree", "templateModel", "updateTime", "loginStatus", "relevanceStatus");
            return ok("查询成功", d.put("state", "1").put("imagePathOneReduce", b.optString("imagePathOne"))
                    .put("imagePathTwoReduce", b.optString("imagePathTwo")).put("imagePathThreeReduce", b.optString("imagePathThree")));
        });

        // topics and activities
        api("user/classifytag/findAllTagList", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : rows("tag")) if (t.optString("belongModel").equals(q.p("belongModel"))) a.put(copy(t, "id", "tagName", "belongModel"));
            return ok("查询成功", a);
        });
        Route topicList = q -> {
            List<JSONObject> all = new ArrayList<>();
            for (Post t : newestFirst(topics)) all.add(topic(t, q.user));
            return ok("查询成功", pageObj(all, q));
        };
        api("user/neighborhood/allTopicList", topicList);
        api("user/st/neighborhood/allTopicList", topicList);
        Route topicView = q -> {
            Post t = post(topics, q.p("id"));
            if (t == null) return fail("话题不存在");
            return ok("查询成功", topic(t, q.user).put("comments", pageObj(newestFirst(t.comments), 1, 10)));
        };
        api("user/neighborhood/topicView", topicView);
        api("user/st/neighborhood/topicView", topicView);
        api("user/st/neighborhood/publishTopic", q -> {
            Post t = new Post();
            t.communityId = q.p("communityId").isEmpty() ? q.user.current : q.p("communityId");
            if (find("community", "communityId", t.communityId) == null) return fail("请先选择小区");
            t.images = list(q.p("urls"));
            if (q.p("topicContent").isEmpty() && t.images.isEmpty()) return fail("内容不能为空");
            t.id = "tp" + (++seq);
            t.user = q.user;
            t.typeId = q.p("typeId");
            t.content = q.p("topicContent");
            topics.add(t);
            return ok("发布成功");
        });
        api("user/st/neighborhood/topicComment", q -> {
            Post t = post(topics, q.p("topicId"));
            if (t == null) return fail("话题不存在");
            if (q.p("content").isEmpty()) return fail("评论内容不能为空");
            t.comments.add(comment(t, q, "topicId"));
            return ok("评论成功");
        });
        api("user/neighborhood/topicCommentList", q -> {
            Post t = post(topics, q.p("topicId"));
            return t == null ? fail("话题不存在") : ok("查询成功", pageObj(newestFirst(t.comments), q));
        });
        // the app raises the count by one on every success, so a topic is praised once per user
        api("user/st/neighborhood/topicPraise", q -> {
            Post t = post(topics, q.p("topicId"));
            if (t == null) return fail("话题不存在");
            return t.praisers.add(q.user.id) ? ok("点赞成功") : fail("您已经赞过了");
        });
        api("user/neighborhood/allActivityList", q -> {
            List<JSONObject> all = new ArrayList<>();
            for (Post a : newestFirst(acts)) all.add(act(a));
            return ok("查询成功", pageObj(all, q));
        });
        Route actView = q -> {
            Post a = post(acts, q.p("id"));
            if (a == null) return fail("活动不存在");
            a.browse++;
            boolean applied = false;
            for (JSONObject ap : a.applys) applied |= q.user != null && ap.optString("userId").equals(q.user.id);
            List<JSONObject> applys = new ArrayList<>();
            for (JSONObject ap : a.applys) applys.add(copy(ap, "id", "activityId", "userName", "userIcon", "phone"));
            return ok("查询成功", act(a).put("comments", pageObj(newestFirst(a.comments), 1, 10)).put("applys", pageObj(applys, 1, 10)).put("applyFlag", applied));
        };
        api("user/neighborhood/activityView", actView);
        api("user/st/neighborhood/activityView", actView);
        api("user/st/neighborhood/publishActivity", q -> {
            Post a = new Post();
            if (q.p("activityTitle").isEmpty()) return fail("活动标题不能为空");
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                a.start = f.parse(q.p("startTime")).getTime();
                a.end = f.parse(q.p("endTime")).getTime();
            } catch (java.text.ParseException e) {
                return fail("活动时间格式不正确");
            }
            if (a.end < a.start) return fail("结束时间不能早于开始时间");
            a.id = "ac" + (++seq);
            a.user = q.user;
            a.typeId = q.p("typeId");
            a.title = q.p("activityTitle");
            a.content = q.p("activityContent");
            a.address = q.p("activityAddress");
            a.mobile = q.p("activityMobile");
            a.images = list(q.p("urls"));
            acts.add(a);
            return ok("发布成功");
        });
        api("user/st/neighborhood/activityComment", q -> {
            Post a = post(acts, q.p("activityId"));
            if (a == null) return fail("活动不存在");
            if (q.p("content").isEmpty()) return fail("评论内容不能为空");
            a.comments.add(comment(a, q, "activityId"));
            return ok("评论成功");
        });
        api("user/neighborhood/activityCommentList", q -> {
            Post a = post(acts, q.p("activityId"));
            return a == null ? fail("活动不存在") : ok("查询成功", pageObj(newestFirst(a.comments), q));
        });
        api("user/st/neighborhood/activityApply", q -> {
            Post a = post(acts, q.p("activityId"));
            if (a == null) return fail("活动不存在");
            if (!q.p("phone").matches("1\\d{10}")) return fail("手机号格式不正确");
            for (JSONObject ap : a.applys) if (ap.optString("userId").equals(q.user.id)) return fail("您已报名该活动");
            a.applys.add(j("id", "ap" + (++seq), "activityId", a.id, "userId", q.user.id, "userName", name(q.user), "userIcon", q.user.icon, "phone", q.p("phone")));
            return ok("报名成功");
        });

        // houses
        api("user/base/baseHouse/getRoomNumber", q -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject h : rows("house"))
                if (h.optString("communityId").equals(q.p("communityId"))
                        && (h.optString("buildingNum") + h.optString("buildingCell") + h.optString("roomNumber")).contains(q.p("houseAddress")))
                    hits.add(with(copy(h, "buildingCell", "buildingNum", "roomNumber", "houseId"), "userNameTip", mask(h.optString("owner"))));
            return ok("查询成功", new JSONArray(page(hits, q))).put("totall", hits.size());
        });
        api("user/st/base/house/relevanceHouseByUserName", q -> {
            JSONObject h = find("house", "houseId", q.p("houseId"));
            if (h == null) return fail("房屋不存在");
            if (!h.optString("owner").equals(q.p("userName"))) return fail("业主姓名不正确");
            if (!q.user.houses.add(h.optString("houseId"))) return fail("您已关联该房屋");
            if (q.user.house.isEmpty()) q.user.house = h.optString("houseId");
            return ok("关联成功");
        });
        api("user/st/base/house/houseList", q -> {
            JSONArray a = new JSONArray();
            for (String id : q.user.houses) {
                JSONObject h = find("house", "houseId", id);
                if (q.p("communityId").isEmpty() || h.optString("communityId").equals(q.p("communityId"))) a.put(houseItem(h, q.user));
            }
            return ok("查询成功", a);
        });
        api("user/st/base/house/selectHouseByUserName", q -> {
            if (!q.user.houses.contains(q.p("houseId"))) return fail("未关联该房屋");
            q.user.house = q.p("houseId");
            return ok("切换成功");
        });
        api("user/st/base/house/getUserNameTip", q -> {
            JSONObject h = find("house", "houseId", q.p("houseId"));
            return h == null ? fail("房屋不存在") : ok("查询成功", j("userNameTip", mask(h.optString("owner"))));
        });

        // goods and versions
        api("user/ec/goods/bizGoods/list", q -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject g : rows("goods"))
                if (q.p("goodsType").isEmpty() || g.optString("goodsType").equals(q.p("goodsType")))
                    hits.add(copy(g, "id", "goodsSn", "goodsName", "goodsImage", "goodsSkuId").put("marketPrice", g.getDouble("marketPrice")).put("sumNumber", g.getInt("sumNumber")));
            return ok("查询成功", new JSONArray(page(hits, q))).put("totall", hits.size());
        });
        // the cart is filled in the H5 shop, not through this API, so it holds nothing here
        api("user/st/ec/goods/bizCart/listCartNum", q -> ok("查询成功").put("totall", 0));
        api("user/appdownload/appDownload/getLastVersionAppInfo", q -> {
            for (JSONObject v : rows("version"))
                if (v.optString("appName").equals(q.p("appName")) && v.optString("appType").equals(q.p("appType")))
                    return ok("查询成功", j("version", v.optString("version"), "url", url() + "files/ljh.apk", "appContent", v.optString("appContent"),
                            "ismupdatel", v.optString("ismupdatel"), "versionFlag", cmpVersion(q.p("version"), v.optString("version")) < 0 ? "Y" : "N"));
            return fail("暂无版本信息");
        });

        // payments: orders are signed and looked up, but nothing is ever paid
        api("user/st/aliPayment/getAliConfig", q -> ok("查询成功", j("partner", pay.get("aliPartner"), "seller", pay.get("aliSeller"), "notifyUrl", pay.get("aliNotifyUrl"))));
        api("user/st/aliPayment/sign", q -> q.p("content").isEmpty() ? fail("签名内容不能为空")
                : ok("签名成功", j("preSignStr", q.p("content"), "signResult", URLEncoder.encode(aliSign(q.p("content")), UTF_8))));
        api("user/st/aliPayment/serverSign", q -> {
            if (q.p("orderNumber").isEmpty()) return fail("订单号不能为空");
            String pre = "partner=\"" + pay.get("aliPartner") + "\"&seller_id=\"" + pay.get("aliSeller") + "\"&out_trade_no=\"" + q.p("orderNumber")
                    + "\"&subject=\"社区生活订单\"&body=\"" + q.p("orderNumber") + "\"&notify_url=\"" + pay.get("aliNotifyUrl")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return ok("签名成功", j("preSignStr", pre, "signResult", URLEncoder.encode(aliSign(pre), UTF_8)));
        });
        api("user/st/aliPayment/tradeQuery", q -> q.p("outTradeNo").isEmpty() ? fail("订单号不能为空")
                : ok("查询成功", j("result_code", "WAIT_BUYER_PAY", "return_msg", "交易创建，等待买家付款")));
        api("user/st/aliPayment/verify", q -> aliVerify(q.p("content"), q.p("sign")) ? ok("验签成功") : fail("验签失败"));
        api("user/st/wxPayment/wxNewPay", q -> {
            if (q.p("outTradeNo").isEmpty()) return fail("订单号不能为空");
            if (q.i("totalFee", 0) <= 0) return fail("订单金额不正确");
            TreeMap<String, String> m = new TreeMap<>(Map.of("appid", pay.get("wxAppId"), "partnerid", pay.get("wxPartnerId"), "prepayid", "wx" + tok(),
                    "noncestr", tok(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay"));
            StringBuilder s = new StringBuilder();
            m.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
            JSONObject d = new JSONObject(m);
            return ok("下单成功", d.put("sign", md5(s + "key=" + pay.get("wxKey")).toUpperCase(Locale.ROOT)));
        });
        api("user/st/wxPayment/orderQuery", q -> fail("订单未支付"));

        // file upload and the partner OAuth server
        routes.put("/fileupload/uploadApi", q -> {
            JSONArray a = new JSONArray();
            for (Map.Entry<String, byte[]> f : multipart(q)) {
                String n = f.getKey(), name = tok() + (n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "");
                files.put(name, f.getValue());
                a.put(j("imgUrl", url() + "files/" + name, "showImgUrl", url() + "files/" + name));
            }
            return a.length() == 0 ? fail("没有上传文件") : ok("上传成功", a);
        });
        routes.put("/oauth/token", q -> {
            if (!q.p("grant_type").equals("password")) return j("error", "unsupported_grant_type", "error_description", "不支持的授权类型");
            if (q.p("username").isEmpty() || !md5(q.p("username")).equals(q.p("password"))) return j("error", "invalid_grant", "error_description", "用户名或密码错误");
            return j("access_token", tok(), "token_type", "bearer", "refresh_token", tok(), "expires_in", 7200, "scope", "read write");
        });

        // door-lock server (JSON bodies)
        lock("search_keys", q -> {
            User u = users.get(q.p("mobile"));
            if (u == null) return lk("0", "用户不存在");
            JSONArray want = q.json.optJSONArray("house_list"), devs = new JSONArray();
            Set<String> ids = new HashSet<>();
            for (int i = 0; want != null && i < want.length(); i++) ids.add(want.optString(i));
            Set<String> sns = new HashSet<>();
            for (String id : u.houses) {
                JSONObject h = find("house", "houseId", id);
                if (want != null && !ids.contains(h.optString("sourceSystemId"))) continue;
                for (JSONObject d : rows("device"))
                    if (list(d.optString("houses")).contains(id) && sns.add(d.optString("sn"))) {
                        String key = d.optString("key") + ",1," + u.mobile; // eKey: key, verified level, identity
                        devs.put(with(copy(d, "sn", "mac", "name"), "key", Base64.getEncoder().encodeToString(key.getBytes(UTF_8))));
                    }
            }
            return lk("1", "查询成功").put("dev_list", devs);
        });
        lock("open_records", q -> {
            if (find("device", "sn", q.p("sn")) == null || !users.containsKey(q.p("mobile"))) return lk("0", "设备或用户不存在");
            openRecords.add(j("sn", q.p("sn"), "mobile", q.p("mobile"), "result", q.p("result"),
                    "date", q.p("date").isEmpty() ? fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : q.p("date")));
            return lk("1", "记录成功");
        });
        lock("temporary_password", q -> {
            User u = users.get(q.p("mobile"));
            if (u == null) return lk("0", "用户不存在");
            JSONArray sns = q.json.optJSONArray("sn_list"), devs = new JSONArray();
            for (int i = 0; sns != null && i < sns.length(); i++) {
                JSONObject d = find("device", "sn", sns.optString(i));
                if (d != null && canOpen(u, d)) devs.put(j("sn", d.optString("sn"), "name", d.optString("name"), "pwd", digits(6)));
            }
            return devs.length() == 0 ? lk("0", "没有可用的门禁设备") : lk("1", "获取成功").put("dev_list", devs);
        });
    }

    private static JSONObject func(JSONObject f) {
        return copy(f, "functionCode", "functionName", "functionType", "functionImg", "functionUrl", "functionSort", "loginStatus", "relevanceStatus");
    }
}
