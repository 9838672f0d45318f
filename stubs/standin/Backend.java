/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine's
 * loopback that answers every endpoint NetworkController posts to (by the last part of its path),
 * each answer computed from the request and the state it keeps. Since no SMS goes out and no
 * driver app is here, its own calls under /stand-in/ read the login codes and do what a driver or
 * the payment service does. Started alone (main), it listens on 127.0.0.1:8090 or the port given.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

public class Backend {
    static final int PAGE = 10;
    static final double NEAR_KM = 5;
    private static final Gson gson = new Gson();
    private static final String[] STATUS_TEXT = {"", "等待接单", "司机已接单", "司机已到达", "行程中", "待支付", "待评价", "已完成", "已取消", "已关闭"};

    public static class User {
        public int userid, sex;
        public String username, nickname = "", avatar = "", grade = "普通会员", sharecode, token = "", mobile;
        public transient String password = "", deviceToken = "";
        public transient Map<String, String> location = new HashMap<>(), lastPost = new HashMap<>();
    }

    public static class Driver {
        public int user_id, ordercount;
        public String nickname, carnumber, chexing, chexingimage = "", avatar = "", mobile;
        public float star = 5;
        public transient double lat, lng;
        public transient List<double[]> track = new ArrayList<>();
    }

    public static class Order {
        public int id, duser_id, status = 1;
        public String status_format, saddress, eaddress, createtime;
        public double slat, slng, elat, elng, totalamount;
        public Driver driver;
        public transient int userid;
        public transient Map<String, String> fields;
        public transient List<double[]> track = new ArrayList<>();
        public transient String cancelreason = "";
        public transient Map<String, String> comment;
        public transient String payInfo;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private int nextId = 1;
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, User> usersByMobile = new LinkedHashMap<>();
    public final Map<Integer, List<Map<String, Object>>> passengers = new HashMap<>();
    public final Map<Integer, List<Map<String, Object>>> messages = new HashMap<>();
    public final List<Map<String, String>> complaints = new ArrayList<>(), alarms = new ArrayList<>(), chatReads = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<String, List<Map<String, String>>> cityAddresses = new HashMap<>();
    double baseFare = 10, perKm = 2.5, perMinute = 0.5;
    boolean serviceEnabled = true;
    Map<String, String> version = new LinkedHashMap<>();

