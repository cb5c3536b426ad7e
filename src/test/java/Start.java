/*
 * A Robolectric test used as a launcher. It resolves an activity class from a system property,
 * turns on Bluetooth LE and the adapter in the shadow environment, and starts the activity with an
 * intent built from optional data and extras. Once the main looper is idle, it prints the visible
 * view tree, then measures, lays out and draws the decor view at 720x1280 into a PNG. print walks
 * the tree depth first and skips invisible views together with their children.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: mvn -q test -Dtest=Start [-Dactivity=Class] [-Ddata=uri] [-Dextras=key=value,...]
 * Opens the activity (default: the launcher, MainActivity) with the real MyApplication under Robolectric,
 * prints the visible view tree and saves a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // A name without a dot is taken as a class in the app package, so MainActivity becomes
        // tw.com.pridador.imovementwatch.MainActivity.
        Class<?> cls = Class.forName(name.contains(".") ? name : "tw.com.pridador.imovementwatch." + name);
        // The phone this runs on has Bluetooth LE, switched on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both are set before the activity is built, so any Bluetooth check during its creation
        // already sees Bluetooth LE present and on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String data = System.getProperty("data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // Each pair splits at its first '=' only, so a=b=c puts key a with the String value b=c.
        // Pairs without '=', and the empty default, are skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // setup moves the activity through its lifecycle until it is resumed and visible.
        Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        // Runs the tasks posted during startup, so the printed tree shows their effects.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");

        // A fixed exact size gives every run the same frame, matching the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist.
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    private static void print(View view, String indent) {
        // Returning here also leaves out the whole subtree, for GONE and INVISIBLE views alike.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are printed; views without an id have NO_ID, which is -1.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
