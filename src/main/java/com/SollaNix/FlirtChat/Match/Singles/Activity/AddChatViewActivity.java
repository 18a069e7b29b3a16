/*
 * Shows another user's profile and lets the current user move the relationship between no
 * relation, request sent, request received, friends and blocked. onCreate reads the stored user id
 * and token and the viewed user's id from the intent. It then shows a blocking progress dialog and
 * posts a profile request; that request's handler fills the views and picks which action buttons
 * are visible. Each action button calls the shared socket Connection, or an HTTP unfriend request,
 * and switches the button visibilities itself once that call reports success. A socket handler,
 * attached in onResume, switches the screen to the friends state when an ACCEPT_REQUEST_FRIEND
 * message with status 5 arrives; the loaded profile sits in arrayList at index position and is
 * read by the image, chat and socket handlers.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Suppresses lint warnings for the fixed-pattern SimpleDateFormat objects and the concatenated
 * setText strings used in the profile handler.
 */
@SuppressLint({"SimpleDateFormat", "SetTextI18n"})
public class AddChatViewActivity extends AppCompatActivity
{
    ImageView back_click;
    ImageView user_profile;
    TextView user_name, user_email;
    TextView user_birthday;
    TextView user_location,genderTxt;
    LinearLayout friend_click;
    // Holds the loaded profile. It is null until the first profile reply arrives, and is rebuilt
    // as a new list on every non-error reply. It gets one DataModel only when status_code is "1".
    ArrayList<DataModel> arrayList;
    LinearLayout chatFriend_click,cancelFriend_click,addFriend_click,rejectFriend_click,acceptFriend_click,blockuser_click,unblockuser_click;
    // userID and userTOKEN come from stored preferences and are sent with every HTTP request;
    // otherUserID is the profile being viewed and the target of every action.
    String userID, userTOKEN, otherUserID;
    // Index into arrayList. It is set to 0 once a profile loads, which is the only index that ever
    // has an entry.
    int position;
    // handler receives socket messages once onResume attaches it. handlerPost receives the profile
    // HTTP reply and is rebuilt by getDataHandler before each profile request.
    private Handler handlerPost,handler;
    // getDataProgress covers the initial profile load. putDataProgress is recreated on every
    // action press and closed in both the success and failure branches.
    private ProgressDialog getDataProgress, putDataProgress;
    // Last raw HTTP reply text. Both the profile handler and the unfriend handler overwrite it.
    private String response = "";
    RelativeLayout roootView;
    // Shared socket connection. The boolean each of its calls returns decides whether a button
    // takes its success branch or shows the try-again Snackbar.
    Connection connection;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat_view);

        // On KitKat and later the window may extend past the screen edges, so the layout can draw
        // under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Sets a shared flag each time this screen is created; nothing in this class reads it
        // back.
        Constant.viewProfileMessageRefresh = true;

        // The same Connection instance is used by every action button and gets this screen's
        // socket handler in onResume.
        connection = Connection.getInstance();

        ///  add request ///
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                // Only ACCEPT_REQUEST_FRIEND is handled here. Any other code is consumed without
                // effect, because the callback returns true in every case.
                if(what==Constant.ACCEPT_REQUEST_FRIEND)
                {
                    try {
                        // The socket payload arrives as message.obj and is parsed from its string
                        // form.
                        JSONObject jsonObject=new JSONObject(message.obj.toString());
                        int status_code=jsonObject.getInt("status_code");
                        // Status 5 switches the screen to the friends state: chat, unfriend and
                        // block are shown, and add and cancel are hidden; the new chat's id is
                        // kept for the Chat button. Bad or unparsable payloads are ignored
                        // silently, so the view keeps its current state.
                        if(status_code==5) {
                            cancelFriend_click.setVisibility(View.GONE);
                            addFriend_click.setVisibility(View.GONE);
                            chatFriend_click.setVisibility(View.VISIBLE);
                            blockuser_click.setVisibility(View.VISIBLE);
                            friend_click.setVisibility(View.VISIBLE);
                            // Stores the new chat id on the loaded profile, so a later Chat press
                            // passes it as chatID. If no profile has loaded yet, this call throws
                            // and the empty catch swallows it; the visibility changes above have
                            // already been applied by then.
                            arrayList.get(position).setChat_id(jsonObject.getString("chat_id"));
                        }

                    }catch (Exception e)
                    {}
                }
                return true;
            }
        });

        // get current user id and token.....
        userID = PreferanceManager.getFromUserDefaults(this, "user_id");
        userTOKEN = PreferanceManager.getFromUserDefaults(this,"user_token");
        // getStringExtra gives null when the launching intent has no such extra, and that value is
        // then passed to every request below.
        otherUserID = getIntent().getStringExtra("otherUserID"); //set other user id...

        // The views are looked up before getUserData runs, because the profile handler writes to
        // them when the reply arrives.
        back_click = findViewById(R.id.back_click);
        roootView = findViewById(R.id.roootView);
        rejectFriend_click = findViewById(R.id.rejectFriend_click);
        cancelFriend_click = findViewById(R.id.cancelFriend_click);
        addFriend_click = findViewById(R.id.addFriend_click);
        chatFriend_click = findViewById(R.id.chatFriend_click);
        acceptFriend_click = findViewById(R.id.acceptFriend_click);
        blockuser_click = findViewById(R.id.blockuser_click);
        unblockuser_click = findViewById(R.id.unblockuser_click);
        friend_click =  findViewById(R.id.friend_click);

        user_profile = findViewById(R.id.user_profile);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.user_email);
        user_birthday = findViewById(R.id.user_birthday);
        genderTxt = findViewById(R.id.genderTxt);
        user_location = findViewById(R.id.user_location);


        // The dialog cannot be cancelled, so the screen stays blocked until the profile handler
        // dismisses it.
        getDataProgress = new ProgressDialog(this);
        getDataProgress.setTitle("Please wait");
        getDataProgress.setMessage("Getting infomation...");
        getDataProgress.setCancelable(false);
        getDataProgress.show();

        //get user data....
        getUserData();

        //back button.
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // add friend click.....
        addFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press builds a new dialog and replaces the one held in putDataProgress.
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Sending request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();
                // Sets the shared isSendRequest flag to true before sending; the accept and reject
                // paths also set it to true, and the cancel path sets it to false.
                Constant.isSendRequest = true;
                // The buttons switch as soon as SendRequestFriend returns true, without waiting
                // here for a server reply. The result is the request-sent state, with Cancel and
                // Block visible and every other button hidden.
                if(connection.SendRequestFriend(otherUserID))
                {
                    putDataProgress.dismiss();
                    addFriend_click.setVisibility(View.GONE);
                    cancelFriend_click.setVisibility(View.VISIBLE);
                    chatFriend_click.setVisibility(View.GONE);
                    acceptFriend_click.setVisibility(View.GONE);
                    rejectFriend_click.setVisibility(View.GONE);
                    blockuser_click.setVisibility(View.VISIBLE);
                    unblockuser_click.setVisibility(View.GONE);
                    friend_click.setVisibility(View.GONE);

                }
                else
                {
                    // On false, the dialog closes and the buttons keep their current visibility.
                    putDataProgress.dismiss();
                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // view full size user img........
        user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the loaded profile entry; there is none before the profile response has
                // arrived, or when it failed, and the tap does nothing.
                if (arrayList != null && !arrayList.isEmpty()) {
                    startActivity(new Intent(AddChatViewActivity.this, ImageViewActivity.class)
                            .putExtra("imageView", arrayList.get(position).getProfile_pic()));
                }
            }
        });

        // unfriend user.......
        friend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The unfriend dialog stays up until the HTTP handler in Unfriendrequest dismisses
                // it, because this press sends an HTTP request and not a socket call.
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Unfriend request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();
                Unfriendrequest(otherUserID);
            }
        });

        //accept friend request.......
        acceptFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Accept request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();
                Constant.isSendRequest = true;
                // The second argument "1" accepts the request; the reject button calls the same
                // method with "0". On success the screen moves to the friends state, with Chat,
                // Unfriend and Block visible.
                if(connection.AcceptRequestFriend(otherUserID,"1"))
                {
                    putDataProgress.dismiss();
                    addFriend_click.setVisibility(View.GONE);
                    cancelFriend_click.setVisibility(View.GONE);
                    chatFriend_click.setVisibility(View.VISIBLE);
                    acceptFriend_click.setVisibility(View.GONE);
                    rejectFriend_click.setVisibility(View.GONE);
                    blockuser_click.setVisibility(View.VISIBLE);
                    unblockuser_click.setVisibility(View.GONE);
                    friend_click.setVisibility(View.VISIBLE);
                }
                else
                {
                    putDataProgress.dismiss();
                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        //reject friend request.....
        rejectFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Reject request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();
                Constant.isSendRequest = true;
                // Passing "0" declines the incoming request. On success the screen returns to the
                // no-relation state, with Add and Block visible.
                if(connection.AcceptRequestFriend(otherUserID,"0"))
                {
                    putDataProgress.dismiss();
                    addFriend_click.setVisibility(View.VISIBLE);
                    cancelFriend_click.setVisibility(View.GONE);
                    chatFriend_click.setVisibility(View.GONE);
                    acceptFriend_click.setVisibility(View.GONE);
                    rejectFriend_click.setVisibility(View.GONE);
                    blockuser_click.setVisibility(View.VISIBLE);
                    unblockuser_click.setVisibility(View.GONE);
                    friend_click.setVisibility(View.GONE);
                }
                else
                {
                    putDataProgress.dismiss();
                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        //block friend click.......
        blockuser_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Block request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();

                // A successful block hides every relationship button and the Block button itself,
                // leaving only Unblock.
                if(connection.BlockFriend(otherUserID))
                {
                    putDataProgress.dismiss();
                    addFriend_click.setVisibility(View.GONE);
                    cancelFriend_click.setVisibility(View.GONE);
                    chatFriend_click.setVisibility(View.GONE);
                    acceptFriend_click.setVisibility(View.GONE);
                    rejectFriend_click.setVisibility(View.GONE);
                    blockuser_click.setVisibility(View.GONE);
                    unblockuser_click.setVisibility(View.VISIBLE);
                    friend_click.setVisibility(View.GONE);
                }
                else
                {
                    putDataProgress.dismiss();
                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        //unblock friend click........
        unblockuser_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Unblock request...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();

                // A successful unblock always lands in the no-relation state, with Add and Block
                // visible, whatever the relationship was before the block.
                if(connection.UnBlockFriend(otherUserID))
                {
                    putDataProgress.dismiss();
                    addFriend_click.setVisibility(View.VISIBLE);
                    cancelFriend_click.setVisibility(View.GONE);
                    chatFriend_click.setVisibility(View.GONE);
                    acceptFriend_click.setVisibility(View.GONE);
                    rejectFriend_click.setVisibility(View.GONE);
                    blockuser_click.setVisibility(View.VISIBLE);
                    unblockuser_click.setVisibility(View.GONE);
                    friend_click.setVisibility(View.GONE);
                }
                else
                {
                    putDataProgress.dismiss();
                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        // cancel request click......
        cancelFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Cancelling goes through a confirmation dialog first. The negative button has no
                // listener, so it only closes the dialog and sends nothing.
                new AlertDialog.Builder(AddChatViewActivity.this)
                        .setMessage("Are sure want to cancel request..!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                putDataProgress = new ProgressDialog(AddChatViewActivity.this);
                                putDataProgress.setTitle("Please wait");
                                putDataProgress.setMessage("Cancel request...");
                                putDataProgress.setCancelable(false);
                                putDataProgress.show();
                                // isSendRequest is set to false here, the opposite of the send,
                                // accept and reject paths.
                                Constant.isSendRequest = false;
                                if(connection.CancelRequestFriend(otherUserID))
                                {
                                    putDataProgress.dismiss();
                                    addFriend_click.setVisibility(View.VISIBLE);
                                    cancelFriend_click.setVisibility(View.GONE);
                                    chatFriend_click.setVisibility(View.GONE);
                                    acceptFriend_click.setVisibility(View.GONE);
                                    rejectFriend_click.setVisibility(View.GONE);
                                    blockuser_click.setVisibility(View.VISIBLE);
                                    unblockuser_click.setVisibility(View.GONE);
                                    friend_click.setVisibility(View.GONE);
                                }
                                else
                                {
                                    putDataProgress.dismiss();
                                    Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel",null)
                        .create()
                        .show();

            }

        });

        //chat friend click
        chatFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the loaded profile into the chat screen's extras. Finishing this
                // activity removes the profile screen from the back stack.
                Intent intent=new Intent(AddChatViewActivity.this,ChatInboxActivity.class);
                intent.putExtra("userID",userID);
                intent.putExtra("userTOKEN",userTOKEN);
                intent.putExtra("userName",arrayList.get(position).getDisplay_name());
                intent.putExtra("userLocation",arrayList.get(position).getLocation());
                intent.putExtra("userDob",arrayList.get(position).getDob());
                intent.putExtra("userGender",arrayList.get(position).getGender());
                intent.putExtra("userProfile",arrayList.get(position).getProfile_pic());
                intent.putExtra("userAge",arrayList.get(position).getAge());
                intent.putExtra("oneSignalId",arrayList.get(position).getOnesignal_id());
                intent.putExtra("userId",arrayList.get(position).getOther_user_id());
                // chatID is the id read from the profile's chat_info, or the one stored by the
                // socket handler after an acceptance.
                intent.putExtra("chatID",arrayList.get(position).getChat_id());
                startActivity(intent);
                finish();
            }
        });

    }

    //un friend request in sever store-data......
    private void Unfriendrequest(String other_user_id) {

        // Builds the unfriend request from the current user's id and token plus the target id. The
        // reply comes back on a Handler made for this call.
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", userID);
            params.put("user_token", userTOKEN);
            params.put("other_user_id", other_user_id);
            // A new handler is made on every call, so each unfriend reply is handled by its own
            // callback.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        // Also dismisses getDataProgress, the profile-load dialog, before the
                        // reply is read.
                        getDataProgress.dismiss();
                        response = message.obj.toString();
                        // The text "Error", in any letter case, marks a failed HTTP call and shows
                        // the restart message. A parsed reply with a status other than "1" shows
                        // the try-again message instead.
                        if (!response.equalsIgnoreCase("Error")) {
                            JSONObject object = new JSONObject(response);
                            // Only status_code "1" changes the buttons. Any other code leaves the
                            // buttons as they were and says so.
                            if (object.getString("status_code").equals("1")) {

                                // Unfriending returns the screen to the no-relation state, with
                                // Add and Block visible.
                                putDataProgress.dismiss();
                                addFriend_click.setVisibility(View.VISIBLE);
                                cancelFriend_click.setVisibility(View.GONE);
                                chatFriend_click.setVisibility(View.GONE);
                                acceptFriend_click.setVisibility(View.GONE);
                                rejectFriend_click.setVisibility(View.GONE);
                                blockuser_click.setVisibility(View.VISIBLE);
                                unblockuser_click.setVisibility(View.GONE);
                                friend_click.setVisibility(View.GONE);
                            } else {
                                putDataProgress.dismiss();
                                Snackbar.make(roootView, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                            }

                        } else {
                            putDataProgress.dismiss();
                            Snackbar.make(roootView, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON, or that has no status_code, lands here
                        // and is reported like a failed call.
                        putDataProgress.dismiss();
                        Snackbar.make(roootView, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    return true;
                }
            });

            // The request object is not kept; its result reaches only the handler built above.
            new AsyncHttpResponseData(this, Constant.Base_url + Constant.unfriend, params, handler);

        } catch (Exception e) {
            // Errors while building the request are only logged.
            e.printStackTrace();
        }
    }

    // Get user other profile data........
    public void getUserData() {

        try {
            RequestParams params = new RequestParams();
            params.put("user_id", userID);
            params.put("user_token", userTOKEN);
            params.put("other_user_id", otherUserID);

            // getDataHandler must run first, because handlerPost is read on the next statement as
            // the receiver of the reply.
            getDataHandler();

            // The profile endpoint is Constant.Base_url joined with the get_other_user_profile
            // path. Its reply goes to handlerPost.
            new AsyncHttpResponseData(this, Constant.Base_url + Constant.get_other_user_profile, params, handlerPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Handle the other user's profile response.
    private void getDataHandler()
    {
        // Replaces handlerPost on each call to getUserData.
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {

                    // The load dialog closes whatever the reply turns out to be.
                    getDataProgress.dismiss();
                    response = message.obj.toString();
                    if (!response.equalsIgnoreCase("Error")) {
                        // A new empty list replaces any earlier profile before parsing. A reply
                        // with another status therefore leaves arrayList empty, and image taps
                        // then do nothing.
                        arrayList = new ArrayList<>();

                        JSONObject jsonResponse = new JSONObject(response);

                        if(jsonResponse.getString("status_code").equals("1"))
                        {
                            DataModel dataModel = new DataModel();
                            JSONObject user_info = jsonResponse.getJSONObject("user_info");

                            // chat_info and is_block may be JSON null. getString turns that into
                            // the text "null", which is what these checks compare against.
                            if(!jsonResponse.getString("chat_info").equals("null"))
                            {
                                JSONObject chat_info = jsonResponse.getJSONObject("chat_info");
                                dataModel.setChat_id(chat_info.getString("chat_id"));
                                dataModel.setIs_accept(chat_info.getString("is_accept"));
                                dataModel.setChat_created_by(chat_info.getString("chat_created_by"));
                            }
                            if(!jsonResponse.getString("is_block").equals("null"))
                            {
                                dataModel.setUserBlock(jsonResponse.getString("is_block"));
                            }


                            // The profile's user id is taken from the intent, not from the reply.
                            dataModel.setOther_user_id(otherUserID);
                            dataModel.setEmail(user_info.getString("email"));
                            dataModel.setDisplay_name(user_info.getString("display_name"));
                            dataModel.setAge(user_info.getString("age"));
                            dataModel.setLocation(user_info.getString("location"));
                            dataModel.setGender(user_info.getString("gender"));
                            dataModel.setDob(user_info.getString("dob"));
                            dataModel.setProfile_pic(user_info.getString("profile_pic"));
                            dataModel.setOnesignal_id(user_info.getString("onesignal_id"));
                            arrayList.add(dataModel);

                            // With a single entry, position is always 0, and every read below uses
                            // that index.
                            position = 0;

                            // Glide loads the picture with full disk caching. If the load fails,
                            // it shows instead the tile ProfileCreator builds from the display
                            // name split on spaces.
                            Glide.with(AddChatViewActivity.this)
                                    .load(arrayList.get(position).getProfile_pic())
                                    .apply(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().split(" "),position,AddChatViewActivity.this)))
                                    .into(user_profile);
                            user_name.setText(arrayList.get(position).getDisplay_name());
                            user_email.setText(arrayList.get(position).getEmail());
                            // The date of birth is expected as yyyy-MM-dd and shown as dd MMM
                            // yyyy. A value that does not parse is only logged and leaves the
                            // birthday view unchanged.
                            String oldstring = arrayList.get(position).getDob();
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                            Date date = null;
                            try {
                                date = inputFormat.parse(oldstring);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (date != null) {
                                String newstring = outputFormat.format(date);
                                user_birthday.setText(newstring);
                            }
                            user_location.setText(arrayList.get(position).getLocation());

                            // Example: age "25" with gender "1" gives "M | 25", and age "null"
                            // with gender "2" gives just "F". Any gender other than "1" shows F.
                            String age="";
                            if (!arrayList.get(position).getAge().equals("null"))
                            {
                                age=" | "+arrayList.get(position).getAge();
                            }

                            if (arrayList.get(position).getGender().equals("1"))
                            {
                                //  male.
                                genderTxt.setText("M"+age);
                            }
                            else
                            {
                                genderTxt.setText("F"+age);
                            }

                            // The relationship buttons follow chat_info. With is_accept "0", a
                            // chat the current user created is a pending outgoing request
                            // (Cancel), and one the other user created is an incoming request
                            // (Accept and Reject). An is_accept of "1" means friends (Chat and
                            // Unfriend), and no chat_info means Add. Any other is_accept value
                            // leaves these buttons as the layout set them.
                            if(!jsonResponse.getString("chat_info").equals("null"))
                            {
                                if(arrayList.get(position).getIs_accept().equals("0") && arrayList.get(position).getChat_created_by().equals(userID) )
                                {
                                    cancelFriend_click.setVisibility(View.VISIBLE);
                                    addFriend_click.setVisibility(View.GONE);
                                    chatFriend_click.setVisibility(View.GONE);
                                    acceptFriend_click.setVisibility(View.GONE);
                                    rejectFriend_click.setVisibility(View.GONE);
                                    friend_click.setVisibility(View.GONE);
                                }
                                else if(arrayList.get(position).getIs_accept().equals("0"))
                                {
                                    addFriend_click.setVisibility(View.GONE);
                                    cancelFriend_click.setVisibility(View.GONE);
                                    chatFriend_click.setVisibility(View.GONE);
                                    acceptFriend_click.setVisibility(View.VISIBLE);
                                    rejectFriend_click.setVisibility(View.VISIBLE);
                                    friend_click.setVisibility(View.GONE);
                                }
                                else if(arrayList.get(position).getIs_accept().equals("1"))
                                {
                                    addFriend_click.setVisibility(View.GONE);
                                    cancelFriend_click.setVisibility(View.GONE);
                                    chatFriend_click.setVisibility(View.VISIBLE);
                                    friend_click.setVisibility(View.VISIBLE);
                                    acceptFriend_click.setVisibility(View.GONE);
                                    rejectFriend_click.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                addFriend_click.setVisibility(View.VISIBLE);
                                cancelFriend_click.setVisibility(View.GONE);
                                chatFriend_click.setVisibility(View.GONE);
                                acceptFriend_click.setVisibility(View.GONE);
                                rejectFriend_click.setVisibility(View.GONE);
                                friend_click.setVisibility(View.GONE);
                            }

                            // This check must run after the relationship buttons are set. When
                            // is_block is anything other than "0", it hides all of them again and
                            // leaves only Unblock. When is_block is JSON null, neither block
                            // button is touched.
                            if(!jsonResponse.getString("is_block").equals("null"))
                            {
                                if( arrayList.get(position).getUserBlock().equals("0"))
                                {
                                    blockuser_click.setVisibility(View.VISIBLE);
                                    unblockuser_click.setVisibility(View.GONE);
                                }
                                else
                                {
                                    unblockuser_click.setVisibility(View.VISIBLE);
                                    blockuser_click.setVisibility(View.GONE);

                                    addFriend_click.setVisibility(View.GONE);
                                    cancelFriend_click.setVisibility(View.GONE);
                                    chatFriend_click.setVisibility(View.GONE);
                                    friend_click.setVisibility(View.GONE);
                                    acceptFriend_click.setVisibility(View.GONE);
                                    rejectFriend_click.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error or missing field, including one inside user_info, ends here,
                    // and views filled before the failure keep their new values.
                    Snackbar.make(roootView, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the socket handler is
        // attached before the user can press any button.
        super.onResume();
        // Routes socket messages to this screen's handler each time it resumes, so
        // ACCEPT_REQUEST_FRIEND updates reach these views.
        connection.setHandler(handler);
    }
}
