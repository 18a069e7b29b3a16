// Stand-in for the app's socket.io chat server: encrypted "event" messages, and the uploaded
// images served over HTTP from the same port.
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.*;
import io.netty.util.ResourceLeakDetector;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubs.server.ChatServer.m;

class ChatSocket {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final ChatServer s;
    private final SocketIOServer io;
    private final Map<String, UUID> sessions = new HashMap<>(); // user id -> client
    private final Map<String, String> rooms = new HashMap<>(); // user id -> chat id joined

    ChatSocket(ChatServer s, int port) {
        this.s = s;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setTransports(Transport.POLLING);
        c.setMaxHttpContentLength(32 << 20);
        c.getSocketConfig().setReuseAddress(true);
        // The default pipeline made here is replaced unused; keep netty from reporting its timer.
        ResourceLeakDetector.Level level = ResourceLeakDetector.getLevel();
        ResourceLeakDetector.setLevel(ResourceLeakDetector.Level.DISABLED);
        io = new SocketIOServer(c);
        ResourceLeakDetector.setLevel(level);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addBefore(AUTHORIZE_HANDLER, "uploads", new Uploads());
            }
        });
        io.addEventListener("event", String.class, (client, data, ack) -> {
            Map<?, ?> ev = s.json.readValue(s.crypt.decryptSimple(data, ChatServer.KEY, ChatServer.IV), Map.class);
            synchronized (s) {
                event(client, ev);
            }
        });
        io.addDisconnectListener(client -> {
            synchronized (s) {
                String uid = client.get("uid");
                if (uid != null && client.getSessionId().equals(sessions.get(uid))) {
                    sessions.remove(uid);
                    rooms.remove(uid);
                    ChatServer.User u = s.users.get(uid);
                    if (u != null) {
                        u.online = false;
                        u.lastSeen = System.currentTimeMillis();
                    }
                }
            }
        });
        io.start();
    }


    void reset() {
        sessions.clear();
        rooms.clear();
    }

    static String label(ChatServer.Msg x) { return x.type.equals("0") ? x.message : "Image"; }

    private static String str(Map<?, ?> ev, String k) {
        Object v = ev.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private void send(String uid, Map<String, Object> msg) {
        SocketIOClient c = sessions.containsKey(uid) ? io.getClient(sessions.get(uid)) : null;
        if (c == null) return;
        try {
            c.sendEvent("event", s.crypt.encryptSimple(s.json.writeValueAsString(msg), ChatServer.KEY, ChatServer.IV));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean inRoom(String uid, String chatId) { return chatId != null && chatId.equals(rooms.get(uid)); }

    String room(String uid) { return rooms.get(uid); }

    private String image(String base64) { return s.saveFile(Base64.getMimeDecoder().decode(base64)); }

    private void event(SocketIOClient client, Map<?, ?> ev) {
        ChatServer.User u = s.users.get(str(ev, "user_id"));
        if (u == null || !u.token.equals(str(ev, "user_token"))) return;
        client.set("uid", u.id);
        sessions.put(u.id, client.getSessionId());
        u.online = true;
        u.lastSeen = System.currentTimeMillis();
        String en = str(ev, "en"), other = str(ev, "other_id");
        ChatServer.User o = s.users.get(other);
        ChatServer.Chat c = o == null ? s.chats.get(str(ev, "chat_id")) : s.chatOf(u.id, other);
        if (c != null && !c.by.equals(u.id) && !c.to.equals(u.id)) c = null;
        ChatServer.Post p = s.posts.get(str(ev, "g_id"));
        boolean ok;
        switch (en) {
            case "update_onesignalid":
                u.onesignalId = str(ev, "UserOneSignalID");
                break;
            case "join_room":
                ok = c != null && c.id.equals(str(ev, "chat_id")) && c.accept.equals("1");
                if (ok) rooms.put(u.id, c.id);
                send(u.id, m("en", en, "status_code", ok ? 1 : 0, "chat_id", str(ev, "chat_id"), "other_id", other));
                break;
            case "room_user_left":
                rooms.remove(u.id);
                send(u.id, m("en", en, "status_code", 1));
                break;
            case "is_typing":
                if (inRoom(other, rooms.get(u.id)))
                    send(other, m("en", en, "user_id", u.id, "is_typing", str(ev, "is_typing")));
                break;
            case "chat_msg_read":
                if (c == null || !c.id.equals(str(ev, "chat_id"))) break;
                ok = false;
                for (ChatServer.Msg x : s.messages(c.id))
                    if (x.to.equals(u.id) && !x.status.equals("2")) {
                        x.status = "2";
                        ok = true;
                    }
                if (ok) send(c.other(u.id), m("en", "msg_status", "msg_status", "2", "chat_id", c.id));
                break;
            case "send_msg": {
                if (c == null || o == null || !c.id.equals(str(ev, "chat_id")) || !c.accept.equals("1")) {
                    send(u.id, m("en", en, "status_code", 0));
                    break;
                }
                ChatServer.Msg x = new ChatServer.Msg();
                x.id = str(ev, "message_id");
                x.chatId = c.id;
                x.by = u.id;
                x.to = other;
                x.type = str(ev, "msg_type");
                boolean text = x.type.equals("0");
                x.message = text ? str(ev, "msg") : "";
                x.imagePath = text ? "" : image(str(ev, "msg"));
                x.localtime = ev.get("localtime") == null ? String.valueOf(System.currentTimeMillis()) : str(ev, "localtime");
                x.created = c.lastUpdate = ChatServer.now();
                boolean here = inRoom(other, c.id);
                x.status = here ? "2" : o.online ? "1" : "0";
                s.messages.add(x);
                if (here) send(other, m("en", en, "status_code", 1, "other_id", u.id, "chat_id", c.id, "msg_type", x.type,
                        "msg", text ? x.message : x.imagePath, "message_id", x.id, "localtime", x.localtime));
                Map<String, Object> r = m("en", "msg_status", "msg_status", x.status, "message_id", x.id, "chat_id", c.id);
                if (!here) r.putAll(m("push_send", "1", "msg", label(x)));
                send(u.id, r);
                break;
            }
            case "user_online":
                if (o != null) send(u.id, m("en", en, "user_id", o.id, "is_online", o.online ? "1" : "0",
                        "last_update", o.lastSeen == 0 ? "0000-00-00 00:00:00" : ISO.format(Instant.ofEpochMilli(o.lastSeen))));
                break;
            case "send_freind_request":
                if (o == null || o == u || c != null || s.blockedEither(u.id, o.id)) break;
                s.addRequest(u.id, o.id);
                send(o.id, m("en", "freind_request", "status_code", 1, "other_id", u.id, "display_name", u.name));
                break;
            case "accept_freind_request":
                if (c == null || !c.to.equals(u.id) || !c.accept.equals("0")) break;
                if (str(ev, "is_accept").equals("1")) {
                    c.accept = "1";
                    c.lastUpdate = ChatServer.now();
                    send(u.id, m("en", en, "status_code", 5, "chat_id", c.id, "other_id", c.by));
                    send(c.by, m("en", en, "status_code", 5, "chat_id", c.id, "other_id", u.id));
                } else {
                    s.chats.remove(c.id);
                }
                break;
            case "cancel_request":
                if (c == null || !c.by.equals(u.id) || !c.accept.equals("0")) break;
                s.chats.remove(c.id);
                send(other, m("en", "freind_request", "status_code", 1, "other_id", u.id));
                break;
            case "user_block":
                if (o == null || o == u) break;
                s.blocks.add(u.id + ">" + o.id);
                if (c != null) s.chats.remove(c.id);
                break;
            case "user_unblock":
                s.blocks.remove(u.id + ">" + other);
                break;
            case "group_send_msg":
                p = new ChatServer.Post();
                p.id = str(ev, "g_random_id").isEmpty() ? "g" + (++s.seq) : str(ev, "g_random_id");
                p.userId = u.id;
                p.text = str(ev, "msg");
                if (!str(ev, "pic_string").isEmpty()) p.image = image(str(ev, "pic_string"));
                p.time = ev.get("localtime") == null ? String.valueOf(System.currentTimeMillis()) : str(ev, "localtime");
                p.created = ChatServer.now();
                s.posts.put(p.id, p);
                send(u.id, m("en", en, "status_code", 1, "g_id", p.id));
                break;
            case "update_group_msg":
                ok = p != null && p.userId.equals(u.id);
                if (ok) {
                    p.text = str(ev, "msg");
                    if (!str(ev, "pic_string").isEmpty()) p.image = image(str(ev, "pic_string"));
                }
                send(u.id, m("en", en, "status_code", ok ? 1 : 0, "g_id", str(ev, "g_id")));
                break;
            case "group_msg_delete":
                ok = p != null && p.userId.equals(u.id);
                if (ok) s.posts.remove(p.id);
                send(u.id, m("en", en, "status_code", ok ? 1 : 0, "g_id", str(ev, "g_id")));
                break;
        }
    }

    /** Serves GET /uploads/NAME from the stored uploads; other requests go on to socket.io. */
    private class Uploads extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || !((FullHttpRequest) msg).uri().startsWith("/uploads/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            byte[] b = s.file(req.uri());
            req.release();
            FullHttpResponse res = b == null ? new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND)
                    : new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(b));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, req.uri().endsWith(".png") ? "image/png" : "image/jpeg")
                    .setInt(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