    public Backend(int port) throws IOException {
        version.put("version", System.getProperty("standin.version", "1.0.0"));
        version.put("url", "");
        version.put("desc", "");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in on " + backend.base());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized int id() {
        return nextId++;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse(exchange);
            if (exchange.getRequestURI().getRawQuery() != null) {
                form.putAll(decode(exchange.getRequestURI().getRawQuery()));
            }
            if (path.startsWith("/stand-in/files/")) {
                answer = files.get(path.substring("/stand-in/files/".length()));
                type = "application/octet-stream";
                if (answer == null) {
                    answer = new byte[0];
                    code = 404;
                }
            } else {
                Object result;
                synchronized (this) {
                    result = path.startsWith("/stand-in/") ? own(path.substring(10), form) : api(path.substring(path.lastIndexOf('/') + 1), form);
                }
                if (result == null) {
                    code = 404;
                    result = fail("no such endpoint: " + path);
                }
                answer = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Map<String, String> parse(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!contentType.startsWith("multipart/form-data")) {
            return decode(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> form = new LinkedHashMap<>();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                String key = UUID.randomUUID() + "-" + headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                files.put(key, content);
                form.put(name, key);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static Map<String, Object> ok(Object data, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", false);
        answer.put("message", message);
        answer.put("data", null);
        return answer;
    }

    private static String text(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private static double number(Map<String, String> form, String key) {
        try {
            return Double.parseDouble(text(form, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private User userOf(Map<String, String> form) {
        String token = text(form, "token");
        for (User user : usersByMobile.values()) {
            if (!token.isEmpty() && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> newestFirst, Map<String, String> form) {
        int page = Math.max(1, (int) number(form, "page"));
        int from = Math.min(newestFirst.size(), (page - 1) * PAGE);
        return new ArrayList<>(newestFirst.subList(from, Math.min(newestFirst.size(), from + PAGE)));
    }

    // ---- the app's endpoints ----

    private Object api(String endpoint, Map<String, String> form) {
        switch (endpoint.toLowerCase()) {
            case "getlogincode":
            case "getcode": {
                String mobile = text(form, "mobile");
                if (mobile.isEmpty() || mobile.equals("null")) {
                    return fail("请填写手机号码");
                }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return ok(null, "验证码已发送");
            }
            case "mobilelogin": {
                String mobile = text(form, "mobile");
                if (mobile.isEmpty() || !text(form, "code").equals(codes.get(mobile))) {
                    return fail("验证码错误");
                }
                codes.remove(mobile);
                User user = usersByMobile.get(mobile);
                if (user == null) {
                    user = new User();
                    user.userid = id();
                    user.mobile = mobile;
                    user.username = mobile;
                    user.sharecode = "u" + user.userid;
                    usersByMobile.put(mobile, user);
                }
                user.token = UUID.randomUUID().toString();
                return ok(user, "登录成功");
            }
            case "getversion":
                return version;
            case "chuxingconfig": {
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("enable", serviceEnabled);
                config.put("priceurl", serviceEnabled ? "https://api.ride-service.example/user/chuxing/price/city/" + text(form, "city") : "");
                config.put("message", serviceEnabled ? "" : text(form, "city") + "暂未开通服务");
                config.put("ordercancelreason", Arrays.asList("行程有变", "司机距离太远", "司机要求取消"));
                return ok(config, "");
            }
            case "getcityaddress":
                return ok(cityAddresses.getOrDefault(text(form, "city"), new ArrayList<>()), "");
            case "getdriverlists":
            case "getnearvehiclelists":
                return nearDrivers(form);
            case "estimatecost": {
                double distance = number(form, "distance"), duration = number(form, "duration");
                if (distance <= 0 || duration <= 0) {
                    return fail("无法预估费用");
                }
                Map<String, Object> price = new LinkedHashMap<>();
                price.put("cost", Math.round((baseFare + distance * perKm + duration * perMinute) * 100) / 100.0);
                return ok(price, "");
            }
            default:
                break;
        }
        User user = userOf(form);
        if (user == null) {
            return fail("请先登录");
        }
        user.lastPost = form;
        return userApi(endpoint.toLowerCase(), form, user);
    }

    private Object nearDrivers(Map<String, String> form) {
        double lat = number(form, "lat"), lng = number(form, "lng");
        List<Map<String, Object>> near = new ArrayList<>();
        for (Driver driver : drivers.values()) {
            if (km(lat, lng, driver.lat, driver.lng) <= NEAR_KM) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", driver.user_id);
                row.put("sn", driver.carnumber);
                row.put("lat", String.valueOf(driver.lat));
                row.put("lng", String.valueOf(driver.lng));
                List<Map<String, Double>> points = new ArrayList<>();
                for (double[] p : driver.track.subList(Math.max(0, driver.track.size() - 10), driver.track.size())) {
                    Map<String, Double> point = new LinkedHashMap<>();
                    point.put("latitude", p[0]);
                    point.put("longitude", p[1]);
                    points.add(point);
                }
                row.put("points", points);
                near.add(row);
            }
        }
        return near.isEmpty() ? fail("附近暂无司机") : ok(near, "");
    }

    private Object userApi(String endpoint, Map<String, String> form, User user) {
        switch (endpoint) {
            case "getuserinfo":
                return ok(user, "");
            case "edituserinfo":
                if (text(form, "user_nickname").length() < 2) {
                    return fail("请填写姓名");
                }
                user.nickname = text(form, "user_nickname");
                user.sex = (int) number(form, "sex");
                return ok(user, "修改成功");
            case "editavatar":
                if (!files.containsKey(text(form, "file"))) {
                    return fail("请选择图片");
                }
                user.avatar = base() + "/stand-in/files/" + text(form, "file");
                return ok(user, user.avatar);
            case "editpassword":
                if (!text(form, "code").equals(codes.get(user.mobile))) {
                    return fail("验证码错误");
                }
                if (text(form, "user_pass").isEmpty() || !text(form, "user_pass").equals(text(form, "confirm_password"))) {
                    return fail("两次输入的密码不一致");
                }
                codes.remove(user.mobile);
                user.password = text(form, "user_pass");
                return ok(null, "密码修改成功");
            case "logout":
                user.token = "";
                return ok(null, "已退出登录");
            case "updatedevicetoken":
                user.deviceToken = text(form, "ali_device_id") + "/" + text(form, "device_token");
                return ok(null, "");
            case "updateuserlocation":
                user.location = form;
                return ok(null, "");
            case "user_passenger":
                return ok(passengers.getOrDefault(user.userid, new ArrayList<>()), "");
            case "save_user_passenger": {
                String name = text(form, "passenger_name"), mobile = text(form, "passenger_mobile");
                if (name.isEmpty() || mobile.isEmpty()) {
                    return fail("请填写乘车人姓名和手机号码");
                }
                List<Map<String, Object>> list = passengers.computeIfAbsent(user.userid, k -> new ArrayList<>());
                Map<String, Object> passenger = list.stream().filter(p -> mobile.equals(p.get("passenger_mobile"))).findFirst().orElse(null);
                if (passenger == null) {
                    passenger = new LinkedHashMap<>();
                    passenger.put("id", id());
                    list.add(0, passenger);
                }
                passenger.put("passenger_name", name);
                passenger.put("passenger_mobile", mobile);
                return ok(passenger, "保存成功");
            }
            case "delete_user_passenger":
                return remove(passengers.get(user.userid), form, "乘车人不存在");
            case "mymessagelists":
                return ok(page(messages.getOrDefault(user.userid, new ArrayList<>()), form), "");
            case "readmessage":
                return withMessage(user, form, m -> m.put("isread", 1));
            case "readallmessage":
                messages.getOrDefault(user.userid, new ArrayList<>()).forEach(m -> m.put("isread", 1));
                return ok(null, "全部已读");
            case "deletemessage":
                return remove(messages.get(user.userid), form, "消息不存在");
            case "police": {
                Map<String, String> alarm = new LinkedHashMap<>(form);
                alarm.put("userid", String.valueOf(user.userid));
                alarms.add(alarm);
                return ok(null, String.format("已收到您在%s的求助，请保持电话畅通", text(form, "address")));
            }
            case "getuserchatinfo":
            case "updatechatlogin": {
                String account = text(form, "im_username");
                for (User other : usersByMobile.values()) {
                    if (account.equals(other.sharecode)) {
                        return ok(other, "");
                    }
                }
                for (Driver driver : drivers.values()) {
                    if (account.equals("driver" + driver.user_id)) {
                        return ok(driver, "");
                    }
                }
                return fail("用户不存在");
            }
            case "read_message":
                chatReads.add(form);
                return ok(null, "");
            default:
                return orderApi(endpoint, form, user);
        }
    }

    private Object remove(List<Map<String, Object>> list, Map<String, String> form, String missing) {
        int id = (int) number(form, "id");
        return list != null && list.removeIf(row -> row.get("id").equals(id)) ? ok(null, "删除成功") : fail(missing);
    }

    private Object withMessage(User user, Map<String, String> form, java.util.function.Consumer<Map<String, Object>> change) {
        int id = (int) number(form, "id");
        for (Map<String, Object> message : messages.getOrDefault(user.userid, new ArrayList<>())) {
            if (message.get("id").equals(id)) {
                change.accept(message);
                return ok(null, "操作成功");
            }
        }
        return fail("消息不存在");
    }

    private Object orderApi(String endpoint, Map<String, String> form, User user) {
        if (endpoint.equals("addorder")) {
            if (number(form, "slat") == 0 || number(form, "elat") == 0) {
                return fail("请设置出发地和目的地");
            }
            if (drivers.isEmpty()) {
                return fail("附近暂无司机");
            }
            for (Order other : orders.values()) {
                if (other.userid == user.userid && other.status <= 6) {
                    return fail("您有未完成的订单");
                }
            }
            Order order = new Order();
            order.id = id();
            order.userid = user.userid;
            order.fields = form;
            order.saddress = text(form, "saddress");
            order.eaddress = text(form, "eaddress");
            order.slat = number(form, "slat");
            order.slng = number(form, "slng");
            order.elat = number(form, "elat");
            order.elng = number(form, "elng");
            order.totalamount = number(form, "expectprice");
            order.createtime = now();
            setStatus(order, 1);
            orders.put(order.id, order);
            return ok(null, String.valueOf(order.id));
        }
        if (endpoint.equals("getunfinishedorder")) {
            for (Order order : orders.values()) {
                if (order.userid == user.userid && order.status >= 2 && order.status <= 6) {
                    return ok(null, String.valueOf(order.id));
                }
            }
            return fail("没有未完成的订单");
        }
        if (endpoint.equals("getuserorderlists")) {
            int status = (int) number(form, "status");
            List<Order> mine = new ArrayList<>();
            for (Order order : orders.values()) {
                if (order.userid == user.userid && (status == 0 || (status == 1) == (order.status <= 6))) {
                    mine.add(0, order);
                }
            }
            return ok(page(mine, form), "");
        }
        Order order = orders.get((int) number(form, "order_id"));
        if (order == null || order.userid != user.userid) {
            return fail("订单不存在");
        }
        switch (endpoint) {
            case "getaddorderresult":
                return order.status == 1 ? fail("等待司机接单") : order.status == 8 ? fail("订单已取消") : ok(order, "司机已接单");
            case "getaddlocation":
                return ok(order, "");
            case "getorderstatus": {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("status", order.status);
                status.put("status_format", order.status_format);
                status.put("totalamount", order.totalamount);
                status.put("driverlat", order.driver == null ? 0 : order.driver.lat);
                status.put("driverlng", order.driver == null ? 0 : order.driver.lng);
                return ok(status, "");
            }
            case "getcurrentorderinfo":
                return order.driver == null ? fail("暂无司机接单") : ok(order, "");
            case "getordervehiclelocation": {
                int last = (int) number(form, "last_localtion_id");
                List<Map<String, Double>> points = new ArrayList<>();
                for (int i = last; i < order.track.size(); i++) {
                    Map<String, Double> point = new LinkedHashMap<>();
                    point.put("lat", order.track.get(i)[0]);
                    point.put("lng", order.track.get(i)[1]);
                    points.add(point);
                }
                if (order.driver == null) {
                    return fail("暂无司机接单");
                }
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("last_localtion_id", order.track.size());
                location.put("lat", order.driver.lat);
                location.put("lng", order.driver.lng);
                location.put("duration", 10);
                location.put("points", points);
                return ok(location, "");
            }
            case "teltodriver":
                return order.driver == null ? fail("暂无司机接单") : ok(null, order.driver.mobile);
            case "chuxingcancelorder":
                if (text(form, "cancelreason").isEmpty()) {
                    return fail("请选择取消原因");
                }
                if (order.status >= 4) {
                    return fail("行程已开始，无法取消");
                }
                order.cancelreason = text(form, "cancelreason");
                setStatus(order, 8);
                return ok(null, "订单已取消");
            case "ordertousu":
                if (text(form, "content").isEmpty()) {
                    return fail("请填写投诉内容");
                }
                complaints.add(form);
                return ok(null, "投诉已提交");
            case "getorderpayinfo":
                if (order.status != 5) {
                    return fail("订单无需支付");
                }
                order.payInfo = String.format("order_id=%d&payment_id=%s&total_amount=%.2f", order.id, text(form, "payment_id"), order.totalamount);
                return ok(order.payInfo, "");
            case "chuxingordercomment":
                if (order.status != 6) {
                    return fail("订单暂不能评价");
                }
                order.comment = form;
                setStatus(order, 7);
                return ok(null, "评价成功");
            default:
                return null;
        }
    }

    private static void setStatus(Order order, int status) {
        order.status = status;
        order.status_format = STATUS_TEXT[status];
    }

    // ---- the stand-in's own calls (what an SMS, a driver or the payment service would do) ----

    private Object own(String call, Map<String, String> form) {
        switch (call) {
            case "code":
                return codes.containsKey(text(form, "mobile")) ? ok(codes.get(text(form, "mobile")), "") : fail("没有验证码");
            case "version":
                version.put("version", text(form, "version"));
                version.put("url", text(form, "url"));
                version.put("desc", text(form, "desc"));
                return ok(version, "");
            case "config":
                serviceEnabled = !text(form, "enable").equals("false");
                return ok(null, "");
            case "address": {
                Map<String, String> address = new LinkedHashMap<>(form);
                address.put("id", String.valueOf(id()));
                cityAddresses.computeIfAbsent(text(form, "city"), k -> new ArrayList<>()).add(address);
                return ok(address, "");
            }
            case "message": {
                User user = usersByMobile.get(text(form, "mobile"));
                if (user == null) {
                    return fail("用户不存在");
                }
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("id", id());
                message.put("title", text(form, "title"));
                message.put("content", text(form, "content"));
                message.put("isread", 0);
                message.put("createtime", now());
                messages.computeIfAbsent(user.userid, k -> new ArrayList<>()).add(0, message);
                return ok(message, "");
            }
            case "driver": {
                Driver driver = new Driver();
                driver.user_id = id();
                driver.nickname = text(form, "nickname");
                driver.carnumber = text(form, "carnumber");
                driver.chexing = text(form, "chexing");
                driver.mobile = text(form, "mobile");
                drivers.put(driver.user_id, driver);
                moveDriver(driver, number(form, "lat"), number(form, "lng"));
                return ok(driver, String.valueOf(driver.user_id));
            }
            case "driver/move": {
                Driver driver = drivers.get((int) number(form, "driver_id"));
                if (driver == null) {
                    return fail("司机不存在");
                }
                moveDriver(driver, number(form, "lat"), number(form, "lng"));
                return ok(null, "");
            }
            default:
                return orderCall(call, form);
        }
    }

    private void moveDriver(Driver driver, double lat, double lng) {
        driver.lat = lat;
        driver.lng = lng;
        driver.track.add(new double[]{lat, lng});
        for (Order order : orders.values()) {
            if (order.driver == driver && order.status >= 2 && order.status <= 4) {
                order.track.add(new double[]{lat, lng});
            }
        }
    }

    private Object orderCall(String call, Map<String, String> form) {
        Order order = orders.get((int) number(form, "order_id"));
        if (order == null) {
            return null;
        }
        Function<Integer, Object> step = (from) -> {
            if (order.status != from) {
                return fail("订单状态为" + order.status_format);
            }
            setStatus(order, from + 1);
            return ok(order, order.status_format);
        };
        switch (call) {
            case "order/take": {
                Driver driver = drivers.get((int) number(form, "driver_id"));
                if (driver == null || order.status != 1) {
                    return fail("无法接单");
                }
                order.driver = driver;
                order.duser_id = driver.user_id;
                driver.ordercount++;
                order.track.add(new double[]{driver.lat, driver.lng});
                return step.apply(1);
            }
            case "order/arrive":
                return step.apply(2);
            case "order/start":
                return step.apply(3);
            case "order/end":
                if (order.status == 4) {
                    order.totalamount = number(form, "fare");
                }
                return step.apply(4);
            case "order/paid":
                return step.apply(5);
            default:
                return null;
        }
    }
}
