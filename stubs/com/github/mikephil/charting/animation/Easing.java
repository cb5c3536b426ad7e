// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls,
// under the real names. A chart here is a plain renderer: it keeps what it is given and draws
// plain bars and lines.
package com.github.mikephil.charting.animation;

public class Easing {
    /** The easing curves a chart animation can take. */
    public enum EasingOption {
        EaseInOutQuart
    }
}
