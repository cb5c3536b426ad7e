/*
 * Holds the Bluetooth LE UUIDs the app uses, as shared static fields, with a table that maps UUID
 * strings to readable names. Many fields hold the same value under different names, so code that
 * compares them with UUID.equals treats those fields as interchangeable. The name table is filled
 * once, when the class is first used, and covers only some of the fields.
 */
package app.ui;

import java.util.HashMap;
import java.util.UUID;

/**
 * All UUIDs here use the Bluetooth base form xxxxxxxx-0000-1000-8000-00805f9b34fb, in which only
 * the first group varies.
 */
public class GattUuids
{
  /**
   * Keys are lowercase UUID strings. String keys are case-sensitive, so a lookup must use the same
   * lowercase form, which UUID.toString produces.
   */
  public static HashMap<String, String> namesByUuid = new HashMap<String, String>();
  /**
   * The standard Client Characteristic Configuration descriptor, which a client writes to turn
   * notifications or indications on for a characteristic.
   */
  public static UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  // service UUIDs
  public static UUID deviceInfoService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
  /**
   * 1800, 1802 and 180f are the standard assigned numbers for Generic Access, Immediate Alert and
   * Battery, and 180a above is Device Information.
   */
  public static UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
  public static UUID immediateAlertService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
  public static UUID batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  public static UUID gestureService = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  public static UUID clockAlarmService = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  /**
   * Same value as clockAlarmService, so the two compare equal and either one finds the same
   * service.
   */
  public static UUID clockAlarmServiceCopy = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  // characteristic UUIDs
  public static UUID deviceNameCharacteristic = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
  /**
   * 2a06, 2a26, 2a28 and 2a19 are the standard Alert Level, Firmware Revision, Software Revision
   * and Battery Level characteristics, and 2a00 above is Device Name.
   */
  public static UUID alertLevelCharacteristic = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
  public static UUID firmwareRevisionCharacteristic = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
  public static UUID softwareRevisionCharacteristic = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
  public static UUID batteryLevelCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  /**
   * The ffa1 to ffa9 characteristics sit under the ffa0 service, and fff1 to fffe sit under fff0.
   */
  public static UUID gestureEnableCharacteristic = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  public static UUID gestureRollAngleCharacteristic = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
  public static UUID gestureEventCharacteristic = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
  public static UUID gesturePedometerCharacteristic = UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb");
  public static UUID activityCharacteristic = UUID.fromString("0000ffa5-0000-1000-8000-00805f9b34fb");
  public static UUID dailyRecordCharacteristic = UUID.fromString("0000ffa6-0000-1000-8000-00805f9b34fb");
  public static UUID historyCharacteristic = UUID.fromString("0000ffa7-0000-1000-8000-00805f9b34fb");
  public static UUID localDayCharacteristic = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
  public static UUID localClockCharacteristic = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
  public static UUID localWeekCharacteristic = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
  public static UUID alarm1TimeCharacteristic = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
  public static UUID alarm1EnableCharacteristic = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
  public static UUID alarm2TimeCharacteristic = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
  public static UUID alarm2EnableCharacteristic = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
  public static UUID alarm3TimeCharacteristic = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
  public static UUID alarm3EnableCharacteristic = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
  public static UUID mechDisplayTimeCharacteristic = UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb");
  /**
   * ffa8, ffa9, fffd and fffe, like ffa5 to ffa7, have no entry in namesByUuid.
   */
  public static UUID clearConnectCharacteristic = UUID.fromString("0000ffa8-0000-1000-8000-00805f9b34fb");
  public static UUID localTimeCharacteristic = UUID.fromString("0000fffd-0000-1000-8000-00805f9b34fb");
  public static UUID historyRequestCharacteristic = UUID.fromString("0000fffe-0000-1000-8000-00805f9b34fb");
  public static UUID historyNotifyCharacteristic = UUID.fromString("0000ffa9-0000-1000-8000-00805f9b34fb");
  // the same UUIDs under the names the screens use
  public static UUID SERVICE_UUID = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  /**
   * SERVICE_UUID, DEVICE_SERVICE_UUID, pedometerService, serviceUuid, OTA_SERVICE_UUID and
   * WATCH_SERVICE all equal gestureService (ffa0), so the name table shows each of them as
   * "Gesture Service".
   */
  public static UUID DEVICE_SERVICE_UUID = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  /**
   * COMMAND_UUID and the other ffa1 fields below equal gestureEnableCharacteristic.
   */
  public static UUID COMMAND_UUID = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  /**
   * NOTIFY_UUID is ffa4 (gesturePedometerCharacteristic), but notifyUuid below is ffa2
   * (gestureRollAngleCharacteristic), so the two names are not interchangeable.
   */
  public static UUID NOTIFY_UUID = UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb");
  public static UUID pedometerService = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  public static UUID pedometerControl = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  /**
   * Same value as gestureRollAngleCharacteristic.
   */
  public static UUID breakReminderCharacteristic = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
  /**
   * infoService and infoCharacteristic are the Battery service and Battery Level characteristic,
   * while infoServiceAlt is the fff0 clock and alarm service.
   */
  public static UUID infoService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  public static UUID infoServiceAlt = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  public static UUID infoCharacteristic = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  public static UUID commandUuid = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  public static UUID notifyUuid = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
  public static UUID serviceUuid = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  public static UUID modeCharacteristicUuid = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  public static UUID timeServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  /**
   * Same value as mechDisplayTimeCharacteristic (fffa).
   */
  public static UUID timeCharacteristicUuid = UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb");
  public static UUID BLE_CHAR_DATA_WRITE = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  /**
   * Same value as gestureEventCharacteristic (ffa3); the matching write field is the ffa1
   * characteristic.
   */
  public static UUID BLE_CHAR_DATA_READ = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
  public static UUID OTA_SERVICE_UUID = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  public static UUID OTA_CONTROL_UUID = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
  public static UUID WATCH_SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
  public static UUID COMMAND_CHARACTERISTIC = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");

