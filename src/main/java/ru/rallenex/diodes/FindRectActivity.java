package ru.rallenex.diodes;

import android.content.Context;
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
import android.view.MenuInflater;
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

public class FindRectActivity extends AppCompatActivity {

	private SQLiteDatabase db;
	private Cursor cursor;
	private ListView mListViewFindRect;
	private TextView mTextViewColsFound;
	private SharedPreferences mPreferences;
	private SharedPreferences prefs;
	private Double rectVrFrom, rectVrTo, rectIfaFrom, rectIfaTo, rectIfsmFrom, rectIfsmTo, rectVfFrom, rectVfTo, rectIrFrom, rectIrTo;
	private Boolean blackTheme;
	// Параметр, определяющий состояние программы, если установлена на true -
	// цветовая схема активити черная
	private Boolean isBlack = false;

	/**
	 * Each bound is stored as a string, in the form String.valueOf(Double) writes in onPause, for
	 * example "16000.0". A stored value that Double.valueOf cannot parse throws
	 * NumberFormatException here. A missing key falls back to the default range.
	 */
	private void readprefs(){
		if (mPreferences.contains("rectvrfrom"))
			rectVrFrom=Double.valueOf(mPreferences.getString("rectvrfrom", "0.0"));
		else rectVrFrom=0.0;
		if (mPreferences.contains("rectvrto"))
			rectVrTo=Double.valueOf(mPreferences.getString("rectvrto", "16000.0"));
		else rectVrTo=16000.0;
		if (mPreferences.contains("rectifafrom"))
			rectIfaFrom=Double.valueOf(mPreferences.getString("rectifafrom", "0.0"));
		else rectIfaFrom=0.0;
		if (mPreferences.contains("rectifato"))
			rectIfaTo=Double.valueOf(mPreferences.getString("rectifato", "8880.0"));
		else rectIfaTo=8880.0;
		if (mPreferences.contains("rectifsmfrom"))
			rectIfsmFrom=Double.valueOf(mPreferences.getString("rectifsmfrom", "0.0"));
		else rectIfsmFrom=0.0;
		if (mPreferences.contains("rectifsmto"))
			rectIfsmTo=Double.valueOf(mPreferences.getString("rectifsmto", "125000.0"));
		else rectIfsmTo=125000.0;
		if (mPreferences.contains("rectvffrom"))
			rectVfFrom=Double.valueOf(mPreferences.getString("rectvffrom", "0.0"));
		else rectVfFrom=0.0;
		if (mPreferences.contains("rectvfto"))
			rectVfTo=Double.valueOf(mPreferences.getString("rectvfto", "30.0"));
		else rectVfTo=30.0;
		if (mPreferences.contains("rectirfrom"))
			rectIrFrom=Double.valueOf(mPreferences.getString("rectirfrom", "0.0"));
		else rectIrFrom=0.0;
		if (mPreferences.contains("rectirto"))
			rectIrTo=Double.valueOf(mPreferences.getString("rectirto", "600000.0"));
		else rectIrTo=600000.0;
	}

