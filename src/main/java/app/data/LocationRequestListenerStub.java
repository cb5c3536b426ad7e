package app.data;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

/**
 * Holds the helper only and declares no members of its own.
 */
public class LocationRequestListenerStub implements c.c.a.a.f.c_2 {
    public final EmergencyHelper helper;

    public LocationRequestListenerStub(EmergencyHelper helper) {
        this.helper=helper;
    }
}
