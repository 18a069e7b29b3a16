/*
 * Lists chat conversations in a RecyclerView, newest first, with a name filter. addAll stores the
 * full set in filterArrayList, sorts it by last message time and reapplies the current filter,
 * which copies matching entries into arrayList; only arrayList drives the row count and binding.
 * Each bind is posted to the main thread and fills the row with a relative time label, a
 * Glide-loaded avatar, the name and the last message, then sets a click that opens
 * ChatInboxActivity for that conversation.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.ChatInboxActivity;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.SubAdapter> {
    private Context context;
    /**
     * Entries currently shown; rebuilt by filterList from filterArrayList and read by position
     * during binding and clicks.
     */
    private ArrayList<DataModel> arrayList=new ArrayList<>();
    /**
     * Full sorted set from the last addAll, kept so the filter can be widened again without
     * reloading.
     */
    private ArrayList<DataModel> filterArrayList = new ArrayList<>();
    private RelativeLayout user_chatClick;
    private ImageView chat_userProfile;
    private TextView chat_userName,chat_messageTime;
    private EmojiconTextView chat_userMessage;
    /**
     * Last filter text, so addAll can reapply it to new data; empty means show everything.
     */
    private String filterTXT="";
    /**
     * Scratch value written during each bind; every row overwrites it.
     */
    private long time;
    private String finalMsgDate;

    public ChatRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole data set rather than appending to it.
     */
    public void addAll(ArrayList<DataModel> mArrayList) {
        filterArrayList.clear();
        filterArrayList.addAll(mArrayList);

        Collections.sort(filterArrayList, new Comparator<DataModel>() {
            public int compare(DataModel obj1, DataModel obj2) {
                // ## Descending order
                if(!obj1.equals("") && !obj2.equals("")) {

                    // Times are compared as strings, character by character, with the arguments
                    // swapped for newest first; for two millisecond strings of equal length such
                    // as 1700000000000 and 1699999999999 the first sorts ahead, and an empty time
                    // sorts after any non-empty one.
                    return obj2.getLast_messageTime().compareToIgnoreCase(obj1.getLast_messageTime()); // To compare string values
                } else {
                    return 0;
                }
            }
        }); // Sort by date
        filterList(filterTXT);
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chatview, parent, false);
        return new SubAdapter(view);
    }

    @SuppressLint({"SimpleDateFormat", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, final int position) {

        // The binding code runs in a posted Runnable, so it reads arrayList at a later point using
        // the position captured now; if the list changed since, a later bind fills the row.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Skips the bind if the holder was moved or recycled to another position before
                // the posted code ran.
                if (holder.getAdapterPosition() != position) return;
                // Row views are looked up on every bind and held in shared adapter fields, so they
                // only refer to this row inside this run.
                user_chatClick= holder.itemView.findViewById(R.id.user_chatClick);
                chat_userProfile= holder.itemView.findViewById(R.id.chat_userProfile);
                chat_userName=holder.itemView.findViewById(R.id.chat_userName);
                chat_userMessage=holder.itemView.findViewById(R.id.chat_userMessage);
                chat_messageTime= holder.itemView.findViewById(R.id.chat_messageTime);
                // An empty time clears the text view, so a recycled row shows no earlier item's time.
                if(!arrayList.get(position).getLast_messageTime().equals("")) {
                    // The stored time is a millisecond epoch value; a non-numeric string throws
                    // NumberFormatException here.
                    time = Long.parseLong(arrayList.get(position).getLast_messageTime());
                    Timestamp stamp=new Timestamp(time);
                    Date date=new Date(stamp.getTime());

                    SimpleDateFormat msgDf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    SimpleDateFormat dataDf = new SimpleDateFormat("dd/MM/yyyy");
                    // Splitting on the single space gives the date part at index 0 and the HH:mm
                    // part at index 1.
                    String[] msgDate = msgDf.format(date).split(" ");
                    Date dt = new Date();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dt);
                    // Subtracting one day through Calendar rolls back across month and year
                    // boundaries, giving yesterday's date for the comparison.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    Date dt1 = cal.getTime();
                    // Only the calendar date is compared, in the device's default time zone: a
                    // message sent earlier today at 09:05 shows as Today, then at 09:05 on a
                    // second line.
                    if(dataDf.format(new Date()).equals(msgDate[0])) {
                        finalMsgDate= "Today\n at "+msgDate[1];
                    } else if(dataDf.format(dt1).equals(msgDate[0])) {
                        finalMsgDate="Yesterday\n at "+msgDate[1];
                    } else {
                        // Older messages show their full dd/MM/yyyy date above the time.
                        finalMsgDate=msgDate[0]+"\n at "+msgDate[1];
                    }
                    chat_messageTime.setText(finalMsgDate);
                } else chat_messageTime.setText("");
                // If the picture fails to load, a generated tile built from the name's words and
                // the row position is shown instead.
                Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(new RequestOptions().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().toString().split(" "), position,context))).into(chat_userProfile);
                chat_userName.setText(arrayList.get(position).getDisplay_name());
                chat_userMessage.setText(arrayList.get(position).getLast_message());
                // The click reads arrayList when tapped, using the position this bind was made
                // for.
                user_chatClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, ChatInboxActivity.class);
                        // The signed-in user's id and token come from stored preferences; the
                        // other extras describe the other participant and the chat.
                        intent.putExtra("userID", PreferanceManager.getFromUserDefaults(context,"user_id"));
                        intent.putExtra("userTOKEN", PreferanceManager.getFromUserDefaults(context,"user_token"));
                        intent.putExtra("userName",arrayList.get(position).getDisplay_name());
                        intent.putExtra("userLocation",arrayList.get(position).getLocation());
                        intent.putExtra("userDob",arrayList.get(position).getDob());
                        intent.putExtra("userGender",arrayList.get(position).getGender());
                        intent.putExtra("userProfile",arrayList.get(position).getProfile_pic());
                        intent.putExtra("userAge",arrayList.get(position).getAge());
                        intent.putExtra("oneSignalId",arrayList.get(position).getOnesignal_id());
                        intent.putExtra("userId",arrayList.get(position).getOther_user_id());
                        intent.putExtra("chatID",arrayList.get(position).getChat_id());
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so rows hidden by the search are never bound.
        return arrayList.size();
    }

    public void filterList(String filterText) {
        filterTXT = filterText;
        arrayList.clear();
        if (filterText.length() == 0) {
            arrayList.addAll(filterArrayList);
        } else {
            for (DataModel wp : filterArrayList) {
                // Case-insensitive substring match on the display name, keeping the sorted order;
                // filter an keeps Anna and Ryan.
                if (wp.getDisplay_name().toLowerCase().contains(filterTXT.toLowerCase())) {
                    arrayList.add(wp);
                }
            }
        }
        // Redraws every row since the list was rebuilt wholesale.
        notifyDataSetChanged();
    }

    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(View itemView) {
            super(itemView);
        }
    }
}
