package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.data.SettingsStore;
import app.data.Warranty;
import app.data.WarrantyDao;
import testing.FakeWatch;

/**
 * A phone locale without a country leaves the first record's country empty, so the spinners are first
 * selected by the test after layout (Robolectric's spinner tells its listener at once, not at layout).
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {

    @Before
    public void setUp() {
        FakeWatch.freshApp();
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void sendStoresTheFormAndLocksIt() {
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        WarrantyActivity a = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Warranty first = new WarrantyDao().findWarranty("G25-0001");
        assertEquals("", first.getCountry());
        assertEquals("", first.getCurrency());
        assertFalse(first.saved);

        Spinner country = a.findViewById(R.id.spinnerCountry);
        country.setSelection(a.countryList.indexOf(a.countryNames.get("TW")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TWD", ((Spinner) a.findViewById(R.id.spinnerCurrency)).getSelectedItem());
        a.priceEdit.setText("199.50");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        assertFalse(a.priceEdit.isEnabled());

        Warranty saved = new WarrantyDao().findWarranty("G25-0001");
        assertEquals("TW", saved.getCountry());
        assertEquals("TWD", saved.getCurrency());
        assertEquals(199.5, saved.getPrice(), 0.001);
        assertTrue(saved.saved);
        assertEquals(1, new WarrantyDao().getAllWarranties().size());
    }
}
