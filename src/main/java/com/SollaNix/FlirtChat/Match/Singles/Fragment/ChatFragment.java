/*
 * Shows the user's chat list as a paged RecyclerView filled from the list_chat_users endpoint.
 * putData asks for page `position` and first installs a fresh handlerPost; that handler turns
 * status "1" replies into DataModel rows, advances `position` and passes the rows to the adapter.
 * A full reload starts over at page 1 with an empty list; swipe-to-refresh, every onResume and a
 * status 5 message on the shared Connection all trigger one. Scrolling to the last row asks for
 * the next page. The `refresh` flag is shared by all of these: it is set before a request and
 * cleared when the reply arrives, so a scroll cannot start a second request while one is pending.
 */
package com.SollaNix.FlirtChat.Match.Singles.Fragment;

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
import android.widget.LinearLayout;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Adapter.ChatRecyclerAdapter;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView chat_recycler;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows parsed so far across every page of the current load. A reload replaces it with a new
     * list instead of clearing the old one.
     */
    ArrayList<DataModel> arrayList;
    ChatRecyclerAdapter chatRecyclerAdapter;
    LinearLayoutManager layoutManager;
    /**
     * `handler` gets socket messages once it is handed to the Connection. `handlerPost` is rebuilt
     * by each putData call and gets only that request's HTTP reply.
     */
    private Handler handler,handlerPost;

    /**
     * `position` is the next page number sent as page_no, starting at 1. The other two values are
     * rewritten on every scroll event.
     */
    private int totalItemCount, position = 1, lastVisibleItem = 1;
    /**
     * True while a request is pending. The reply handler parses rows only while it is set, and the
     * scroll listener sends nothing while it is set.
     */
    boolean refresh = false;
    View view;
    String response = "";
    /**
     * `otherID` ends up holding the other_user_id of the last row parsed.
     */
    String user_id, user_token, otherID = "";
    Connection connection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The Connection is a shared instance. This fragment's handler is given to it only in
        // setUserVisibleHint, once the page becomes visible.
        connection = Connection.getInstance();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case Constant.ACCEPT_REQUEST_FRIEND: {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // A socket status 5 reloads from page 1 with an empty list.
                            if (jsonObject.getInt("status_code") == 5) {
                                refresh = true;
                                position = 1;
                                arrayList = new ArrayList<>();
                                putData();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Returning true marks every message as handled, including what values other than
                // ACCEPT_REQUEST_FRIEND.
                return true;
            }
        });
        // The list starts empty. The first request comes from onResume, which runs after this
        // method.
        arrayList = new ArrayList<>();
        user_id = PreferanceManager.getFromUserDefaults(getContext(), "user_id");
        user_token = PreferanceManager.getFromUserDefaults(getContext(), "user_token");

        noItemFoundLayout=(LinearLayout) view.findViewById(R.id.noItemFound);
        noChatFound=(ImageView) view.findViewById(R.id.noChatFound);
        Glide.with(getActivity()).load(R.drawable.no_chat_found).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(noChatFound);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        chat_recycler = (RecyclerView) view.findViewById(R.id.chat_recycler);
        layoutManager = new LinearLayoutManager(getContext());
        chat_recycler.setLayoutManager(layoutManager);
        chatRecyclerAdapter = new ChatRecyclerAdapter(getContext());
        chat_recycler.setAdapter(chatRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner shows at once, and the reply handler of the first request turns it off.
        swipeRefreshLayout.setRefreshing(true);
        chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Scroll paging only runs once at least 20 rows are held. With fewer rows, no
                // further page is requested by scrolling.
                if (!(arrayList.size() < 20)) {
                    if (!refresh) {
                        // Reaching the last row triggers the next page. With 20 rows,
                        // totalItemCount is 20 and a last visible index of 19 gives 19 <= 19, so
                        // page `position` is requested.
                        if ((totalItemCount - 1) <= lastVisibleItem) {
                            swipeRefreshLayout.setRefreshing(true);
                            refresh = true;
                            putData();
                        }
                    }
                }
            }
        });

        return view;
    }

    /************** Get Data ***********/

    /*Parameter for getting data */

    public void putData() {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user_id);
            requestParams.put("user_token", user_token);
            requestParams.put("page_no", String.valueOf(position));
            getDataHandler();
            new AsyncHttpResponseData(getContext(), Constant.Base_url + Constant.list_chat_users, requestParams, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty-state views, looked up in onCreateView and shown or hidden by the reply handler.
     */
    ImageView noChatFound;
    LinearLayout noItemFoundLayout;

    /*Method for recieving result */

    private void getDataHandler()
    {
        // A new Handler binds to the Looper of the calling thread, so putData is called from the
        // main thread here: from lifecycle methods, the scroll listener and the socket handler.
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a reload may start while a page is
                // on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    response = msg.obj.toString();
                    // The literal "Error" is a failed request; it is not sent again.
                    if (!response.equalsIgnoreCase("Error"))
                    {
                        final JSONObject jsonObject = new JSONObject(response);
                        // Only status "1" is acted on; any other status just ends the request below.
                        switch (jsonObject.getString("status_code")) {
                            case "1": {
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                // Rows are added only while `refresh` is still set, so a status
                                // "1" reply that arrives after the flag was cleared adds nothing.
                                if (refresh) {
                                    refresh = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        otherID = object.getString("other_user_id");
                                        DataModel chat = new DataModel();
                                        // Every key is read with getString, so a row missing any
                                        // of them throws, and the catch below ends the request.
                                        chat.setChat_id(object.getString("chat_id"));
                                        chat.setChat_created_by(object.getString("chat_created_by"));
                                        chat.setChat_created_to(object.getString("chat_created_to"));
                                        chat.setOther_user_id(object.getString("other_user_id"));
                                        chat.setLast_update(object.getString("last_update"));
                                        chat.setDisplay_name(object.getString("display_name"));
                                        chat.setAge(object.getString("age"));
                                        chat.setLocation(object.getString("location"));
                                        chat.setGender(object.getString("gender"));
                                        chat.setM_no(object.getString("m_no"));
                                        chat.setProfile_pic(object.getString("profile_pic"));
                                        chat.setLast_message(object.getString("message"));
                                        chat.setLast_messageTime(object.getString("msg_time"));
                                        chat.setOnesignal_id(object.getString("onesignal_id"));
                                        arrayList.add(chat);
                                    }
                                    // The page counter advances only after a full page parses, so
                                    // a failed page keeps its number for the next scroll.
                                    position++;
                                    swipeRefreshLayout.setRefreshing(false);
                                    // The check covers the whole accumulated list, so the
                                    // empty-state layout appears only when page 1 of a load comes
                                    // back with no rows.
                                    if(arrayList.size()==0) {
                                        noItemFoundLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        noItemFoundLayout.setVisibility(View.GONE);
                                    }
                                    // The adapter is given the whole list gathered since the last
                                    // reset, not only this page's rows.
                                    chatRecyclerAdapter.addAll(arrayList);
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
        // Starts over from page 1 with a fresh list. Setting `refresh` lets the reply be parsed
        // and holds off scroll requests until it arrives.
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }

    /**
     * Every resume reloads from page 1, including the first resume after onCreateView, which is
     * where the initial request comes from.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }

    /* Set connection handler when visible */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts marked hidden. In a new instance `connection` is still null here, so nothing is
        // claimed until the page is made visible after its view exists.
        setUserVisibleHint(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called for hidden as well; only becoming visible takes over the shared Connection
        // handler and the main search box.
        // Before onCreateView (a pager marks its first page so) there is nothing to hand over yet.
        if (isVisibleToUser && connection != null) {
            connection.setHandler(handler);
            MainActivity.setMainSearchViewListener(mainSearchView);
        }
    }

    /**
     * Search text from MainActivity filters the adapter's rows. This listener is registered only
     * when the page becomes visible.
     */
    MainActivity.mainSearchView mainSearchView = new MainActivity.mainSearchView() {
        @Override
        public void onSearch(String query) {
            chatRecyclerAdapter.filterList(query);
        }
    };
}
