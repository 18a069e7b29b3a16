package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SollaNix.FlirtChat.Match.Singles.Adapter.TotalFriendListAdapter;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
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

public class BlockListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    ArrayList<DataModel> arrayList;
    ImageView back_click;
    TotalFriendListAdapter chatRecyclerAdapter;
    RecyclerView chat_recycler;
    private Handler handlerPost;
    GridLayoutManager layoutManager;
    ImageView noChatFound;
    LinearLayout noItemFoundLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    private int totalItemCount;
    String user_id;
    String user_token;
    private int position = 1;
    private int lastVisibleItem = 1;
    boolean refresh = false;
    String response = "";

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);


        arrayList = new ArrayList<>();
        user_id = PreferanceManager.getFromUserDefaults(this, "user_id");
        user_token = PreferanceManager.getFromUserDefaults(this, "user_token");
        back_click = (ImageView) findViewById(R.id.back_click);
        back_click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        noItemFoundLayout = (LinearLayout) findViewById(R.id.noItemFound);
        noChatFound = (ImageView) findViewById(R.id.noChatFound);
        Glide.with(this).load(R.drawable.no_chat_found).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(noChatFound);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        chat_recycler = (RecyclerView) findViewById(R.id.chat_recycler);
        // Two columns; the scroll check uses the last visible position, so loading starts when the
        // final row comes into view.
        layoutManager = new GridLayoutManager(this, 2);
        chat_recycler.setLayoutManager(layoutManager);
        chatRecyclerAdapter = new TotalFriendListAdapter(this);
        chat_recycler.setAdapter(chatRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Setting refresh before the first putData marks the initial load as in progress so the
        // scroll listener does not start a second one.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        putData();
        chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the end of the list is reached and no request is running
                if (arrayList.size() >= 20 && !refresh && totalItemCount - 1 <= lastVisibleItem) {
                    swipeRefreshLayout.setRefreshing(true);
                    refresh = true;
                    putData();
                }
            }
        });
   }

    public void putData() {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_token", user_token);
            params.put("page_no", String.valueOf(position));
            // A new Handler is built before each request, so only the latest request's callback is
            // stored in handlerPost.
            getDataHandler();
            new AsyncHttpResponseData(this, Constant.Base_url + Constant.blocked_user_list, params, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataHandler() {
        handlerPost = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a refresh may start while a page is on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    // msg.obj must be non-null; a null ends up in the catch, which ends the load
                    // with the Snackbar.
                    response = msg.obj.toString();

                    if (!response.equalsIgnoreCase("Error")) {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status_code").equals("1")) {
                            JSONArray info_array = jsonObject.getJSONArray("info");
                            // Only a response to a request this activity started is applied;
                            // clearing refresh here lets the scroll listener ask for the next
                            // page.
                            if (refresh) {
                                refresh = false;
                                for (int j = 0; j < info_array.length(); j++) {
                                    JSONObject jsonObject1 = info_array.getJSONObject(j);
                                    DataModel model = new DataModel();
                                    model.setOther_user_id(jsonObject1.getString("other_user_id"));
                                    model.setDisplay_name(jsonObject1.getString("display_name"));
                                    model.setProfile_pic(jsonObject1.getString("profile_pic"));
                                    arrayList.add(model);
                                }
                                // position advances only after a successful page, so a failed
                                // request retries the same page_no.
                                position++;
                                swipeRefreshLayout.setRefreshing(false);
                                // The empty view is decided by the accumulated list, so it shows
                                // only when page 1 returned nothing.
                                if (arrayList.size() == 0) {
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                  }
                                // The adapter receives the whole accumulated list after every
                                // page, not just the new items, so its addAll must tolerate
                                // repeats or earlier pages show twice; an empty list clears it.
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        } else {
                            // Any other status_code (e.g. none blocked) ends the load with what is held.
                            if (arrayList.size() == 0) {
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        }
                    } else {
                        // On an "Error" reply the load ends below; a scroll or pull asks again.
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();

                }
                // Whatever the reply, the load is over: the spinner stops and a scroll or pull may
                // ask again.
                refresh = false;
                swipeRefreshLayout.setRefreshing(false);
                return true;
            }
        });
    }

    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Pages are numbered from 1; a pull to refresh restarts from the first page.
        position = 1;
        // A fresh list rather than clear() is used; a page still arriving for the old list is
        // dropped, as its handler is no longer the latest.
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }
}
