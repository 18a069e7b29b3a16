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


        this.arrayList = new ArrayList();
        this.user_id = PreferanceManager.getFromUserDefaults(this, "user_id");
        this.user_token = PreferanceManager.getFromUserDefaults(this, "user_token");
        this.back_click = (ImageView) findViewById(R.id.back_click);
        this.back_click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BlockListActivity.this.finish();
            }
        });
        this.noItemFoundLayout = (LinearLayout) findViewById(R.id.noItemFound);
        this.noChatFound = (ImageView) findViewById(R.id.noChatFound);
        RequestOptions options2 = new RequestOptions();
        Glide.with(this).load(Integer.valueOf(R.drawable.no_chat_found)).apply(options2.diskCacheStrategy(DiskCacheStrategy.ALL)).into(this.noChatFound);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.chat_recycler = (RecyclerView) findViewById(R.id.chat_recycler);
        // Two columns; the scroll check uses the last visible position, so loading starts when the
        // final row comes into view.
        this.layoutManager = new GridLayoutManager(this, 2);
        this.chat_recycler.setLayoutManager(this.layoutManager);
        this.chatRecyclerAdapter = new TotalFriendListAdapter(this);
        this.chat_recycler.setAdapter(this.chatRecyclerAdapter);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        // Setting refresh before the first putData marks the initial load as in progress so the
        // scroll listener does not start a second one.
        this.swipeRefreshLayout.setRefreshing(true);
        this.refresh = true;
        putData();
        this.chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                BlockListActivity.this.totalItemCount = BlockListActivity.this.layoutManager.getItemCount();
                BlockListActivity.this.lastVisibleItem = BlockListActivity.this.layoutManager.findLastVisibleItemPosition();
                // Load the next page once the end of the list is reached and no request is running
                if (BlockListActivity.this.arrayList.size() >= 20 && !BlockListActivity.this.refresh && BlockListActivity.this.totalItemCount - 1 <= BlockListActivity.this.lastVisibleItem) {
                    BlockListActivity.this.swipeRefreshLayout.setRefreshing(true);
                    BlockListActivity.this.refresh = true;
                    BlockListActivity.this.putData();
                }
            }
        });
   }

    public void putData() {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", this.user_id);
            params.put("user_token", this.user_token);
            params.put("page_no", String.valueOf(this.position));
            // A new Handler is built before each request, so only the latest request's callback is
            // stored in handlerPost.
            getDataHandler();
            new AsyncHttpResponseData(this, Constant.Base_url + Constant.blocked_user_list, params, this.handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataHandler() {
        this.handlerPost = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a refresh may start while a page is on its way.
                if (msg.getTarget() != BlockListActivity.this.handlerPost) return true;
                try {
                    // msg.obj must be non-null; a null ends up in the catch, which ends the load
                    // with the Snackbar.
                    BlockListActivity.this.response = msg.obj.toString();

                    if (!BlockListActivity.this.response.equalsIgnoreCase("Error")) {

                        JSONObject jsonObject = new JSONObject(BlockListActivity.this.response);
                        if (jsonObject.getString("status_code").equals("1")) {
                            JSONArray info_array = jsonObject.getJSONArray("info");
                            // Only a response to a request this activity started is applied;
                            // clearing refresh here lets the scroll listener ask for the next
                            // page.
                            if (BlockListActivity.this.refresh) {
                                BlockListActivity.this.refresh = false;
                                for (int j = 0; j < info_array.length(); j++) {
                                    JSONObject jsonObject1 = info_array.getJSONObject(j);
                                    DataModel model = new DataModel();
                                    model.setOther_user_id(jsonObject1.getString("other_user_id"));
                                    model.setDisplay_name(jsonObject1.getString("display_name"));
                                    model.setProfile_pic(jsonObject1.getString("profile_pic"));
                                    BlockListActivity.this.arrayList.add(model);
                                }
                                // position advances only after a successful page, so a failed
                                // request retries the same page_no.
                                BlockListActivity.this.position++;
                                BlockListActivity.this.swipeRefreshLayout.setRefreshing(false);
                                // The empty view is decided by the accumulated list, so it shows
                                // only when page 1 returned nothing.
                                if (BlockListActivity.this.arrayList.size() == 0) {
                                    BlockListActivity.this.noItemFoundLayout.setVisibility(View.VISIBLE);
                                } else {
                                    BlockListActivity.this.noItemFoundLayout.setVisibility(View.GONE);
                                  }
                                // The adapter receives the whole accumulated list after every
                                // page, not just the new items, so its addAll must tolerate
                                // repeats or earlier pages show twice; an empty list clears it.
                                BlockListActivity.this.chatRecyclerAdapter.addAll(BlockListActivity.this.arrayList);
                            }
                        } else {
                            // Any other status_code (e.g. none blocked) ends the load with what is held.
                            if (BlockListActivity.this.arrayList.size() == 0) {
                                BlockListActivity.this.noItemFoundLayout.setVisibility(View.VISIBLE);
                                BlockListActivity.this.chatRecyclerAdapter.addAll(BlockListActivity.this.arrayList);
                            }
                        }
                    } else {
                        // On an "Error" reply the load ends below; a scroll or pull asks again.
                        BlockListActivity.this.swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(BlockListActivity.this.swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    BlockListActivity.this.swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(BlockListActivity.this.swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();

                }
                // Whatever the reply, the load is over: the spinner stops and a scroll or pull may
                // ask again.
                BlockListActivity.this.refresh = false;
                BlockListActivity.this.swipeRefreshLayout.setRefreshing(false);
                return true;
            }
        });
    }

    public void onRefresh() {
        this.swipeRefreshLayout.setRefreshing(true);
        // Pages are numbered from 1; a pull to refresh restarts from the first page.
        this.position = 1;
        // A fresh list rather than clear() is used; a page still arriving for the old list is
        // dropped, as its handler is no longer the latest.
        this.arrayList = new ArrayList();
        this.refresh = true;
        putData();
    }
}
