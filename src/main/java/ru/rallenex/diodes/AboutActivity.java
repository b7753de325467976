/*
 * Shows the about screen, styled by two default shared preferences: the black theme and
 * keep-screen-on. onCreate picks the theme before the layout is built and records the choice in
 * isBlack. onResume rereads both settings, so changes made on the preferences screen take effect
 * on return, and restarts the activity if the stored theme no longer matches the one applied.
 */
package ru.rallenex.diodes;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private Boolean blackTheme;
    /**
     * Records whether onCreate actually applied the black theme, so onResume can compare it with
     * the current preference.
     */
    private Boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // setTheme must run before super.onCreate and setContentView, or the views would be built
        // with the default theme.
        blackTheme = prefs.getBoolean("btheme", false);
        if (blackTheme) {
            setTheme(R.style.AppThemeBlack);
            isBlack = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        this.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);

        if (prefs.getBoolean("screenon",true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        blackTheme = prefs.getBoolean("btheme", false);
        if (prefs.getBoolean("screenon",true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Recreate the activity when the theme setting has changed
        if ((blackTheme&!isBlack) | (!blackTheme&isBlack)) {
            // A fresh instance is started because the theme is chosen only in onCreate; finish
            // removes the stale-themed copy from the back stack.
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }
    }
}
