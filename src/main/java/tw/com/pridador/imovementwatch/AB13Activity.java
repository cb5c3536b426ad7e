/*
 * Drives a watch over Bluetooth LE from one screen split into five pages plus a mode panel, which
 * showPage swaps between. Byte commands go either to the time characteristic (writeTimeData,
 * writeCommand) or to the mode characteristic (sendModeQuery, writeWatchCharacteristic). Every
 * write is queued on the application's BluetoothLeService, and only while its connectionState is
 * 2. onCreate must run first, since it sets app, the view fields, idleCommand and a time zone
 * spinner sorted by raw offset. onResume registers dataReceiver, labels the local zone, queues a
 * read of the mode characteristic and returns to page 0; onPause unregisters the receiver and may
 * write idleCommand.
 */
package tw.com.pridador.imovementwatch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.SettingsStore;
import app.data.TimeUtils;
import app.ui.IdleCommandTask;
import app.ui.ButtonClickListener;
import app.ui.ButtonLongClickListener;
import app.ui.DataReceiver;
import app.ui.GattUuids;
import app.ui.ModeCheckListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AB13Activity extends AppCompatActivity {
    public NumberPicker advancedHourPicker;
    public NumberPicker advancedMinutePicker;
    public NumberPicker advancedSecondPicker;
    public RadioGroup radioGroup;
    /**
     * Filled in onCreate, ascending by offset. Each entry is a map with "id" (zone ID String),
     * "name" (display name String) and "offset" (raw offset in seconds, Integer), and the spinner
     * rows share its indexes.
     */
    public List<HashMap> zoneList;
    public NumberPicker hourPicker;
    public LinearLayout modeLayout;
    public RadioGroup modeGroup;
    public LinearLayout pageFourLayout;
    public LinearLayout pageMainLayout;
    public LinearLayout pageOneLayout;
    public LinearLayout pageThreeLayout;
    public LinearLayout pageTwoLayout;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;
    public TextView localZoneText;
    public Spinner timeZoneSpinner;
    public MyApplication app;
    /**
     * Four bytes of Byte.MAX_VALUE (127), set in onCreate and written to the time characteristic
     * by onPause when sendIdleOnPause is true.
     */
    public byte[] idleCommand;
    /**
     * Fallback payload that writeTimeData sends when it is handed a null or empty array.
     */
    public byte[] lastCommand;
    /**
     * Read only in onPause; while it is false, leaving the screen sends nothing.
     */
    public boolean sendIdleOnPause;

    /**
     * The click, long-click and mode listeners are built during construction with this activity,
     * before onCreate has set app or any view field.
     */
    public View.OnClickListener clickListener = new ButtonClickListener(this);

    public View.OnLongClickListener longClickListener = new ButtonLongClickListener(this);
    public RadioGroup.OnCheckedChangeListener modeCheckListener = new ModeCheckListener(this);
    public final BroadcastReceiver dataReceiver;

    /**
     * dataReceiver is created once here, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    public AB13Activity() {
        new IdleCommandTask(this);
        dataReceiver = new DataReceiver(this);
    }

    /**
     * Bits 7 and 6 of the first byte, as read by TimeUtils.getByteBit, select the mode: 0/0 local
     * time, 0/1 dual time, 1/0 date, 1/1 stopwatch. Only the first two move the modeGroup radio;
     * the other two are just logged. Null is ignored, but an empty array throws
     * ArrayIndexOutOfBoundsException on bArr[0].
     */
    public final void updateMode(byte[] bArr) {
        if (bArr == null) {
            return;
        }
        int byteBit = TimeUtils.getByteBit(bArr[0], 7);
        int byteBit2 = TimeUtils.getByteBit(bArr[0], 6);
        if (byteBit == 0 && byteBit2 == 0) {
            System.out.println("MODE: 當地時間模式");
            // RadioGroup.check notifies modeCheckListener when the checked button changes, so a
            // mode report can trigger the same handling as a user tap.
            this.modeGroup.check(R.id.rbLocalMode);
        } else if (byteBit == 0 && byteBit2 == 1) {
            System.out.println("MODE: 兩地時間模式");
            this.modeGroup.check(R.id.rbTwoMode);
        } else if (byteBit == 1 && byteBit2 == 0) {
            System.out.println("MODE: 日期模式");
        } else if (byteBit == 1 && byteBit2 == 1) {
            System.out.println("MODE: 碼錶模式");
        }
    }

    /**
     * Writes the single byte 7 to the mode characteristic of serviceUuid. It returns true only
     * once the write is queued. When not connected it shows device_error and returns false; when
     * the service or characteristic is missing it returns false with no message.
     */
    public static boolean sendModeQuery(AB13Activity ab13Activity) {
        BluetoothLeService bluetoothLeService = ab13Activity.app.bluetoothService;
        if (bluetoothLeService == null || bluetoothLeService.connectionState != 2) {
            Toast.makeText(ab13Activity.getApplicationContext(), R.string.device_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        BluetoothGattService findService = bluetoothLeService.findService(GattUuids.serviceUuid);
        if (findService != null) {
            BluetoothGattCharacteristic characteristic = findService.getCharacteristic(GattUuids.modeCharacteristicUuid);
            if (characteristic != null) {
                characteristic.setValue(new byte[]{7});
                ab13Activity.app.bluetoothService.enqueueWrite(characteristic);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * These static helpers let code that holds an activity reference reach its instance methods,
     * and each one only forwards the call.
     */
    public static void showPageOf(AB13Activity ab13Activity, int i) {
        ab13Activity.showPage(i);
    }

    public static void sendTimeData(AB13Activity ab13Activity, byte[] bArr) {
        ab13Activity.writeTimeData(bArr);
    }

    public static void sendCommand(AB13Activity ab13Activity, byte[] bArr) {
        ab13Activity.writeCommand(bArr);
    }

    public static void handleModeReport(AB13Activity ab13Activity, byte[] bArr) {
        ab13Activity.updateMode(bArr);
    }

    /**
     * Page 0 is the main page, 1 to 4 are pages one to four, and 5 hides all five pages to show
     * only modeLayout; any other value behaves like 0. Visibility 0 is View.VISIBLE and 8 is
     * View.GONE.
     */
    public final void showPage(int i) {
        if (i == 0) {
            this.pageMainLayout.setVisibility(0);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(8);
        } else if (i == 1) {
            this.pageMainLayout.setVisibility(8);
            this.pageOneLayout.setVisibility(0);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(8);
        } else if (i == 2) {
            this.pageMainLayout.setVisibility(8);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(0);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(8);
        } else if (i == 3) {
            this.pageMainLayout.setVisibility(8);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(0);
            this.pageFourLayout.setVisibility(8);
        } else if (i == 4) {
            this.pageMainLayout.setVisibility(8);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(0);
        } else if (i == 5) {
            this.pageMainLayout.setVisibility(8);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(8);
            this.modeLayout.setVisibility(0);
            // Returns early so the final hiding of modeLayout below does not undo this.
            return;
        } else {
            // unknown pages fall back to the main page
            this.pageMainLayout.setVisibility(0);
            this.pageOneLayout.setVisibility(8);
            this.pageTwoLayout.setVisibility(8);
            this.pageThreeLayout.setVisibility(8);
            this.pageFourLayout.setVisibility(8);
        }
        // Every case except 5 ends here, so the mode panel is hidden whenever a numbered page is
        // shown.
        this.modeLayout.setVisibility(8);
    }

    /**
     * Drops null and empty arrays before delegating, so writeTimeData's lastCommand fallback is
     * never reached from here.
     */
    public final void writeCommand(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return;
        }
        writeTimeData(bArr);
    }

    /**
     * Queues bArr on the time characteristic of timeServiceUuid, replacing a null or empty array
     * with lastCommand. If not connected, or if the service or characteristic is missing, nothing
     * is sent and no message is shown.
     */
    public final void writeTimeData(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            bArr = this.lastCommand;
        }

        MyApplication app = this.app;
        BluetoothLeService bluetoothLeService = app.bluetoothService;

        if (bluetoothLeService != null && bluetoothLeService.connectionState == 2) {
            BluetoothGattService findService = bluetoothLeService.findService(GattUuids.timeServiceUuid);

            if (findService != null) {
                BluetoothGattCharacteristic characteristic = findService.getCharacteristic(GattUuids.timeCharacteristicUuid);

                if (characteristic != null) {
                    characteristic.setValue(bArr);
                    app.bluetoothService.enqueueWrite(characteristic);
                }
            }
        }
    }

    /**
     * Same path as sendModeQuery but with a caller-chosen payload and no result. Only the
     * not-connected case shows device_error; a missing service or characteristic is silent, and
     * bArr is not checked for null or emptiness.
     */
    public static void writeWatchCharacteristic(AB13Activity ab13Activity, byte[] bArr) {
        MyApplication app = ab13Activity.app;
        BluetoothLeService bluetoothLeService = app.bluetoothService;

        if (bluetoothLeService != null && bluetoothLeService.connectionState == 2) {
            BluetoothGattService service = bluetoothLeService.findService(GattUuids.serviceUuid);

            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.modeCharacteristicUuid);
                if (characteristic != null) {
                    characteristic.setValue(bArr);
                    app.bluetoothService.enqueueWrite(characteristic);
                }
            }
        } else {
            Toast.makeText(ab13Activity.getApplicationContext(), R.string.device_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ab13);
        // app must be set before any write method runs, because all of them read
        // app.bluetoothService.
        this.app = (MyApplication) getApplication();
        new Handler();

        this.idleCommand = new byte[]{ Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE};

        LinearLayout linearLayout0 = (LinearLayout) findViewById(R.id.layout0);
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.layout1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.layout2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.layout3);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.layout4);
        LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.layoutMode);

        this.pageMainLayout = linearLayout0;
        this.pageOneLayout = linearLayout1;
        this.pageTwoLayout = linearLayout2;
        this.pageThreeLayout = linearLayout3;
        this.pageFourLayout = linearLayout4;
        this.modeLayout = linearLayout5;

        NumberPicker hourPicker = (NumberPicker) findViewById(R.id.pickerHour);

        // Only maximums are set; minimums stay at NumberPicker's default of 0, giving 0 to 23
        // hours and 0 to 59 minutes and seconds.
        hourPicker.setMaxValue(23);
        this.hourPicker = hourPicker;

        NumberPicker minutePicker = (NumberPicker) findViewById(R.id.pickerMinute);
        minutePicker.setMaxValue(59);
        this.minutePicker = minutePicker;

        NumberPicker secondPicker = (NumberPicker) findViewById(R.id.pickerSecond);
        secondPicker.setMaxValue(59);
        this.secondPicker = secondPicker;

        NumberPicker advancedHourPicker = (NumberPicker) findViewById(R.id.AdvancedPickerHour);
        advancedHourPicker.setMaxValue(23);
        this.advancedHourPicker = advancedHourPicker;

        NumberPicker advancedMinutePicker = (NumberPicker) findViewById(R.id.AdvancedPickerMinute);
        advancedMinutePicker.setMaxValue(59);
        this.advancedMinutePicker = advancedMinutePicker;

        NumberPicker advancedSecondPicker = (NumberPicker) findViewById(R.id.AdvancedPickerSecond);
        advancedSecondPicker.setMaxValue(59);
        this.advancedSecondPicker = advancedSecondPicker;

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        this.radioGroup = radioGroup;

        Button modeButton = (Button) findViewById(R.id.btnMode);
        Button showDateButton = (Button) findViewById(R.id.btnShowDate);
        Button counterButton = (Button) findViewById(R.id.btnCounter);
        Button correctTimeButton = (Button) findViewById(R.id.btnCorrectTime);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);

        Button basicButton = (Button) findViewById(R.id.btnBasic);
        Button doneButton = (Button) findViewById(R.id.btnDone);
        Button basicCancelButton = (Button) findViewById(R.id.btnBasicCancel);
        Button advancedButton = (Button) findViewById(R.id.btnAdvanced);

        Button zeroButton = (Button) findViewById(R.id.btnZero);
        Button clockwiseButton = (Button) findViewById(R.id.btnClockwise);
        Button counterClockwiseButton = (Button) findViewById(R.id.btnCounterClockwise);
        Button advancedDoneButton = (Button) findViewById(R.id.btnAdvancedDone);
        Button advancedCancelButton = (Button) findViewById(R.id.btnAdvancedCancel);

        Button modeCancelButton = (Button) findViewById(R.id.btnBackToMain);
        RadioGroup modeRadioGroup = (RadioGroup) findViewById(R.id.modeGroup);
        this.modeGroup = modeRadioGroup;
        modeRadioGroup.setOnCheckedChangeListener(this.modeCheckListener);

        Button btnSetHomeZone = (Button) findViewById(R.id.btnSetHomeZone);

        modeButton.setOnClickListener(this.clickListener);
        showDateButton.setOnClickListener(this.clickListener);
        counterButton.setOnClickListener(this.clickListener);
        correctTimeButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);

        basicButton.setOnClickListener(this.clickListener);
        doneButton.setOnClickListener(this.clickListener);
        basicCancelButton.setOnClickListener(this.clickListener);
        advancedButton.setOnClickListener(this.clickListener);

        zeroButton.setOnClickListener(this.clickListener);
        clockwiseButton.setOnClickListener(this.clickListener);
        counterClockwiseButton.setOnClickListener(this.clickListener);
        advancedDoneButton.setOnClickListener(this.clickListener);
        advancedCancelButton.setOnClickListener(this.clickListener);

        modeCancelButton.setOnClickListener(this.clickListener);
        btnSetHomeZone.setOnClickListener(this.clickListener);

        // Only clockwiseButton and counterClockwiseButton also get the long-click listener.
        clockwiseButton.setOnLongClickListener(this.longClickListener);
        counterClockwiseButton.setOnLongClickListener(this.longClickListener);

        this.localZoneText = (TextView) findViewById(R.id.tvLocal);
        this.timeZoneSpinner = (Spinner) findViewById(R.id.timeZoneEntry);

        // 获取时区
        // 时区ID
        //移除多餘項目
        String[] zoneIds = TimeZone.getAvailableIDs();
        // ZoneList overrides contains so a display name can be tested against the maps already
        // added.
        List<HashMap> zoneList = new ZoneList();
        try {
            for (String zoneId : zoneIds) {
                TimeZone timeZone = TimeZone.getTimeZone(zoneId);
                // Offset in seconds, split into hours and minutes. For example +5:45 gives 20700
                // s, 20700 / 3600 = 5 and 20700 % 3600 / 60 = 45, shown as "GMT+05:45"; %+03d
                // keeps the sign inside the width of three, and the minutes are shown without it
                // (-3:30 is "GMT-03:30").
                Integer rawOffset = timeZone.getRawOffset() / 1000;
                int offsetHours = rawOffset / 3600;
                int offsetMinutes = Math.abs(rawOffset % 3600 / 60);
                String name = timeZone.getDisplayName();
                String offsetId = String.format(Locale.getDefault(), "GMT%+03d:%02d", offsetHours, offsetMinutes);
                // A zone whose display name is just its own "GMT±hh:mm" string is left out, so
                // only named zones reach the spinner.
                if (!offsetId.equals(name)) {
                    HashMap item = new HashMap();
                    item.put("id", zoneId);
                    item.put("name", name);
                    item.put("offset", rawOffset);
                    // 避免重複加入相同時區名稱
                    if (!zoneList.contains(name)) {
                        zoneList.add(item);
                    }
                }
            }
            // Collections.sort is stable, so zones with equal offsets keep the order in which they
            // were added.
            Collections.sort(zoneList, new MapKeyComparator("offset"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.zoneList = zoneList;

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Without a stored home zone, the device's default zone is the one preselected.
        TimeZone timeZone = TimeZone.getDefault();
        // The stored home zone is "zoneId:offset". split[0] picks the zone and split[1] is only
        // logged, so a value without a colon throws on split[1].
        String homeZone = SettingsStore.getString("ref_key_home_zone", null);
        if (homeZone != null) {
            String[] split = homeZone.split(":");
            Log.d("ZONE ID", split[0]);
            Log.d("ZONE Offset", split[1]);
            timeZone = TimeZone.getTimeZone(split[0]);
        }

        // The home entry is found by display name rather than by ID. With duplicates removed, at
        // most one entry matches; if none does, row 0 (the lowest offset) stays selected.
        String homeZoneName = timeZone.getDisplayName();
        int homeZoneSelection = 0;
        for (int i = 0; i < zoneList.size(); i++) {
            HashMap item = zoneList.get(i);
            Integer rawOffset = (Integer) item.get("offset");
            int rawOffsetHours = rawOffset / 3600;
            int offsetMinutes = Math.abs(rawOffset % 3600 / 60);
            String name = (String) item.get("name");
            // Rows read like "(GMT+05:45) name" and follow zoneList order, so a spinner position
            // indexes zoneList directly.
            adapter.add(String.format(Locale.getDefault(), "(GMT%+03d:%02d) %s", rawOffsetHours, offsetMinutes, name));
            if (name.equals(homeZoneName)) {
                homeZoneSelection = i;
            }
        }

        this.timeZoneSpinner.setAdapter(adapter);
        this.timeZoneSpinner.setSelection(homeZoneSelection);
    }

    /**
     * List whose lookup compares a value against the contents of each map rather than against the
     * maps themselves.
     */
    public class ZoneList extends ArrayList<HashMap> {
        @Override
        public boolean contains(Object o) {
            return indexOf(o) >= 0;
        }

        @Override
        public int indexOf(Object o) {
            int size = size();
            int i = 0;
            // A null argument finds a null element, not a map holding a null value.
            if (o == null) {
                while (i < size) {
                    if (get(i) == null) {
                        return i;
                    }
                    i++;
                }
            } else {
                while (i < size) {
                    // String.valueOf(o) is tested with containsValue, so a name also matches an
                    // entry whose "id" equals it; the Integer "offset" never equals a String.
                    if (((HashMap)get(i)).containsValue(String.valueOf(o))) {
                        return i;
                    }
                    i++;
                }
            }
            return -1;
        }
    }

    /**
     * Orders maps by the value stored under key. Two Comparable values use compareTo; a Comparable
     * value sorts before a missing or non-Comparable one, and two of the latter compare equal. For
     * offsets -12600 and 20700, the first sorts earlier.
     */
    private class MapKeyComparator implements Comparator {
        public String key;

        public MapKeyComparator(String str){
            this.key = str;
        }

        @Override
        public int compare(Object obj1, Object obj2){
            HashMap map1 = (HashMap)obj1;
            HashMap map2 = (HashMap)obj2;

            obj1 = map1.get(this.key);
            obj2 = map2.get(this.key);

            if(isComparable(obj1)){
                if(isComparable(obj2)){
                    // compareTo receives the other raw value, so both maps must hold the same type
                    // under key (Integer for "offset").
                    return ((Comparable)obj1).compareTo(obj2);
                }
                else{
                    return -1;
                }
            }
            else{
                if(isComparable(obj2)){
                    return 1;
                }
                else{
                    return 0;
                }
            }
        }

        public final boolean isComparable(Object obj){
            return (obj!=null && obj instanceof Comparable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts with this action reach dataReceiver, and only between onResume and
        // onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        registerReceiver(this.dataReceiver, filter);

        final TimeZone def = TimeZone.getDefault();

        // getRawOffset leaves out daylight saving, so during summer time the label shows the
        // standard offset. With the spinner's arithmetic, +8 h gives 28800 s and "(GMT+08:00) name
        // ".
        int rawOffset = def.getRawOffset() / 1000;
        int hours = rawOffset / 3600;
        int minutes = Math.abs(rawOffset % 3600 / 60);
        this.localZoneText.setText(String.format(
                Locale.getDefault(),
                "(GMT%+03d:%02d) %s ",
                hours,
                minutes,
                def.getDisplayName()
        ));

        BluetoothLeService bt = this.app.bluetoothService;
        if (bt != null && bt.connectionState == 2) {
            BluetoothGattService service = bt.findService(GattUuids.serviceUuid);

            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.modeCharacteristicUuid);

                if (characteristic != null) {
                    // The read is only queued; its value arrives later and is not handled in this
                    // method.
                    this.app.bluetoothService.enqueueRead(characteristic);
                }
            }
        }

        // Every resume returns to the main page and hides the mode panel.
        this.showPage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(this.dataReceiver);
        if (this.sendIdleOnPause) {
            // Goes through writeTimeData, so nothing is sent unless the service is connected and
            // the time characteristic is found.
            this.writeTimeData(this.idleCommand);
        }
    }
}
