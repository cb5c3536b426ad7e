/*
 * Checks the screens that explain the watch. The user guide activity is opened by an intent whose
 * data string names the guide. The user manual activity has buttons that each open a video link.
 * The stored firmware version string decides which layout or link applies, so every helper writes
 * it into SettingsStore after FakeWatch.freshApp and before building the activity. Links that
 * depend on the locale are driven by changing the default locale, which restoreLocale puts back
 * after each test.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.SettingsStore;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    /**
     * Captured before a test changes the default locale, so restoreLocale can put it back.
     */
    private final Locale phoneLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(phoneLocale);
    }

    /**
     * Builds and sets up a guide whose data string, such as "sos" or "steps", picks the text. The
     * model is written as the firmware version before the activity is built.
     */
    private static UserGuideActivity guide(String model, String data) {
        FakeWatch.freshApp();
        SettingsStore.putString("ref_key_device_firmware_version", model);
        Intent intent = new Intent(FakeWatch.freshApp(), UserGuideActivity.class).setData(Uri.parse(data));
        return Robolectric.buildActivity(UserGuideActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDataStringPicksTheGuideAndTheModelItsLayout() {
        // With no model, the guide uses a one-text layout: both parts of the text are joined by a
        // blank line in textView1, and textView2 does not exist.
        UserGuideActivity plain = guide(null, "sos");
        assertEquals(plain.getString(R.string.user_guide_sos_a) + "\n\n" + plain.getString(R.string.user_guide_sos_b), text(plain, R.id.textView1));
        assertNull(plain.findViewById(R.id.textView2));

        // A "T2.13" model switches to a layout with two texts: the wake-up line above the steps
        // guide.
        UserGuideActivity pictures = guide("T2.13", "steps");
        assertEquals(pictures.getString(R.string.user_guide2_wakeup), text(pictures, R.id.textView1));
        assertEquals(pictures.getString(R.string.user_guide2_steps), text(pictures, R.id.textView2));

        // The same model with "camera_failed" gives a layout whose two images act as buttons.
        UserGuideActivity failed = guide("T2.13", "camera_failed");
        assertEquals(failed.getString(R.string.ug_camera_new), text(failed, R.id.textView1));
        assertEquals(failed.getString(R.string.ug_camera_failed), text(failed, R.id.textView2));
        // The first image opens the system Bluetooth settings, and the second opens the camera
        // activity.
        failed.findViewById(R.id.imageView1).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(failed).getNextStartedActivity().getAction());
        failed.findViewById(R.id.imageView2).performClick();
        assertEquals(CameraActivity4.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLongTermCameraSettingsGuideShowsItsText() {
        FakeWatch.freshApp();
        SettingsStore.putString("ref_key_device_firmware_version", "G25O1_1.3");
        // Opens the settings screen on its camera section, chosen by the ref_key extra, for a
        // model string that starts with G25.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(MyApplication.instance, PreferencesActivity.class).putExtra("ref_key", "camera")).setup().get();
        // The framework PreferenceFragment sits in android.R.id.content, so it is found through
        // getFragmentManager and not the support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // the long-term camera settings (Android 10 and later, a G25 watch)
        assertNotNull(fragment.findPreference("ref_key_long_term_camera_duration"));

        // The guide preference carries its own intent, and opening it must show the two-part
        // camera guide.
        Intent open = fragment.findPreference("ref_key_user_guide").getIntent();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, open).setup().get();
        assertEquals(guide.getString(R.string.user_guide_camera_a) + "\n\n" + guide.getString(R.string.user_guide_camera_b),
                text(guide, R.id.textView1));
    }

    /**
     * Sets the locale before freshApp so the app starts under it. Then returns the link that the
     * clicked manual button sends in its ACTION_VIEW intent.
     */
    private static String video(String model, Locale locale, int button) {
        Locale.setDefault(locale);
        FakeWatch.freshApp();
        SettingsStore.putString("ref_key_device_firmware_version", model);
        UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class).setup().get();
        manual.findViewById(button).performClick();
        Intent view = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void userManualButtonsOpenTheVideoOfTheirModelAndLocale() {
        // With no model, the connect video differs between the Taiwan and US locales. The steps
        // video differs between the T2.13 and A1 models, and a G25 model has its own camera video.
        assertEquals("https://youtu.be/zW_nkPQWABM", video(null, Locale.TAIWAN, R.id.imbtnConnect));
        assertEquals("https://youtu.be/vBWhm_tTZK4", video(null, Locale.US, R.id.imbtnConnect));
        assertEquals("https://youtu.be/cH8WXA3x15c", video("T2.13", Locale.TAIWAN, R.id.imbtnManualSteps));
        assertEquals("https://www.youtube.com/watch?v=1-zsai4a8kg", video("A1", Locale.TAIWAN, R.id.imbtnManualSteps));
        assertEquals("https://youtu.be/3QgfvCcpL2I", video("G25-1", Locale.US, R.id.imbtnManualCamera));
    }
}
