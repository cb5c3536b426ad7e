/*
 * A warranty entry kept as JSON in settings. toJson produces the object WarrantyDao stores, under
 * the key names WarrantyDao reads back, and identity is the id alone.
 */
package app.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Warranty {
    public String id;
    public long activeDate;
    public String country;
    public String currency;
    public double price;
    public boolean saved;
    public boolean send;
    public int extend;

    public Warranty(){}

    public Warranty(String id, long activeDate, String country, String currency, double price, boolean saved, boolean send, int extend) {
        super();
        this.id = id;
        this.activeDate = activeDate;
        this.country = country;
        this.currency = currency;
        this.price = price;
        this.saved = saved;
        this.send = send;
        this.extend = extend;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Formats activeDate, taken as epoch milliseconds, in the default time zone.
     */
    public String getActiveDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(activeDate));
    }

    /**
     * Key names must stay as WarrantyDao parses them. A JSONException is only printed, and the
     * object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Id", id);
            jObj.put("Active_date", activeDate);
            jObj.put("Country", country);
            jObj.put("Currency", currency);
            jObj.put("Price", price);
            jObj.put("Saved", saved);
            jObj.put("Send", send);
            jObj.put("Extend", extend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    public double getPrice() {
        return price;
    }


    /**
     * Two warranties are equal when their ids match, even if dates, prices or flags differ, and
     * two null ids are equal. WarrantyDao.updateWarranty relies on this to find the stored entry
     * to replace.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (Warranty.class != obj.getClass()) {
            return false;
        }

        final Warranty other = (Warranty) obj;
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }

        return true;
    }

    /**
     * Uses only the id, matching equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());

        return result;
    }
}
