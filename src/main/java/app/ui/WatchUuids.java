package app.ui;

import java.util.UUID;

/**
 * The UUIDs BleGattCallback checks, named by what the watch sends on them. Each is the GattUuids
 * UUID of the same characteristic or service.
 */
public class WatchUuids
{
  // control service and its command characteristic (the find-phone reply is written there)
  public static final UUID CONTROL_SERVICE_UUID = GattUuids.gestureService;
  public static final UUID CONTROL_CHAR_UUID = GattUuids.gestureEnableCharacteristic;
  // watch clock: the old clock characteristic, and the 9-byte day+clock+week one of the new protocol
  public static final UUID WATCH_TIME_CHAR_UUID = GattUuids.localClockCharacteristic;
  public static final UUID WATCH_TIME_EXT_CHAR_UUID = GattUuids.localTimeCharacteristic;
  public static final UUID BREAK_REMINDER_CHAR_UUID = GattUuids.gestureRollAngleCharacteristic;
  // device strings stored by BluetoothLeService.storeDeviceInfo
  public static final UUID DEVICE_INFO_CHAR_UUID = GattUuids.deviceNameCharacteristic;
  public static final UUID DEVICE_EXTRA_INFO_CHAR_UUID = GattUuids.softwareRevisionCharacteristic;
  public static final UUID FIRMWARE_VERSION_CHAR_UUID = GattUuids.firmwareRevisionCharacteristic;
  // steps reads: today, the last four days, and the hourly history
  public static final UUID TODAY_STEPS_CHAR_UUID = GattUuids.activityCharacteristic;
  public static final UUID STEPS_HISTORY_CHAR_UUID = GattUuids.dailyRecordCharacteristic;
  public static final UUID STEP_DATA_CHAR_UUID = GattUuids.historyCharacteristic;
  // clock service: the old protocol has the day characteristic, the new one the 9-byte clock
  public static final UUID FEATURE_SERVICE_UUID = GattUuids.clockAlarmService;
  public static final UUID LEGACY_FEATURE_CHAR_UUID = GattUuids.localDayCharacteristic;
  public static final UUID NEW_FEATURE_CHAR_UUID = GattUuids.localTimeCharacteristic;
}
