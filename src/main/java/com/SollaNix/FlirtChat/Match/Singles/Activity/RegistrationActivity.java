/*
 * Signs a new user up: the button checks that name, email and password are filled in, then posts
 * them to the signup address with a progress dialog showing. A reply with status_code "1" has its
 * user_info fields written to the stored preferences, with a login type of "1". MainActivity then
 * opens and this screen closes. Any other reply, or one that cannot be read, keeps the user here
 * with a Snackbar.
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
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.AsyncHttpResponseData;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Sign up with name, email and password; the reply is shaped like login's and is stored the same way. */
public class RegistrationActivity extends AppCompatActivity {
    EditText reg_name, reg_email, reg_pass;
    RelativeLayout btn_register;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Not cancelable, so the user cannot dismiss it while a request is out; only the handler
        // closes it.
        dialog = new ProgressDialog(this);
        dialog.setTitle("Please Wait");
        dialog.setMessage("Signing up...");
        dialog.setCancelable(false);
        reg_name = findViewById(R.id.reg_name);
        reg_email = findViewById(R.id.reg_email);
        reg_pass = findViewById(R.id.reg_pass);
        btn_register = findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field, so with name and email
                // both blank only the name shows an error and nothing is sent.
                if (reg_name.getText().toString().equals("")) {
                    reg_name.setError("Please enter name..!");
                } else if (reg_email.getText().toString().equals("")) {
                    reg_email.setError("Please enter email..!");
                } else if (reg_pass.getText().toString().equals("")) {
                    reg_pass.setError("Please enter password..!");
                } else {
                    dialog.show();
                    RequestParams params = new RequestParams();
                    params.put("display_name", reg_name.getText().toString());
                    params.put("email", reg_email.getText().toString());
                    params.put("password", reg_pass.getText().toString());
                    // The reply comes back through handler below; the dialog shown above stays up
                    // until then.
                    new AsyncHttpResponseData(RegistrationActivity.this, Constant.Base_url + Constant.signup, params, handler);
                }
            }
        });
    }

    /**
     * Built while the activity is constructed on the main thread, so with no Looper given it runs
     * its callback there, where the Snackbar and startActivity calls must run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed first so the dialog closes on every path below, the catch included.
            dialog.dismiss();
            try {
                String response = msg.obj.toString();
                if (response.equalsIgnoreCase("Error")) {
                    Snackbar.make(btn_register, "Try Again !", Snackbar.LENGTH_SHORT).show();
                    return true;
                }
                JSONObject object = new JSONObject(response);
                // Compared as text; getString also turns a numeric 1 into "1", so both forms count
                // as success.
                if (!object.getString("status_code").equals("1")) {
                    Snackbar.make(btn_register, object.optString("message", "Sign up failed..!"), Snackbar.LENGTH_SHORT).show();
                    return true;
                }
                JSONObject userinfo = object.getJSONObject("user_info");
                // Each pair is the preference key, then the user_info field stored under it; a
                // missing field makes getString throw, which lands in the catch and keeps the user
                // on this screen.
                String[][] keys = {{Constant.USER_ID, "user_id"}, {Constant.PARAM_VALID_EMAIL, "email"},
                        {Constant.PARAM_VALID_DISPLAY_NAME, "display_name"}, {Constant.PARAM_VALID_GENDER, "gender"},
                        {Constant.PARAM_VALID_PROFILE_IMAGE, "profile_pic"}, {Constant.PARAM_VALID_BIRTHDAY, "dob"},
                        {Constant.PARAM_VALID_LOCATION, "location"}, {Constant.USER_TOKEN, "user_token"}};
                PreferanceManager.saveToUserDefaults(RegistrationActivity.this, Constant.LOGIN_TYPE, "1");
                for (String[] key : keys) {
                    PreferanceManager.saveToUserDefaults(RegistrationActivity.this, key[0], userinfo.getString(key[1]));
                }
                // Calling finish after starting MainActivity removes this screen, so back from the
                // main screen does not return to the sign-up form.
                startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
                finish();
            } catch (Exception e) {
                Snackbar.make(btn_register, "Try Again !", Snackbar.LENGTH_SHORT).show();
            }
            return true;
        }
    });
}
