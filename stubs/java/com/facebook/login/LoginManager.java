// Stand-in for the Facebook LoginManager (the sign-in service is not rebuilt): keeps no session.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
