/*
 * Lets the signed-in user edit a profile kept in shared preferences and send it to the server.
 * onCreate finds the views, fills them from preferences through setData, and wires the click
 * handlers. The picture opens a camera or gallery chooser whose result arrives in
 * onActivityResult. The location field opens a searchable country list, and the birthday opens a
 * spinner date picker that calls back onDateSet. The gender and encImage fields carry the user's
 * choices between these steps until update runs putData, whose handler from getDataHandler saves
 * the server's reply and closes the screen on success.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.FilePath;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.SollaNix.FlirtChat.Match.Singles.Utils.ProfileCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UpdateProfileActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    ImageView back_click,user_profile,maleImg,femaleImg,closeLayout;
    EditText user_name,user_email,user_phoneNumber;
    TextView maleTxt,femaleTxt,user_birthday,user_location;
    /**
     * gender holds "1" for male or "2" for female; encImage starts as the saved profile_image
     * value and becomes a local file path after a new pick; response keeps the last raw server
     * reply.
     */
    String gender,encImage,response = "";
    LinearLayout user_male,user_female,update_btn;
    FloatingActionButton fab_camera, fab_gallery;
    /**
     * File URI of the resized camera photo, used only to redisplay it in user_profile.
     */
    Uri imageUri;
    /**
     * Built once in onCreate and reused each time the picture is tapped.
     */
    Dialog chooseDialog;
    Animation zoomInAnimation,zoomOutAnimation;
    /**
     * Created anew on each update press and dismissed by the response handler or by putData's
     * catch block.
     */
    ProgressDialog putDataProgress;
    /**
     * Recreated by getDataHandler before each request; it is built on the main thread, so its
     * callback runs there and may touch views.
     */
    Handler handlerPost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

        user_profile = findViewById(R.id.user_profile);
        maleImg = findViewById(R.id.maleImg);
        femaleImg = findViewById(R.id.femaleImg);
        back_click = findViewById(R.id.back_click);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.user_email);
        user_phoneNumber = findViewById(R.id.user_phoneNumber);
        maleTxt = findViewById(R.id.maleTxt);
        femaleTxt = findViewById(R.id.femaleTxt);
        user_birthday = findViewById(R.id.user_birthday);
        user_location = findViewById(R.id.user_location);
        user_male = findViewById(R.id.user_male);
        user_female = findViewById(R.id.user_female);
        update_btn = findViewById(R.id.update_btn);
        // Must run after every view above is found, since it writes into them and calls setGender.
        setData();


        chooseDialog = new Dialog(this);
        chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the chooser closes only through closeLayout or one of its two
        // buttons.
        chooseDialog.setCancelable(false);
        chooseDialog.setContentView(R.layout.dialog_choose_image);
        chooseDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        closeLayout = chooseDialog.findViewById(R.id.closeLayout);
        fab_camera = chooseDialog.findViewById(R.id.fab_camera);
        fab_gallery = chooseDialog.findViewById(R.id.fab_gallery);

        user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.show();
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
            }
        });

        fab_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.dismiss();

                // The camera always writes to the single path Constant.pathImage; any earlier file
                // there is removed before the capture starts.
                final File file = new File(Constant.pathImage);

                if (file.exists())
                    file.delete();

                // The camera app is handed a content URI from the app's FileProvider rather than a
                // raw file path, and the flag grants it read access to that URI.
                Uri imageuri = FileProvider.getUriForFile(UpdateProfileActivity.this, "com.SollaNix.FlirtChat.Match.Singles.provider", file);

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
                // Request code 500 marks a camera result; onActivityResult checks for it first and
                // treats any other result that carries data as a gallery pick.
                startActivityForResult(openCameraIntent, 500);
            }
        });

        fab_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.dismiss();

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // Request code 100 is not tested by name: every non-500 result with data goes
                // through the gallery branch.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
            }
        });

        user_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCountry();
            }
        });

        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        user_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gender codes are strings, "1" here and "2" for female; setGender redraws the
                // highlight.
                gender = "1";
                setGender();
            }
        });

        user_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "2";
                setGender();
            }
        });

        user_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default date and the latest selectable date are both exactly 18 years before
                // today, so a user under 18 cannot pick a birthday; the earliest allowed is 1
                // January 1960, since month 0 is January.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -18);
                new SpinnerDatePickerDialogBuilder()
                        .context(UpdateProfileActivity.this)
                        .callback(UpdateProfileActivity.this)
                        .showTitle(true)
                        .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .maxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .minDate(1960, 0, 1)
                        .build()
                        .show();
            }
        });

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable and is dismissed by the response handler (or when
                // the request cannot be built), so the user cannot press update again while a
                // request is in flight.
                putDataProgress = new ProgressDialog(UpdateProfileActivity.this);
                putDataProgress.setTitle("Please wait");
                putDataProgress.setMessage("Updating...");
                putDataProgress.setCancelable(false);
                putDataProgress.show();
                putData();
            }
        });
    }

    /**
     * Copies the saved profile from preferences into the form and keeps the saved gender and image
     * value in fields for later comparison. The cursor is placed at the end of the name. If Glide
     * cannot load the saved image, a drawable built by ProfileCreator from the name split on
     * spaces is shown instead, so the name must be set before that step.
     */
    private void setData(){
        user_name.setText(PreferanceManager.getFromUserDefaults(this,"valid_display_nmae"));
        user_location.setText(PreferanceManager.getFromUserDefaults(this,"valid_location"));
        user_email.setText(PreferanceManager.getFromUserDefaults(this,"valid_email"));
        user_phoneNumber.setText(PreferanceManager.getFromUserDefaults(this,"valid_number"));
        user_birthday.setText(PreferanceManager.getFromUserDefaults(this,"valid_birthday"));
        user_location.setText(PreferanceManager.getFromUserDefaults(this,"valid_location"));
        gender = PreferanceManager.getFromUserDefaults(this,"valid_gender");
        encImage = PreferanceManager.getFromUserDefaults(this,"profile_image");

        int cursorPosition = user_name.getText().length();
        user_name.setSelection(cursorPosition);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(new ProfileCreator().setProfileTile(user_name.getText().toString().split(" "),0,this));
        Glide.with(this).load(encImage).apply(requestOptions).into(user_profile);

        setGender();
    }

    /**
     * Handles both picture sources. Any exception in either branch is caught and printed; because
     * encImage is assigned last in each branch, a failure leaves it at its previous value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 500) {
                // imageUri is a plain file URI for Glide, while myUri goes through the
                // FileProvider so the content resolver can decode the photo.
                imageUri = Uri.fromFile(new File(Constant.pathImage));


                Uri myUri = FileProvider.getUriForFile(this, "com.SollaNix.FlirtChat.Match.Singles.provider", new File(Constant.pathImage));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),myUri);

                // scale the photo down to fit within 300x300
                float widthScale = 300.0F / (float) bitmap.getWidth();
                float heightScale = 300.0F / (float) bitmap.getHeight();
                // The smaller ratio keeps the aspect ratio: a 1200x900 photo gives 0.25 and 0.333,
                // so 0.25 wins and the result is 300x225. A photo smaller than 300 on both sides
                // gets a ratio above 1 and is enlarged.
                float resizeScale = Math.min(widthScale, heightScale);
                int newWidth = Math.round(resizeScale * bitmap.getWidth());
                int newHeight = Math.round(resizeScale * bitmap.getHeight());

                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                File file = new File(Constant.pathImage);

                // The parent directory is created if missing and the full-size capture is deleted,
                // so the resized copy replaces it at the same path.
                File directory = new File(file.getParent());
                if (!directory.exists())
                    new File(file.getParent()).mkdirs();

                if (file.exists())
                    file.delete();


                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument 50 does not change the output.
                    resizeBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestOptions requestOptions = new RequestOptions();
                // Both caches are skipped because every capture reuses the same path; a cached
                // entry for that path would show an earlier photo.
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                requestOptions.skipMemoryCache(true);

                Glide.with(this).load(imageUri).apply(requestOptions).into(user_profile);

                // Pointing encImage at the local file makes putData attach it, as long as it
                // differs from the saved profile_image value.
                encImage = Constant.pathImage;

            } else if (data != null) {

                // FilePath.getPath turns the picked content URI into a file path; a null path
                // makes new String throw, which the outer catch prints, leaving the picture and
                // encImage unchanged.
                String path = FilePath.getPath(this, data.getData());
                assert path != null;
                String newPath = new String(path);
                RequestOptions requestOptions = new RequestOptions();
                // The camera icon appears if the file cannot be loaded, but encImage is still set
                // to the path.
                requestOptions.error(R.drawable.ic_camera);

                Glide.with(this).load(newPath).apply(requestOptions).into(user_profile);

                encImage = newPath;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the chosen gender in black and greys the other. Only "1" selects male; any other
     * value, including "2", highlights female. gender must not be null, because equals is called
     * on it.
     */
    public void setGender()
    {
        if(gender.equals("1")) {
            maleImg.setColorFilter(getResources().getColor(R.color.colorBlack));
            maleTxt.setTextColor(getResources().getColor(R.color.colorBlack));
            femaleImg.setColorFilter(getResources().getColor(R.color.colorLightGray));
            femaleTxt.setTextColor(getResources().getColor(R.color.colorLightGray));
        }
        else {
            femaleImg.setColorFilter(getResources().getColor(R.color.colorBlack));
            femaleTxt.setTextColor(getResources().getColor(R.color.colorBlack));
            maleImg.setColorFilter(getResources().getColor(R.color.colorLightGray));
            maleTxt.setTextColor(getResources().getColor(R.color.colorLightGray));
        }

    }

    /**
     * Builds a sorted list of distinct, non-blank country names from the platform's available
     * locales, in the device's display language, and shows it in a non-cancelable dialog. Tapping
     * a row writes its text into user_location; typing in the search box narrows the list.
     */
    public void getCountry()
    {
        Locale[] locales = Locale.getAvailableLocales();
        final ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            // Language-only locales have a blank country, and many locales share one, so blanks
            // are skipped and repeats are caught with contains.
            if (country.trim().length()>0 && !countries.contains(country)) {
                countries.add(country);
            }
        }

        Collections.sort(countries);


        final Dialog dialog = new Dialog(UpdateProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_country);
        ImageView close_click = dialog.findViewById(R.id.close_click);
        ListView country_listView = dialog.findViewById(R.id.country_listView);
        EditText searchCountry = dialog.findViewById(R.id.searchCountry);

        // The adapter holds the countries list itself, so the filter below edits that list in
        // place and then notifies the adapter.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(UpdateProfileActivity.this,R.layout.item_country, countries);
        country_listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // newSearch is a fixed copy of the full list; each keystroke rebuilds countries from it,
        // so deleting characters brings earlier matches back. Matching is a case-insensitive
        // substring test: typing "LAND" keeps every name containing "land" in any case.
        final ArrayList<String> newSearch = new ArrayList<>(countries);
        // filter the country list by the search text
        searchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countries.clear();
                if (s.length() == 0) {
                    countries.addAll(newSearch);
                } else {
                    for (String wp : newSearch) {
                        if (wp.toLowerCase().contains(s.toString().toLowerCase())) {
                            countries.add(wp);
                        }
                    }
                }
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // listview on item click
        country_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View view1, int i, long l) {
                // The name is read from the tapped row's view rather than by position, so it
                // matches the filtered list that is on screen.
                TextView country_name = view1.findViewById(R.id.country_name);

                user_location.setText(country_name.getText().toString());
                dialog.dismiss();

            }
        });
        // dialog close button click
        close_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // to put data
    public void putData () {
        // Sends the form fields with the stored user_id and user_token to the update endpoint. If
        // building the request throws, the progress dialog is closed and a failure snackbar is
        // shown.
        try {

            RequestParams params = new RequestParams();

            // user data to put on server
            params.put("user_id", PreferanceManager.getFromUserDefaults(this,"user_id"));
            params.put("user_token", PreferanceManager.getFromUserDefaults(this,"user_token"));
            params.put("display_name",user_name.getText().toString());
            params.put("email",user_email.getText().toString());
            params.put("dob",user_birthday.getText().toString());
            params.put("m_no",user_phoneNumber.getText().toString());
            params.put("location",user_location.getText().toString());
            params.put("gender",gender);
            // The picture is attached only after a new pick changes encImage. RequestParams.put
            // with a File sends it as a multipart upload and throws FileNotFoundException for a
            // missing file, which lands in the catch below.
            if(!encImage.equals(PreferanceManager.getFromUserDefaults(this,"profile_image")))
                params.put("profile_pic",new File(encImage));

            // handler that receives the server response
            getDataHandler();
            new AsyncHttpResponseData(UpdateProfileActivity.this,Constant.Base_url + Constant.update_my_profile,params,handlerPost);
        } catch (Exception e) {
            e.printStackTrace();
            putDataProgress.dismiss();
            Snackbar.make(back_click,"Updating Fail. Please try again !",Snackbar.LENGTH_SHORT).show();
        }
    }

    /***
     * Handler for getting server response
     */
    private void getDataHandler() {

        // Reads msg.obj as text: "Error" in any letter case means the request failed. Anything
        // else is parsed as JSON, and status_code "1" means success. On success each returned
        // field, including the user_token and the server's profile_pic URL, replaces the saved
        // value and the screen closes. Parse errors and missing keys are only logged.
        handlerPost = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                try {
                    // dismiss progress dialog
                    putDataProgress.dismiss();

                    response = msg.obj.toString();

                    // "Error" means the request failed
                    if(!response.equalsIgnoreCase("Error"))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("status_code").equals("1")){

                            // These keys are the ones setData reads, so reopening this screen
                            // shows the values the server returned.
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "user_id", jsonObject.getString("user_id"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_email", jsonObject.getString("email"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_display_nmae", jsonObject.getString("display_name"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_gender", jsonObject.getString("gender"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "profile_image", jsonObject.getString("profile_pic"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_birthday", jsonObject.getString("dob"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_number", jsonObject.getString("m_no"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "valid_location", jsonObject.getString("location"));
                            PreferanceManager.saveToUserDefaults(UpdateProfileActivity.this, "user_token", jsonObject.getString("user_token"));

                            Snackbar.make(back_click,"Successfully updated !",Snackbar.LENGTH_SHORT).show();
                            finish();

                        }else{

                            Snackbar.make(back_click,"Updating Fail. Please try again !",Snackbar.LENGTH_SHORT).show();
                        }
                    }else {

                        Snackbar.make(back_click,"Updating Fail. Please try again !",Snackbar.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Log.e("Error==>", e.getMessage());
                }
                // Returning true marks the message as handled.
                return true;

            }
        });
    }

    /**
     * Writes the picked date as day-month-year without zero padding; monthOfYear is zero-based, so
     * month index 2 and day 5 show as 5-3 followed by the year. putData sends this text as dob.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        user_birthday.setText(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);

    }

}
