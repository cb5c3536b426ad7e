/*
 * Turns taps on the watch-control buttons into watch commands and page changes on the AB13Activity
 * it was built with. onClick switches on the tapped view's id. The time-entry buttons fill the
 * pickers from the phone clock and encode that time as seconds since midnight. The rotation
 * buttons build a six-byte frame from the checked hour, minute or second radio button. The done
 * and cancel buttons send a final time command, clear sendIdleOnPause and return to page 0. The
 * home-zone button saves the chosen zone and, when a connected Bluetooth service exposes the clock
 * service, writes the local time with a zone hour offset.
 */
package app.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import android.view.View;

import app.data.SettingsStore;
import app.data.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import tw.com.pridador.imovementwatch.AB13Activity;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class ButtonClickListener implements View.OnClickListener {
    public final AB13Activity activity;

    public ButtonClickListener(AB13Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int hour;
        int minute;
        int second;

        switch (v.getId()) {
            case R.id.btnBasic:
                // Nothing changes unless sendModeQuery returns true; on success sendIdleOnPause
                // stays set until btnDone or btnBasicCancel clears it.
                if(AB13Activity.sendModeQuery(activity)) {

                    activity.sendIdleOnPause = true;
                    Calendar now = Calendar.getInstance();
                    hour = now.get(Calendar.HOUR_OF_DAY);
                    minute = now.get(Calendar.MINUTE);
                    second = now.get(Calendar.SECOND);

                    activity.hourPicker.setValue(hour);
                    activity.minutePicker.setValue(minute);
                    activity.secondPicker.setValue(second);

                    // Seconds since midnight with the byte order swapped before
                    // TimeUtils.intToBytes; for 14:05:30 the sum is 30 + 300 + 50400 = 50730, kept
                    // in lastCommand.
                    int reverseSum = Integer.reverseBytes(second + minute * 60 + hour * 3600);
                    activity.lastCommand = TimeUtils.intToBytes(reverseSum);

                    AB13Activity.showPageOf(activity, 2);
                }
                break;

            case R.id.btnAdvanced:
                if(AB13Activity.sendModeQuery(activity)) {

                    activity.sendIdleOnPause = true;
                    Calendar now = Calendar.getInstance();
                    hour = now.get(Calendar.HOUR_OF_DAY);
                    minute = now.get(Calendar.MINUTE);
                    second = now.get(Calendar.SECOND);

                    activity.advancedHourPicker.setValue(hour);
                    activity.advancedMinutePicker.setValue(minute);
                    activity.advancedSecondPicker.setValue(second);

                    int reverseSum = Integer.reverseBytes(second + minute * 60 + hour * 3600);
                    activity.lastCommand = TimeUtils.intToBytes(reverseSum);

                    AB13Activity.showPageOf(activity, 3);
                }
                break;

            case R.id.btnCorrectTime:
                AB13Activity.showPageOf(activity, 1);
                break;

            case R.id.btnShowDate:
                AB13Activity.writeWatchCharacteristic(activity, new byte[]{ 0x0A });
                break;

            case R.id.btnCounter:
                AB13Activity.writeWatchCharacteristic(activity, new byte[]{ 0x0B });
                break;

            case R.id.btnCounterClockwise:
                // The frame is three byte pairs, for hour, minute and second. Counter-clockwise
                // sets both bytes of the chosen pair to 1, and the second byte is the step amount.
                // With no radio button checked, all six zero bytes are still sent.
                byte[] data = new byte[]{ 0, 0, 0, 0, 0, 0 };
                switch (activity.radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btnHour:
                        data[0] = 1;
                        data[1] = 1;
                        break;
                    case R.id.btnMinute:
                        data[2] = 1;
                        data[3] = 1;
                        break;
                    case R.id.btnSecond:
                        data[4] = 1;
                        data[5] = 1;
                        break;
                }
                AB13Activity.sendCommand(activity, data);
                break;

            case R.id.btnClockwise:
                // Clockwise leaves the first byte of each pair at 0, so an hour step is
                // 0,1,0,0,0,0.
                data = new byte[]{ 0, 0, 0, 0, 0, 0 };
                switch (activity.radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btnHour:
                        data[1] = 1;
                        break;

                    case R.id.btnMinute:
                        data[3] = 1;
                        break;

                    case R.id.btnSecond:
                        data[5] = 1;
                        break;
                }
                AB13Activity.sendCommand(activity, data);
                break;

            case R.id.btnDone:
                // Encodes whatever the basic pickers now show the same way btnBasic does, so
                // 08:00:15 gives 28815.
                int sum = activity.hourPicker.getValue() * 3600 + activity.minutePicker.getValue() * 60 + activity.secondPicker.getValue();
                data = TimeUtils.intToBytes(Integer.reverseBytes(sum));
                AB13Activity.sendTimeData(activity, data);
                activity.sendIdleOnPause = false;
                AB13Activity.showPageOf(activity, 0);
                break;

            case R.id.btnAdvancedDone:
                AB13Activity.sendTimeData(activity, new byte[]{ 0, 0, 0, 0 });
                activity.sendIdleOnPause = false;
                AB13Activity.showPageOf(activity, 0);
                break;

            case R.id.btnCancel:
            case R.id.btnBackToMain:
                AB13Activity.showPageOf(activity, 0);
                break;

            case R.id.btnBasicCancel:
                // Cancel sends the activity's idleCommand instead of a picker time.
                AB13Activity.sendTimeData(activity, activity.idleCommand);
                activity.sendIdleOnPause = false;
                AB13Activity.showPageOf(activity, 0);
                break;

            case R.id.btnAdvancedCancel:
                AB13Activity.sendTimeData(activity, activity.idleCommand);
                activity.sendIdleOnPause = false;
                AB13Activity.showPageOf(activity, 0);
                break;

            case R.id.btnMode:
                AB13Activity.showPageOf(activity, 5);
                break;

            case R.id.btnZero:
                int h = activity.advancedHourPicker.getValue();
                int m = activity.advancedMinutePicker.getValue();
                int s = activity.advancedSecondPicker.getValue();

                // Each position takes one of two forms: from the upper half of its range it
                // becomes 60 - s for seconds or 360 - value for the others, and from the lower
                // half it gets 256 added. For 15:40:20, s1 = 20 + 256 = 276.
                int s1 = s >= 30 ? 60 - s : s + 256;
                // The minute position in ten-second units, from 0 to 359; for 40:20 it is 2420 /
                // 10 = 242, and m >= 30 gives s3 = 118.
                int s2 = (m * 60 + s) / 10;
                int s3 = m >= 30 ? 360 - s2 : s2 + 256;
                h = (h >= 12) ? (h - 12) : h;
                // The hour position in two-minute units on a 12-hour value; 3:40:20 gives 13220 /
                // 120 = 110, and h below 6 makes it 366.
                int s4 = (h * 3600 + m * 60 + s) / 120;
                s4 = h >= 6 ? 360 - s4 : s4 + 256;

                byte[] a2 = TimeUtils.intToBytes(s4);
                byte[] a3 = TimeUtils.intToBytes(s3);
                byte[] a1 = TimeUtils.intToBytes(s1);

                // Takes indexes 2 and 3 of each array, with the pairs ordered hour, minute, second
                // as in the rotation frames.
                data = new byte[]{ a2[2], a2[3], a3[2], a3[3], a1[2], a1[3] };
                AB13Activity.sendCommand(activity, data);
                AB13Activity.showPageOf(activity, 4);
                break;

            case R.id.btnSetHomeZone:
                HashMap<String, Object> zone = activity.zoneList.get(activity.timeZoneSpinner.getSelectedItemPosition());

                // The zone is saved as "id:offset" before any Bluetooth check, so it is kept even
                // when nothing is sent.
                SettingsStore.putString2("ref_key_home_zone", zone.get("id") + ":" + zone.get("offset"));
                BluetoothLeService service = activity.app.bluetoothService;
                // The write happens only when connectionState equals 2 and the clock service is
                // found.
                if (service != null && service.connectionState == 2) {
                    BluetoothGattService localService = service.findService(GattUuids.clockAlarmService);
                    if(localService != null) {
                        BluetoothGattCharacteristic ch = localService.getCharacteristic(GattUuids.localClockCharacteristic);
                        Calendar c = Calendar.getInstance();
                        int fs = 0;
                        fs += c.get(Calendar.HOUR_OF_DAY) * 60 * 60;
                        fs += c.get(Calendar.MINUTE) * 60;
                        fs += c.get(Calendar.SECOND);

                        fs = fs + 1;
                        byte[] bfs = TimeUtils.intToBytes(fs);

                        // first byte carries the home zone's hour offset from the device zone
                        int defOffset = TimeZone.getDefault().getRawOffset() / 1000;
                        // The zone offset is compared with the device raw offset in seconds, so
                        // 32400 against 28800 gives 1. Integer division drops part hours, and
                        // getRawOffset ignores daylight saving.
                        bfs[0] = (byte) (((int) zone.get("offset") - defOffset) / 3600);
                        Log.d("offset int", String.valueOf(bfs[0]));
                        Log.d("offset byte", String.valueOf(bfs[0]));

                        // The array is reversed as a whole, set on the characteristic and passed
                        // to enqueueWrite rather than written directly.
                        byte[] reverse = TimeUtils.reverseBytes(bfs);
                        ch.setValue(reverse);
                        activity.app.bluetoothService.enqueueWrite(ch);
                    }
                }
                break;
        }
    }
}
