/*
 * Stand-in for the back ends the app and its SDK call, which can't be had: the BSS (users, SMS
 * codes, boxes and cards, packages, orders), the TSS/VoIP platform (app login, SIP access
 * addresses, blacklist, uploads), the update host and the payment-credential hosts. A plain
 * in-memory HTTP server on 127.0.0.1; it answers from what it was sent and told before. Billing
 * stays unpaid: only a test's own call (markPackageValid, markPackageBought) gives a box a package.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    static final String BSS_OK = "00000000";
    static final String TOKEN_INVALID = "00000008";
    static final String NEW_HANDSET = "01020146";
    static final String BALANCE_LOW = "01131025";
    static final String NO_ACCOUNT = "01020110";
    static final String WRONG_PASSWORD = "01020111";
    static final String WRONG_SMS_CODE = "01020120";
    static final String ACCOUNT_EXISTS = "01020130";
    static final String BAD_PARAM = "01000001";
    static final String BAD_DEVICE = "01030001";
    static final String DEVICE_BOUND = "01030002";
    static final String NO_ORDER = "01040001";
    static final String TSS_OK = "200";
    static final String TSS_UNKNOWN = "404";

    /** A SIM the test puts in a box. */
    public static final class Card {
        final String imsi;
        final String phone;

        public Card(String imsi, String phone) {
            this.imsi = imsi;
            this.phone = phone;
        }
    }

    static final class User {
        String userId, countryCode, userCode, loginCode, password, sipCode, sipPwd;
        String deviceId = "";
    }

    static final class Box {
        String imei, password, name, sipCode, owner;
        boolean online = true;
        final List<JSONObject> cards = new ArrayList<>();
    }

    static final class Fail extends RuntimeException {
        final JSONObject body;

        Fail(JSONObject body) {
            super(body.toJSONString(), null, false, false);
            this.body = body;
        }
    }

    /** A file sent to an upload path as multipart form data. */
    public static final class Upload {
        public final String path, fileName;
        public final byte[] bytes;

        Upload(String path, String fileName, byte[] bytes) {
            this.path = path;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Req {
        String path;
        JSONObject params;
        String token;
    }

    interface Handler {
        Object handle(Req r);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private final List<JSONObject> goods = new ArrayList<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> memberships = new ArrayList<>();
    private final Map<String, Map<String, JSONObject>> blacklists = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    /** The firmware each box (by its SIP account) last reported that it runs. */
    private static final Map<String, String> FIRMWARE = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Random random = new Random();
    private String[] appVersion;
    private int nextId = 1;
    private HttpServer http;
    /** The SIP access server's TCP port, which the app probes before it registers over SIP. */
    private ServerSocket sip;

    public StandInServer() {
        goods.add(goods("GOODS_MONTH", "Monthly service", "1999", "1", "MONTH"));
        goods.add(goods("GOODS_YEAR", "Yearly service", "19900", "12", "MONTH"));

        routes.put("/bss/simbox/noauth/UserLogin", this::login);
        routes.put("/bss/app/noauth/GetVerificationCodeBySMS", this::getSmsCode);
        routes.put("/bss/dsds/noauth/VerifyVerificationCodeFromDSDS", this::verifySmsCode);
        routes.put("/bss/app/noauth/RegisterUser", this::register);
        routes.put("/bss/dsds/noauth/ResetPWDFromDSDS", this::resetPassword);
        routes.put("/bss/dsds/user/QueryVOIPUserInfo", this::voipUserInfo);

        routes.put("/bss/dsds/device/QueryDeviceList", this::deviceList);
        routes.put("/bss/dsds/device/AddCustDevice", this::bindBox);
        routes.put("/bss/dsds/device/DeleteCustDevice", this::unbindBox);
        routes.put("/bss/dsds/device/UpdateDeviceInfo", this::renameBox);
        routes.put("/bss/dsds/device/sendBamCMDToDevice", this::boxCommand);
        routes.put("/tss/tsmanager/box/sipAccount", this::boxSipAccount);
        routes.put("/bss/dsds/card/OnOffImsi", this::cardOnOff);
        routes.put("/bss/dsds/card/ModifyCardInfo", this::modifyCard);
        routes.put("/bss/dsds/card/UpdateImsiConfig", this::cardRules);

        routes.put("/bss/dsds/noauth/QueryDSDSOfferListInfo", this::offers);
        routes.put("/bss/dsds/orderRelation/QueryMemberShip", this::memberships);
        routes.put("/bss/dsds/order/CreateDSDSOrder", this::createOrder);
        routes.put("/weixin/GetWeixinCredential", this::weixinCredential);
        routes.put("/alipay/GetAlipayCredential", this::alipayCredential);
        routes.put("/bss/app/user/QueryBalanceInfo", this::balance);
        routes.put("/bss/dsds/noauth/ExchangeRateConversionFromDSDS", this::exchangeRate);
        routes.put("/bss/dsds/orderRelation/ActivePackage", this::activePackage);
        routes.put("/tss/tsmanager/app/package/activation", this::tssActivation);
        routes.put("/tss/package/activation", this::tssActivation);
        routes.put("/tss/package/renew", this::renew);

        routes.put("/tss/tsmanager/app/login", this::tssLogin);
        routes.put("/tss/tsmanager/app/logout", this::tssLogout);
        routes.put("/tss/tsmanager/fs/multi_media", this::accessAddresses);
        for (String kept : new String[]{"/tss/tsmanager/fs/ext", "/tss/tsmanager/upload/timbre",
                "/tss/tsmanager/upload/deviceinfo", "/tss/tsmanager/app/availability",
                "/tss/tsmanager/updatetoken", "/tss/tsmanager/forceregist"}) {
            routes.put(kept, r -> tss(null));
        }
        routes.put("/tss/tsmanager/app/blackList/save", this::blacklistSave);
        routes.put("/tss/tsmanager/app/blackList/getBlacklist", this::blacklistGet);
        routes.put("/tss/tsmanager/app/blackList/delete", this::blacklistDelete);

        routes.put("/bss/dsds/noauth/addFeedbackInfo", r -> bss(null));
        routes.put("/bss/app/noauth/QueryMvnoParamInfo", this::policy);
        routes.put("/VersionCheck", this::versionCheck);
        routes.put("/VersionDescribe", this::versionDescribe);
    }

    // ---------------------------------------------------------------- start, stop, test calls

    /** Port 0 picks a free port; see port(). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        final ServerSocket socket = new ServerSocket(Integer.getInteger("simbox.sip.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        sip = socket;
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in SIP port");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (sip != null) sip.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's setting simbox.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("simbox.server.port", 18080);
        StandInServer server = new StandInServer();
        server.start(port);
        System.out.println("Stand-in server at " + server.url());
    }

    /** The SMS code last issued to this number, or null. */
    public synchronized String lastSmsCode(String countryCode, String phone) {
        return smsCodes.get(countryCode + phone);
    }

    /** Adds a user as if registered (a known one keeps its boxes); password as the app sends it (hashed). */
    public synchronized void addUser(String countryCode, String phone, String password) {
        User u = users.get(countryCode + phone);
        if (u == null) {
            createUser(countryCode, phone, password);
        } else {
            u.password = password;
        }
    }

    /** A box that the app can bind with its IMEI and password; returns its SIP account (for standin.simbox.SimBox). */
    public synchronized String addBox(String imei, String password, Card... cards) {
        Box box = new Box();
        box.imei = imei;
        box.password = password;
        box.name = "SimBox " + imei.substring(Math.max(0, imei.length() - 4));
        box.sipCode = newSipCode();
        for (int i = 0; i < cards.length; i++) {
            JSONObject card = new JSONObject();
            card.put("imsi", cards[i].imsi);
            card.put("imei", imei);
            card.put("slotNo", String.valueOf(i));
            card.put("cardName", "SIM" + (i + 1));
            card.put("phone", cards[i].phone);
            card.put("owner", cards[i].imsi.substring(0, Math.min(5, cards[i].imsi.length())));
            card.put("onLine", "1");
            card.put("csq", "4");
            card.put("csImei", "");
            card.put("csUserCode", "");
            card.put("csUseType", "1");
            card.put("sipCode", box.sipCode);
            card.put("useDeviceName", box.name);
            box.cards.add(card);
        }
        boxes.put(imei, box);
        return box.sipCode;
    }

    /** The box as if the user with this phone had bound it and taken its SIMs; returns its SIP account. */
    public synchronized String bindBox(String imei, String countryCode, String phone) {
        User u = users.get(countryCode + phone);
        Box box = boxes.get(imei);
        box.owner = u.userId;
        for (JSONObject card : box.cards) {
            card.put("csImei", imei);
            card.put("csUserCode", u.loginCode);
        }
        return box.sipCode;
    }

    /** A number on the user's blacklist, as another handset of the user put it there. */
    public synchronized void addBlacklisted(String countryCode, String phone, String number) {
        JSONObject b = new JSONObject();
        b.put("loginCustomerId", users.get(countryCode + phone).userId);
        b.put("blacklistNumber", number);
        b.put("createTime", String.valueOf(System.currentTimeMillis()));
        blacklists.computeIfAbsent(users.get(countryCode + phone).userId, k -> new LinkedHashMap<>()).put(number, b);
    }

    /** The box goes off line (false) or comes back (true); its push is the test's to send. */
    public synchronized void setBoxOnline(String imei, boolean online) {
        boxes.get(imei).online = online;
    }

    /** The SIM is taken out of the box. */
    public synchronized void pullOutCard(String imei, String imsi) {
        boxes.get(imei).cards.removeIf(card -> card.getString("imsi").equals(imsi));
    }

    /** Gives the box a valid package until expiry (ms since 1970). */
    public synchronized void markPackageValid(String imei, String goodsId, long expiry) {
        JSONObject m = addMembership(imei, goodsId, "NOT_ACTIVATED");
        m.put("state", "VALID");
        m.put("effectiveDate", System.currentTimeMillis());
        m.put("expiryDate", expiry);
    }

    /** Gives the box a bought package that the app can activate. */
    public synchronized void markPackageBought(String imei, String goodsId) {
        addMembership(imei, goodsId, "NOT_ACTIVATED");
    }

    /** Every issued token stops working: authed paths answer 00000008 until the next login. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Makes VersionCheck offer this version (udp "1" update, "2" forced) over the given FTP URL. */
    public synchronized void publishAppVersion(String ver, String udp, String ftp, String desc) {
        appVersion = new String[]{ver, udp, ftp, desc};
    }

    /** A box (standin.simbox.SimBox) tells its server which firmware it runs. */
    public static void reportFirmware(String sipCode, String version) {
        FIRMWARE.put(sipCode, version);
    }

    /** Bodies kept from uploads, feedback, box commands and reports sent to this path. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** The files sent to this upload path, in the order they came. */
    public synchronized List<Upload> uploads(String path) {
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.path.equals(path)) {
                list.add(upload);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        synchronized (this) {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.params = params(ex, r.path);
            r.token = token(ex);
            Handler h = routes.get(r.path);
            if (h == null) {
                status = 404;
                answer = "no such path";
            } else {
                try {
                    answer = h.handle(r);
                    received.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.params);
                } catch (Fail f) {
                    answer = f.body;
                } catch (RuntimeException e) {
                    status = 500;
                    answer = e.toString();
                }
            }
        }
        byte[] bytes = (answer instanceof String ? (String) answer : JSON.toJSONString(answer))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof String
                ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Query parameters and the body (JSON, form or multipart form) in one object; "x[]" form fields
     * are JSON arrays, and the files of a multipart body are kept as uploads to the path.
     */
    private JSONObject params(HttpExchange ex, String path) throws IOException {
        JSONObject p = new JSONObject();
        putForm(p, ex.getRequestURI().getRawQuery());
        byte[] raw = read(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            putMultipart(p, raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), path);
        } else if (body.startsWith("{")) {
            p.putAll(JSON.parseObject(body));
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            putForm(p, body);
        }
        return p;
    }

    private static void putForm(JSONObject p, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.endsWith("[]")) {
                p.put(name.replace("[]", ""), JSON.parseArray(value));
            } else {
                p.put(name, value);
            }
        }
    }

    /** Each part between the boundaries: a file part is kept as an upload, a field goes to p. */
    private void putMultipart(JSONObject p, byte[] body, String boundary, String path) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            // The part ends with the line break before the next delimiter.
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                uploads.add(new Upload(path, fileName.group(1), content));
            } else if (name.find()) {
                p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String token(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                for (String part : cookie.split(";")) {
                    if (part.trim().startsWith("access_token=")) {
                        return part.trim().substring("access_token=".length());
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject bss(Object data) {
        JSONObject o = new JSONObject();
        o.put("resultCode", BSS_OK);
        o.put("resultDesc", "success");
        o.put("data", data);
        return o;
    }

    private static Fail bssFail(String code, String desc) {
        JSONObject o = new JSONObject();
        o.put("resultCode", code);
        o.put("resultDesc", desc);
        return new Fail(o);
    }

    private static JSONObject tss(Object data) {
        JSONObject o = new JSONObject();
        o.put("code", TSS_OK);
        o.put("message", "success");
        o.put("data", data);
        return o;
    }

    private static Fail tssFail(String code, String message) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        return new Fail(o);
    }

    private static String need(JSONObject p, String key) {
        String v = p.getString(key);
        if (v == null || v.isEmpty()) {
            throw bssFail(BAD_PARAM, "missing " + key);
        }
        return v;
    }

    private String newId() {
        return String.valueOf(10000000 + nextId++);
    }

    private String newSipCode() {
        return String.valueOf(800000 + nextId++);
    }

    /** The user of the access token, or 00000008. */
    private User user(Req r) {
        User u = r.token == null ? null : tokens.get(r.token);
        if (u == null) {
            throw bssFail(TOKEN_INVALID, "token invalid or expired");
        }
        return u;
    }

    private User userById(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        throw tssFail(TSS_UNKNOWN, "unknown user");
    }

    private Box ownBox(User u, String imei) {
        Box box = boxes.get(imei);
        if (box == null || !u.userId.equals(box.owner)) {
            throw bssFail(BAD_DEVICE, "device not bound to this account");
        }
        return box;
    }

    // ---------------------------------------------------------------- users and SMS codes

    private User createUser(String countryCode, String userCode, String password) {
        User u = new User();
        u.userId = newId();
        u.countryCode = countryCode;
        u.userCode = userCode;
        u.loginCode = countryCode + userCode;
        u.password = password;
        u.sipCode = newSipCode();
        u.sipPwd = UUID.randomUUID().toString().substring(0, 8);
        users.put(u.loginCode, u);
        return u;
    }

    private void checkSmsCode(String key, String code) {
        if (code == null || !code.equals(smsCodes.get(key))) {
            throw bssFail(WRONG_SMS_CODE, "wrong verification code");
        }
    }

    private Object login(Req r) {
        JSONObject p = r.params;
        boolean phone = "PHONE".equals(p.getString("loginType"));
        String loginCode = (phone ? p.getString("countryCode") : "") + need(p, "userCode");
        User u = users.get(loginCode);
        if (u == null) {
            throw bssFail(NO_ACCOUNT, "account does not exist");
        }
        if (!u.password.equals(p.getString("password"))) {
            throw bssFail(WRONG_PASSWORD, "wrong account or password");
        }
        String imei = p.getString("imei");
        if (phone && imei != null && !imei.isEmpty() && !imei.equals(u.deviceId)) {
            String msgCode = p.getString("msgCode");
            if (!u.deviceId.isEmpty() && (msgCode == null || !msgCode.equals(smsCodes.get(loginCode)))) {
                throw bssFail(NEW_HANDSET, "login from a new handset needs a verification code");
            }
            u.deviceId = imei;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JSONObject d = new JSONObject();
        d.put("userId", u.userId);
        d.put("accessToken", token);
        d.put("userCode", u.userCode);
        d.put("changImeiFlag", false);
        d.put("currencyType", "CNY");
        d.put("orgId", "1");
        d.put("orgCode", "SIMBOX");
        d.put("mvnoId", "1");
        d.put("mvnoCode", "SIMBOX");
        return bss(d);
    }

    private Object getSmsCode(Req r) {
        String key = need(r.params, "nationNum") + need(r.params, "phone");
        String type = r.params.getString("businessType");
        if ("1".equals(type) && users.containsKey(key)) {
            throw bssFail(ACCOUNT_EXISTS, "account already registered");
        }
        if (!"1".equals(type) && !users.containsKey(key)) {
            throw bssFail(NO_ACCOUNT, "account does not exist");
        }
        smsCodes.put(key, String.format("%06d", random.nextInt(1000000)));
        JSONObject d = new JSONObject();
        d.put("expireTime", String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000));
        return bss(d);
    }

    private Object verifySmsCode(Req r) {
        checkSmsCode(need(r.params, "nationNum") + need(r.params, "phone"), r.params.getString("msgCode"));
        return bss(null);
    }

    private Object register(Req r) {
        String countryCode = need(r.params, "countryCode");
        String userCode = need(r.params, "userCode");
        checkSmsCode(countryCode + userCode, r.params.getString("msgCode"));
        if (users.containsKey(countryCode + userCode)) {
            throw bssFail(ACCOUNT_EXISTS, "account already registered");
        }
        JSONObject d = new JSONObject();
        d.put("customerId", createUser(countryCode, userCode, need(r.params, "password")).userId);
        return bss(d);
    }

    private Object resetPassword(Req r) {
        String key = need(r.params, "nationNum") + need(r.params, "phone");
        checkSmsCode(key, r.params.getString("randomSMS"));
        User u = users.get(key);
        if (u == null) {
            throw bssFail(NO_ACCOUNT, "account does not exist");
        }
        u.password = need(r.params, "newPWD");
        return bss(null);
    }

    private Object voipUserInfo(Req r) {
        User u = user(r);
        JSONObject d = new JSONObject();
        d.put("sipCode", u.sipCode);
        d.put("sipPwd", u.sipPwd);
        d.put("sipType", "USER");
        d.put("realCode", u.loginCode);
        return bss(d);
    }

    // ---------------------------------------------------------------- boxes and cards

    private Object deviceList(Req r) {
        User u = user(r);
        JSONArray list = new JSONArray();
        for (Box box : boxes.values()) {
            if (!u.userId.equals(box.owner)) {
                continue;
            }
            JSONObject d = new JSONObject();
            d.put("userCode", u.loginCode);
            d.put("deviceName", box.name);
            d.put("deviceVersion", FIRMWARE.getOrDefault(box.sipCode, "1.0"));
            d.put("deviceSipState", box.online ? "1" : "0");
            d.put("imei", box.imei);
            d.put("status", "1");
            d.put("battery", "100");
            d.put("connectStatus", box.online ? "1" : "0");
            d.put("signal", "4");
            d.put("location", "");
            d.put("deviceType", "SIMBOX");
            d.put("tmlType", "SIMBOX");
            for (String key : new String[]{"country", "province", "city", "wifiName", "hotName"}) {
                d.put(key, "");
            }
            d.put("devNet", "WIFI");
            d.put("wifiStatus", "1");
            d.put("hotStatus", "0");
            d.put("cardInfoList", box.cards);
            list.add(d);
        }
        return bss(list);
    }

    private Object bindBox(Req r) {
        User u = user(r);
        Box box = boxes.get(need(r.params, "imei"));
        if (box == null || !box.password.equals(r.params.getString("tmlPwd"))) {
            throw bssFail(BAD_DEVICE, "wrong device IMEI or password");
        }
        if (box.owner != null) {
            throw bssFail(DEVICE_BOUND, "device already bound");
        }
        box.owner = u.userId;
        return bss(null);
    }

    private Object unbindBox(Req r) {
        Box box = ownBox(user(r), need(r.params, "imei"));
        box.owner = null;
        for (JSONObject card : box.cards) {
            card.put("csImei", "");
            card.put("csUserCode", "");
        }
        return bss(null);
    }

    private Object renameBox(Req r) {
        Box box = ownBox(user(r), need(r.params, "imei"));
        box.name = need(r.params, "deviceName");
        for (JSONObject card : box.cards) {
            card.put("useDeviceName", box.name);
        }
        return bss(null);
    }

    private Object boxCommand(Req r) {
        ownBox(user(r), need(r.params, "imei"));
        need(r.params, "cmd");
        return bss(null);
    }

    /** A BSS-shaped answer on a TSS path, as DeviceManager parses it. */
    private Object boxSipAccount(Req r) {
        Box box = boxes.get(need(r.params, "imei"));
        if (box == null) {
            throw bssFail(BAD_DEVICE, "unknown device");
        }
        JSONObject d = new JSONObject();
        d.put("modemImei", box.imei);
        d.put("version", "1.0.0");
        d.put("modemSipCode", box.sipCode);
        d.put("userSipCode", box.owner == null ? "" : userById(box.owner).sipCode);
        d.put("mvnoId", "1");
        d.put("mvnoName", "SIMBOX");
        d.put("orgId", "1");
        d.put("orgName", "SIMBOX");
        JSONArray list = new JSONArray();
        list.add(d);
        return bss(list);
    }

    private JSONObject card(Box box, String imsi) {
        for (JSONObject card : box.cards) {
            if (card.getString("imsi").equals(imsi)) {
                return card;
            }
        }
        throw bssFail(BAD_PARAM, "no SIM " + imsi + " in this device");
    }

    private static List<String> list(JSONObject p, String key) {
        Object v = p.get(key);
        return v == null ? new ArrayList<String>()
                : JSON.parseArray(v instanceof String ? (String) v : JSON.toJSONString(v), String.class);
    }

    private Object cardOnOff(Req r) {
        User u = user(r);
        Box box = ownBox(u, need(r.params, "imei"));
        JSONArray states = new JSONArray();
        for (String imsi : list(r.params, "onImsiList")) {
            JSONObject card = card(box, imsi);
            card.put("csImei", box.imei);
            card.put("csUserCode", u.loginCode);
            states.add(card);
        }
        for (String imsi : list(r.params, "offImsiList")) {
            JSONObject card = card(box, imsi);
            card.put("csImei", "");
            card.put("csUserCode", "");
            states.add(card);
        }
        JSONArray answer = new JSONArray();
        for (Object o : states) {
            JSONObject s = new JSONObject();
            s.put("imsi", ((JSONObject) o).getString("imsi"));
            s.put("csImei", ((JSONObject) o).getString("csImei"));
            answer.add(s);
        }
        return bss(answer);
    }

    private Object modifyCard(Req r) {
        JSONObject card = card(ownBox(user(r), need(r.params, "imei")), need(r.params, "imsi"));
        card.put("cardName", r.params.getString("name"));
        card.put("phone", r.params.getString("phone"));
        return bss(null);
    }

    private Object cardRules(Req r) {
        user(r);
        return bss(null);
    }

    // ---------------------------------------------------------------- packages, orders, payment

    private static JSONObject goods(String id, String name, String price, String period, String unit) {
        JSONObject g = new JSONObject();
        g.put("goodsId", id);
        g.put("goodsCode", id);
        g.put("goodsName", name);
        g.put("goodsPrice", price);
        g.put("currencyType", "CNY");
        g.put("categoryCode", "MBSV");
        g.put("goodsType", "SERVICE");
        g.put("period", period);
        g.put("periodUnit", unit);
        g.put("createTime", 0L);
        JSONObject attr = new JSONObject();
        attr.put("pkDesc", name);
        g.put("attrMap", attr);
        return g;
    }

    private JSONObject findGoods(String goodsId) {
        for (JSONObject g : goods) {
            if (g.getString("goodsId").equals(goodsId)) {
                return g;
            }
        }
        throw bssFail(NO_ORDER, "no such goods " + goodsId);
    }

    private JSONObject addMembership(String imei, String goodsId, String state) {
        JSONObject g = findGoods(goodsId);
        JSONObject m = new JSONObject();
        m.put("orderRelationId", newId());
        m.put("goodsId", goodsId);
        m.put("goodsName", g.getString("goodsName"));
        m.put("goodsCode", g.getString("goodsCode"));
        m.put("state", state);
        m.put("createDate", System.currentTimeMillis());
        m.put("effectiveDate", 0L);
        m.put("expiryDate", 0L);
        m.put("attrMap", g.get("attrMap"));
        m.put("imei", imei);
        memberships.add(m);
        return m;
    }

    private JSONObject membership(String orderRelationId) {
        for (JSONObject m : memberships) {
            if (m.getString("orderRelationId").equals(orderRelationId)) {
                return m;
            }
        }
        return null;
    }

    private Object offers(Req r) {
        JSONObject page = new JSONObject();
        page.put("perPageCount", goods.size());
        page.put("currentPage", 1);
        page.put("totalCount", goods.size());
        page.put("totalPageCount", 1);
        page.put("dataList", goods);
        return bss(page);
    }

    private Object memberships(Req r) {
        User u = user(r);
        String imei = r.params.getString("imei");
        JSONArray list = new JSONArray();
        for (JSONObject m : memberships) {
            Box box = boxes.get(m.getString("imei"));
            if (box != null && u.userId.equals(box.owner) && (imei == null || imei.equals(box.imei))) {
                list.add(m);
            }
        }
        return bss(list);
    }

    private Object createOrder(Req r) {
        User u = user(r);
        JSONObject item = r.params.getJSONObject("orderItemVo");
        JSONObject g = findGoods(item == null ? null : item.getString("goodsId"));
        ownBox(u, need(r.params, "imei"));
        if ("ACCOUNT_AMOUNT".equals(r.params.getString("payMethod"))) {
            throw bssFail(BALANCE_LOW, "balance insufficient");
        }
        JSONObject order = new JSONObject();
        order.put("orderSN", "SO" + newId());
        order.put("amount", Double.parseDouble(g.getString("goodsPrice")));
        order.put("currencyType", "CNY");
        order.put("userId", u.userId);
        order.put("state", "UNPAID");
        orders.put(order.getString("orderSN"), order);
        return bss(order);
    }

    /** A credential for the pay app; the order stays unpaid whatever the pay app does. */
    private JSONObject unpaidOrder(Req r) {
        String token = r.token != null ? r.token : r.params.getString("accessToken");
        User u = token == null ? null : tokens.get(token);
        if (u == null) {
            throw bssFail(TOKEN_INVALID, "token invalid or expired");
        }
        JSONObject order = orders.get(r.params.getString("orderSN"));
        if (order == null || !u.userId.equals(order.getString("userId"))) {
            throw bssFail(NO_ORDER, "no such order");
        }
        return order;
    }

    private Object weixinCredential(Req r) {
        JSONObject order = unpaidOrder(r);
        JSONObject d = new JSONObject();
        d.put("appid", "YOUR_WEIXIN_APP_ID");
        d.put("partnerid", "STANDIN");
        d.put("prepayid", "PREPAY" + order.getString("orderSN"));
        d.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("package", "Sign=WXPay");
        // In a WeChat Pay app request, sign is a signature over the other fields made with the
        // merchant's key. This stub sends the fixed text UNSIGNED instead.
        d.put("sign", "UNSIGNED");
        return bss(d);
    }

    private Object alipayCredential(Req r) {
        JSONObject order = unpaidOrder(r);
        JSONObject d = new JSONObject();
        // A real Alipay app-payment orderString also carries fields such as app_id, method and
        // biz_content, with a sign made with the merchant's private key. This one holds only
        // out_trade_no and total_amount.
        d.put("orderString", "out_trade_no=" + order.getString("orderSN") + "&total_amount=" + r.params.getString("amount"));
        return bss(d);
    }

    private Object balance(Req r) {
        User u = user(r);
        JSONObject d = new JSONObject();
        d.put("balanceName", "ACCOUNT");
        d.put("balanceType", "ACCOUNT");
        d.put("accountId", u.userId);
        d.put("balance", 0.0);
        d.put("currencyType", "CNY");
        d.put("status", "VALID");
        return bss(d);
    }

    private Object exchangeRate(Req r) {
        String from = need(r.params, "sourceCurrency");
        if (!from.equals(need(r.params, "targetCurrency"))) {
            throw bssFail(BAD_PARAM, "no rate from " + from);
        }
        return bss(r.params.getDoubleValue("amount"));
    }

    private Object activePackage(Req r) {
        User u = user(r);
        JSONObject m = membership(need(r.params, "orderRelationId"));
        if (m == null) {
            throw bssFail(NO_ORDER, "no such package");
        }
        ownBox(u, m.getString("imei"));
        if ("NOT_ACTIVATED".equals(m.getString("state"))) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, Integer.parseInt(findGoods(m.getString("goodsId")).getString("period")));
            m.put("state", "VALID");
            m.put("effectiveDate", System.currentTimeMillis());
            m.put("expiryDate", end.getTimeInMillis());
        }
        return bss(null);
    }

    private Object tssActivation(Req r) {
        JSONObject m = membership(r.params.getString("offerInstId"));
        if (m == null || !"VALID".equals(m.getString("state"))) {
            throw tssFail(TSS_UNKNOWN, "package not active");
        }
        return tss(null);
    }

    private Object renew(Req r) {
        for (JSONObject m : memberships) {
            if (m.getString("goodsId").equals(r.params.getString("offerInstId"))
                    && m.getString("imei").equals(r.params.getString("baseImei")) && "VALID".equals(m.getString("state"))) {
                return tss(null);
            }
        }
        throw tssFail(TSS_UNKNOWN, "no valid package to renew");
    }

    // ---------------------------------------------------------------- TSS: app login, SIP access, blacklist

    private Object tssLogin(Req r) {
        User u = userById(r.params.getString("loginCustomerId"));
        if (!u.sipCode.equals(r.params.getString("sipAccount"))) {
            throw tssFail(TSS_UNKNOWN, "unknown SIP account");
        }
        return tss(null);
    }

    private Object tssLogout(Req r) {
        return tss(null);
    }

    /** One access address: SIP goes to this machine, on the stand-in's SIP port. */
    private Object accessAddresses(Req r) {
        String account = r.params.getString("account");
        boolean known = false;
        for (User u : users.values()) {
            known |= u.sipCode.equals(account);
        }
        if (!known) {
            throw tssFail(TSS_UNKNOWN, "unknown SIP account");
        }
        JSONObject a = new JSONObject();
        a.put("publicip", "127.0.0.1");
        a.put("privateip", "127.0.0.1");
        a.put("port", sip.getLocalPort());
        a.put("tlsport", 0);
        a.put("transprotocol", "TCP");
        a.put("servername", "stand-in");
        a.put("registRetryNum", 3);
        a.put("registRetryInterval", 5);
        a.put("heartbeatInterval", 120);
        a.put("available", true);
        JSONArray list = new JSONArray();
        list.add(a);
        return tss(list);
    }

    private Map<String, JSONObject> blacklist(Req r) {
        String userId = r.params.getString("loginCustomerId");
        JSONArray group = r.params.getJSONArray("blacklistGroup");
        if (userId == null && group != null && !group.isEmpty()) {
            userId = group.getJSONObject(0).getString("loginCustomerId");
        }
        return blacklists.computeIfAbsent(userById(userId).userId, k -> new LinkedHashMap<>());
    }

    private Object blacklistSave(Req r) {
        JSONArray group = r.params.getJSONArray("blacklistGroup");
        if (group != null && !group.isEmpty()) {
            Map<String, JSONObject> list = blacklist(r);
            for (int i = 0; i < group.size(); i++) {
                JSONObject b = group.getJSONObject(i);
                b.put("createTime", String.valueOf(System.currentTimeMillis()));
                list.put(b.getString("blacklistNumber"), b);
            }
        }
        return tss(null);
    }

    private Object blacklistGet(Req r) {
        JSONObject d = new JSONObject();
        d.put("blacklistGroup", new ArrayList<>(blacklist(r).values()));
        return tss(d);
    }

    private Object blacklistDelete(Req r) {
        JSONArray group = r.params.getJSONArray("blacklistGroup");
        if (group != null && !group.isEmpty()) {
            Set<String> numbers = new LinkedHashSet<>();
            for (int i = 0; i < group.size(); i++) {
                numbers.add(group.getJSONObject(i).getString("blacklistNumber"));
            }
            for (Iterator<String> it = blacklist(r).keySet().iterator(); it.hasNext(); ) {
                if (numbers.contains(it.next())) {
                    it.remove();
                }
            }
        }
        return tss(null);
    }

    // ---------------------------------------------------------------- policy and app update

    /** data, paramValue and each entry are JSON text inside JSON, as DownloadPolicyUtil reads them. */
    private Object policy(Req r) {
        JSONObject values = new JSONObject();
        for (String lang : new String[]{"zh-CN", "en-US", "zh-TW"}) {
            JSONObject agreement = new JSONObject();
            agreement.put("value", "<html><body><h1>Registration agreement</h1>"
                    + "<p>Terms of use of the SIM box service (" + lang + ").</p></body></html>");
            JSONObject entry = new JSONObject();
            entry.put("WhiteBox_registerAgreement", agreement.toJSONString());
            values.put(lang, entry.toJSONString());
        }
        JSONObject data = new JSONObject();
        data.put("paramCode", r.params.getString("paramCode"));
        data.put("paramValue", values.toJSONString());
        return bss(data.toJSONString());
    }

    /** "UDP=0" with the caller's own version when nothing newer was published. */
    private Object versionCheck(Req r) {
        String ver = r.params.getString("VER");
        if (appVersion == null) {
            return "UDP=0&CFG=" + r.params.getString("CFG") + "&VER=" + (ver == null || ver.isEmpty() ? "0" : ver);
        }
        return "UDP=" + appVersion[1] + "&CFG=" + r.params.getString("CFG") + "&VER=" + appVersion[0] + "&FTP=" + appVersion[2];
    }

    private Object versionDescribe(Req r) {
        return appVersion == null ? "SIZE=0" : "DESC=" + appVersion[3] + "&SIZE=0";
    }
}
