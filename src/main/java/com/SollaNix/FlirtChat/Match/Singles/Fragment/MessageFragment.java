/*
 * Shows a paged list of group messages from the group_massage_list_search endpoint and opens
 * GroupMessageActivity to write a new one. putData asks for page `position` with a freshly built
 * handlerPost. That handler turns status "1" replies into DataModel rows, advances `position` and
 * gives the accumulated list to the adapter. Swipe-to-refresh, onResume (unless one of two
 * Constant flags skips it) and a status 1 GROUP_SEND_MESSAGE socket message each restart from page
 * 1 with an empty list. The `refresh` flag links these paths: it is set before each request,
 * checked and cleared by the reply, and tested by the scroll listener, so only one page request
 * runs at a time.
 */
package com.SollaNix.FlirtChat.Match.Singles.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Adapter.MessageChatAdapter;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Button that opens GroupMessageActivity to compose a group message.
     */
    ImageView timelineAddPostClick;
    RecyclerView contact_user_recycler;
    View view;
    LinearLayoutManager manager;
    private Handler handlerPost;
    MessageChatAdapter messageChatAdapter;
    /**
     * Rows gathered across all pages since the last reset. A reset assigns a new list instead of
     * clearing this one.
     */
    ArrayList<DataModel> arrayList;
    SwipeRefreshLayout swipeRefreshLayout;
    String user_id, user_token, response = "";
    /**
     * `position` is the next page_no to request, starting at 1. The other two values are refreshed
     * on each scroll event.
     */
    private int totalItemCount, position = 1, lastVisibleItem = 1;
    /**
     * Set while a request is pending. The reply is parsed only while it is true, and scrolling
     * sends nothing while it is true.
     */
    boolean refresh = false;
    /**
     * Gets socket messages once setUserVisibleHint passes it to the shared Connection.
     */
    private Handler handler;
    private Connection connection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        connection = Connection.getInstance();
        // The socket handler is built before any visibility change can hand it to the Connection,
        // and before the list it resets exists.
        initHandler();
        // Unlike the socket handler, the search listener is registered as soon as the view is
        // built, whether or not this tab is visible.
        MainActivity.setMainSearchViewListener(mainSearchView);
        // The list starts empty. The first request is sent by onResume, which follows
        // onCreateView.
        arrayList = new ArrayList<>();
        timelineAddPostClick=(ImageView)view.findViewById(R.id.timelineAddPostClick);
        contact_user_recycler = (RecyclerView) view.findViewById(R.id.message_recycler);
        manager = new LinearLayoutManager(getContext());
        contact_user_recycler.setLayoutManager(manager);
        messageChatAdapter = new MessageChatAdapter(getContext());
        contact_user_recycler.setAdapter(messageChatAdapter);
        user_id = PreferanceManager.getFromUserDefaults(getContext(), "user_id");
        user_token = PreferanceManager.getFromUserDefaults(getContext(), "user_token");
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner runs until the first reply's handler stops it.
        swipeRefreshLayout.setRefreshing(true);
        contact_user_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                // No minimum row count is checked, so any scroll that reaches the last row asks
                // for page `position`. With 3 rows and a last visible index of 2, 2 <= 2 triggers
                // it. With no rows, findLastVisibleItemPosition gives -1, and -1 <= -1 also
                // passes.
                if (!refresh) {
                    if ((totalItemCount - 1) <= lastVisibleItem) {
                        swipeRefreshLayout.setRefreshing(true);
                        refresh = true;
                        putData();
                    }
                }
            }
        });
        timelineAddPostClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(getContext(), GroupMessageActivity.class);
                // The extras mark a group send, with empty message text and image.
                intent.putExtra("EVENT","group_send_msg");
                intent.putExtra("Message","");
                intent.putExtra("MessageImage","");
                startActivity(intent);
            }
        });
        return view;
    }

    /************** Get Data ***********/

    /*Parameter for getting data */

    public void putData() {
        // Sends user_id, user_token and page_no to group_massage_list_search. getDataHandler must
        // run before the request, so the handler passed along is the current handlerPost.
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user_id);
            requestParams.put("user_token", user_token);
            requestParams.put("page_no", String.valueOf(position));
            getDataHandler();
            new AsyncHttpResponseData(getContext(), Constant.Base_url + Constant.group_massage_list_search, requestParams, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Method for recieving result */

    private void getDataHandler()
    {
        // Each call replaces handlerPost, so only the newest request's reply passes the target
        // check. The new Handler binds to the calling thread's Looper.
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a reload may start while a page is
                // on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    response = msg.obj.toString();
                    // A literal "Error" reply is not sent again.
                    if (!response.equalsIgnoreCase("Error"))
                    {
                        final JSONObject jsonObject = new JSONObject(response);
                        // Only status "1" is handled; other codes just end the request below.
                        switch (jsonObject.getString("status_code"))
                        {
                            case "1":
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("group_massage_list");
                                // Rows are added only while `refresh` is still set, so a status
                                // "1" reply that arrives after the flag was cleared changes
                                // nothing.
                                if (refresh) {
                                    refresh = false;
                                    // Each key is read with getString, so one missing field throws
                                    // and the catch ends the request.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        DataModel event = new DataModel();
                                        event.setUser_id(object.getString("user_id"));
                                        event.setG_id(object.getString("g_id"));
                                        event.setGroup_message(object.getString("g_massage"));
                                        event.setGroup_message_imagepath(object.getString("g_image_path"));
                                        event.setGroup_message_time(object.getString("g_msg_time"));
                                        event.setCreated_date(object.getString("created_at"));
                                        event.setEmail(object.getString("email"));
                                        event.setDisplay_name(object.getString("display_name"));
                                        event.setGender(object.getString("gender"));
                                        event.setDob(object.getString("dob"));
                                        event.setProfile_pic(object.getString("profile_pic"));
                                        event.setLocation(object.getString("location"));
                                        event.setAge(object.getString("age"));
                                        arrayList.add(event);
                                    }
                                    // `position` moves on only after every row of the page parses.
                                    // A throw above leaves it unchanged for the next request.
                                    position++;
                                    swipeRefreshLayout.setRefreshing(false);
                                    // The adapter receives the full list gathered since the last
                                    // reset, not just the new page.
                                    messageChatAdapter.addAll(arrayList);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Whatever the reply, the request is over: the spinner stops and a scroll may ask
                // again.
                refresh = false;
                swipeRefreshLayout.setRefreshing(false);
                return true;
            }
        });
    }

    /*Swipe Refresh Layout */

    @Override
    public void onRefresh() {
        // Swipe restarts from page 1 with a fresh list. Setting `refresh` lets the reply be parsed
        // and blocks scroll requests meanwhile.
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }

    /* Connection handler: reloads the list when the server reports success */

    private void initHandler() {
        // Socket messages with what GROUP_SEND_MESSAGE report a group send. Status 1 reloads from
        // page 1; anything else shows a toast.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case Constant.GROUP_SEND_MESSAGE: {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // A reply with no status_code throws JSONException, which is only
                            // printed, so neither a reload nor a toast happens.
                            if (jsonObject.getInt("status_code") == 1) {
                                position = 1;
                                arrayList = new ArrayList<>();
                                refresh = true;
                                putData();
                            } else {
                                Toast.makeText(getContext(), "Problem occurred. Try again.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning false lets the Handler's own handleMessage run afterwards, which does
                // nothing for a plain Handler built with a Callback.
                return false;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {
            // Either flag skips one reload, and both flags are cleared. The current list is kept
            // on this resume and reloaded on the next one. When both flags are false, page 1 is
            // requested.
            if (Constant.viewProfileMessageRefresh || Constant.settingMessageRefresh) {
                Constant.viewProfileMessageRefresh = false;
                Constant.settingMessageRefresh = false;
            } else {
                position = 1;
                arrayList = new ArrayList<>();
                refresh = true;
                putData();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts marked hidden. In a new instance `connection` is still null at this point, so no
        // handler is handed over yet.
        setUserVisibleHint(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible claims the shared Connection handler, replacing whatever handler
        // another tab set there; before onCreateView (a pager marks its first page so) there is
        // nothing to hand over yet.
        if (isVisibleToUser && connection != null) {
            connection.setHandler(handler);
            MainActivity.setMainSearchViewListener(mainSearchView);
        }
    }

    /**
     * Search text from MainActivity is passed to the adapter's filter. It is registered in
     * onCreateView and again each time the tab becomes visible.
     */
    MainActivity.mainSearchView mainSearchView= new MainActivity.mainSearchView() {
        @Override
        public void onSearch(String query) {
            messageChatAdapter.filterList(query);
        }
    };
}
