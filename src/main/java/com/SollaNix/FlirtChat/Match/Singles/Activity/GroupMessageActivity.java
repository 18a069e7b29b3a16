/*
 * Composes a group post of text, an image, or both, and sends it through the shared socket
 * Connection. The launching intent supplies the event name, the message ID and any existing text
 * and image URL, which prefill the form. A picked image is first uploaded to an image-check
 * endpoint. Only if the reply's nudity "safe" score is at least 0.2 is the image previewed and
 * kept as a Base64 JPEG in encImage. The post button reads that field to choose the message type.
 * After a successful send the screen waits one second, clears the text and closes.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.FilePath;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import org.json.JSONObject;

public class GroupMessageActivity extends AppCompatActivity {
    ImageView back_click, ivTimelineAddImage, ivTimelineViewImage;
    EditText ivTimelineEditTxt;
    Connection connection;
    RelativeLayout lyTimelinePostClick;

    /**
     * Filled from the "EVENT" extra and passed as the first argument of Connection.GroupMessage.
     */
    String EVENT = "";

    /**
     * Stays "" until a picked image passes the check. Any non-empty value means an image is
     * attached. A later pick that fails keeps the previous value.
     */
    String encImage = "";
    String message = "";
    String messageImage = "";

    /**
     * The picker result is kept here because DataResponseHandler reads its Uri only later, when
     * the check reply arrives.
     */
    Intent imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message);

        connection = Connection.getInstance();

        back_click = findViewById(R.id.back_click);
        ivTimelineAddImage = findViewById(R.id.ivTimelineAddImage);
        ivTimelineViewImage = findViewById(R.id.ivTimelineViewImage);
        ivTimelineEditTxt = findViewById(R.id.ivTimelineEditTxt);
        lyTimelinePostClick = findViewById(R.id.lyTimelinePostClick);

        EVENT = getIntent().getStringExtra("EVENT");
        message = getIntent().getStringExtra("Message");
        messageImage = getIntent().getStringExtra("MessageImage");

        // Both "Message" and "MessageImage" extras must be present, possibly as "". getStringExtra
        // returns null for a missing extra, and equals would then throw. A prefilled image is only
        // displayed and does not set encImage, so posting without a new pick sends no image.
        if (!message.equals("") && !messageImage.equals("")) {
            Glide.with(GroupMessageActivity.this).load(messageImage).into(ivTimelineViewImage);
            ivTimelineViewImage.setVisibility(View.VISIBLE);
            ivTimelineEditTxt.setText(message);
        } else if (message.equals("") && !messageImage.equals("")) {
            Glide.with(GroupMessageActivity.this).load(messageImage).into(ivTimelineViewImage);
            ivTimelineViewImage.setVisibility(View.VISIBLE);
        } else if (!message.equals("") && messageImage.equals("")) {
            ivTimelineEditTxt.setText(message);
        }

        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedClick();
            }
        });

        ivTimelineAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // onActivityResult does not compare the request code 100. Any RESULT_OK result is
                // handled as an image pick.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
            }
        });

        lyTimelinePostClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivTimelineEditTxt.clearFocus();
                // Text plus image gives type "2", text only gives "0" with an empty extra, and
                // image only gives "1" with empty text. For example, "hi" with no picked image
                // sends ("0", "hi", ""). Whitespace-only text counts as text here.
                if (ivTimelineEditTxt.getText().length() != 0 && encImage.length() != 0) {
                    sendMessage("2", ivTimelineEditTxt.getText().toString(), encImage);
                } else if (!ivTimelineEditTxt.getText().toString().equals("") && encImage.equals("")) {
                    sendMessage("0", ivTimelineEditTxt.getText().toString(), "");
                } else if (!encImage.equals("") && ivTimelineEditTxt.getText().toString().equals("")) {
                    sendMessage("1", "", encImage);
                } else {
                    Snackbar.make(back_click, "Please write here !", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onBackPressedClick() {
        // Only typed text triggers the confirmation, so a draft holding just an image closes
        // without asking.
        if (ivTimelineEditTxt.getText().length() == 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMessageActivity.this);
            builder.setMessage("Do you want to cancel this post ?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.show();
        }
    }

    public void sendMessage(String msgType, String msg, String extra) {
        final ProgressDialog dialog = new ProgressDialog(GroupMessageActivity.this);
        dialog.setTitle("Please wait!");
        dialog.setCancelable(false);
        dialog.setMessage("Uploading...");
        dialog.show();

        // The ID is "2_mes_" followed by 28 characters drawn from the 62 letters and digits, 34
        // characters in total.
        String mesId = String.valueOf("2_mes" + "_" + generateString(new Random(), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 28));
        // "MessageID" is read from the intent at send time rather than stored in onCreate.
        boolean success = connection.GroupMessage(
                EVENT,
                mesId,
                msgType,
                msg,
                extra,
                getIntent().getStringExtra("MessageID"));
        if (success) {
            // After 1000 ms the text is cleared first, so the following onBackPressedClick sees an
            // empty field and finishes without prompting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    ivTimelineEditTxt.setText(null);
                    onBackPressedClick();
                }
            }, 1000);
        } else {
            // On failure the text and encImage are kept, so the user can tap post again.
            dialog.dismiss();
            Snackbar.make(back_click, "Uploading fail, Try again.!", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Each position takes characters.charAt(rng.nextInt(characters.length())). A length of 0
     * returns "". An empty character set makes nextInt(0) throw IllegalArgumentException.
     */
    public static String generateString(Random rng, String characters, int length) {
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (null != data) { // checking empty selection
                try {

                    imagePath = data;

                    RequestParams requestParams = new RequestParams();
                    // If the Uri cannot be turned into a path, or the file cannot be added, the
                    // catch below shows the upload-failed Snackbar.
                    requestParams.put("media", new File(FilePath.getPath(GroupMessageActivity.this, imagePath.getData())));

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(Constant.MY_SOCKET_TIMEOUT_MS);
                    // The reply is handled by a new DataResponseHandler, which runs its own
                    // "Scanning image..." dialog.
                    client.post(GroupMessageActivity.this, Constant.isImageValid, requestParams, new DataResponseHandler());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Snackbar.make(back_click, "Uploading fail, Try again.!", Snackbar.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Snackbar.make(back_click, "Cancelled", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedClick();
    }

    /**
     * Each instance owns one dialog. It is shown in onStart and dismissed on both success and
     * failure.
     */
    class DataResponseHandler extends AsyncHttpResponseHandler {

        final ProgressDialog dialog = new ProgressDialog(GroupMessageActivity.this);

        @Override
        public void onStart() {
            super.onStart();
            dialog.setTitle("Please wait!");
            dialog.setCancelable(false);
            dialog.setMessage("Scanning image...");
            dialog.show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                dialog.dismiss();

                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // The "safe" score is read as a string and parsed as a float, then compared
                // against 0.2. For example, 0.85 is accepted and 0.1 is rejected. A missing key or
                // a non-numeric value goes to the catch.
                float nudity = Float.parseFloat(jsonObject.getJSONObject("nudity").getString("safe"));
                if (nudity >= 0.2) {
                    // The full image is read from the content Uri, compressed to JPEG at quality
                    // 70, and then encoded with Base64.DEFAULT, which inserts line breaks into the
                    // output.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imagePath.getData());
                    Glide.with(GroupMessageActivity.this).load(FilePath.getPath(GroupMessageActivity.this, imagePath.getData())).into(ivTimelineViewImage);
                    ivTimelineViewImage.setVisibility(View.VISIBLE);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    byte[] b = baos.toByteArray();
                    encImage = Base64.encodeToString(b, Base64.DEFAULT);

                } else {
                    // A rejected image leaves encImage and the preview exactly as they were.
                    Snackbar.make(back_click, "Please upload valid image, Try again.!", Snackbar.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                dialog.dismiss();
                Snackbar.make(back_click, "Uploading fail, Try again.!", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            dialog.dismiss();
            Snackbar.make(back_click, "Uploading fail, Try again.!", Snackbar.LENGTH_SHORT).show();
        }
    }
}
