/*
 * Gathers step-related helpers: distance and calories per step from the stored profile, sending a
 * step goal to the watch over Bluetooth LE, and merging hourly step counts from the watch into
 * today's and yesterday's StepsStore records. The rest are calendar and view-measuring helpers.
 * Hourly data is stored as 48 bytes, that is 24 two-byte counts, and each incoming byte pair is
 * swapped before it is stored. saveStepData opens its own StepsStore and closes its database at
 * the end of each branch that opens one.
 */
package app.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.View;

import app.ui.GattUuids;

import app.util.AppUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.model.DatePreference;

public class StepsCalculator {

    /**
     * Returns height times 0.415 for "male" or 0.413 for "female", truncated, then divided by
     * 100000. For example, height 170 and male gives 70.55, truncated to 70, so 0.0007. Any
     * profile that fails a range check also returns 0.0007.
     */
    public static double getDistancePerStep() {
        Date birthday;

        // A missing birthday falls back to "1998.1.1" before parsing with DatePreference's format.
        String birthdayStr = SettingsStore.getString("ref_key_birthday","1998.1.1");
        try {
            birthday = DatePreference.getDateFormat().parse(birthdayStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable birthday gives no age, so the profile counts as incomplete.
            return 0.0007;
        }

        boolean profileComplete = false;
        int age;

        // code Birthday to Age.
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthday);
        Calendar now = Calendar.getInstance();

        // Age in whole years is the difference in years, minus one if today's day of year comes
        // before the birthday's. For example, birth year 2000 at day 200 and today at day 100 of
        // 2024 gives 23.
        age = now.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birthCal.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        // The profile counts as complete only for age 1–120, height 101–300, weight 21–200 and a
        // gender of exactly "male" or "female".
        if (age>0 && age <= 120) {
            int height = AppUtils.getHeight();
            if (height>100 && height<=300) {
                int weight = AppUtils.getWeight();
                if(weight>20 && weight <=200) {
                    String gender = AppUtils.getGender();
                    if ("male".equals(gender) || "female".equals(gender)) {
                        profileComplete = true;
                    }
                }
            }
        }

        // fixed value when the profile is incomplete
        if (!profileComplete)
            return 0.0007;

        double factor;

        if ("Male".equalsIgnoreCase(AppUtils.getGender()))
        {
            factor = 0.415;
        }
        else
        {
            factor = 0.413;
        }

        // The cast truncates the product before the division, so results step in units of 0.00001.
        return (int)(AppUtils.getHeight() * factor) / 100_000.0 ;

    }

    public static double getCaloriesPerStep() {
        // stride = 46.5 + (weight - 60) / 10 * 7.8
        // calories = stride * distance_per_step
        int weight = AppUtils.getWeight();
        double stride;

        // Weight 0 skips the adjustment. A weight below 60 lowers the stride: for example, 40
        // gives 46.5 - 15.6 = 30.9.
        if(weight == 0)
            stride = 46.5;
        else
            stride = 46.5 + ((AppUtils.getWeight()-60) / 10.0) * 7.8;

        // For example, weight 70 gives a stride of 54.3, and with a distance of 0.0007 the result
        // is about 0.038.
        return stride * getDistancePerStep();
    }

    /**
     * Returns false only when there is no service or it is not connected. It also returns true when
     * the service or characteristic is absent, so true does not prove a write was queued.
     */
    public static boolean sendStepsGoal(int goal) {
        MyApplication app = (MyApplication)MyApplication.instance;
        BluetoothLeService ble = app.bluetoothService;
        // No write is attempted unless the BLE service exists and reports a connected state.
        if (ble == null || ble.connectionState != BluetoothProfile.STATE_CONNECTED)
            return false;

        BluetoothGattService ser = ble.findService(GattUuids.clockAlarmService);
        if (ser == null)
            return true;

        BluetoothGattCharacteristic ch = ser.getCharacteristic(GattUuids.mechDisplayTimeCharacteristic);
        if (ch == null)
            return true;

        byte[] bytes = TimeUtils.intToBytes(goal);
        byte[] buf = {bytes[3], bytes[2]};
        ch.setValue(buf);
        // The write is only queued on the service; it has not been carried out when this method
        // returns true.
        app.bluetoothService.enqueueWrite(ch);

        return  true;
    }

