/*
 * Runs a full-screen photo capture screen on the legacy android.hardware.Camera API. onCreate
 * checks permissions and reads camera ids and orientations. onResume shows the SurfaceView, whose
 * surfaceCreated callback calls openCamera and whose surfaceDestroyed callback releases the
 * camera. A picture is taken from the shutter button, the Enter and volume keys, or a Bluetooth
 * data broadcast; the timer path posts delayed runnables on the shared handler. A null handler
 * means onCreate stopped at a permission check, and the lifecycle methods test for it before
 * touching any views.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.BitmapLoader;
import app.data.SettingsStore;

import app.ui.AutoFocusListener;
import app.ui.CameraDataReceiver;
import app.ui.CameraSizeComparator;
import app.ui.CountdownRunnable;
import app.ui.CountdownSoundTask;
import app.ui.FinishOnClickListener;
import app.ui.FlashBlinkRunnable;
import app.ui.FlashStateListener;
import app.ui.GattUuids;
import app.ui.PermissionDialogListener;
import app.ui.PictureSaver;
import app.ui.PictureSizeComparator;
import app.ui.PictureSizeSelectListener;
import app.ui.ShutterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import tw.com.pridador.imovementwatch.model.FlashButton;

/**
 * Camera.
 * user can press the circle button or device's Key to take picture.
 * used controls:
   <ul>
      <li>{@link tw.com.pridador.imovementwatch.model.FlashButton FlashButton} 
      control flash mode</li>
      <li>{@link android.widget.ImageButton ImageButton} open Gallery</li>
    </ul>
 */
