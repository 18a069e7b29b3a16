/*
 * Loads pending requests from the friend_request_list endpoint page by page and hands the growing
 * list to AcceptUserRecyclerAdapter. putData sends user_id, user_token and page_no equal to
 * position, after getDataHandler has installed a new reply handler. A successful reply is turned
 * into DataModels appended to arrayList, advances position and passes the whole list to the
 * adapter. The fields position, refresh and arrayList are shared by every reload path. Each reload
 * sets position to 1, starts a new list and sets refresh to true before calling putData.
 */
package com.SollaNix.FlirtChat.Match.Singles.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Adapter.AcceptUserRecyclerAdapter;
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

/**
 * Paged grid of pending friend requests. It reloads on swipe, on resume and on a socket event with
 * code SEND_REQUEST_FRIEND, and loads the next page near the end of the list.
 */
public class AcceptRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View view;
    Connection connection;
    RecyclerView acceptUserRecycler;
    AcceptUserRecyclerAdapter acceptUserRecyclerAdapter;
    ArrayList<DataModel> arrayList;
    private Handler handler;
    private Handler handlerPost;
    private GridLayoutManager layoutManager;
    /**
     * position is the next page to ask for; it starts at 1 and grows by one after each page that
     * is accepted.
     */
    private int totalItemCount,lastVisibleItem = 1,position = 1;
    String response;
    /**
     * True while a page is expected; the reply handler appends rows only while it is set.
     */
    private boolean refresh = false;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noItemFoundLayout;
    ImageView noChatFound;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_accept_request, container, false);
        connection =  Connection.getInstance();
        arrayList = new ArrayList<>();
        noItemFoundLayout = view.findViewById(R.id.noItemFound);
        noChatFound = view.findViewById(R.id.noChatFound);
        Glide.with(getActivity()).load(R.drawable.no_member_found).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(noChatFound);
        acceptUserRecycler = view.findViewById(R.id.acceptUserRecycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        layoutManager = new GridLayoutManager(getContext(),2);
        acceptUserRecycler.setLayoutManager(layoutManager);
        acceptUserRecyclerAdapter = new AcceptUserRecyclerAdapter(getContext());
        acceptUserRecycler.setAdapter(acceptUserRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts right away; the first request comes from onResume.
        swipeRefreshLayout.setRefreshing(true);

        acceptUserRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging starts only once at least 20 rows are loaded, so a shorter first page
                // never asks for more. With 20 rows, an item count of 20 and last visible item 19,
                // the check 19 <= 19 loads the next page.
                if (arrayList.size() >= 20) {
                    // refresh acts as an in-flight guard; it is cleared when the reply to the
                    // latest request is handled.
                    if (!refresh && totalItemCount - 1 <= lastVisibleItem) {
                        swipeRefreshLayout.setRefreshing(true);
                        refresh = true;
                        putData();
                    }
                }
            }
        });

        // Handles socket messages; setUserVisibleHint installs it on the shared connection.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                if (msg.what == Constant.SEND_REQUEST_FRIEND) {
                    try {
                        Log.e("hello","Call");
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A status_code of 1 reloads from the first page, any other code is
                        // ignored, and bad JSON is only printed.
                        if (jsonObject.getInt("status_code") == 1) {
                            position = 1;
                            arrayList = new ArrayList<>();
                            refresh = true;
                            putData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        return view;
    }
    /**
     * Search text from the main screen filters the adapter only; no new request is sent.
     */
    MainActivity.mainSearchView mainSearchView = new MainActivity.mainSearchView() {
        @Override
        public void onSearch(String txt) {
            acceptUserRecyclerAdapter.filterList(txt);
        }
    };
    public void putData() {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", PreferanceManager.getFromUserDefaults(getContext(), "user_id"));
            params.put("user_token", PreferanceManager.getFromUserDefaults(getContext(), "user_token"));
            params.put("page_no", position);
            // The new handler must exist before the request is built, because the request keeps
            // it; replies to older requests then fail the target check in that handler.
            getDataHandler();
            new AsyncHttpResponseData(getContext(), Constant.Base_url + Constant.friend_request_list, params, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getDataHandler() {
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a reload may start while a page is
                // on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    response = msg.obj.toString();
                    // The "Error" reply and any parse failure are not sent again.
                    if (!response.equalsIgnoreCase("Error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Here status_code is compared as the string "1", unlike the int read in
                        // the socket handler.
                        if (jsonObject.getString("status_code").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            // Pages that arrive while refresh is false are dropped.
                            if (refresh) {
                                refresh = false;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    DataModel dataModel = new DataModel();
                                    // Each key is read with getString, so a missing key throws,
                                    // the catch below takes over, and position does not advance.
                                    dataModel.setChat_id(data.getString("chat_id"));
                                    dataModel.setChat_created_by(data.getString("chat_created_by"));
                                    dataModel.setChat_created_to(data.getString("chat_created_to"));
                                    dataModel.setOther_user_id(data.getString("other_user_id"));
                                    dataModel.setLast_update(data.getString("last_update"));
                                    dataModel.setRequest_date(data.getString("request_date"));
                                    dataModel.setDisplay_name(data.getString("display_name"));
                                    dataModel.setAge(data.getString("age"));
                                    dataModel.setLocation(data.getString("location"));
                                    dataModel.setGender(data.getString("gender"));
                                    dataModel.setM_no(data.getString("m_no"));
                                    dataModel.setProfile_pic(data.getString("profile_pic"));
                                    arrayList.add(dataModel);
                                }
                                // The page counter advances only after a page has been added to
                                // the list.
                                position++;
                                swipeRefreshLayout.setRefreshing(false);
                                // The empty-state view depends on the accumulated list, not on the
                                // page just received.
                                if (arrayList.size() == 0) {
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                }
                                // The whole accumulated list is passed each time, so the adapter
                                // replaces its contents instead of appending.
                                acceptUserRecyclerAdapter.addAll(arrayList);
                            }
                        }
                    }
                } catch (Exception e) {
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

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // A swipe discards the loaded pages and starts again from page 1.
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from page 1 on every resume, which includes the first display.
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connection is still null at this point, so nothing is handed over until the fragment is
        // marked visible again.
        setUserVisibleHint(false);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible fragment takes over the shared socket handler and the main search box;
        // before onCreateView (a pager marks its first page so) there is nothing to hand over yet.
        if (isVisibleToUser && connection != null) {
            connection.setHandler(handler);
            MainActivity.setMainSearchViewListener(mainSearchView);
        }
    }
}
