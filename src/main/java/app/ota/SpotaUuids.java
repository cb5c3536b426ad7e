/*
 * UUIDs of the SPOTA service and its characteristics; SpotaManager looks them up to write patch
 * length and patch data.
 */
package app.ota;

import java.util.UUID;

public class SpotaUuids {

    /**
     * All are parsed when the class loads; a malformed string would make class initialization
     * fail.
     */
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID PATCH_LEN_CHAR_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID PATCH_DATA_CHAR_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID MEM_DEV_CHAR_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID GPIO_MAP_CHAR_UUID = UUID.fromString("724249f0-5eC3-4b5f-8804-42345af08651");
    public static final UUID SERV_STATUS_CHAR_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    static {
        // parsed but never stored
        UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    }
}