public class CameraActivity4 extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	public static final String TAG = CameraActivity4.class.getSimpleName();
	
	/** Camera.
	 */
	public Camera camera;
	/**
	 * These are defaults for when onCreate finds no camera with that facing. The raw values go to
	 * Parameters.setRotation for the saved JPEG, and the display values go to
	 * setDisplayOrientation for the preview. They are static, so values found by one instance stay
	 * in place for later instances.
	 */
	public static int backRawOrientation = 90;
	public static int backDisplayOrientation = 90;
	public static int frontRawOrientation = 270;
	public static int frontDisplayOrientation = 90;
	/**
	 * If no camera with a given facing is found, its id stays at 0.
	 */
	public int backCameraId, frontCameraId;
	/**
	 * Set to the back camera in onCreate and toggled by btn_switch. openCamera compares it with
	 * frontCameraId to choose the orientation and the settings key for picture size.
	 */
	public int currentCameraId;
	public MediaActionSound shutterSound;
	public Handler handler;
	/**
	 * Both are reset to 0 each time a timed capture starts from the shutter button.
	 */
	public int countdownSeconds = 0, countdownCycles = 0;
	public AlertDialog alertDialog;
	public MyApplication app;
	public String manufacturer;

	/**
	 * Passed to camera.takePicture in takePicture; there is no raw-data callback.
	 */
	public Camera.ShutterCallback shutterCallback = new ShutterListener(this);
	public Camera.PictureCallback pictureCallback = new PictureSaver(this);	
	
	public ImageButton takePictureButton;
	public SurfaceView surfaceView;
	public ImageButton galleryButton;
	public FlashButton flashButton;
	
	public PopupMenu pictureSizeMenu;
	
	/**
	 * timerEnabled starts false on every creation and is flipped only by btn_timer. flashEnabled
	 * and timerSeconds come from settings, with defaults true and 3.
	 */
	public boolean timerEnabled;
	public boolean flashEnabled;
	public int timerSeconds;	
	
	{
		// created for its side effects only, the instance is not kept
		new AutoFocusListener(this);
	}
	
	/**
	 * Each runnable is posted on handler. onPause and onDestroy cancel all of them with
	 * removeCallbacksAndMessages(null).
	 */
	public final Runnable delayedCapture = new CountdownSoundTask(this);
	public final Runnable flashDelayedCapture = new FlashBlinkRunnable(this);
	/**
	 * Set back to 0 on every shutter click and on pause.
	 */
	public int idleSeconds = 0;	
	public final Runnable idleTimeoutTask = new CountdownRunnable(this);
	
	/** SurfaceView's controller.
	 */
	public SurfaceHolder surfaceHolder;	
	
	/**
	 * Registers this activity as the surface callback, so surface creation and destruction drive
	 * openCamera and releaseCamera. It is called from onResume, before the surface is made
	 * visible.
	 */
	public void initSurfaceHolder() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_camera4);
		
		// Each permission is checked in turn, and the method returns before app and handler are
		// assigned. The leftover null handler is what onPause and onResume test. A grant later
		// leads to recreate(), which runs this method again.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionWithRationale(Manifest.permission.CAMERA, getString(R.string.permission_need_camera));
				return;
			}
			
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, 
						getString(R.string.permission_need_external_storage));
				return;
			}
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 
						getString(R.string.permission_need_external_storage));
				return;
			}
		}
		
		app = (MyApplication)getApplicationContext();		
		handler = new Handler();
		
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();	        
		Point size = new Point();
		Point realSize = new Point();
		display.getSize(size);
		display.getRealSize(realSize);
		// The navigation bar height is the real screen height minus the usable height. For
		// example, a real height of 2340 and a usable height of 2214 give 126 extra pixels for the
		// control bar.
		int navigation = size.y < realSize.y ? realSize.y - size.y : 0;
		
		RelativeLayout controlLayout = (RelativeLayout) findViewById(R.id.control);
		// Converts 70 dp to pixels; at a density of 3.0 this is 210 px.
		int controlBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				70, getResources().getDisplayMetrics());
		controlLayout.getLayoutParams().height = controlBarHeight + navigation;
			
		takePictureButton = (ImageButton)findViewById(R.id.btn_takepicture);
		takePictureButton.setOnClickListener(this);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceCamera);
		findViewById(R.id.btn_switch).setOnClickListener(this);
		findViewById(R.id.btn_timer).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_pictureSize).setOnClickListener(this);
		galleryButton = (ImageButton)findViewById(R.id.btn_gallery);
		galleryButton.setOnClickListener(this);
		flashButton = (FlashButton)findViewById(R.id.btn_flashlight);
		flashButton.setFlashListener(new FlashStateListener(this));
		
		timerEnabled = false;
		flashEnabled = SettingsStore.getBoolean("ref_key_camera_flash", true);
		timerSeconds = SettingsStore.getInt("ref_key_camera_secs", 3);
		
		// If several cameras share a facing, the last one wins. Any exception keeps whatever ids
		// and orientations were set before it.
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			int n = Camera.getNumberOfCameras();
			for(int i = 0; i < n; i++) {
				Camera.getCameraInfo(i, info);
				int degrees = info.orientation;
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCameraId = i;
					// Front preview orientation is mirrored, so a sensor at 270 gives 90. The back
					// expression leaves 0 to 359 unchanged, so 90 stays 90.
					frontDisplayOrientation = (360 - degrees) % 360;
					frontRawOrientation = degrees;
				}
				else if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = i;
					currentCameraId = backCameraId;
					backDisplayOrientation = (degrees + 360) % 360;
					backRawOrientation = degrees;
				}
			}
		}	    
		catch (Exception  e) {
		    e.printStackTrace();
		}
		
		manufacturer = Build.MANUFACTURER;
	}

	@Override
	public void onStart() {
		super.onStart();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		registerReceiver(dataReceiver, intentFilter);
	}	

	/**
	 * Registered in onStart and unregistered in onStop, so Bluetooth commands are handled only
	 * while the screen is started.
	 */
	public final BroadcastReceiver dataReceiver = new CameraDataReceiver(this);

	/**
	 * Only byte 0 is examined. Capture goes through performClick, so an enabled timer applies to
	 * remote shots too.
	 */
	public final void handleBluetoothCommand(byte[] dataType) {
		if (dataType != null) {
			switch (dataType[0]) {
			case 0x02:	// Take picture
				takePictureButton.performClick();
				break;
			case 0x0b:	// Leave camera
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when the service is connected, the service UUID is found and enqueueWrite
	 * accepts the write. With no connection, a toast is shown only when notify is true, so
	 * onPause's call stays silent.
	 */
	public final boolean writeBleCommand(byte[] b, boolean notify) {
		boolean result = false;
				
		if(app.bluetoothService != null && app.bluetoothService.connectionState == BluetoothProfile.STATE_CONNECTED) { 
			BluetoothGattService s = app.bluetoothService.findService(
					UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
			if(s != null) {
				// 要寫的資料
				BluetoothGattCharacteristic cW = 
						s.getCharacteristic(GattUuids.BLE_CHAR_DATA_WRITE); 

				// The value must be set on the characteristic before it is queued, because the
				// queue receives the characteristic object itself.
				cW.setValue(b);
				
				result = app.bluetoothService.enqueueWrite(cW);
				
				if(notify) {
					// 要接收notification的資料
					BluetoothGattCharacteristic cR = 
							s.getCharacteristic(GattUuids.BLE_CHAR_DATA_READ); 
				
					// Notifications on the read characteristic are enabled only for calls that ask
					// for them, as onResume does.
					app.bluetoothService.enqueueNotify(cR, notify);
				}
			}
		}
		else if(notify) {
			Toast.makeText(this, R.string.device_error, Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	/**
	 * Left empty because preview and surface sizes are chosen once in openCamera from the display
	 * size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();		
	}
	
	/**
	 * Needs both the system feature and an open camera. A list holding only "off" means there is
	 * no usable flash: [off] gives false, [off, on] gives true, and a null or empty list gives
	 * false.
	 */
	public final boolean isFlashAvailable() {
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			if(camera != null) {
				Camera.Parameters params = camera.getParameters();
				List<String> list = params.getSupportedFlashModes();				
				if(list != null && !list.isEmpty() && (list.size() != 1 || !list.get(0).equals(
						Camera.Parameters.FLASH_MODE_OFF))) {
					return true;
				}
			}
		}
		return false;
	}

	/** open camera
	 */
	public void openCamera() {
		Camera.Parameters params=null;
		try {
			// Camera.open throws a RuntimeException when the camera is busy. That path ends in the
			// dialog below, whose OK finishes the activity.
			camera=Camera.open(currentCameraId);
			camera.enableShutterSound(true);
			camera.setPreviewDisplay(surfaceHolder);

			int degrees;
			if(currentCameraId == frontCameraId) {
				camera.setDisplayOrientation(frontDisplayOrientation);
				degrees = frontRawOrientation;
			}
			else {
				camera.setDisplayOrientation(backDisplayOrientation);
				degrees = backRawOrientation;
			}

			params = camera.getParameters();

			// FlashButton states other than OFF and ON map to auto. Flash mode is left untouched
			// on cameras without flash, because setting it there can make setParameters fail.
			if(isFlashAvailable()) {
				FlashButton.FlashMode flashMode = flashButton.getState();
				if(flashMode == FlashButton.FlashMode.OFF) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				else if(flashMode == FlashButton.FlashMode.ON) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
			}

			// The sensor orientation is passed unchanged so the saved JPEG is rotated upright,
			// while setDisplayOrientation affects only the preview.
			params.setRotation(degrees);
		
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(100);

			// A saved size has the form "menuIndex,width,height". With nothing saved, the first
			// size after sorting with CameraSizeComparator is used and stored with index 0. For
			// example, 4000x3000 is stored as "0,4000,3000".
			String s;
			if(currentCameraId == frontCameraId) {
				s = SettingsStore.getString("ref_key_camera_pixel_front", null);
			}
			else {
				s = SettingsStore.getString("ref_key_camera_pixel_back", null);
			}
			
			if(s == null) {
				List<Camera.Size> supported = params.getSupportedPictureSizes();
				Collections.sort(supported, new CameraSizeComparator(this));
				Camera.Size prs = supported.get(0);
				params.setPictureSize(prs.width, prs.height);
				s = "0," + prs.width + "," + prs.height;
				if(currentCameraId == frontCameraId) {
					SettingsStore.putString("ref_key_camera_pixel_front", s);
				}
				else {
					SettingsStore.putString("ref_key_camera_pixel_back", s);
				}				
			}	
			else {				
				// vs[0] is the menu index and is not needed here; only width and height are
				// applied.
				String[] vs = s.split(",");
				params.setPictureSize(Integer.parseInt(vs[1]), Integer.parseInt(vs[2]));				
			}			
			
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
	        Point realDisplaySize = new Point();
	        display.getRealSize(realDisplaySize);
	        
	        Point displaySize = new Point();
	        display.getSize(displaySize);
	        
	        List<Camera.Size> prvs = params.getSupportedPreviewSizes();
	        int width, height, rWidth, rHeight;
			// Adding 360 keeps the value non-negative before the modulo. A 90 or 270 sensor swaps
			// screen width and height so they compare with landscape camera sizes. For example, a
			// portrait 1080x2214 screen becomes 2214 wide and 1080 high.
			degrees += 360;
	        if(degrees % 180 != 0) {
	        	width = displaySize.y;
	        	rWidth = realDisplaySize.y;
	        	height = displaySize.x;
	        	rHeight = realDisplaySize.x;
	        }
	        else {
	        	width = displaySize.x;
	        	rWidth = realDisplaySize.x;
	        	height = displaySize.y;	
	        	rHeight = realDisplaySize.y;
	        }
	        
	        // Matched against the real display size, which includes the navigation bar, because
	        // the preview is drawn behind it.
	        Camera.Size ps = findClosestSize(prvs, rWidth, rHeight);
	        if(ps != null) {
	        	params.setPreviewSize(ps.width, ps.height);
	        	
	        	// For example, a 90 degree sensor, usable 2214x1080 and preview 1920x1080 give
	        	// newRatio 2.05 and psRatio 1.778. That takes the second branch with svWidth
	        	// 2214/1.778 = 1245 and svHeight 2214, and marginX (1080-1245)/2 = -82 crops both
	        	// sides equally.
	        	double newRatio = (double)width / (double)height;
	        	double psRatio = (double)ps.width / (double)ps.height;
	        	RelativeLayout.LayoutParams newSvs;
	        	int svWidth, svHeight;
	        	
	        	// A preview wider than the screen keeps the short side and stretches the long side
	        	// by psRatio, so the preview fills the screen without distortion. When the ratios
	        	// are equal, the layout is left as it is.
	        	if(psRatio > newRatio) {
	        		if(degrees % 180 == 0) {
	        			svWidth = width;
	        			svHeight = (int)((double)width * psRatio);
	        		}
	        		else {
	        			svWidth = height;
	        			svHeight = (int)((double)height * psRatio);
	        		}
	        		newSvs = new RelativeLayout.LayoutParams(svWidth, svHeight);
	        		// center a surface larger than the screen with negative margins
	        		int marginX = svWidth > displaySize.x ? (displaySize.x - svWidth) / 2 : 0;
	        		int marginY = svHeight > displaySize.y ? (displaySize.y - svHeight) / 2 : 0;
	        		newSvs.setMargins(marginX, marginY, marginX, marginY);
	        	}
	        	else if(psRatio < newRatio) {
	        		if(degrees % 180 == 0) {
	        			svWidth = (int)((double)height / psRatio);
	        			svHeight = height;
	        		}
	        		else {
	        			svWidth = (int)((double)width / psRatio);
	        			svHeight = width;
	        		}
	        		newSvs = new RelativeLayout.LayoutParams(svWidth, svHeight);
	        		int marginX = svWidth > displaySize.x ? (displaySize.x - svWidth) / 2 : 0;
	        		int marginY = svHeight > displaySize.y ? (displaySize.y - svHeight) / 2 : 0;
	        		newSvs.setMargins(marginX, marginY, marginX, marginY);
	        	}	
	        	else {
	        		newSvs = null;
	        	}
	        	
	        	if(newSvs != null) {
		        	surfaceView.setLayoutParams(newSvs);	 
	        	}
	        }
	        
	        // Continuous-picture focus is preferred, then auto. If neither is supported, the
	        // camera default stays.
	        List<String> focusList = params.getSupportedFocusModes();
	        if(focusList != null && focusList.size() > 0) {
		        if(focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
		        	params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		        }
		        else if(focusList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
		        	params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		        }
	        }
	        
			// All parameters are applied at once. An unsupported value throws a RuntimeException
			// here, which lands in the failure dialog.
			camera.setParameters(params);
			camera.startPreview();						
		}
		catch (RuntimeException e) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.camera_open_failed)
			.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
			.show();
		}
		catch(Exception e) {
			camera.release();
			camera = null;	
			e.printStackTrace();
		}		
	}
	
	/**
	 * The null check lets surfaceDestroyed, onPause and the camera switch each call this without
	 * double release.
	 */
	public final void releaseCamera() {
		if(camera != null) {		
			camera.stopPreview();
			camera.release();
			camera=null;	
		}
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_gallery:
			// Besides returning the URI, this refreshes the gallery thumbnail. With no saved
			// photo, the click does nothing.
			Uri photoUri = findLatestPhotoUri();
			if(photoUri == null) {
				return;
			}
			
			// For one manufacturer, the whole image collection is opened instead of the single
			// photo.
			if(Build.MANUFACTURER.toUpperCase().equals("HTC")) {
				photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}
			
			Intent viewPicture = new Intent(Intent.ACTION_VIEW, photoUri);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> viewers = packageManager.queryIntentActivities(viewPicture, 0);
			// Every viewer except the excluded packages becomes a LabeledIntent. The last one
			// becomes the chooser's main intent and the rest go into EXTRA_INITIAL_INTENTS, so
			// each viewer is listed once. One package receives the collection URI instead of the
			// photo.
			if(viewers != null) {
				// Remove WeChat and print apps from the list.
				List<LabeledIntent> intentList = new ArrayList<>();
				for (int i = 0; i < viewers.size(); i++) {
					ResolveInfo res = viewers.get(i);					
					ActivityInfo info = res.activityInfo;
					String packageName = info.packageName;
					if (!packageName.equals("com.tencent.mm") && !packageName.contains("print")) {
						Intent intent = new Intent(viewPicture.getAction());
						intent.setComponent(new ComponentName(packageName, info.name));
						intent.setPackage(packageName);
						if(packageName.equals("com.google.android.apps.photos")) {	// If Google Photo
							intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						else {
							intent.setData(viewPicture.getData());
						}
						intentList.add(new LabeledIntent(intent, packageName, 
								info.applicationInfo.loadLabel(packageManager), info.icon));
					}
				}
			    if (!intentList.isEmpty()) {
			       Intent chooser = Intent.createChooser(intentList.remove(intentList.size() - 1), null);
			       chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
			       startActivity(chooser);
			    }
			    else {			
					Toast.makeText(this, "No image viewer", Toast.LENGTH_SHORT).show();
			    }
			}
			else {			
				Toast.makeText(this, "No image viewer", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.btn_takepicture:
			idleSeconds = 0;
			// With the timer on, the flash blink and the delayed capture are both posted 1000 ms
			// out. Otherwise the picture is taken at once.
			if(timerEnabled) {
				countdownSeconds = 0;
				countdownCycles = 0;
				if(flashEnabled && isFlashAvailable()) {
					handler.postDelayed(flashDelayedCapture, 1000);
				}
				handler.postDelayed(delayedCapture, 1000);
			}
			else {
				takePicture();
			}
			break;
			
		case R.id.btn_switch:
			try {
				// The current camera is released before the other is opened, since only one Camera
				// instance can be open at a time.
				releaseCamera();
				currentCameraId = currentCameraId == backCameraId ? frontCameraId : backCameraId;
				openCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_timer:
			ImageButton button = (ImageButton)v;
			if(timerEnabled) {
				button.setImageResource(R.drawable.timing_256_off);
				timerEnabled = false;
			}
			else {
				button.setImageResource(R.drawable.timing_256_on);
				timerEnabled = true;
			}
			break;	
		case R.id.btn_return:
			onBackPressed();			
			break;
			
		case R.id.btn_pictureSize:
			// A new menu is built on each tap. The shown camera is not checked for null, so
			// without a camera an empty menu still appears.
			pictureSizeMenu = new PopupMenu(this, v);
			if(camera != null) {
				final Camera.Parameters params = camera.getParameters();
				List<Camera.Size> sl = params.getSupportedPictureSizes();
				Collections.sort(sl, new PictureSizeComparator(this));

				int n = sl.size();
				// Item id and order equal the index in the sorted list, which is the index later
				// stored in settings. At most 8 items, indices 0 to 7, are added.
				for(int i = 0; i < n; ++i) {
					Camera.Size s = sl.get(i);
					// 4000x3000 is 12.0 megapixels and is labelled "12"; 640x480 is 0.3072 and is
					// labelled "0.3". A ratio of 1.333 is above 1.3 and gives "4:3", while
					// 1920x1080 at 1.778 gives "16:9".
					double mega = (double)s.width * (double)s.height / 1000000.0d;
					String s1,s2;
					if(mega < 1.0d) {
						s1 = String.format("%.1f", mega);
					}
					else {
						s1 = String.format("%2.0f", mega);
					}
					
					if(s.height == 0) {
						s2 = "0:0";
					}
					else {
						double ratio = (double)s.width / (double)s.height;
						if(ratio > 2.3d) {
							s2 = "16:7";
						}
						else if(ratio > 1.7d) {
							s2 = "16:9";
						}
						else if(ratio > 1.3d){
							s2 = "4:3";
						}
						else {
							s2 = "1:1";
						}
					}					
					String title = s1 + "M  " + (int)s.width + "x" + (int)s.height + "(" + s2 + ")";
					pictureSizeMenu.getMenu().add(0, i, i, title);
					if(i >= 7)
						break;
				}
				// An exclusive checkable group makes the entries behave as radio items, so only
				// one is checked.
				pictureSizeMenu.getMenu().setGroupCheckable(0, true, true);
				
				String s;
				if(currentCameraId == frontCameraId) {
					s = SettingsStore.getString("ref_key_camera_pixel_front", null);
				}
				else {
					s = SettingsStore.getString("ref_key_camera_pixel_back", null);
				}
				// With no saved size, the first entry is checked. A saved index above 7 matches no
				// item, and nothing is checked.
				int index = 0;
				if(s != null) {
					String[] vs = s.split(",");
					index = Integer.parseInt(vs[0]);
				}
				MenuItem item = pictureSizeMenu.getMenu().findItem(index);
				if(item != null) {
					item.setChecked(true);
				}
				// The listener receives the same sorted list, so an item id can index straight
				// into it.
				pictureSizeMenu.setOnMenuItemClickListener(
						new PictureSizeSelectListener(this, sl, params));				
			}
			
			pictureSizeMenu.show();
			break;
		}
	}

	/**
	 * In the first pass, sizes whose aspect is within 0.1 of the target compete on height
	 * difference. For a 2214x1080 target (2.05), 2160x1080 (2.0) beats 1920x1080 (1.78, rejected).
	 * If none pass, the second pass takes the largest area fitting within width by height. Null is
	 * returned when the list is null or nothing fits.
	 */
	public final Camera.Size findClosestSize(List<Camera.Size> l, int width, int height) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double)width / height;
		if(l == null) {
			return null;
		}

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for(Camera.Size size : l) {
			double ratio = (double)size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - height) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - height);
			}
		}
		
		if(optimalSize == null) {	// take the largest size that fits
			for(Camera.Size size : l) {
				if(size.width <= width && size.height <= height) {
					if(optimalSize == null) {
						optimalSize = size;
					}
					else {
						int a = size.width * size.height;
						int b = optimalSize.width * optimalSize.height;
						if(a > b) {
							optimalSize = size;
						}
					}
				}
			}
		}
		
		return optimalSize;
	}

    /**
     * The loaded bitmap goes straight into the gallery button.
     */
    public final void setGalleryThumbnail(String pathName) {
		Bitmap thumbnail = BitmapLoader.load(pathName);
		galleryButton.setImageBitmap(thumbnail);
	}
	
	/**
	 * Uses request code 2, matched in onRequestPermissionsResult. Below Android M, nothing
	 * happens.
	 */
	public final void requestPermissionWithRationale(final String permission, final String rationale) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(shouldShowRequestPermissionRationale(permission)) {
				// When the system says a rationale should be shown, the permission is requested
				// directly and the screen waits for the answer in onRequestPermissionsResult.
				// Otherwise the rationale dialog is shown first.
				ActivityCompat.requestPermissions(this, new String[] { permission }, 2);
				return;
			}
			else {
				new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new PermissionDialogListener(this))
				.show();
				// Looper.loop blocks here while the dialog is shown. If a RuntimeException escapes
				// the loop, it is caught and finish runs. If loop returns normally, finish is
				// skipped.
				try {
					Looper.loop();	// nested loop while the dialog is shown
					return;
				}
				catch(RuntimeException e) {	// leaving the nested loop
				}				
			}
			finish();
		}
	}
	
	public final Uri findLatestPhotoUri() {			
		Uri photoUri = null;
		// Matches images whose path contains "Pridador_Camera", newest _ID first. The first
		// readable, existing file wins. Finding it also sets the gallery thumbnail as a side
		// effect.
		String filter = "_data like '%Pridador_Camera%' ";
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, 
				filter, 
				null, 
				MediaStore.Images.Media._ID + " DESC");
		// A file is accepted only if it still exists and can be read, so deleted or inaccessible
		// entries are skipped in favour of older ones.
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			String pathName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File f = new File(pathName);
			if(f.canRead() && f.exists()) {
				photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

				setGalleryThumbnail(pathName);
				break;
			}
		 }
		cursor.close();
		
		return photoUri;
	}

	/**
	 * The Enter and volume keys are consumed on both down and up, so the volume is never changed
	 * on this screen. A capture fires only on ACTION_UP, so one press takes one picture through
	 * the same click path as the button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
	    if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || 
	    		keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    {
	    	if(event.getAction() == KeyEvent.ACTION_UP) {
				takePictureButton.performClick();
	    	}
	    	return true;
	    }else{
	    	return super.dispatchKeyEvent(event);
	    }

	}

	/**
	 * Any exception from the call, including when no camera is open, is logged and then ignored.
	 */
	public final void takePicture() {
		try {		
			camera.takePicture(shutterCallback, null, pictureCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Cancels timer, flash and idle runnables so none run after destruction. The handler is null
	 * when onCreate stopped at a permission check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
			
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// Nothing was set up while onCreate waits for a permission (the handler is null).
		if(handler == null) {
			return;
		}
		
		// Hiding the surface destroys it. The camera is also released directly, so it is freed
		// even if that callback comes later.
		surfaceView.setVisibility(View.GONE);
		releaseCamera();	
		if(pictureSizeMenu != null) {
			pictureSizeMenu.dismiss();
		}
		// The shutter sound is released on every pause and rebuilt in onResume.
		shutterSound.release();
		idleSeconds = 0;
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// notify is false, so no toast appears when the Bluetooth device is not connected.
		writeBleCommand(new byte[] { 0 }, false);
		
		if ((alertDialog != null) && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}	

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		if(handler == null) {
			return;
		}

		// The screen stays on while this activity is resumed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Making the surface visible again recreates it, which calls surfaceCreated and so
		// openCamera.
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);		
		initSurfaceHolder();
		shutterSound = new MediaActionSound();
	    shutterSound.load(MediaActionSound.SHUTTER_CLICK);
	    shutterSound.load(MediaActionSound.START_VIDEO_RECORDING);
	    
		// idleTimeoutTask runs 1 second after resume. onPause removes it together with all other
		// pending callbacks.
		handler.postDelayed(idleTimeoutTask, 1000);
		
		// notify is true here, which also enables notifications on the read characteristic. A
		// toast appears if the device is not connected.
		writeBleCommand(new byte[] { 2 }, true);
		
		// When a photo is found, the lookup has already set the thumbnail; otherwise a stock
		// gallery icon is shown.
		if(findLatestPhotoUri() == null) {
			galleryButton.setImageResource(android.R.drawable.ic_menu_gallery);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		unregisterReceiver(dataReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches requestPermissions above. An empty result or a denial finishes the
		// activity; a grant creates it again, so onCreate sets up the camera.
		if(requestCode == 2) {
	        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {	            
	            finish();
	        } else {
	            recreate();
	        }
		}
	}
}
