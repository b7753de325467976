/*
 * Lets the user filter the rows of the ger table by eight inclusive numeric bounds, covering the
 * vr, ifm, vf and ir columns, and lists the matches. The bounds are loaded from the "diodeprefs"
 * preferences file by readprefs, shown in eight edit texts, and saved back in onPause. Any valid
 * edit re-runs onFind, which replaces the open cursor and database and rebinds the list. Tapping a
 * row opens GerActivity with that row's _id. onResume restarts the activity when the dark-theme
 * preference no longer matches the theme applied at creation.
 */
package ru.rallenex.diodes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class FindGerActivity extends AppCompatActivity {

	/**
	 * Default shared preferences, read only for the "btheme" and "screenon" keys; reassigned in
	 * both onCreate and onResume.
	 */
	private SharedPreferences prefs;
	/**
	 * Separate private "diodeprefs" file that holds the eight bounds as strings.
	 */
	private SharedPreferences mPreferences;
	private Boolean blackTheme;
	/**
	 * Records whether the dark theme was applied in onCreate, so onResume can detect a changed
	 * preference.
	 */
	private Boolean isBlack = false;

	/**
	 * Owned by this activity, replaced on every onFind and closed in onDestroy; the list adapter
	 * reads rows from this cursor, so it must stay open while shown.
	 */
	private Cursor cursor;
	private ListView mListViewFindGer;
	private TextView mTextViewColsFound;
	private SQLiteDatabase db;

	// points
	private Double gerVrFrom;
	/**
	 * Each From/To pair is the inclusive lower and upper limit for one column; all are null until
	 * readprefs runs.
	 */
	private Double gerVrTo;
	private Double gerIfmFrom;
	private Double gerIfmTo;
	private Double gerVfFrom;
	private Double gerVfTo;
	private Double gerIrFrom;
	private Double gerIrTo;

	/**
	 * Falls back to defaults when a key is absent, so a first run searches vr 0..270, ifm 0..10,
	 * vf 0..4 and ir 0..1500; a stored string that is not a number makes Double.valueOf throw
	 * NumberFormatException.
	 */
	private void readprefs() {
		// gervrfrom
		if (mPreferences.contains("gervrfrom")) {
			gerVrFrom = Double.valueOf(mPreferences.getString("gervrfrom",
					"0.0"));
		} else
			gerVrFrom = 0.0;
		// gervrto
		if (mPreferences.contains("gervrto")) {
			gerVrTo = Double.valueOf(mPreferences.getString("gervrto", "270.0"));
		} else
			gerVrTo = 270.0;
		// gerifmfrom
		if (mPreferences.contains("gerifmfrom")) {
			gerIfmFrom = Double.valueOf(mPreferences.getString("gerifmfrom",
					"0.0"));
		} else
			gerIfmFrom = 0.0;
		// gerifmto
		if (mPreferences.contains("gerifmto")) {
			gerIfmTo = Double.valueOf(mPreferences.getString("gerifmto", "10.0"));
		} else
			gerIfmTo = 10.0;
		// gervffrom
		if (mPreferences.contains("gervffrom")) {
			gerVfFrom = Double.valueOf(mPreferences.getString("gervffrom", "0.0"));
		} else
			gerVfFrom = 0.0;
		// gervfto
		if (mPreferences.contains("gervfto")) {
			gerVfTo = Double.valueOf(mPreferences.getString("gervfto", "4.0"));
		} else
			gerVfTo = 4.0;
		// gerirfrom
		if (mPreferences.contains("gerirfrom")) {
			gerIrFrom = Double.valueOf(mPreferences.getString("gerirfrom", "0.0"));
		} else
			gerIrFrom = 0.0;
		// gerirto
		if (mPreferences.contains("gerirto")) {
			gerIrTo = Double.valueOf(mPreferences.getString("gerirto", "1500.0"));
		} else
			gerIrTo = 1500.0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// BlackTheme
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is read and applied before super.onCreate and setContentView so the layout
		// inflates with it.
		blackTheme = prefs.getBoolean("btheme", false);
		if (blackTheme) {
			this.setTheme(R.style.AppThemeBlack);
			isBlack = true;
		}

		// rest of creation
		super.onCreate(savedInstanceState);

		// on screen rotate
		setContentView(R.layout.activity_find_ger);
		// Lets the system choose the orientation, so rotation recreates the activity and
		// onPause/readprefs carry the bounds across.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// no sleep
		if (prefs.getBoolean("screenon", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// AdMob
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Points & widgets
		mPreferences = getSharedPreferences("diodeprefs", MODE_PRIVATE);
		// Must run before the edit texts are filled and before onFind, since String.valueOf on a
		// null Double gives "null", which would be shown and bound into the query.
		readprefs();

		// get widgets
		mListViewFindGer = findViewById(R.id.listViewFindGer);
		mTextViewColsFound = findViewById(R.id.textViewColsFound);
		final EditText editTextVrFrom = findViewById(R.id.editTextVrFromInput);
		final EditText editTextVrTo = findViewById(R.id.editTextVrToInput);
		final EditText editTextIfmFrom = findViewById(R.id.editTextIfmFromInput);
		final EditText editTextIfmTo = findViewById(R.id.editTextIfmToInput);
		final EditText editTextVfFrom = findViewById(R.id.editTextVfFromInput);
		final EditText editTextVfTo = findViewById(R.id.editTextVfToInput);
		final EditText editTextIrFrom = findViewById(R.id.editTextIrFromInput);
		final EditText editTextIrTo = findViewById(R.id.editTextIrToInput);

		// Texts are set before the watchers are attached, so these eight calls do not each trigger
		// a query.
		editTextVrFrom.setText(String.valueOf(gerVrFrom));
		editTextVrTo.setText(String.valueOf(gerVrTo));
		editTextIfmFrom.setText(String.valueOf(gerIfmFrom));
		editTextIfmTo.setText(String.valueOf(gerIfmTo));
		editTextVfFrom.setText(String.valueOf(gerVfFrom));
		editTextVfTo.setText(String.valueOf(gerVfTo));
		editTextIrFrom.setText(String.valueOf(gerIrFrom));
		editTextIrTo.setText(String.valueOf(gerIrTo));

		// Find GER!
		onFind();

		// Points listeners

		// From UR
		editTextVrFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Every keystroke parses the whole text; input such as "" or "-" throws, is
				// ignored, and leaves the previous value and list unchanged, e.g. clearing "270.0"
				// keeps gerVrTo at 270.0.
				try {
					gerVrFrom = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// To UR
		editTextVrTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// Same pattern as above: only a parsable value updates the bound and re-runs
					// the search.
					gerVrTo = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// From Ifm
		editTextIfmFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					gerIfmFrom = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// To Ifm
		editTextIfmTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					gerIfmTo = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// From Vf
		editTextVfFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					gerVfFrom = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// To Vf
		editTextVfTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					gerVfTo = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// From Ir
		editTextIrFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					gerIrFrom = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});

		// To Ir
		editTextIrTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// Last of the eight watchers; each one writes only its own field, while onFind
					// always reads all eight.
					gerIrTo = Double.parseDouble(s.toString());
					onFind();
				} catch (NumberFormatException ex) {
				}
			}

		});


	}

	// On pause ------------------------------------------

	@Override
	protected void onPause() {
		// String.valueOf turns e.g. 270.0 into "270.0", which readprefs parses back; apply writes
		// asynchronously.
		super.onPause();
		// pref
		Editor ed = mPreferences.edit();
		ed.putString("gervrfrom", String.valueOf(gerVrFrom));
		ed.putString("gervrto", String.valueOf(gerVrTo));
		ed.putString("gerifmfrom", String.valueOf(gerIfmFrom));
		ed.putString("gerifmto", String.valueOf(gerIfmTo));
		ed.putString("gervffrom", String.valueOf(gerVfFrom));
		ed.putString("gervfto", String.valueOf(gerVfTo));
		ed.putString("gerirfrom", String.valueOf(gerIrFrom));
		ed.putString("gerirto", String.valueOf(gerIrTo));
		ed.apply();
	}

	// On resume ------------------------

	@Override
	protected void onResume() {
		super.onResume();
		// BlackTheme
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		blackTheme = prefs.getBoolean("btheme", false);

		// Unlike onCreate, this can also clear the flag, so turning the preference off takes
		// effect on return.
		if (prefs.getBoolean("screenon", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Because & binds tighter than |, this is true exactly when the two flags differ, e.g.
		// btheme true and isBlack false; the activity then finishes and relaunches itself so
		// onCreate applies the new theme.
		if (blackTheme & !isBlack | !blackTheme & isBlack) {
			Intent i = new Intent(this, this.getClass());
			finish();
			startActivity(i);
		}
		// Reloads the bounds just saved by onPause; the edit texts are not rewritten here.
		readprefs();
	}

	// On destroy-----------------------------------

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on the onFind call in onCreate having assigned both cursor and db.
		cursor.close();
		db.close();
	}

	// Find!
	public void onFind() {

		String[] fromColumns = {"name", "vr", "ifm", "vf", "ir", "trr"};
		int[] toViews = {R.id.textViewName, R.id.textViewVr,
				R.id.textViewIfm, R.id.textViewVf, R.id.textViewIr,
				R.id.textViewTrr};

		try {
			SQLiteOpenHelper databaseHelper = new DBDiodesHelper(this);
			// Closing the previous cursor and database first leaves at most one open pair per
			// activity; the old adapter still refers to the closed cursor until it is replaced
			// below.
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			db = databaseHelper.getReadableDatabase();

			// Each CASE shows '-' for a stored '0'; the eight placeholders are bound in From/To
			// order per column, so every range is inclusive at both ends. _id is selected because
			// CursorAdapter requires a column of that name.
			cursor = db.rawQuery(
					"SELECT _id, name, CASE vr WHEN '0' THEN '-' ELSE vr END vr, CASE ifm WHEN '0' THEN '-' ELSE ifm END ifm, CASE vf WHEN '0' THEN '-' ELSE vf END vf, CASE ir WHEN '0' THEN '-' ELSE ir END ir, CASE trr WHEN '0' THEN '-' ELSE trr END trr "
							+ "FROM ger "
							+ "WHERE (vr>=? AND vr<=?) AND (ifm>=? AND ifm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) "
							+ " ORDER BY name"
					, new String[]{String.valueOf(gerVrFrom),
							String.valueOf(gerVrTo),
							String.valueOf(gerIfmFrom),
							String.valueOf(gerIfmTo),
							String.valueOf(gerVfFrom), String.valueOf(gerVfTo),
							String.valueOf(gerIrFrom), String.valueOf(gerIrTo)});


			int count = cursor.getCount();
			// For example, 12 matching rows give "12 " followed by the found string resource.
			String found = String.valueOf(count) + " "
					+ getResources().getString(R.string.found);
			mTextViewColsFound.setText(found);
			SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(this,
					R.layout.list_row_ger, cursor, fromColumns, toViews, 0);
			mListViewFindGer.setAdapter(dataAdapter);

		} catch (SQLException e) {
			// A database failure is rethrown as an Error with a fixed message; nothing in this
			// class catches it.
			throw new Error("Database error");
		}

		// onItem click listener
		OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView,
									int position, long id) {
				// id is the _id of the tapped row, supplied by the cursor adapter, and is narrowed
				// to int for the extra.
				Intent intent = new Intent(FindGerActivity.this,
						GerActivity.class);
				intent.putExtra(GerActivity.EXTRA_GERID, (int) id);
				startActivity(intent);
			}
		};

		// A new listener replaces the previous one on every search.
		mListViewFindGer.setOnItemClickListener(itemClickListener);

	}

	// Menu! --------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu entries open another activity on top of this one; unhandled items go to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menuAbout:
				Intent about = new Intent(this, AboutActivity.class);
				startActivity(about);
				return true;

			case R.id.menuPreferences:
				Intent options = new Intent(this, PreferencesActivity.class);
				startActivity(options);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
