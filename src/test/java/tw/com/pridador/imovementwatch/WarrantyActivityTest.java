package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Currency;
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

@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {

    @Before
    public void setUp() {
        FakeWatch.freshApp();
    }

    @Test
    public void sendStoresTheFormAndLocksItAndTheNextVisitShowsTheStoredCountry() {
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        WarrantyActivity a = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Warranty first = new WarrantyDao().findWarranty("G25-0001");
        // the phone's locale gives the first record its country and currency
        assertEquals(Locale.getDefault().getCountry(), first.getCountry());
        assertEquals(Currency.getInstance(Locale.getDefault()).getCurrencyCode(), first.getCurrency());
        assertEquals(a.countryNames.get(first.getCountry()), a.countrySpinner.getSelectedItem());
        assertFalse(first.saved);

        a.countrySpinner.setSelection(a.countryList.indexOf(a.countryNames.get("TW")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TWD", a.currencySpinner.getSelectedItem());
        a.priceEdit.setText("199.50");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        assertFalse(a.priceEdit.isEnabled());

        Warranty saved = new WarrantyDao().findWarranty("G25-0001");
        assertEquals("TW", saved.getCountry());
        assertEquals("TWD", saved.getCurrency());
        assertEquals(199.5, saved.getPrice(), 0.001);
        assertTrue(saved.saved);
        assertEquals(1, new WarrantyDao().getAllWarranties().size());

        WarrantyActivity again = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.countryNames.get("TW"), again.countrySpinner.getSelectedItem());
        assertEquals("TWD", again.currencySpinner.getSelectedItem());
        assertFalse(again.countrySpinner.isEnabled());
    }
}
