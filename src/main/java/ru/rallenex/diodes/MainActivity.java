/*
 * Start screen of the diode catalogue. It applies the dark-theme and keep-screen-on preferences,
 * loads a banner ad, and makes sure the local SQLite database has data before any search screen is
 * opened. On creation it counts the rows of the "rect" table, and if there are none it writes the
 * bundled raw database file to the app's database path. Buttons and the options menu only launch
 * other activities. onResume re-reads the preferences and restarts the activity when the theme
 * setting no longer matches the one applied in onCreate.
 */
package ru.rallenex.diodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * Theme preference as last read; onResume refreshes it and compares it with isBlack.
     */
    private Boolean blackTheme;
    /**
     * Records whether the dark theme was actually applied when this instance was created; it never
     * changes afterwards, so it marks which theme the current views use.
     */
    private Boolean isBlack = false;

    /**
     * Row count of the "rect" table; zero triggers the database copy below.
     */
    Integer firstCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Настройки
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Переключение темы, до super.onCreate(savedInstanceState)
        blackTheme = prefs.getBoolean("btheme", false);
        // setTheme must run before super.onCreate and setContentView, otherwise the views are
        // inflated with the default theme.
        if (blackTheme) {setTheme(R.style.AppThemeBlack); isBlack = true;}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Не гасить экран, если включено в настройках
        if(prefs.getBoolean("screenon",true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Реклама
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Проверяем БД на пустоту
        try{
            // Opens the database through the helper only to count rows, and closes it before any
            // copy writes the file.
            SQLiteOpenHelper dbDiodesHelper = new DBDiodesHelper(this);
            SQLiteDatabase db = dbDiodesHelper.getWritableDatabase();
            Cursor cursor = db.query ("rect", new String[]{"_id", "name"}, null, null, null, null, null);
            firstCheck = cursor.getCount();
            cursor.close();
            db.close();
        } catch (SQLException e){
            // Any SQL failure here is rethrown as an Error, so the app stops instead of running
            // without data.
            throw new Error("Database error");
        }

        // Если БД пустая, копируем её из ресурсов
        if(firstCheck == 0){
            // copy database
            try {
                // Streams the raw resource into the file named "DBdiodes.db" under the app's
                // database directory, 1024 bytes at a time; read returns -1 at end of stream,
                // which ends the loop.
                InputStream dbInputStream = this.getResources().openRawResource(R.raw.dbdiodes);
                File dbFile = this.getDatabasePath("DBdiodes.db");
                OutputStream dbOutputStream = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int length;
                while((length = dbInputStream.read(buffer)) > 0){dbOutputStream.write(buffer, 0, length);}
                dbOutputStream.flush();
                dbOutputStream.close();
                dbInputStream.close();
            } catch (IOException e){
                // A failed copy is also fatal, as with the query above.
                throw new Error("Error copying database");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences may have been changed in PreferencesActivity while this screen was paused,
        // so they are read again on every resume.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        blackTheme = prefs.getBoolean("btheme", false);

        // Не гасить экран, если включено в настройках
        if(prefs.getBoolean("screenon",true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Показываем активити с новой темой, если изменилось
        if(blackTheme&!isBlack|!blackTheme&isBlack) {
            // The two sides of the | test are exclusive, so the test is true only when preference
            // and applied theme differ. Example: created light (isBlack false), user enables
            // btheme, returns: true&true | false&false gives true and the activity is recreated
            // with the dark theme.
            Intent intent = new Intent(this, getClass());
            finish();
            startActivity(intent);
        }
    }

    // Нажатия на кнопки
    public void onClickButton(View view) {
        Intent intent;
        // Each listed button id opens its own search activity; any other id does nothing.
        switch(view.getId()){
            case R.id.findBr1Button:
                intent = new Intent(this, FindBr1Activity.class);
                startActivity(intent); break;
            case R.id.findBr3Button:
                intent = new Intent(this, FindBr3Activity.class);
                startActivity(intent); break;
            case R.id.findByNameButton:
                intent = new Intent(this, FindByNameActivity.class);
                startActivity(intent); break;
            case R.id.findFastButton:
                intent = new Intent(this, FindFastActivity.class);
                startActivity(intent); break;
            case R.id.findFastDualButton:
                intent = new Intent(this, FindFastDualActivity.class);
                startActivity(intent); break;
            case R.id.findGerButton:
                intent = new Intent(this, FindGerActivity.class);
                startActivity(intent); break;
            case R.id.findPINButton:
                intent = new Intent(this, FindPinActivity.class);
                startActivity(intent); break;
            case R.id.findPINDualButton:
                intent = new Intent(this, FindPinDualActivity.class);
                startActivity(intent); break;
            case R.id.findRecButton:
                intent = new Intent(this, FindRectActivity.class);
                startActivity(intent); break;
            case R.id.findRecDualButton:
                intent = new Intent(this, FindRectDualActivity.class);
                startActivity(intent); break;
            case R.id.findSchButton:
                intent = new Intent(this, FindSchActivity.class);
                startActivity(intent); break;
            case R.id.findSchDualButton:
                intent = new Intent(this, FindSchDualActivity.class);
                startActivity(intent); break;
            case R.id.findZenButton:
                intent = new Intent(this, FindZenActivity.class);
                startActivity(intent); break;

        }
    }

    // Заполнение меню
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    // Вызов активности по выбору пунктов меню
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.menuAbout:
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                return true;

            case R.id.menuPreferences:
                Intent intent2 = new Intent(this, PreferencesActivity.class);
                startActivity(intent2);
                return true;

            // Items other than About and Preferences go to the default handling.
            default: return super.onOptionsItemSelected(item);
        }
    }
}
