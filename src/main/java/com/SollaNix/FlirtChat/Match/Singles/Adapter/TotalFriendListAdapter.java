/*
 * Shows a friend list sorted by display name and opens a chat with the chosen friend. addAll
 * copies and sorts the incoming list, then redraws. Binding is deferred to the main looper and
 * fills the name, the profile picture with a generated fallback, and the tap handler.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TotalFriendListAdapter extends RecyclerView.Adapter<TotalFriendListAdapter.SubAdapter> {

    /**
     * Sorted copy of the last list passed to addAll; the count and binding read it.
     */
    private ArrayList<DataModel> arrayList = new ArrayList<>();
    private Context context;

    @SuppressLint("InflateParams")
    public TotalFriendListAdapter(Context context) {
        this.context =  context;
    }
    public void addAll(ArrayList<DataModel> arrayList){
        this.arrayList.clear();
        this.arrayList.addAll(arrayList);

        // Sorts A to Z ignoring case, so "bob" comes before "Carl". compareToIgnoreCase compares
        // character by character rather than by locale rules. Collections.sort is stable, so equal
        // names keep their incoming order.
        Collections.sort(this.arrayList, new Comparator<DataModel>() {
            @Override
            public int compare(final DataModel object1, final DataModel object2) {
                return object1.getDisplay_name().compareToIgnoreCase(object2.getDisplay_name());
            }
        });
        // Full redraw, since sorting can move any row.
        this.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubAdapter(LayoutInflater.from(context).inflate(R.layout.item_totalfriendlist, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, @SuppressLint("RecyclerView") final int position) {
        // Binding is posted to the main looper, so it runs after onBindViewHolder returns. The
        // captured position may be stale by then if the list changes in between: a later bind
        // fills the row then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // NO_POSITION (-1) or a different position means the holder was reused or its item
                // removed, so this run stops and a later bind fills the row.
                if (holder.getAdapterPosition() != position) return;
                TextView tvUserName = holder.itemView.findViewById(R.id.userName);
                ImageView userProfile = holder.itemView.findViewById(R.id.userProfile);
                CardView userListClick = holder.itemView.findViewById(R.id.userListClick);

                tvUserName.setText(arrayList.get(position).getDisplay_name());

                // Falls back to the ProfileCreator tile, built from the name's words and the
                // position, when the picture fails to load; DiskCacheStrategy.ALL caches both
                // source and transformed images.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().split(" "), position, context));

                Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(requestOptions).into(userProfile);

                userListClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddChatViewActivity.class);
                        // Sends getOther_user_id under the same otherUserID key that the group
                        // chat adapter fills from getUser_id.
                        intent.putExtra("otherUserID", arrayList.get(position).getOther_user_id());
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds only the root view; child views are looked up on each bind.
     */
    class SubAdapter extends RecyclerView.ViewHolder {

        SubAdapter(View v) {
            super(v);
        }
    }
}
