/*
 * Shows the messages of one conversation. Each row is a sent or a received bubble holding text or
 * an image, with its HH:mm time and a date header above the first message of each day. The adapter
 * keeps the list reference it is given, so the caller can add to it. Header flags are built in the
 * constructor and rebuilt during binding when their count no longer matches the list size. Each
 * bind posts its work to the main thread, points the shared view fields at that row's views and
 * fills them in.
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

import com.SollaNix.FlirtChat.Match.Singles.Activity.ImageViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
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

public class ChatInboxRecyclerAdapter extends RecyclerView.Adapter<ChatInboxRecyclerAdapter.SubAdapter> {

    private Context context;
    private ArrayList<DataModel> arrayList;
    /**
     * These fields are shared by every row and overwritten by each bind, so they only hold the
     * views of the row most recently filled.
     */
    private TextView ivMessageDate, sendMessageTime, receiveMessageTime;
    private ImageView sendMessageImage,receiveMessageImage,sendMessageIndicator;
    private EmojiconTextView sendMessageTxt, receiveMessageTxt;
    private CardView sendMessageLayout, receiveMessageLayout;
    private long time;
    private String finalMsgDate, pevDate = "";
    /**
     * Holds one flag per message, true where a date header is drawn. Its length is checked against
     * the list size at bind time.
     */
    private boolean[] isShowDate;

    public ChatInboxRecyclerAdapter(Context context, ArrayList<DataModel> arrayList) {
        this.context = context;
        // Keeps the list reference it is given; the header flags are computed again when it grows.
        this.arrayList = arrayList;
        addPositionsOfDates();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated with no parent, so layout_ attributes on the item root get no
        // parent to resolve against; the lint warning is suppressed above.
        View v = LayoutInflater.from(context).inflate(R.layout.item_chatinbox_message, null);
        return new SubAdapter(v);
    }

    @SuppressLint({"SimpleDateFormat", "RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, final int position) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sendMessageLayout = holder.itemView.findViewById(R.id.sendMessageLayout);
                receiveMessageLayout = holder.itemView.findViewById(R.id.receiveMessageLayout);
                ivMessageDate = holder.itemView.findViewById(R.id.ivMessageDate);
                sendMessageTxt = holder.itemView.findViewById(R.id.sendMessageTxt);
                sendMessageTime = holder.itemView.findViewById(R.id.sendMessageTime);
                receiveMessageTxt = holder.itemView.findViewById(R.id.receiveMessageTxt);
                receiveMessageTime = holder.itemView.findViewById(R.id.receiveMessageTime);
                sendMessageImage = holder.itemView.findViewById(R.id.sendMessageImage);
                receiveMessageImage = holder.itemView.findViewById(R.id.receiveMessageImage);
                sendMessageIndicator = holder.itemView.findViewById(R.id.sendMessageIndicator);
                /**Message Status*/

                String msg_status=arrayList.get(position).getMessage_status();
                // Status 2 shows the checked icon; 1 and any other value show unchecked. The
                // indicator sits in the sent bubble, so it stays hidden for received messages.
                switch(msg_status){
                    case "1":
                        sendMessageIndicator.setImageResource(R.drawable.unchecked);break;
                    case "2":
                        sendMessageIndicator.setImageResource(R.drawable.checked);break;
                    default:
                        sendMessageIndicator.setImageResource(R.drawable.unchecked);
                }


                // Only the part of created_date before the first space is parsed. It is compared
                // with today and yesterday as dd MMM yyyy strings, so a message from the current
                // day reads Today whatever its time.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");

                String request_date = arrayList.get(position).getCreated_date();
                String[] splitDate = request_date.split(" ");
                Date requestDate = null;
                try {
                    requestDate = input.parse(splitDate[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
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

                // If messages were appended to the shared list after the last rebuild, the flag
                // array is shorter than the list. Rebuilding here keeps isShowDate[position] in
                // range for the new rows.
                if (isShowDate.length != arrayList.size()) {
                    addPositionsOfDates();
                }
                // If reading the flag throws, the header keeps whatever visibility the reused row
                // had before.
                try {
                    if (isShowDate[position]){
                        ivMessageDate.setText(finalMsgDate);
                        ivMessageDate.setVisibility(View.VISIBLE);
                    } else
                        ivMessageDate.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                // localtime is read as milliseconds since the epoch and shown as 24-hour hours and
                // minutes in the device's default time zone. Text that is not a number makes
                // parseLong throw.
                time = Long.parseLong(arrayList.get(position).getLocaltime());
                Timestamp timestamp = new Timestamp(time);
                Date date = new Date(timestamp.getTime());
                SimpleDateFormat okDateFormat = new SimpleDateFormat("HH:mm");


                // A message is drawn as sent when its sender id equals the user_id saved in
                // preferences, and as received otherwise. Only the matching bubble is made
                // visible.
                if (arrayList.get(position).getMessage_by().equals(PreferanceManager.getFromUserDefaults(context, "user_id"))) {
                    receiveMessageLayout.setVisibility(View.GONE);
                    sendMessageLayout.setVisibility(View.VISIBLE);
                    // Type 0 is text. Any other type hides the text and loads image_path,
                    // center-cropped, with full disk caching.
                    if(arrayList.get(position).getMessage_type().equals("0")){
                        sendMessageTxt.setVisibility(View.VISIBLE);
                        sendMessageImage.setVisibility(View.GONE);
                        sendMessageTxt.setText(arrayList.get(position).getMessage());
                    }else {
                        sendMessageTxt.setVisibility(View.GONE);
                        sendMessageImage.setVisibility(View.VISIBLE);
                        Glide.with(context).load(arrayList.get(position).getImage_path()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(sendMessageImage);
                    }
                    sendMessageTime.setText("\t" + okDateFormat.format(date));
                } else {
                    sendMessageLayout.setVisibility(View.GONE);
                    receiveMessageLayout.setVisibility(View.VISIBLE);
                    if(arrayList.get(position).getMessage_type().equals("0")){
                        receiveMessageTxt.setVisibility(View.VISIBLE);
                        receiveMessageImage.setVisibility(View.GONE);
                        receiveMessageTxt.setText(arrayList.get(position).getMessage());
                    }else {
                        receiveMessageImage.setVisibility(View.VISIBLE);
                        receiveMessageTxt.setVisibility(View.GONE);
                        Glide.with(context).load(arrayList.get(position).getImage_path()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(receiveMessageImage);
                    }
                    receiveMessageTime.setText("\t" + okDateFormat.format(date));
                }

                // Both image listeners are set on every bind, including on the hidden bubble. Each
                // opens ImageViewActivity with the image path and the display name of the message
                // at the bound position.
                sendMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("imageView", arrayList.get(position).getImage_path()).putExtra("userName", arrayList.get(position).getDisplay_name()));
                    }
                });

                receiveMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("imageView", arrayList.get(position).getImage_path()).putExtra("userName", arrayList.get(position).getDisplay_name()));
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    // Marks the first message of each day so its date header is shown
    private void addPositionsOfDates() {
        // A flag is true when a message's date part differs from the one before it, so days A, B,
        // B, C give true, true, false, true.
        isShowDate = new boolean[arrayList.size()];
        pevDate = "";
        for (int i = 0; i < arrayList.size(); i++) {
            String[] splitDate = arrayList.get(i).getCreated_date().split(" ");
            isShowDate[i] = !pevDate.equals(splitDate[0]);
            pevDate = splitDate[0];
        }
    }

    /**
     * Holds only the item view; each bind looks up its child views again.
     */
    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(View itemView) {
            super(itemView);
        }
    }
}
