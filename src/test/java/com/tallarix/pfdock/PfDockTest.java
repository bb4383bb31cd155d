/*
 * Robolectric tests that start PfDock through the app's launch intent and check readouts, shortcut
 * intents, the confirm and error paths, stored component picks and the menu. Preferences are
 * staged on one shared editor; start() commits them and builds a fresh resumed activity, so a test
 * can add more puts and restart. next() idles the main looper so posted work and dialog clicks
 * finish, then pops the next started activity, or null if none.
 */
package com.tallarix.pfdock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.Location;
import android.os.Looper;
import android.preference.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PfDockTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The editor is kept for the whole test; puts accumulate across restarts and are committed by
     * start.
     */
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
    PfDock dock;

    void start() {
        prefs.commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher intent resolves to PfDock itself.
        assertEquals(PfDock.class.getName(), launch.getComponent().getClassName());
        dock = Robolectric.buildActivity(PfDock.class, launch).setup().get();
    }

    TextView view(int id) {
        return dock.findViewById(id);
    }

    Intent next() {
        // Runs queued main-thread work, such as clicks and broadcasts, before reading the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dock).getNextStartedActivity();
    }

    Intent tap(int id) {
        dock.findViewById(id).performClick();
        return next();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next();
    }

    void menu(int id) {
        RoboMenu menu = new RoboMenu(dock);
        dock.onCreateOptionsMenu(menu);
        dock.onOptionsItemSelected(menu.findItem(id));
    }

    @Test
    public void startsFromLauncher() {
        start();
        for (int id : PfDock.SHORTCUTS) assertTrue(dock.findViewById(id).isShown());
        // The warning dialog appears on every start.
        assertEquals(app.getString(R.string.warning_msg), shadowOf(dialog()).getMessage());
    }

    @Test
    public void readoutsFollowTheDeviceAndSettings() {
        prefs.putBoolean("clock_24_hour", true).putString("text_color", "red").putString("icon_color", "green");
        start();
        Location fix = new Location("gps");
        fix.setSpeed(10);
        shadowOf(dock.gps).simulateLocation(fix);
        // A sticky battery broadcast with level 17 of 20 must show 85%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 17).putExtra("scale", 20));
        next();
        // 10 m/s with the default mph units rounds to 22.
        assertEquals("22 mph", view(R.id.speed).getText());
        assertEquals("85%", view(R.id.battery).getText());
        assertTrue(view(R.id.time).getText().toString().matches("\\d\\d:\\d\\d"));
        // text_color red parses to opaque 0xffff0000.
        assertEquals(0xffff0000, view(R.id.time).getCurrentTextColor());
        ImageButton maps = dock.findViewById(R.id.googlemaps);
        assertEquals(R.drawable.ics_maps_green, shadowOf(maps.getDrawable()).getCreatedFromResId());
        // After the restart, km/h shows the same 10 m/s fix as 36.
        prefs.putString("units", "km/h");
        start();
        shadowOf(dock.gps).simulateLocation(fix);
        next();
        assertEquals("36 km/h", view(R.id.speed).getText());
    }

    @Test
    public void shortcutsStartTheirAppsHomeAsksOrToast() {
        start();
        assertEquals(Intent.ACTION_DIAL, tap(R.id.phone).getAction());
        assertTrue(tap(R.id.home).hasCategory(Intent.CATEGORY_HOME));
        prefs.putBoolean("confirm_exit", true).commit();
        // With confirm_exit set, the tap only opens the dialog, so nothing starts until ok.
        assertNull(tap(R.id.home));
        assertTrue(ok().hasCategory(Intent.CATEGORY_HOME));
        // Makes startActivity throw when no app resolves the intent, forcing the toast path.
        shadowOf(app).checkActivities(true);
        tap(R.id.googlemaps);
        assertEquals(app.getString(R.string.no_maps_service), ShadowToast.getTextOfLatestToast());
    }

    void pick(String name) {
        // The long press opens the picker; the class stays fixed while the package name varies.
        dock.findViewById(R.id.music).performLongClick();
        ((EditText) dialog().findViewById(R.id.component_name)).setText(name);
        ((EditText) dialog().findViewById(R.id.component_class)).setText("org.example.Player");
        ok();
    }

    @Test
    public void pickedComponentIsStartedKeptAndReset() {
        start();
        // An empty package is rejected, so music keeps its default intent without a component.
        pick("");
        assertNull(tap(R.id.music).getComponent());
        pick("org.example");
        // Restarting shows that the pick persists in preferences.
        start();
        assertEquals("org.example.Player", tap(R.id.music).getComponent().getClassName());
        menu(R.id.reset);
        // Confirming reset clears the pick, so music is back to its default.
        ok();
        assertNull(tap(R.id.music).getComponent());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        start();
        menu(R.id.settings);
        Intent intent = next();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        // The second entry of the units list must be km/h.
        assertEquals("km/h", ((ListPreference) settings.findPreference("units")).getEntries()[1]);
        menu(R.id.about);
        dialog().findViewById(R.id.imageButton1).performClick();
        assertEquals(app.getString(R.string.pfurl), next().getDataString());
    }
}
