/*
 * Keeps one shared socket.io connection to the chat server, encrypting every outgoing JSON command
 * and decrypting every incoming one with CryptLib. Callers get the instance through getInstance,
 * call socketConnect with an Activity before anything else so the socket, listeners and stored
 * user credentials exist, and register a Handler to receive results. Each outgoing helper builds a
 * JSON object tagged by its "en" name with the user id and token, then passes it to sendMessage,
 * which refuses to send without an activity, network or live socket. Incoming "event" payloads are
 * decrypted, routed by their "en" name in eventReceive and posted to the Handler as Message codes
 * from Constant. The last joined room is remembered so that a reconnect can rejoin it.
 */
package com.SollaNix.FlirtChat.Match.Singles.SocketUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.InternetCheck;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared client for the chat socket; the helper methods send through the static connection
 * field, so they assume this instance came from getInstance.
 */
public class Connection {

    private final String TAG = "EVENT";

    private Socket socket;
    /**
     * Lazily created singleton, set only in getInstance; cryptLib beside it is created at the same
     * moment and shared by every encrypt and decrypt call.
     */
    private static Connection connection;
    private Activity activity;
    private Handler handler;
    /**
     * The id and token start empty and are read from preferences on each socketConnect, so
     * commands built before that carry empty strings; chatID and otherID hold the last joined room
     * for rejoining after a reconnect.
     */
    private String userID = "", userToken = "", ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY",
            BASE_URL = Constant.chat_url, chatID = "", otherID = "",
            INIT_VECTOR = "0159789562456785";
    private static CryptLib cryptLib;
    private AlertDialog internetAlert;
    private InternetCheck myData;
    /**
     * onOff turns true once the room has been rejoined on the current connection and is cleared on
     * disconnect or when a room_user_left event arrives; refresh is set on connect and cleared on
     * disconnect.
     */
    private boolean onOff = false, refresh = false;

    public static Connection getInstance() {

        // Not synchronized, so it assumes calls from one thread. The first call creates both the
        // cipher helper and the instance; if CryptLib's constructor throws, the error is only
        // printed and the instance is still created.
        if (connection == null) {

            try {

                cryptLib = new CryptLib();

            } catch (NoSuchAlgorithmException e) {

                e.printStackTrace();

            } catch (NoSuchPaddingException e) {

                e.printStackTrace();
            }

            connection = new Connection();
        }

        return connection;
    }

    public Connection() {

        // Only fetches the network-check helper; the socket itself is created later, by
        // socketConnect.
        myData = InternetCheck.getInstance();
    }

    public void socketConnect(Activity activity) throws URISyntaxException {

        // The activity is replaced even when the method returns early below, so dialogs and
        // preference reads use the screen that called last.
        this.activity = activity;

        // An early exit keeps a live connection intact instead of reconnecting it.
        if (socket != null && isSocketConnected()) {

            Log.d(TAG, ">>>> returning....");
            return;
        }

        // Reloaded on every call, so a changed login is used by the commands that follow.
        userID = PreferanceManager.getFromUserDefaults(activity, "user_id");
        userToken = PreferanceManager.getFromUserDefaults(activity, "user_token");

        Log.d(TAG, ">>>> Socket is connecting....");

        refresh = true;

        // IO.socket returns the same cached Socket for this URL on a reconnect: listen to it once.
        if (socket == null) {
            socket = IO.socket(BASE_URL);
            setListeners();
        }

        // connect() does not wait for the connection; the work that needs a live socket runs in
        // the EVENT_CONNECT listener.
        socket.connect();
    }

    public boolean socketDisConnect() {

        // Requires an earlier socketConnect, since the socket is only created there; it always
        // returns true. The listeners stay attached, so a later socketConnect reuses them.
        Log.d(TAG, ">>>> Socket is Disconnect....");
        socket.disconnect();
        refresh = false;
        return true;
    }

    private void setListeners() {

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket is connected....");
                // Runs on every connect, reconnects included, and sends update_onesignalid using
                // the credentials loaded by socketConnect.
                UpdateOneSignalId();

                // Rejoin the last room after a reconnect
                if (!chatID.equals("") && !onOff) {
                    // onOff is set before the send, so a second connect event on the same
                    // connection does not join the room twice.
                    onOff = true;
                    JoinRoomCall(chatID, otherID);
                }
            }

        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.d(TAG, "Socket Disconnected....");
                // Clearing onOff lets the next connect rejoin the remembered room; the handler
                // gets the bare code 1029 with no payload.
                onOff = false;

