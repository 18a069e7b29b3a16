/*
 * Shows a filterable list of users as contact cards with friendship state, gender, age, location
 * and avatar. addAll keeps the full list in filterArrayList and reapplies the stored filter into
 * arrayList, which alone drives the row count and binding. Each bind is posted to the main thread,
 * and a tap opens AddChatViewActivity with that user's id and row position.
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

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.SubAdapter> {
    private Context context;
    /**
     * Visible rows after filtering; rebuilt by filterList.
     */
    private ArrayList<DataModel> arrayList = new ArrayList<>();
    /**
     * Unfiltered list from the last addAll; it keeps the order it was given, with no sorting.
     */
    private ArrayList<DataModel> filterArrayList = new ArrayList<>();
    private CardView contactLayoutClick ;
    private TextView contact_userName, contact_year,contact_country;
    private ImageView contact_profile, ivAccepticon;
    /**
     * gender and age are scratch values rewritten on every bind.
     */
    private String filterTXT = "", gender, age;

    public ContactAdapter(Context context){
        this.context = context;
    }

    public void addAll(ArrayList<DataModel> mArrayList) {
        filterArrayList.clear();
        filterArrayList.addAll(mArrayList);
        // Reapplies the current search text so new data respects it.
        filterList(filterTXT);
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact_layout, null);
        return new SubAdapter(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull SubAdapter holder, final int position) {

        // Binding runs later on the main thread and reads arrayList at that time by the position
        // captured now.
        new Handler().post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Any exception during binding is printed and swallowed, leaving the row filled
                // only as far as it got.
                try {
                    contactLayoutClick = holder.itemView.findViewById(R.id.contactLayoutClick);
                    contact_userName = holder.itemView.findViewById(R.id.contact_userName);
                    contact_year = holder.itemView.findViewById(R.id.contact_year);
                    contact_country = holder.itemView.findViewById(R.id.contact_country);
                    contact_profile = holder.itemView.findViewById(R.id.contact_profile);
                    ivAccepticon = holder.itemView.findViewById(R.id.ivAccepticon);
                    // Friend state: 0 shows the cancel-request icon, 1 the accept icon and any
                    // other value the send icon.
                    if (arrayList.get(position).getIs_friend().equals("0")) {
                        ivAccepticon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cancelrequest));
                    } else if (arrayList.get(position).getIs_friend().equals("1")) {
                        ivAccepticon.setImageDrawable(context.getResources().getDrawable(R.drawable.float_accepticon));
                    } else {
                        ivAccepticon.setImageDrawable(context.getResources().getDrawable(R.drawable.float_sendicon));
                    }
                    // Only 1 maps to M; every other value, empty included, gives F.
                    if (arrayList.get(position).getGender().equals("1")) gender = "M"; else gender = "F";
                    // The literal text null marks a missing age; with gender 1 and age 25 the
                    // label becomes M | 25.
                    if (!arrayList.get(position).getAge().equals("null")) age = " | " + arrayList.get(position).getAge(); else age = "";
                    // Only the first space-separated word of the name is shown.
                    String[] name = arrayList.get(position).getDisplay_name().split(" ");
                    contact_userName.setText(name[0]);
                    contact_year.setText(gender+age);
                    // An empty location shows a single space rather than the Live in prefix.
                    if( arrayList.get(position).getLocation().equals("")) {
                         contact_country.setText(" ");
                    } else {
                         contact_country.setText("Live in " + arrayList.get(position).getLocation());
                    }
                    // A generated tile from the name's words and row position replaces a profile
                    // picture that fails to load.
                    Glide.with(context).load(arrayList.get(position).getProfile_pic()).apply(new RequestOptions().
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            error(new ProfileCreator().setProfileTile(arrayList.get(position).getDisplay_name().split(" "), position,context))).into(contact_profile);
                    // The click reads arrayList when tapped, using this bind's position, and
                    // passes that position on to the next screen.
                    contactLayoutClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context, AddChatViewActivity.class);
                            intent.putExtra("otherUserID",arrayList.get(position).getUser_id());
                            intent.putExtra("position",position);
                            context.startActivity(intent);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Empty text restores the full list; otherwise keeps names containing the text, ignoring case,
     * in their original order, then redraws every row.
     */
    public void filterList(String filterText) {
        filterTXT = filterText;
        arrayList.clear();
        if (filterText.length() == 0) {
            arrayList.addAll(filterArrayList);
        } else {
            for (DataModel wp : filterArrayList) {
                if (wp.getDisplay_name().toLowerCase().contains(filterTXT.toLowerCase())) {
                    arrayList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    class SubAdapter extends RecyclerView.ViewHolder {
        SubAdapter(View itemView) {
            super(itemView);
        }
    }
}
