/*
 * Decides whether the running phone is a listed device. A static map from upper-case manufacturer
 * to model names is filled once when the class loads, and isWhitelistedDevice matches the
 * upper-cased, trimmed Build.MANUFACTURER and Build.MODEL against it. A list whose first entry is
 * "*" accepts every model of that maker, and from API level 28 on every device passes without a
 * lookup.
 */
package app.ui;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceWhitelist {
    /**
     * Keys and models are written in upper case so they can equal the upper-cased Build values
     * exactly.
     */
    public static HashMap<String, ArrayList<String>> modelsByManufacturer = new HashMap<>();

    static {
        addModel("SAMSUNG", "*");
        addModel("LGE", "*");
        addModel("HUAWEI", "HUAWEI M2-802L");
        addModel("HUAWEI", "HUAWEI NXT-L09");
        addModel("HUAWEI", "HUAWEI KII-L22");
        addModel("HUAWEI", "HUAWEI TAG-AL00");
        addModel("HUAWEI", "HUAWEI RIO-L02");
        addModel("HUAWEI", "PLK-AL10");
        addModel("MEIZU", "M3 NOTE");
        addModel("MEIZU", "M1 METAL");
        addModel("XIAOMI", "MI NOTE");
        addModel("XIAOMI", "REDMI NOTE 3");
        addModel("LENOVO", "LENOVO Z2W");
        addModel("LETV", "X620");
        addModel("LETV", "X800");
        addModel("GPLUS", "TS550");
        addModel("SONY", "E5553");
        addModel("SONY", "D6653");
        addModel("SONY", "E2363");
        addModel("SONY", "E5353");
        addModel("SONY", "E5653");
        addModel("ACER", "T01");
        addModel("OPPO", "F1F");
    }

    /**
     * Appends to the maker's existing list or starts a new one. Duplicates are kept, and insertion
     * order matters because only the first entry is tested for the wildcard.
     */
    public static void addModel(String key, String value) {
        if (modelsByManufacturer.containsKey(key)) {
            modelsByManufacturer.get(key).add(value);
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add(value);
            modelsByManufacturer.put(key, list);
        }
    }

    public static boolean isWhitelistedDevice() {
        if (Build.VERSION.SDK_INT >= 28) return true;

        String manufacturer = Build.MANUFACTURER.toUpperCase().trim();
        String model = Build.MODEL.toUpperCase().trim();
        if (manufacturer == null || model == null) {
            return false;
        }

        ArrayList<String> models = DeviceWhitelist.modelsByManufacturer.get(manufacturer);
        if (models != null) {
            // Only the first element is compared with "*". SAMSUNG's list is ["*"], so any Samsung
            // model passes, while HUAWEI has no wildcard and the model must match an entry such as
            // "PLK-AL10" exactly.
            if (models.get(0).equals("*")) {
                return true;
            } else {
                return models.contains(model);
            }
        }

        // A manufacturer absent from the map is rejected.
        return false;
    }
}