	@Override
	/** Метод, вызываемый при создании активити */
	protected void onCreate(Bundle savedInstanceState) {
		// Если соответствующая настройка активирована, делаем черную цветывую схему приложения
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		blackTheme = prefs.getBoolean("btheme", false);
		// The theme must be set before super.onCreate and setContentView, or it does not apply to
		// this activity. isBlack records which theme was actually applied, so onResume can detect
		// a later change.
		if (blackTheme) {
			setTheme(R.style.AppThemeBlack);
			isBlack = true;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_rect);
		// Orientation follows the device, so rotation recreates the activity. The bounds survive
		// because onPause saves them and onCreate reads them back.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Если соответствующая настройка активирована, отключаем
		// автоматическое выключение экрана
		if (prefs.getBoolean("screenon", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Производим инициализацию рекламного блока
		MobileAds.initialize(this, initializationStatus -> {
		});
		// Загружаем рекламу
		AdView mAdView = findViewById(R.id.adView);
		// The ad request is built and loaded right after initialize is called, without waiting for
		// its callback.
		AdRequest adRequest = new AdRequest.Builder().build(); 		mAdView.loadAd(adRequest);

		// The search bounds live in their own "diodeprefs" file, separate from the default
		// preferences that hold the theme and screen settings.
		mPreferences = getSharedPreferences("diodeprefs",Context.MODE_PRIVATE);
		readprefs();
		mListViewFindRect = findViewById(R.id.listViewFindRect);
		mTextViewColsFound = findViewById(R.id.textViewColsFound);
		EditText edtVrFrom = findViewById(R.id.editTextVrFromInput);
		EditText edtVrTo = findViewById(R.id.editTextVrToInput);
		EditText edtIfaFrom = findViewById(R.id.editTextIfaFromInput);
		EditText edtIfaTo = findViewById(R.id.editTextIfaToInput);
		EditText edtIfsmFrom = findViewById(R.id.editTextIfsmFromInput);
		EditText edtIfsmTo = findViewById(R.id.editTextIfsmToInput);
		EditText edtVfFrom = findViewById(R.id.editTextVfFromInput);
		EditText edtVfTo = findViewById(R.id.editTextVfToInput);
		EditText edtIrFrom = findViewById(R.id.editTextIrFromInput);
		EditText edtIrTo = findViewById(R.id.editTextIrToInput);
		// The fields are filled before any listener is attached, so these ten setText calls do not
		// each start a query. The list is filled once by the explicit onFind() below.
		edtVrFrom.setText(String.valueOf(rectVrFrom));
		edtVrTo.setText(String.valueOf(rectVrTo));
		edtIfaFrom.setText(String.valueOf(rectIfaFrom));
		edtIfaTo.setText(String.valueOf(rectIfaTo));
		edtIfsmFrom.setText(String.valueOf(rectIfsmFrom));
		edtIfsmTo.setText(String.valueOf(rectIfsmTo));
		edtVfFrom.setText(String.valueOf(rectVfFrom));
		edtVfTo.setText(String.valueOf(rectVfTo));
		edtIrFrom.setText(String.valueOf(rectIrFrom));
		edtIrTo.setText(String.valueOf(rectIrTo));
		onFind();
		// При изменении минимального напряжения в строке обратного напряжения - изменяем минимально обратное напряжение и обновляем диоды в ListView
		edtVrFrom.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			//При изменении текста поля
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Input that does not parse, such as an empty field, keeps the previous bound and
				// leaves the list unchanged. Clearing a field therefore does not widen the search.
				try {
					// записываем в переменную rectVrFrom минимальное напряжение из
					// поля ввода. Если
					// при преобразовании String в Double исключение не
					// происходит,
					rectVrFrom = Double.parseDouble(s.toString());
					// запускаем метод поиска диодов в бд
					onFind();
				}
				// Если исключение происходит то оставляем прежнее значение
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении максимального напряжения в строке обратного напряжения - изменяем максимально обратное напряжение и обновляем диоды в ListView
		edtVrTo.addTextChangedListener(new TextWatcher() {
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
					rectVrTo = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении минимального тока в строке тока - изменяем минимальный прямой ток и обновляем диоды в ListView
		edtIfaFrom.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try {
					rectIfaFrom = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении максимального тока в строке тока - изменяем максимальный прямой ток и обновляем диоды в ListView
		edtIfaTo.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					rectIfaTo = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении минимального импульсного тока в строке тока - изменяем минимальный импульсный ток и обновляем диоды в ListView
		edtIfsmFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				try {
					rectIfsmFrom = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении максимального импульсного тока в строке тока - изменяем максимальный импульсный ток и обновляем диоды в ListView
		edtIfsmTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					rectIfsmTo = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении минимального напряжения в строке прямого напряжения - изменяем минимальное прямое напряжение и обновляем диоды в ListView
		edtVfFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					rectVfFrom= Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении максимального напряжения в строке прямого напряжения - изменяем максимальное прямое напряжение и обновляем диоды в ListView
		edtVfTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					rectVfTo = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении минимального обратного тока в строке обратного тока - изменяем минимальный обратный ток и обновляем диоды в ListView
		edtIrFrom.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				try {
					rectIrFrom = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});

		// При изменении максимального обратного тока в строке обратного тока - изменяем максимальный обратный ток и обновляем диоды в ListView
		edtIrTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				try {
					rectIrTo = Double.parseDouble(s.toString());
					onFind();
				}
				catch (NumberFormatException e) {
				}
			}
		});		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Сохранение параметров в настройки
		SharedPreferences.Editor editor = mPreferences.edit();

		// The keys must match the ones readprefs reads. apply() writes in the background, so a
		// following onResume may start before the write reaches disk.
		editor.putString("rectvrfrom", String.valueOf(rectVrFrom));
		editor.putString("rectvrto", String.valueOf(rectVrTo));
		editor.putString("rectifafrom", String.valueOf(rectIfaFrom));
		editor.putString("rectifato", String.valueOf(rectIfaTo));
		editor.putString("rectifsmfrom", String.valueOf(rectIfsmFrom));
		editor.putString("rectifsmto", String.valueOf(rectIfsmTo));
		editor.putString("rectvffrom", String.valueOf(rectVfFrom));
		editor.putString("rectvfto", String.valueOf(rectVfTo));
		editor.putString("rectirfrom", String.valueOf(rectIrFrom));
		editor.putString("rectirto", String.valueOf(rectIrTo));

		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Если соответствующая настройка активирована, делаем черную цветывую схему приложения
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		blackTheme = prefs.getBoolean("btheme", false);

		// Если соответствующая настройка активирована, отключаем автоматическое выключение экрана
		if (prefs.getBoolean("screenon", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Если при смене настроек изменилась цветовя схемя Активити после ее смены, пересоздаем активити
		if ((blackTheme & !isBlack) | (!blackTheme & isBlack)) {
			Intent intent = new Intent(FindRectActivity.this, getClass());
			finish();
			startActivity(intent);
		}
		// These values are the ones written in onPause, so the bounds match what the fields held
		// when the activity was paused.
		readprefs();
	}

	// Метод, вызываемый при закрытии активити - закрываем курсор и бд
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cursor and db are the ones from the last onFind call. If onFind never assigned them,
		// these calls throw NullPointerException.
		cursor.close();
		db.close();
	}

	/**
	 * Поиск диодов в СУБД по заданным параметрам и вывод найденных диодов на
	 * экран
	 */		
	public void onFind() {
		// Поля БД
		String[] PROJECTION = new String[] { "name", "vr", "ifa", "ifsm", "vf", "ir", };
		// Для связывания полей БД и соответствующих им TextView
		int[] TO = new int[] { R.id.textViewName, R.id.textViewVr, R.id.textViewIfa, R.id.textViewIfsm,	R.id.textViewVf, R.id.textViewIr };

		//Заполняем адаптер - Присоединяем курсор к списку
		try {
			// Every call closes the previous cursor and database, then opens new ones. onDestroy
			// closes the last ones.
			DBDiodesHelper dbOpenHelper = new DBDiodesHelper(FindRectActivity.this);
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			db = dbOpenHelper.getReadableDatabase();
			// Both bounds are inclusive, and the ten arguments must stay in the same order as the
			// placeholders: Vr, Ifa, Ifsm, Vf, Ir, each as "from" then "to". With the defaults, a
			// row passes when vr is between 0.0 and 16000.0, and so on. If a "from" is greater
			// than its "to", no rows match and the counter shows 0. The CASE expressions show a
			// stored '0' as '-' in the list only. _id is selected because SimpleCursorAdapter
			// needs that column, and its value reaches onItemClick as the row id.
			cursor = db.rawQuery("SELECT _id, name, CASE vr WHEN \'0\' THEN \'-\' ELSE vr END vr, CASE ifa WHEN \'0\' THEN \'-\' ELSE ifa END ifa, CASE ifsm WHEN \'0\' THEN \'-\' ELSE ifsm END ifsm, CASE vf WHEN \'0\' THEN \'-\' ELSE vf END vf, CASE ir WHEN \'0\' THEN \'-\' ELSE ir END ir FROM rect"+ " WHERE (vr>=? AND vr<=?) AND (ifa>=? AND ifa<=?) AND (ifsm>=? AND ifsm<=?) AND (vf>=? AND vf<=?) AND (ir>=? AND ir<=?) ORDER BY name", new String[]{String.valueOf(rectVrFrom), String.valueOf(rectVrTo), String.valueOf(rectIfaFrom), String.valueOf(rectIfaTo), String.valueOf(rectIfsmFrom), String.valueOf(rectIfsmTo), String.valueOf(rectVfFrom), String.valueOf(rectVfTo), String.valueOf(rectIrFrom), String.valueOf(rectIrTo)});
			//Выводим количество найденных диодов
			String colsFound = String.valueOf(cursor.getCount()) + " "	+ getResources().getString(R.string.found);
			mTextViewColsFound.setText(colsFound);
			SimpleCursorAdapter DiodesAdapter = new SimpleCursorAdapter(FindRectActivity.this, R.layout.list_row_rect, cursor, PROJECTION, TO, 0);
			mListViewFindRect.setAdapter(DiodesAdapter);
		}
		catch (SQLException ex) {throw new Error("Database error");}

		//Реагируем на нажатие любого диода в списке
		mListViewFindRect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long _id) {
				// Создаём намерение вызвать активити диодов
				Intent intent = new Intent(FindRectActivity.this, RectActivity.class);
				//в намерение добавляем параметр - _id диода, на который тыкнули
				intent.putExtra(RectActivity.EXTRA_RECTID, (int) _id);
				//вызываем активити диодов для показа информации о диоде
				startActivity(intent);
			}
		});
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Initialize the menu
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Only About and Preferences are handled here. Any other item goes to the superclass.
		switch (item.getItemId()) {
			case R.id.menuAbout:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				return true;

			case R.id.menuPreferences:
				intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
