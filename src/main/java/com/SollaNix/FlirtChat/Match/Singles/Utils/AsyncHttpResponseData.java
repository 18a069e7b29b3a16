/*
 * Sends a POST of the given params to the URL with the loopj AsyncHttpClient as soon as the object
 * is built. The result goes back to the caller's Handler as a Message whose obj is a String: the
 * response body on success, or the literal "Error" on failure. With a null Handler the request
 * still goes out, but nothing is reported.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class AsyncHttpResponseData {

    Context context;
    String url;
    RequestParams params;
    String response;
    Handler handlerPost;

    /**
     * Building the object is the whole call, because the request starts here. An exception while
     * setting up or posting is swallowed, and the handler then gets no message at all.
     */
    public AsyncHttpResponseData(final Context context, String url, RequestParams params, Handler handler) {
        this.context=context;
        this.url=url;
        this.params=params;
        this.handlerPost=handler;

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.MY_SOCKET_TIMEOUT_MS);
            client.post(context, url, params, new DataResponseHandler());
        } catch(Exception e) {

        }
    }

    class DataResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (handlerPost != null) {
                // The bytes are decoded with the platform default charset, and the string is kept
                // in the shared response field before it is sent.
                response = new String(responseBody);
                Message msg = new Message();
                msg.obj = response;
                handlerPost.sendMessage(msg);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            if (handlerPost != null) {
                // HTTP error statuses and network failures both reach this callback, so every kind
                // of failure is reported to the caller as the same fixed string.
                response = "Error";
                Message msg = new Message();
                msg.obj = response;
                handlerPost.sendMessage(msg);
            }
        }
    }
}