  /**
   * Only UUIDs listed here have a name. Any other UUID, such as genericAccessService or
   * activityCharacteristic, gets null from get.
   */
  static
  {
    // Service names.
    namesByUuid.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
    // Five service names are registered. Generic Access (1800) is left out.
    namesByUuid.put("00001802-0000-1000-8000-00805f9b34fb", "Immediate Alert Service");
    namesByUuid.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
    namesByUuid.put("0000ffa0-0000-1000-8000-00805f9b34fb", "Gesture Service");
    namesByUuid.put("0000fff0-0000-1000-8000-00805f9b34fb", "Clock&Alarm Service");

    // Characteristic names.
    namesByUuid.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    namesByUuid.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");
    namesByUuid.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery Level");
    // Every key in this block is distinct, so no put overwrites an earlier one.
    namesByUuid.put("0000ffa1-0000-1000-8000-00805f9b34fb", "Gesture FUNC_ENABLE");
    namesByUuid.put("0000ffa2-0000-1000-8000-00805f9b34fb", "Gesture Roll Angle");
    namesByUuid.put("0000ffa3-0000-1000-8000-00805f9b34fb", "Gesture detected event");
    namesByUuid.put("0000ffa4-0000-1000-8000-00805f9b34fb", "Gesture pedometer record");
    // The nine fff1 to fff9 entries match the local time and alarm fields one for one.
    namesByUuid.put("0000fff1-0000-1000-8000-00805f9b34fb", "Local time:day");
    namesByUuid.put("0000fff2-0000-1000-8000-00805f9b34fb", "Local time:clock");
    namesByUuid.put("0000fff3-0000-1000-8000-00805f9b34fb", "Local time:week");
    namesByUuid.put("0000fff4-0000-1000-8000-00805f9b34fb", "Alarm1 time");
    namesByUuid.put("0000fff5-0000-1000-8000-00805f9b34fb", "Alarm1 enable setting");
    namesByUuid.put("0000fff6-0000-1000-8000-00805f9b34fb", "Alarm2 time");
    namesByUuid.put("0000fff7-0000-1000-8000-00805f9b34fb", "Alarm2 enable setting");
    namesByUuid.put("0000fff8-0000-1000-8000-00805f9b34fb", "Alarm3 time");
    namesByUuid.put("0000fff9-0000-1000-8000-00805f9b34fb", "Alarm3 enable setting");
    namesByUuid.put("0000fffa-0000-1000-8000-00805f9b34fb", "Mech display time:clock");
  }

}
