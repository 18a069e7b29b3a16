package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SollaNix.FlirtChat.Match.Singles.Adapter.TotalPostsAdapter;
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

/**
 * Screen listing the current user's own group posts, loaded page by page from the server; a
 * pull-down refresh restarts at page 1.
 */
public class TotalPostActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    ImageView back_click,noChatFound;
    /**
     * Next page number to request; it starts at 1 and only moves forward after a page with
     * status_code "1" has been handled.
     */
    private int position = 1;
    private int lastVisibleItem=1;
    String user_id,user_token;
    TotalPostsAdapter totalPostsAdapter;
    LinearLayout noItemFoundLayout;
    RecyclerView chat_recycler;
    LinearLayoutManager layoutManager;
    private int totalItemCount;
    /**
     * Set while a request is in flight. The scroll listener will not start another load while it
     * is true, and a response is only handled when it is true.
     */
    boolean refresh = false;
    String response="";
    ArrayList<DataModel> arrayList;
    /** Posts the server has listed since page 1, the user's own or not; paging goes by it. */
    private int listed;
    private Handler handlerPost;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_post);

        arrayList = new ArrayList<>();

        user_id = PreferanceManager.getFromUserDefaults(TotalPostActivity.this,"user_id");
        user_token = PreferanceManager.getFromUserDefaults(TotalPostActivity.this,"user_token");

        back_click = findViewById(R.id.back_click);
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noItemFoundLayout=findViewById(R.id.noItemFound);

        noChatFound = findViewById(R.id.noChatFound);
        Glide.with(TotalPostActivity.this)
                .load(R.drawable.no_chat_found)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(noChatFound);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        chat_recycler=findViewById(R.id.chat_recycler);
        layoutManager=new LinearLayoutManager(TotalPostActivity.this);
        chat_recycler.setLayoutManager(layoutManager);
        totalPostsAdapter=new TotalPostsAdapter(TotalPostActivity.this);
        chat_recycler.setAdapter(totalPostsAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The first page is loaded straight away, with the spinner showing, so the list fills
        // without the user having to pull.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        putData();

        chat_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // More is loaded only once the server has listed at least 20 posts, no request is
                // pending and the last item is visible. Posts are filtered to the user's own, so a
                // page can add fewer than 20 rows while the next page still holds some.
                if(listed >= 20 && !refresh && totalItemCount - 1 <= lastVisibleItem){
                    swipeRefreshLayout.setRefreshing(true);
                    refresh=true;
                    putData();
                }
            }
        });
    }

    /**
     * Sends a request for the page held in position. A new handler is made for each call, so it
     * must be built before the request is started.
     */
    public void putData() {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_token", user_token);
            params.put("page_no", String.valueOf(position));
            getDataHandler();
            new AsyncHttpResponseData(TotalPostActivity.this, Constant.Base_url + Constant.group_massage_list_search, params, handlerPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a page of posts. A reply of "Error", any exception while parsing, or a status_code
     * other than "1" ends the load: refresh is cleared and the spinner stops.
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

                            JSONArray jsonArray=jsonObject.getJSONArray("group_massage_list");
                            // A reply that arrives when no request is pending is dropped.
                            if(refresh){
                                refresh=false;
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // keep only the user's own posts; another member may share the display name
                                    if (object.getString("user_id").equals(user_id)){

                                        DataModel model = new DataModel();

                                        model.setUser_id(object.getString("user_id"));
                                        model.setG_id(object.getString("g_id"));
                                        model.setGroup_message(object.getString("g_massage"));
                                        model.setGroup_message_imagepath(object.getString("g_image_path"));
                                        model.setGroup_message_time(object.getString("g_msg_time"));
                                        model.setCreated_date(object.getString("created_at"));

                                        model.setEmail(object.getString("email"));
                                        model.setDisplay_name(object.getString("display_name"));
                                        model.setGender(object.getString("gender"));
                                        model.setDob(object.getString("dob"));
                                        model.setProfile_pic(object.getString("profile_pic"));
                                        model.setLocation(object.getString("location"));
                                        model.setAge(object.getString("age"));

                                        arrayList.add(model);
                                    }
                                }

                                // The page counter moves forward even when every post on the page
                                // was filtered out.
                                listed += jsonArray.length();
                                position++;
                                swipeRefreshLayout.setRefreshing(false);
                                // The empty view is shown only when no posts have been collected
                                // since the last refresh. The whole collected list goes to addAll
                                // on every page, so the shown adapter code does not limit addAll
                                // to the new page; an empty list clears the rows.
                                if(arrayList.size()==0){
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                }else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                }
                                totalPostsAdapter.addAll(arrayList);
                            }
                        } else {
                            // Any other status code (e.g. none left) ends the load with what is held.
                            if(arrayList.size()==0){
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                totalPostsAdapter.addAll(arrayList);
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

    /**
     * Restarts at page 1 with a fresh list. The adapter is not cleared here, so anything it
     * already holds stays.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        listed = 0;
        refresh=true;
        putData();
    }
}
