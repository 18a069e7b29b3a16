/*
 * Holds the app-wide constants. These are the service and push URLs, the request-name strings, the
 * SharedPreferences file name and its keys, the integer event codes, the filter keys, the
 * notification channel ids and the image file paths, plus a few mutable static flags. Each URL is
 * read from a JVM system property once, when the class is first loaded, and falls back to the
 * literal default. Setting that property after Constant has loaded has no effect.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.content.Context;
import android.os.Environment;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;

public class Constant {
    public static final Context context = new MainActivity();
    /**
     * The base URL is fixed for the whole process once the class has initialised.
     */
    public static final String Base_url = System.getProperty("flirtchat.base_url", "https://www.chatservice.example/webservice/");
    public static final String chat_url = System.getProperty("flirtchat.chat_url", "http://chat.example:3001/");
    /**
     * Each request-name value is used as written, so spellings such as freind and massage stand as
     * they are. Changing the text changes the value that every user of the constant receives.
     */
    public static final String signup = "signup";
    public static final String login = "login";
    public static final String register = "login_by_thirdparty";
    public static final String user_online = "user_online";
    public static final String send_msg = "send_msg";
    public static final String create_chat = "create_chat";
    public static final String chat_msg_read = "chat_msg_read";
    public static final String two_person_chat_messages = "two_person_chat_messages";
    public static final String list_chat_users = "list_chat_users";
    public static final String contact_online_chat = "contact_online_chat";
    public static final String contact_new_chat = "contact_new_chat";
    public static final String delete_user = "delete_user";
    public static final String user_block = "user_block";
    public static final String blocked_user_list = "blocked_user_list";
    public static final String user_unblock = "user_unblock";
    public static final String get_other_user_profile = "get_other_user_profile";
    public static final String send_freind_request = "send_freind_request";
    public static final String freind_request = "freind_request";
    public static final String accept_freind_request = "accept_freind_request";
    public static final String unfriend = "unfriend";
    public static final String request_inappropriate = "request_inappropriate";
    public static final String cancel_request = "cancel_request";
    public static final String contact_all_chat = "contact_all_chat";
    public static final String update_my_profile = "update_my_profile";
    public static final String friend_request_send_list = "friend_request_send_list";
    public static final String friend_request_list = "friend_request_list";
    public static final String group_send_msg = "group_send_msg";
    public static final String join_room = "join_room";
    public static final String update_group_msg = "update_group_msg";
    public static final String room_user_left = "room_user_left";
    public static final String update_onesignalid = "update_onesignalid";
    public static final String update_online = "update_online";
    public static final String group_msg_delete = "group_msg_delete";
    public static final String group_massage_list_search = "group_massage_list_search";

    /**
     * These are key strings for stored values. A stored value is found only by its exact key text.
     */
    public static final String USER_TOKEN = "user_token";
    public static final String USER_ID = "user_id";

    public static final String LOGIN_TYPE = "login_type";

    /**
     * PreferanceManager passes this as the file name to getSharedPreferences. If it is renamed,
     * values saved under the old name are no longer found, and they read back as empty strings.
     */
    public static final String SHARED_PREFS = "ConnectPreferences";
    /**
     * A stored display name is looked up by this exact key, so the misspelt value must stay as it
     * is, or values saved earlier can no longer be read.
     */
    public static final String PARAM_VALID_DISPLAY_NAME = "valid_display_nmae";
    public static final String PARAM_VALID_EMAIL = "valid_email";
    public static final String PARAM_VALID_PASSWORD = "valid_password";
    public static final String PARAM_VALID_PROFILE_IMAGE = "profile_image";
    public static final String PARAM_VALID_GENDER = "valid_gender";
    public static final String PARAM_VALID_LOCATION = "valid_location";
    public static final String PARAM_VALID_BIRTHDAY = "valid_birthday";
    public static final String PARAM_VALID_NUMBER = "valid_number";
    /**
     * PreferanceManager stores the OneSignal subscription user id under this key whenever the
     * subscription state changes.
     */
    public static final String PARAM_ONESIGNAL = "valid_onesignal";


    public static final String EVENT = "event";
    /**
     * These event codes are spread apart and are all distinct. Each must stay unique so that code
     * switching on them can tell the event kinds apart.
     */
    public static final int MESSAGERECEIVE=1000;
    public static final int ISTYPING=2000;
    public static final int GROUP_SEND_MESSAGE = 3000;
    public static final int JOIN_ROOM=3500;
    public static final int ROOM_LEFT=4000;
    public static final int USER_TIME_STATUS=5000;
    public static final int SEND_REQUEST_FRIEND=6000;
    public static final int ACCEPT_REQUEST_FRIEND=7000;
    public static final int MESSAGE_STATUS=8000;
    public static final String is_typing = "is_typing";
    public static final String msg_status="msg_status";
    /**
     * Unlike the other URLs this field is not final, so it can be reassigned at runtime. Its
     * starting value still comes from a system property read at class load.
     */
    public static String isImageValid=System.getProperty("flirtchat.image_check_url", "https://api.sightengine.com/1.0/check.json?api_user=&models=nudity%2Cwad%2Cscam%2Cproperties%2Coffensive%2Ctype%2Cfaces%2Cface%2Cface-attributes%2Ccelebrities%2Ctext");
    public static final String push_url = System.getProperty("flirtchat.push_url", "https://onesignal.com/api/v1/notifications");
    /**
     * These mutable flags are shared across the process and start out false until some code sets
     * them.
     */
    public static boolean settingMessageRefresh;

    public static boolean viewProfileMessageRefresh;
    public static boolean isSendRequest;
    public static final String CHAT_WALLPAPER="chat_wallpaper";
    public static final String FILTER_USER="filter_user";

    public static final String FILTER_AGE_FROM="filter_age_from";
    public static final String FILTER_AGE_TO="filter_age_to";
    public static final String FILTER_GENDER="filter_gender";
    public static final String FILTER_LOCATION="filter_location";
    public static final String ANDROID_CHANNEL_ID = "com.SollaNix.FlirtChat.Match.Singles.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "SECRETCHAT_ANDROID_CHANNEL";

    /**
     * 50000 ms, passed to AsyncHttpClient.setTimeout and as the Volley requests' initial timeout.
     */
    public static final int MY_SOCKET_TIMEOUT_MS=50000;

    /**
     * Both paths are built once at class load from the external storage root, so they stay fixed
     * for the life of the process.
     */
    public static final String saveFilePath = Environment.getExternalStorageDirectory().toString() + "/2131623977/compress.png";
    public static final String pathImage = Environment.getExternalStorageDirectory() + "/2131623977temp/" + "ImgTemp.png";


}
