package tw.com.pridador.imovementwatch;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.data.DatabaseHelper;
import app.data.SettingsStore;
import testing.FakeWatch;

/** Test rows for the steps tables, and the shared statics reset between tests. */
public final class StepsTestRows {
    private StepsTestRows() {}

    /** Points the app's statics at this test's application and database. */
    public static SQLiteDatabase fresh() {
        FakeWatch.freshApp();
        return db();
    }

    /** Leaves no rows, settings or open database behind for the next test. */
    public static void done() {
        SettingsStore.preferences.edit().clear().commit();
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).close();
        DatabaseHelper.database = null;
        DatabaseHelper.instance = null;
    }

    public static SQLiteDatabase db() {
        return DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
    }

    public static long step(long when, long steps, long elapse, double km, double kcal) {
        ContentValues v = new ContentValues();
        v.put("date_time", when);
        v.put("elapse_time", elapse);
        v.put("steps", steps);
        v.put("distances", km);
        v.put("calories", kcal);
        return db().insert("steps", null, v);
    }

    public static long allDay(long date, long steps, byte[] hours) {
        ContentValues v = new ContentValues();
        v.put("_date", date);
        v.put("_steps", steps);
        v.put("_active_time", 60);
        v.put("_hour_steps", hours);
        return db().insert("steps_all_day", null, v);
    }

    /** Local midnight of today plus the given days. */
    public static long midnight(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTimeInMillis();
    }

    /** Noon of the given day (1-based) and month (0-based) of this year. */
    public static long noon(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month, day, 12, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first added fragment of the type, searched through child fragment managers too. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T t = find(f.getChildFragmentManager(), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The values of the first data set of the chart with the given id inside the fragment's view. */
    public static List<Float> bars(Fragment f, int chartId) {
        Chart<?> chart = f.getView().findViewById(chartId);
        List<Float> vals = new ArrayList<>();
        for (Entry e : chart.getData().getDataSets().get(0).getYVals()) vals.add(e.getVal());
        return vals;
    }
}
