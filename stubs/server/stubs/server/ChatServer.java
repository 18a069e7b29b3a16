// Stand-in for the app's own servers: the webservice, the socket.io chat server, and plain
// stand-ins for the image check and push services. State lives in memory.
package stubs.server;

import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.CryptLib;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * {@code ChatServer server = ChatServer.start();} starts the webservice (HTTP) and the chat
 * server (socket.io, polling) on 127.0.0.1 and sets the System properties flirtchat.base_url,
 * flirtchat.chat_url, flirtchat.image_check_url and flirtchat.push_url. The app's Constant reads
 * them once, when it loads, so start the server before any app class touches Constant. One server
 * runs per class loader: start() returns the running one. reset() clears all state.
 */
public class ChatServer {
    static final String KEY = "YOUR_ENCRYPTION_KEY", IV = "0159789562456785";
    private static ChatServer running;

    public final String baseUrl, chatUrl, imageCheckUrl, pushUrl;
    final ObjectMapper json = new ObjectMapper();
    final CryptLib crypt;
    private final HttpServer http;
    final ChatSocket socket;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Set<String> blocks = new HashSet<>(); // "a>b": a blocked b
    final Map<String, byte[]> files = new HashMap<>();
    final List<Push> pushes = new ArrayList<>();
    final List<String[]> reports = new ArrayList<>(); // {user_id, g_id}
    int seq;

    public static class User {
        public String id, token, email = "", password = "", name = "", gender = "", dob = "0000-00-00",
                location = "", mNo = "", pic = "", thirdpartyId = "", loginThrough = "1", onesignalId = "";
        public long created = System.currentTimeMillis(), lastSeen;
        public boolean online;
    }

    public static class Chat {
        public String id, by, to, accept = "0", requestDate, lastUpdate;

        String other(String uid) { return uid.equals(by) ? to : by; }
    }

    public static class Msg {
        public String id, chatId, by, to, message, type, imagePath, localtime, created, status;
    }

    public static class Post {
        public String id, userId, text, image = "", time, created;
    }

    public static class Push {
        public List<String> to;
        public String message, heading;
        public Map<String, Object> data;
    }

    private ChatServer() throws Exception {
        crypt = new CryptLib();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int httpPort = http.getAddress().getPort(), socketPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            socketPort = s.getLocalPort();
        }
        baseUrl = "http://127.0.0.1:" + httpPort + "/webservice/";
        chatUrl = "http://127.0.0.1:" + socketPort + "/";
        imageCheckUrl = "http://127.0.0.1:" + httpPort + "/1.0/check.json";
        pushUrl = "http://127.0.0.1:" + httpPort + "/api/v1/notifications";
        WebService ws = new WebService(this);
        http.createContext("/webservice/", ws);
        http.createContext("/1.0/check.json", ws::imageCheck);
        http.createContext("/api/v1/notifications", ws::push);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        socket = new ChatSocket(this, socketPort);
    }

    public static synchronized ChatServer start() throws Exception {
        if (running == null) {
            running = new ChatServer();
            System.setProperty("flirtchat.base_url", running.baseUrl);
            System.setProperty("flirtchat.chat_url", running.chatUrl);
            System.setProperty("flirtchat.image_check_url", running.imageCheckUrl);
            System.setProperty("flirtchat.push_url", running.pushUrl);
        }
        return running;
    }

    // ---- seeding and inspection for tests ----

    /** Webservice endpoints that answer HTTP 404, as a failing server does, each with the calls since. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    /** Sent as the next webservice reply, whatever is asked, e.g. one without status_code. */
    public volatile Object nextReply;

    public synchronized void reset() {
        users.clear(); chats.clear(); messages.clear(); posts.clear(); blocks.clear();
        files.clear(); pushes.clear(); reports.clear(); failing.clear(); nextReply = null;
        socket.reset();
    }

    /** dob as yyyy-MM-dd or d-M-yyyy; gender "1" male, "2" female. */
    public synchronized User addUser(String name, String email, String password, String gender, String dob, String location) {
        User u = newUser();
        u.name = name; u.email = email; u.password = password; u.gender = gender; u.dob = date(dob); u.location = location;
        return u;
    }

    /** A pending friend request; returns the chat id. */
    public synchronized String addRequest(String fromId, String toId) {
        Chat c = new Chat();
        c.id = String.valueOf(++seq); c.by = fromId; c.to = toId; c.requestDate = c.lastUpdate = now();
        chats.put(c.id, c);
        return c.id;
    }

    /** Two accepted friends; returns the chat id. */
    public synchronized String addFriends(String aId, String bId) {
        String id = addRequest(aId, bId);
        chats.get(id).accept = "1";
        return id;
    }

    public synchronized String addPost(String userId, String text) {
        Post p = new Post();
        p.id = "g" + (++seq); p.userId = userId; p.text = text;
        p.time = String.valueOf(System.currentTimeMillis()); p.created = now();
        posts.put(p.id, p);
        return p.id;
    }

    public synchronized User user(String id) { return users.get(id); }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized Chat chat(String aId, String bId) { return chatOf(aId, bId); }

    public synchronized List<Msg> messages(String chatId) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages) if (m.chatId.equals(chatId)) l.add(m);
        return l;
    }

    public synchronized List<Post> posts() { return new ArrayList<>(posts.values()); }

    public synchronized List<Push> pushes() { return new ArrayList<>(pushes); }

    public synchronized List<String[]> reports() { return new ArrayList<>(reports); }

    /** The chat whose room this user's socket has joined, or null. */
    public synchronized String room(String userId) { return socket.room(userId); }

    public synchronized boolean isBlocked(String byId, String otherId) { return blocks.contains(byId + ">" + otherId); }

    /** A stored upload by the path the server handed out, e.g. "uploads/f3.jpg". */
    public synchronized byte[] file(String path) { return files.get(path.replaceFirst("^.*uploads/", "")); }

    // ---- helpers ----

    User newUser() {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    Chat chatOf(String a, String b) {
        for (Chat c : chats.values())
            if (c.by.equals(a) && c.to.equals(b) || c.by.equals(b) && c.to.equals(a)) return c;
        return null;
    }

    boolean blockedEither(String a, String b) { return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a); }

    String saveFile(byte[] b) {
        String name = "f" + (++seq) + (b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? ".png" : ".jpg");
        files.put(name, b);
        return "uploads/" + name;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** d-M-yyyy or yyyy-M-d to yyyy-MM-dd; anything else is kept as sent. */
    static String date(String s) {
        for (String p : new String[]{"d-M-uuuu", "uuuu-M-d"})
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(p)).toString();
            } catch (Exception ignored) {
            }
        return s == null || s.isEmpty() ? "0000-00-00" : s;
    }

    static Integer age(User u) {
        try {
            return Period.between(LocalDate.parse(u.dob), LocalDate.now()).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    /** What other users may see of a user. */
    Map<String, Object> info(User u) {
        return m("user_id", u.id, "email", u.email, "display_name", u.name, "gender", u.gender, "dob", u.dob,
                "profile_pic", u.pic, "location", u.location, "m_no", u.mNo, "age", age(u), "onesignal_id", u.onesignalId);
    }

    /** The user's own record, with the token. */
    Map<String, Object> self(User u) {
        Map<String, Object> r = info(u);
        r.put("user_token", u.token);
        return r;
    }
}
