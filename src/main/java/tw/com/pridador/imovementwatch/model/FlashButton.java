/*
 * Image button holding a camera flash mode and showing the drawable for it. Clicks go to
 * FlashButtonClickListener, setState changes the mode and icon, and the static applyFlashMode
 * pushes the current mode to the camera of the CameraActivity4 reached through the button's
 * listener.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.ui.FlashStateListener;
import app.data.FlashButtonClickListener;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.R;

public class FlashButton extends ImageButton {

    /**
     * Has no methods; applyFlashMode casts it to FlashStateListener to reach the activity, so any
     * listener it uses must be of that type.
     */
    public interface FlashListener {

    }

    public enum FlashMode {    /**
     * Capture mode where the flash fires automatically.
     */
        AUTOMATIC, /**
     * Capture mode where the flash is always fired.
     */
        ON,    /**
     * Capture mode where the flash is always off.
     */
        OFF
    }

    public FlashMode state;
    public FlashListener flashListener;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new FlashButtonClickListener(this));
        // Every new button starts in AUTOMATIC with the auto icon.
        setState(FlashMode.AUTOMATIC);
    }

    public void setFlashListener(FlashListener flashListener) {
        this.flashListener = flashListener;
    }

    public FlashListener getFlashListener() {
        return flashListener;
    }

    public FlashMode getState() {
        return state;
    }

    /**
     * A null mode is ignored, so the button keeps its previous mode and image.
     */
    public void setState(FlashMode state) {
        if(state == null) {
            return;
        }
        this.state = state;
        int resId;
        switch (this.state) {
            case ON:
                resId = R.drawable.flash_on;
                break;
            case AUTOMATIC:
                resId = R.drawable.flash_auto;
                break;
            case OFF:
                resId = R.drawable.flash_off;
                break;
            default:
                return;
        }
        super.setImageResource(resId);
    }

    /**
     * Does nothing without a listener; otherwise it acts only when the activity has an open camera
     * and reports flash as available.
     */
    public static void applyFlashMode(FlashButton flashButton) {
        FlashListener listener = flashButton.flashListener;
        if(listener != null) {
            switch (flashButton.state) {
                case ON: {
                    CameraActivity4 activity = ((FlashStateListener) listener).activity;
                    if (activity.camera != null && activity.isFlashAvailable()) {
                        Camera.Parameters parameters = activity.camera.getParameters();
                        // ON and AUTOMATIC are applied only if the camera lists them among its
                        // supported flash modes, while OFF is set directly.
                        if (parameters.getSupportedFlashModes().contains("on")) {
                            parameters.setFlashMode("on");
                            activity.camera.setParameters(parameters);
                        }
                    }
                    break;
                }
                case OFF: {
                    CameraActivity4 activity = ((FlashStateListener) listener).activity;
                    if (activity.camera != null && activity.isFlashAvailable()) {
                        Camera.Parameters parameters = activity.camera.getParameters();
                        parameters.setFlashMode("off");
                        activity.camera.setParameters(parameters);
                    }
                    break;
                }
                case AUTOMATIC: {
                    CameraActivity4 activity = ((FlashStateListener) listener).activity;
                    if (activity.camera != null && activity.isFlashAvailable()) {
                        Camera.Parameters parameters = activity.camera.getParameters();
                        if (parameters.getSupportedFlashModes().contains("auto")) {
                            parameters.setFlashMode("auto");
                            activity.camera.setParameters(parameters);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
