/*
 * Shows other members as a two-column grid that loads page by page from a server, with a filter
 * dialog to narrow the results. When Done is pressed, the filter choices (gender, age range,
 * country, and which listing endpoint to call) are written to PreferanceManager, and putData reads
 * them back from there, so preferences are the only channel between the dialog and the request.
 * Each request gets a fresh Handler. Its reply parses the members into arrayList, hands the list
 * to ContactAdapter and advances the page counter. The refresh flag marks a request in flight:
 * reloads set it and reset the page to 1, scrolling to the end starts a request only while it is
 * clear, and every reply clears it.
 */
package com.SollaNix.FlirtChat.Match.Singles.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Adapter.ContactAdapter;
import com.SollaNix.FlirtChat.Match.Singles.Model.DataModel;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that pulling down on the swipe layout calls onRefresh, which
 * reloads from page one.
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class ContactFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View view;
    GridLayoutManager manager;
    RecyclerView contact_user_recycler;
    ContactAdapter contactAdapter;

    ImageView fab_filter;

    // Page number sent as page_no with the next request. It starts at 1, and every reload (first
    // load, Done, pull to refresh, onResume) sets it back to 1.
    private int position = 1;
    // Receives the reply to the most recent request; putData replaces it through getDataHandler
    // each time it runs.
    private Handler handlerPost;
    // Every member loaded for the current listing so far. Each page is appended, and reloads swap
    // in a new empty list rather than clearing this one.
    ArrayList<DataModel> arrayList;
    // Raw text of the last reply, compared case-insensitively with Error to detect a failed call
    // before any JSON parsing.
    String response = "";
    // Both are filled by the scroll listener on each scroll event and are read only there.
    private int totalItemCount;
    private int lastVisibleItem = 1;
    SwipeRefreshLayout swipeRefreshLayout;
    // url is the endpoint name appended to Constant.Base_url: contact_all_chat, contact_new_chat
    // or contact_online_chat. It is also the value Done saves as filter_user.
    String user_id, user_token, url;
    // True while a request is in flight. The scroll listener starts no new page while it is set,
    // and the reply handler parses data only when it is set and clears it after any reply.
    boolean refresh = false;

    LinearLayout noItemFoundLayout, male_layout, female_layout;
    ImageView noChatFound;

    //Filter Dialog...
    private Dialog filterDialog;
    RelativeLayout location_layout;
    TextView filter_location, leftValueSeek, rightValueSeek;
    ImageView iv_close, filter_maleImage, filter_femaleImage;
    TextView filter_doneTxt, filter_maleTxt, filter_femaleTxt;
    TextView newuser_layout, alluser_layout, onlineuser_layout;

    // 0 = Gray (not selected)
    // 1 = male selected, 2 = female selected (Purple)
    int checkMale = 0, checkFemale = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        fab_filter = view.findViewById(R.id.fab_filter);
        noItemFoundLayout = view.findViewById(R.id.noItemFound);
        noChatFound = view.findViewById(R.id.noChatFound);
        // Loads the no_member_found drawable into noChatFound through Glide, caching both the
        // source and the decoded result on disk.
        Glide.with(getActivity()).load(R.drawable.no_member_found).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(noChatFound);

        arrayList = new ArrayList<>();

        contact_user_recycler = view.findViewById(R.id.contact_user_recycler);
        // Two columns per row. The scroll listener asks this manager for the item count and the
        // last visible position.
        manager = new GridLayoutManager(getContext(), 2);
        contact_user_recycler.setLayoutManager(manager);
        contactAdapter = new ContactAdapter(getContext());
        contact_user_recycler.setAdapter(contactAdapter);

        // Credentials are read once per view creation and sent with every page request.
        user_id = PreferanceManager.getFromUserDefaults(getContext(), "user_id");
        user_token = PreferanceManager.getFromUserDefaults(getContext(), "user_token");

        contact_user_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();

                // No new page is requested while one is in flight, so a burst of scroll events at
                // the end of the grid starts only one request; refresh is set before putData runs.
                if (!refresh) {
                    // With 20 items the last index is 19, so a last visible position of 19 meets
                    // 19 <= 19 and asks for the next page; a last visible position of 17 does not.
                    if (totalItemCount - 1 <= lastVisibleItem) {
                        swipeRefreshLayout.setRefreshing(true);
                        refresh = true;
                        putData(); // call put Data
                    }
                }
            }
        });

        //Filter Dialog...
        filterDialog = new Dialog(getContext());
        // The filter dialog is built once per view and reused each time the filter button is
        // pressed, so its widgets keep the last choices between openings.
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_filter);
        male_layout = filterDialog.findViewById(R.id.male_layout);
        female_layout = filterDialog.findViewById(R.id.female_layout);
        location_layout = filterDialog.findViewById(R.id.location_layout);
        // Read only through its listener, which copies both ends into leftValueSeek and
        // rightValueSeek; Done saves those texts, not the seek bar itself.
        CrystalRangeSeekbar ageRangeSeekbar = filterDialog.findViewById(R.id.ageRangeSeekbar);
        filter_location = filterDialog.findViewById(R.id.filter_location);
        leftValueSeek = filterDialog.findViewById(R.id.leftValueSeek);
        rightValueSeek = filterDialog.findViewById(R.id.rightValueSeek);
        iv_close = filterDialog.findViewById(R.id.iv_close);
        filter_doneTxt = filterDialog.findViewById(R.id.filter_doneTxt);
        filter_femaleImage = filterDialog.findViewById(R.id.filter_femaleImage);
        filter_maleImage = filterDialog.findViewById(R.id.filter_maleImage);
        filter_femaleTxt = filterDialog.findViewById(R.id.filter_femaleTxt);
        filter_maleTxt = filterDialog.findViewById(R.id.filter_maleTxt);
        newuser_layout = filterDialog.findViewById(R.id.new_layout);
        alluser_layout = filterDialog.findViewById(R.id.all_layout);
        onlineuser_layout = filterDialog.findViewById(R.id.online_layout);

        // Done saves the dialog state to preferences and then reloads from page one; the filters
        // reach putData only through these saved values.
        filter_doneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
                // Age ends are saved as the displayed text; putData turns an empty one into null.
                PreferanceManager.saveToUserDefaults(getContext(), "filter_age_from", leftValueSeek.getText().toString());
                PreferanceManager.saveToUserDefaults(getContext(), "filter_age_to", rightValueSeek.getText().toString());
                // All is stored as an empty location, which putData turns into null.
                if (filter_location.getText().toString().equals("All")) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_location", "");
                } else {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_location", filter_location.getText().toString());
                }

                // Both selected gives an empty gender, male only gives 1, and female only gives 2.
                // If neither is selected, the saved gender is left as it was; this can only happen
                // before any toggle has been clicked, because the toggles keep at least one
                // selected after a click.
                if (checkMale == 1 && checkFemale == 2) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_gender", "");
                } else if (checkMale == 1) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_gender", "1");
                } else if (checkFemale == 2) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_gender", "2");
                }

                // The chosen listing is stored so the next view creation starts on the same
                // endpoint.
                if (url.equals("contact_all_chat")) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_user", "contact_all_chat");
                } else if (url.equals("contact_new_chat")) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_user", "contact_new_chat");
                } else if (url.equals("contact_online_chat")) {
                    PreferanceManager.saveToUserDefaults(getContext(), "filter_user", "contact_online_chat");
                }

                // A new list and page 1 discard the members loaded so far. Setting refresh lets
                // this reply be parsed even if an earlier request had not finished.
                swipeRefreshLayout.setRefreshing(true);
                refresh = true;
                arrayList = new ArrayList<>();
                position = 1;
                putData(); // call put Data
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });

        // Restores the listing from the saved filter_user: an empty value or contact_all_chat
        // gives the all endpoint, and the new or online values give theirs. This must run before
        // setUserLike, which reads url.
        if (PreferanceManager.getFromUserDefaults(getContext(), "filter_user").equals("contact_all_chat")) {
            url = "contact_all_chat";
        } else if (!PreferanceManager.getFromUserDefaults(getContext(), "filter_user").equals("")) {
            if (PreferanceManager.getFromUserDefaults(getContext(), "filter_user").equals("contact_new_chat")) {
                url = "contact_new_chat";
            } else if (PreferanceManager.getFromUserDefaults(getContext(), "filter_user").equals("contact_online_chat")) {
                url = "contact_online_chat";
            }
        } else {
            url = "contact_all_chat";
        }

        setUserLike();

        // Restores the gender toggles: an empty saved value selects both, 1 selects male and 2
        // selects female. Any other saved value leaves both unselected.
        if (PreferanceManager.getFromUserDefaults(getContext(), "filter_gender").equals("")) {
            checkMale = 1;
            checkFemale = 2;
            setGenderMale(true);
            setGenderFemale(true);
        } else {
            if (PreferanceManager.getFromUserDefaults(getContext(), "filter_gender").equals("1")) {
                checkMale = 1;
                setGenderMale(true);
            } else if (PreferanceManager.getFromUserDefaults(getContext(), "filter_gender").equals("2")) {
                checkFemale = 2;
                setGenderFemale(true);
            }
        }
        // Saves the location text the dialog starts with, with All becoming empty, so the first
        // load below filters by what the dialog shows and not by a location saved in an earlier
        // session.
        if (filter_location.getText().toString().equals("All")) {
            PreferanceManager.saveToUserDefaults(getContext(), "filter_location", "");
        } else {
            PreferanceManager.saveToUserDefaults(getContext(), "filter_location", filter_location.getText().toString());
        }

        // The seek bar reports both ends on each change. Here they are only displayed; they become
        // filter values when Done is pressed.
        ageRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                leftValueSeek.setText(String.valueOf(minValue));
                rightValueSeek.setText(String.valueOf(maxValue));
            }
        });

        // Clicking toggles male. setGenderMale(false) keeps male selected when female is not, so
        // after a click the two can't both be unselected.
        male_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkMale == 0) {
                    setGenderMale(true);
                } else {
                    setGenderMale(false);
                }
            }
        });

        female_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFemale == 0) {
                    setGenderFemale(true);
                } else {
                    setGenderFemale(false);
                }
            }
        });

        // Opens a new country picker each time. The choice only lands in filter_location's text
        // until Done saves it.
        location_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCountry();
            }
        });

        // The three listing buttons change url and the highlighted button together; nothing is
        // saved or loaded until Done.
        alluser_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url = "contact_all_chat";
                setUserLike();
            }
        });

        newuser_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url = "contact_new_chat";
                setUserLike();
            }
        });

        onlineuser_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                url = "contact_online_chat";
                setUserLike();
            }
        });

        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.show();
            }
        });

        // Assigned before the first load because the reply handler, the scroll listener and Done
        // all use it.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // First load of page one. refresh is set so that the reply is parsed.
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        refresh = true;
        putData(); // call put Data

        return view;
    }

    // Gives the button for the current url the btn_radius background and the other two
    // btn_radius_deselect. Any other url value changes nothing.
    public void setUserLike() {
        if (url.equals("contact_all_chat")) {
            alluser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius));
            newuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
            onlineuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
        } else if (url.equals("contact_new_chat")) {
            alluser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
            newuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius));
            onlineuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
        } else if (url.equals("contact_online_chat")) {
            alluser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
            newuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius_deselect));
            onlineuser_layout.setBackground(getContext().getResources().getDrawable(R.drawable.btn_radius));
        }
    }

    // Selecting always marks male (checkMale 1, purple). Deselecting turns it gray and 0 only when
    // female is selected; otherwise male stays purple and 1. Example: with both selected, tapping
    // male leaves female only; tapping female then changes nothing, because male is already 0.
    public void setGenderMale(boolean hasCheck) {
        //for gender
        if (hasCheck) {
            filter_maleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.MULTIPLY);
            filter_maleTxt.setTextColor(getContext().getResources().getColor(R.color.colorPurple));
            checkMale = 1;
        } else {
            if (checkFemale == 0) {
                filter_maleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.MULTIPLY);
                filter_maleTxt.setTextColor(getContext().getResources().getColor(R.color.colorPurple));
                checkMale = 1;
            } else {
                filter_maleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGray), android.graphics.PorterDuff.Mode.MULTIPLY);
                filter_maleTxt.setTextColor(getContext().getResources().getColor(R.color.colorGray));
                checkMale = 0;
            }
        }
    }

    // Mirror of setGenderMale, using 2 for selected. Deselecting turns female gray only while male
    // is selected.
    public void setGenderFemale(boolean hasCheck) {
        //for gender
        if (hasCheck) {
            filter_femaleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.MULTIPLY);
            filter_femaleTxt.setTextColor(getContext().getResources().getColor(R.color.colorPurple));
            checkFemale = 2;
        } else {
            if (checkMale == 0) {
                filter_femaleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPurple), android.graphics.PorterDuff.Mode.MULTIPLY);
                filter_femaleTxt.setTextColor(getContext().getResources().getColor(R.color.colorPurple));
                checkFemale = 2;
            } else {
                filter_femaleImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGray), android.graphics.PorterDuff.Mode.MULTIPLY);
                filter_femaleTxt.setTextColor(getContext().getResources().getColor(R.color.colorGray));
                checkFemale = 0;
            }
        }
    }

    //Set Country...
    EditText filter_searchCountry;

    // Builds the country list from the display names of every locale the runtime knows, skipping
    // blanks and repeats, sorts it and puts All first. It then opens a picker that filters the
    // list as the user types and writes the chosen row into filter_location.
    public void getCountry() {
        ArrayList<String> countries;
        Locale[] locales = Locale.getAvailableLocales();
        countries = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            // Many locales share a country, and language-only locales have an empty country name,
            // so both checks are needed to keep exactly one entry per country.
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        // All is added after sorting so it stays at the top instead of landing among the names
        // starting with A.
        countries.add(0, "All");

        //Open Dialog...
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: back and outside taps don't close it, so only the close icon or picking
        // a country does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_country);
        ImageView close_click = dialog.findViewById(R.id.close_click);
        final ListView country_listView = dialog.findViewById(R.id.country_listView);
        filter_searchCountry = dialog.findViewById(R.id.searchCountry);

        //Set Data by Adapter...
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_country, countries);
        country_listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // A copy of the full list. The adapter stays bound to countries, which the search rebuilds
        // in place from this copy.
        final ArrayList<String> finalList = new ArrayList<String>(countries);

        //Search...
        filter_searchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match: typing an keeps entries such as France and
                // Germany. An empty box brings back the full list including All, and All stays
                // only when the query is part of it.
                countries.clear();
                if (s.length() == 0) {
                    countries.addAll(finalList);
                } else {
                    for (String finalCountry : finalList) {
                        if (finalCountry.toLowerCase().contains(s.toString().toLowerCase())) {
                            countries.add(finalCountry);
                        }
                    }
                }
                // The adapter was built on countries itself, so refilling that list and notifying
                // is enough to redraw the rows.
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        country_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the name from the tapped row's own view, not by index, so it takes exactly
                // what the filtered list shows.
                TextView country_name = view.findViewById(R.id.country_name);
                filter_location.setText(country_name.getText().toString());
                dialog.dismiss();
            }
        });

        close_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Call Webservice
    public void putData() {
        // Reads the saved filters, turns empty values into null, and posts them with the
        // credentials and page number to Base_url plus url. Callers that start over must set
        // refresh and reset position and arrayList before calling.
        try {
            String gender = PreferanceManager.getFromUserDefaults(getContext(), "filter_gender");
            String age_from = PreferanceManager.getFromUserDefaults(getContext(), "filter_age_from");
            String age_to = PreferanceManager.getFromUserDefaults(getContext(), "filter_age_to");
            String location = PreferanceManager.getFromUserDefaults(getContext(), "filter_location");

            // A gender of 0 is treated the same as an empty value.
            if (gender.equals("0") || gender.equals("")) {
                gender = null;
            }
            if (age_from.equals("")) {
                age_from = null;
            }
            if (age_to.equals("")) {
                age_to = null;
            }
            if (location.equals("")) {
                location = null;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", user_id);
            requestParams.put("user_token", user_token);
            requestParams.put("page_no", String.valueOf(position));
            requestParams.put("gender", gender);
            requestParams.put("age_from", age_from);
            requestParams.put("age_to", age_to);
            requestParams.put("location", location);

            // Replaces handlerPost before it is passed to the request; doing this afterwards would
            // hand the request the previous handler.
            getDataHandler();
            // For example, when the online listing is chosen the address is Base_url followed by
            // contact_online_chat.
            new AsyncHttpResponseData(getContext(), Constant.Base_url + url, requestParams, handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get and Set Response...
    private void getDataHandler() {
        // Built on the calling thread's Looper, which is the main thread for every caller here, so
        // the reply can update views directly.
        handlerPost = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the reply to the latest request counts: a reload or a new filter may start
                // while a page is on its way.
                if (msg.getTarget() != handlerPost) return true;
                try {
                    // Any malformed JSON or missing key in the reply jumps to the catch below.
                    response = msg.obj.toString();
                    if (!response.equalsIgnoreCase("Error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only status_code 1 carries members. Any other status adds nothing and
                        // simply ends the request below.
                        if (jsonObject.getString("status_code").equals("1")) {
                            JSONArray jsonArrayInfo = jsonObject.getJSONArray("info");
                            // A reply that arrives while no request is marked in flight is dropped
                            // without parsing.
                            if (refresh) {
                                refresh = false;
                                for (int i = 0; i < jsonArrayInfo.length(); i++) {
                                    // Each entry must have all nine keys. A missing key throws,
                                    // leaving the members already added from this page in
                                    // arrayList while the page counter stays the same.
                                    JSONObject jsonObject1 = jsonArrayInfo.getJSONObject(i);
                                    DataModel model = new DataModel();
                                    model.setUser_id(jsonObject1.getString("user_id"));
                                    model.setEmail(jsonObject1.getString("email"));
                                    model.setDisplay_name(jsonObject1.getString("display_name"));
                                    model.setGender(jsonObject1.getString("gender"));
                                    model.setDob(jsonObject1.getString("dob"));
                                    model.setProfile_pic(jsonObject1.getString("profile_pic"));
                                    model.setLocation(jsonObject1.getString("location"));
                                    model.setAge(jsonObject1.getString("age"));
                                    model.setIs_friend(jsonObject1.getString("is_freind_accept"));

                                    arrayList.add(model);
                                }
                                // The page counter moves forward only after a page has been
                                // parsed. A failed reply leaves it, so the next scroll asks again.
                                position++;
                                swipeRefreshLayout.setRefreshing(false);
                                // The empty view is shown only when the list has no items at all,
                                // which can only happen on a first page that returned nothing; the
                                // grid is emptied too, so no member of an earlier result stays.
                                if (arrayList.size() == 0) {
                                    noItemFoundLayout.setVisibility(View.VISIBLE);
                                    // The adapter is given the whole list gathered so far, not
                                    // only this page.
                                    contactAdapter.addAll(arrayList);
                                } else {
                                    noItemFoundLayout.setVisibility(View.GONE);
                                    contactAdapter.addAll(arrayList);
                                }
                            }
                        }
                    } else {
                        // A failed call says so; like any other reply it ends the request below.
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(fab_filter, "Problem occurred. Please try again !", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Replies that can't be parsed end here with a shorter message.
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(fab_filter, "Please try again !", Snackbar.LENGTH_SHORT).show();
                }
                // Whatever the reply, the request is over: the spinner stops and a scroll may ask
                // again.
                refresh = false;
                swipeRefreshLayout.setRefreshing(false);
                return true;
            }
        });
    }

    // Pull-down reload from page one with an empty list. The saved filters still apply because
    // putData reads them again.
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        position = 1;
        arrayList = new ArrayList<>();
        refresh = true;
        putData(); // call put Data
    }

    @Override
    public void onResume() {
        super.onResume();
        // Constant.isSendRequest is a shared static flag. It is cleared before reloading, so each
        // time it is set it causes exactly one reload, in the first resume that sees it.
        if (Constant.isSendRequest) {
            Constant.isSendRequest = false;
            swipeRefreshLayout.setRefreshing(true);
            position = 1;
            arrayList = new ArrayList<>();
            refresh = true;
            putData(); // call put Data
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts marked as not visible; the search callback is registered only when a later
        // setUserVisibleHint(true) arrives.
        setUserVisibleHint(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it hands its callback to MainActivity, so search
        // text typed there filters this grid. Becoming hidden does not remove the callback.
        if (isVisibleToUser) {
            MainActivity.setMainSearchViewListener(mainSearchView);
        }
    }

    //Set Search Data OnTextChange
    MainActivity.mainSearchView mainSearchView = new MainActivity.mainSearchView() {
        @Override
        public void onSearch(String newText) {
            // Filtering is left to ContactAdapter. arrayList and the page counter are not touched,
            // so the next page request is unaffected.
            contactAdapter.filterList(newText);
        }
    };
}