    public static void saveStepData(byte[] bytes) {

        if (bytes == null)
            return;

        // Midnight of the current local day; getRecordByDate turns it into a day number by
        // dividing by 86400000.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long timeMills = today.getTimeInMillis();

        // A 96-byte packet holds 48 counts: bytes 0–47 are today's 24 hours and bytes 48–95 are
        // yesterday's.
        if (bytes.length == 96) {//24*4
            byte[] hourSteps = new byte[48];
            byte[] yesterday = new byte[48];
            int c;

            // Each pair is swapped: for example, bytes[0]=0x10 and bytes[1]=0x27 store
            // hourSteps[0]=0x27 and hourSteps[1]=0x10.
            for (int i = 0; i < 48; i += 2) {
                c = i + 1;
                hourSteps[i] = bytes[c];
                hourSteps[c] = bytes[i];
            }
            // add steps of yesterday
            c = 48;
            for (int i = 0; i < 48; i += 2) {
                yesterday[i] = bytes[c + 1];
                yesterday[i + 1] = bytes[c];
                c += 2;
            }

            StepsStore store = new StepsStore(MyApplication.instance);
            DailyStepRecord rec = store.getRecordByDate(timeMills);
            // A day with no record is skipped; this method never creates records.
            if (rec != null)
                store.updateHourSteps(rec.recordId, hourSteps);

            //get yesterday data
            rec = store.getRecordByDate(timeMills - 86400 * 1000);//1 day = 86400 sec
            if (rec != null)
                store.updateHourSteps(rec.recordId, yesterday);

            store.database.close();
        } else if (bytes.length == 20) {
            byte startTime = bytes[0];
            byte endTime = bytes[1];
            // Bytes are signed, so a value above 127 reads as negative and the packet is dropped.
            if (startTime < 0 || endTime < 0)
                return;
            // A start below 24 writes only today's record, from the start hour to the end hour.
            if (startTime < 24) {
                StepsStore store = new StepsStore(MyApplication.instance);
                DailyStepRecord rec = store.getRecordByDate(timeMills);
                if (rec != null) {
                    byte[] stepData = rec.hourSteps;
                    // A record with no hourly data yet starts from 48 zero bytes.
                    if (stepData == null)
                        stepData = new byte[48];

                    int cc = 2;
                    // The loop stops at the end hour, at the end of the 48-byte array, or when the
                    // packet's pairs run out, whichever comes first. For example, start 5 and end
                    // 7 write indices 10–15 from bytes 2–7.
                    for (int i = startTime * 2; i <= endTime * 2
                            && i + 1 < stepData.length && cc + 1 < bytes.length; i += 2) {
                        stepData[i] = bytes[cc + 1];
                        stepData[i + 1] = bytes[cc];
                        Log.d("StepsHelper", "only today " + i + " :" + TimeUtils.bytesToInt(new byte[]{bytes[cc + 1], bytes[cc]}));
                        cc += 2;
                    }
                    store.updateHourSteps(rec.recordId, stepData);
                }
                store.database.close();
            } else if (endTime >= 24) {
                StepsStore store = new StepsStore(MyApplication.instance);
                DailyStepRecord rec = store.getRecordByDate(timeMills - 86400 * 1000);//1 day = 86400 sec
                if (rec != null) {
                    byte[] stepData = rec.hourSteps;
                    if (stepData == null)
                        stepData = new byte[48];

                    int cc = 2;
                    for (int i = (startTime - 24) * 2; i <= (endTime - 24) * 2
                            && i + 1 < stepData.length && cc + 1 < bytes.length; i += 2) {
                        stepData[i] = bytes[cc + 1];
                        stepData[i + 1] = bytes[cc];
                        Log.d("StepsHelper", "only yesterday " + i + " :" + TimeUtils.bytesToInt(new byte[]{bytes[cc + 1], bytes[cc]}));
                        cc += 2;
                    }
                    store.updateHourSteps(rec.recordId, stepData);
                }
                store.database.close();
            } else {
                StepsStore store = new StepsStore(MyApplication.instance);
                DailyStepRecord dayRecord = store.getRecordByDate(timeMills - 86400 * 1000);//1 day = 86400 sec
                // cc is shared by both loops, so today's counts continue where yesterday's stopped
                // in the packet. For example, start 46 and end 1 fill yesterday's indices 44–47
                // from bytes 2–5 and today's indices 0–3 from bytes 6–9.
                int cc = 2;
                if (dayRecord != null) {
                    byte[] stepData = dayRecord.hourSteps;
                    if (stepData == null)
                        stepData = new byte[48];

                    for (int i = (startTime - 24) * 2; i < 48
                            && i + 1 < stepData.length && cc + 1 < bytes.length; i += 2) {
                        stepData[i] = bytes[cc + 1];
                        stepData[i + 1] = bytes[cc];
                        Log.d("StepsHelper", "yesterday " + i + " :" + TimeUtils.bytesToInt(new byte[]{bytes[cc + 1], bytes[cc]}));
                        cc += 2;
                    }
                    store.updateHourSteps(dayRecord.recordId, stepData);
                }

                dayRecord = store.getRecordByDate(timeMills);
                if (dayRecord != null) {
                    byte[] stepData = dayRecord.hourSteps;
                    if (stepData == null)
                        stepData = new byte[48];

                    for (int i = 0; i <= endTime * 2
                            && i + 1 < stepData.length && cc + 1 < bytes.length; i += 2) {
                        stepData[i] = bytes[cc + 1];
                        stepData[i + 1] = bytes[cc];
                        Log.d("StepsHelper", "today " + i + " :" + TimeUtils.bytesToInt(new byte[]{bytes[cc + 1], bytes[cc]}));
                        cc += 2;
                    }
                    store.updateHourSteps(dayRecord.recordId, stepData);
                }
                store.database.close();
            }
        }
    }

