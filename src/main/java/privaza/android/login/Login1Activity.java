/*
 * Runs a login screen with four panels: a Facebook button panel, an email login form, a sign-up
 * form and a forgot-password form. Only one panel is visible at a time, and the show* methods and
 * onBackPressed switch between them. Submit actions copy the EditText values into fields, validate
 * them, and start an AsyncTask that posts to baseUrl plus an endpoint name, sending appId and
 * apiKey from the launching intent. A response whose "error" is "0" fills UserSession, sets
 * RESULT_OK and finishes. Sign-up can attach a photo: a chain of permission checks leads to the
 * camera or gallery, and onActivityResult stores the decoded bitmap and file path for the
 * multipart upload.
 */
package privaza.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.facebook.ac;
import com.facebook.ag;
import com.facebook.c.e;
import com.facebook.widget.LoginButton;
import com.facebook.z;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Acts as the single click listener for every form control and as the receiver of the permission
 * results for request codes 2, 3 and 4.
 */
public class Login1Activity extends Activity implements
		ActivityCompat.OnRequestPermissionsResultCallback, OnClickListener {

	/**
	 * The panels switched by showLoginForm, showFbLoginForm, showSignUpForm and
	 * showForgotPasswordForm, which make one visible and hide the others.
	 */
	private RelativeLayout fbOrEmailLoginForm, emailLoginForm,
			forgetPasswordForm;
	private LoginButton fbLoginButton;
	private ImageView closeImage;
	private Button mainLoginButton;
	private Button signUpButton, signupLoginButton, formLoginButton,
	forgetResetButton;
	private RelativeLayout uploadPhotoLayout;
	private TextView signupForgetPasswordText;
	private ImageView appIcon;
	private EditText signupUsername, signupPassword, signupConfirmPassword,
			signupContactNumber, signupEmail;
	private ScrollView signupScrollView;
	private EditText formUsername, formPassword, forgetUsername;
	private ImageView userImage;
	private TextView formSignUpText, formForgetPasswordText;
	/**
	 * pickRequestCode is the request code onActivityResult checks as the literal 1 for gallery
	 * picks.
	 */
	private final int pickRequestCode = 1, cameraRequestCode = 2;
	/**
	 * File path of the chosen photo, set in onActivityResult and read by postRegisterRequest on
	 * the background thread. It stays empty until a pick succeeds.
	 */
	private String selectedImagePath = "";
	/**
	 * Whether this is non-null decides whether postRegisterRequest adds a picture part. It keeps
	 * its previous value when a later pick is cancelled or fails.
	 */
	private Bitmap selectedBitmap = null;
	private ApiClient apiClient;
	/**
	 * Records which form opened the forgot-password panel: 1 for sign-up, 2 for email login.
	 * onBackPressed uses it to return there, and any other value falls through to the default back
	 * action.
	 */
	private int loginMode;
	private ProgressDialog progressDialog;
	/**
	 * MediaStore row inserted before the camera starts. It stays as it was when the insert throws.
	 */
	Uri cameraImageUri;
	/**
	 * Set when a camera result arrives without write permission. The three fields below keep that
	 * result's arguments so onRequestPermissionsResult can replay it once the permission is
	 * granted.
	 */
	private boolean pendingUpload;
	private int pendingRequestCode, pendingResultCode;
	private Intent pendingIntent;
	/**
	 * Sign-up values copied by readSignUpFields on the UI thread and read later by
	 * postRegisterRequest on the background thread.
	 */
	String email, phoneNumber, confirmPassword, password, name;
	String loginEmail, loginPassword;
	/**
	 * Taken from the launching intent's extras, so they are null when the extras are absent. Every
	 * request sends them as headers or arguments.
	 */
	private String appId, apiKey;
	private NetworkChecker networkChecker;
	private AnalyticsTracker deviceInfo;
	private SharedPreferences appPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Endpoint names such as "register" and "login" are appended directly with no separator, so
	 * the stored value has to carry its own trailing slash.
	 */
	private String baseUrl = "";
	private ag fbHelper;
	/**
	 * Armed by a click on the Facebook button and cleared in handleFbLoginResponse. The user-info
	 * callback starts FbLoginTask only while it is true, so user data arriving without a click
	 * does not log in.
	 */
	private boolean fbLoginPending = false;
	private SharedPreferences baseUrlPrefs;

	// receives facebook session state changes

	private z.g fbLoginCallback = new z.g() {
		@Override
		public void a(z session, ac state,
				Exception exception) {
			// Passes the three callback arguments unchanged to onFacebookSessionState.
			onFacebookSessionState(session, state, exception);

		}

	};

	/**
	 * The order matters here. Preferences and intent extras are read first, fbHelper is built with
	 * the callback and given the saved state, and views are bound before Picasso loads the icon
	 * into appIcon.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_1_layout);

		Intent intent = getIntent();
		// Reads the "base_url" entry from the private "BaseUrlPreference" file. A missing entry
		// leaves baseUrl empty.
		baseUrlPrefs = this.getSharedPreferences("BaseUrlPreference", 0);
		baseUrl = baseUrlPrefs.getString("base_url", "");


		if (intent != null) {
			appId = intent.getStringExtra("app_id");
			apiKey = intent.getStringExtra("api_key");
		}

		appPrefs = getSharedPreferences(getPackageName(), 0);
		prefsEditor = appPrefs.edit();

		fbHelper = new ag(this, fbLoginCallback);
		fbHelper.a(savedInstanceState);

		// Initialise api client
		apiClient = ApiClient.getInstance(this);

		// Init network helper
		networkChecker = NetworkChecker.getInstance(this);
		deviceInfo = AnalyticsTracker.getInstance(this);

		closeImage = (ImageView)findViewById(R.id.main_loginclose_imageView);
		fbLoginButton = (LoginButton) findViewById(R.id.login_fb_authButton);
		// Requests "email" together with the public profile because the user-info callback below
		// reads an "email" entry.
		fbLoginButton
		.setReadPermissions(Arrays.asList(new String[] {
				"public_profile", "email" }));
		// The button starts hidden. It only matters once shown by layout changes elsewhere.
		fbLoginButton.setVisibility(View.GONE);
		// The click only arms fbLoginPending and prepares a fresh dialog. Server login happens
		// later, when the user-info callback sees the flag.
		fbLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fbLoginPending = true;
				progressDialog = new ProgressDialog(Login1Activity.this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage("Wait...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setProgress(0);
			}
		});
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Fires with user data. Nothing happens when the activity is finishing or user is null.
		fbLoginButton
		.setUserInfoChangedCallback(new LoginButton.f() {

			@Override
			public void a(e user) {
				try {
					if (!isFinishing()) {
						if (user != null) {
							// The three values are stored in UserSession as name, Facebook user id
							// and email, where FbLoginTask reads them. A missing "email" entry
							// makes toString throw, and the catch below reports it instead of
							// logging in.
							String name = user.d();
							String userId = user.a();
							String email = user.b().get("email")
									.toString();
							UserSession.setEmail(email);
							UserSession.setFbUserId(userId);
							UserSession.setName(name);

							if (fbLoginPending) {
								new FbLoginTask().execute();
							}
						}
					}
				} catch (Exception e) {
					// Every error report in this class passes the same login string resource along
					// with appId and apiKey.
					new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
					e.printStackTrace();
				}
			}
		});
		bindViews();


		// Runs after bindViews because appIcon is only assigned there. Any failure building the
		// load is reported, and the screen still opens.
		try{
			Picasso.with(this).load(AppInfo.instance.getIconUrl())
			.into(appIcon);
		}catch (Exception e) {
			new ErrorReportTask(this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
			e.printStackTrace();
		}

	}



	/**
	 * 
	 * Displays Camera or Gallery Image selector dialog
	 * 
	 */
	private void showImageSourceDialog() {

		// Both options start a permission chain and then dismiss the dialog. The picker or camera
		// opens only once the chain's permissions are granted.
		final Dialog dialog = new Dialog(this,
				R.style.PauseDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.browse_camera_or_gallery_image);
		dialog.setTitle("Select Option");
		// Setting custom layout
		RelativeLayout cameraLayout = (RelativeLayout) dialog
				.findViewById(R.id.browse_btnPost_camera_relativeLayout);
		RelativeLayout galleryLayout = (RelativeLayout) dialog
				.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);

		cameraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkCameraPermission();
				dialog.dismiss();
			}
		});

		galleryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkGalleryPermission();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * checks for gallery permission
	 */

	private void checkGalleryPermission() {

		// check permission is already granted or not
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// read external storage permission is not granted. Request permission..
			ActivityCompat.requestPermissions(
					this,
					new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
					4);
		} else {
			// read permission is already granted. open gallery picker
			openGalleryPicker();
		}

	}

	/**
	 * checks for camera permission
	 */

	private void checkCameraPermission() {

		// check permission is already granted or not
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Camera permission is not granted. Request permission..
			ActivityCompat.requestPermissions(this,
					new String[] { android.Manifest.permission.CAMERA }, 2);
		} else {
			// camera permission is already granted.

			// check for write permission
			checkStoragePermission();
		}

	}

	/**
	 * checks for write external storage permission
	 */

	private void checkStoragePermission() {

		// check permission is already granted or not
		if (ContextCompat.checkSelfPermission(
				this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Write permission is not granted. Request permission..
			ActivityCompat.requestPermissions(
					this,
					new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					3);
		} else {
			// write permission is already granted. open camera capture
			openCameraCapture();
		}

	}

	/**
	 * Opens gallery picker or navigates to gallery activity to choose image
	 */
	private void openGalleryPicker() {
		// The pick result comes back to onActivityResult with requestCode 1, which is the gallery
		// branch.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, pickRequestCode);

	}

	/**
	 * Opens camera to capture image
	 */

	private void openCameraCapture() {
		// Builds a title of the form IMG_<yyyyMMdd_HHmmss>.jpg for the new MediaStore row. The row
		// is inserted only so that its URI can serve as the capture target.
		String newPicFile = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + newPicFile + ".jpg");

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			// On failure the error is reported and cameraImageUri keeps its old value. The capture
			// intent is still started.
			cameraImageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
			e.printStackTrace();
		}

		// the output uri is passed only on Nexus devices
		if (Build.MODEL.contains("Nexus"))
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					cameraImageUri);

		// 1888 is the request code onActivityResult tests for camera captures.
		startActivityForResult(takePictureIntent, 1888);

	}

	/*
	 * 
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Code 2 is camera permission, 3 is write storage and 4 is read storage, matching the
		// requests in the check* methods. A denied or cancelled request leaves nothing happening.
		switch (requestCode) {
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Camera permission is granted. check for write permission
				checkStoragePermission();
			}
			break;
		case 3:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// write permission is granted
				if (pendingUpload) {
					pendingUpload = false;
					// pendingUpload is cleared before the replay, so a later grant of code 3 opens
					// the camera again. The replay reaches the decode branch because the
					// permission now holds.
					onActivityResult(pendingRequestCode, pendingResultCode,
							pendingIntent);
				} else {
					//open capture image 
					openCameraCapture();
				}
			}
			break;
		case 4:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// open image picker if permission granted
				openGalleryPicker();

			}
			break;

		default:
			break;
		}
	}

	// get latest image
	public String getLatestImagePath(Uri selectedImage) {
		// The result is the DATA path of the last row. Because rows are sorted by date_added
		// ascending, that is the most recently added image. With a null or empty cursor it returns
		// "".
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.ImageColumns.ORIENTATION };
		String path = "";
		Cursor cursor = getContentResolver().query(uri, projection, "date_added",
				null, "date_added ASC");

		if (cursor != null && cursor.moveToFirst()) {

			do {
				int column_index_data = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// Each row overwrites path, so only the final iteration's value is returned.
				path = Uri.parse(cursor.getString(column_index_data)).toString();
			} while (cursor.moveToNext());
			cursor.close();

		}

		return path;
	}

	/**
	 * Called by the system and by the replay in onRequestPermissionsResult. Every result is also
	 * passed to fbHelper before the image branches run.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Saved on every call, so a replay after a write-permission grant uses the camera result
		// that triggered the request.
		pendingRequestCode = requestCode;
		pendingResultCode = resultCode;
		pendingIntent = data;

		try {
			fbHelper.a(requestCode, resultCode, data);

			if (requestCode == 1888) {
				if (resultCode == RESULT_OK) {
					// Reading the capture requires write storage permission. Without it the result
					// is parked, and permission code 3 is requested instead of decoding.
					if (ContextCompat.checkSelfPermission(this,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						pendingUpload = true;

						// Write permission is not granted. request permission
						ActivityCompat.requestPermissions(this,
								new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
								3);
					} else {
						Uri selectedImage;

						// Prefers the URI inserted by openCameraCapture and falls back to the
						// intent's data. Either way, the path comes from getLatestImagePath.
						if (cameraImageUri != null) {
							selectedImage = cameraImageUri;
						} else {
							selectedImage = data.getData();
						}

						selectedImagePath = getLatestImagePath(selectedImage);

						final BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 halves each dimension. For example, a 4000x3000 photo
						// decodes to 2000x1500, a quarter of the pixels.
						options.inSampleSize = 2;
						options.inDither = false;

						options.inPurgeable = true;

						selectedBitmap = BitmapFactory.decodeFile(
								selectedImagePath, options);
					}
				}
			} else if (requestCode == 1) {

				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The DATA column turns the content URI into a file path, which the
						// multipart upload reads. A null cursor throws here, and the outer catch
						// reports it.
						Uri selectedImage = data.getData();
						String[] filePath = { MediaStore.MediaColumns.DATA };
						Cursor c = getContentResolver().query(selectedImage,
								filePath, null, null, null);
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePath[0]);
						selectedImagePath = c.getString(columnIndex);
						c.close();

						// Below API 19 the bitmap is decoded from the path at half size. From 19
						// on it is decoded at full size through a read-only descriptor from the
						// content resolver.
						if (Build.VERSION.SDK_INT < 19) {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 2;
							options.inDither = false;

							options.inPurgeable = true;

							selectedBitmap = BitmapFactory.decodeFile(
									selectedImagePath, options);

						} else {
							try {
								ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
										.openFileDescriptor(selectedImage, "r");
								FileDescriptor fileDescriptor = parcelFileDescriptor
										.getFileDescriptor();
								selectedBitmap = BitmapFactory
										.decodeFileDescriptor(fileDescriptor);
								parcelFileDescriptor.close();
							} catch (Exception e) {
								new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
								e.printStackTrace();
							}

						}

					}

				}
			}

			// if bitmap is not null, set image on image view
			if (selectedBitmap != null) {
				// Shows whatever bitmap is held, including one left from an earlier pick.
				userImage.setImageBitmap(selectedBitmap);

			}
		} catch (Exception e) {
			new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
			e.printStackTrace();
		}

	}

	/**
	 * Runs on SignUpTask's background thread and builds the multipart body by hand. Each part is
	 * "--*****", a header, a blank line and the value, each ending in CRLF. It returns the body
	 * read by apiClient, or "" on any exception.
	 */
	public String postRegisterRequest() {
		String fileName = selectedImagePath;

		String responseCode = "";
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;

		// With an empty baseUrl this becomes "register", which new URL rejects. The catch then
		// makes the method return "".
		String urlServer = baseUrl + "register";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		int maxBufferSize = 1024 * 1024;

		try {
			URL url = new URL(urlServer);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			// Three custom headers identify the platform and pass the intent's key and app id.
			connection.setRequestProperty("Platform", "ANDROID");
			connection.setRequestProperty("Api-Key", apiKey);
			connection.setRequestProperty("App-Id", appId);

			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "name" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(this.name + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "email" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(this.email + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "password" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(this.password + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "phone_no" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(this.phoneNumber + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "device_token" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// The device token and MAC id come from AnalyticsTracker. Login and Facebook login
			// send the same two fields.
			outputStream.writeBytes(deviceInfo.getDeviceToken() + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream
			.writeBytes("Content-Disposition: form-data; name=\""
					+ "mac_id" + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(deviceInfo.getMacId() + lineEnd);

			// The picture part is added only when a bitmap was decoded. Its bytes are read from
			// selectedImagePath, not from the bitmap.
			if (selectedBitmap != null) {

				String fileLoc = selectedImagePath;

				File file = new File(fileLoc);
				FileInputStream fileInputStream = new FileInputStream(file);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);

				Calendar c = Calendar.getInstance();

				int month = c.get(Calendar.MONTH);
				int year = c.get(Calendar.YEAR);

				// Calendar.MONTH is zero-based, so in March the name is appId + "_2_" + year +
				// ".png". The part is always labelled image/png, whatever the source file format.
				fileName = appId + "_" + month + "_" + year + ".png";

				outputStream
				.writeBytes("Content-Disposition: form-data; name=picture ;filename="
						+ fileName + "" + lineEnd);
				outputStream.writeBytes("Content-Type: image/png" + lineEnd);
				outputStream.writeBytes(lineEnd);

				// Reads in chunks of at most 1 MiB (1024 * 1024), sized by available(). The loop
				// stops when a read returns 0 or -1.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
			}

			outputStream.writeBytes(lineEnd);

			// The closing delimiter "--*****--" ends the multipart body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens
					+ lineEnd);

			// The status and message are only logged. The body is read no matter what the status
			// is.
			int serverResponseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();

			Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage
					+ " And : " + serverResponseCode);


			DataInputStream dis = new DataInputStream(
					connection.getInputStream());


			responseCode = apiClient.readResponse(dis);

			outputStream.flush();
			outputStream.close();

			outputStream.flush();
			outputStream.close();

		} catch (Exception ex) {
			// Exception handling
			ex.printStackTrace();
			new ErrorReportTask(Login1Activity.this, ex, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
			Log.e("Upload file to server Exception",
					"Exception : " + ex.getMessage(), ex);
		}
		return responseCode;
	}

	/**
	 * binds all views
	 */


	private void bindViews() {

		// Must run after setContentView, because each lookup searches login_1_layout. onClick
		// compares the clicked view against the references stored here.
		fbOrEmailLoginForm = (RelativeLayout) findViewById(R.id.fb_or_plobal_login_form);
		signupScrollView = (ScrollView) findViewById(R.id.sv_signup_form);
		emailLoginForm = (RelativeLayout) findViewById(R.id.plobal_login_form);
		mainLoginButton = (Button) findViewById(R.id.main_login);
		mainLoginButton.setOnClickListener(this);
		appIcon = (ImageView) findViewById(R.id.login_app_icon);

		signupUsername = (EditText) findViewById(R.id.signup_username);
		signupPassword = (EditText) findViewById(R.id.signup_password);
		// Password fields get the default typeface explicitly, and masking comes from
		// PasswordTransformationMethod.
		Typeface face = Typeface.DEFAULT;
		signupPassword.setTypeface(face);
		signupPassword.setTransformationMethod(new PasswordTransformationMethod());
		signupConfirmPassword = (EditText) findViewById(R.id.signup_confirm_password);

		signupConfirmPassword.setTypeface(face);
		signupConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());

		signupContactNumber = (EditText) findViewById(R.id.signup_contact_number);


		signupEmail = (EditText) findViewById(R.id.signup_email);
		signUpButton = (Button) findViewById(R.id.sign_up);
		signUpButton.setOnClickListener(this);
		signupLoginButton = (Button) findViewById(R.id.signup_login);
		signupLoginButton.setOnClickListener(this);
		signupForgetPasswordText = (TextView) findViewById(R.id.signup_forgetpassword);
		signupForgetPasswordText.setOnClickListener(this);
		uploadPhotoLayout = (RelativeLayout) findViewById(R.id.signup_upload_photo);
		uploadPhotoLayout.setOnClickListener(this);
		userImage = (ImageView) findViewById(R.id.signup_user_img);

		formUsername = (EditText) findViewById(R.id.form_username);
		formUsername.setTypeface(face);
		formPassword = (EditText) findViewById(R.id.form_password);
		formPassword.setTypeface(face);

		signupConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());

		formLoginButton = (Button) findViewById(R.id.form_btn_login);
		formLoginButton.setOnClickListener(this);
		formForgetPasswordText = (TextView) findViewById(R.id.form_forgetpassword);
		formForgetPasswordText.setOnClickListener(this);
		formSignUpText = (TextView) findViewById(R.id.form_signup);
		formSignUpText.setOnClickListener(this);

		forgetPasswordForm = (RelativeLayout)findViewById(R.id.forget_password_form);
		forgetUsername = (EditText) findViewById(R.id.forget_username);
		forgetResetButton = (Button)findViewById(R.id.forget_reset_btn);
		forgetResetButton.setOnClickListener(this);
	}

	private void onFacebookSessionState(z session,	ac state, Exception exception){



	}

	@Override
	public void onResume() {
		super.onResume();
		// fbHelper is notified of each lifecycle step (create, resume, pause, destroy, save state)
		// in step with the activity.
		fbHelper.a();
	}

	@Override
	public void onPause() {
		super.onPause();
		fbHelper.b();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fbHelper.c();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbHelper.b(outState);
	}

	@Override
	public void onClick(View view) {

		// Dispatches by reference equality against the bound views. A click on any other view does
		// nothing.
		if (view == mainLoginButton) {

			showLoginForm();

		} else if (view == uploadPhotoLayout) {
			try {
				showImageSourceDialog();
			} catch (Exception exception) {
				new ErrorReportTask(Login1Activity.this, exception, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
				exception.printStackTrace();
			}



		} else if (view == signUpButton) {
			submitSignUp();
		} else if (view == signupLoginButton) {

			showLoginForm();

		} else if (view == formLoginButton) {

			submitLogin();


		} else if (view == signupForgetPasswordText) {

			showLoginForm();

		}else if (view == formForgetPasswordText) {
			// Opened from the login form. showForgotPasswordForm reads which form is still visible
			// before hiding it.
			appIcon.setVisibility(View.VISIBLE);
			showForgotPasswordForm();

		} else if (view == formSignUpText) {
			// Switches to sign-up inline, hiding the icon as the sign-up panel does elsewhere.
			fbOrEmailLoginForm.setVisibility(View.GONE);
			signupScrollView.setVisibility(View.VISIBLE);
			emailLoginForm.setVisibility(View.GONE);
			appIcon.setVisibility(View.GONE);

		}else if(view==forgetResetButton){

			submitForgotPassword();
		}
	}


	private void submitForgotPassword() {




		// Only a non-empty trimmed address starts ForgotPasswordTask, which receives this
		// activity's apiKey and appId.
		String forgotPasswordMail=this.forgetUsername.getText().toString().trim();

		if(!TextUtils.isEmpty(forgotPasswordMail)){
			new ForgotPasswordTask(Login1Activity.this,apiKey,appId,forgotPasswordMail).execute();
		}else{
			this.showToast("Please check internet connection!!!!");
		}
	}

	private void showForgotPasswordForm() {
		// If neither the sign-up nor the login form is visible, loginMode keeps its old value and
		// the field is cleared.
		String mailId="";
		if(signupScrollView.getVisibility()==View.VISIBLE){

			loginMode=1;
			mailId=this.signupEmail.getText().toString().trim();

		}else if(emailLoginForm.getVisibility()==View.VISIBLE){
			loginMode=2;
			mailId=this.formUsername.getText().toString().trim();
		}

		this.forgetUsername.setText(mailId);

		forgetPasswordForm.setVisibility(View.VISIBLE);
		fbOrEmailLoginForm.setVisibility(View.GONE);
		signupScrollView.setVisibility(View.GONE);
		emailLoginForm.setVisibility(View.GONE);



	}

	/**
	 * submits login information
	 */

	private void submitLogin() {

		// Copies the fields first, because LoginTask reads loginEmail and loginPassword on its
		// background thread.
		readLoginFields();

		// The "both empty" toast fires only when both fields are empty. Otherwise the email must
		// pass deviceInfo.isValidEmail before connectivity is checked and LoginTask starts.
		if (isEmpty(formUsername) && isEmpty(formPassword)) {
			showToast("Please enter username & password!!!");
		}else if(!deviceInfo.isValidEmail(loginEmail)){
			showToast("Please enter valid email!!!");
		} else {
			if (networkChecker.isConnected()) {
				// call log in task
				new LoginTask().execute();
			} else {
				// showToast
				showToast("Please check internet connection!!!!");
			}
		}
	}

	/**
	 * 
	 * reads sign up fields, validates them and starts sign up async task
	 */

	private void submitSignUp() {
		// read fields value
		readSignUpFields();

		// check internet connectivity
		if (networkChecker.isConnected()) {
			// check name
			if (isEmpty(signupUsername)) {
				// name is empty, show toast
				showToast("Please enter username!!!!");
			} else if (isEmpty(signupPassword)) {
				// password is empty, show toast
				showToast("Please enter password!!!!");
			} else if (isEmpty(signupConfirmPassword)) {
				// confirm password is empty, show toast
				showToast("Please enter confirm password!!!!");
			} else if (password.length() < 6) {
				// min six character paswword allowed
				showToast("Please enter password min 6 digits !!!!");
			} else if (!password.equals(confirmPassword)) {
				// password and confirm password do not match
				showToast("Password do not patch!!!!");
			} else if (isEmpty(signupContactNumber)) {
				// Checks run in order: connectivity, then name, password, confirmation, a minimum
				// length of 6 on the trimmed password (for example "abc12" fails), matching
				// passwords, contact number and its validity, then email emptiness and the
				// Patterns.EMAIL_ADDRESS format. The first failure shows its toast and stops.
				showToast("Please enter contact number!!!!");
			}
			else if(!deviceInfo.isValidPhoneNumber(phoneNumber)){

				showToast("Please enter valid contact number!!!!");
			}
			else if (isEmpty(signupEmail)) {
				// email address field is empty
				showToast("Please enter email address!!!!");
			} else if (!isEmpty(signupEmail)) {
				// check valid email address
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					// valid email address
					// make register request
					new SignUpTask().execute();
				} else {
					// email address is not in format
					showToast("Please enter valid email address!!!!");
				}
			}
		} else {
			// Notify user that internet is not available
			showToast("Please check internet connection!!!!");
		}
	}

	/*
	 * 
	 * Reads data from sign up fields
	 */

	private void readSignUpFields() {
		// Every value is trimmed, passwords included. "  secret1 " becomes "secret1" before the
		// length check, the match check and the upload.
		name = signupUsername.getText().toString().trim();
		password = signupPassword.getText().toString().trim();
		confirmPassword = signupConfirmPassword.getText().toString().trim();
		email = signupEmail.getText().toString().trim();
		phoneNumber = signupContactNumber.getText().toString().trim();
	}

	/*
	 * 
	 * Reads data from login fields
	 */

	private void readLoginFields() {

		loginEmail = formUsername.getText().toString().trim();
		loginPassword = formPassword.getText().toString().trim();

	}

	/**
	 * shows toast message
	 */

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {

		// Back walks the panels: sign-up goes to login, login goes to the Facebook panel, and
		// forgot-password goes back to the form loginMode recorded. In any other case the default
		// back action finishes the activity.
		if (signupScrollView.getVisibility() == View.VISIBLE) {
			appIcon.setVisibility(View.VISIBLE);
			showLoginForm();

		} else if (emailLoginForm.getVisibility() == View.VISIBLE) {
			appIcon.setVisibility(View.VISIBLE);
			showFbLoginForm();
		}

		else if (forgetPasswordForm.getVisibility() == View.VISIBLE) {
			
			// Mode 1 returns to sign-up with the icon hidden, and mode 2 returns to login with it
			// shown.
			if(loginMode==1){
				
				appIcon.setVisibility(View.GONE);
				showSignUpForm();
				
			}else if(loginMode==2){
				appIcon.setVisibility(View.VISIBLE);
				showLoginForm();
			}else{
				super.onBackPressed();
			}
			
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * shows email login form
	 */

	private void showLoginForm() {
		// Also shows the app icon, which the sign-up panel hides.
		appIcon.setVisibility(View.VISIBLE);
		emailLoginForm.setVisibility(View.VISIBLE);
		fbOrEmailLoginForm.setVisibility(View.GONE);
		signupScrollView.setVisibility(View.GONE);
		forgetPasswordForm.setVisibility(View.GONE);
	}

	/**
	 * shows facebook login form
	 */

	private void showFbLoginForm() {
		// Leaves the icon's visibility to the caller.
		fbOrEmailLoginForm.setVisibility(View.VISIBLE);
		signupScrollView.setVisibility(View.GONE);
		emailLoginForm.setVisibility(View.GONE);
		forgetPasswordForm.setVisibility(View.GONE);
	}

	/*
	 * 
	 * Shows Sign Up Form
	 */

	private void showSignUpForm() {
		signupScrollView.setVisibility(View.VISIBLE);
		fbOrEmailLoginForm.setVisibility(View.GONE);
		emailLoginForm.setVisibility(View.GONE);
		forgetPasswordForm.setVisibility(View.GONE);
	}

	/**
	 * checks if edit text is empty
	 */

	private boolean isEmpty(EditText text) {
		// Whitespace-only input counts as empty because the text is trimmed first.
		return text.getText().toString().trim().length() == 0;
	}

	/**
	 * 
	 * SignUpTask to perfom Rest operation in background
	 * 
	 */
	private class SignUpTask extends AsyncTask<String, Object, Object> {

		// Do some background processing. No access to UI.
		protected Object doInBackground(String... urls) {
			// execute() is called with no arguments, so urls is empty. The real inputs are the
			// activity fields set by readSignUpFields.
			return callRegister(urls);
		}

		// Do something on the UI thread after the background
		// processing is completed.
		protected void onPostExecute(Object result) {

			handleRegisterResponse((String) result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// A new non-cancelable dialog is created for each run and dismissed in
			// handleRegisterResponse.
			progressDialog = new ProgressDialog(Login1Activity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * 
		 * Register user to the server
		 */

		protected String callRegister(String... params) {
			String response = "";
			// perform register request
			response = postRegisterRequest();
			return response;
		}

		/**
		 * Analyses response of register network call
		 */
		protected void handleRegisterResponse(String response) {
			// Runs on the UI thread via onPostExecute. A null response only dismisses the dialog,
			// while "" or malformed JSON throws and is reported.
			super.onPostExecute(response);
			progressDialog.dismiss();

			if (response != null) {
				try {

					JSONObject obj = new JSONObject(response);
					String error = obj.getString("error");
					String status = obj.getString("status");
					String message = obj.getString("message");

					// "0" means success and "1" shows the server's message. Any other value does
					// nothing beyond closing the dialog.
					if (error.equals("0")) {

						JSONObject userObj = obj.getJSONObject("user");
						String user_id = userObj.getString("user_id");
						String user_name = userObj.getString("name");
						String user_email = userObj.getString("email");
						// getString throws when a key is missing, so a success reply without
						// "is_verified" or "access_token" is reported instead of logging in.
						String is_verified = userObj.getString("is_verified");
						String user_access_token = userObj
								.getString("access_token");

						UserSession.setUserId(user_id);
						UserSession.setName(user_name);
						UserSession.setEmail(user_email);
						UserSession.setAccessToken(user_access_token);

						Login1Activity.this.deviceInfo.onLoginSuccess();

						// The caller receives RESULT_OK with the "error" extra, and then this
						// activity finishes.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("error", error);
						setResult(Activity.RESULT_OK, returnIntent);

						Login1Activity.this.finish();

					} else if (error.equals("1")) {
						showToast(message);

					}

				} catch (Exception e) {
					new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 
	 * LoginTask to perfom Rest operation in background
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Object, Object> {

		// Do some background processing. No access to UI.
		protected Object doInBackground(String... urls) {
			return requestLogin(urls);
		}

		// Do something on the UI thread after the background
		// processing is completed.
		protected void onPostExecute(Object result) {

			handleLoginResponse((String) result);
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// Reuses an existing dialog, such as one left by the Facebook button or an earlier
			// task, instead of creating another.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(Login1Activity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * 
		 * Network call to the server
		 */

		protected String requestLogin(String... params) {

			// The form login posts email, password, device token and MAC id through
			// apiClient.postRequest with the activity's key and id.
			String url = baseUrl + "login";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("email", loginEmail));
			values.add(new BasicNameValuePair("password", loginPassword));
			values.add(new BasicNameValuePair("device_token", deviceInfo.getDeviceToken()));
			values.add(new BasicNameValuePair("mac_id", deviceInfo.getMacId()));
			String response = apiClient.postRequest(url, values, apiKey,appId);
			Log.i("", "Response of Get Config received");

			return response;
		}

		/**
		 * Analyses response of login network call
		 */
		protected void handleLoginResponse(String response) {
			super.onPostExecute(response);
			progressDialog.dismiss();

			if (response != null) {
				try {

					JSONObject obj = new JSONObject(response);
					String error = obj.getString("error");
					String message = obj.getString("message");

					// Success handling matches handleRegisterResponse: UserSession is filled,
					// onLoginSuccess runs, then RESULT_OK and finish.
					if (error.equals("0")) {

						JSONObject userObj = obj.getJSONObject("user");
						String user_id = userObj.getString("user_id");
						String user_name = userObj.getString("name");
						String user_email = userObj.getString("email");
						String is_verified = userObj.getString("is_verified");
						String user_access_token = userObj
								.getString("access_token");

						UserSession.setUserId(user_id);
						UserSession.setName(user_name);
						UserSession.setEmail(user_email);
						UserSession.setAccessToken(user_access_token);

						Login1Activity.this.deviceInfo.onLoginSuccess();

						Intent returnIntent = new Intent();
						returnIntent.putExtra("error", error);
						setResult(Activity.RESULT_OK, returnIntent);

						Login1Activity.this.finish();

					} else if (error.equals("1")) {
						showToast(message);

					}

				} catch (Exception e) {
					new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 
	 * ForgotPasswordTask to perfom Rest operation in background
	 * 
	 */
	public class ForgotPasswordTask extends AsyncTask<String, Object, Object> {

		/**
		 * These fields hide the activity's own appId, apiKey and apiClient. Inside the task,
		 * including its catch block, the constructor's values are used.
		 */
		String appId;
		String apiKey;
		String email;
		private  String tag = "ForgetPasswordAsyncTask";
		private ApiClient apiClient;
		private Context context;

		public ForgotPasswordTask(Context context,String apiKey,String appId, String emailId) {

			// context is used only for the toasts, and the api client is fetched from it.
			this.context = context;
			this.apiClient = ApiClient.getInstance(context);
			this.appId = appId;
			this.apiKey = apiKey;
			this.email = emailId;
		}

		// Do some background processing. No access to UI.
		protected Object doInBackground(String... urls) {
			return requestForgotPassword(urls);
		}

		// Do something on the UI thread after the background
		// processing is completed.
		protected void onPostExecute(Object result) {

			handleForgotPasswordResponse((String) result);
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null)
				progressDialog = new ProgressDialog(Login1Activity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * 
		 * Network call to the server
		 */

		protected String requestForgotPassword(String... params) {

			// Sends only the email to the "forgot-password" endpoint.
			String url = baseUrl + "forgot-password";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("email", email));
			String response = apiClient.postRequest(url, values, apiKey,appId);
			Log.i(tag, "Analytics Response for call :-" + response);

			return response;
		}

		/**
		 * Analyses response of forgot password network call
		 */
		protected void handleForgotPasswordResponse(String response) {
			super.onPostExecute(response);
			progressDialog.dismiss();

			if (response != null) {
				try {

					JSONObject obj = new JSONObject(response);
					String error = obj.getString("error");
					String message = obj.getString("message");
					// Both "0" and "1" show the server's message as a long toast. Only success
					// clears the address field.
					if (error.equals("0")) {

						Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
						forgetUsername.setText("");
					} 
					else if(error.equals("1")) {
						Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 
	 * FbLoginTask to perfom Rest operation in background
	 * 
	 */
	private class FbLoginTask extends AsyncTask<String, Object, Object> {

		// Do some background processing. No access to UI.
		protected Object doInBackground(String... urls) {
			return requestFbLogin(urls);
		}

		// Do something on the UI thread after the background
		// processing is completed.
		protected void onPostExecute(Object result) {

			handleFbLoginResponse((String) result);
		}

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(Login1Activity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * 
		 * Network call to the server
		 */

		protected String requestFbLogin(String... params) {

			// Posts to the same "login" endpoint as the form login, but sends name and Facebook
			// user id instead of a password. The values come from UserSession, filled by the
			// user-info callback.
			String url = baseUrl + "login";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("email", UserSession.getEmail()));
			values.add(new BasicNameValuePair("name", UserSession.getName()));
			values.add(new BasicNameValuePair("fb_user_id", UserSession
					.getFbUserId()));
			values.add(new BasicNameValuePair("device_token",deviceInfo.getDeviceToken()));
			values.add(new BasicNameValuePair("mac_id", deviceInfo.getMacId()));
			String response = apiClient.postRequest(url, values, apiKey,appId);
			Log.i("", "Response of Get Config received");

			return response;
		}

		/**
		 * Analyses response of facebook login network call
		 */
		protected void handleFbLoginResponse(String response) {
			super.onPostExecute(response);
			try {
				// The flag is cleared first, so a later user-info callback starts a new login only
				// after another button click.
				fbLoginPending = false;

				progressDialog.dismiss();

				if (response != null) {
					JSONObject obj = new JSONObject(response);
					String error = obj.getString("error");

					String message = obj.getString("message");

					// Success follows the same path as the other tasks. On "1" the message is
					// shown, and then the non-null result of z.i() has h() called on it.
					if (error.equals("0")) {

						JSONObject userObj = obj.getJSONObject("user");
						String user_id = userObj.getString("user_id");
						String user_name = userObj.getString("name");
						String user_email = userObj.getString("email");
						String is_verified = userObj.getString("is_verified");
						String user_access_token = userObj
								.getString("access_token");

						UserSession.setUserId(user_id);
						UserSession.setName(user_name);
						UserSession.setEmail(user_email);
						UserSession.setAccessToken(user_access_token);

						deviceInfo.onLoginSuccess();

						Intent returnIntent = new Intent();
						returnIntent.putExtra("error", error);
						setResult(Activity.RESULT_OK, returnIntent);

						Login1Activity.this.finish();

					} else if (error.equals("1")) {
						showToast(message);
						z channelToLogOut = z
								.i();
						if (channelToLogOut != null) {
							channelToLogOut.h();
						}

					}
				}
			} catch (Exception e) {
				new ErrorReportTask(Login1Activity.this, e, appId, apiKey, getResources().getString(R.string.txt_login)).execute();
				e.printStackTrace();
			}

		}
	}

	
}
