/*
 * Shows, in a two-column grid, a paged list fetched from the friend request send list endpoint for
 * the stored user. onCreate asks for page 1. putData builds the request from user_id, user_token
 * and page_no and registers a fresh Handler. That handler parses the "info" array into DataModel
 * entries, appends them to arrayList and hands the whole list to the adapter. Scrolling to the
 * last cell loads the next page, and a pull to refresh starts again from page 1 with an empty
 * list. The refresh flag marks a load in progress: the scroll listener starts none while it is
 * set, and the handler clears it when a reply arrives.
 */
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

public class TotalRequestListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    ImageView back_click,noChatFound;
    /**
     * Page number sent as page_no on the next request; it starts at 1, rises by one after each
     * page accepted with status_code "1", and onRefresh sets it back to 1.
     */
    private int position = 1;
    private int lastVisibleItem=1;
    String user_id,user_token;
    TotalFriendListAdapter chatRecyclerAdapter;
    LinearLayout noItemFoundLayout;
    RecyclerView chat_recycler;
    GridLayoutManager layoutManager;
    private int totalItemCount;
    /**
     * Set when a load is asked for and cleared once its reply is handled; the scroll listener
     * checks it so that a fast scroll does not ask for the same page twice.
     */
    boolean refresh = false;
    String response="";
    ArrayList<DataModel> arrayList;
    /**
     * Replaced by getDataHandler on every putData call, so it always holds the handler of the
     * latest request.
     */
    private Handler handlerPost;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_request_list);

        arrayList=new ArrayList<>();

        user_id = PreferanceManager.getFromUserDefaults(TotalRequestListActivity.this,"user_id");
        user_token = PreferanceManager.getFromUserDefaults(TotalRequestListActivity.this,"user_token");

        back_click=findViewById(R.id.back_click);
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noItemFoundLayout=findViewById(R.id.noItemFound);

        noChatFound = findViewById(R.id.noChatFound);
        Glide.with(TotalRequestListActivity.this)
                .load(R.drawable.no_chat_found)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(noChatFound);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        chat_recycler=findViewById(R.id.chat_recycler);
        // Two cells per row, but findLastVisibleItemPosition below still counts single items, not
        // rows.
        layoutManager=new GridLayoutManager(TotalRequestListActivity.this,2);
        chat_recycler.setLayoutManager(layoutManager);
        chatRecyclerAdapter=new TotalFriendListAdapter(TotalRequestListActivity.this);
        chat_recycler.setAdapter(chatRecyclerAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load is marked pending before the scroll listener is added, so that listener
        // cannot start a second request for page 1.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        putData();

        chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: page 1 brings 20 entries, so the grid holds 20 items; once item 19 is
                // visible, 20 - 1 <= 19 holds and page 2 is requested. While fewer than 20 entries
                // are held, scrolling never asks for another page.
                if(arrayList.size() >= 20 && !refresh && totalItemCount - 1 <= lastVisibleItem){
                    swipeRefreshLayout.setRefreshing(true);
                    refresh=true;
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
            // The handler has to exist before the request so that the new one is passed along;
            // making a fresh one each time is what lets the target check in handleMessage drop
            // replies to earlier requests.
            getDataHandler();
            new AsyncHttpResponseData(TotalRequestListActivity.this, Constant.Base_url + Constant.friend_request_send_list, params, handlerPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the "info" array. A reply of "Error", a parse exception or a status_code other than
     * "1" ends the load: refresh is cleared and the spinner stops.
     */
    private void getDataHandler() {
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a refresh may start while a page is on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    response = msg.obj.toString();
                    if (!response.equalsIgnoreCase("Error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("1")) {
                            JSONArray jsonArray=jsonObject.getJSONArray("info");
                            // Entries are taken only while a load is marked pending; refresh is
                            // cleared here before parsing, and cleared again at the end whatever
                            // happens.
                            if(refresh){
                                refresh=false;
                                // getString throws when a key is missing; the catch then shows the
                                // Snackbar, entries already added in this loop stay in arrayList,
                                // and position is not advanced, so the same page is asked for next
                                // time.
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    DataModel model = new DataModel();
                                    model.setOther_user_id(object.getString("other_user_id"));
                                    model.setDisplay_name(object.getString("display_name"));
                                    model.setProfile_pic(object.getString("profile_pic"));

                                    arrayList.add(model);
                                }

                                // Advanced only after the whole page has been parsed: once page 1
                                // is handled, position becomes 2 and the next scroll load sends
                                // page_no 2.
                                position++;
                                swipeRefreshLayout.setRefreshing(false);
                                if(arrayList.size()==0){
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                }else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                }
                                // The whole collected list is passed on each page, not only
                                // the new entries; an empty list clears the rows.
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        } else {
                            // Any other status code (e.g. none left) ends the load with what is held.
                            if(arrayList.size()==0){
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        }
                    }else {
                        Snackbar.make(swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                }
                // Whatever the reply, the load is over: the spinner stops and a scroll or pull may
                // ask again.
                refresh=false;
                swipeRefreshLayout.setRefreshing(false);
                return true;
            }
        });
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        // A new list instead of the old one, so page 1 starts the collection afresh; the grid
        // changes only when the reply reaches addAll.
        arrayList = new ArrayList<>();
        refresh=true;
        putData();
    }
}
