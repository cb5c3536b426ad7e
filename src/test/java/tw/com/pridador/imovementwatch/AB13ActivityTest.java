/*
 * Drives AB13Activity under Robolectric against a connected FakeWatch, checking which panels it
 * shows and the exact bytes it writes to each watch characteristic. Each test connects the watch
 * before building the activity, because the activity reads the watch's current mode when it
 * starts. Each test then taps views through click, which also idles, and reads back the last write
 * per characteristic UUID. The default zone is forced to UTC before each test and restored
 * afterwards, so offsets and clock values do not depend on the machine's zone.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.data.SettingsStore;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class AB13ActivityTest {

    /**
     * Captured when the instance is built, before phoneInUtc runs, so restoreZone can put the
     * machine's own zone back; JUnit builds a new instance for every test method.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();

    @Before
    public void phoneInUtc() {
        // With the phone in UTC, the hour difference sent for a home zone equals that zone's raw
        // offset, which is what the check of 9 in clock[3] relies on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(phoneZone);
    }

    /**
     * performClick runs the listener at once; idle(0) afterwards lets any work the listener posted
     * run before the caller asserts on writes or visibility.
     */
    private static void click(AB13Activity activity, int id) {
        activity.findViewById(id).performClick();
        FakeWatch.idle(0);
    }

    @Test
    public void modeButtonShowsTheModePageAndTwoZoneModeIsSentToTheWatch() {
        FakeWatch watch = new FakeWatch();
        // Seeds the byte the activity reads from 0xffa1 at start; 0x40 has only bit 6 set, which
        // must leave the two-zone radio checked.
        watch.reads.put(FakeWatch.uuid(0xffa1), new byte[]{0x40});
        watch.connect();
        AB13Activity activity = Robolectric.buildActivity(AB13Activity.class).setup().get();
        FakeWatch.idle(0);
        // The watch reported two-zone mode (bit 6).
        assertTrue(((RadioButton) activity.findViewById(R.id.rbTwoMode)).isChecked());

        click(activity, R.id.btnMode);
        // Opening the mode page swaps panels: layoutMode becomes visible while the main panel
        // layout0 is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout0).getVisibility());

        // Each radio choice writes a single command byte to 0xffa1 straight away, 8 for local mode
        // and 9 for two-zone mode; show-date later writes 0x0A.
        click(activity, R.id.rbLocalMode);
        assertArrayEquals(new byte[]{8}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        click(activity, R.id.rbTwoMode);
        assertArrayEquals(new byte[]{9}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        click(activity, R.id.btnBackToMain);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMode).getVisibility());
        click(activity, R.id.btnShowDate);
        assertArrayEquals(new byte[]{0x0A}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
    }

    @Test
    public void homeZoneIsStoredAsIdAndOffsetAndItsHourDifferenceSentToTheWatch() {
        FakeWatch watch = new FakeWatch().connect();
        AB13Activity activity = Robolectric.buildActivity(AB13Activity.class).setup().get();
        // Stays -1 if nothing matches; the loop keeps the last entry whose raw offset is +9 h (9 ×
        // 3600 × 1000 = 32400000 ms), so with several such zones the later one is used.
        int tokyo = -1;
        for (int i = 0; i < activity.zoneList.size(); i++) {
            if (TimeZone.getTimeZone((String) activity.zoneList.get(i).get("id")).getRawOffset() == 9 * 3600 * 1000) {
                tokyo = i;
            }
        }
        HashMap zone = activity.zoneList.get(tokyo);
        activity.timeZoneSpinner.setSelection(tokyo);
        click(activity, R.id.btnSetHomeZone);

        // Stored as zone id, a colon, then the raw offset in seconds: 9 × 3600 = 32400.
        assertEquals(zone.get("id") + ":32400", SettingsStore.getString("ref_key_home_zone", null));
        byte[] clock = watch.lastWrite(FakeWatch.uuid(0xfff2));
        // Byte 3 of the 0xfff2 clock write carries the hour difference to the home zone, 9 here
        // because the phone runs in UTC.
        assertEquals(9, clock[3]);

        // The next opening preselects the stored zone.
        AB13Activity again = Robolectric.buildActivity(AB13Activity.class).setup().get();
        assertEquals(zone.get("name"), again.zoneList.get(again.timeZoneSpinner.getSelectedItemPosition()).get("name"));
    }

    @Test
    public void correctingTheTimeSendsSecondsOfTheDayAndLeavingMidwayStopsTheHands() {
        FakeWatch watch = new FakeWatch().connect();
        ActivityController<AB13Activity> controller = Robolectric.buildActivity(AB13Activity.class).setup();
        AB13Activity activity = controller.get();
        // Entering correction and choosing Basic writes command 7 to 0xffa1 and shows layout2 with
        // the three pickers.
        click(activity, R.id.btnCorrectTime);
        click(activity, R.id.btnBasic);
        assertArrayEquals(new byte[]{7}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout2).getVisibility());
        ((NumberPicker) activity.findViewById(R.id.pickerHour)).setValue(10);
        ((NumberPicker) activity.findViewById(R.id.pickerMinute)).setValue(30);
        ((NumberPicker) activity.findViewById(R.id.pickerSecond)).setValue(15);
        click(activity, R.id.btnDone);
        // Expected payload is the time of day in seconds as a 4-byte little-endian int: 10:30:15
        // gives 36000 + 1800 + 15 = 37815.
        byte[] seconds = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(10 * 3600 + 30 * 60 + 15).array();
        assertArrayEquals(seconds, watch.lastWrite(FakeWatch.uuid(0xfffa)));

        click(activity, R.id.btnBasic);
        // Pausing while the Basic pickers are open must make the activity write four 127 bytes to
        // 0xfffa.
        controller.pause();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[]{127, 127, 127, 127}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
    }

    @Test
    public void handButtonsAndZeroEachPutOneSixByteWriteOnTheWatch() {
        FakeWatch watch = new FakeWatch().connect();
        AB13Activity activity = Robolectric.buildActivity(AB13Activity.class).setup().get();
        click(activity, R.id.btnCorrectTime);
        click(activity, R.id.btnAdvanced);
        activity.advancedHourPicker.setValue(3);
        activity.advancedMinutePicker.setValue(0);
        activity.advancedSecondPicker.setValue(0);
        // Clears earlier writes so the final count of 5 covers only the zero press and the four
        // hand-button presses.
        watch.writes.clear();
        click(activity, R.id.btnZero);
        // The zero press sends this one 6-byte frame and moves on to the advanced panel layout4.
        assertArrayEquals(new byte[]{1, 0x5A, 1, 0, 1, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout4).getVisibility());

        activity.radioGroup.check(R.id.btnHour);
        // With the hour hand chosen, byte 0 is the direction (0 clockwise, 1 counter-clockwise)
        // and byte 1 the step count: 1 for a click, 5 for a long click, all other bytes 0.
        click(activity, R.id.btnClockwise);
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
        click(activity, R.id.btnCounterClockwise);
        assertArrayEquals(new byte[]{1, 1, 0, 0, 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
        activity.findViewById(R.id.btnClockwise).performLongClick();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[]{0, 5, 0, 0, 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
        activity.findViewById(R.id.btnCounterClockwise).performLongClick();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[]{1, 5, 0, 0, 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
        // Five writes in total: zero, two clicks and two long clicks, so each press yields exactly
        // one frame.
        assertEquals(5, watch.writes.size());
    }

    @Test
    public void holdingAHandButtonAndLettingGoSendsOnlyTheFiveStepMove() {
        FakeWatch watch = new FakeWatch().connect();
        AB13Activity activity = Robolectric.buildActivity(AB13Activity.class).setup().get();
        click(activity, R.id.btnCorrectTime);
        click(activity, R.id.btnAdvanced);
        activity.radioGroup.check(R.id.btnMinute);
        watch.writes.clear();
        View clockwise = activity.findViewById(R.id.btnClockwise);
        long t = SystemClock.uptimeMillis();
        // A real touch at (5, 5) inside the button starts the platform's long-press timer, unlike
        // performLongClick.
        clockwise.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling 50 ms past the long-press timeout lets the long press fire while the finger is
        // still down.
        FakeWatch.idle(ViewConfiguration.getLongPressTimeout() + 50);
        clockwise.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        FakeWatch.idle(0);
        // Releasing after the long press must not also count as a click, so only the five-step
        // frame arrives.
        assertEquals(1, watch.writes.size());
        // Minute hand chosen, so the five steps land in bytes 2 and 3 instead of bytes 0 and 1.
        assertArrayEquals(new byte[]{0, 0, 0, 5, 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfffa)));
    }
}
