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
    interface Route { Object run(Request request) throws Exception; }
    record Raw(String type, byte[] body) {}

    static final class User {
        String id, mobile, password, nickName = "", icon = "", token, current = "", house = "";
        final Set<String> follows = new LinkedHashSet<>(), houses = new LinkedHashSet<>();
        /** Goods sku id to the number of pieces in the cart. */
        final Map<String, Integer> cart = new LinkedHashMap<>();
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

    static final class Request {
        final String path;
        final HttpExchange exchange;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        JSONObject json;
        User user;

        Request(HttpExchange exchange, String path) throws Exception {
            this.exchange = exchange;
            this.path = path;
            body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            form(exchange.getRequestURI().getRawQuery());
            if (contentType.contains("json")) {
                json = new JSONObject(new String(body, UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) { String key = keys.next(); params.put(key, json.optString(key)); }
            } else if (!contentType.contains("multipart")) form(new String(body, UTF_8));
        }

        void form(String encoded) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int separator = pair.indexOf('=');
                params.put(URLDecoder.decode(separator < 0 ? pair : pair.substring(0, separator), UTF_8),
                        separator < 0 ? "" : URLDecoder.decode(pair.substring(separator + 1), UTF_8));
            }
        }

        /** A parameter, "" when missing or sent as "null". */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.equals("null") ? "" : value.trim();
        }

        int intParam(String name, int fallback) {
            try { return Integer.parseInt(param(name)); } catch (NumberFormatException error) { return fallback; }
        }
    }

    private final HttpServer httpServer;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JSONObject>> seed = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), resetTokens = new HashMap<>(), captchas = new HashMap<>(), pay = new HashMap<>();
    private final List<Post> topics = new ArrayList<>(), activities = new ArrayList<>();
    private final List<JSONObject> openRecords = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsaKeys;
    private String lastCaptcha;
    private int sequence;
    private volatile boolean down;

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    public String url() { return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/"; }

    public void stop() { httpServer.stop(0); }

    /** While down, every request gets 503, as from a server the app cannot reach. */
    public void down(boolean down) { this.down = down; }

    private StubServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsaKeys = generator.generateKeyPair();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        loadSeed();
        for (JSONObject row : rows("user")) {
            User user = newUser(row.getString("mobile"), row.getString("password"));
            user.nickName = row.getString("nickName");
            user.follows.addAll(list(row.getString("communities")));
            user.houses.addAll(list(row.getString("houses")));
            for (String piece : list(row.getString("cart"))) {
                String[] skuAndPieces = piece.split(":");
                user.cart.put(skuAndPieces[0], Integer.parseInt(skuAndPieces[1]));
            }
            user.current = user.follows.isEmpty() ? "" : user.follows.iterator().next();
            user.house = user.houses.isEmpty() ? "" : user.houses.iterator().next();
        }
        for (JSONObject row : rows("pay")) pay.put(row.getString("key"), row.getString("value"));
        for (JSONObject row : rows("image")) files.put(row.getString("name"), png(row.getString("label"), false));
        files.put("ljh.apk", apk());
        routes();
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    private void loadSeed() throws IOException {
        InputStream input = StubServer.class.getResourceAsStream("seed.txt");
        if (input == null) input = new FileInputStream("stubs/server/stubserver/seed.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, UTF_8))) {
            String[] fields = null;
            List<JSONObject> rows = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("@")) {
                    String[] header = line.substring(1).split("\\s+", 2);
                    fields = header[1].split("\\|");
                    seed.put(header[0], rows = new ArrayList<>());
                    continue;
                }
                String[] values = line.replace("{base}", url()).split("\\|", -1);
                JSONObject row = new JSONObject();
                for (int i = 0; i < fields.length; i++) with(row, fields[i], i < values.length ? values[i] : "");
                rows.add(row);
            }
        }
    }

    private List<JSONObject> rows(String kind) { return seed.getOrDefault(kind, List.of()); }

    private JSONObject find(String kind, String field, String value) {
        for (JSONObject row : rows(kind)) if (row.optString(field).equals(value)) return row;
        return null;
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated.isEmpty() ? List.of() : Arrays.asList(commaSeparated.split(","));
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Object response;
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Request request = new Request(exchange, path);
            if (path.startsWith("/files/")) {
                byte[] bytes = files.get(path.substring(7));
                response = bytes == null ? null
                        : new Raw(Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), bytes);
            } else {
                Route route = routes.get(path);
                response = route == null ? null : call(route, request);
            }
        } catch (Exception error) {
            error.printStackTrace();
            response = new Raw("text/plain", String.valueOf(error).getBytes(UTF_8));
            code = 500;
        }
        if (response == null) {
            response = new Raw("text/plain", "Not Found".getBytes(UTF_8));
            code = 404;
        }
        Raw raw = response instanceof Raw rawResponse ? rawResponse : new Raw("application/json;charset=UTF-8", response.toString().getBytes(UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.type());
        exchange.sendResponseHeaders(code, raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream output = exchange.getResponseBody()) { output.write(raw.body()); }
    }

    private synchronized Object call(Route route, Request request) throws Exception {
        request.user = tokens.get(request.param("token"));
        if (request.path.startsWith("/api/") && request.path.contains("/st/") && request.user == null) return expired();
        return route.run(request);
    }

    private void api(String path, Route route) { routes.put("/api/" + path, route); }

    private void lock(String path, Route route) { routes.put("/lock/api/v1/locker_relations/" + path, route); }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        return object;
    }

    static JSONObject ok(String message, Object data) { return json("status", "1", "message", message, "data", data); }

    static JSONObject ok(String message) { return ok(message, ""); }

    static JSONObject fail(String message) { return json("status", "0", "message", message, "data", ""); }

    static JSONObject expired() { return json("status", "-1", "message", "登录已过期，请重新登录", "data", ""); }

    /** Lock-server envelope. */
    static JSONObject lockReply(String status, String message) { return json("status", status, "msg", message); }

    static <T> List<T> page(List<T> all, int pageNumber, int size) {
        int from = Math.min(all.size(), (pageNumber - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> List<T> page(List<T> all, Request request) {
        return page(all, Math.max(1, request.intParam("pageNo", 1)), Math.max(1, request.intParam("pageSize", 10)));
    }

    static JSONObject pageObject(List<JSONObject> all, int pageNumber, int size) {
        return json("count", all.size(), "pageNo", pageNumber, "pageSize", size, "list", new JSONArray(page(all, pageNumber, size)));
    }

    static JSONObject pageObject(List<JSONObject> all, Request request) {
        return pageObject(all, Math.max(1, request.intParam("pageNo", 1)), Math.max(1, request.intParam("pageSize", 10)));
    }

    private String randomHex() { return new BigInteger(128, random).toString(16); }

    private String digits(int count) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < count) builder.append(random.nextInt(10));
        return builder.toString();
    }

    static String formatTime(long time, String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time)); }

    static String formatTime(long time) { return formatTime(time, "yyyy-MM-dd HH:mm"); }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    // ---- crypto, images, files ----

    /** Decrypts the lower-case hex of an RSA/ECB/PKCS1Padding ciphertext; null if it is not one. */
    private String decrypt(String hex) {
        try {
            byte[] bytes = new BigInteger(hex, 16).toByteArray();
            byte[] block = new byte[(((RSAPublicKey) rsaKeys.getPublic()).getModulus().bitLength() + 7) / 8];
            int length = Math.min(bytes.length, block.length);
            System.arraycopy(bytes, bytes.length - length, block, block.length - length, length);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
            return new String(cipher.doFinal(block), UTF_8);
        } catch (Exception error) {
            return null;
        }
    }

    private String aliSign(String content) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(rsaKeys.getPrivate());
        signature.update(content.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private boolean aliVerify(String content, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(rsaKeys.getPublic());
            signature.update(content.getBytes(UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign.contains("%") ? URLDecoder.decode(sign, UTF_8) : sign));
        } catch (Exception error) {
            return false;
        }
    }

    static byte[] png(String text, boolean noise) throws IOException {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xF2F5F8));
        graphics.fillRect(0, 0, 120, 48);
        Random random = new Random();
        for (int i = 0; noise && i < 8; i++) {
            graphics.setColor(new Color(random.nextInt(0xFFFFFF)));
            graphics.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        }
        graphics.setColor(new Color(0x2B5A8C));
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, noise ? 30 : 20));
        FontMetrics metrics = graphics.getFontMetrics();
        graphics.drawString(text, (120 - metrics.stringWidth(text)) / 2, (48 + metrics.getAscent() - metrics.getDescent()) / 2);
        graphics.dispose();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return output.toByteArray();
    }

    /** The downloadable package of the latest version: a zip naming the version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(output)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            for (JSONObject version : rows("version"))
                zip.write((version.optString("appName") + " " + version.optString("version") + "\n").getBytes(UTF_8));
            zip.closeEntry();
        }
        return output.toByteArray();
    }

    /** The files of a multipart body (parts with a filename or a Content-Type): name -> bytes. */
    static List<Map.Entry<String, byte[]>> multipart(Request request) {
        List<Map.Entry<String, byte[]>> fileParts = new ArrayList<>();
        String contentType = String.valueOf(request.exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryIndex = contentType.indexOf("boundary=");
        if (boundaryIndex < 0) return fileParts;
        String data = "\r\n" + new String(request.body, ISO_8859_1),
                delimiter = "\r\n--" + contentType.substring(boundaryIndex + 9).replace("\"", "").split(";")[0].trim();
        for (int position = data.indexOf(delimiter); position >= 0 && !data.startsWith("--", position + delimiter.length()); ) {
            int start = position + delimiter.length() + 2, next = data.indexOf(delimiter, start), bodyStart = data.indexOf("\r\n\r\n", start);
            if (next < 0 || bodyStart < 0) break;
            String head = new String(data.substring(start, bodyStart).getBytes(ISO_8859_1), UTF_8);
            int filenameIndex = head.indexOf("filename=\"");
            if (filenameIndex >= 0 || head.toLowerCase(Locale.ROOT).contains("content-type:"))
                fileParts.add(Map.entry(filenameIndex < 0 ? "" : head.substring(filenameIndex + 10, head.indexOf('"', filenameIndex + 10)),
                        data.substring(bodyStart + 4, next).getBytes(ISO_8859_1)));
            position = next;
        }
        return fileParts;
    }

    // ---- data views ----

    private User newUser(String mobile, String password) {
        User user = new User();
        user.id = "u" + (++sequence);
        user.mobile = mobile;
        user.password = password;
        users.put(mobile, user);
        return user;
    }

    private String login(User user) {
        tokens.remove(user.token);
        tokens.put(user.token = randomHex(), user);
        return user.token;
    }

    static String name(User user) { return user.nickName.isEmpty() ? user.mobile : user.nickName; }

    private String communityName(String id) {
        JSONObject community = find("community", "communityId", id);
        return community == null ? "" : community.optString("communityName");
    }

    private JSONObject community(JSONObject community, User user) {
        JSONObject city = find("city", "id", community.optString("cityId"));
        return json("communityId", community.optString("communityId"), "cityName", city == null ? "" : city.optString("name"),
                "communityAddress", community.optString("communityAddress"), "communityName", community.optString("communityName"),
                "attentionStatus", user != null && user.follows.contains(community.optString("communityId")) ? "1" : "0",
                "communityPhoneNumber", community.optString("communityPhoneNumber"));
    }

    private JSONObject communities(List<JSONObject> all, List<JSONObject> shown, User user) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject community : shown) array.put(community(community, user));
        return ok("查询成功", array).put("totall", all.size());
    }

    private JSONObject userData(User user) {
        return json("mobile", user.mobile, "token", user.token, "attentionCommunityId", user.current,
                "attentionCommunityName", communityName(user.current));
    }

    static JSONObject copy(JSONObject source, String... keys) {
        JSONObject object = json();
        for (String key : keys) with(object, key, source.optString(key));
        return object;
    }

    static JSONObject with(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    static String mask(String name) { return name.length() <= 1 ? "*" : "*".repeat(name.length() - 1) + name.charAt(name.length() - 1); }

    private JSONObject houseItem(JSONObject house, User user) {
        JSONObject community = find("community", "communityId", house.optString("communityId"));
        JSONObject city = community == null ? null : find("city", "id", community.optString("cityId"));
        return json("buildingNo", house.optString("buildingNum"), "cellNo", house.optString("buildingCell"),
                "city", city == null ? "" : city.optString("name"), "communityId", house.optString("communityId"),
                "communityName", communityName(house.optString("communityId")), "houseId", house.optString("houseId"),
                "idCard", "", "partitionl", house.optString("partitionl"), "releFlag", user.house.equals(house.optString("houseId")) ? "Y" : "N",
                "roomNo", house.optString("roomNumber"), "sourceSystem", house.optString("sourceSystem"),
                "sourceSystemId", house.optString("sourceSystemId"));
    }

    private JSONArray images(Post post) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < post.images.size(); i++)
            array.put(json("id", post.id + "-" + (i + 1), "topicId", post.id, "url", post.images.get(i), "breviaryUrl", post.images.get(i)));
        return array;
    }

    private String tagName(String id) {
        JSONObject tag = find("tag", "id", id);
        return tag == null ? "" : tag.optString("tagName");
    }

    private JSONObject topic(Post topic, User viewer) {
        JSONObject community = find("community", "communityId", topic.communityId);
        return json("id", topic.id, "topicAddress", community == null ? "" : community.optString("communityAddress"),
                "communityName", communityName(topic.communityId), "topicContent", topic.content, "publishTime", topic.time,
                "showTime", formatTime(topic.time), "publisher", name(topic.user), "typeName", tagName(topic.typeId),
                "commentNum", topic.comments.size(), "praiseNum", topic.praisers.size(), "userIcon", topic.user.icon,
                "praiseFlag", viewer != null && topic.praisers.contains(viewer.id), "images", images(topic));
    }

    private JSONObject activity(Post activity) {
        return json("id", activity.id, "activityTitle", activity.title, "activityContent", activity.content, "showTime", formatTime(activity.time),
                "startTime", String.valueOf(activity.start), "endTime", String.valueOf(activity.end), "activityMobile", activity.mobile,
                "activityAddress", activity.address, "browseNum", String.valueOf(activity.browse), "publisher", name(activity.user),
                "typeName", tagName(activity.typeId), "commentNum", activity.comments.size(), "applyNum", activity.applys.size(),
                "userIcon", activity.user.icon, "images", images(activity));
    }

    static Post post(List<Post> all, String id) {
        for (Post post : all) if (post.id.equals(id)) return post;
        return null;
    }

    static <T> List<T> newestFirst(List<T> items) {
        List<T> reversed = new ArrayList<>(items);
        Collections.reverse(reversed);
        return reversed;
    }

    private JSONObject comment(Post post, Request request, String idKey) {
        JSONObject reply = null;
        for (JSONObject existing : post.comments)
            if (!request.param("replyId").isEmpty() && existing.optString("id").equals(request.param("replyId"))) reply = existing;
        JSONObject comment = json("id", "c" + (++sequence), "createTime", formatTime(System.currentTimeMillis()), idKey, post.id,
                "userId", request.user.id, "userName", name(request.user), "userIcon", request.user.icon, "replyId", request.param("replyId"),
                "replyer", reply == null ? "" : reply.optString("userName"), "content", request.param("content"));
        return idKey.equals("topicId") ? comment : with(comment, "topicId", post.id);
    }

    private boolean canOpen(User user, JSONObject device) {
        for (String houseId : list(device.optString("houses"))) if (user.houses.contains(houseId)) return true;
        return false;
    }

    static int compareVersion(String first, String second) {
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int comparison = Integer.compare(i < firstParts.length ? leadingNumber(firstParts[i]) : 0,
                    i < secondParts.length ? leadingNumber(secondParts[i]) : 0);
            if (comparison != 0) return comparison;
        }
        return 0;
    }

    static int leadingNumber(String part) {
        String leadingDigits = part.replaceAll("\\D.*", "");
        return leadingDigits.isEmpty() ? 0 : Integer.parseInt(leadingDigits);
    }

    // ---- routes ----

    private void routes() {
        // accounts
        api("common/getRsaPublicKey", request -> {
            RSAPublicKey publicKey = (RSAPublicKey) rsaKeys.getPublic();
            return ok("查询成功", json("modulus", publicKey.getModulus().toString(16), "exponent", publicKey.getPublicExponent().toString(16)));
        });
        api("common/sms/sendSms", request -> {
            String mobile = request.param("mobile");
            if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
            if (request.param("type").equals("register") && users.containsKey(mobile)) return fail("该手机号已注册");
            if (!request.param("type").equals("register") && !users.containsKey(mobile)) return fail("该手机号未注册");
            String code = digits(6);
            smsCodes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return ok("验证码已发送");
        });
        api("user/appuser/register", request -> {
            String mobile = request.param("mobile"), password = decrypt(request.param("password"));
            if (users.containsKey(mobile)) return fail("该手机号已注册");
            if (request.param("smsValidationCode").isEmpty() || !request.param("smsValidationCode").equals(smsCodes.get(mobile)))
                return fail("短信验证码错误");
            if (password == null || password.isEmpty()) return fail("密码格式不正确");
            smsCodes.remove(mobile);
            User user = newUser(mobile, password);
            login(user);
            return ok("注册成功", userData(user));
        });
        api("user/appuser/login", request -> {
            User user = users.get(request.param("mobile"));
            if (user == null || !user.password.equals(decrypt(request.param("password")))) return fail("手机号或密码错误");
            login(user);
            return ok("登录成功", userData(user));
        });
        api("user/appuser/getImgValidationCode", request -> {
            StringBuilder code = new StringBuilder();
            while (code.length() < 4) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            String deviceId = request.exchange.getRequestHeaders().getFirst("devid");
            captchas.put(String.valueOf(deviceId), lastCaptcha = code.toString());
            System.out.println("Captcha code for " + deviceId + ": " + code);
            return new Raw("image/png", png(lastCaptcha, true));
        });
        api("user/appuser/imgValidationCode", request -> {
            String key = String.valueOf(request.exchange.getRequestHeaders().getFirst("devid")), expected = captchas.getOrDefault(key, lastCaptcha);
            if (expected == null || !expected.equalsIgnoreCase(request.param("validateCode"))) return fail("图片验证码错误");
            if (!users.containsKey(request.param("mobile"))) return fail("该手机号未注册");
            captchas.remove(key);
            if (expected.equals(lastCaptcha)) lastCaptcha = null;
            return ok("验证成功");
        });
        api("user/appuser/checkSmsValidationCode", request -> {
            String mobile = request.param("mobile");
            if (request.param("smsValidationCode").isEmpty() || !request.param("smsValidationCode").equals(smsCodes.get(mobile)))
                return fail("短信验证码错误");
            smsCodes.remove(mobile);
            String resetToken = randomHex();
            resetTokens.put(mobile, resetToken);
            return ok("验证成功", json("updatePasswordToken", resetToken));
        });
        api("user/appuser/forgetPassword", request -> {
            String mobile = request.param("mobile"), password = decrypt(request.param("password"));
            User user = users.get(mobile);
            if (user == null || request.param("updatePasswordToken").isEmpty()
                    || !request.param("updatePasswordToken").equals(resetTokens.get(mobile))) return fail("验证码已失效");
            if (password == null || password.isEmpty()) return fail("密码格式不正确");
            resetTokens.remove(mobile);
            user.password = password;
            return ok("密码修改成功");
        });
        api("user/st/appuser/updatePassword", request -> {
            String password = decrypt(request.param("password"));
            if (!request.user.password.equals(decrypt(request.param("oldPassword")))) return fail("原密码错误");
            if (password == null || password.isEmpty()) return fail("密码格式不正确");
            request.user.password = password;
            return ok("密码修改成功");
        });
        api("user/st/appuser/updateUser", request -> {
            if (request.param("nickName").isEmpty()) return fail("昵称不能为空");
            request.user.nickName = request.param("nickName");
            return ok("修改成功");
        });
        api("user/st/appuser/uploadIcon", request -> {
            if (request.param("userIcon").isEmpty()) return fail("头像不能为空");
            request.user.icon = request.param("userIcon");
            return ok("头像修改成功");
        });
        api("user/st/appuser/getAppUserInfo", request -> ok("查询成功", json("id", request.user.id, "userName", request.user.mobile,
                "userType", request.user.houses.isEmpty() ? "0" : "1", "userIcon", request.user.icon, "nickName", request.user.nickName,
                "twoCode", "", "email", "")));
        api("user/appuser/checkUserToken", request -> request.user == null ? expired() : ok("token有效"));

        // communities
        api("user/attentionCommunityUser/findCommunityList",
                request -> communities(rows("community"), page(rows("community"), request), request.user));
        api("user/attentionCommunityUser/findCommunityByLikeCommunityName", request -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject community : rows("community"))
                if (community.optString("communityName").contains(request.param("communityName"))) hits.add(community);
            return communities(hits, hits, request.user);
        });
        api("user/attentionCommunityUser/findCommunityByCommunityId", request -> {
            JSONObject community = find("community", "communityId", request.param("id"));
            return community == null ? fail("小区不存在") : ok("查询成功", community(community, request.user));
        });
        api("user/attentionCommunityUser/nearbyCommunity", request -> {
            double longitude = Double.parseDouble(request.param("longitude").isEmpty() ? "0" : request.param("longitude")),
                    latitude = Double.parseDouble(request.param("latitude").isEmpty() ? "0" : request.param("latitude"));
            JSONObject best = null;
            double bestDistance = Double.MAX_VALUE;
            for (JSONObject community : rows("community")) {
                double deltaEast = (community.getDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude)),
                        deltaNorth = community.getDouble("latitude") - latitude, distanceSquared = deltaEast * deltaEast + deltaNorth * deltaNorth;
                if (distanceSquared < bestDistance) { bestDistance = distanceSquared; best = community; }
            }
            return best == null ? fail("附近没有小区") : ok("查询成功", copy(best, "communityId", "communityName", "communityAddress"));
        });
        api("user/community/communityListByCity", request -> {
            JSONArray array = new JSONArray();
            for (JSONObject community : rows("community"))
                if (community.optString("cityId").equals(request.param("city")))
                    array.put(json("id", community.optString("communityId"), "communityname", community.optString("communityName")));
            return ok("查询成功", array);
        });
        api("common/sys/area/areaList", request -> {
            JSONArray array = new JSONArray();
            for (JSONObject city : rows("city")) array.put(copy(city, "id", "code", "name"));
            return ok("查询成功", array);
        });
        api("user/st/attentionCommunityUser/attentionCommunity", request -> {
            if (find("community", "communityId", request.param("communityId")) == null) return fail("小区不存在");
            request.user.follows.add(request.user.current = request.param("communityId"));
            return ok("关注成功");
        });
        api("user/st/attentionCommunityUser/attentionByLogin", request -> {
            int followed = 0;
            for (String id : list(request.param("communityIds"))) {
                if (find("community", "communityId", id) == null) continue;
                request.user.follows.add(id);
                if (request.user.current.isEmpty()) request.user.current = id;
                followed++;
            }
            return followed == 0 ? fail("小区不存在") : ok("关注成功");
        });
        api("user/st/attentionCommunityUser/updateAttention", request -> {
            if (!request.user.follows.contains(request.param("communityId"))) return fail("未关注该小区");
            request.user.current = request.param("communityId");
            return ok("切换成功");
        });
        api("user/st/attentionCommunityUser/cancelAttention", request -> {
            if (!request.user.follows.remove(request.param("communityId"))) return fail("未关注该小区");
            if (request.user.current.equals(request.param("communityId")))
                request.user.current = request.user.follows.isEmpty() ? "" : request.user.follows.iterator().next();
            return ok("取消关注成功");
        });
        api("user/st/attentionCommunityUser/findList", request -> {
            List<JSONObject> mine = new ArrayList<>();
            for (String id : request.user.follows) mine.add(find("community", "communityId", id));
            return communities(mine, mine, request.user);
        });
        api("user/cms/noticeObject", request -> {
            JSONObject last = null;
            for (JSONObject notice : rows("notice")) if (notice.optString("communityId").equals(request.param("communityId"))) last = notice;
            return last == null ? fail("暂无公告") : ok("查询成功", copy(last, "articleId", "content", "createTime", "title"));
        });
        api("common/appconfig/appConfig/getOwnerFunctions", request -> {
            if (find("community", "communityId", request.param("communityId")) == null) return fail("小区不存在");
            JSONObject data = json("publich", new JSONArray(), "interior", new JSONArray(), "exterior", new JSONArray());
            for (JSONObject function : rows("function"))
                if (function.optString("communityId").equals(request.param("communityId")))
                    data.getJSONArray(function.optString("functionType")).put(functionItem(function));
            return ok("查询成功", data);
        });
        api("common/appconfig/appConfig/checkFunctionOwner", request -> {
            for (JSONObject function : rows("function"))
                if (function.optString("communityId").equals(request.param("communityId"))
                        && function.optString("functionSort").equals(request.param("functionSort"))) return ok("查询成功", functionItem(function));
            return fail("该小区暂未开通此功能");
        });
        api("user/base/businessPromotionSettings", request -> {
            JSONObject promotion = find("promotion", "blockLocation", request.param("blockLocation"));
            if (promotion == null) return fail("暂无推广信息");
            JSONObject data = copy(promotion, "blockLocation", "blockName", "businessType", "imagePathOne", "imagePathTwo", "imagePathThree",
                    "searchOne", "searchTwo", "searchThree", "templateModel", "updateTime", "loginStatus", "relevanceStatus");
            return ok("查询成功", data.put("state", "1").put("imagePathOneReduce", promotion.optString("imagePathOne"))
                    .put("imagePathTwoReduce", promotion.optString("imagePathTwo"))
                    .put("imagePathThreeReduce", promotion.optString("imagePathThree")));
        });

        // topics and activities
        api("user/classifytag/findAllTagList", request -> {
            JSONArray array = new JSONArray();
            for (JSONObject tag : rows("tag"))
                if (tag.optString("belongModel").equals(request.param("belongModel"))) array.put(copy(tag, "id", "tagName", "belongModel"));
            return ok("查询成功", array);
        });
        Route topicList = request -> {
            List<String> communities = list(request.param("communityIds"));
            List<JSONObject> all = new ArrayList<>();
            for (Post topic : newestFirst(topics))
                if (communities.isEmpty() || communities.contains(topic.communityId)) all.add(topic(topic, request.user));
            return ok("查询成功", pageObject(all, request));
        };
        api("user/neighborhood/allTopicList", topicList);
        api("user/st/neighborhood/allTopicList", topicList);
        Route topicView = request -> {
            Post topic = post(topics, request.param("id"));
            if (topic == null) return fail("话题不存在");
            return ok("查询成功", topic(topic, request.user).put("comments", pageObject(newestFirst(topic.comments), 1, 10)));
        };
        api("user/neighborhood/topicView", topicView);
        api("user/st/neighborhood/topicView", topicView);
        api("user/st/neighborhood/publishTopic", request -> {
            Post topic = new Post();
            topic.communityId = request.param("communityId").isEmpty() ? request.user.current : request.param("communityId");
            if (find("community", "communityId", topic.communityId) == null) return fail("请先选择小区");
            topic.images = list(request.param("urls"));
            if (request.param("topicContent").isEmpty() && topic.images.isEmpty()) return fail("内容不能为空");
            topic.id = "tp" + (++sequence);
            topic.user = request.user;
            topic.typeId = request.param("typeId");
            topic.content = request.param("topicContent");
            topics.add(topic);
            return ok("发布成功");
        });
        api("user/st/neighborhood/topicComment", request -> {
            Post topic = post(topics, request.param("topicId"));
            if (topic == null) return fail("话题不存在");
            if (request.param("content").isEmpty()) return fail("评论内容不能为空");
            topic.comments.add(comment(topic, request, "topicId"));
            return ok("评论成功");
        });
        api("user/neighborhood/topicCommentList", request -> {
            Post topic = post(topics, request.param("topicId"));
            return topic == null ? fail("话题不存在") : ok("查询成功", pageObject(newestFirst(topic.comments), request));
        });
        // the app raises the count by one on every success, so a topic is praised once per user
        api("user/st/neighborhood/topicPraise", request -> {
            Post topic = post(topics, request.param("topicId"));
            if (topic == null) return fail("话题不存在");
            return topic.praisers.add(request.user.id) ? ok("点赞成功") : fail("您已经赞过了");
        });
        api("user/neighborhood/allActivityList", request -> {
            List<JSONObject> all = new ArrayList<>();
            for (Post activity : newestFirst(activities)) all.add(activity(activity));
            return ok("查询成功", pageObject(all, request));
        });
        Route activityView = request -> {
            Post activity = post(activities, request.param("id"));
            if (activity == null) return fail("活动不存在");
            activity.browse++;
            boolean applied = false;
            for (JSONObject application : activity.applys) applied |= request.user != null && application.optString("userId").equals(request.user.id);
            List<JSONObject> applys = new ArrayList<>();
            for (JSONObject application : activity.applys) applys.add(copy(application, "id", "activityId", "userName", "userIcon", "phone"));
            return ok("查询成功", activity(activity).put("comments", pageObject(newestFirst(activity.comments), 1, 10))
                    .put("applys", pageObject(applys, 1, 10)).put("applyFlag", applied));
        };
        api("user/neighborhood/activityView", activityView);
        api("user/st/neighborhood/activityView", activityView);
        api("user/st/neighborhood/publishActivity", request -> {
            Post activity = new Post();
            if (request.param("activityTitle").isEmpty()) return fail("活动标题不能为空");
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                activity.start = dateFormat.parse(request.param("startTime")).getTime();
                activity.end = dateFormat.parse(request.param("endTime")).getTime();
            } catch (java.text.ParseException error) {
                return fail("活动时间格式不正确");
            }
            if (activity.end < activity.start) return fail("结束时间不能早于开始时间");
            activity.id = "ac" + (++sequence);
            activity.user = request.user;
            activity.typeId = request.param("typeId");
            activity.title = request.param("activityTitle");
            activity.content = request.param("activityContent");
            activity.address = request.param("activityAddress");
            activity.mobile = request.param("activityMobile");
            activity.images = list(request.param("urls"));
            activities.add(activity);
            return ok("发布成功");
        });
        api("user/st/neighborhood/activityComment", request -> {
            Post activity = post(activities, request.param("activityId"));
            if (activity == null) return fail("活动不存在");
            if (request.param("content").isEmpty()) return fail("评论内容不能为空");
            activity.comments.add(comment(activity, request, "activityId"));
            return ok("评论成功");
        });
        api("user/neighborhood/activityCommentList", request -> {
            Post activity = post(activities, request.param("activityId"));
            return activity == null ? fail("活动不存在") : ok("查询成功", pageObject(newestFirst(activity.comments), request));
        });
        api("user/st/neighborhood/activityApply", request -> {
            Post activity = post(activities, request.param("activityId"));
            if (activity == null) return fail("活动不存在");
            if (!request.param("phone").matches("1\\d{10}")) return fail("手机号格式不正确");
            for (JSONObject application : activity.applys) if (application.optString("userId").equals(request.user.id)) return fail("您已报名该活动");
            activity.applys.add(json("id", "ap" + (++sequence), "activityId", activity.id, "userId", request.user.id, "userName", name(request.user),
                    "userIcon", request.user.icon, "phone", request.param("phone")));
            return ok("报名成功");
        });

        // houses
        api("user/base/baseHouse/getRoomNumber", request -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject house : rows("house"))
                if (house.optString("communityId").equals(request.param("communityId"))
                        && (house.optString("buildingNum") + house.optString("buildingCell") + house.optString("roomNumber"))
                                .contains(request.param("houseAddress")))
                    hits.add(with(copy(house, "buildingCell", "buildingNum", "roomNumber", "houseId"), "userNameTip",
                            mask(house.optString("owner"))));
            return ok("查询成功", new JSONArray(page(hits, request))).put("totall", hits.size());
        });
        api("user/st/base/house/relevanceHouseByUserName", request -> {
            JSONObject house = find("house", "houseId", request.param("houseId"));
            if (house == null) return fail("房屋不存在");
            if (!house.optString("owner").equals(request.param("userName"))) return fail("业主姓名不正确");
            if (!request.user.houses.add(house.optString("houseId"))) return fail("您已关联该房屋");
            if (request.user.house.isEmpty()) request.user.house = house.optString("houseId");
            return ok("关联成功");
        });
        api("user/st/base/house/houseList", request -> {
            JSONArray array = new JSONArray();
            for (String id : request.user.houses) {
                JSONObject house = find("house", "houseId", id);
                if (request.param("communityId").isEmpty() || house.optString("communityId").equals(request.param("communityId")))
                    array.put(houseItem(house, request.user));
            }
            return ok("查询成功", array);
        });
        api("user/st/base/house/selectHouseByUserName", request -> {
            if (!request.user.houses.contains(request.param("houseId"))) return fail("未关联该房屋");
            request.user.house = request.param("houseId");
            return ok("切换成功");
        });
        api("user/st/base/house/getUserNameTip", request -> {
            JSONObject house = find("house", "houseId", request.param("houseId"));
            return house == null ? fail("房屋不存在") : ok("查询成功", json("userNameTip", mask(house.optString("owner"))));
        });

        // goods and versions
        api("user/ec/goods/bizGoods/list", request -> {
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject goods : rows("goods"))
                if (request.param("goodsType").isEmpty() || goods.optString("goodsType").equals(request.param("goodsType")))
                    hits.add(copy(goods, "id", "goodsSn", "goodsName", "goodsImage", "goodsSkuId").put("marketPrice", goods.getDouble("marketPrice"))
                            .put("sumNumber", goods.getInt("sumNumber")));
            return ok("查询成功", new JSONArray(page(hits, request))).put("totall", hits.size());
        });
        // the cart is filled in the H5 shop, not through this API; it holds what seed.txt gives
        api("user/st/ec/goods/bizCart/listCartNum",
                request -> ok("查询成功").put("totall", request.user.cart.values().stream().mapToInt(Integer::intValue).sum()));
        api("user/appdownload/appDownload/getLastVersionAppInfo", request -> {
            for (JSONObject version : rows("version"))
                if (version.optString("appName").equals(request.param("appName")) && version.optString("appType").equals(request.param("appType")))
                    return ok("查询成功", json("version", version.optString("version"), "url", url() + "files/ljh.apk",
                            "appContent", version.optString("appContent"), "ismupdatel", version.optString("ismupdatel"),
                            "versionFlag", compareVersion(request.param("version"), version.optString("version")) < 0 ? "Y" : "N"));
            return fail("暂无版本信息");
        });

        // payments: orders are signed and looked up, but nothing is ever paid
        api("user/st/aliPayment/getAliConfig",
                request -> ok("查询成功", json("partner", pay.get("aliPartner"), "seller", pay.get("aliSeller"), "notifyUrl", pay.get("aliNotifyUrl"))));
        api("user/st/aliPayment/sign", request -> request.param("content").isEmpty() ? fail("签名内容不能为空")
                : ok("签名成功", json("preSignStr", request.param("content"),
                        "signResult", URLEncoder.encode(aliSign(request.param("content")), UTF_8))));
        api("user/st/aliPayment/serverSign", request -> {
            if (request.param("orderNumber").isEmpty()) return fail("订单号不能为空");
            String orderInfo = "partner=\"" + pay.get("aliPartner") + "\"&seller_id=\"" + pay.get("aliSeller")
                    + "\"&out_trade_no=\"" + request.param("orderNumber")
                    + "\"&subject=\"社区生活订单\"&body=\"" + request.param("orderNumber") + "\"&notify_url=\"" + pay.get("aliNotifyUrl")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return ok("签名成功", json("preSignStr", orderInfo, "signResult", URLEncoder.encode(aliSign(orderInfo), UTF_8)));
        });
        // Any non-empty order number gets WAIT_BUYER_PAY here without a lookup, while Alipay's
        // trade query answers an order it does not know with a trade-not-exist error.
        api("user/st/aliPayment/tradeQuery", request -> request.param("outTradeNo").isEmpty() ? fail("订单号不能为空")
                : ok("查询成功", json("result_code", "WAIT_BUYER_PAY", "return_msg", "交易创建，等待买家付款")));
        api("user/st/aliPayment/verify", request -> aliVerify(request.param("content"), request.param("sign")) ? ok("验签成功") : fail("验签失败"));
        api("user/st/wxPayment/wxNewPay", request -> {
            if (request.param("outTradeNo").isEmpty()) return fail("订单号不能为空");
            if (request.intParam("totalFee", 0) <= 0) return fail("订单金额不正确");
            System.out.println("WeChat order " + request.param("outTradeNo") + " fen: " + request.param("totalFee"));
            // The prepayid is a random value made here, whereas WeChat Pay's app flow takes
            // prepay_id from WeChat's unified order response, which this route never requests.
            TreeMap<String, String> fields = new TreeMap<>(Map.of("appid", pay.get("wxAppId"), "partnerid", pay.get("wxPartnerId"),
                    "prepayid", "wx" + randomHex(), "noncestr", randomHex(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay"));
            StringBuilder signSource = new StringBuilder();
            fields.forEach((key, value) -> signSource.append(key).append('=').append(value).append('&'));
            JSONObject data = new JSONObject(fields);
            return ok("下单成功", data.put("sign", md5(signSource + "key=" + pay.get("wxKey")).toUpperCase(Locale.ROOT)));
        });
        api("user/st/wxPayment/orderQuery", request -> fail("订单未支付"));

        // file upload and the partner OAuth server
        routes.put("/fileupload/uploadApi", request -> {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, byte[]> file : multipart(request)) {
                String uploadedName = file.getKey(), name = randomHex()
                        + (uploadedName.lastIndexOf('.') >= 0 ? uploadedName.substring(uploadedName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "");
                files.put(name, file.getValue());
                array.put(json("imgUrl", url() + "files/" + name, "showImgUrl", url() + "files/" + name));
            }
            return array.length() == 0 ? fail("没有上传文件") : ok("上传成功", array);
        });
        routes.put("/oauth/token", request -> {
            if (!request.exchange.getRequestMethod().equals("POST")) return json("error", "invalid_request", "error_description", "只接受POST");
            if (!request.param("grant_type").equals("password")) return json("error", "unsupported_grant_type", "error_description", "不支持的授权类型");
            if (request.param("username").isEmpty() || !md5(request.param("username")).equals(request.param("password")))
                return json("error", "invalid_grant", "error_description", "用户名或密码错误");
            return json("access_token", randomHex(), "token_type", "bearer", "refresh_token", randomHex(), "expires_in", 7200, "scope", "read write");
        });

        // door-lock server (JSON bodies)
        lock("search_keys", request -> {
            User user = users.get(request.param("mobile"));
            if (user == null) return lockReply("0", "用户不存在");
            JSONArray wantedHouses = request.json.optJSONArray("house_list"), devices = new JSONArray();
            Set<String> wantedHouseIds = new HashSet<>();
            for (int i = 0; wantedHouses != null && i < wantedHouses.length(); i++) wantedHouseIds.add(wantedHouses.optString(i));
            Set<String> seenSerials = new HashSet<>();
            for (String id : user.houses) {
                JSONObject house = find("house", "houseId", id);
                if (wantedHouses != null && !wantedHouseIds.contains(house.optString("sourceSystemId"))) continue;
                for (JSONObject device : rows("device"))
                    if (list(device.optString("houses")).contains(id) && seenSerials.add(device.optString("sn"))) {
                        String key = device.optString("key") + ",1," + user.mobile; // eKey: key, verified level, identity
                        devices.put(with(copy(device, "sn", "mac", "name"), "key", Base64.getEncoder().encodeToString(key.getBytes(UTF_8))));
                    }
            }
            return lockReply("1", "查询成功").put("dev_list", devices);
        });
        lock("open_records", request -> {
            if (find("device", "sn", request.param("sn")) == null || !users.containsKey(request.param("mobile"))) return lockReply("0", "设备或用户不存在");
            openRecords.add(json("sn", request.param("sn"), "mobile", request.param("mobile"), "result", request.param("result"),
                    "date", request.param("date").isEmpty() ? formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : request.param("date")));
            return lockReply("1", "记录成功");
        });
        lock("temporary_password", request -> {
            User user = users.get(request.param("mobile"));
            if (user == null) return lockReply("0", "用户不存在");
            JSONArray serialNumbers = request.json.optJSONArray("sn_list"), devices = new JSONArray();
            for (int i = 0; serialNumbers != null && i < serialNumbers.length(); i++) {
                JSONObject device = find("device", "sn", serialNumbers.optString(i));
                if (device != null && canOpen(user, device))
                    devices.put(json("sn", device.optString("sn"), "name", device.optString("name"), "pwd", digits(6)));
            }
            return devices.length() == 0 ? lockReply("0", "没有可用的门禁设备") : lockReply("1", "获取成功").put("dev_list", devices);
        });
    }

    private static JSONObject functionItem(JSONObject function) {
        return copy(function, "functionCode", "functionName", "functionType", "functionImg", "functionUrl", "functionSort",
                "loginStatus", "relevanceStatus");
    }
}
