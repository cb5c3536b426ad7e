package app.ui;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Currency;
import java.util.Locale;

import tw.com.pridador.imovementwatch.WarrantyActivity;

public class WarrantyCountryListener implements AdapterView.OnItemSelectedListener
{
  public final WarrantyActivity activity;
  
  /**
   * Sole constructor for this definition.
   * 
   * @param context The WarrantyActivity instance to work on.
   */
  public WarrantyCountryListener(WarrantyActivity context)
  {
    activity = context;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // setSelection in onCreate calls this before the spinner holds a child
    if (parent.getChildAt(0) != null)
      ((TextView) parent.getChildAt(0)).setGravity(Gravity.END);
    // Takes the characters at index 1 and 2, so the item needs at least 3 characters or substring
    // throws.
    String countryCode = ((String) activity.countrySpinner.getSelectedItem()).substring(1,3);
    Log.d(WarrantyActivity.TAG, "countryCode: " + countryCode);
    Currency c = activity.findCurrency(new Locale("", countryCode));
    // The currency spinner changes only if a currency was found and it is in currencyList.
    if (c != null)
    {
      String str = c.getCurrencyCode();
      if (activity.currencyList.contains(str))
        activity.currencySpinner.setSelection(activity.currencyList.indexOf(str));
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  { 
    // nothing to see here...
  }
}
