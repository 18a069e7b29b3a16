/*
 * Resets an account's password and then signs the user straight in. The form's button checks the
 * fields in a fixed order and shows only the first problem. When every check passes, it shows a
 * blocking progress dialog, builds the request parameters and hands them to AsyncHttpResponseData
 * with a Handler. The Handler's callback reads the reply. On success it writes the returned
 * profile into preferences and opens MainActivity; otherwise it dismisses the dialog and shows a
 * Snackbar.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ForgetpassActivity extends AppCompatActivity {
    EditText forget_email,forget_pass,forget_repass;
    ProgressDialog dialog;
    RelativeLayout btn_forget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgetpass);
        // The dialog is not cancelable, so it stays up until the Handler callback dismisses it.
        // Every branch of that callback, including the exception path, does so.
        dialog = new ProgressDialog(ForgetpassActivity.this);
        dialog.setTitle("Please Wait");
        dialog.setMessage("Forgetting...");
        dialog.setCancelable(false);
        forget_email =(EditText)findViewById(R.id.forget_email);
        forget_pass =(EditText)findViewById(R.id.forget_pass);
        forget_repass =(EditText)findViewById(R.id.forget_repass);
        btn_forget =(RelativeLayout) findViewById(R.id.btn_forget);
        // ForgetPhoneNumberActivity hands over the verified address: only its account may be reset.
        final String verified_email = getIntent().getStringExtra("email"), verified_phone = getIntent().getStringExtra("phone");
        // With no "email" extra the field stays empty and editable, and the typed address is what
        // gets sent.
        if (verified_email != null) {
            forget_email.setText(verified_email);
            forget_email.setEnabled(false);
        }


        btn_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order: email empty, password empty, confirmation empty, then
                // mismatch. For example, "abc" and "abd" pass the first three and stop at "Not
                // match password". Text is not trimmed, so a single space counts as filled.
                if (forget_email.getText().toString().equals("")) {
                    Snackbar.make(forget_email,"Please enter email..!",Snackbar.LENGTH_SHORT).show();
                }
                else if (forget_pass.getText().toString().equals("")) {
                    Snackbar.make(forget_email, "Please enter password..!", Snackbar.LENGTH_SHORT).show();
                }
                else if (forget_repass.getText().toString().equals("")) {
                    Snackbar.make(forget_email, "Please enter confirm-password..!", Snackbar.LENGTH_SHORT).show();
                }

                else if (!forget_pass.getText().toString().equals(forget_repass.getText().toString())) {
                    Snackbar.make(forget_email,"Not match password..!",Snackbar.LENGTH_SHORT).show();
                }
                else {
                    dialog.show();
                    RequestParams requestParams = new RequestParams();
                    try {
                        // A handed-over address takes priority over the field. Because the field
                        // was locked to that same value, both normally agree.
                        requestParams.put("email", verified_email != null ? verified_email : forget_email.getText());
                        // "m_no" is sent only when the launching intent carried a "phone" extra.
                        if (verified_phone != null) requestParams.put("m_no", verified_phone);
                        requestParams.put("password", forget_pass.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The Handler is created inside onClick on the main thread, so its callback
                    // runs there too. That is why it can touch the dialog and the views directly.
                    Handler loginHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                String response = msg.obj.toString();
                                // A reply equal to "Error" in any letter case is treated as a
                                // failed call. Anything else is parsed as JSON.
                                if (!response.equalsIgnoreCase("Error")) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString turns a numeric 1 into "1" as well, so either form
                                    // of the status counts as success.
                                    if (jsonObject.getString("status_code").equals("1")) {

                                        // Each key below is read with getString, which throws if
                                        // the key is missing. A missing key jumps to the catch
                                        // after the earlier keys were already saved.
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"login_type","1");
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"user_id", jsonObject.getString("user_id"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"valid_email", jsonObject.getString("email"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"valid_display_nmae", jsonObject.getString("display_name"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"valid_gender", jsonObject.getString("gender"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"profile_image", jsonObject.getString("profile_pic"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"valid_birthday", jsonObject.getString("dob"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"valid_location", jsonObject.getString("location"));
                                        PreferanceManager.saveToUserDefaults(ForgetpassActivity.this,"user_token", jsonObject.getString("user_token"));

                                        dialog.dismiss();
                                        // finish() removes this form, so pressing back from
                                        // MainActivity does not return to it.
                                        startActivity(new Intent(ForgetpassActivity.this,MainActivity.class));
                                        finish();
                                    }
                                    else {
                                        dialog.dismiss();
                                        Snackbar.make(forget_email, "Please Check Email id!", Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    dialog.dismiss();
                                    Snackbar.make(forget_email, "Try Again !", Snackbar.LENGTH_SHORT).show();

                                }
                            }catch (Exception e){
                                dialog.dismiss();
                                Snackbar.make(forget_email, "Try Again !", Snackbar.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    // The endpoint is Base_url plus update_my_profile with "_v2" appended. Its
                    // reply reaches loginHandler.
                    AsyncHttpResponseData passResponseData = new AsyncHttpResponseData(ForgetpassActivity.this, Constant.Base_url + Constant.update_my_profile + "_v2", requestParams, loginHandler);

                }
            }
        });
    }

}
