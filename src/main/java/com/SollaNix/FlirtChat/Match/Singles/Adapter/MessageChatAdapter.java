/*
 * Binds group chat messages to RecyclerView rows and lets the user search, edit, delete or report
 * them. addAll loads the full message list, and filterList builds the displayed list from it by a
 * case-insensitive match on display name or message text. Both then rebuild the per-position
 * date-header and ownership flags that binding reads, so the flags must be rebuilt whenever the
 * displayed list changes. Binding is deferred onto the main looper and fills one row: the date
 * label, image and text visibility, and which option icon shows. The option icon opens an
 * edit/delete dialog for the user's own messages, or a report dialog that posts to the server and
 * shows a toast with the reply.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ImageViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Adapter for a group chat list. It keeps the full message list in filterArrayList and shows the
 * filtered subset in arrayList. The flag arrays isShowDate and isMoreOption follow the displayed
 * list, as binding reads them by the position in it.
 */
public class MessageChatAdapter extends RecyclerView.Adapter<MessageChatAdapter.SubAdapter> {

    /**
     * Singleton socket connection from Connection.getInstance(); the delete action uses it to tell
     * the server which message to remove.
     */
    Connection connection;
    /**
     * True at a position when that displayed message belongs to the signed-in user. Rebuilt by
     * moreOptionVisible and indexed like arrayList.
     */
    boolean isMoreOption[];
    /**
     * True at a position when that message begins a new day in the displayed list, so its row
     * shows a date header. Rebuilt by addPositionsOfDates.
     */
    boolean isShowDate[];
    Context context;
    /**
     * These view references belong to whichever row was bound last. Each posted bind overwrites
     * them with the current holder's views, so they hold meaning only inside one run of that
     * binding.
     */
    ImageView ivMessageProfile;
    ImageView ivMessageImage, ivMoreOption, ivReportOption;
    EmojiconTextView tvMessage;
    TextView tvUsername, ivMessageDate, tvMessageTime;
    /**
     * Displayed subset, kept in the same order as filterArrayList. getItemCount and binding both
     * read it.
     */
    ArrayList<DataModel> arrayList = new ArrayList<>();
    /**
     * Full unfiltered message list. addAll replaces it and a delete shrinks it.
     */
    ArrayList<DataModel> filterArrayList = new ArrayList<>();
    /**
     * userID is the signed-in user's id, read once in the constructor. filterTXT is the last
     * filter text, reapplied by addAll and after a delete; it starts empty, which shows every
     * message.
     */
    String userID = "", filterTXT = "";
    /**
     * Send time in milliseconds of the row bound last, parsed from getGroup_message_time.
     */
    long time;
    /**
     * pevDate holds the previous message's day while addPositionsOfDates walks the list.
     * finalMsgDate holds the date label of the row bound last.
     */
    String pevDate = "", finalMsgDate = "";
    CardView postClick;

    @SuppressLint("InflateParams")
    public MessageChatAdapter(Context context) {
        this.context = context;
        connection = Connection.getInstance();
        // Read only here, so the ownership flags keep following this id for the adapter's
        // lifetime.
        userID = PreferanceManager.getFromUserDefaults(this.context, "user_id");
    }

    /**
     * Replaces the full list, then reapplies the current filter text before rebuilding the flag
     * arrays. Both flag steps read the displayed list.
     */
    public void addAll(ArrayList<DataModel> arrayList) {
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not reach it. The DataModel objects themselves are shared.
        filterArrayList.clear();
        this.filterArrayList.addAll(arrayList);
        // filterList rebuilds the displayed list and both flag arrays, then notifies the
        // RecyclerView.
        filterList(filterTXT);
        addPositionsOfDates();
        moreOptionVisible();
    }

