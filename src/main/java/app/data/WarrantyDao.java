/*
 * Stores the warranty list as one JSON array string under the "ref_key_warranties" setting. Reads
 * parse the whole array each time. Writes rebuild and replace the whole string through
 * saveWarranties, so addWarranty and updateWarranty read the full list, change it and write it all
 * back.
 */
package app.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyDao {

    /**
     * Returns the first entry with this id. Gives null when the setting is absent or no id
     * matches. An entry that fails to parse is skipped and the search goes on.
     */
    public Warranty findWarranty(String warrantyId) {
        Warranty warranty = null;
        if(SettingsStore.preferences.contains("ref_key_warranties")) {
            String strWarrantyList = SettingsStore.getString("ref_key_warranties", null);
            try {
                // A stored string that is not a JSON array is printed and also yields null.
                JSONArray jsonArray = new JSONArray(strWarrantyList);
                for(int i = 0; i < jsonArray.length(); i ++) {
                    try {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String id = jsonObj.getString("Id");
                        int extend = 0;
                        // Extend is read, and may throw, before the id is compared, so a malformed
                        // Extend makes even a non-matching entry be skipped.
                        if(jsonObj.has("Extend")) {
                            extend = jsonObj.getInt("Extend");
                        }
                        // The other fields are read only for the matching entry; when ids repeat,
                        // the first match wins.
                        if(id!= null && id.equals(warrantyId)) {
                            warranty = new Warranty(id, jsonObj.getLong("Active_date"),
                                    jsonObj.getString("Country"),
                                    jsonObj.getString("Currency"),
                                    jsonObj.getDouble("Price"),
                                    jsonObj.getBoolean("Saved"),
                                    jsonObj.getBoolean("Send"),
                                    extend
                            );
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return warranty;
    }

    /**
     * Null when the setting is absent, which differs from an empty list. An entry that fails to
     * parse is skipped, and the entries after it are still read.
     */
    public ArrayList<Warranty> getAllWarranties() {
        ArrayList<Warranty> warranties = null;
        if(SettingsStore.preferences.contains("ref_key_warranties")) {
            String strWarrantyList = SettingsStore.getString("ref_key_warranties", null);
            // The list exists as soon as the setting does, so an array that fails to parse as a
            // whole still gives an empty list.
            warranties = new ArrayList<Warranty>();
            try {
                JSONArray jsonArray = new JSONArray(strWarrantyList);
                for(int i = 0; i < jsonArray.length(); i ++) {
                    try {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        int extend = 0;
                        // Entries without "Extend" read as 0; every other key is required, and a
                        // missing one throws JSONException for that entry.
                        if(jsonObj.has("Extend")) {
                            extend = jsonObj.getInt("Extend");
                        }
                        Warranty warranty = new Warranty(jsonObj.getString("Id"),
                                jsonObj.getLong("Active_date"),
                                jsonObj.getString("Country"),
                                jsonObj.getString("Currency"),
                                jsonObj.getDouble("Price"),
                                jsonObj.getBoolean("Saved"),
                                jsonObj.getBoolean("Send"),
                                extend
                        );
                        warranties.add(warranty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return warranties;
    }

    /**
     * Appends without checking ids, so the same id can be stored twice; findWarranty then returns
     * the earlier one.
     */
    public void addWarranty(Warranty warranty) {
        List<Warranty> warrantyList = getAllWarranties();
        if(warrantyList == null) {
            warrantyList = new ArrayList<Warranty>();
        }
        warrantyList.add(warranty);
        saveWarranties(warrantyList);
    }

    /**
     * Replaces the stored string with the given list, in list order; an empty list stores an empty
     * array.
     */
    public void saveWarranties(List<Warranty> warrantyList) {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < warrantyList.size(); i ++) {
            JSONObject jObj = warrantyList.get(i).toJson();
            jsonArray.put(jObj);
        }
        String arrStr = jsonArray.toString();
        // Logs the full stored JSON at debug level.
        Log.d("WarrantyPreference", "jsonArray.toString():" + arrStr);
        SettingsStore.putString("ref_key_warranties", arrStr);
    }

    /**
     * Does nothing when no list is stored. Otherwise remove drops the first entry equal by id, and
     * the new one is appended at the end, so the entry moves to the last position. With no match
     * it is simply added.
     */
    public void updateWarranty(Warranty warranty) {
        List<Warranty> warrantyList = getAllWarranties();
        if(warrantyList != null) {
            warrantyList.remove(warranty);
            warrantyList.add(warranty);
            saveWarranties(warrantyList);
        }
    }
}
