/*
 * Shows and edits the warranty record for the device whose name is stored under
 * "ref_key_device_name". onCreate builds a list of "(XX)Name" country entries and a sorted
 * currency-code list, then loads the record through WarrantyDao, creating and storing one on first
 * visit, and preselects both spinners from it. The send menu action copies the chosen country,
 * currency and price into the record, marks it saved, rewrites the stored list and hands it to the
 * Bluetooth service for mailing. onPrepareOptionsMenu reads the record again and locks the inputs
 * once it is saved, and the send item once it is sent.
 */
package tw.com.pridador.imovementwatch;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.WarrantyCountryListener;
import app.data.SettingsStore;
import app.data.Warranty;
import app.data.WarrantyDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WarrantyActivity extends AppCompatActivity {

    public static final String TAG = "WarrantyActivity";
    public MyApplication app;
    public TextView serialNumberView;
    public TextView activeDateView;
    public Spinner countrySpinner;
    public Spinner currencySpinner;
    public EditText priceEdit;
    /**
     * Maps each two-letter ISO country code to its spinner entry, so a stored code can be turned
     * back into a spinner position.
     */
    public Map<String, String> countryNames = new HashMap<>();
    public ArrayList<String> countryList;
    public ArrayList<String> currencyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);
        app = (MyApplication) getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        serialNumberView = (TextView) findViewById(R.id.tvSN);
        activeDateView = (TextView) findViewById(R.id.tvActiveDate);
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
        priceEdit = (EditText) findViewById(R.id.editText_price);
        countryList = new ArrayList<>();
        // Each entry is the code in parentheses followed by the country name in the default
        // locale, e.g. "US" gives "(US)United States" on an English device.
        for (String iso : Locale.getISOCountries()) {
            Locale l = new Locale("", iso);
            StringBuilder temp = new StringBuilder();
            temp.append('(').append(iso).append(')');
            String item = temp + l.getDisplayCountry(Locale.getDefault());
            countryNames.put(iso, item);
            countryList.add(item);
        }
        ArrayAdapter<String> adapterCountry = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                countryList);
        adapterCountry.setDropDownViewResource(R.layout.simple_list_item_single_choice_mark_left);
        countrySpinner.setAdapter(adapterCountry);
        // Country selection changes are handled by WarrantyCountryListener, which gets this
        // activity.
        countrySpinner.setOnItemSelectedListener(new WarrantyCountryListener(this));
        currencyList = new ArrayList<>();
        // HashMap keys come in no fixed order, so the list is sorted after it is filled.
        for (String iso : countryNames.keySet()) {
            Locale locale = new Locale("", iso);
            try {
                // A country for which Currency throws or returns no currency ends in the catch
                // below and adds nothing.
                Currency currency = Currency.getInstance(locale);
                String code = currency.getCurrencyCode();
                // Many countries share one currency, such as the euro, so each code is added only
                // once.
                if (!currencyList.contains(code)) {
                    currencyList.add(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(currencyList);
        ArrayAdapter<String> adapterCurrency = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                currencyList);
        adapterCurrency.setDropDownViewResource(R.layout.simple_list_item_single_choice_mark_left);
        currencySpinner.setAdapter(adapterCurrency);
        // Without a stored device name there is no record to show, so the activity shows an error
        // and closes; the return stops the rest of setup.
        String deviceName = SettingsStore.getString("ref_key_device_name", null);
        if (deviceName == null) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WarrantyDao warrantyDao = new WarrantyDao();
        Warranty warranty = warrantyDao.findWarranty(deviceName);
        // On first visit a record is built with the current time and the default locale's country
        // and currency, a price of 0, and stored at once.
        if (warranty == null) {
            String country = "";
            String currency = "";
            try {
                // If the default locale has no country, country stays "" and the currency lookup
                // throws, leaving currency "" as well.
                country = Locale.getDefault().getCountry();
                Locale locale = new Locale("", country);
                currency = Currency.getInstance(locale).getCurrencyCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            warranty = new Warranty(deviceName, System.currentTimeMillis(), country, currency, 0, false, false, 0);
            warrantyDao.addWarranty(warranty);
        }
        String activeDate = warranty.getActiveDateString();
        String country = warranty.getCountry();
        String currency = warranty.getCurrency();
        double price = warranty.getPrice();
        serialNumberView.setText(deviceName);
        activeDateView.setText(activeDate);
        // An unknown or empty stored code gives null here, which the list never contains, so the
        // spinner keeps its first entry.
        String tmpCountryStr = countryNames.get(country);
        if (countryList.contains(tmpCountryStr)) {
            int countryPosition = countryList.indexOf(tmpCountryStr);
            countrySpinner.setSelection(countryPosition);
        }
        if (currencyList.contains(currency)) {
            int currencyPosition = currencyList.indexOf(currency);
            currencySpinner.setSelection(currencyPosition);
        }
        // Fixed locale so the value can be read back with Double.parseDouble
        priceEdit.setText(String.format(Locale.US, "%.2f", price));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_warranty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_send:
                // The item and all inputs are disabled before the record is changed, so the action
                // can't be repeated or edited meanwhile.
                item.setEnabled(false);
                priceEdit.setEnabled(false);
                countrySpinner.setEnabled(false);
                currencySpinner.setEnabled(false);
                WarrantyDao warrantyDao = new WarrantyDao();
                // The serial number view holds the device name set in onCreate, which is the
                // lookup key.
                Warranty warranty = warrantyDao.findWarranty(serialNumberView.getText().toString());
                // Country entries look like "(XX)Name"; take the ISO code
                warranty.country = ((String) countrySpinner.getSelectedItem()).substring(1, 3);
                warranty.currency = currencySpinner.getSelectedItem().toString();
                // An empty or non-numeric price unlocks the controls again, and nothing is saved
                // or sent.
                try {
                    warranty.price = Double.parseDouble(priceEdit.getText().toString());
                } catch (NumberFormatException e) {
                    item.setEnabled(true);
                    priceEdit.setEnabled(true);
                    countrySpinner.setEnabled(true);
                    currencySpinner.setEnabled(true);
                    return true;
                }
                // Once saved is set, onPrepareOptionsMenu keeps the inputs disabled on later
                // visits.
                warranty.saved = true;
                ArrayList<Warranty> warrantyList = warrantyDao.getAllWarranties();

                if (warrantyList != null) {
                    // The record that equals this one by Warranty.equals is removed first, then
                    // the updated object is appended and the whole list is written back.
                    warrantyList.remove(warranty);
                    warrantyList.add(warranty);
                    warrantyDao.saveWarranties(warrantyList);
                }
                // The record is stored even when no Bluetooth service exists; only the mail step
                // is skipped.
                BluetoothLeService bluetoothLeService = app.bluetoothService;
                if (bluetoothLeService != null) {
                    bluetoothLeService.sendWarrantyMail(warranty, false);
                }
                return true;
            // The up arrow enabled in onCreate arrives here and behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs each time the menu is prepared and reads the stored record afresh, so the lock
        // state follows what was last saved.
        String deviceName = SettingsStore.getString("ref_key_device_name", null);
        if (deviceName == null) {
            return true;
        }
        WarrantyDao warrantyDao = new WarrantyDao();
        Warranty warranty = warrantyDao.findWarranty(deviceName);
        if (warranty == null) {
            return true;
        } else {
            if (warranty.saved) {
                priceEdit.setEnabled(false);
                countrySpinner.setEnabled(false);
                currencySpinner.setEnabled(false);
            }
            if (warranty.send) {
                MenuItem item = menu.findItem(R.id.action_send);
                if (item != null) {
                    item.setEnabled(false);
                }
            }
        }
        return true;
    }

    /**
     * Logs the locale's display name and returns its Currency, or null when Currency.getInstance
     * throws.
     */
    public final Currency findCurrency(Locale locale) {
        System.out.println("Locale: " + locale.getDisplayName());
        try {
            return Currency.getInstance(locale);
        } catch (Exception e) {
        }
        return null;
    }
}
