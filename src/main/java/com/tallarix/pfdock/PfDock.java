/*
 * Runs a full-screen dock that shows GPS speed, battery level and a clock, plus six shortcut
 * buttons that start other apps. onResume reads colors, units and icon tint from default shared
 * preferences, then starts location updates, the battery receiver and a once-a-second clock loop.
 * onPause stops all three, so the two methods must stay paired. A tap starts either a component
 * the user stored for that button or a built-in default intent; the stored component is keyed by
 * the button's resource entry name. A long press opens a dialog that stores such a component, and
 * the options menu can clear them, open Settings or show an about box.
 */
package com.tallarix.pfdock;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.*;
import android.widget.*;

public class PfDock extends Activity implements LocationListener, View.OnClickListener, View.OnLongClickListener, Runnable {
    /**
     * Buttons that get click and long-click handlers, tinted icons and reset handling; their
     * resource entry names double as preference keys and as parts of icon names.
     */
    static final int[] SHORTCUTS = {R.id.phone, R.id.googlemaps, R.id.places, R.id.music, R.id.voicesearch, R.id.home};

    SharedPreferences prefs;
    LocationManager gps;
    TextView speed, battery, time;
    String units;

    /**
     * Receives the sticky battery broadcast; the percent uses integer math with the level scaled
     * first, e.g. level 17 and scale 20 give 1700 / 20 = 85%.
     */
    final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            battery.setText(100 * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.main, null));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gps = (LocationManager) getSystemService(LOCATION_SERVICE);
        speed = findViewById(R.id.speed);
        battery = findViewById(R.id.battery);
        time = findViewById(R.id.time);
        for (int id : SHORTCUTS) {
            findViewById(id).setOnClickListener(this);
            findViewById(id).setOnLongClickListener(this);
        }
        new AlertDialog.Builder(this).setMessage(R.string.warning_msg).setPositiveButton(R.string.no_jerk, null).show();
    }

    protected void onResume() {
        super.onResume();
        // Preferences are re-read on every resume, so changes made in Settings apply on returning
        // to the dock.
        units = prefs.getString("units", getString(R.string.default_units));
        String text = prefs.getString("text_color", getString(R.string.default_text_color));
        // Color.parseColor does not accept "orange", so that choice gets an explicit opaque ARGB
        // value; other values go to parseColor as named colors or hex strings.
        int color = text.equals("orange") ? 0xffffa500 : Color.parseColor(text);
        for (TextView view : new TextView[] {speed, battery, time}) view.setTextColor(color);
        String icon = prefs.getString("icon_color", getString(R.string.default_icon_color));
        for (int id : SHORTCUTS) {
            // Builds a drawable name from the button's entry name and the icon color, e.g.
            // googlemaps with green gives ics_maps_green.
            String name = "ics_" + category(id).replace("googlemaps", "maps") + "_" + icon;
            this.<ImageButton>findViewById(id).setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
        }
        // Asks for GPS fixes at most once per second with no minimum distance; onPause removes
        // them again.
        gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Starts the clock loop at once; run reposts itself, and onPause cancels it with
        // removeCallbacks.
        run();
    }

    public void run() {
        time.setText(DateFormat.format(prefs.getBoolean("clock_24_hour", false) ? "HH:mm" : "h:mm a", System.currentTimeMillis()));
        // Reposts this Runnable on the view's handler, so the time refreshes every second while
        // resumed.
        time.postDelayed(this, 1000);
    }

    protected void onPause() {
        super.onPause();
        gps.removeUpdates(this);
        unregisterReceiver(batteryReceiver);
        time.removeCallbacks(this);
    }

    public void onLocationChanged(Location location) {
        // getSpeed is in meters per second; e.g. 10 m/s × 2.23694 = 22.37, rounded to 22 mph, or ×
        // 3.6 = 36 km/h. Any units value other than mph uses the km/h factor.
        speed.setText(Math.round(location.getSpeed() * (units.equals("mph") ? 2.23694f : 3.6f)) + " " + units);
    }

    String category(int id) {
        return getResources().getResourceEntryName(id);
    }

    void launch(View view) {
        int id = view.getId();
        // A stored value is a flattened ComponentName saved by onLongClick; null means no pick, so
        // the switch supplies this button's default intent.
        String name = prefs.getString(category(id), null);
        Intent intent = name != null ? new Intent().setComponent(ComponentName.unflattenFromString(name)) : switch (id) {
            case R.id.phone -> new Intent(Intent.ACTION_DIAL);
            case R.id.googlemaps -> new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
            case R.id.places -> new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=places"));
            case R.id.music -> new Intent("android.intent.action.MUSIC_PLAYER");
            case R.id.voicesearch -> new Intent("android.speech.action.WEB_SEARCH");
            default -> new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        };
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            int error = id == R.id.phone ? R.string.no_dialer_service
                : id == R.id.googlemaps || id == R.id.places ? R.string.no_maps_service : R.string.no_such_service;
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    void ask(AlertDialog.Builder builder, DialogInterface.OnClickListener ok) {
        // The ok listener runs only on the positive button; cancel just closes the dialog.
        builder.setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, null).show();
    }

    public void onClick(View view) {
        // Home launches directly unless confirm_exit is set, in which case it launches only after
        // the user confirms.
        if (view.getId() != R.id.home || !prefs.getBoolean("confirm_exit", false)) launch(view);
        else ask(new AlertDialog.Builder(this).setMessage(R.string.confirm_exit_to_homescreen), (d, w) -> launch(view));
    }

    public boolean onLongClick(View view) {
        View dialog = getLayoutInflater().inflate(R.layout.componentdialog, null);
        ask(new AlertDialog.Builder(this).setTitle(R.string.component_picker_title).setView(dialog), (d, w) -> {
            String name = ((EditText) dialog.findViewById(R.id.component_name)).getText().toString();
            String cls = ((EditText) dialog.findViewById(R.id.component_class)).getText().toString();
            // A blank package or class leaves any earlier pick untouched.
            if (name.isEmpty() || cls.isEmpty()) return;
            ComponentInfo info = new ComponentInfo();
            info.category = category(view.getId());
            info.name = new ComponentName(name, cls).flattenToString();
            // Stored under the button's entry name, the same key launch reads.
            prefs.edit().putString(info.category, info.name).commit();
        });
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) startActivity(new Intent(this, Settings.class));
        if (item.getItemId() == R.id.reset) ask(new AlertDialog.Builder(this).setMessage(R.string.confirm_reset), (d, w) -> {
            SharedPreferences.Editor editor = prefs.edit();
            // Removing every shortcut key makes launch fall back to the default intents.
            for (int id : SHORTCUTS) editor.remove(category(id));
            editor.commit();
        });
        if (item.getItemId() == R.id.about) about();
        return true;
    }

    void about() {
        View box = getLayoutInflater().inflate(R.layout.aboutbox, null);
        ((TextView) box.findViewById(R.id.textView1)).setText(getString(R.string.app_name) + "\n" + getString(R.string.copyright_self));
        // The image button opens the pfurl string as a web link.
        box.findViewById(R.id.imageButton1).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pfurl)))));
        new AlertDialog.Builder(this).setTitle(R.string.about).setView(box).setPositiveButton(R.string.ok, null).show();
    }
}
