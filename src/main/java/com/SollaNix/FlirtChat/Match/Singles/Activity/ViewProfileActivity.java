/*
 * Shows another user's profile read-only, using only Intent extras: the name, an optional country
 * line, a gender letter with an optional age, and a picture loaded by Glide with a ProfileCreator
 * tile as fallback. The back button calls GoogleAds.interstitialAds(1) before going back.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.admodule.caller.GoogleAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ViewProfileActivity extends AppCompatActivity {

    ImageView back_click,user_profile;
    TextView user_name,user_gender_age,user_country;
    /**
     * age stays empty unless a usable age extra is present; gender is always set in onCreate.
     */
    String gender,age = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        back_click = findViewById(R.id.back_click);
        user_profile = findViewById(R.id.user_profile);
        user_name = findViewById(R.id.user_name);
        user_gender_age = findViewById(R.id.user_gender_age);
        user_country = findViewById(R.id.user_country);

        user_name.setText(getIntent().getStringExtra("userName"));
        if(getIntent().getStringExtra("userCountry") != null)
            user_country.setText("Lives in "+getIntent().getStringExtra("userCountry"));
        // Only "1" shows M and every other value shows F. The userGender and userAge extras must
        // be present, because equals is called on them.
        if(getIntent().getStringExtra("userGender").equals("1"))
            gender = "M";
        else
            gender = "F";

        // An age sent as the literal text "null" counts as missing; otherwise the line reads like
        // M | 25.
        if(!getIntent().getStringExtra("userAge").equals("null"))
            age = " | "+getIntent().getStringExtra("userAge");
        user_gender_age.setText(gender+age);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        // The fallback tile is built from the displayed name split on spaces, so the name must be
        // set before this step.
        requestOptions.error(new ProfileCreator().setProfileTile(user_name.getText().toString().split(" "),0,this));
        Glide.with(this).load(getIntent().getStringExtra("userProfile")).apply(requestOptions).into(user_profile);

        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAds.interstitialAds(1);
                onBackPressed();
            }
        });
    }
}
