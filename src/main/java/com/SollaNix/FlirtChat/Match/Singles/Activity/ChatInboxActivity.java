/*
 * Runs a two-person chat screen. It joins a socket room for the chat, loads the history over HTTP
 * into one list shown by a RecyclerView, and adds sent and received messages to that same list as
 * they happen. Socket events reach a Handler that onResume registers on the connection. That
 * Handler updates delivery status, adds incoming messages, shows typing or last-seen text, and
 * closes the screen when the room is left. Text and images go out through sendMessage, which shows
 * them at once. Each successful load starts a 15-second last-seen poll, which is stopped when the
 * room is left and on destroy.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Adapter.ChatInboxRecyclerAdapter;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Service.SendPushNotification;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.admodule.caller.GoogleAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat objects below, which are built without a Locale
 * and so format with the device default.
 */
@SuppressLint("SimpleDateFormat")
public class ChatInboxActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set up in initOnClick to switch between the soft keyboard and an emoji panel for the message
     * box.
     */
    EmojIconActions emojIcon;

    /**
     * userID and userTOKEN are the signed-in user's credentials and go in every request. otherID
     * is the chat partner, chatID the socket room, and oneSignalId is the first argument given to
     * SendPushNotification.
     */
    String userID, userTOKEN, otherID, chatID, oneSignalId;
    EmojiconEditText editTxt_message;
    ImageView emoji_click, sendMessage_click, back_click, fab_gallery, fab_camera, chat_wallpaper;
    LinearLayout layout_profileClick;
    /**
     * Raw text of the last history reply, kept only while getDataHandler parses it.
     */
    private String response;
    ChatInboxRecyclerAdapter chatListviewAdapter;
    public TextView user_chatLastTIme;
    /**
     * Backs chatListviewAdapter. A successful load replaces it with a new list, and the socket
     * handler and sendMessage add to or change whichever list is current.
     */
    ArrayList<DataModel> messageArrayList;
    TextView user_chatName;
    ImageView user_chatProfileImage;
    RelativeLayout root_view;
    RecyclerView chat_recyclerView;
    Connection connection;
    /**
     * Last status read from a MESSAGE_STATUS event. Only "2" changes the list.
     */
    String msg_status = "0";
    /**
     * handler takes socket events, handlerPost takes the history reply and is rebuilt on each
     * load, and userStatusHandler schedules the last-seen poll.
     */
    private Handler handler, handlerPost, userStatusHandler;
    /**
     * Profile details from the launching intent, shown in the header and passed on to the profile
     * screen.
     */
    String userName, userLocation, userDob, userGender, userProfile, userAge, userStatus;


    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_inbox);

        // "userID" is the signed-in user, while "userId" two lines down is the chat partner. The
        // keys differ only in case.
        userID = getIntent().getStringExtra("userID");
        userTOKEN = getIntent().getStringExtra("userTOKEN");

        otherID = getIntent().getStringExtra("userId");
        chatID = getIntent().getStringExtra("chatID");
        userName = getIntent().getStringExtra("userName");
        userLocation = getIntent().getStringExtra("userLocation");
        userDob = getIntent().getStringExtra("userDob");
        userGender = getIntent().getStringExtra("userGender");
        userProfile = getIntent().getStringExtra("userProfile");

        // Without the extra, userAge stays null and ViewProfileActivity receives null.
        if (getIntent().getStringExtra("userAge") != null) {
            userAge = getIntent().getStringExtra("userAge");
        }
        oneSignalId = getIntent().getStringExtra("oneSignalId");
        // The room is joined before any view is set up, using the chat id and partner id from the
        // intent.
        connection = Connection.getInstance();
        connection.JoinRoomCall(chatID, otherID);

        // Created before initOnClick so that the polling started by a history reply, and the
        // ROOM_LEFT branch, always have a handler to use. It is bound to the main thread, so polls
        // run there.
        userStatusHandler = new Handler();
        // The socket Handler is built first. onResume later gives it to the connection, so it must
        // exist by then.
        initHandler();
        initOnClick();
    }

    @SuppressLint("NewApi")
    public void initOnClick() {
        root_view = (RelativeLayout) findViewById(R.id.roootView);
        layout_profileClick = (LinearLayout) findViewById(R.id.layout_profileClick);
        back_click = (ImageView) findViewById(R.id.back_click);
        user_chatProfileImage = (ImageView) findViewById(R.id.user_chatProfileImage);
        emoji_click = (ImageView) findViewById(R.id.emoji_click);
        sendMessage_click = (ImageView) findViewById(R.id.sendMessage_click);
        fab_gallery = (ImageView) findViewById(R.id.fab_gallery);
        fab_camera = (ImageView) findViewById(R.id.fab_camera);
        chat_wallpaper = (ImageView) findViewById(R.id.chat_wallpaper);
        user_chatName = (TextView) findViewById(R.id.user_chatName);
        user_chatLastTIme = (TextView) findViewById(R.id.user_chatLastTIme);
        editTxt_message = (EmojiconEditText) findViewById(R.id.editTxt_message);
        chat_recyclerView = (RecyclerView) findViewById(R.id.chat_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short history pinned to the bottom, next to the input bar.
        linearLayoutManager.setStackFromEnd(true);
        chat_recyclerView.setLayoutManager(linearLayoutManager);
        // An empty list shows until the history loads, so messages, statuses and sends that come
        // before it, or after a failed load, have a list to go to.
        messageArrayList = new ArrayList<>();
        chatListviewAdapter = new ChatInboxRecyclerAdapter(this, messageArrayList);
        chat_recyclerView.setAdapter(chatListviewAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner for the first load. Every path in getDataHandler turns it off again,
        // including a refused load and a thrown exception.
        swipeRefreshLayout.setRefreshing(true);

        // A stored wallpaper location is loaded only when the preference is not empty. Otherwise
        // the layout's own background stays.
        if (!PreferanceManager.getFromUserDefaults(this, "chat_wallpaper").equals("")) {
            Glide.with(this).load(PreferanceManager.getFromUserDefaults(this, "chat_wallpaper")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(chat_wallpaper);
        }
        // If the profile image fails to load, Glide shows a tile that ProfileCreator builds from
        // the space-separated words of userName.
        Glide.with(this).load(userProfile).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(new ProfileCreator().setProfileTile(userName.split(" "), 0, this))).into(user_chatProfileImage);
        user_chatName.setText(userName);

        getAllChat();

        emojIcon = new EmojIconActions(this, root_view, editTxt_message, emoji_click);
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.ic_keyboard_hide_black_24dp, R.drawable.iv_emotion);

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });

        // Tell the other user whether this user is currently typing
        editTxt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke sends a typing event. Clearing the box
                // after a send drops the length to 0 and sends "0" again.
                if (s.length() == 0) {
                    connection.IsTyping(otherID, "0");
                } else {
                    connection.IsTyping(otherID, "1");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        fab_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 500 is not checked by name. onActivityResult treats every code
                // other than 100 as a camera result.
                startActivityForResult(cameraIntent, 500);
            }
        });


        fab_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GoogleAds.interstitialAds(4);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 100 marks a gallery pick in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                        100);
            }
        });


        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendMessage_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored, but the untrimmed text is what gets
                // sent, as type "0" with no image path.
                if (!editTxt_message.getText().toString().trim().equals("")) {
                    try {
                        sendMessage("0", editTxt_message.getText().toString(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        layout_profileClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ChatInboxActivity.this, ViewProfileActivity.class);
                it.putExtra("userName", userName);
                // The location is passed under the key "userCountry", which is the key the profile
                // screen receives.
                it.putExtra("userCountry", userLocation);
                it.putExtra("userGender",  userGender);
                it.putExtra("userAge", userAge);
                it.putExtra("userProfile", userProfile);
                startActivity(it);
            }
        });


    }

    /**
     * Fetches the whole two-person history for userID and otherID. It runs at start and on every
     * pull-to-refresh.
     */
    public void getAllChat() {
        try {

            RequestParams params = new RequestParams();
            params.put("user_id", userID);
            params.put("user_token", userTOKEN);
            params.put("other_user_id", otherID);
            // handlerPost must be rebuilt before the request, because the request object is given
            // the field's current value.
            getDataHandler();
            // The reply comes back on handlerPost as msg.obj. The text "Error" marks a failed
            // request.
            new AsyncHttpResponseData(this, Constant.Base_url + Constant.two_person_chat_messages, params, handlerPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataHandler() {
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    response = msg.obj.toString();
                    // The three failure paths (the "Error" text, a status_code other than "1", and
                    // a parse exception) all just stop the spinner and leave the list on screen
                    // unchanged.
                    if (!response.equalsIgnoreCase("Error")) {
                        JSONObject mainObject = new JSONObject(response);
                        if (mainObject.getString("status_code").equals("1")) {
                            // A new list is built on every successful load, and the adapter is
                            // rebuilt from it below, so socket updates apply to the latest loaded
                            // history; a refused load keeps the list on screen.
                            messageArrayList = new ArrayList<>();
                            JSONArray jsonArray = mainObject.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DataModel model = new DataModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                model.setMessage_to(jsonObject.getString("message_to"));
                                model.setMessage_by(jsonObject.getString("message_by"));
                                // The server path is appended to chat_url for every row, text rows
                                // included. The adapter decides by message_type what to show.
                                model.setImage_path(Constant.chat_url + jsonObject.getString("image_path"));
                                model.setMessage(jsonObject.getString("message"));
                                model.setMessage_type(jsonObject.getString("message_type"));
                                model.setMessage_id(jsonObject.getString("message_id"));
                                model.setChat_id(jsonObject.getString("chat_id"));
                                model.setLocaltime(jsonObject.getString("localtime"));
                                model.setCreated_date(jsonObject.getString("created_date"));
                                model.setMessage_status(jsonObject.getString("status"));
                                messageArrayList.add(model);
                            }

                            // Mark messages as read when the latest one was sent to this user
                            try {
                                // An empty history makes get(-1) throw. The catch logs it, so no
                                // read receipt is sent and the rest of the load still runs.
                                if (messageArrayList.get(messageArrayList.size() - 1).getMessage_to().equals(userID)) {
                                    connection.MessageStatus(chatID);
                                }
                            } catch (Exception e) {
                                Log.e("ERROR===>", e.getMessage());
                            }

                            // Polling starts only after a successful load. A refresh restarts the
                            // chain, because userStatusMethod first cancels any pending poll.
                            userStatusMethod(otherID);
                            swipeRefreshLayout.setRefreshing(false);
                            // A new adapter is needed because the list object changed, and the old
                            // adapter still holds the previous list.
                            chatListviewAdapter = new ChatInboxRecyclerAdapter(ChatInboxActivity.this, messageArrayList);
                            chat_recyclerView.setAdapter(chatListviewAdapter);
                            chat_recyclerView.scrollToPosition(messageArrayList.size());
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    Log.e("ERROR===>", e.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                }
                return true;
            }
        });
    }

    // Handles socket events: message status, incoming message, typing, last seen, room left
    private void initHandler() {
        try {
            // The callback returns false, so Handler's own handleMessage, which does nothing on a
            // plain Handler, also runs.
            handler = new Handler(new Handler.Callback() {
                @SuppressLint("SetTextI18n")
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == Constant.MESSAGE_STATUS) {
                        try {
                            JSONObject jObject = new JSONObject(msg.obj.toString());
                            msg_status = jObject.getString("msg_status");
                            // Status "2" marks every message still at "0" or "1" in the current
                            // list, sent and received alike. For example, statuses [2, 0, 1]
                            // become [2, 2, 2], and positions 1 and 2 are redrawn.
                            if (msg_status.equals("2")) {
                                for (DataModel model : messageArrayList) {
                                    if (model.getMessage_status().equals("0") || model.getMessage_status().equals("1")) {
                                        model.setMessage_status(msg_status);
                                        // indexOf finds the position to redraw. The set call puts
                                        // the same object back, so only the notify changes what is
                                        // shown.
                                        int position = messageArrayList.indexOf(model);
                                        if (position >= 0) {
                                            messageArrayList.set(position, model);
                                            chatListviewAdapter.notifyItemChanged(position);
                                        }
                                    }

                                }
                            }

                            // The key is first looked for in the event's JSON text, so an event
                            // without "push_send" skips the push instead of throwing.
                            if (jObject.toString().contains("push_send")) {
                                if (jObject.getString("push_send").equals("1")) {
                                    // Sends the push to the partner's oneSignalId with the message
                                    // text and the sender's own profile values read from
                                    // preferences, plus the chat and login ids.
                                    new SendPushNotification().execute(oneSignalId, jObject.getString("msg"), PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "valid_display_nmae"),
                                            PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "profile_image"),
                                            PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "user_id"),
                                            PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "valid_location"),
                                            PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "valid_birthday"),
                                            PreferanceManager.getFromUserDefaults(ChatInboxActivity.this, "valid_gender"),
                                            chatID,
                                            userID,
                                            userTOKEN);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // Event codes never overlap, so at most one branch of this and the MESSAGE_STATUS
                    // check runs per message.
                    if (msg.what == Constant.MESSAGERECEIVE) {
                        try {
                            JSONObject eventMessage = new JSONObject(msg.obj.toString());
                            // status_code is read as an int here, while the history reply compares
                            // it as the string "1".
                            if (eventMessage.getInt("status_code") == 1) {
                                // Stamped with the day it arrives on.
                                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                                DataModel model = new DataModel();
                                // An incoming message is always addressed to this user and sent by
                                // other_id. It is stored as read ("2") because it is on screen
                                // now.
                                model.setMessage_to(userID);
                                model.setMessage_by(eventMessage.getString("other_id"));
                                // msg_type "0" carries text in msg. Any other type carries a
                                // server image path, which is prefixed with chat_url like the
                                // history rows.
                                if (eventMessage.getString("msg_type").equals("0")) {
                                    model.setMessage(eventMessage.getString("msg"));
                                } else {
                                    model.setImage_path(Constant.chat_url + eventMessage.getString("msg"));
                                }
                                model.setMessage_type(eventMessage.getString("msg_type"));
                                model.setMessage_id(eventMessage.getString("message_id"));
                                model.setChat_id(chatID);
                                model.setLocaltime(String.valueOf(System.currentTimeMillis()));
                                model.setCreated_date(currentDate);
                                model.setMessage_status("2");
                                messageArrayList.add(model);
                                // Only the new last row is inserted and scrolled to, so the rest
                                // of the list is not redrawn.
                                chatListviewAdapter.notifyItemInserted(messageArrayList.size() - 1);
                                chat_recyclerView.scrollToPosition(messageArrayList.size() - 1);
                            } else {
                                Snackbar.make(root_view, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == Constant.ISTYPING) {
                        try {
                            JSONObject eventMessage = new JSONObject(msg.obj.toString());
                            // "0" means the partner stopped typing and shows "online", because a
                            // typing event implies the partner is connected. Any other value shows
                            // "typing...". This text replaces any last-seen text until the next
                            // status poll.
                            if (eventMessage.getString("is_typing").equals("0")) {
                                user_chatLastTIme.setText("online");
                            } else {
                                user_chatLastTIme.setText("typing...");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == Constant.USER_TIME_STATUS) {
                        try {
                            JSONObject eventMessage = new JSONObject(msg.obj.toString());
                            // The all-zero timestamp means the partner has never been seen, and
                            // the label reads "a while ago". userStatus is not updated in that
                            // case.
                            if (!eventMessage.getString("last_update").equals("0000-00-00 00:00:00")) {
                                if (eventMessage.getString("is_online").equals("0")) {
                                    // last_update is read as UTC in ISO form with milliseconds and
                                    // then written in the device zone. For example, 23:30 UTC in a
                                    // UTC+2 zone becomes 01:30 on the next local day, and that
                                    // local day is the one compared below.
                                    DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date date = utcFormat.parse(eventMessage.getString("last_update"));

                                    DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    localFormat.setTimeZone(TimeZone.getDefault());

                                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                    // localFormat output has one space, so date1[0] is the
                                    // "yyyy-MM-dd" date and date1[1] is the "HH:mm" time.
                                    String date1[] = localFormat.format(date).split(" ");

                                    Date convertedDate = null;
                                    try {
                                        // If this parse fails, convertedDate stays null,
                                        // formatting it below throws, and the outer catch leaves
                                        // the label as it was.
                                        convertedDate = simpleDateFormat1.parse(date1[0]);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                    Date currentDate = new Date();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(currentDate);
                                    // Yesterday is the same moment minus one calendar day. Only
                                    // its dd/MM/yyyy form is compared, so the time of day does not
                                    // matter.
                                    cal.add(Calendar.DATE, -1);
                                    Date yesterday = cal.getTime();

                                    String toDisplay = "last seen ";
                                    // The days are compared as dd/MM/yyyy strings. A last seen of
                                    // 14:05 gives "last seen today at 14:05" on the same day,
                                    // "yesterday at 14:05" one day later, and otherwise the full
                                    // date followed by " at 14:05".
                                    if (simpleDateFormat.format(new Date()).equals(simpleDateFormat.format(convertedDate))) {
                                        toDisplay += "today at " + date1[1];
                                    } else if (simpleDateFormat.format(yesterday).equals(simpleDateFormat.format(convertedDate))) {
                                        toDisplay += "yesterday at " + date1[1];
                                    } else {
                                        toDisplay += simpleDateFormat.format(convertedDate) + " at " + date1[1];
                                    }
                                    user_chatLastTIme.setText(toDisplay);
                                    // The label text is saved so the last known status is kept
                                    // after the label changes, for example to "typing...".
                                    userStatus=user_chatLastTIme.getText().toString();
                                } else {
                                    user_chatLastTIme.setText("online");
                                    userStatus=user_chatLastTIme.getText().toString();
                                }
                            } else {
                                user_chatLastTIme.setText("a while ago");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == Constant.ROOM_LEFT) {
                        // Pending polls are dropped before finish() so none run against the
                        // closing screen.
                        userStatusHandler.removeCallbacksAndMessages(null);
                        finish();
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            Log.e("ERROR===>", e.getMessage());
        }

    }

    /**
     * Sends one message over the socket and shows it at once. message_type "0" is text in msg, and
     * "1" is a Base64 image in msg whose local image_path is shown instead.
     */
    public void sendMessage(String message_type, String msg, String image_path) {
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // The id is "2_mes_" followed by 28 characters drawn with SecureRandom from 62 letters and
        // digits. The same id goes in the payload and the local row, so later updates can refer to
        // one message.
        String messageID = "2_mes" + "_" + generateString(new SecureRandom(), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 28);
        // Typing is switched off before sending, because the box is about to be cleared.
        connection.IsTyping(otherID, "0");
        JSONObject obj = new JSONObject();
        try {
            obj.put("en", "send_msg");
            obj.put("user_id", userID);
            obj.put("user_token", userTOKEN);
            obj.put("chat_id", chatID);
            obj.put("other_id", otherID);
            // localtime is sent as a number of milliseconds, while the local row stores it as a
            // string.
            obj.put("localtime", System.currentTimeMillis());
            obj.put("msg_type", message_type);
            obj.put("message_id", messageID);
            obj.put("msg", msg);
            connection.sendMessage(obj);
            // The box is cleared only after the socket call returns. A JSONException skips the
            // clear, but the row below is still added.
            editTxt_message.setText(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataModel model = new DataModel();
        model.setMessage_to(otherID);
        model.setMessage_by(userID);
        // For images, the local row shows the device's image URI, not the Base64 payload, so the
        // picture appears without a round trip.
        if (message_type.equals("0")) {
            model.setMessage(msg);
        } else {
            model.setImage_path(image_path);
        }
        model.setMessage_type(message_type);
        model.setMessage_id(messageID);
        model.setChat_id(chatID);
        model.setLocaltime(String.valueOf(System.currentTimeMillis()));
        model.setCreated_date(currentDate);
        // A new message starts as not yet delivered; the socket's status reply updates it.
        model.setMessage_status("0");
        messageArrayList.add(model);
        // New rows go at the end of the current list, and the scroll uses the same index as the
        // insert.
        chatListviewAdapter.notifyItemInserted(messageArrayList.size() - 1);
        chat_recyclerView.scrollToPosition(messageArrayList.size() - 1);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK sends anything, and RESULT_CANCELED shows "Cancelled". Any other result
        // code is ignored silently.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 100) {
                    Uri path = data.getData();
                    Bitmap bitmap;
                    ByteArrayOutputStream byteArrayOutputStream;
                    // The chosen image is decoded at full size and re-encoded as JPEG at quality
                    // 100, so large photos give large Base64 strings.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                    byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    // Base64.DEFAULT wraps lines and may add newlines inside the
                    // payload.
                    String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    // The gallery URI is kept as the local image path.
                    sendMessage("1", encoded, String.valueOf(path));
                } else {
                    // ACTION_IMAGE_CAPTURE was started without an output file, so the camera
                    // returns only a small bitmap in the "data" extra.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream byteArrayOutputStream;
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    // The photo is saved to the media store to get a URI for the local row. Any
                    // failure here falls to the catch, and nothing is sent.
                    Uri tempUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null));
                    sendMessage("1", encoded, String.valueOf(tempUri));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_CANCELED) {
            Snackbar.make(root_view, "Cancelled", Snackbar.LENGTH_SHORT).show();
        }
    }

    // Polls the other user's last-seen status every 15 seconds
    public void userStatusMethod(final String otherID) {
        // One last-seen request goes out right away. The method then schedules itself again.
        connection.userLastSeen(otherID);
        // Each call drops any pending poll and schedules the next one, so one chain runs every
        // 15000 ms, also after a reload, until callbacks are removed.
        userStatusHandler.removeCallbacksAndMessages(null);
        userStatusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recursing through the Runnable keeps otherID fixed for the whole chain. The
                // parameter hides the field of the same name.
                userStatusMethod(otherID);
            }
        }, 15000);
    }

    /**
     * Each character is drawn on its own through rng.nextInt(characters.length()). Length 0 gives
     * an empty string, and an empty character set makes nextInt throw.
     */
    public static String generateString(Random rng, String characters, int length) {
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }

    @Override
    public void onRefresh() {
        // Sets the spinner in case the refresh did not come from a swipe. getAllChat then builds a
        // new handlerPost, so a slow earlier reply still arrives on its own handler.
        swipeRefreshLayout.setRefreshing(true);
        getAllChat();
    }

    @Override
    public void onBackPressed() {
        // The room is left and the screen closes at once, also when the socket is down or the
        // room-left event (ROOM_LEFT) never arrives.
        connection.LeftRoomCall();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, and not in onCreate, gives the connection this screen's handler again
        // each time the screen returns from the picker, camera or profile screen.
        connection.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        // Stops the last-seen polling, which would otherwise outlive the screen.
        userStatusHandler.removeCallbacksAndMessages(null);
        // Also covers closing through finish() after ROOM_LEFT, and closing by the system.
        super.onDestroy();
    }
}
