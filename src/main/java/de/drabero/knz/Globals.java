package de.drabero.knz;

import android.app.Activity;
import android.app.Application;

import com.example.lukasz.knz.R;

/**
 * App-wide values. The API address, API key, session and user id are settings shipped in
 * res/values/settings.xml.
 */
public class Globals extends Application {

    private static Globals instance;

    private Activity lastActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Globals getInstance() {
        return instance;
    }

    public String getAPIURLL() {
        return getString(R.string.api_url);
    }

    public String getAPIKey() {
        return getString(R.string.api_key);
    }

    public String getSession() {
        return getString(R.string.session);
    }

    public String getUserID() {
        return getString(R.string.user_id);
    }

    public void setLastActivity(Activity activity) {
        lastActivity = activity;
    }
}
