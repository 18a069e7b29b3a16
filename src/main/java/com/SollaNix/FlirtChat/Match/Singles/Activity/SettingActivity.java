/*
 * Settings screen that shows the signed-in user's name and picture from stored preferences and
 * sends taps to the block list, profile editing, friend, post and request lists, a chat wallpaper
 * picker, and logout. onCreate inflates the layout and calls inti to bind every view and listener.
 * onResume then refreshes the name and picture each time the screen comes back, so values changed
 * in preferences while another screen was open show up on return. The wallpaper row starts a
 * system image picker, and its reply arrives in onActivityResult, where the chosen file path is
 * stored under "chat_wallpaper".
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.FilePath;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class SettingActivity extends AppCompatActivity
{
    LinearLayout blocklist_click;
    LinearLayout requestlist_click;
    ImageView back_click,user_profile;
    TextView user_name;
    LinearLayout logout_click,totFriend_click,totPost_click,chatWallpaper_click;
    RelativeLayout update_click;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Raised on every creation of this screen; nothing in this class lowers it again.
        Constant.settingMessageRefresh=true;
        // Views must be bound here, because onResume runs after onCreate and reads user_name and
        // user_profile straight away.
        inti();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume rather than once in onCreate, so a name stored while another
        // screen was open shows up here.
        user_name.setText(PreferanceManager.getFromUserDefaults(SettingActivity.this, "valid_display_nmae"));
        // Glide keeps every variant of the picture on disk. When the stored picture is empty or
        // fails to load, it shows the error drawable that ProfileCreator builds from the display
        // name's space-separated words. That drawable is built on every resume before the load
        // starts, and it uses the name text set on the line above, so the two lines must keep this
        // order.
        Glide.with(this).load(PreferanceManager.getFromUserDefaults(SettingActivity.this,"profile_image"))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(new ProfileCreator().setProfileTile(user_name.getText().toString().split(" "),0,SettingActivity.this))
                ).into(user_profile);
    }

    @SuppressLint("WrongViewCast")
    public void inti()
    {
        user_name=findViewById(R.id.user_name);
        back_click=findViewById(R.id.back_click);
        user_profile=findViewById(R.id.user_profile);
        logout_click=findViewById(R.id.logout_click);
        totFriend_click=findViewById(R.id.totFriend_click);
        totPost_click=findViewById(R.id.totPost_click);
        chatWallpaper_click=findViewById(R.id.chatWallpaper_click);
        update_click=findViewById(R.id.update_click);
        blocklist_click=findViewById(R.id.blocklist_click);
        requestlist_click=findViewById(R.id.requestlist_click);

        // Back only finishes this screen and returns to whatever opened it.
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blocklist_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this,BlockListActivity.class));
            }
        });

        update_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this,UpdateProfileActivity.class));
            }
        });

        totFriend_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent( SettingActivity.this,TotalFriendListActivity.class));
            }
        });

        totPost_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent( SettingActivity.this,TotalPostActivity.class));
            }
        });

        requestlist_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent( SettingActivity.this,TotalRequestListActivity.class));
            }
        });

        chatWallpaper_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for any image type through the system chooser. 100 is the request code, but
                // onActivityResult does not compare against it, so this is the only call here that
                // may start an activity for a result.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"),100);
            }
        });

        // Logout blanks each stored account value with an empty string instead of removing the
        // key, then opens the login screen in a cleared task, so the old user's main screen (and
        // its socket) closes with this one.
        logout_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each key is overwritten with "" rather than removed, so later reads of these
                // keys get an empty string.
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "login_type", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "user_id", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_email", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_display_nmae", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_gender", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "profile_image", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_birthday", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_number", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "valid_location", "");
                PreferanceManager.saveToUserDefaults(SettingActivity.this, "user_token", "");
                startActivity(new Intent(SettingActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with data stores the picked image's path and confirms with a snackbar. If
        // FilePath throws, the trace is printed and no message appears. Cancel shows its own
        // snackbar, and any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // The stored value is whatever path FilePath derives from the returned content
                    // Uri, not the Uri itself.
                    PreferanceManager.saveToUserDefaults(this, "chat_wallpaper", FilePath.getPath(this,data.getData()));
                    Snackbar.make(back_click,"Updated !",Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Snackbar.make(back_click,"Cancelled !",Snackbar.LENGTH_SHORT).show();
        }
    }
}
