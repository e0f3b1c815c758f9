/*
 * Holds one process-wide signed-in user. getInstance creates the singleton and loads the saved
 * JSON. saveUser and logout change the in-memory copy and the preferences together, while isLogin
 * and isVip read only the in-memory copy. The preferences come from App.getInstance(), so App must
 * exist before the first getInstance.
 */
package com.sp.tp.ys.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sp.tp.ys.App;
import com.sp.tp.ys.loginAndVip.model.User;

// Keeps the signed-in user, saved as JSON in the "user" preferences so it outlives a restart.
public final class UserManager {
    private static final String KEY_USER = "user";
    private static UserManager instance;

    private final Gson gson = new Gson();
    private User curUser;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
            // init runs inside the synchronized method, so the first caller already sees any saved
            // user.
            instance.init();
        }
        return instance;
    }

    // Loads the saved user, if any.
    public void init() {
        String json = prefs().getString(KEY_USER, null);
        curUser = json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLogin() {
        return curUser != null;
    }

    public boolean isVip() {
        // The login check comes first so a signed-out state gives false instead of a
        // NullPointerException; only getIsVip() == 1 counts as VIP.
        return isLogin() && curUser.getIsVip() == 1;
    }

    public User getCurUser() {
        return curUser;
    }

    public void saveUser(User user) {
        curUser = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        curUser = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(KEY_USER, Context.MODE_PRIVATE);
    }
}
