// Stand-in for the app's webservice (HTTP POST, form or multipart fields, JSON replies), and plain
// stand-ins for the image check service and the push service.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.ChatServer.m;

/**
 * status_code: 1 done, 0 bad request, 11 wrong user_id/user_token, 17 email not found (or not the sent m_no's),
 * 18 wrong password, 19 email already registered.
 */
class WebService implements HttpHandler {
    private static final int PAGE = 20;
    private final ChatServer s;

    WebService(ChatServer s) { this.s = s; }

    static class Req {
        final Map<String, String> f = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) { return f.getOrDefault(k, ""); }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = parse(ex);
        Object reply;
        String name = ex.getRequestURI().getPath().substring("/webservice/".length());
        synchronized (s) {
            reply = s.failing.computeIfPresent(name, (k, n) -> n + 1) != null ? null : s.nextReply != null ? s.nextReply : call(name, r);
            s.nextReply = null;
        }
        send(ex, reply);
    }

    void imageCheck(HttpExchange ex) throws IOException {
        Req r = parse(ex);
        boolean image = false;
        for (byte[] b : r.files.values()) image |= ImageIO.read(new ByteArrayInputStream(b)) != null;
        // Any uploaded part that decodes as an image scores safe 0.99, anything else 0.0; the
        // picture's content is never judged, unlike the checking service.
        send(ex, m("status", "success", "nudity", m("safe", image ? 0.99 : 0.0)));
    }

    @SuppressWarnings("unchecked")
    void push(HttpExchange ex) throws IOException {
        Map<String, Object> b = s.json.readValue(ex.getRequestBody().readAllBytes(), Map.class);
        ChatServer.Push p = new ChatServer.Push();
        p.to = (List<String>) b.getOrDefault("include_player_ids", new ArrayList<>());
        p.message = en(b.get("contents"));
        p.heading = en(b.get("headings"));
        p.data = (Map<String, Object>) b.get("data");
        synchronized (s) {
            // Pushes are only kept in memory for pushes(); nothing is delivered to any device,
            // unlike the push service.
            s.pushes.add(p);
        }
        send(ex, m("id", UUID.randomUUID().toString(), "recipients", p.to.size()));
    }

    private static String en(Object o) { return o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("en")) : null; }

    private void send(HttpExchange ex, Object reply) throws IOException {
        byte[] b = reply == null ? new byte[0] : s.json.writeValueAsBytes(reply);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** Form (url-encoded, in the body or query) or multipart/form-data fields and files. */
    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) r.files.put(n.group(1), bytes);
                else r.f.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            form(r, body);
        }
        form(r, ex.getRequestURI().getRawQuery());
        return r;
    }

    private static void form(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.f.putIfAbsent(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String t) {
        return URLDecoder.decode(new String(t.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    private Map<String, Object> code(int c) { return m("status_code", c); }

    private Map<String, Object> flat(ChatServer.User u) {
        Map<String, Object> r = code(1);
        r.putAll(s.self(u));
        return r;
    }

    private Map<String, Object> list(String key, List<Map<String, Object>> rows, Req r) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.get("page_no")));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return m("status_code", 1, key, rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** Sets the profile fields that were sent. */
    private void apply(ChatServer.User u, Req r) {
        if (r.f.containsKey("display_name")) u.name = r.get("display_name");
        if (r.f.containsKey("email")) u.email = r.get("email");
        if (r.f.containsKey("gender")) u.gender = r.get("gender");
        if (r.f.containsKey("dob")) u.dob = ChatServer.date(r.get("dob"));
        if (r.f.containsKey("location")) u.location = r.get("location");
        if (r.f.containsKey("m_no")) u.mNo = r.get("m_no");
        if (r.files.containsKey("profile_pic")) u.pic = s.chatUrl + s.saveFile(r.files.get("profile_pic"));
        else if (!r.get("profile_pic").isEmpty()) u.pic = r.get("profile_pic");
    }

    private Object call(String name, Req r) {
        ChatServer.User u;
        switch (name) {
            case "login":
                u = s.userByEmail(r.get("email"));
                if (u == null || r.get("email").isEmpty()) return code(17);
                if (!u.password.equals(r.get("password"))) return code(18);
                return m("status_code", 1, "user_info", s.self(u));
            case "signup":
                if (r.get("email").isEmpty() || r.get("password").isEmpty()) return m("status_code", 0, "message", "Please enter email and password..!");
                if (s.userByEmail(r.get("email")) != null) return m("status_code", 19, "message", "Email already registered..!");
                u = s.newUser();
                apply(u, r);
                u.password = r.get("password");
                return m("status_code", 1, "user_info", s.self(u));
            case "login_by_thirdparty":
                if (r.get("thirdparty_id").isEmpty()) return code(0);
                u = null;
                for (ChatServer.User o : s.users.values())
                    if (o.thirdpartyId.equals(r.get("thirdparty_id")) && o.loginThrough.equals(r.get("login_through"))) u = o;
                if (u == null && !r.get("email").isEmpty()) u = s.userByEmail(r.get("email"));
                if (u == null) {
                    u = s.newUser();
                    apply(u, r);
                }
                u.thirdpartyId = r.get("thirdparty_id");
                u.loginThrough = r.get("login_through");
                return flat(u);
            case "update_my_profile_v2":
                u = s.userByEmail(r.get("email"));
                if (u == null || r.get("email").isEmpty()) return code(17);
                if (r.f.containsKey("m_no") && !r.get("m_no").equals(u.mNo)) return code(17); // a phone-verified reset: that phone's account only
                if (r.get("password").isEmpty()) return code(0);
                u.password = r.get("password");
                return flat(u);
        }
        u = s.users.get(r.get("user_id"));
        if (u == null || !u.token.equals(r.get("user_token"))) return code(11);
        ChatServer.User o = s.users.get(r.get("other_user_id"));
        ChatServer.Chat c;
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (name) {
            case "update_my_profile":
                apply(u, r);
                return flat(u);
            case "get_other_user_profile":
                if (o == null) return code(0);
                c = s.chatOf(u.id, o.id);
                return m("status_code", 1, "user_info", s.info(o),
                        "chat_info", c == null ? null : m("chat_id", c.id, "is_accept", c.accept, "chat_created_by", c.by, "chat_created_to", c.to),
                        "is_block", s.isBlocked(u.id, o.id) ? "1" : null);
            case "unfriend":
                c = o == null ? null : s.chatOf(u.id, o.id);
                if (c == null || !c.accept.equals("1")) return code(0);
                s.chats.remove(c.id);
                return code(1);
            case "blocked_user_list":
                for (ChatServer.User b : s.users.values())
                    if (s.isBlocked(u.id, b.id)) rows.add(m("other_user_id", b.id, "display_name", b.name, "profile_pic", b.pic));
                return list("info", rows, r);
            case "list_chat_users":
            case "friend_request_list":
            case "friend_request_send_list":
                List<ChatServer.Chat> cs = new ArrayList<>(s.chats.values());
                cs.sort((a, b) -> b.lastUpdate.compareTo(a.lastUpdate));
                for (ChatServer.Chat ch : cs) {
                    boolean mine = name.equals("list_chat_users") ? ch.accept.equals("1") && (ch.by.equals(u.id) || ch.to.equals(u.id))
                            : ch.accept.equals("0") && (name.equals("friend_request_list") ? ch.to : ch.by).equals(u.id);
                    if (mine) rows.add(chatRow(ch, u));
                }
                return list("info", rows, r);
            case "two_person_chat_messages":
                c = o == null ? null : s.chatOf(u.id, o.id);
                if (c != null) for (ChatServer.Msg x : s.messages(c.id))
                    rows.add(m("message_to", x.to, "message_by", x.by, "image_path", x.imagePath, "message", x.message,
                            "message_type", x.type, "message_id", x.id, "chat_id", x.chatId, "localtime", x.localtime,
                            "created_date", x.created, "status", x.status));
                return m("status_code", 1, "info", rows);
            case "contact_all_chat":
            case "contact_new_chat":
            case "contact_online_chat":
                return list("info", contacts(name, u, r), r);
            case "group_massage_list_search":
                List<ChatServer.Post> ps = new ArrayList<>(s.posts.values());
                Collections.reverse(ps);
                for (ChatServer.Post p : ps) {
                    ChatServer.User w = s.users.get(p.userId);
                    if (w == null || s.blockedEither(u.id, w.id)) continue;
                    Map<String, Object> row = s.info(w);
                    row.putAll(m("g_id", p.id, "g_massage", p.text, "g_image_path", p.image, "g_msg_time", p.time, "created_at", p.created));
                    rows.add(row);
                }
                return list("group_massage_list", rows, r);
            case "request_inappropriate":
                if (!s.posts.containsKey(r.get("g_id"))) return code(0);
                s.reports.add(new String[]{u.id, r.get("g_id")});
                return code(1);
        }
        return null;
    }

    private Map<String, Object> chatRow(ChatServer.Chat c, ChatServer.User me) {
        Map<String, Object> row = s.info(s.users.get(c.other(me.id)));
        ChatServer.Msg last = null;
        for (ChatServer.Msg x : s.messages) if (x.chatId.equals(c.id)) last = x;
        row.putAll(m("chat_id", c.id, "chat_created_by", c.by, "chat_created_to", c.to, "other_user_id", c.other(me.id),
                "last_update", c.lastUpdate, "request_date", c.requestDate,
                "message", last == null ? "" : ChatSocket.label(last), "msg_time", last == null ? "" : last.localtime));
        return row;
    }

    /** Members but the user and those blocked either way, by the filters sent; new: joined in the last 7 days. */
    private List<Map<String, Object>> contacts(String name, ChatServer.User u, Req r) {
        List<ChatServer.User> l = new ArrayList<>();
        int from = num(r.get("age_from"), 0), to = num(r.get("age_to"), Integer.MAX_VALUE);
        boolean ageSet = !r.get("age_from").isEmpty() || !r.get("age_to").isEmpty();
        for (ChatServer.User o : s.users.values()) {
            Integer age = ChatServer.age(o);
            if (o == u || s.blockedEither(u.id, o.id)
                    || !r.get("gender").isEmpty() && !r.get("gender").equals(o.gender)
                    || ageSet && (age == null || age < from || age > to)
                    || !r.get("location").isEmpty() && !r.get("location").equalsIgnoreCase(o.location)
                    || name.equals("contact_online_chat") && !o.online
                    || name.equals("contact_new_chat") && o.created < System.currentTimeMillis() - 7 * 86400000L) continue;
            l.add(o);
        }
        if (name.equals("contact_new_chat")) l.sort((a, b) -> Long.compare(b.created, a.created));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (ChatServer.User o : l) {
            ChatServer.Chat c = s.chatOf(u.id, o.id);
            Map<String, Object> row = s.info(o);
            row.put("is_freind_accept", c == null ? null : c.accept);
            rows.add(row);
        }
        return rows;
    }

    private static int num(String t, int def) {
        try {
            return Integer.parseInt(t.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
