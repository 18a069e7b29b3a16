/*
 * Shows the user's friends in a two-column grid, loaded page by page from the server's chat-users
 * list, with pull-to-refresh and load-more on scroll. putData posts the user id, token and current
 * page number, and creates a new Handler each time so that only the newest reply is handled. That
 * handler parses the reply, appends to arrayList, advances position and hands the list to the
 * adapter. refresh stays true from a request until its reply and blocks further scroll loads.
 * onRefresh and onResume reset position and the list to start again from page 1.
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

public class TotalFriendListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView chat_recycler;
    GridLayoutManager layoutManager;
    ArrayList<DataModel>arrayList;
    TotalFriendListAdapter chatRecyclerAdapter;
    private Handler handlerPost;
    /**
     * Next page to request, starting at 1. It rises by one only after a status "1" reply is parsed
     * while refresh is set.
     */
    private int position=1;
    /**
     * Both are updated by the scroll listener from the grid's item count and last visible
     * position.
     */
    private int totalItemCount, lastVisibleItem = 1;
    boolean refresh=false;
    LinearLayout noItemFoundLayout;
    ImageView noChatFound,back_click;
    /**
     * Raw text of the last reply handled.
     */
    String response="",user_id,user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_frined_list);

        arrayList = new ArrayList<>();

        user_id=PreferanceManager.getFromUserDefaults(this, "user_id");
        user_token=PreferanceManager.getFromUserDefaults(this, "user_token");

        back_click=findViewById(R.id.back_click);
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noItemFoundLayout = findViewById(R.id.noItemFound);
        noChatFound = findViewById(R.id.noChatFound);
        Glide.with(this)
                .load(R.drawable.no_chat_found)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(noChatFound);

        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        chat_recycler=findViewById(R.id.chat_recycler);
        // Two columns, so findLastVisibleItemPosition reports the last cell of the lowest visible
        // row.
        layoutManager=new GridLayoutManager(this,2);
        chat_recycler.setLayoutManager(layoutManager);
        chatRecyclerAdapter=new TotalFriendListAdapter(this);
        chat_recycler.setAdapter(chatRecyclerAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // This first load is replaced at once by onResume, which runs right after onCreate, resets
        // the state and sends again. Because that call installs a new handlerPost, the reply to
        // this request fails the target check and is dropped.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        putData();

        chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging starts only once at least 20 friends are held. A first page of 12 never
                // asks for page 2. With 20 items and last visible index 19, 20 - 1 <= 19 holds and
                // page 2 is requested.
                if (arrayList.size() >= 20) {
                    // The refresh check keeps repeated scroll events from sending overlapping
                    // requests for the same page.
                    if (!refresh && (totalItemCount - 1) <= lastVisibleItem) {
                        swipeRefreshLayout.setRefreshing(true);
                        refresh = true;
                        putData();
                    }
                }
            }
        });
    }

    public void putData()
    {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_token", user_token);
            params.put("page_no", String.valueOf(position));
            // The handler must be replaced before sending, because its identity is what marks the
            // latest request in handleMessage.
            getDataHandler();
            // The reply comes back to handlerPost as the message object. The handler treats the
            // string "Error" as a failure.
            new AsyncHttpResponseData(TotalFriendListActivity.this, Constant.Base_url + Constant.list_chat_users, params, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataHandler(){
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a reload may start while a page is on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    response=msg.obj.toString();
                    // An "Error" reply or any parse failure ends the load with a message; a scroll or
                    // pull asks again.
                    if(!response.equalsIgnoreCase("Error")){
                        JSONObject jsonObject=new JSONObject(response);
                        // status_code is compared as the string "1". Any other value, including a
                        // missing info array on success, leads to the else branch or the catch.
                        if(jsonObject.getString("status_code").equals("1")){
                            JSONArray info=jsonObject.getJSONArray("info");
                            // The flag is cleared before parsing; any other status code clears it
                            // below.
                            if(refresh)
                            {
                                refresh=false;
                                for (int i=0;i<info.length();i++){
                                    // Each entry must have other_user_id, display_name and
                                    // profile_pic. A missing key throws, and the catch below shows
                                    // the error snackbar.
                                    JSONObject obj=info.getJSONObject(i);
                                    DataModel model = new DataModel();
                                    model.setOther_user_id(obj.getString("other_user_id"));
                                    model.setDisplay_name(obj.getString("display_name"));
                                    model.setProfile_pic(obj.getString("profile_pic"));
                                    arrayList.add(model);
                                }

                                // The page counter moves only after the whole page has been added,
                                // so the next scroll load asks for the following page.
                                position+=1;
                                swipeRefreshLayout.setRefreshing(false);
                                // The empty view follows the accumulated list, not this page
                                // alone. An empty page after earlier pages keeps the grid visible.
                                if(arrayList.size()==0){
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                }
                                // The whole accumulated list is handed over after every page,
                                // not just the new items; an empty list clears the rows.
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        }else {
                            // Any other status code (e.g. no friends) ends the load with what is held.
                            if(arrayList.size()==0){
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                chatRecyclerAdapter.addAll(arrayList);
                            }
                        }
                    }else {
                        Snackbar.make(swipeRefreshLayout, "Problem occurred. Please restart app !", Snackbar.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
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
        // Replaces arrayList with a new list instead of clearing it, and starts again at page 1. A
        // reply still on its way for the old list is dropped, because putData installs a new
        // handler.
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1, so the grid matches the server after
        // another screen was open. This also runs right after onCreate, which is why the first
        // reply from onCreate is ignored.
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData();
    }
}
