/*
 * Stand-in for the app's backend (http://m.app.example), which cannot be had: a small HTTP server
 * keeping its state in memory. It answers the app's proxied requests (absolute request URI; only
 * the path counts, "//x" is "/x") with the envelope GsonRequest reads: {"code":"200","data":{...}}
 * or {"code":N,"message":"..."}. It sends verify codes by printing them, logs users in with
 * session tokens, keeps profiles, avatars, feedback, products with dated time slots and stock
 * (from products.txt), orders with their states and comments. Payment never happens through the
 * app: a test marks an order paid or finished with markPaid / markFinished.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    private static final String HOST = "http://m.app.example";
    /** Dates offered for booking: today and the following days. */
    private static final int DAYS = 7;
    private static final String[] STATE_TEXT = {"待支付", "已支付", "已完成", "已取消", "支付超时",
            "退款中", "已退款", "退款失败", "待评价"};
    private static final String WX_APP_ID = "wxappexample00001";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String PAY_KEY = "backend-stand-in-pay-key";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }
    };

    /** Feedback as received; userPhone is "" when it came from a logged-out user. */
    public static class Feedback {
        public final String userPhone, contact, content;

        Feedback(String userPhone, String contact, String content) {
            this.userPhone = userPhone;
            this.contact = contact;
            this.content = content;
        }
    }

    /** The rating left on an order. */
    public static class Comment {
        public final int score;
        public final String content;

        Comment(int score, String content) {
            this.score = score;
            this.content = content;
        }
    }

    private static class User {
        long id;
        String phone, nick = "", email = "", userAbstract = "", headPic = "", openId = "";
        int sex;
    }

    private static class Code {
        String value;
        boolean used;
    }

    private static class Product {
        long id;
        String name, refund, couponCode, place;
        int price, couponAmount;
        List<String> slotTimes = new ArrayList<String>();
        List<Integer> slotStocks = new ArrayList<Integer>();
    }

    /** One bookable date of a product, with its time slots. */
    private static class Day {
        long id;
        String date;
        List<Plan> plans = new ArrayList<Plan>();
    }

    private static class Plan {
        long id;
        String time;
        int stock;
    }

    private static class Order {
        String id, date, phone, note, couponCode = "";
        String createTime, editTime, payTime = "", refundApplyTime = "", refundTime = "";
        User user;
        Product product;
        Plan plan;
        int people, total, couponAmount, cash, state;
        Comment comment;
    }

    /** A failed request: its ErrorCode number and the message the app shows. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new Random();
    private final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<Long, Product> products = new LinkedHashMap<Long, Product>();
    private final Map<String, Day> days = new HashMap<String, Day>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    private long nextId = 1;

    private BackendServer(int port) throws IOException {
        loadProducts();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(DAEMONS);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1; all its threads are daemons. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    private static BackendServer start(int port) throws IOException {
        final BackendServer backend = new BackendServer(port);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = DAEMONS.newThread(new Runnable() {
            @Override
            public void run() {
                backend.server.start();
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in on 127.0.0.1:" + backend.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- calls for tests ----

    /** The last code made for the phone, used or not; null if none. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.value;
    }

    /** Unpaid (0) -> paid (1), as the payment service would report it. */
    public synchronized void markPaid(String orderId) {
        Order order = orderForTest(orderId, 0);
        order.state = 1;
        order.payTime = order.editTime = now();
    }

    /** Paid (1) -> to be rated (8), once the trip has taken place. */
    public synchronized void markFinished(String orderId) {
        Order order = orderForTest(orderId, 1);
        order.state = 8;
        order.editTime = now();
    }

    public synchronized int orderState(String orderId) {
        return orderForTest(orderId, -1).state;
    }

    /** The order's rating, null while it has none. */
    public synchronized Comment comment(String orderId) {
        return orderForTest(orderId, -1).comment;
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<Feedback>(feedback);
    }

    /** Serves the bytes at GET /download/NAME on any host. */
    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes.clone());
    }

    private Order orderForTest(String orderId, int expectedState) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (expectedState >= 0 && order.state != expectedState) {
            throw new IllegalStateException("order " + orderId + " is in state " + order.state);
        }
        return order;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        // A proxied request has an absolute URI: drop scheme and host, keep the path.
        String uri = exchange.getRequestURI().toString();
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        path = path.replaceAll("/+", "/");
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if ("GET".equals(exchange.getRequestMethod())
                    && (path.startsWith("/pic/") || path.startsWith("/download/"))) {
                byte[] bytes;
                synchronized (this) {
                    bytes = path.startsWith("/pic/") ? pictures.get(path.substring(5))
                            : files.get(URLDecoder.decode(path.substring(10), "UTF-8"));
                }
                if (bytes != null) {
                    exchange.getResponseHeaders().set("Content-Type",
                            path.startsWith("/pic/") ? "image/jpeg" : "application/octet-stream");
                    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                    exchange.getResponseBody().write(bytes);
                } else {
                    send(exchange, 404, error(404, "文件不存在"));
                }
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(q < 0 ? "" : uri.substring(q + 1), params);
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            String answer;
            try {
                synchronized (this) {
                    answer = "{\"code\":\"200\",\"data\":" + GSON.toJson(call(path, params)) + "}";
                }
            } catch (Fail fail) {
                send(exchange, fail.code == 404 ? 404 : 200, error(fail.code, fail.getMessage()));
                return;
            }
            send(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private static String error(int code, String message) {
        return GSON.toJson(obj("code", code, "message", message));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the pairs of a form body or query ("&a=1&b=2"); a later value replaces an earlier one. */
    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JsonObject call(String path, Map<String, String> p) throws Fail {
        if ("/user/createUserPhoneCode".equals(path)) return createCode(p);
        if ("/user/reglogin".equals(path)) return regLogin(p);
        if ("/user/getUserInfoByPhone".equals(path)) return userInfo(p);
        if ("/thirdparty/bindWXPhone".equals(path)) return bindWXPhone(p);
        if ("/user/modifyUserInfo".equals(path)) return modifyNick(p);
        if ("/user/modifyUserHead".equals(path)) return modifyHead(p);
        if ("/user/userSuggest".equals(path)) return suggest(p);
        if ("/userorder/preCreateUserOrder".equals(path)) return preCreateOrder(p);
        if ("/userorder/createUserOrder".equals(path)) return createOrder(p);
        if ("/userorder/getUserOrderList".equals(path)) return orderList(p);
        if ("/userorder/getUserOrderInfo".equals(path)) return orderDetail(p);
        if ("/userorder/orderPayConfirm".equals(path)) return payConfirm(p);
        if ("/userorder/orderPaySuccessApp".equals(path)) return paySuccess(p);
        if ("/wxpay/createOrder".equals(path)) return wxPayOrder(p);
        if ("/userorder/userOrderCancel".equals(path)) return changeState(p, 0, 3);
        if ("/userorder/userOrderRefund".equals(path)) return changeState(p, 1, 5);
        if ("/userorder/addComment".equals(path)) return addComment(p);
        throw new Fail(404, "接口不存在");
    }

    // ---- users ----

    private JsonObject createCode(Map<String, String> p) throws Fail {
        String phone = param(p, "phone");
        failIf(phone.isEmpty(), 2001, "请填写手机号");
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code.value);
        return new JsonObject();
    }

    /** Uses up the phone's code and returns its user, registering one on first use. */
    private User checkCode(String phone, String value) throws Fail {
        failIf(phone.isEmpty() || value.isEmpty(), 2001, "请填写手机号和验证码");
        Code code = codes.get(phone);
        failIf(code == null || !code.value.equals(value), 2002, "验证码错误");
        failIf(code.used, 2002, "验证码已使用，请重新获取");
        code.used = true;
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.phone = phone;
            user.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            usersByPhone.put(phone, user);
        }
        return user;
    }

    private String newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    private User sessionUser(Map<String, String> p) throws Fail {
        User user = sessions.get(param(p, "sessionToken"));
        failIf(user == null, 1001, "请先登录");
        return user;
    }

    private static JsonObject userFields(User user) {
        return obj("userNick", user.nick, "userPhone", user.phone, "userEmail", user.email,
                "userSex", user.sex, "userAbstract", user.userAbstract, "userHeadPic", user.headPic);
    }

    private JsonObject regLogin(Map<String, String> p) throws Fail {
        User user = checkCode(param(p, "phone"), param(p, "code"));
        JsonObject json = userFields(user);
        json.addProperty("sessionToken", newSession(user));
        return json;
    }

    private JsonObject userInfo(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        JsonObject json = userFields(user);
        json.addProperty("userId", user.id);
        return json;
    }

    private JsonObject bindWXPhone(Map<String, String> p) throws Fail {
        String openId = param(p, "openId");
        failIf(openId.isEmpty(), 2001, "微信授权信息缺失，请重新登录");
        User user = checkCode(param(p, "phone"), param(p, "code"));
        for (User other : usersByPhone.values()) {
            if (openId.equals(other.openId)) {
                other.openId = "";
            }
        }
        user.openId = openId;
        JsonObject json = userFields(user);
        json.addProperty("sessionToken", newSession(user));
        return merge(json, obj("weiXinUnion", true, "weiBoUnion", false, "qqUnion", false, "openId", openId));
    }

    private JsonObject modifyNick(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        String nick = param(p, "userNick").trim();
        failIf(nick.isEmpty(), 2001, "昵称不能为空");
        user.nick = nick;
        return new JsonObject();
    }

    private JsonObject modifyHead(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(param(p, "userHead"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        failIf(jpeg.length == 0, 2001, "头像图片无效");
        String name = (nextId++) + ".jpg";
        pictures.put(name, jpeg);
        user.headPic = HOST + "/pic/" + name;
        return obj("userHeadPic", user.headPic);
    }

    /** Feedback needs no login: phone is the contact the user typed, possibly empty. */
    private JsonObject suggest(Map<String, String> p) throws Fail {
        String content = param(p, "content").trim();
        failIf(content.isEmpty(), 2001, "反馈内容不能为空");
        User user = sessions.get(param(p, "sessionToken"));
        feedback.add(new Feedback(user == null ? "" : user.phone, param(p, "phone"), content));
        return obj("code", 200, "message", "提交成功", "suc", true, "data", feedback.size());
    }

    // ---- products ----

    private void loadProducts() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("products.txt");
        if (in == null) {
            throw new IOException("products.txt is not on the class path");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                Product product = new Product();
                product.id = Long.parseLong(f[0]);
                product.name = f[1];
                product.price = Integer.parseInt(f[2]);
                product.refund = f[3];
                product.couponCode = f[4];
                product.couponAmount = Integer.parseInt(f[5]);
                product.place = f[6];
                for (String slot : f[7].split(",")) {
                    String[] timeStock = slot.split("=");
                    product.slotTimes.add(timeStock[0].trim());
                    product.slotStocks.add(Integer.valueOf(timeStock[1].trim()));
                }
                products.put(product.id, product);
            }
        } finally {
            reader.close();
        }
    }

    private Product product(String id) throws Fail {
        Product product = null;
        try {
            product = products.get(Long.valueOf(id));
        } catch (NumberFormatException e) {
            // unknown below
        }
        failIf(product == null, 2003, "产品不存在");
        return product;
    }

    /** The dates on offer from today on, each made with the product's slots when first seen. */
    private List<Day> offeredDays(Product product) {
        List<Day> list = new ArrayList<Day>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < DAYS; i++) {
            String date = format.format(calendar.getTime());
            Day day = days.get(product.id + "|" + date);
            if (day == null) {
                day = new Day();
                day.id = nextId++;
                day.date = date;
                for (int s = 0; s < product.slotTimes.size(); s++) {
                    Plan plan = new Plan();
                    plan.id = nextId++;
                    plan.time = product.slotTimes.get(s);
                    plan.stock = product.slotStocks.get(s);
                    day.plans.add(plan);
                }
                days.put(product.id + "|" + date, day);
            }
            list.add(day);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private JsonObject preCreateOrder(Map<String, String> p) throws Fail {
        Product product = product(param(p, "productId"));
        User user = sessions.get(param(p, "sessionToken"));
        JsonArray dates = new JsonArray();
        List<Day> offered = offeredDays(product);
        for (int i = 0; i < offered.size(); i++) {
            Day day = offered.get(i);
            JsonArray planList = new JsonArray();
            for (Plan plan : day.plans) {
                int dash = plan.time.indexOf('-');
                planList.add(obj("planId", plan.id, "time", plan.time, "inventory", plan.stock,
                        "startTime", plan.time.substring(0, dash), "endTime", plan.time.substring(dash + 1),
                        "isTomorrow", i == 1 ? 1 : 0));
            }
            dates.add(obj("inventoryId", day.id, "inventoryDate", day.date, "planList", planList));
        }
        return obj("productName", product.name, "phone", user == null ? "" : user.phone, "earlyTime", "",
                "refundContent", product.refund, "productPrice", product.price, "listInventoryResp", dates);
    }

    // ---- orders ----

    private JsonObject createOrder(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        Product product = product(param(p, "productId"));
        Day day = null;
        for (Day offered : offeredDays(product)) {
            if (offered.date.equals(param(p, "joinDate"))) {
                day = offered;
            }
        }
        failIf(day == null, 2004, "所选日期不可预订");
        Plan plan = null;
        for (Plan candidate : day.plans) {
            if (String.valueOf(candidate.id).equals(param(p, "planId"))) {
                plan = candidate;
            }
        }
        failIf(plan == null, 2004, "所选时间段不存在");
        int people = intParam(p, "userBuyNum");
        failIf(people < 1, 2001, "请选择人数");
        failIf(plan.stock == 0, 2005, "该时间段已约满");
        failIf(people > plan.stock, 2005, "名额不足，仅剩" + plan.stock + "人");
        Order order = new Order();
        order.id = String.valueOf(100000 + nextId++);
        order.user = user;
        order.product = product;
        order.date = day.date;
        order.plan = plan;
        order.people = people;
        order.phone = param(p, "orderPhone").isEmpty() ? user.phone : param(p, "orderPhone");
        order.note = param(p, "orderContent");
        order.total = product.price * people;
        if (!product.couponCode.isEmpty() && product.couponCode.equals(param(p, "couponCode").trim())) {
            order.couponCode = product.couponCode;
            order.couponAmount = product.couponAmount;
        }
        order.cash = Math.max(0, order.total - order.couponAmount);
        order.createTime = order.editTime = now();
        plan.stock -= people;
        orders.put(order.id, order);
        return obj("orderId", order.id);
    }

    private Order userOrder(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        Order order = orders.get(param(p, "orderId"));
        failIf(order == null || order.user != user, 2003, "订单不存在");
        return order;
    }

    private JsonObject orderList(Map<String, String> p) throws Fail {
        User user = sessionUser(p);
        // The app only asks for type "0", all states.
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (order.user == user) {
                mine.add(0, order);
            }
        }
        int page = Math.max(0, intParam(p, "currentPage"));
        int size = intParam(p, "pageSize") > 0 ? intParam(p, "pageSize") : 10;
        JsonArray rows = new JsonArray();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            Order order = mine.get(i);
            rows.add(obj("createTime", order.createTime, "joinDate", order.date, "joinTimeRange", order.plan.time,
                    "orderContent", order.note, "orderId", order.id, "orderLastEditTime", order.editTime,
                    "orderPayTime", order.payTime, "orderRefundTime", order.refundTime,
                    "orderStatus", order.state, "orderStatusMessage", STATE_TEXT[order.state],
                    "orderTotalPrice", String.valueOf(order.cash), "productId", String.valueOf(order.product.id),
                    "productName", order.product.name, "productPicUrl", "",
                    "userBuyNum", String.valueOf(order.people)));
        }
        return obj("nextPage", (page + 1) * size < mine.size(), "userOrderListResponse", rows);
    }

    /** The used coupon as a one-item list, or an empty list. */
    private static JsonArray coupons(Order order, String useKey) {
        JsonArray list = new JsonArray();
        if (order.couponAmount > 0) {
            list.add(obj("couponValue", order.couponCode, "couponType", 0,
                    "couponPrice", String.valueOf(order.couponAmount), useKey, true));
        }
        return list;
    }

    private JsonObject orderDetail(Map<String, String> p) throws Fail {
        Order order = userOrder(p);
        return obj("applicationRefundTime", order.refundApplyTime, "cashPrice", order.cash,
                "createOrderTime", order.createTime, "joinTime", order.date + " " + order.plan.time,
                "orderContent", order.note, "orderId", order.id, "orderLastEditTime", order.editTime,
                "orderPayTime", order.payTime, "orderRefundTime", order.refundTime,
                "orderStatus", order.state, "orderStatusMessage", STATE_TEXT[order.state],
                "productId", String.valueOf(order.product.id), "productLocal", order.product.place,
                "productName", order.product.name, "totalPrice", order.total,
                "useCoupon", order.couponAmount > 0, "userBuyNum", order.people,
                "couponList", coupons(order, "use"));
    }

    private Order unpaidOrder(Map<String, String> p) throws Fail {
        Order order = userOrder(p);
        failIf(order.state != 0, 2004, "订单" + STATE_TEXT[order.state] + "，无需支付");
        return order;
    }

    private JsonObject payConfirm(Map<String, String> p) throws Fail {
        Order order = unpaidOrder(p);
        Map<String, String> alipay = new TreeMap<String, String>();
        alipay.put("_input_charset", "utf-8");
        alipay.put("body", order.product.name + " " + order.date + " " + order.plan.time + " " + order.people + "人");
        alipay.put("notify_url", HOST + "/alipay/notify");
        alipay.put("out_trade_no", order.id);
        alipay.put("partner", "2088000000000001");
        alipay.put("payment_type", "1");
        alipay.put("return_url", HOST + "/userorder/orderPaySuccessApp?orderId=" + order.id);
        alipay.put("seller_id", "2088000000000001");
        alipay.put("service", "alipay.wap.create.direct.pay.by.user");
        alipay.put("show_url", HOST + "/booking.html?pid=" + order.product.id);
        alipay.put("subject", order.product.name);
        alipay.put("total_fee", order.cash + ".00");
        JsonObject alipayJson = merge(GSON.toJsonTree(alipay).getAsJsonObject(),
                obj("action", "https://mapi.alipay.com/gateway.do", "sign", sign(alipay), "sign_type", "MD5"));
        return obj("cashPrice", String.valueOf(order.cash), "alipayH5OrderFormConfirmResponse", alipayJson,
                "couponList", coupons(order, "isUse"), "date", order.date, "orderContent", order.note,
                "orderTotalFee", String.valueOf(order.total), "productName", order.product.name,
                "productPrice", String.valueOf(order.product.price), "timeRange", order.plan.time,
                "useCoupon", String.valueOf(order.couponAmount > 0), "userBuyNum", String.valueOf(order.people));
    }

    private JsonObject paySuccess(Map<String, String> p) throws Fail {
        Order order = userOrder(p);
        return obj("productName", order.product.name, "orderId", order.id, "productPrice", order.product.price,
                "joinDate", order.date, "timeRange", order.plan.time, "totalPrice", String.valueOf(order.total),
                "cashPrice", String.valueOf(order.cash), "userBuyNum", order.people,
                "orderPayTime", order.payTime, "payStatus", !order.payTime.isEmpty(),
                "orderContent", order.note, "isUseCoupon", order.couponAmount > 0);
    }

    /** WeChat app-pay parameters for the order, signed as WeChat Pay signs them. */
    private JsonObject wxPayOrder(Map<String, String> p) throws Fail {
        Order order = unpaidOrder(p);
        Map<String, String> pay = new TreeMap<String, String>();
        pay.put("appid", WX_APP_ID);
        pay.put("partnerid", WX_PARTNER_ID);
        // The prepay id is made here from an MD5 of the order id and the clock. In WeChat Pay's
        // app flow the prepay id is issued by WeChat's unified order call, so WeChat does not know
        // this one, and a payment started with it cannot go through.
        pay.put("prepayid", "wx" + md5(order.id + "|" + System.nanoTime()).substring(0, 28));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", md5(UUID.randomUUID().toString()));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return obj("appId", pay.get("appid"), "timeStamp", pay.get("timestamp"), "nonceStr", pay.get("noncestr"),
                "package1", pay.get("package"), "signType", "MD5", "paySign", sign(pay),
                "partnerId", pay.get("partnerid"), "prepayId", pay.get("prepayid"));
    }

    /** Cancel (0 -> 3, giving the places back) and refund request (1 -> 5). */
    private JsonObject changeState(Map<String, String> p, int from, int to) throws Fail {
        Order order = userOrder(p);
        String action = to == 3 ? "取消" : "申请退款";
        failIf(order.state != from, 2004, "订单" + STATE_TEXT[order.state] + "，不能" + action);
        order.state = to;
        order.editTime = now();
        if (to == 3) {
            order.plan.stock += order.people;
        } else {
            order.refundApplyTime = order.editTime;
        }
        return new JsonObject();
    }

    private JsonObject addComment(Map<String, String> p) throws Fail {
        Order order = userOrder(p);
        failIf(order.state != 8, 2004, "订单" + STATE_TEXT[order.state] + "，不能评价");
        int score = intParam(p, "score");
        String content = param(p, "content").trim();
        failIf(score < 1 || score > 5, 2001, "评分应为1到5星");
        failIf(content.isEmpty(), 2001, "评价内容不能为空");
        order.comment = new Comment(score, content);
        order.state = 2;
        order.editTime = now();
        return new JsonObject();
    }

    // ---- helpers ----

    private static void failIf(boolean failed, int code, String message) throws Fail {
        if (failed) {
            throw new Fail(code, message);
        }
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans or JSON. */
    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return json;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
        return into;
    }

    /** A parameter, "" when missing; the app's URL builders write a null value as "null". */
    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || "null".equals(value) ? "" : value;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(param(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** MD5 over "k=v&..." in key order plus the key, upper case (WeChat and Alipay MD5 signing). */
    private static String sign(Map<String, String> sortedParams) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Signs with a fixed key held only here. Alipay and WeChat Pay check an MD5 signature
        // against the merchant's own key, so either service would refuse these signatures.
        return md5(text.append("key=").append(PAY_KEY).toString()).toUpperCase();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
