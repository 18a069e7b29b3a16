/*
 * Plain mutable holder for one record, with every value kept as a String and no checks or
 * conversions on the way in or out. Callers fill it through the setters and read it back through
 * the getters.
 */
package com.SollaNix.FlirtChat.Match.Singles.Model;

public class DataModel {
    /**
     * Every field starts as null, since none has an initializer, so a getter returns null, not "",
     * for any value never set. Numbers, dates and flags all stay text: age must be parsed before
     * it can be compared as a number, and flags such as is_accept or userBlock are compared with
     * equals on their text, never with ==.
     */
    private String age, chat_created_by, chat_created_to, chat_id, created_date, display_name, dob,
            email, g_id, gender, group_message, group_message_imagepath, group_message_time,
            image_path, is_accept, is_friend, last_message, last_messageTime, last_update,
            localtime, location, m_no, message, message_by, message_id, message_status,
            message_to, message_type, onesignal_id, other_user_id, profile_pic, request_date,
            userBlock, user_id;

    /**
     * Returns the text exactly as set; compared as text, an age of "25" sorts before "3", so parse
     * it first when ordering.
     */
    public String getAge() { return age; }
    /**
     * Like every setter here, it stores the value as given with no trimming or check, so null or
     * "" pass straight through to the getter.
     */
    public void setAge(String age) { this.age = age; }
    public String getChat_created_by() { return chat_created_by; }
    public void setChat_created_by(String chat_created_by) { this.chat_created_by = chat_created_by; }
    public void setChat_created_to(String chat_created_to) { this.chat_created_to = chat_created_to; }
    public String getChat_id() { return chat_id; }
    public void setChat_id(String chat_id) { this.chat_id = chat_id; }
    public String getCreated_date() { return created_date; }
    public void setCreated_date(String created_date) { this.created_date = created_date; }
    public String getDisplay_name() { return display_name; }
    public void setDisplay_name(String display_name) { this.display_name = display_name; }
    /**
     * Text as set, in whatever format the caller stored; no date parsing happens here.
     */
    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getG_id() { return g_id; }
    public void setG_id(String g_id) { this.g_id = g_id; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getGroup_message() { return group_message; }
    public void setGroup_message(String group_message) { this.group_message = group_message; }
    public String getGroup_message_imagepath() { return group_message_imagepath; }
    public void setGroup_message_imagepath(String group_message_imagepath) { this.group_message_imagepath = group_message_imagepath; }
    public String getGroup_message_time() { return group_message_time; }
    public void setGroup_message_time(String group_message_time) { this.group_message_time = group_message_time; }
    public String getImage_path() { return image_path; }
    public void setImage_path(String image_path) { this.image_path = image_path; }
    /**
     * Returns the flag text unchanged; an unset flag reads as null, so put the literal first when
     * comparing, since calling equals on a null flag throws a NullPointerException.
     */
    public String getIs_accept() { return is_accept; }
    public void setIs_accept(String is_accept) { this.is_accept = is_accept; }
    public String getIs_friend() { return is_friend; }
    public void setIs_friend(String is_friend) { this.is_friend = is_friend; }
    public String getLast_message() { return last_message; }
    public void setLast_message(String last_message) { this.last_message = last_message; }
    public String getLast_messageTime() { return last_messageTime; }
    public void setLast_messageTime(String last_messageTime) { this.last_messageTime = last_messageTime; }
    public void setLast_update(String last_update) { this.last_update = last_update; }
    public String getLocaltime() { return localtime; }
    public void setLocaltime(String localtime) { this.localtime = localtime; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setM_no(String m_no) { this.m_no = m_no; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getMessage_by() { return message_by; }
    public void setMessage_by(String message_by) { this.message_by = message_by; }
    public void setMessage_id(String message_id) { this.message_id = message_id; }
    public String getMessage_status() { return message_status; }
    public void setMessage_status(String message_status) { this.message_status = message_status; }
    public String getMessage_to() { return message_to; }
    public void setMessage_to(String message_to) { this.message_to = message_to; }
    public String getMessage_type() { return message_type; }
    public void setMessage_type(String message_type) { this.message_type = message_type; }
    public String getOnesignal_id() { return onesignal_id; }
    public void setOnesignal_id(String onesignal_id) { this.onesignal_id = onesignal_id; }
    public String getOther_user_id() { return other_user_id; }
    public void setOther_user_id(String other_user_id) { this.other_user_id = other_user_id; }
    public String getProfile_pic() { return profile_pic; }
    public void setProfile_pic(String profile_pic) { this.profile_pic = profile_pic; }
    public String getRequest_date() { return request_date; }
    public void setRequest_date(String request_date) { this.request_date = request_date; }
    public String getUserBlock() { return userBlock; }
    public void setUserBlock(String userBlock) { this.userBlock = userBlock; }
    /**
     * Held as text, so ids are matched with equals; two models with the same id are still distinct
     * objects, as the class does not override equals or hashCode.
     */
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
}
