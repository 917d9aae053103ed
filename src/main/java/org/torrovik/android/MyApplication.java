/*
 * Keeps the state that outlives any one activity. onCreate stores the instance for getInstance and
 * opens the private "settings" preferences, which keep the token and the rated flag across starts.
 * Everything else lives only as long as the process: the user data, the update-dialog flag, the
 * per-type task cache and the request queue. The request queue is made on first use and then
 * shared by every request.
 */
package org.torrovik.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrevan.android.commons.Task;
import org.prisarel.offerwall.Offerwall;
import org.torrovik.android.commons.TaskTypes;

/**
 * Holds what the screens share: the token (kept across starts), the user, the request queue and
 * the cached earn tasks per type.
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;

    public MainActivity mainActivity;
    public Map<TaskTypes, List<Task>> vkTasks = new HashMap<>();

    private final UserData userData = new UserData();
    private SharedPreferences preferences;
    private RequestQueue requestQueue;
    /**
     * Not persisted, so it is true again on every new process.
     */
    private boolean showNeedUpdateDialog = true;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
    }

    public String getToken() {
        // Null means no one has signed in, and MainActivity uses that to pick the login screen.
        return preferences.getString("token", null);
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /** True until the version check has run once in this run of the app. */
    public boolean isShowNeedUpdateDialog() {
        return showNeedUpdateDialog;
    }

    public void setShowNeedUpdateDialog(boolean show) {
        showNeedUpdateDialog = show;
    }

    public boolean isRatedApp() {
        return preferences.getBoolean("rated", false);
    }

    public void setIsRatedApp(boolean rated) {
        preferences.edit().putBoolean("rated", rated).apply();
    }

    /** How many offers the adapps offer wall has for this user. */
    public int getAdappsCount() {
        return Offerwall.getOffersCount();
    }
}
