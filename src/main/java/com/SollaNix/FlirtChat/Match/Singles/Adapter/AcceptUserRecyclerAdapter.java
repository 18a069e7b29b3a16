/*
 * Shows accepted users as clickable cards, with a date header above the first card of each day,
 * and lets the list be narrowed by display name. addAll stores the full list in reverse of the
 * order given. filterList then copies the matching entries into the shown list and rebuilds the
 * header flags, which stay index-aligned with that list. The filter text is kept, so a later
 * addAll applies it again. Each bind fills its row from the shown list and sets a click that opens
 * a chat with that user.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class AcceptUserRecyclerAdapter extends RecyclerView.Adapter<AcceptUserRecyclerAdapter.SubAdapter> {

    /**
     * arrayList is what the RecyclerView shows and counts. filterArrayList holds every entry from
     * the last addAll, and filterList rebuilds the first from the second.
     */
    private ArrayList<DataModel> arrayList = new ArrayList<>(), filterArrayList = new ArrayList<>();
    private Context context;
    /**
     * These view fields belong to no single row: each bind overwrites them with the views of the
     * row it is filling.
     */
    private TextView ivAcceptDate, tvAcceptLocation, tvAcceptName, tvGender;
    private ImageView ivAcceptProfile;
    /**
     * filterTXT starts empty, so until filterList is called with text, addAll shows every entry.
     */
    private String age, gender, filterTXT = "", finalMsgDate = "", pevDate = "";
    /**
     * Holds one flag per shown entry, true where a date header is drawn. It is rebuilt whenever
     * the shown list changes, so its length matches getItemCount.
     */
    private boolean[] isShowDate;
    private CardView userAcceptClick;

    public AcceptUserRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the entries with a reversed copy of the given list and reapplies the stored filter,
     * which also notifies the RecyclerView.
     */
    public void addAll(ArrayList<DataModel> arrayList) {
        this.filterArrayList.clear();
        this.filterArrayList.addAll(arrayList);
        // Reversing happens before filtering, so the shown order is the reverse of the input order
        // whether or not a filter is set.
        Collections.reverse(this.filterArrayList);
        filterList(filterTXT);
        // Headers are computed from the shown list, as filterList does.
        addPositionsOfDates();
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_acceptuser, viewGroup, false);
        return new SubAdapter(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, final int position) {
        // Binding runs in a later main-thread message, so the row fills in one frame after it is
        // bound. The view fields are shared by every row, so all of this must stay inside the one
        // runnable. If the list changed since, a later bind fills the row.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (holder.getAdapterPosition() != position) return;
                userAcceptClick  = holder.itemView.findViewById(R.id.AcceptClick);
                ivAcceptProfile = holder.itemView.findViewById(R.id.ivAcceptProfile);
                tvAcceptName = holder.itemView.findViewById(R.id.tvAcceptName);
                tvAcceptLocation = holder.itemView.findViewById(R.id.tvAcceptLocation);
                ivAcceptDate = holder.itemView.findViewById(R.id.ivAcceptDate);
                tvGender = holder.itemView.findViewById(R.id.tvGender);

                // Only the part of request_date before the first space is parsed, as yyyy-MM-dd.
                // Days are compared as dd MMM yyyy strings, so the time of day plays no part.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");

                String request_date = arrayList.get(position).getRequest_date();
                String[] splitDate = request_date.split(" ");
                Date requestDate = null;
                try {
                    requestDate = input.parse(splitDate[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                    // Yesterday is the current time minus one calendar day. A request from neither
                    // today nor yesterday shows its formatted day instead.
                    Date currentDate = new Date();
                    Calendar c = Calendar.getInstance();
                    c.setTime(currentDate);
                    c.add(Calendar.DATE, -1);
                    Date prevDate = c.getTime();

                    if (output.format(new Date()).equals(output.format(requestDate))) {
                        finalMsgDate = "Today";
                    } else {
                        if (output.format(prevDate).equals(output.format(requestDate))) {
                            finalMsgDate = "Yesterday";
                        } else
                            finalMsgDate = output.format(requestDate);
                    }

                    // The label is computed for every row but shown only where this is the first
                    // entry of its day in the shown list.
                    if (isShowDate[position]) {
                        ivAcceptDate.setText(finalMsgDate);
                        ivAcceptDate.setVisibility(View.VISIBLE);
                    } else {
                        ivAcceptDate.setVisibility(View.GONE);
                    }

                    // Gender code "1" maps to "M". Every other value maps to "F".
                    if ((arrayList.get(position).getGender()).equals("1"))
                        gender = "M";
                    else
                        gender = "F";

                    // A missing age arrives as the text null. With an age of 25 the label reads M
                    // | 25; without an age it reads just M.
                    if (!(arrayList.get(position).getAge()).equals("null"))
                        age = " | " + arrayList.get(position).getAge();
                    else
                        age = "";
                    tvGender.setText(gender + age);

                    tvAcceptName.setText(arrayList.get(position).getDisplay_name());
                    tvAcceptLocation.setText(arrayList.get(position).getLocation());

                    // Loads the profile picture with full disk caching. If loading fails, it shows
                    // the image ProfileCreator builds from the name's space-separated parts, the
                    // position and the context.
                    Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().split(" "), position, context))).into(ivAcceptProfile);

                userAcceptClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is fixed at bind time, so the click reads the entry at that
                        // index and passes its other user id to AddChatViewActivity.
                        Intent intent = new Intent(context, AddChatViewActivity.class)
                                .putExtra("otherUserID", arrayList.get(position).getOther_user_id());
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
     * Matching is a case-insensitive substring test on the display name, so abc matches Mabcd.
     * Empty text copies all entries in stored order.
     */
    public void filterList(String filterTXT) {
        this.filterTXT = filterTXT;
        this.arrayList.clear();
        if (filterTXT.length() == 0) {
            this.arrayList.addAll(this.filterArrayList);
        } else {
            for (DataModel data : this.filterArrayList) {
                if (data.getDisplay_name().toLowerCase().contains(this.filterTXT.toLowerCase())) {
                    this.arrayList.add(data);
                }
            }
        }
        // Headers are rebuilt before notifying, so every following bind reads flags built for the
        // new shown list.
        addPositionsOfDates();
        notifyDataSetChanged();
    }

    // Marks the first shown entry of each day so its date header is shown
    private void addPositionsOfDates() {
        // Resets before each pass so the comparison starts fresh. For example, shown days A, A, B
        // give the flags true, false, true.
        pevDate = "";
        isShowDate = new boolean[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            String[] splitDate = arrayList.get(i).getRequest_date().split(" ");
            isShowDate[i] = !pevDate.equals(splitDate[0]);
            pevDate = splitDate[0];
        }
    }

    /**
     * Holds only the item view; each bind looks up the child views again.
     */
    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(View view) {
            super(view);
        }
    }
}