                if (handler != null) {
                    handler.sendEmptyMessage(1029);
                }
            }

        }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // Errors are only logged here; nothing in this listener reconnects.
                Log.d(TAG, "Socket Error....");
            }

        }).on("event", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                try {

                    // Incoming payloads use the same key and IV as outgoing ones; any failure to
                    // decrypt or to parse the JSON lands in the catch below, and the event is
                    // dropped.
                    String cmd = cryptLib.decryptSimple(args[0].toString(), ENCRYPTION_KEY, INIT_VECTOR);
                    JSONObject obj = new JSONObject(cmd);

                    Log.d(TAG, "Receiving...." + cmd);

                    // Payloads without an "en" name are ignored.
                    if (obj.has("en")) {

                        String eventName = obj.getString("en");
                        eventReceive(eventName, obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Encrypts and emits the event; false when it could not be sent. */
    public boolean sendMessage(JSONObject jsonObject) {

        // Checks run in order: no activity, then no network, then no live socket. Each failing
        // path returns false without queuing the message, so nothing is sent later. The dialog is
        // posted to the UI thread because this may run on any thread.
        if (activity == null) {

            Log.d(TAG, "activity...." + activity);

            return false;
        }

        if (!myData.isNetworkAvailable(activity)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInternetDialog();
                }
            });

            Log.d(TAG, ">>>> Network is not available .. can't send message");

        } else if (!isSocketConnected()) {

            Log.d(TAG, ">>>> socket is not connected .. can't send message");

        } else {

            try {

                // The whole JSON text is encrypted into one string, and every command goes out
                // under the single "event" name, with the command itself carried in the encrypted
                // "en" field.
                String str = cryptLib.encryptSimple(jsonObject.toString(), ENCRYPTION_KEY, INIT_VECTOR);

                Log.d(TAG, "Sending....data are enc");

                Log.d(TAG, ">>>> socket is  connected .. message sent");
                socket.emit("event", str);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isSocketConnected() {

        try {
            // socket is null until socketConnect runs; calling connected() on null throws, which
            // is caught here and reported as not connected.
            return socket.connected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*=================================================

                         userdefines


    =================================================*/

    public void JoinRoomCall(String chatID, String otherId) {

        try {
            Log.d(TAG, "Join Room Called....");

            // The room is remembered before sending, so if the socket is down now, the connect
            // listener joins it once the connection comes up.
            this.chatID = chatID;
            this.otherID = otherId;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "join_room");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("chat_id", chatID);
            jsonObject.put("other_id", otherId);

            // Sends through the singleton and ignores the result, so callers get no failure
            // signal.
            connection.sendMessage(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void IsTyping(String otherId, String is_Type) {

        try {
            Log.d(TAG, "Is Typing Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "is_typing");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);
            // The typing flag goes out as the given string, unchanged.
            jsonObject.put("is_typing", is_Type);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void MessageStatus(String chat_id) {

        try {
            Log.d(TAG, "MessageStatus Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "chat_msg_read");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            // Emits chat_msg_read for the given chat id; the send result is discarded.
            jsonObject.put("chat_id", chat_id);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean GroupMessage(String en, String gRandomId, String msg_type, String msg, String pic_string, String gID) {

        try {
            Log.d(TAG, "GroupMessage Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", en);
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);

            // The en argument picks the shape: "group_send_msg" adds g_random_id and a localtime
            // in epoch milliseconds, and any other name adds g_id instead. For example, en
            // "group_send_msg" with id "r1" yields en, user_id, user_token, g_random_id "r1",
            // localtime, msg_type, msg and pic_string.
            if (en.equals("group_send_msg")) {
                jsonObject.put("g_random_id", gRandomId);
                jsonObject.put("localtime", System.currentTimeMillis());
            } else {
                jsonObject.put("g_id", gID);
            }

            jsonObject.put("msg_type", msg_type);
            jsonObject.put("msg", msg);
            jsonObject.put("pic_string", pic_string);

            // Unlike most helpers, this returns sendMessage's result, so false means either the
            // message was not sent or the JSON could not be built.
            return connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void GroupMessageDelete(String gID) {
        try {
            Log.d(TAG, "GroupMessageDelete Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "group_msg_delete");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("g_id", gID);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userLastSeen(String otherId) {

        try {
            Log.d(TAG, "UserLastSeen Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "user_online");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            // Asks about another user's online state; incoming user_online events are posted to
            // the handler as USER_TIME_STATUS.
            jsonObject.put("other_id", otherId);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userLastSeenUpdate() {

        try {
            Log.d(TAG, "UserLastSeenUpdate Called....");
            JSONObject jsonObject = new JSONObject();
            // Reports this user's own online state and carries no other id.
            jsonObject.put("en", "update_online");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void LeftRoomCall() {

        try {
            Log.d(TAG, "Left Room Called....");
            chatID = ""; // left also when the socket is down: a reconnect must not join it again
            JSONObject jsonObject = new JSONObject();
            // room_user_left carries no chat id; only the user id and token identify who left.
            // onOff is reset by the incoming room_user_left event or by a disconnect, not here.
            jsonObject.put("en", "room_user_left");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean SendRequestFriend(String otherId) {

        try {
            Log.d(TAG, "SendRequestFriend Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "send_freind_request");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);
            jsonObject.put("localtime", System.currentTimeMillis());

            // Like the friend and block helpers below, this returns true once the JSON is built
            // and handed off, whatever sendMessage reports, so true does not mean the request was
            // sent.
            connection.sendMessage(jsonObject);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean AcceptRequestFriend(String otherId, String status) {

        try {
            Log.d(TAG, "AcceptRequestFriend Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "accept_freind_request");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);
            // The accept status goes out as the given string, unchanged.
            jsonObject.put("is_accept", status);

            connection.sendMessage(jsonObject);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean BlockFriend(String otherId) {

        try {
            Log.d(TAG, "BlockList Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "user_block");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);

            connection.sendMessage(jsonObject);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean UnBlockFriend(String otherId) {

        try {
            Log.d(TAG, "UnblockList Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "user_unblock");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);

            connection.sendMessage(jsonObject);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean CancelRequestFriend(String otherId) {

        try {
            Log.d(TAG, "CancelRequestFriend Called....");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "cancel_request");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            jsonObject.put("other_id", otherId);

            connection.sendMessage(jsonObject);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void UpdateOneSignalId() {

        try {
            Log.d(TAG, "UpdateOneSignalId Called....");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "update_onesignalid");
            jsonObject.put("user_id", userID);
            jsonObject.put("user_token", userToken);
            // Reads the stored value through the activity saved by socketConnect; since this runs
            // from the connect listener, that activity is already set.
            jsonObject.put("UserOneSignalID", PreferanceManager.getFromUserDefaults(activity, "valid_onesignal"));

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*=================================================

                      Handler defines


    =================================================*/

    public void setHandler(Handler handler) {

        // Replaces any earlier handler, so only one receiver gets events; events that arrive while
        // it is null are logged and dropped.
        Log.d(TAG, ">>>> set handler .....");
        this.handler = handler;
    }

    private void eventReceive(String eventName, JSONObject obj) {

        // Names not listed fall through and are dropped; "group_send_msg" and "update_group_msg"
        // are matched only to be ignored, while "group_msg_delete" is posted under
        // GROUP_SEND_MESSAGE.
        switch (eventName) {

            case "send_msg":
                TransferMessage(Constant.MESSAGERECEIVE, obj);

                break;

            case "is_typing":

                TransferMessage(Constant.ISTYPING, obj);

                break;

            case "join_room":

                TransferMessage(Constant.JOIN_ROOM, obj);

                break;

            case "room_user_left":

                // Clearing the remembered room and the rejoin flag keeps a later reconnect from
                // joining this room again.
                onOff = false;
                chatID = "";
                TransferMessage(Constant.ROOM_LEFT, obj);

                break;

            case "group_send_msg":
                break;

            case "group_msg_delete":

                TransferMessage(Constant.GROUP_SEND_MESSAGE, obj);

                break;

            case "update_group_msg":
                break;

            case "user_online":

                TransferMessage(Constant.USER_TIME_STATUS, obj);
                break;

            case "freind_request":

                TransferMessage(Constant.SEND_REQUEST_FRIEND, obj);

                break;

            case "accept_freind_request":

                TransferMessage(Constant.ACCEPT_REQUEST_FRIEND, obj);

                break;

            case "msg_status":

                TransferMessage(Constant.MESSAGE_STATUS, obj);

                break;
        }
    }

    private void TransferMessage(int event, JSONObject obj) {

        if (handler != null) {
            // The full decrypted JSON travels as msg.obj and the Constant code as msg.what; the
            // Handler runs it on its own looper thread, not the socket's listener thread.
            android.os.Message msg = new android.os.Message();
            msg.obj = obj;
            msg.what = event;
            handler.sendMessage(msg);
        } else {

            Log.d(TAG, ">>>>> handler is nullll....");
        }
    }

    private void showInternetDialog() {

        // Shows nothing without an activity or while the previous dialog is still up, so repeated
        // failed sends do not stack dialogs.
        if (!(activity == null || (internetAlert != null &&
                internetAlert.isShowing()))) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // Not cancelable, so the user must choose either retry or cancel.
            dialog.setCancelable(false);
            dialog.setTitle("Connection Failed!");

            dialog.setMessage("Please make sure you device is connected to internet and try again!.");

            dialog.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // Retry checks the network again: still offline shows the dialog again, and
                    // online reconnects only if the socket is down. The failed message itself is
                    // not resent.
                    if (!myData.isNetworkAvailable(activity)) {
                        showInternetDialog();
                    } else {

                        if (!isSocketConnected())
                            try {
                                socketConnect(activity);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                    }

                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancel finishes MainActivity directly; from any other screen it starts
                    // MainActivity with CLEAR_TOP, which removes the activities above it, and an
                    // "EXIT" extra.
                    if (activity instanceof MainActivity) {
                        activity.finish();
                    } else {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        activity.startActivity(intent);
                    }
                }
            });

            try {
                // A dialog shown for a finishing activity cannot attach to its window; the check
                // and the catch keep that from crashing the caller.
                if (!activity.isFinishing()) {
                    internetAlert = dialog.create();
                    internetAlert.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