    /**
     * EXACTLY takes the spec's size, AT_MOST caps the desired size at the spec's size, and any
     * other mode keeps the desired size. For example, AT_MOST 200 with a desired 300 gives 200.
     */
    public static int resolveMeasuredSize(int measureSpec, int desiredSize) {
        int ret = desiredSize;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int dimen = View.MeasureSpec.getSize(measureSpec);

        if (mode == View.MeasureSpec.EXACTLY)
            ret = dimen;
        else if (mode == View.MeasureSpec.AT_MOST)
            ret = Math.min(desiredSize, dimen);

        return ret;
    }

    /**
     * The last day's zero-based row plus one is the number of rows the month needs: a last day in
     * row 4 means 5 rows. month is zero-based, as Calendar uses.
     */
    public static int getWeekRowCount(int year, int month, int weekStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        MonthDisplayHelper mHelper = new MonthDisplayHelper(year, month, weekStart);

        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return 1 + mHelper.getRowOf(lastDay);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Writes the next year and zero-based month into ymArr[0] and ymArr[1], which must have at
     * least two elements; December rolls over to January of the next year.
     */
    public static void nextMonth(int year, int month, int[] ymArr) {
        if (month == Calendar.DECEMBER) {
            year++;
            month = Calendar.JANUARY;
        } else {
            month++;
        }
        ymArr[0] = year;
        ymArr[1] = month;
    }

    /**
     * Unlike the month helpers, the month here is one-based: January gives 1.
     */
    public static int[] getYearMonthDay(Date date) {
        int[] ret = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        ret[0] = calendar.get(Calendar.YEAR);
        ret[1] = calendar.get(Calendar.MONTH) + 1;
        ret[2] = calendar.get(Calendar.DATE);
        return ret;
    }

    /**
     * January rolls back to December of the previous year; results go into ymArr as in nextMonth.
     */
    public static void previousMonth(int year, int month, int[] ymArr) {
        if (month == Calendar.JANUARY) {
            year--;
            month = Calendar.DECEMBER;
        } else {
            month--;
        }
        ymArr[0] = year;
        ymArr[1] = month;
    }

}
