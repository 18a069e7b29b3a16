/*
 * Runs the app's sign-in screen: email and password login, Google and Facebook sign-in, and a
 * profile form that a social sign-in must complete before MainActivity opens. Shared preferences
 * carry the state between launches. Social registration stores loginuser "login" and a logintype,
 * so onCreate reopens the profile form. saveUserInfo clears that marker and stores user_id, so
 * onCreate goes straight to MainActivity. Email login posts to the login endpoint and goes
 * directly to saveUserInfo, while social logins post to the register endpoint and then to
 * personalInfo, whose form upload also ends in saveUserInfo. onActivityResult routes by request
 * code: 0 for Google, 1 for the image picker, and anything else to the Facebook CallbackManager.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SollaNix.FlirtChat.Match.Singles.OTPSmsSender.ForgetPhoneNumberActivity;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.FilePath;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.admodule.ADCaller;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.loopj.android.http.RequestParams;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the login form, as the Google client's connection-failure
 * listener (through enableAutoManage), and as the date picker's callback for the profile form's
 * birth date.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, DatePickerDialog.OnDateSetListener {
    ImageView back_click;
    RelativeLayout btn_login;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it first, so
     * no other screen request may reuse 0.
     */
    private static final int GoogleCode = 0;

    RelativeLayout btn_reg;
    TextView register_click,forget_click;
    EditText login_email,login_pass;
    /**
     * One non-cancelable progress dialog shared by every network flow here; each flow shows it
     * before sending and dismisses it on its reply paths, or saveUserInfo dismisses it.
     */
    ProgressDialog dialog;

    ImageView btnSignIn,facebook_image;
    GoogleApiClient mGoogleApiClient;
    /**
     * Set in putGmailData before the request is queued and read later by that request's getParams,
     * so it must hold a value (empty string at worst) by then.
     */
    String personPhotoUrl;
    RelativeLayout login_form;
    LinearLayout perosnal_layout;

    private LoginButton loginButton;
    /**
     * Created in facebookData; onActivityResult forwards every request code that is neither Google
     * nor the image picker to it, so the Facebook login result reaches the LoginButton callback.
     */
    CallbackManager callbackManager;
    RequestQueue queue; // one for the screen: each new queue starts dispatcher threads that never stop
    /**
     * fbid, fbname and fbimage are filled by the Graph callback just before putFacebookData, whose
     * getParams reads them when Volley builds the body.
     */
    String fbname;
    String fbimage;
    String fbgender;
    String fbid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK and AccountKit are initialised before setContentView because the layout
        // inflates the SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AccountKit.initialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        btn_login=(RelativeLayout)findViewById(R.id.btn_login);
        login_form=(RelativeLayout)findViewById(R.id.login_form);
        perosnal_layout=(LinearLayout)findViewById(R.id.perosnal_layout);
        dialog=new ProgressDialog(this);
        dialog.setTitle("Please Wait");
        dialog.setMessage("Signing...");
        dialog.setCancelable(false);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        try {
            // Three-way start-up routing on stored preferences: a pending social profile
            // (loginuser set) reopens the profile form with the stored login type; a finished
            // login (user_id set) jumps to MainActivity; otherwise the plain login form is wired
            // up.
            if (!PreferanceManager.getFromUserDefaults(this, "loginuser").equals("")) {
                personalInfo(PreferanceManager.getFromUserDefaults(this, "logintype"));
            } else if (!PreferanceManager.getFromUserDefaults(this, "user_id").equals("")) {
                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                finish();
            } else {
                inti();
            }
        }catch (Exception e){}
        // Runs on every start; if any of the three permissions is missing, all three are requested
        // with code 1 and the answer arrives in onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission();
        }

        ADCaller.getInstance().init(this);
    }

    /**
     * Wires the login form. It is called from onCreate's fresh-start branch and again from
     * onRequestPermissionsResult once all permissions are granted, so listeners and the sign-up
     * span are set again on each call.
     */
    public void inti(){
        // Runs first so callbackManager and the LoginButton callback exist before any Facebook
        // result can reach onActivityResult.
        facebookData();
        register_click=(TextView)findViewById(R.id.register_click);
        forget_click=(TextView)findViewById(R.id.forget_click);
        login_email=(EditText)findViewById(R.id.login_email);
        login_pass=(EditText)findViewById(R.id.login_pass);
        btnSignIn=(ImageView)findViewById(R.id.btn_sign_in);
        facebook_image=(ImageView)findViewById(R.id.facebook_image);
        btnSignIn.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        facebook_image.setOnClickListener(this);
        forget_click.setOnClickListener(this);

        SpannableString string = new SpannableString("Not a member? SIGN UP now.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this,RegistrationActivity.class));
                finish();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                ds.setColor(getResources().getColor(R.color.colorBlue));
            }
        };
        // Offsets 14 to 21 (end exclusive) cover "SIGN UP" in "Not a member? SIGN UP now.": "Not a
        // member? " is 14 characters, and "SIGN UP" adds 7. Changing the text means recounting
        // these offsets.
        string.setSpan(clickableSpan, 14, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        register_click.setText(string);
        register_click.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight, so a tap on the span does not paint a coloured selection box
        // behind it.
        register_click.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Acts only on success; a failed or cancelled Google result does nothing and leaves the dialog
     * as it was.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Shows the progress dialog before putGmailData queues the register call; that call's
            // reply paths dismiss it.
            dialog.show();
            putGmailData(acct);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing by request code: 0 is the Google intent, MY_PERMISSIONS_REQUEST_CODE (1) is the
        // image picker from personalInfo, and everything else goes to Facebook's callback manager.
        if (requestCode == GoogleCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else if(requestCode == MY_PERMISSIONS_REQUEST_CODE){
            // data is null when the picker is left without a choice. Otherwise the picked content
            // URI string goes into photo_path, which btn_reg later validates and converts to a
            // file path, and Glide shows it.
            if(data != null) {
                photo_path.setText(data.getData().toString());
                Glide.with(LoginActivity.this).load(photo_path.getText()).into(profile_image);
            }
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Silent sign-in returns at once if Google already holds a cached account; otherwise its
        // result arrives through the callback. Either way a successful result runs putGmailData,
        // so an account still signed in on start is registered again.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Any unresolved Google client connection failure shows this message, whatever its actual
        // cause.
        Snackbar.make(btn_login,"No Internet Connection!",Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The dialog is shown before validation, so each failing check below must dismiss
                // it again.
                dialog.show();
                if(login_email.getText().toString().equals("")){
                    login_email.setError("Please enter name..!");
                    dialog.dismiss();
                }else if(login_pass.getText().toString().equals("")) {
                    login_pass.setError("Please enter password..!");
                    dialog.dismiss();
                }
                else{
                    // Posts email and password to the login endpoint; only this flow passes login
                    // type "1", which makes saveUserInfo read the nested "user_info" object.
                    StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.Base_url + Constant.login,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Status "1" means success, "18" means wrong credentials,
                                        // and any other code is reported as an unknown email. A
                                        // body that is not JSON or lacks status_code ends in the
                                        // catch, which only dismisses the dialog.
                                        switch (jsonObject.getString("status_code")) {
                                            case "1":
                                                saveUserInfo(response,"1");
                                                break;
                                            case "18":
                                                Snackbar.make(btn_login,"Invalid email or password..!",Snackbar.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                break;
                                            default:
                                                Snackbar.make(btn_login,"Email not found please register first",Snackbar.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                break;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dialog.dismiss();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("email", login_email.getText().toString());
                            params.put("password", login_pass.getText().toString());
                            return params;
                        }
                    };
                    // Created lazily and shared by the login, Facebook and Google requests, so the
                    // first network action on the screen creates it.
                    if (queue == null) queue = Volley.newRequestQueue(LoginActivity.this);
                    // Allows one retry; with a backoff multiplier of 1.0 Volley adds the current
                    // timeout to itself, so a first attempt timing out after T milliseconds is
                    // retried with a 2T limit.
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.MY_SOCKET_TIMEOUT_MS,
                            1,
                            1.0f));
                    queue.add(postRequest);
                }
                break;
            case R.id.btn_sign_in:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GoogleCode);
                break;
            case R.id.facebook_image:
                // The custom Facebook image forwards to the SDK's LoginButton, whose registered
                // callback in facebookData handles the outcome.
                loginButton.performClick();
                break;

            case R.id.forget_click:

                // This local dialog shadows the progress-dialog field for the rest of this case,
                // so the dismiss calls below close the chooser popup, not the progress dialog.
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gmail_phone);

                TextView txt_email_click=(TextView)dialog.findViewById(R.id.email_click);
                TextView txt_phone_click=(TextView)dialog.findViewById(R.id.phone_click);

                txt_email_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both choices open the same recovery screen and tell it the channel
                        // through the "via" extra ("email" or "phone"), then close this screen.
                        startActivity(new Intent(LoginActivity.this, ForgetPhoneNumberActivity.class).putExtra("via","email"));
                        finish();
                        dialog.dismiss();
                    }
                });

                txt_phone_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(LoginActivity.this, ForgetPhoneNumberActivity.class).putExtra("via","phone"));
                        finish();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * Profile-form views, bound only when personalInfo runs; before that they are null.
     */
    LinearLayout male_click,female_click;
    ImageView filter_maleImage,filter_femaleImage,profile_image;
    TextView filter_maleTxt,filter_femaleTxt,photo_path;
    EditText txt_Firstname,txt_email,user_phoneNumber;
    EditText txt_date;
    /**
     * Sent as the Facebook gender parameter, so at its initial 0 the value posted is "0".
     */
    int genderType = 0;
    /**
     * name, dob, email and profileImg are filled from the form just before the upload in btn_reg's
     * handler.
     */
    String name = "";
    String dob = "";
    String email = "";
    /**
     * Set to "1" (male) or "2" (female) by the stored value or the gender taps; it stays empty
     * until one of those happens, which btn_reg rejects.
     */
    String gender = "";
    String profileImg = "";
    TextView user_location;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    /**
     * The literal 001 is octal for 1. It is the request code for the image picker started from the
     * profile picture, and onActivityResult matches it.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 001;
    /**
     * Replaces the login form with the profile form, pre-fills it from what social registration
     * stored, and wires its controls. type is the login type ("2" Facebook, "3" Google) passed on
     * to saveUserInfo after a successful upload.
     */
    public void personalInfo(final String type) {
        // Called at the end of a successful social registration while the progress dialog is up,
        // and from onCreate when it is not, so dismissing first covers both cases.
        dialog.dismiss();
        login_form.setVisibility(View.GONE);
        perosnal_layout.setVisibility(View.VISIBLE);
        txt_Firstname=(EditText)findViewById(R.id.first_name);
        txt_date=(EditText)findViewById(R.id.txt_date);
        txt_email=(EditText)findViewById(R.id.txt_email);
        profile_image=(ImageView)findViewById(R.id.profile_image);
        photo_path=(TextView)findViewById(R.id.photo_path);
        btn_reg=(RelativeLayout)findViewById(R.id.btn_reg);
        user_location=(TextView) findViewById(R.id.user_location);
        user_phoneNumber=(EditText) findViewById(R.id.user_phoneNumber);
        male_click = (LinearLayout) findViewById(R.id.male_click);
        female_click = (LinearLayout) findViewById(R.id.female_click);
        filter_femaleImage = (ImageView) findViewById(R.id.filter_femaleImage);
        filter_maleImage = (ImageView) findViewById(R.id.filter_maleImage);
        filter_femaleTxt = (TextView) findViewById(R.id.filter_femaleTxt);
        filter_maleTxt = (TextView) findViewById(R.id.filter_maleTxt);


        // These keys are written by putFacebookData or putGmailData just before this method runs,
        // or kept from an earlier launch that did not finish the form.
        txt_Firstname.setText(PreferanceManager.getFromUserDefaults(LoginActivity.this, "display_name"));
        txt_email.setText(PreferanceManager.getFromUserDefaults(LoginActivity.this, "email"));
        photo_path.setText(PreferanceManager.getFromUserDefaults(LoginActivity.this, "profile_pic"));
        user_location.setText(PreferanceManager.getFromUserDefaults(LoginActivity.this, "location"));

        // A stored "0000-00-00" is treated as no birth date and leaves the field empty, so btn_reg
        // will demand one.
        if(!PreferanceManager.getFromUserDefaults(LoginActivity.this, "dob").equals("0000-00-00")){
            txt_date.setText(PreferanceManager.getFromUserDefaults(LoginActivity.this, "dob"));
        }

        // Only "1" and "2" preselect and colour a gender; any other stored value leaves both
        // greyed and gender unchanged.
        if(PreferanceManager.getFromUserDefaults(LoginActivity.this, "gender").equals("1")){
            gender = "1";
            filter_maleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
            filter_maleTxt.setTextColor(getResources().getColor(R.color.colorPurple));
            filter_femaleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorTxtGray), PorterDuff.Mode.MULTIPLY);
            filter_femaleTxt.setTextColor(getResources().getColor(R.color.colorTxtGray));
        }else if(PreferanceManager.getFromUserDefaults(LoginActivity.this, "gender").equals("2")){
            gender = "2";
            filter_maleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorTxtGray), PorterDuff.Mode.MULTIPLY);
            filter_maleTxt.setTextColor(getResources().getColor(R.color.colorTxtGray));
            filter_femaleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
            filter_femaleTxt.setTextColor(getResources().getColor(R.color.colorPurple));
        }

        // When photo_path is empty or the load fails, the camera icon appears in place of a photo,
        // which prompts a tap to pick one.
        RequestOptions requestOptions3 = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_camera);
        Glide.with(LoginActivity.this).load(photo_path.getText()).apply(requestOptions3).into(profile_image);
        user_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCountry();
            }
        });
        male_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "1";
                filter_maleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
                filter_maleTxt.setTextColor(getResources().getColor(R.color.colorPurple));
                filter_femaleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorTxtGray), PorterDuff.Mode.MULTIPLY);
                filter_femaleTxt.setTextColor(getResources().getColor(R.color.colorTxtGray));
            }
        });
        female_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "2";
                filter_maleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorTxtGray), PorterDuff.Mode.MULTIPLY);
                filter_maleTxt.setTextColor(getResources().getColor(R.color.colorTxtGray));
                filter_femaleImage.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
                filter_femaleTxt.setTextColor(getResources().getColor(R.color.colorPurple));
            }
        });
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // Moving the calendar back 18 years makes that day both the default and the latest
                // selectable date, so any birth date picked is at least 18 years before today.
                c.add(Calendar.YEAR, -18);

                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                        .context(LoginActivity.this)
                        .callback(LoginActivity.this)
                        .showTitle(true)
                        .defaultDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                        .maxDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                        .minDate(1960, 0, 1);
                builder.build().show();
            }
        });
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Picks from images; the result returns with request code 1 and is handled in
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), MY_PERMISSIONS_REQUEST_CODE);
            }
        });
        // Checks run in a fixed order and only the first empty field is flagged: name, birth date,
        // gender, picture, email, then country. The phone number is sent without a check.
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(txt_Firstname.getText().toString().equals("")){
                    txt_Firstname.setError("Please enter firstname..!");
                }else if(txt_date.getText().toString().equals("")){
                    txt_date.setError("Please enter dob..!");
                }else if(gender.equals("")){
                    Snackbar.make(btn_login,"Please select gender..!",Snackbar.LENGTH_SHORT).show();
                }else if(photo_path.getText().equals("")){
                    Snackbar.make(btn_login,"Please select profile picture..!",Snackbar.LENGTH_SHORT).show();
                }else if(txt_email.getText().toString().equals("")){
                    txt_email.setError("Please enter email..!");
                }else if(user_location.getText().toString().equals("")){
                    user_location.setError("Please select country..!");
                }

                else{
                    // Fields are copied to the member strings only after validation passes, just
                    // before the upload.
                    dialog.show();
                    name = txt_Firstname.getText().toString();
                    dob = txt_date.getText().toString();
                    email = txt_email.getText().toString();
                    profileImg = photo_path.getText().toString();
                    // Turns the stored URI string into a local file path through FilePath, and the
                    // upload sends that path as a File.
                    profileImg = FilePath.getPath(LoginActivity.this,Uri.parse(profileImg));
                    RequestParams requestParams = new RequestParams();
                    try {
                        // The upload is authenticated with the user_id and user_token stored by
                        // the social register call.
                        requestParams.put("user_id", PreferanceManager.getFromUserDefaults(LoginActivity.this,"user_id"));
                        requestParams.put("user_token",PreferanceManager.getFromUserDefaults(LoginActivity.this,"user_token"));
                        requestParams.put("display_name", name);
                        requestParams.put("gender", gender);
                        requestParams.put("email", email);
                        requestParams.put("dob", dob);
                        requestParams.put("location", user_location.getText().toString());
                        requestParams.put("m_no", user_phoneNumber.getText().toString());
                        requestParams.put("profile_pic", new File(profileImg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Receives the upload outcome as msg.obj text. That text equal to "Error" (any
                    // case) means the call failed; anything else is parsed as JSON, and status "1"
                    // finishes through saveUserInfo with this form's login type.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                String strResultData = msg.obj.toString();
                                if (!strResultData.equalsIgnoreCase("Error")) {
                                    JSONObject object = new JSONObject(strResultData);
                                    if (object.getString("status_code").equals("1")) {
                                        saveUserInfo(strResultData,type);
                                    }
                                    else{
                                        dialog.dismiss();
                                        Snackbar.make(btn_login,"Fail !",Snackbar.LENGTH_SHORT).show();
                                    }

                                } else {
                                    dialog.dismiss();
                                    Snackbar.make(btn_login,"Try Again !",Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                dialog.dismiss();
                                Snackbar.make(btn_login,"Try Again !",Snackbar.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    new AsyncHttpResponseData(LoginActivity.this,Constant.Base_url + Constant.update_my_profile, requestParams, handler);
                }
            }
        });
    }

    /**
     * Offers a searchable list of country names taken from the platform's locales and writes the
     * chosen one into user_location.
     */
    public void getCountry() {
        Locale[] locales = Locale.getAvailableLocales();
        final ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            // Many locales share a country or have none, so blank names and repeats are skipped,
            // leaving each country listed once before sorting.
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        final Dialog dialog = new Dialog(LoginActivity .this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close icon or picking a country dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_country);

        ImageView img_close_filter=(ImageView)dialog.findViewById(R.id.close_click);
        ListView country_listView=(ListView)dialog.findViewById(R.id.country_listView);
        final EditText edt_txt_countrySearch=(EditText)dialog.findViewById(R.id.searchCountry);
        // The adapter is backed by the countries list itself, so the search filter below edits
        // that list in place and then notifies the adapter.
        final ArrayAdapter<String> countryArray = new ArrayAdapter<String>(LoginActivity.this, R.layout.item_country, countries);
        country_listView.setAdapter(countryArray);
        countryArray.notifyDataSetChanged();

        // Full sorted copy taken before any filtering, so every search rebuilds from all countries
        // instead of narrowing an already filtered list.
        final ArrayList<String> tempArraylist = new ArrayList<String>(countries);
        edt_txt_countrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence countrySearch, int i, int i1, int i2) {
                // Case-insensitive substring match. An empty query restores the full list, while a
                // query such as "land" keeps each name that contains it anywhere, at any case.
                countries.clear();
                if (countrySearch.length() == 0) {
                    countries.addAll(tempArraylist);
                } else {
                    for (String country : tempArraylist) {
                        if (country.toLowerCase().contains(countrySearch.toString().toLowerCase())) {
                            countries.add(country);
                        }
                    }
                }
                countryArray.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        country_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the name from the tapped row's view, so the choice matches the filtered
                // entry on screen rather than an index into the full list.
                TextView country_name = (TextView) view.findViewById(R.id.country_name);
                user_location.setText(country_name.getText().toString());
                dialog.dismiss();
            }
        });
        img_close_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets up Facebook login. On success, a Graph "me" request fetches the profile, and its
     * callback fills fbid, fbname and fbimage and calls putFacebookData.
     */
    public void facebookData() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Read permissions the LoginButton asks for when it starts a Facebook login.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday","user_friends"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request;
                request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) { // the Graph request failed
                            Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            dialog.show();
                            fbid = object.getString("id");
                            fbname = object.getString("name");
                            // The picture address is built from the Graph id rather than read from
                            // the response, so it is available whenever the id is.
                            fbimage = "https://graph.facebook.com/" + fbid + "/picture?type=large";
                            putFacebookData();
                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                });

                // Requests id, name, email, gender and birthday, though the callback above reads
                // only id and name.
                Bundle parmaters = new Bundle();
                parmaters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parmaters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login shows the same failure message as a failed Graph
                // request.
                Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    public void putFacebookData() {
        // Registers or looks up the Facebook user on the register endpoint with login_through "2".
        // On success it stores the returned profile and shows the profile form.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.Base_url + Constant.register,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status_code").equals("1")) {
                                    // Ends the SDK's Facebook session once the server has accepted
                                    // the account.
                                    LoginManager.getInstance().logOut();
                                    JSONObject object = new JSONObject(response);
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_id", object.getString("user_id"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_token", object.getString("user_token"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "display_name", object.getString("display_name"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "email", object.getString("email"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "profile_pic", object.getString("profile_pic"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "dob", object.getString("dob"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "gender", object.getString("gender"));
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "location", object.getString("location"));
                                    // loginuser "login" together with logintype "2" makes onCreate
                                    // reopen the profile form on the next launch until
                                    // saveUserInfo clears the marker.
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "loginuser","login");
                                    PreferanceManager.saveToUserDefaults(LoginActivity.this, "logintype", "2");
                                    personalInfo("2");
                                }else{
                                    Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
                                dialog.dismiss();
                                e.printStackTrace();
                            }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("thirdparty_id", fbid);
                params.put("display_name", fbname);
                params.put("gender", String.valueOf(genderType));
                params.put("profile_pic", fbimage);
                // login_through "2" marks Facebook here and "3" marks Google in putGmailData;
                // device_type "2" is sent by both.
                params.put("login_through", "2");
                params.put("device_type", "2");
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(LoginActivity.this);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.MY_SOCKET_TIMEOUT_MS,
                1,
                1.0f));
        queue.add(postRequest);
    }
    @SuppressLint("NewApi")
    public void putGmailData(GoogleSignInAccount acct) {
        final String gmailid = acct.getId();
        final String personName = acct.getDisplayName();
        // Despite its name, this holds the account email, which is posted as the email parameter.
        final String personfamilyName = acct.getEmail();
        try {
            // getPhotoUrl is null for an account without a photo, and the resulting exception is
            // turned into an empty picture URL so getParams still has a value.
            personPhotoUrl = acct.getPhotoUrl().toString();
        }catch (Exception e){
            personPhotoUrl ="";
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.Base_url + Constant.register,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status_code").equals("1")) {
                                // Signs out of Google after the server accepts the account, so the
                                // silent sign-in in onStart does not resubmit it on the next
                                // start.
                                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                                JSONObject object = new JSONObject(response);
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_id", object.getString("user_id"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_token", object.getString("user_token"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "display_name", object.getString("display_name"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "email", object.getString("email"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "profile_pic", object.getString("profile_pic"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "dob", object.getString("dob"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "gender", object.getString("gender"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "location", object.getString("location"));
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "loginuser","login");
                                PreferanceManager.saveToUserDefaults(LoginActivity.this, "logintype", "3");
                                personalInfo("3");
                            }else{
                                Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
                            dialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("thirdparty_id", gmailid);
                params.put("display_name", personName);
                params.put("email", personfamilyName);
                params.put("profile_pic", personPhotoUrl);
                params.put("login_through", "3");
                params.put("device_type", "2");
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(LoginActivity.this);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.MY_SOCKET_TIMEOUT_MS,
                1,
                1.0f));
        queue.add(postRequest);
    }

    /**
     * Completes a login: it resets the profile keys, stores the server's user under the keys the
     * rest of the app reads, then opens MainActivity and closes this screen. Types "2" and "3"
     * read fields at the top level of the response; any other type reads them from a nested
     * "user_info" object.
     */
    public void saveUserInfo(String response,String logintype){
        try{
            // Clearing loginuser and logintype ends the pending-profile state, so with user_id
            // rewritten below, onCreate routes the next launch to MainActivity.
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_id","");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_token", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "display_name", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "email", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "profile_pic", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "loginuser","");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "logintype", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "dob", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "gender", "");
            PreferanceManager.saveToUserDefaults(LoginActivity.this, "location", "");

            JSONObject object = new JSONObject(response);
            // The profile upload reply carries the fields at the top level, while the email login
            // reply nests them under "user_info"; login type "1" comes only from email login.
            if (logintype.equals("2") || logintype.equals("3")) {
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "login_type", logintype);
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_id", object.getString("user_id"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_email", object.getString("email"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_display_nmae", object.getString("display_name"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_gender", object.getString("gender"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "profile_image", object.getString("profile_pic"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_birthday", object.getString("dob"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_location", object.getString("location"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_token", object.getString("user_token"));

            }else {
                JSONObject userinfo=object.getJSONObject("user_info");
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "login_type", logintype);
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_id", userinfo.getString("user_id"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_email", userinfo.getString("email"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_display_nmae", userinfo.getString("display_name"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_gender", userinfo.getString("gender"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "profile_image", userinfo.getString("profile_pic"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_birthday", userinfo.getString("dob"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "valid_location", userinfo.getString("location"));
                PreferanceManager.saveToUserDefaults(LoginActivity.this, "user_token", userinfo.getString("user_token"));
            }
            dialog.dismiss();
            startActivity(new Intent(LoginActivity.this,MainActivity.class));
            finish();
        }catch (Exception e){
            e.printStackTrace();
            dialog.dismiss();
            Snackbar.make(btn_login,"Login Fail !",Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so day 5 with monthOfYear 2 becomes "5-3-" followed by the
        // year, with no zero padding; this text is sent as dob.
        txt_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    }

    /**
     * Order matters: onRequestPermissionsResult reads grantResults at 0, 1 and 2 as read storage,
     * write storage and camera.
     */
    String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", Manifest.permission.CAMERA};
    /**
     * True only when all three permissions are already granted; one missing permission triggers a
     * request for all three.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        // Request code 1 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(LoginActivity.this, perms, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array (for example an interrupted request) skips all handling.
                if (grantResults.length > 0) {
                    boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted && writeStorage && readStorage) {
                        Snackbar.make(btn_login,"Permission Granted, Now you can access data and camera.",Snackbar.LENGTH_SHORT).show();
                        // Wires the login form again once all three are granted, even if onCreate
                        // already did so.
                        inti();
                    } else {
                        Snackbar.make(btn_login,"Permission Denied, You cannot access data and camera.",Snackbar.LENGTH_SHORT).show();
                        // The rationale dialog appears only when the platform asks for a rationale
                        // for both storage permissions; otherwise the denial ends with the
                        // snackbar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    showMessageOKCancel("You need to allow access to all the permissions",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // OK asks for all three permissions again with the
                                                        // same code, so the answer returns to this method.
                                                        requestPermissions(perms,
                                                                1);
                                                    }
                                                }
                                            });
                                    return;
                                }
                            }

                        }
                    }

                }
                break;
        }
    }

    /**
     * Cancel shows a restart notice and closes this screen, so declining the rationale leaves the
     * login screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(LoginActivity.this, "Restart Application", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .create()
                .show();
    }

}
