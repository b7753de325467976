/*
 * Shows a filterable list of rows from the sch table. Ten numeric bounds are loaded from the
 * diodeprefs store and fill ten text fields, and each parseable edit updates one bound and reruns
 * onFind, which queries the database and rebinds the list. onPause saves the bounds back as
 * strings and readprefs reads them, so they persist between sessions. Theme and keep-screen-on
 * come from the default preferences, and onResume reapplies the screen flag and restarts the
 * activity when the theme choice changed. Tapping a row opens SchActivity with that row's _id.
 */
package ru.rallenex.diodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class FindSchActivity extends AppCompatActivity {

	private ListView mListViewFindSch;
	private TextView mTextViewColsFound;
	private SharedPreferences mPreferences;
	/**
	 * Lower and upper bound for each of the five filtered columns; these fields are the only
	 * source of the query arguments and are written back in onPause.
	 */
	private Double schVrFrom,schVrTo,schIfaFrom,schIfaTo,schIfsmFrom,schIfsmTo,schVfFrom,schVfTo,schIrFrom,schIrTo;
	/**
	 * Default preferences hold the theme and screen settings, while mPreferences is a separate
	 * store used only for the search bounds.
	 */
	private SharedPreferences prefs;
	/**
	 * blackTheme is the current setting and isBlack the theme actually applied in onCreate;
	 * onResume compares the two.
	 */
	private Boolean blackTheme;
	/**
	 * db and cursor back the list adapter between calls to onFind and are closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private Cursor cursor;
	private Boolean isBlack=false;

	/**
	 * Values are stored as strings such as "1200.0" by onPause, so Double.valueOf parses them
	 * back; a missing key gives the hard-coded default, e.g. schVfTo becomes 1.9.
	 */
	private void readprefs(){
		if (mPreferences.contains("schvrfrom")) {
			schVrFrom=Double.valueOf(mPreferences.getString("schvrfrom", "0.0"));
		}else{
			schVrFrom=0.0;
		}
		if (mPreferences.contains("schvrto")) {
			schVrTo=Double.valueOf(mPreferences.getString("schvrto", "1200.0"));
		}else{
			schVrTo=1200.0;
		}
		if (mPreferences.contains("schifafrom")) {
			schIfaFrom=Double.valueOf(mPreferences.getString("schifafrom", "0.0"));
		}else{
			schIfaFrom=0.0;
		}
		if (mPreferences.contains("schifato")) {
			schIfaTo=Double.valueOf(mPreferences.getString("schifato", "350.0"));
		}else{
			schIfaTo=350.0;
		}
		if (mPreferences.contains("schifsmfrom")) {
			schIfsmFrom=Double.valueOf(mPreferences.getString("schifsmfrom", "0.0"));
		}else{
			schIfsmFrom=0.0;
		}
		if (mPreferences.contains("schifsmto")) {
			schIfsmTo=Double.valueOf(mPreferences.getString("schifsmto", "26000.0"));
		}else{
			schIfsmTo=26000.0;
		}
		if (mPreferences.contains("schvffrom")) {
			schVfFrom=Double.valueOf(mPreferences.getString("schvffrom", "0.0"));
		}else{
			schVfFrom=0.0;
		}
		if (mPreferences.contains("schvfto")) {
			schVfTo=Double.valueOf(mPreferences.getString("schvfto", "1.9"));
		}else{
			schVfTo=1.9;
		}
		if (mPreferences.contains("schirfrom")) {
			schIrFrom=Double.valueOf(mPreferences.getString("schirfrom", "0.0"));
		}else{
			schIrFrom=0.0;
		}
		if (mPreferences.contains("schirto")) {
			schIrTo=Double.valueOf(mPreferences.getString("schirto", "100000.0"));
		}else{
			schIrTo=100000.0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be chosen before super.onCreate and setContentView so the inflated
		// views use it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		blackTheme = prefs.getBoolean("btheme", false);
		if(blackTheme) {
			setTheme(R.style.AppThemeBlack);
			isBlack=true;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_sch);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Keep-screen-on defaults to true when the setting has never been saved.
		if (prefs.getBoolean("screenon", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Ads are initialized with an empty callback; the banner request below is issued without
		// waiting for it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Mode 0 is MODE_PRIVATE.
		mPreferences = getSharedPreferences("diodeprefs", 0);
		// readprefs must run before the fields are filled so they show the stored bounds rather
		// than null.
		readprefs();
		mListViewFindSch = findViewById(R.id.listViewFindSch);
		mTextViewColsFound = findViewById(R.id.textViewColsFound);
		final EditText editTextVrFromInput=findViewById(R.id.editTextVrFromInput);
		final EditText editTextVrToInput=findViewById(R.id.editTextVrToInput);
		final EditText editTextIfaFromInput=findViewById(R.id.editTextIfaFromInput);
		final EditText editTextIfaToInput=findViewById(R.id.editTextIfaToInput);
		final EditText editTextIfsmFromInput=findViewById(R.id.editTextIfsmFromInput);
		final EditText editTextIfsmToInput=findViewById(R.id.editTextIfsmToInput);
		final EditText editTextVfFromInput=findViewById(R.id.editTextVfFromInput);
		final EditText editTextVfToInput=findViewById(R.id.editTextVfToInput);
		final EditText editTextIrFromInput=findViewById(R.id.editTextIrFromInput);
		final EditText editTextIrToInput=findViewById(R.id.editTextIrToInput);
		// Texts are set before the watchers are attached, so filling the fields fires no searches
		// and the single onFind call below shows the initial result; ""+Double gives text such as
		// "0.0".
		editTextVrFromInput.setText(""+schVrFrom);
		editTextVrToInput.setText(""+schVrTo);
		editTextIfaFromInput.setText(""+schIfaFrom);
		editTextIfaToInput.setText(""+schIfaTo);
		editTextIfsmFromInput.setText(""+schIfsmFrom);
		editTextIfsmToInput.setText(""+schIfsmTo);
		editTextVfFromInput.setText(""+schVfFrom);
		editTextVfToInput.setText(""+schVfTo);
		editTextIrFromInput.setText(""+schIrFrom);
		editTextIrToInput.setText(""+schIrTo);
		onFind();
		editTextVrFromInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Each keystroke re-parses the whole field, so typing "12" searches at 1.0 and
				// then at 12.0. Text that is empty or not a number, e.g. "-" or "1e", throws
				// NumberFormatException, which is swallowed, so the bound keeps its last valid
				// value and no search runs.
				try {
					schVrFrom = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// The nine watchers below repeat this pattern, each owning exactly one bound field.
		editTextVrToInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schVrTo = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIfaFromInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIfaFrom = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIfaToInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIfaTo = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIfsmFromInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIfsmFrom = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIfsmToInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIfsmTo = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextVfFromInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schVfFrom = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextVfToInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schVfTo = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIrFromInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIrFrom = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		editTextIrToInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				try {
					schIrTo = Double.parseDouble(charSequence.toString());
					onFind();
				} catch(NumberFormatException e) {
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// String.valueOf on a Double yields text like "350.0", the form readprefs parses back;
		// apply writes asynchronously.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("schvrfrom", String.valueOf(schVrFrom));
		editor.putString("schvrto", String.valueOf(schVrTo));
		editor.putString("schifafrom", String.valueOf(schIfaFrom));
		editor.putString("schifato", String.valueOf(schIfaTo));
		editor.putString("schifsmfrom", String.valueOf(schIfsmFrom));
		editor.putString("schifsmto", String.valueOf(schIfsmTo));
		editor.putString("schvffrom", String.valueOf(schVfFrom));
		editor.putString("schvfto", String.valueOf(schVfTo));
		editor.putString("schirfrom", String.valueOf(schIrFrom));
		editor.putString("schirto", String.valueOf(schIrTo));
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are read again because they may have been changed in PreferencesActivity while
		// this activity was paused.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		blackTheme = prefs.getBoolean("btheme", false);
		if (prefs.getBoolean("screenon", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// Clearing the flag lets a disabled setting take effect without recreating the
			// activity.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Restart the activity when the theme setting no longer matches the applied theme
		if((blackTheme&(!isBlack))|((!blackTheme)&isBlack)){
			// A fresh instance goes through onCreate again, where the newly chosen theme is
			// applied before inflation.
			Intent starterIntent = new Intent(this, this.getClass());
			finish();
			startActivity(starterIntent);
		}
		// Reloads the bounds just saved by onPause; the text fields and the list are not touched
		// by this call.
		readprefs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are non-null here because onCreate always calls onFind, which assigns them.
		cursor.close();
		db.close();
	}

	/**
	 * Reruns the search with the current bounds and replaces the list adapter. Each call closes
	 * the previous db and cursor, opens a new helper and overwrites the fields.
	 */
	public void onFind(){
		// fromColumns and toViews pair by index: name goes to textViewName, vr to textViewVr, and
		// so on through ir.
		String [] fromColumns = {"name","vr","ifa","ifsm","vf","ir"};
		int[] toViews = {R.id.textViewName,R.id.textViewVr,R.id.textViewIfa,R.id.textViewIfsm,R.id.textViewVf,R.id.textViewIr};
		try {
			DBDiodesHelper dbHelper = new DBDiodesHelper(this);
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			db = dbHelper.getReadableDatabase();
			// The ten placeholders take the bounds as from/to pairs in column order vr, ifa, ifsm,
			// vf, ir, each passed as text such as "0.0". Stored '0' values are shown as '-'. _id
			// is selected because SimpleCursorAdapter requires it, and it becomes the item id used
			// on click.
			cursor = db.rawQuery("SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifa WHEN '0' THEN '-' ELSE ifa END ifa, CASE ifsm WHEN '0' THEN '-' ELSE ifsm END ifsm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir FROM sch WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name", new String[]{String.valueOf(schVrFrom), String.valueOf(schVrTo),
					String.valueOf(schIfaFrom), String.valueOf(schIfaTo), String.valueOf(schIfsmFrom), String.valueOf(schIfsmTo), String.valueOf(schVfFrom), String.valueOf(schVfTo), String.valueOf(schIrFrom), String.valueOf(schIrTo)});
			// getCount runs the query; with five matches the label reads "5 " followed by the
			// found string.
			String foundString=cursor.getCount() + " "+getResources().getString(R.string.found);
			mTextViewColsFound.setText(foundString);
			SimpleCursorAdapter schCursorAdapter= new SimpleCursorAdapter(this,R.layout.list_row_sch,cursor,fromColumns,toViews,0);
			// Setting a new adapter replaces the one bound to the cursor closed above.
			mListViewFindSch.setAdapter(schCursorAdapter);
		} catch(SQLException e) {
			// The SQLException is rethrown as an unchecked Error, which the text watchers do not
			// catch since they handle only NumberFormatException.
			throw new Error("Database error");
		}
		// The listener is recreated on each search; id is the row's _id supplied by the cursor
		// adapter, narrowed to int for the extra.
		AdapterView.OnItemClickListener schClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
				Intent intent = new Intent(FindSchActivity.this, SchActivity.class);
				intent.putExtra(SchActivity.EXTRA_SCHID, (int) id);
				startActivity(intent);
			}
		};
		mListViewFindSch.setOnItemClickListener(schClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.menuAbout:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.menuPreferences:
				startActivity(new Intent(this, PreferencesActivity.class));
				return true;
			// Items not handled here go to the superclass, which returns false for unknown ids.
			default:return super.onOptionsItemSelected(item);
		}
	}

}
