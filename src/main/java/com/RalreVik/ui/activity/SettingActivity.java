/*
 * Settings screen with three tabs of SettingView panels (pedometer, goal, basic info), a photo
 * picker, device binding and a device reset command. On creation it starts and binds YHService
 * through the application context and registers a Bluetooth bond/adapter state receiver. It shows
 * the stored photo when one has been saved, copies profile values from the USERS_INFO preferences
 * into YHApplication's static fields, and then builds the tabs. The radio group switches tabs and
 * sets isBasicBtn, which the save button checks before writing the basic tab's values back to
 * preferences. Device choice and photo picking return through onActivityResult, and onDestroy
 * unbinds, unregisters and stops the service.
 */
package com.RalreVik.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.DBBitmapHelper;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.lib.tools.YHBroadcastReceiver;
import com.RalreVik.ui.view.SettingView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/***
 * 名称：SettingActivity 
 * 作用：设置界面，提供一些选项设置、蓝牙设备绑定。 便携计步器相关数据设置
 * 使用：主界面点击设置按钮，进入后可以修改相关信息
 */
public class SettingActivity extends Activity implements OnClickListener {
	/**
	 * Tab tags. The radio handler maps radio_basic to TAB_PEDOMETER, radio_goald to TAB_BASIC and
	 * radio_pedometer to TAB_GOALD, so a radio id does not name the tab it opens.
	 */
	public static final String TAB_PEDOMETER="pedometer";
	public static final String TAB_GOALD = "goald";
	public static final String TAB_BASIC = "basic";
	private TabHost mTabHost;
	private RadioGroup radioGroup;
	private Button bleBinding;
	/**
	 * These flags are static, so their values outlive this activity instance. isBasicBtn is set
	 * true only when the radio group opens the basic-info tab, and the save button does nothing
	 * while it is false.
	 */
	public static boolean isBasicBtn = false;            //保存配置的的时候，用来判断
	public static boolean isReturnBase = false;          //是否退到基本信息界面返回
	public static boolean isConnection = false;          //是否已绑定设备
	public static String isUnitType = "";
	public static int clean_month_data = 0;             //清除历史数据指令的参数
	private Button four_btn;
	private Button tw_btn;
	/**
	 * View types passed to SettingView: BASIC_TYPE 0, GOAL_TYPE 1, PEDOMETER 2.
	 */
	private static final int PEDOMETER = 2;
	private static final int REQUEST_SELECT_DEVICE = 100;
	/**
	 * Value of YHApplication.mState that this class treats as ready. It is set after a device is
	 * chosen, and any other value at startup shows the connection-failure toast.
	 */
	private static final int STATE_READY = 10;
	private Button resetting;
	private EditText userName;
	private YHBroadcastReceiver deviceStateListener;
	private int mType = BASIC_TYPE;
	private LinearLayout pedometerLayout;
	private LinearLayout goaldLayout;
	private static final int BASIC_TYPE = 0;
	private static final int GOAL_TYPE = 1;
	private LinearLayout basicLayout;
	private LinearLayout settingLayout;
	private SettingView mSettingBasicView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page);
		initView();
	}


	private void initView() {
		// 初始化时先startService再bindService这样做的目的是保证Service退出activity后仍能够运行
		// 如果只有startService没有bindService,找不到service对象
		// 如果只有bindService,不能够长期在后台运行
		Intent bindIntent = new Intent(this, YHService.class);
		getApplicationContext().startService(bindIntent);
		getApplicationContext().bindService(bindIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		// The receiver is registered on the application context, so it is not tied to this
		// activity's lifetime. onDestroy unregisters it and ignores any failure to do so.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		deviceStateListener = new YHBroadcastReceiver();
		getApplicationContext().registerReceiver(deviceStateListener, filter);
		
		Button bt=(Button) findViewById(R.id.back_button);//返回按钮
		bt.setOnClickListener(this);
				
		Button bt1=(Button) findViewById(R.id.reset_button);//保存按钮
		bt1.setOnClickListener(this);
		
		bleBinding = (Button) findViewById(R.id.setting_bingbtn);
		resetting = (Button) findViewById(R.id.setting_restart);
		bleBinding.setOnClickListener(this);
		resetting.setOnClickListener(this);
		
		imagebtn = (ImageView) findViewById(R.id.imageView1);
		imagebtn.setOnClickListener(this);
		// mState is a static application field, so this reflects whatever state was last stored by
		// any screen.
		if(YHApplication.mState != STATE_READY){
			Toast.makeText(SettingActivity.this, YHApplication.getInstance().getResources().getString(R.string.bluetooth_connectionfail),
					Toast.LENGTH_LONG).show();
		}
		
		// user_info holds the photo's save date, which setPicToView writes, and the settingsTime
		// value, which the back button writes.
		SharedPreferences userInfo = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		String personalYear = userInfo.getString("personalYear", "");
		String personalMonth = userInfo.getString("personalMonth", "");
		userInfo.getString("personalDay", "");
		userInfo.getString("settingsTime", "");
		// setPicToView records the date only when it stores a photo, so a date means one is stored.
		if(!"".equals(personalYear)){
			// The decoded bitmap and drawable are kept in fields that setPicToView later replaces
			// when a new photo is cropped.
			byte[] bitmap = getBitmapView("Jack", personalYear, personalMonth);
			photo = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
			drawable = new BitmapDrawable(photo);
			imagebtn.setBackgroundDrawable(drawable);
		}
		
		// USERS_INFO values are copied into YHApplication static fields so that other screens and
		// the save path read the same strings. Missing keys become empty strings.
		SharedPreferences usersInfo = getSharedPreferences("USERS_INFO", Activity.MODE_PRIVATE);
		
		//主页数据初始化
		String sport_step = usersInfo.getString("sport_step", "");
		String sport_distance = usersInfo.getString("sport_distance", "");
		String sport_calories = usersInfo.getString("sport_calories", "");
		YHApplication.sportStep = sport_step;
		YHApplication.sportDistance = sport_distance;
		YHApplication.sportCalories = sport_calories;
		
		String calories = usersInfo.getString("sport_type_Calories","");
		String distance = usersInfo.getString("sport_type_Distance","");
		String steps = usersInfo.getString("sport_type_Steps","");

		String height = usersInfo.getString("user_height","");
		String weight = usersInfo.getString("user_weight","");
		String step = usersInfo.getString("user_step","");
		String age = usersInfo.getString("user_age","");
		String sex = usersInfo.getString("user_sex","");
		
		YHApplication.userHeight = height;
		YHApplication.userWeight = weight;
		YHApplication.userSteps = step;
		YHApplication.userAge = age;
		YHApplication.userSex = sex;
			
		// Only the exact string "true" enables each sport metric. An empty or missing value, or
		// "TRUE", yields false.
		if("true".equals(calories)){
			YHApplication.isSportCalories = true;
		}else{
			YHApplication.isSportCalories = false;
		}
		if("true".equals(distance)){
			YHApplication.isSportDistance = true;
		}else{
			YHApplication.isSportDistance = false;
		}
		if("true".equals(steps)){
			YHApplication.isSportSteps = true;
		}else{
			YHApplication.isSportSteps = false;
		}
		
		initTab();
	}
	
	
	/**
	 * Queries bitmaptbl for the row with a fixed name and returns the obj blob of the last row the
	 * cursor visits. If no row matches, the freshly allocated 1024-byte array is returned instead.
	 */
	private byte[] getBitmapView(String username,String year,String month){
		byte[] bitmap = new byte[1024];
		DBBitmapHelper dbHelper = new DBBitmapHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cu = db.query("bitmaptbl", new String[]{"name,year,month,day,obj"}, "name=?", new String[]{"Jack"}, null, null, null);
		while(cu.moveToNext()){
			bitmap = cu.getBlob(cu.getColumnIndex("obj"));
		}
		cu.close();
		db.close();
		return bitmap;
	}
	
	/***
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Back: saves isTime as the string "true" or "false" under settingsTime, toggles the
			// soft keyboard if the input method is active, opens BaseViewActivity and finishes.
			isReturnBase = true;
			SharedPreferences userInfo = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			userInfo.edit().putString("settingsTime", isTime+"").commit();
			InputMethodManager imm = (InputMethodManager) getSystemService(SettingActivity.INPUT_METHOD_SERVICE);  
			if (imm.isActive()){
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent intent2=new Intent(this,BaseViewActivity.class);
			startActivity(intent2);
			finish();

			// This runs after finish() has been requested, which does not end the method.
			// isReturnBase was just set to true, so only the mState comparison decides whether the
			// shared connectBt label is changed.
			if(isReturnBase && YHApplication.mState == 20){
				YHApplication.connectBt.setText(getResources().getString(R.string.bluetooth_disconnected));
			}
			
			break;
		case R.id.imageView1:
			// Request code 11 starts a pick-then-crop chain that continues in onActivityResult
			// under codes 11 and 13.
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 11);
			break;
		case R.id.setting_bingbtn:
			// The chosen device comes back in onActivityResult under REQUEST_SELECT_DEVICE.
			Intent newIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
			break;
			
		case R.id.setting_restart:
			// Reset needs the connection flag, a remembered device and a service. With the flag
			// off a toast is shown. With the flag on but the device or service missing, nothing
			// happens.
			if (!YHApplication.isBluetoothConnection) {
				Toast.makeText(
						SettingActivity.this,
						getResources().getString(
								R.string.home_page_blutooth_dialog),
						Toast.LENGTH_LONG).show();
			} else {
				if (YHApplication.mDevice != null
						&& YHApplication.getInstance().mService != null) {

					LayoutInflater layoutInflater = LayoutInflater
							.from(SettingActivity.this);
					View view = layoutInflater.inflate(
							R.layout.connection_passwrod, null);
					new AlertDialog.Builder(SettingActivity.this)
							.setView(view)
							.setPositiveButton(R.string.popup_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Builds the 16-byte packet. Byte 0 is the command and
											// byte 1 is clean_month_data times 16, keeping only
											// the low 8 bits, so 8 gives 128, stored as -128.
											// Bytes 2 to 14 stay zero, and byte 15 is the low byte
											// of the sum of bytes 0 to 14. Example with
											// clean_month_data 1: num[1]=16, sum 4+16=20, so
											// num[15]=20.
											byte[] num = new byte[16];
											
											num[0] = 0x04;
											byte crc = num[0];
											
											num[1] = (byte) (clean_month_data * 16);
			
											// The loop adds num[1] through num[15]. num[15] is
											// still zero at this point, so the sum covers bytes 0
											// to 14, and byte overflow wraps modulo 256.
											for (int j = 0; j < num.length - 1; j++) {
												crc = (byte) (crc + num[j + 1]);
											}
											num[15] = (byte) (crc & 0xff);
											// The service is checked again when the confirm button
											// is pressed, because it is read at that moment rather
											// than when the dialog was built.
											if (YHApplication.getInstance().mService != null) {
											YHApplication
													.getInstance().mService.mBleController.writeDataToPedometer(
																	YHService.YH_SERVICE,
																	YHService.YH_SEND_UUID,
																	num);

											}

										}
									}).setNegativeButton(R.string.popup_no,
									null).show();

				}
			}

		
			break;
		case R.id.reset_button:
			// Save acts only on the basic tab. saveBasicdata runs before the check below, which
			// reads the YHApplication user fields, and device_timeType is written whether or not
			// that check passes.
			if (isBasicBtn) {
				mSettingBasicView.saveBasicdata();
				SharedPreferences userinfo = getSharedPreferences("USERS_INFO", Activity.MODE_PRIVATE);
				userinfo.edit().putString("device_timeType", YHApplication.isUSA + "").commit();
				// The profile is written back only when all five values are non-empty. Each put is
				// committed separately, so a failure partway leaves the earlier keys written.
				if(!"".equals(YHApplication.userHeight) && !"".equals(YHApplication.userWeight) && !"".equals(YHApplication.userSteps)
								&&  !"".equals(YHApplication.userAge) && !"".equals(YHApplication.userSex)){
					//全局的变量
					SharedPreferences user = getSharedPreferences("USERS_INFO",
								Activity.MODE_PRIVATE);
					user.edit().putString("user_height", YHApplication.userHeight).commit();
					user.edit().putString("user_weight", YHApplication.userWeight).commit();
					user.edit().putString("user_step", YHApplication.userSteps).commit();
					user.edit().putString("user_age", YHApplication.userAge).commit();
					user.edit().putString("user_sex", YHApplication.userSex).commit();
					user.edit().putString("unit_memory", YHApplication.isUSA+"").commit();
				}				 
			}
			break;
		default:

			break;
		}
	}

	private void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_dialog_save);

		builder.setTitle(getResources().getString(R.string.base_alarm));

		builder.setPositiveButton(
				getResources().getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						mSettingBasicView.saveBasicdata();
						if (YHApplication.yhDevice != null) {
							SaveDataBase.saveUserInfo(
							
							SettingActivity.this,
									YHApplication.yhDevice, userName
											.getText().toString());
							
						}
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

	
	/**
	 * setup() must run before addTab because this TabHost is found by id. addView attaches the
	 * panels before the tabs refer to them through setContent.
	 */
	private void initTab(){
		mTabHost = (TabHost) findViewById(R.id.setting_tabs);
		mTabHost.setup();
		basicLayout = (LinearLayout) findViewById(R.id.basic_layout);
		goaldLayout = (LinearLayout) findViewById(R.id.goald_layout);
		pedometerLayout = (LinearLayout) findViewById(R.id.pedometer_layout);
		addView();
		// Tabs are added in the order pedometer, goal, basic, so the pedometer panel shows first.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PEDOMETER).setIndicator("tab1")
				.setContent(R.id.pedometer_layout));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_GOALD).setIndicator("tab3")
				.setContent(R.id.goald_layout));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_BASIC).setIndicator("tab2")
				.setContent(R.id.basic_layout));
		radioGroup = (RadioGroup) findViewById(R.id.setting_radiogroup);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_basic:
					mTabHost.setCurrentTabByTag(TAB_PEDOMETER);
					isBasicBtn = false;
					break;
				case R.id.radio_goald:
					mTabHost.setCurrentTabByTag(TAB_BASIC);
					// Each switch to the basic tab replaces its panel with a new SettingView, so
					// mSettingBasicView, which the save button uses, points to the panel that is
					// attached.
					if(mSettingBasicView != null ){
						basicLayout.removeAllViews();
					}
					mSettingBasicView = new SettingView(SettingActivity.this, BASIC_TYPE);
					basicLayout.addView(mSettingBasicView);
					isBasicBtn = true;
					break;
				case R.id.radio_pedometer:
					mTabHost.setCurrentTabByTag(TAB_GOALD);
					isBasicBtn = false;
					break;

				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Fills each of the three layouts with one SettingView and keeps the basic panel in
	 * mSettingBasicView for the save button.
	 */
	private void addView() {
		View v = new SettingView(this, PEDOMETER);
		pedometerLayout.addView(new SettingView(this, PEDOMETER));
		goaldLayout.addView(new SettingView(this, GOAL_TYPE));
		mSettingBasicView = new SettingView(this, BASIC_TYPE);
		basicLayout.addView(mSettingBasicView);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding and stopping use the application context that initView used. Because of the
		// earlier startService, the service stops only once stopService is called and no bindings
		// remain.
		getApplicationContext().unbindService(mServiceConnection);
		// unregisterReceiver throws if the receiver is not registered, and any exception from it
		// is ignored here.
		try {
			getApplicationContext().unregisterReceiver(deviceStateListener);
		} catch (Exception ignore) {

		}
		// 服务要停下来
		Intent stopIntent = new Intent(this, YHService.class);
		getApplicationContext().stopService(stopIntent);
	}
	
	private YHService hservice;
	/**
	 * hservice stays null until the binding completes, and onActivityResult ignores a chosen
	 * device while it is null.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		/**
		 * 在建立起于Service的连接时会调用该方法，目前Android是通过IBind机制实现与服务的连接。
		 * @param className  服务名字
		 * @param rawBinder  服务的通信信道的Ibind，可以通过Service访问对服务进行访问
		 */
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			hservice = ((YHService.LocalBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			hservice = null;
		}
	};
	
	
	Drawable drawable ;
	BitmapDrawable bd ;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// Needs RESULT_OK, non-null data and a bound service. The extra is read as an address
			// string and turned into a BluetoothDevice by the default adapter.
			if (resultCode == Activity.RESULT_OK && data != null && hservice != null) {
				String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
				if(hservice != null && mDevice != null){
					// After connect is called, the address is saved under bluetooth_info, and the
					// static device, first-connection flag and mState are updated for other
					// screens.
					hservice.mBleController.connect(mDevice, false);
					YHApplication.isFirstConn = true;
					YHApplication.mDevice = mDevice;
					SharedPreferences userInfo = getSharedPreferences("bluetooth_info",Activity.MODE_PRIVATE);
					userInfo.edit().putString("bluetooth_device", mDevice.getAddress()).commit();

					Toast.makeText(
							SettingActivity.this,
							YHApplication
									.getInstance()
									.getResources().getString(R.string.set_BingingSuccess),
							Toast.LENGTH_LONG).show();
					// The application-wide service reference is filled only if it is empty, so an
					// existing one is kept.
					if(YHApplication.getInstance().mService == null){
						YHApplication.getInstance().mService = hservice;
					}
					
					YHApplication.mState = STATE_READY;
					isConnection = true;
					System.out.println("绑定设备" + mDevice);
				}
			}
			break;

		case 11:
			// Crop request: aspect 2:1, output 300x300, with the bitmap returned in the result's
			// "data" extra and handled under request code 13.
			Intent intent = new Intent("com.android.camera.action.CROP"); 
			intent.setDataAndType(data.getData(), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 2);  
			intent.putExtra("aspectY", 1);  
			intent.putExtra("outputX", 300);  
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);  
			intent.putExtra("noFaceDetection", true); //no face detection  
			intent.putExtra("scale", true);  
			intent.putExtra("scaleUpIfNeeded", true);//黑边
			startActivityForResult(intent, 13);  
			break;
		case 13:
			// The photo is applied only when the crop returned a result.
			if (data != null) {  
				setPicToView(data);
			}
			break;
		default:
			break;
		}

		
	}
	Bitmap photo ;
	/**
	 * Takes the cropped bitmap from the "data" extra, shows it and encodes it as PNG (the quality
	 * value has no effect for PNG). It then stores the current year, month and day in user_info
	 * and updates the bitmaptbl row for the fixed name. The statement is an UPDATE, so nothing is
	 * stored if that row does not already exist.
	 */
	private void setPicToView(android.content.Intent picdata) {
		Bundle extras = picdata.getExtras();  
		if (extras != null) {
		        photo = extras.getParcelable("data");  
		        drawable = new BitmapDrawable(photo);
		        imagebtn.setBackgroundDrawable(drawable);
		        ByteArrayOutputStream os = new ByteArrayOutputStream();
		        photo.compress(CompressFormat.PNG, 100, os);
		        
		        Calendar ca = Calendar.getInstance();
	            // The time is formatted with slashes and split, so str[0] is the four-digit year,
	            // str[1] the zero-padded month (March gives "03") and str[2] the day.
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
	            String st = sdf.format(ca.getTime());
	    		String [] str = st.split("/");
	    		
	    		SharedPreferences userInfo = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
	    		userInfo.edit().putString("personalYear",str[0]).commit();
	    		userInfo.edit().putString("personalMonth",str[1]).commit();
	    		userInfo.edit().putString("personalDay",str[2]).commit();
	    		
	    		DBBitmapHelper dbhelper = new DBBitmapHelper(SettingActivity.this);
	    		SQLiteDatabase db = dbhelper.getWritableDatabase();
	            db.execSQL("update bitmaptbl set year=?,month=?,day=?,obj=? where name=?", new Object[]{str[0],str[1],str[2],os.toByteArray(),"Jack"});
	            db.close();
		   }
	   
	}
	
	private ImageView imagebtn;
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	/**
	 * Its string form is saved as settingsTime by the back button.
	 */
	boolean isTime = false;
}
