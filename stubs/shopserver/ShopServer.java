/*
 * Stand-in for the shop's HTTP/JSON server, which can't be had: a small working replacement that
 * answers the paths of cn.ralmenex.constant.UrlConstant as the app's callers read them, worked out
 * from the app's own code. Its state lives in memory and is seeded anew at each start from
 * shop-data.json beside this file, where every *_time is given in hours from the start; the
 * pictures beside it are the seed's placeholders. It sends SMS codes by printing them on its
 * console, the SMS gateway's stand-in. Tests start it in-process with ShopServer.start(0); main
 * listens on 18080, or on the port given as its argument.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ShopServer {
    private static final long HOUR = 3600 * 1000L;
    /** A telephone waits this long before it may ask for another SMS code, as the app counts down. */
    private static final long SMS_WAIT = 180 * 1000L;
    private static final String[] PRODUCT_FIELDS = {"product_name", "product_imgs", "taoyx_price", "market_price"};
    private static final ObjectMapper JSON = new ObjectMapper();

    private interface Handler {
        Map<String, Object> handle(Request request) throws Exception;
    }

    private final long start = System.currentTimeMillis();
    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, List<Map<String, Object>>> db;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Long> smsTimes = new HashMap<String, Long>();
    private final Random random = new Random();
    private int nextId = 100;

    /** Starts a server with fresh seed state on loopback; port 0 takes any free port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Shop server listening on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to a telephone, as its owner reads it; null when none was asked. */
    public synchronized String lastSmsCode(String telephone) {
        return smsCodes.get(telephone);
    }

    private ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
            db = JSON.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() { });
        }
        hoursToTimes(db);
        for (Map<String, Object> product : table("products")) {
            Object three = product.get("product_cataloge");
            Object two = find("types", "type_id", three).get("parent_type_id");
            product.put("one_type", find("types", "type_id", two).get("parent_type_id"));
            product.put("two_type", two);
            product.put("three_type", three);
        }
        for (Map<String, Object> order : table("orders")) {
            number(order);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    private void routes() {
        handlers.put("/type/get_list", r -> ok("type_list", where("types", "parent_type_id", r.get("type_id"))));
        handlers.put("/type/get_list_all", r -> {
            List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> two : where("types", "parent_type_id", r.get("type_id"))) {
                types.addAll(where("types", "parent_type_id", two.get("type_id")));
            }
            return ok("type_list", types);
        });
        handlers.put("/product/query_by_type", r -> {
            String column = new String[] {"one_type", "two_type", "three_type"}[r.number("type_level") - 1];
            return products(r, where("products", column, r.get("product_cataloge")));
        });
        handlers.put("/product/query_by_keyword", r -> {
            String keyword = r.get("keyword");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> product : table("products")) {
                if (text(product.get("product_name")).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    found.add(product);
                }
            }
            for (Map<String, Object> word : where("popular_searches", "popular_search_word", keyword)) {
                word.put("popular_search_count", integer(word.get("popular_search_count")) + 1);
            }
            return products(r, found);
        });
        handlers.put("/product/query_by_id", r -> {
            Map<String, Object> product = productOut(product(r.get("product_id")));
            for (Map<String, Object> sale : active("flash_sales")) {
                if (same(sale.get("product_id"), product.get("product_id"))) {
                    product.put("event_price", sale.get("flash_sale_price"));
                    product.put("event_time", time(sale.get("end_time")) - now());
                }
            }
            return ok("product", product);
        });
        handlers.put("/limitation/has_limitation", r -> {
            List<Map<String, Object>> limits = where("limitations", "product_id", r.get("product_id"));
            return limits.isEmpty() ? ok() : ok("limitation", limits.get(0));
        });
        handlers.put("/limitation/out_limitation", r -> {
            List<Map<String, Object>> limits = where("limitations", "product_id", r.get("product_id"));
            if (limits.isEmpty()) {
                return ok();
            }
            int left = integer(limits.get(0).get("num")) - r.number("num");
            for (Map<String, Object> order : where("orders", "user_id", r.get("user_id"))) {
                for (Map<String, Object> line : lines(order)) {
                    if (integer(order.get("order_status")) != 4 && same(line.get("product_id"), r.get("product_id"))) {
                        left -= integer(line.get("product_num"));
                    }
                }
            }
            return ok("limitation", left);
        });

        handlers.put("/collection/get_my_collection", r -> ok("collection_list",
                map(where("collections", "user_id", user(r).get("user_id")), this::withProduct)));
        handlers.put("/collection/add", r -> {
            Object userId = user(r).get("user_id");
            Object productId = product(r.get("product_id")).get("product_id");
            for (Map<String, Object> collection : where("collections", "user_id", userId)) {
                if (same(collection.get("product_id"), productId)) {
                    return reply(3);
                }
            }
            String id = newId();
            table("collections").add(row("collection_id", id, "user_id", userId, "product_id", productId));
            return ok("collection_id", id);
        });
        handlers.put("/collection/delete", r -> {
            table("collections").remove(find("collections", "collection_id", r.get("collection_id")));
            return ok();
        });

        handlers.put("/event/get_active_list", r -> ok("event_list", map(active("events"),
                e -> row("event_id", e.get("event_id"), "event_name", e.get("event_name"), "event_img", e.get("event_img")))));
        handlers.put("/event/query_by_id", r -> {
            Map<String, Object> event = find("events", "event_id", r.get("event_id"));
            List<Object> products = map(lines(event), line -> {
                Map<String, Object> out = withProduct(line);
                out.put("event_product_id", event.get("event_id") + "-" + line.get("product_id"));
                out.put("event_id", event.get("event_id"));
                return out;
            });
            Map<String, Object> detail = row("event_id", event.get("event_id"), "event_name", event.get("event_name"),
                    "event_img", event.get("event_img"));
            return ok("event", row("event_detail", detail, "event_product_list", products));
        });
        // The app counts flash-sale times down as the milliseconds left, so they go out relative to now.
        handlers.put("/flashsale/get_active_list", r -> ok("flash_sale_list", map(active("flash_sales"), sale -> {
            Map<String, Object> out = withProduct(sale);
            out.put("begin_time", time(sale.get("begin_time")) - now());
            out.put("end_time", time(sale.get("end_time")) - now());
            return out;
        })));
        handlers.put("/groupon/get_list", r -> ok("groupon_list", map(table("groupons"), groupon -> {
            Map<String, Object> out = new LinkedHashMap<String, Object>(groupon);
            out.put("url", imageBase() + groupon.get("product_img"));
            return out;
        })));
        handlers.put("/popularsearch/get_list", r -> ok("popular_search_list",
                descending(table("popular_searches"), "popular_search_count")));

        handlers.put("/order/get_my_orders", r -> ok("order_list",
                map(descending(where("orders", "user_id", user(r).get("user_id")), "place_time"), order -> {
                    Map<String, Object> out = new LinkedHashMap<String, Object>(order);
                    out.remove("product_list");
                    return row("order", out, "product_list", map(lines(order), this::withProduct));
                })));
        handlers.put("/order/add", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> address = find("addresses", "address_id", r.get("address_id"));
            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> item : list(r.get("product_list"))) {
                Map<String, Object> product = product(item.get("product_id"));
                lines.add(row("product_id", product.get("product_id"), "product_num", integer(item.get("product_num")),
                        "product_price", decimal(item.get("product_price"))));
            }
            for (Map<String, Object> line : lines) {
                Map<String, Object> product = product(line.get("product_id"));
                product.put("product_count", integer(product.get("product_count")) + integer(line.get("product_num")));
            }
            long now = now();
            Map<String, Object> order = row("order_id", newId(), "user_id", user.get("user_id"),
                    "user_name", user.get("user_name"), "address_id", address.get("address_id"),
                    "deliver_type", r.number("deliver_type"), "deliver_time", Long.parseLong(r.get("deliver_time")),
                    "ship_price", decimal(r.get("ship_price")), "total_price", decimal(r.get("total_price")),
                    "invoice_title", r.get("invoice_title"), "order_remark", r.get("order_remark"),
                    "order_status", 0, "has_commented", 0, "place_time", now, "create_time", now, "product_list", lines);
            number(order);
            table("orders").add(order);
            return ok("order_id", order.get("order_id"), "order_number", order.get("order_number"), "place_time", now);
        });
        handlers.put("/order/cancel", r -> {
            find("orders", "order_id", r.get("order_id")).put("order_status", 4);
            return ok();
        });

        handlers.put("/comment/query_by_product", r -> page(r, "comment_list",
                descending(where("comments", "product_id", product(r.get("product_id")).get("product_id")), "create_time"),
                comment -> comment));
        handlers.put("/comment/add", r -> {
            Map<String, Object> user = user(r);
            Map<String, Object> order = find("orders", "order_id", r.get("order_id"));
            List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> item : list(r.get("comment_list"))) {
                Map<String, Object> product = product(item.get("product_id"));
                comments.add(row("comment_id", newId(), "user_id", user.get("user_id"), "user_name", user.get("user_name"),
                        "order_id", order.get("order_id"), "order_number", order.get("order_number"),
                        "product_id", product.get("product_id"), "product_name", product.get("product_name"),
                        "place_time", order.get("place_time"), "comment_content", item.get("comment_content"),
                        "create_time", now()));
            }
            table("comments").addAll(comments);
            order.put("has_commented", 1);
            return ok();
        });

        handlers.put("/address/get_list_by_user", r -> ok("address_list",
                map(where("addresses", "user_id", user(r).get("user_id")), this::addressOut)));
        handlers.put("/address/query_by_id", r -> ok("address", addressOut(find("addresses", "address_id", r.get("address_id")))));
        handlers.put("/address/get_address_areas", r -> ok("address_area_list", table("address_areas")));
        handlers.put("/address/add", r -> {
            String id = newId();
            table("addresses").add(fill(row("address_id", id, "user_id", user(r).get("user_id"), "create_time", now()), r));
            return ok("address_id", id);
        });
        handlers.put("/address/update", r -> ok("address_id",
                fill(find("addresses", "address_id", r.get("address_id")), r).get("address_id")));
        handlers.put("/address/delete", r -> {
            table("addresses").remove(find("addresses", "address_id", r.get("address_id")));
            return ok();
        });
        handlers.put("/address/update_address", r -> {
            user(r).put("default_address_id", r.get("address_id"));
            return ok();
        });

        handlers.put("/user/login", r -> {
            for (Map<String, Object> user : where("users", "user_telephone", r.get("user_telephone"))) {
                if (same(user.get("user_password"), r.get("user_password"))) {
                    return login(user);
                }
            }
            return reply(1);
        });
        handlers.put("/user/login_by_qq", r -> login(find("users", "QQ_token", r.get("QQ_token"))));
        handlers.put("/user/login_by_wb", r -> login(find("users", "WB_token", r.get("WB_token"))));
        handlers.put("/user/query_by_id", r -> ok("user", userOut(user(r))));
        handlers.put("/user/register", r -> {
            String telephone = r.get("user_telephone");
            if (!where("users", "user_telephone", telephone).isEmpty()) {
                return reply(4);
            }
            String id = newId();
            Map<String, Object> user = row("user_id", id, "user_telephone", telephone, "user_name", r.get("user_name"),
                    "user_password", r.get("user_password"), "user_avatar", r.optional("user_avatar", ""),
                    "bonus_points", "0", "default_address_id", "-1", "create_time", now());
            for (String token : new String[] {"QQ_token", "WB_token"}) {
                if (!r.optional(token, "").isEmpty()) {
                    user.put(token, r.get(token));
                }
            }
            table("users").add(user);
            return ok("user_id", id);
        });
        handlers.put("/user/updateInfo", r -> {
            Map<String, Object> user = user(r);
            String telephone = r.get("user_telephone");
            for (Map<String, Object> other : where("users", "user_telephone", telephone)) {
                if (other != user) {
                    return reply(1);
                }
            }
            user.put("user_name", r.get("user_name"));
            user.put("user_avatar", r.get("user_avatar"));
            user.put("user_telephone", telephone);
            if (!r.optional("user_password", "").isEmpty()) {
                user.put("user_password", r.get("user_password"));
            }
            return ok();
        });
        handlers.put("/user/ask_validate", r -> {
            String telephone = r.get("user_telephone");
            Long last = smsTimes.get(telephone);
            if (last != null && now() - last < SMS_WAIT) {
                return reply(4);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(telephone, code);
            smsTimes.put(telephone, now());
            System.out.println("[shop server] SMS to " + telephone + ": your code is " + code);
            return ok();
        });
        handlers.put("/user/validate_sms", r -> reply(same(smsCodes.get(r.get("user_telephone")), r.get("validate_code")) ? 0 : 1));
        handlers.put("/token/upload_token", r -> {
            user(r).put("register_id", r.get("register_id"));
            return ok();
        });

        handlers.put("/cart/query_by_user", r -> page(r, "cart_list", where("carts", "user_id", user(r).get("user_id")), line -> {
            Map<String, Object> out = withProduct(line);
            out.put("user_id", integer(line.get("user_id")));
            return out;
        }));
        // Sets each line to the number sent, as the app reckons the new total itself.
        handlers.put("/cart/addOrUpdate", r -> {
            for (Map<String, Object> item : list(r.get("cart_list"))) {
                Object userId = find("users", "user_id", item.get("user_id")).get("user_id");
                Object productId = product(item.get("product_id")).get("product_id");
                int num = integer(item.get("product_num"));
                Map<String, Object> line = null;
                for (Map<String, Object> old : where("carts", "user_id", userId)) {
                    line = same(old.get("product_id"), productId) ? old : line;
                }
                if (line == null) {
                    line = row("user_id", userId, "product_id", productId, "create_time", now());
                    table("carts").add(line);
                }
                line.put("product_num", num);
            }
            return ok();
        });
        handlers.put("/cart/delete_by_batch", r -> {
            for (Map<String, Object> item : list(r.get("cart_list"))) {
                table("carts").removeIf(line -> same(line.get("user_id"), item.get("user_id"))
                        && same(line.get("product_id"), item.get("product_id")));
            }
            return ok();
        });

        handlers.put("/globalsetting/get_all_settings", r -> ok("global_setting_list", table("global_settings")));
        handlers.put("/help/get_list", r -> ok("help_list", table("helps")));
        handlers.put("/notice/query_by_user", r -> ok("notice_list",
                descending(where("notices", "user_id", user(r).get("user_id")), "create_time")));
        handlers.put("/feedback/add", r -> {
            table("feedbacks").add(row("user_id", user(r).get("user_id"), "feedback_content", r.get("feedback_content"),
                    "create_time", now()));
            return ok();
        });
        handlers.put("/image/add", r -> {
            String name = newId() + "-" + r.optional("filename", "image.png");
            images.put(name, r.image);
            return ok("image", name);
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = handlers.get(path);
            byte[] picture = path.startsWith("/images/") ? picture(path.substring("/images/".length())) : null;
            if (picture != null) {
                send(exchange, "image/png", picture);
            } else if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                Request request = new Request(exchange);
                Map<String, Object> reply;
                synchronized (this) {
                    try {
                        reply = handler.handle(request);
                    } catch (Exception e) {
                        // a parameter missing or malformed, or an id that names nothing
                        System.err.println("[shop server] " + path + ": " + e);
                        reply = reply(1);
                    }
                }
                send(exchange, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A stored upload, or a seed placeholder beside this class. */
    private synchronized byte[] picture(String name) throws IOException {
        if (!images.containsKey(name)) {
            try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
                if (in != null) {
                    images.put(name, in.readAllBytes());
                }
            }
        }
        return images.get(name);
    }

    private String imageBase() {
        return "http://127.0.0.1:" + getPort() + "/images/";
    }

    // ---- replies

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static Map<String, Object> reply(int status, Object... pairs) {
        Map<String, Object> reply = row("status", status);
        reply.putAll(row(pairs));
        return reply;
    }

    private static Map<String, Object> ok(Object... pairs) {
        return reply(0, pairs);
    }

    private static List<Object> map(List<Map<String, Object>> rows, Function<Map<String, Object>, Object> out) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            list.add(out.apply(row));
        }
        return list;
    }

    /** One page of rows: page_num counts from 1; page_sum is the number of pages. */
    private static Map<String, Object> page(Request r, String key, List<Map<String, Object>> rows,
            Function<Map<String, Object>, Object> out) {
        int num = r.number("page_num");
        int size = r.number("page_size");
        long from = Math.min(rows.size(), (num - 1L) * size);
        long to = Math.min(rows.size(), from + size);
        return ok(key, map(rows.subList((int) from, (int) to), out), "page_sum", rows.isEmpty() ? 0 : (rows.size() - 1) / size + 1);
    }

    /** A page of products, sorted by order_name, "column asc" or "column desc". */
    private Map<String, Object> products(Request r, List<Map<String, Object>> products) {
        String[] order = r.optional("order_name", "").trim().split("\\s+");
        if (!order[0].isEmpty()) {
            Comparator<Map<String, Object>> sort = (a, b) -> {
                Object x = a.get(order[0]);
                Object y = b.get(order[0]);
                return x instanceof Number ? Double.compare(decimal(x), decimal(y)) : text(x).compareTo(text(y));
            };
            products.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? sort.reversed() : sort);
        }
        return page(r, "product_list", products, this::productOut);
    }

    /** The product with its picture-and-words page: its words, then its pictures. */
    private Map<String, Object> productOut(Map<String, Object> product) {
        StringBuilder html = new StringBuilder("<p>")
                .append(product.containsKey("product_description") ? product.get("product_description") : product.get("product_name"))
                .append("</p>");
        for (String picture : text(product.get("product_imgs")).split(",")) {
            html.append("<img src=\"").append(imageBase()).append(picture).append("\" width=\"100%\"/>");
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(product);
        out.put("product_description", html.toString());
        return out;
    }

    private Map<String, Object> withProduct(Map<String, Object> line) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(line);
        Map<String, Object> product = product(line.get("product_id"));
        for (String field : PRODUCT_FIELDS) {
            out.put(field, product.get(field));
        }
        return out;
    }

    private Map<String, Object> addressOut(Map<String, Object> address) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(address);
        out.put("isDefault", same(address.get("address_id"), find("users", "user_id", address.get("user_id")).get("default_address_id")) ? 1 : 0);
        return out;
    }

    private Map<String, Object> userOut(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(user);
        out.remove("user_password");
        return out;
    }

    private Map<String, Object> login(Map<String, Object> user) {
        return ok("user", userOut(user));
    }

    private static Map<String, Object> fill(Map<String, Object> address, Request r) {
        for (String field : new String[] {"receiver_name", "receiver_telephone", "receiver_fixed_phone", "receiver_area", "receiver_address"}) {
            address.put(field, r.get(field));
        }
        return address;
    }

    // ---- state

    private List<Map<String, Object>> table(String name) {
        return db.get(name);
    }

    private List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(field), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Map<String, Object> find(String table, String field, Object value) {
        List<Map<String, Object>> rows = where(table, field, value);
        if (rows.isEmpty()) {
            throw new NoSuchElementException(table + " " + field + "=" + value);
        }
        return rows.get(0);
    }

    private Map<String, Object> product(Object id) {
        return find("products", "product_id", id);
    }

    private Map<String, Object> user(Request r) {
        return find("users", "user_id", r.get("user_id"));
    }

    /** The product lines of an order or an event. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> lines(Map<String, Object> order) {
        return (List<Map<String, Object>>) order.get("product_list");
    }

    private List<Map<String, Object>> active(String table) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (time(row.get("begin_time")) <= now() && now() < time(row.get("end_time"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> descending(List<Map<String, Object>> rows, String field) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
        sorted.sort((a, b) -> Double.compare(decimal(b.get(field)), decimal(a.get(field))));
        return sorted;
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private void number(Map<String, Object> order) {
        if (!order.containsKey("order_number")) {
            order.put("order_number", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time(order.get("place_time"))))
                    + String.format("%04d", integer(order.get("order_id"))));
        }
    }

    /** In the seed, every *_time counts hours from the start. */
    @SuppressWarnings("unchecked")
    private void hoursToTimes(Object node) {
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                if (entry.getKey().endsWith("_time") && entry.getValue() instanceof Number) {
                    entry.setValue(start + (long) (decimal(entry.getValue()) * HOUR));
                } else {
                    hoursToTimes(entry.getValue());
                }
            }
        } else if (node instanceof Collection) {
            for (Object item : (Collection<Object>) node) {
                hoursToTimes(item);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    private static String text(Object value) {
        return String.valueOf(value);
    }

    private static int integer(Object value) {
        return Integer.parseInt(text(value));
    }

    private static double decimal(Object value) {
        return Double.parseDouble(text(value));
    }

    private static long time(Object value) {
        return ((Number) value).longValue();
    }

    private static List<Map<String, Object>> list(String json) throws IOException {
        return JSON.readValue(json, new TypeReference<List<Map<String, Object>>>() { });
    }

    /** The parameters: the form body's, else the query's; a multipart body's image part apart. */
    private static class Request {
        private final Map<String, String> params = new HashMap<String, String>();
        private byte[] image;

        Request(HttpExchange exchange) throws IOException {
            parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type);
            } else {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new IllegalArgumentException("no " + name);
            }
            return value;
        }

        String optional(String name, String otherwise) {
            return params.containsKey(name) ? params.get(name) : otherwise;
        }

        int number(String name) {
            return Integer.parseInt(get(name));
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private void multipart(byte[] body, String type) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (name.group(1).equals("image")) {
                    image = content;
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
    }
}