    @Override
    @NonNull
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new SubAdapter(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final SubAdapter holder, final int position) {
        // The binding is posted to the main looper rather than run at once. By the time it runs,
        // the holder may already be bound to another position, and the captured position may no
        // longer match the list: a later bind fills the row then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // getAdapterPosition returns NO_POSITION (-1) once the item is removed, so a
                // removed row also fails this check and is left alone.
                if (holder.getAdapterPosition() != position) return;
                tvMessage = holder.itemView.findViewById(R.id.tvMessage);
                ivMoreOption = holder.itemView.findViewById(R.id.ivMoreOption);
                ivMessageProfile = holder.itemView.findViewById(R.id.ivMessageProfile);
                ivMessageImage = holder.itemView.findViewById(R.id.ivMessageImage);
                tvUsername = holder.itemView.findViewById(R.id.tvUsername);
                tvMessageTime = holder.itemView.findViewById(R.id.tvMessageTime);
                ivMessageDate = holder.itemView.findViewById(R.id.ivMessageDate);
                ivReportOption = holder.itemView.findViewById(R.id.ivReportOption);
                postClick = holder.itemView.findViewById(R.id.post_click);

                // date parses only the day part of created_date in yyyy-MM-dd form. printDate
                // turns it into the shown form: day, short month name, year.
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat printDate = new SimpleDateFormat("dd MMM yyyy");

                // Today and yesterday are compared as printed dd MMM yyyy strings, so only the
                // calendar day counts, not the time of day.
                String CurrentDate = printDate.format(new Date());

                // created_date is split on spaces and only the text before the first space is
                // parsed as the day.
                String resultant = arrayList.get(position).getCreated_date();
                String[] dateTime = resultant.split(" ");
                Date newDateChat = null;
                try {
                    newDateChat = date.parse(dateTime[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Yesterday is found by moving a Calendar back one day from now, which also rolls
                // over month and year boundaries.
                Date dt = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                c.add(Calendar.DATE, -1);
                dt = c.getTime();
                String FinalYestrdayDate = printDate.format(dt);

                // The label is "Today" for the current day, "Yesterday" for the day before, and
                // otherwise the printed date.
                if (CurrentDate.equals(printDate.format(newDateChat))) {
                    finalMsgDate = "Today";
                } else if (FinalYestrdayDate.equals(printDate.format(newDateChat))) {
                    finalMsgDate = "Yesterday";
                } else {
                    finalMsgDate = printDate.format(newDateChat);
                }

                // Only rows flagged by addPositionsOfDates, the first message of each day, show
                // the label.
                if (isShowDate[position]){
                    ivMessageDate.setText(finalMsgDate);
                    ivMessageDate.setVisibility(View.VISIBLE);
                } else {
                    ivMessageDate.setVisibility(View.GONE);
                }

                // group_message_time holds epoch milliseconds as a decimal string. It is shown as
                // a 24-hour HH:mm time in the device's default time zone.
                time = Long.parseLong(arrayList.get(position).getGroup_message_time());
                Timestamp stamp = new Timestamp(time);
                Date date1 = new Date(stamp.getTime());
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                tvMessage.setText(arrayList.get(position).getGroup_message());
                tvUsername.setText(arrayList.get(position).getDisplay_name());
                tvMessageTime.setText(sdf.format(date1));

                // If the profile picture fails to load, Glide shows the drawable from
                // ProfileCreator.setProfileTile, built from the display name's space-separated
                // words and the row position. DiskCacheStrategy.ALL caches both the source and the
                // transformed image.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().toString().split(" "), position, context));

                Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(requestOptions).into(ivMessageProfile);

                // A non-empty image path shows the image. Text is shown alongside it only when the
                // message text is also non-empty. With no image, only the text is shown.
                if (!arrayList.get(position).getGroup_message_imagepath().equals("") && !arrayList.get(position).getGroup_message().equals("")) {
                    // The image path is relative, so Constant.chat_url is prefixed to form the
                    // load address.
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

                // Own messages get the more-options icon and everyone else's get the report icon,
                // so exactly one of the two is visible on each row.
                if (isMoreOption[position]) {
                    ivReportOption.setVisibility(View.GONE);
                    ivMoreOption.setVisibility(View.VISIBLE);
                } else {
                    ivMoreOption.setVisibility(View.GONE);
                    ivReportOption.setVisibility(View.VISIBLE);
                }

                // Tapping the card opens a chat with the sender only for another member's message;
                // tapping one's own message does nothing.
                postClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMoreOption[position]) {
                            Intent intent = new Intent(context, AddChatViewActivity.class);
                            intent.putExtra("otherUserID", arrayList.get(position).getUser_id());
                            context.startActivity(intent);
                        }
                    }
                });

                ivMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the full image address, chat_url plus path, to the viewer under
                        // the key imageView.
                        context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("imageView", Constant.chat_url + arrayList.get(position).getGroup_message_imagepath()));
                    }
                });

                ivMoreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ShowDialog checks the ownership flag again and does nothing for other
                        // members' messages.
                        ShowDialog(position);
                    }
                });

                ivReportOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Report dialog: cancel just closes it, and confirming sends a report for
                        // this message's g_id.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_inappropiate);

                        TextView cancel_click = dialog.findViewById(R.id.cancel_click);
                        TextView inappropriate_click = dialog.findViewById(R.id.inappropriate_click);

                        cancel_click.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        inappropriate_click.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The progress dialog cannot be cancelled, so it stays up until
                                // the response handler or the catch below dismisses it.
                                final ProgressDialog progressDialog = new ProgressDialog(context);
                                try {
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Please Wait");
                                    progressDialog.show();
                                    RequestParams requestParams = new RequestParams();
                                    // user_id and user_token are read from preferences on each
                                    // report, not taken from the cached userID field.
                                    requestParams.put("user_id", PreferanceManager.getFromUserDefaults(context, "user_id"));
                                    requestParams.put("user_token", PreferanceManager.getFromUserDefaults(context, "user_token"));
                                    requestParams.put("g_id", arrayList.get(position).getG_id());

                                    // This handler gets either the literal text "Error" or a JSON
                                    // body with status_code. A status other than "1" is a problem
                                    // too.
                                    Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // Every branch dismisses both dialogs, so the user
                                            // returns to the chat whatever the outcome. A JSON
                                            // error lands in the catch, which closes them without
                                            // a toast.
                                            try {
                                                String response = msg.obj.toString();
                                                AsyncHttpClient.log.e("Respose", response);
                                                if (!response.equalsIgnoreCase("Error")) {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    String StatusCode = jsonObject.getString("status_code");
                                                    if (StatusCode.equals("1")) {
                                                        Toast.makeText(context, "Thank you your feedback!", Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                        dialog.dismiss();
                                                    } else {
                                                        Toast.makeText(context, "Problem occurred. Please try again !", Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                        dialog.dismiss();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Problem occurred. Please try again !", Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                                e.printStackTrace();
                                            }
                                            // Returning true marks the message as handled.
                                            return true;
                                        }
                                    });
                                    // The report address is Base_url joined with
                                    // request_inappropriate. The created AsyncHttpResponseData
                                    // object is not kept; the handler above is passed along with
                                    // it.
                                    new AsyncHttpResponseData(context, Constant.Base_url + Constant.request_inappropriate, requestParams, handler);

                                } catch (Exception e) {
                                    // If building the request throws, only the progress dialog is
                                    // dismissed, and the report dialog stays open for another try.
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();

                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the displayed, filtered list, not the full one.
        return arrayList.size();
    }

    /**
     * Holds only the root view; the row's child views are looked up on each bind.
     */
    public class SubAdapter extends RecyclerView.ViewHolder {

        public SubAdapter(View v) {
            super(v);
        }
    }

    @SuppressLint("DefaultLocale")
    public void filterList(String filterText) {
        // Stored so that addAll and a delete can reapply the same filter.
        filterTXT = filterText;
        arrayList.clear();
        // An empty filter shows the full list. Otherwise a message matches when its display name
        // or text contains the filter, ignoring case; for example "an" matches a sender named
        // "Dana".
        if (filterText.length() == 0) {
            arrayList.addAll(filterArrayList);
        } else {
            for (DataModel object : filterArrayList) {
                if (object.getDisplay_name().toLowerCase().contains(filterText.toLowerCase()) || object.getGroup_message().toLowerCase().contains(filterText.toLowerCase())) {
                    arrayList.add(object);
                }
            }
        }
        // The flags are rebuilt after the list because both are sized and indexed by the displayed
        // list.
        addPositionsOfDates();
        moreOptionVisible();
        // Redraws every row, since filtering can shift any position.
        this.notifyDataSetChanged();
    }

    // Marks the first displayed message of each day so its date header is shown.
    public void addPositionsOfDates() {
        // Days are compared by the part of created_date before the first space, and only between
        // neighbours. For example, days A, A, B, A give the flags true, false, true, true.
        isShowDate = new boolean[arrayList.size()];
        String showDate = "";
        // Reset so the first message in the list is compared with no earlier day.
        pevDate = "";
        for (int i = 0; i < arrayList.size(); i++) {
            String[] splitDate = arrayList.get(i).getCreated_date().toString().split(" ");
            showDate = splitDate[0];
            isShowDate[i] = !pevDate.equals(showDate);
            pevDate = showDate;
        }
    }

    /**
     * Flags, by position in the displayed list, the messages that are the user's own.
     */
    public void moreOptionVisible() {
        // Rebuilt in full, sized to the current displayed list.
        isMoreOption = new boolean[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            isMoreOption[i] = arrayList.get(i).getUser_id().equals(userID); // another member may share the display name
        }
    }

    /**
     * Opens the edit/delete/close dialog for the message at posi, and only when that message is
     * the user's own; otherwise nothing happens.
     */
    public void ShowDialog(final int posi) {
        if (isMoreOption[posi]) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_moreoption);

            TextView edit_message = dialog.findViewById(R.id.edit_message);
            TextView delete_message = dialog.findViewById(R.id.delete_message);
            TextView close_message = dialog.findViewById(R.id.close_message);

            edit_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the composer in update mode with the message id, its current text and
                    // its image path prefixed with chat_url.
                    context.startActivity(new Intent(context, GroupMessageActivity.class)
                            .putExtra("EVENT", "update_group_msg")
                            .putExtra("MessageID", arrayList.get(posi).getG_id())
                            .putExtra("Message", arrayList.get(posi).getGroup_message())
                            .putExtra("MessageImage", Constant.chat_url + arrayList.get(posi).getGroup_message_imagepath()));
                }
            });

            delete_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The server is told to delete the message before it is removed locally, from
                    // the full list too; the filter then runs again over what remains.
                    connection.GroupMessageDelete(arrayList.get(posi).getG_id());
                    // arrayList.remove(int) returns the removed object, which is then removed from
                    // the full list by equals. The filterList call that follows recomputes the
                    // flags and redraws.
                    filterArrayList.remove(arrayList.remove(posi));
                    filterList(filterTXT);
                }
            });

            close_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
