/*
 * Shows a searchable list of group posts, each with author, photo, time, optional image and a day
 * header. addAll replaces the full list in filterArrayList, and filterList copies the posts
 * matching the current query into arrayList, which is the list that is shown. addPositionsOfDates
 * then rebuilds isShowDate from arrayList, so it has to run after every change to that list.
 * onBindViewHolder reads arrayList and isShowDate by position. The options dialog from ShowDialog
 * either opens GroupMessageActivity to edit a post, or deletes the post through the socket
 * connection and filters again.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TotalPostsAdapter extends RecyclerView.Adapter<TotalPostsAdapter.SubAdapter>{
    /**
     * One flag per post in arrayList, set by addPositionsOfDates; onBindViewHolder indexes it by
     * the position in arrayList.
     */
    boolean[] isShowDate;
    /**
     * These view fields are shared by every row and reassigned on each bind, so they hold the
     * views of the row bound most recently.
     */
    TextView ivMessageDate;
    EmojiconTextView tvMessage;
    ImageView ivMoreOption,ivMessageProfile,ivMessageImage;
    TextView tvUsername,tvMessageTime;
    Connection connection;
    /**
     * Millisecond time of the row bound most recently; each bind overwrites it.
     */
    long time;
    CardView postClick;
    /**
     * The posts that match filterTXT; getItemCount, binding and the dialog actions read this list.
     */
    ArrayList<DataModel> arrayList=new ArrayList<>();
    /**
     * Every post last passed to addAll, unfiltered; filterList draws from it.
     */
    ArrayList<DataModel> filterArrayList=new ArrayList<>();
    /**
     * filterTXT keeps the current query so that addAll and a delete reapply it; pevDate is scratch
     * state for addPositionsOfDates.
     */
    String userName = "",filterTXT="",pevDate="";
    Context context;
    String finalMsgDate = "";
    public TotalPostsAdapter(Context context) {
        this.context = context;
        connection=  Connection.getInstance();
        userName = PreferanceManager.getFromUserDefaults(this.context,"valid_display_nmae");

    }

    /**
     * filterList already rebuilds the header flags and notifies, so the second pass here computes
     * the same flags again.
     */
    public void addAll(ArrayList<DataModel> userpostlist) {
        filterArrayList.clear();
        filterArrayList.addAll(userpostlist);
        filterList(filterTXT);
        addPositionsOfDates();
    }


    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new SubAdapter(header);
    }

    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, final int position) {
        // Binding runs in a posted Runnable, so the views update on a later pass of the main loop
        // rather than during the bind call itself; if the list changed since, a later bind fills
        // the row.
        Handler handler =  new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // If the holder has been moved to another position before the Runnable runs, this
                // bind is skipped.
                if (holder.getAdapterPosition() != position) return;
                tvMessage = holder.itemView.findViewById(R.id.tvMessage);
                ivMoreOption= holder.itemView.findViewById(R.id.ivMoreOption);
                ivMessageProfile = holder.itemView.findViewById(R.id.ivMessageProfile);
                ivMessageImage = holder.itemView.findViewById(R.id.ivMessageImage);
                tvUsername = holder.itemView.findViewById(R.id.tvUsername);
                tvMessageTime = holder.itemView.findViewById(R.id.tvMessageTime);
                ivMessageDate = holder.itemView.findViewById(R.id.ivMessageDate);
                postClick = holder.itemView.findViewById(R.id.post_click);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dateFormatterTime = new SimpleDateFormat("dd MMM yyyy");
                // The text before the first space of the created date is parsed as the day; the
                // rest, such as a time of day, is ignored.
                String[] parts = arrayList.get(position).getCreated_date().toString().split(" ");
                Date convertedDate = null;
                try {
                    // A parse failure is only printed, and convertedDate stays null.
                    convertedDate = dateFormatter.parse(parts[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date todays = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(todays);
                // Yesterday is the current time minus one calendar day. Both sides are compared as
                // "dd MMM yyyy" strings, so only the day counts, not the hour.
                c.add(Calendar.DATE, -1);
                Date yesterday = c.getTime();
                String todayString = dateFormatterTime.format(new Date());

                if (todayString.equals(dateFormatterTime.format(convertedDate))) {
                    finalMsgDate = "Today";
                } else if (dateFormatterTime.format(yesterday).equals(dateFormatterTime.format(convertedDate))) {
                    finalMsgDate = "Yesterday";
                } else {
                    finalMsgDate = dateFormatterTime.format(convertedDate);
                }

                // The header text is set only on rows that addPositionsOfDates marked as the first
                // of their day.
                if (isShowDate[position]) {
                    ivMessageDate.setText(finalMsgDate);
                    ivMessageDate.setVisibility(View.VISIBLE);
                } else {
                    ivMessageDate.setVisibility(View.GONE);
                }
                // The message time is parsed as milliseconds since the epoch and shown as 24-hour
                // HH:mm in the default time zone; text that is not a number throws inside the
                // Runnable.
                time = Long.parseLong(arrayList.get(position).getGroup_message_time());
                Timestamp stamp = new Timestamp(time);
                Date date = new Date(stamp.getTime());
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");

                tvMessage.setText(arrayList.get(position).getGroup_message());
                tvUsername.setText(arrayList.get(position).getDisplay_name());
                tvMessageTime.setText(sdf1.format(date));

                //Profile
                Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.profile).error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().split(" "), position, context))).into(ivMessageProfile);

                // An image with text shows both views; an image with no text hides the text; no
                // image shows only the text.
                if (!arrayList.get(position).getGroup_message_imagepath().equals("") && !arrayList.get(position).getGroup_message().equals("")) {
                    // The stored image path is relative and is appended to Constant.chat_url.
                    Glide.with(context).load(Constant.chat_url + arrayList.get(position).getGroup_message_imagepath().toString()).into(ivMessageImage);
                    ivMessageImage.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.VISIBLE);
                } else if (!arrayList.get(position).getGroup_message_imagepath().equals("") && arrayList.get(position).getGroup_message().equals("")) {
                    Glide.with(context).load(Constant.chat_url + arrayList.get(position).getGroup_message_imagepath().toString()).into(ivMessageImage);
                    ivMessageImage.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.GONE);
                } else {
                    ivMessageImage.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                }
                ivMoreOption.setVisibility(View.VISIBLE);
                ivMoreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is given the bound position, and its buttons index arrayList
                        // with it when tapped.
                        ShowDialog(position);
                    }
                });
            }
        };
        handler.post(r);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The match is a case-insensitive substring on display name or message, so "an" matches
     * "Anna". An empty query shows every post. The header flags are rebuilt before notifying so
     * that binds see an array of the same size.
     */
    public void filterList(String filterTXTList) {
        filterTXT = filterTXTList;
        arrayList.clear();
        if (filterTXTList.length() == 0) {
            arrayList.addAll(filterArrayList);
        } else {
            for (DataModel postdatamodel : filterArrayList) {
                if (postdatamodel.getDisplay_name().toLowerCase().contains(filterTXTList.toLowerCase()) || postdatamodel.getGroup_message().toLowerCase().contains(filterTXTList.toLowerCase())) {
                    arrayList.add(postdatamodel);
                }
            }
        }
        addPositionsOfDates();
        notifyDataSetChanged();
    }
    /**
     * Marks a shown post for a header when its day differs from the shown post before it. The
     * first post is always marked because pevDate starts empty. Equal days only merge when the
     * posts are next to each other.
     */
    public void addPositionsOfDates() {
        // The array is sized to the shown list, so an empty list gives an empty array.
        isShowDate = new boolean[arrayList.size()];
        pevDate = "";
        for (int i = 0; i < arrayList.size(); i++) {
            // Three adjacent posts on days A, A, B give true, false, true.
            String[] currDate = arrayList.get(i).getCreated_date().toString().split(" ");
            if (!pevDate.equals(currDate[0])) {
                isShowDate[i] = true;
            } else {
                isShowDate[i] = false;
            }
            pevDate = currDate[0];
        }
    }
    /**
     * A title-less dialog with edit, delete and close actions for the post at position.
     */
    public void ShowDialog(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_moreoption);
        final TextView edit_message,delete_message,close_message;
        edit_message = dialog.findViewById(R.id.edit_message);
        delete_message = dialog.findViewById(R.id.delete_message);
        close_message = dialog.findViewById(R.id.close_message);

        edit_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The edit screen receives the post id, its text and the full image URL; with an
                // empty image path, MessageImage is chat_url alone.
                context.startActivity(new Intent(context, GroupMessageActivity.class).putExtra("EVENT","update_group_msg").putExtra("MessageID",arrayList.get(position).getG_id()).putExtra("Message",arrayList.get(position).getGroup_message().toString()).putExtra("MessageImage",Constant.chat_url+arrayList.get(position).getGroup_message_imagepath().toString()));
            }
        });

        delete_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The delete request goes out over the socket, and the post is removed locally
                // without waiting for a reply.
                connection.GroupMessageDelete(arrayList.get(position).getG_id());
                // Removed from the full list too; the filter and header pass then run again.
                filterArrayList.remove(arrayList.remove(position));
                filterList(filterTXT);
            }
        });

        close_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The holder keeps no view references; each bind looks its views up again.
     */
    public class SubAdapter extends RecyclerView.ViewHolder{
        public SubAdapter(View v ) {
            super(v);
        }
    }
}
