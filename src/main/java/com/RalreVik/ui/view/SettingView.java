/*
 * Builds one of three settings screens, chosen by the type passed to the constructor: the user
 * profile (type 0), the daily goal (type 1), or the pedometer clock, device name and unit (type
 * 2). Each screen fills its fields from static values in YHApplication. Its buttons write those
 * values back, save goal data to the USERS_INFO preferences, and send numbered commands or 16-byte
 * checksummed frames through mService.mBleController, each only when the service exists and
 * isBluetoothConnection is set. The unit spinner flips the shared isUSA and istestType flags and
 * starts one of two clock threads that post ticks to mHandler, which writes the current time into
 * timeEt. Static fields such as spinnerShowValue, unitSelections and isStop are shared by every
 * instance, so a profile screen built later reads the unit label a pedometer screen stored
 * earlier.
 */
package com.RalreVik.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.TransmitData;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.lib.tools.YHHandler;
import com.RalreVik.ui.activity.BaseViewActivity;
import com.RalreVik.ui.calendar.CalendarUtil;

import java.text.DecimalFormat;

public class SettingView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "SettingView";

	/**
	 * Message codes for the clock ticks: msgKey1 comes from TimeThread and gets a month-first
	 * date, msgKey2 comes from TimeThread2 and gets a day-first date.
	 */
	private static final int msgKey1 = -1;
	private static final int msgKey2 = -2;

	private Context mContext;
	private LinearLayout basicLayout;
	private TextView height_tv, weight_tv, stride_tv;
	public EditText heightEt, weightEt, lengthEt, ageEt, goaldEt, timeEt;
	private Button setStepsBtn, setDistanceBtn, setCaloriesBtn;

	private TextView setType_tv, showDailyGoald;

	public EditText setIdEt;

	/**
	 * Shared by all instances and rebuilt each time a pedometer screen is built. Its two entries
	 * are the USA and EU labels, with USA first when istestType is set. The spinner listener reads
	 * it by position.
	 */
	private static String[] menu = null; // 用户定制单位
	private ArrayAdapter<String> spinadapter; // 线性配置器
	private Spinner spin; // 下拉列表框应用对象
	/**
	 * Label of the last unit the spinner handled. Being static, it outlives this view and is read
	 * when a profile screen is built.
	 */
	private static String spinnerShowValue = "";
	/**
	 * Set true whenever the spinner handles an item with a live row view, and reset to false each
	 * time a profile screen is built.
	 */
	public static boolean isSpinnerType = false;

	// 性别
	public Button maleBt, femaleBt;
	/**
	 * Gender picked on the profile screen. It stays false until the stored sex or a button tap
	 * sets it, so saving with neither sends female ("0").
	 */
	private boolean isMale;

	// 记录状态
	private int mType = -1;

	/**
	 * Counts spinner selections since the last reset; the value 1 sends the listener down its
	 * first-selection path.
	 */
	private static int unitSelections = 0;
	/**
	 * Chooses which clock thread keeps running: true keeps TimeThread, false keeps TimeThread2.
	 * Being static, it steers the threads of every instance.
	 */
	private static boolean isStop = false;// 停止线程

	private Thread timeThread;
	private Thread timeThread2;

	private static final int BASIC_TYPE = 0;
	private static final int GOAL_TYPE = 1;
	private static final int PEDOMETER = 2;

	SettingView mSettingBasicView;

	/**
	 * type must be BASIC_TYPE, GOAL_TYPE or PEDOMETER; any other value leaves the view with no
	 * children. The clock threads cast the context to Activity, so a pedometer screen needs an
	 * Activity context.
	 */
	public SettingView(Context context, int type) {
		super(context);

		mContext = context;
		mType = type;
		initView();
	}

	/**
	 * Inflates the layout for mType, wires the listeners and fills the fields. Fields that belong
	 * to other modes stay null, so screen-specific methods such as saveBasicdata must only run on
	 * a view built in the matching mode.
	 */
	private void initView() {

		switch (mType) {
		case BASIC_TYPE:
			inflate(mContext, R.layout.setting_basic_view, this);

			maleBt = (Button) findViewById(R.id.setting_male_bt);
			maleBt.setOnClickListener(this);
			femaleBt = (Button) findViewById(R.id.setting_female_bt);
			femaleBt.setOnClickListener(this);

			heightEt = (EditText) findViewById(R.id.height_editText);
			weightEt = (EditText) findViewById(R.id.weight_editText);
			lengthEt = (EditText) findViewById(R.id.length_editText);
			ageEt = (EditText) findViewById(R.id.age_editText);

			height_tv = (TextView) findViewById(R.id.textView_height);
			weight_tv = (TextView) findViewById(R.id.textView_weight);
			stride_tv = (TextView) findViewById(R.id.textView_stride);

			if (YHApplication.isUSA) {
				height_tv.setText(getResources().getString(
						R.string.settingView_unit_inches));
				weight_tv.setText(getResources().getString(
						R.string.settingView_unit_lbs));
				stride_tv.setText(getResources().getString(
						R.string.settingView_unit_inches));
			} else {
				height_tv.setText(getResources().getString(
						R.string.settingView_unit_cm));
				weight_tv.setText(getResources().getString(
						R.string.settingView_unit_kg));
				stride_tv.setText(getResources().getString(
						R.string.settingView_unit_cm));
			}

			// device_timeType decides whether the stored profile numbers are treated as inches and
			// pounds. The string "true" sets isBaseView; any other value, including a missing key,
			// clears it.
			SharedPreferences user = mContext.getSharedPreferences(
					"USERS_INFO", Context.MODE_PRIVATE);
			String deviceType = user.getString("device_timeType", "");
			if ("true".equals(deviceType)) {
				BaseViewActivity.isBaseView = true;
			} else {
				BaseViewActivity.isBaseView = false;
			}

			// Fields are filled only when all five stored profile values are non-empty. Otherwise
			// they keep the layout's contents and isMale stays false.
			if (!"".equals(YHApplication.userHeight)
					&& !"".equals(YHApplication.userWeight)
					&& !"".equals(YHApplication.userSteps)
					&& !"".equals(YHApplication.userAge)
					&& !"".equals(YHApplication.userSex)) {
				// spinnerShowValue is static and set by the unit spinner. isUSA is overridden only
				// for the exact labels "USA" or "EU/ASIA"; an empty or other label leaves it as it
				// was.
				if (!"".equals(spinnerShowValue)) {
					if ("USA".equals(spinnerShowValue)) {
						YHApplication.isUSA = true;
					} else if ("EU/ASIA".equals(spinnerShowValue)) {
						YHApplication.isUSA = false;
					}
				}
				Log.v("======", "settingView   =   " + YHApplication.isUSA);
				// The "#" pattern prints whole numbers only, and DecimalFormat rounds half-even by
				// default, so 66.93 shows as 67 and 2.5 shows as 2.
				DecimalFormat df = new DecimalFormat("#");
				if (YHApplication.isUSA) {

					if (BaseViewActivity.isBaseView) {
						heightEt.setText(YHApplication.userHeight);
						weightEt.setText(YHApplication.userWeight);
						lengthEt.setText(YHApplication.userSteps);
					} else {
						// Stored values are metric on this path and are shown converted: height
						// 170 / 2.54 = 66.93 shows as 67, and weight 70 / 0.453 = 154.53 shows as
						// 155.
						double d = Double.valueOf(YHApplication.userHeight
								.trim()) / 2.54;
						heightEt.setText(df.format(d));

						double dd = Double.valueOf(YHApplication.userWeight
								.trim()) / 0.453;
						weightEt.setText(df.format(dd));

						double dl = Double.valueOf(YHApplication.userSteps
								.trim()) / 2.54;
						lengthEt.setText(df.format(dl));
					}
				} else {

					if (BaseViewActivity.isBaseView) {
						// Stored values are imperial on this path and are converted to metric:
						// height 67 * 2.54 = 170.18 shows as 170, and weight 155 * 0.453 = 70.215
						// shows as 70.
						double d = Double.valueOf(YHApplication.userHeight
								.trim()) * 2.54;
						heightEt.setText(df.format(d));

						double dd = Double.valueOf(YHApplication.userWeight
								.trim()) * 0.453;
						weightEt.setText(df.format(dd));

						double dl = Double.valueOf(YHApplication.userSteps
								.trim()) * 2.54;
						lengthEt.setText(df.format(dl));
					} else {
						heightEt.setText(YHApplication.userHeight);
						weightEt.setText(YHApplication.userWeight);
						lengthEt.setText(YHApplication.userSteps);
					}
				}
				ageEt.setText(YHApplication.userAge);

				// Sex "0" shows the female button pressed; any other number shows male.
				// Non-numeric text makes parseInt throw NumberFormatException.
				if (Integer.parseInt(YHApplication.userSex) == 0) {// 女
					maleBt.setBackgroundResource(R.drawable.setting_male);
					femaleBt.setBackgroundResource(R.drawable.female_pressed);
					isMale = false;

				} else {
					maleBt.setBackgroundResource(R.drawable.male_pressed);
					femaleBt.setBackgroundResource(R.drawable.setting_female);
					isMale = true;
				}
			}

			// Each new profile screen clears isSpinnerType. getBasicData then publishes this
			// layout through YHHandler and sends command 66.
			isSpinnerType = false;
			getBasicData();
			break;
		case GOAL_TYPE:
			
			// This request goes out before the layout is inflated. It uses only the shared service
			// and device, not any view built here.
			if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
				YHApplication
						.getInstance()
						.mService
						.mBleController
						.writeSomedayData(
								YHService.YH_SERVICE,
								YHService.YH_SEND_UUID,YHApplication.mDevice,(byte)8,(byte)0);
			}
			
			inflate(mContext, R.layout.setting_goal_view, this);

			setStepsBtn = (Button) findViewById(R.id.set_steps_value_btn);
			setDistanceBtn = (Button) findViewById(R.id.set_distance_value_btn);
			setCaloriesBtn = (Button) findViewById(R.id.set_calories_value_btn);

			setStepsBtn.setOnClickListener(this);
			setDistanceBtn.setOnClickListener(this);
			setCaloriesBtn.setOnClickListener(this);

			Button setGoalBtn = (Button) findViewById(R.id.set_daily_goald);
			setGoalBtn.setOnClickListener(this);

			setType_tv = (TextView) findViewById(R.id.set_values_Type_tv);

			goaldEt = (EditText) findViewById(R.id.goald_textView);
			
			// The flags are checked in the order steps, distance, calories, and the first true one
			// fills the goal field and highlights its button. With none set, the field stays empty
			// and set_daily_goald sends nothing until a kind is chosen.
			if (YHApplication.isSportSteps) {
				goaldEt.setText(YHApplication.sportStep);
				setStepsBtn.setBackground(getResources().getDrawable(
						R.drawable.steps_tv_pressd));
				setDistanceBtn.setBackground(getResources().getDrawable(
						R.drawable.distance_tv_nonal));
				setCaloriesBtn.setBackground(getResources().getDrawable(
						R.drawable.calories_tv_nomal));
			} else if (YHApplication.isSportDistance) {
				goaldEt.setText(YHApplication.sportDistance);
				setDistanceBtn.setBackground(getResources().getDrawable(
						R.drawable.diatance_tv_pressd));
				setStepsBtn.setBackground(getResources().getDrawable(
						R.drawable.steps_tv_nomal));
				setCaloriesBtn.setBackground(getResources().getDrawable(
						R.drawable.calories_tv_nomal));
			} else if (YHApplication.isSportCalories) {
				goaldEt.setText(YHApplication.sportCalories);
				setCaloriesBtn.setBackground(getResources().getDrawable(
						R.drawable.calories_tv_pressd));
				setStepsBtn.setBackground(getResources().getDrawable(
						R.drawable.steps_tv_nomal));
				setDistanceBtn.setBackground(getResources().getDrawable(
						R.drawable.distance_tv_nonal));
			}

			break;
		case PEDOMETER:
			// Builds the device screen: the time button, the name button and the unit spinner,
			// whose listener starts the clock threads that fill timeEt.
			inflate(mContext, R.layout.setting_pedometer_view, this);

			Button bt = (Button) findViewById(R.id.setting_pedometer_get_time);
			bt.setOnClickListener(this);
			Button bt1 = (Button) findViewById(R.id.setting_pedometer_get_id);
			bt1.setOnClickListener(this);

			timeEt = (EditText) findViewById(R.id.setting_pedometer_set_time);
			setIdEt = (EditText) findViewById(R.id.setting_pedometer_set_id);
			// USA is listed first when istestType is set and EU first otherwise. The first entry
			// therefore matches the unit the listener's first-selection path picks from the same
			// flag.
			if (YHApplication.istestType) {
				menu = new String[] {
						getResources().getString(R.string.settingView_unit_usa),
						getResources().getString(R.string.settingView_unit_eu) };
			} else if (!YHApplication.istestType) {
				menu = new String[] {
						getResources().getString(R.string.settingView_unit_eu),
						getResources().getString(R.string.settingView_unit_usa) };
			}

			spin = (Spinner) findViewById(R.id.bluetooth_deviceTimeType);
			spin.setVisibility(View.VISIBLE);
			// 将可选内容和ArrayAdapter连接起来
			spinadapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, menu);
			// 设置下拉列表的风格
			spinadapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter添加到spinner中
			spin.setAdapter(spinadapter);
			// 添加事件Spinner事件监听
			spin.setOnItemSelectedListener(new SpinnerSelectedListener());

			break;
		default:
			break;
		}
	}

	// 使用数组形式操作
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Handles a unit choice in two ways. On the first selection since unitSelections was last
		 * reset, the unit comes from istestType and position is ignored. On later selections it
		 * comes from matching menu[position] against the USA and EU labels. A chosen unit updates
		 * isUSA, istestType and isStop, swaps the clock thread and, when connected, sends two
		 * 16-byte frames.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// view can be null when no row view exists. Nothing is changed in that case.
			if (view == null) {
				System.out.println("arg2 == null============");
			} else {
				try {
					isSpinnerType = true;
					TextView tv = (TextView) view
							.findViewById(android.R.id.text1);
					String minute = "";
					if (String.valueOf(CalendarUtil.getTime()[4]).length() == 1) {
						minute = "0"
								+ CalendarUtil.getTime()[4];
					} else {
						minute = CalendarUtil.getTime()[4]
								+ "";
					}
					// unitSelections is static, so every SettingView shares this counter. Only the
					// EU/ASIA path below resets it to 0. After that reset, the next selection
					// again takes this first-selection branch, which picks the unit from
					// istestType and then flips istestType.
					unitSelections++;
					if (unitSelections == 1) {
						if (YHApplication.istestType) {
							tv.setText(getResources().getString(
									R.string.settingView_unit_usa));
							spinnerShowValue = getResources().getString(
									R.string.settingView_unit_usa);
							YHApplication.isUSA = true;
							YHApplication.istestType = false;
							// isStop flips before timeThread2 is interrupted. The interrupt cuts
							// its sleep short, its loop re-checks the flag and exits, and the new
							// TimeThread keeps running while isStop stays true.
							isStop = true;

							if (timeThread2 != null) {
								timeThread2.interrupt();
							}

							timeThread = new TimeThread();
							timeThread.start();

							// 转换为USA的操作数据
							if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {

								// Frame layout: bytes 0 and 1 are set, bytes 2 to 14 stay zero,
								// and byte 15 holds the low 8 bits of the sum of bytes 0 to 14.
								// Here 0x37 + 0x00 gives 0x37 in byte 15.
								byte[] nu = new byte[16];
								nu[0] = 0x37;
								nu[1] = 0x00;
								int crc = nu[0];
								for (int ii = 0; ii < 14; ii++) {
									crc = crc + nu[ii + 1];
								}
								crc = crc & 0xff;
								nu[15] = (byte) crc;

								// Each write re-checks the service and the connection, so a link
								// that drops between the two frames skips the remaining write.
								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID, nu);
								}
								System.out.println("能看到这里吗？");

								// Second frame of the USA pair, with checksum 0x0F + 0x01 = 0x10.
								// The EU/ASIA path sends the same two headers with the byte 1
								// values swapped.
								byte[] nu1 = new byte[16];
								nu1[0] = 0x0F;
								nu1[1] = 0x01;
								int crc1 = nu1[0];
								for (int ii = 0; ii < 14; ii++) {
									crc1 = crc1 + nu1[ii + 1];
								}
								crc1 = crc1 & 0xff;
								nu1[15] = (byte) crc1;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nu1);
									System.out.println("miles");
								}
							}
						} else {
							tv.setText(getResources().getString(
									R.string.settingView_unit_eu));
							spinnerShowValue = getResources().getString(
									R.string.settingView_unit_eu);
							YHApplication.isUSA = false;
							YHApplication.istestType = true;
							isStop = false;

							// Mirror of the USA path: isStop goes false before timeThread is
							// interrupted, so that thread exits on its next check and TimeThread2
							// takes over.
							if (timeThread != null) {
								timeThread.interrupt();
							}

							timeThread2 = new TimeThread2();
							timeThread2.start();

							if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {

								// 转换为EU/ASIA的操作数据
								byte[] nus = new byte[16];
								// Checksum for this frame: 0x37 + 0x01 = 0x38 goes into byte 15.
								nus[0] = 0x37;
								nus[1] = 0x01;
								int crc = nus[0];
								for (int ii = 0; ii < 14; ii++) {
									crc = crc + nus[ii + 1];
								}
								crc = crc & 0xff;
								nus[15] = (byte) crc;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nus);
								}

								System.out.println("有发送命令？");

								byte[] nu1 = new byte[16];
								nu1[0] = 0x0F;
								nu1[1] = 0x00;
								int crc1 = nu1[0];
								for (int ii = 0; ii < 14; ii++) {
									crc1 = crc1 + nu1[ii + 1];
								}
								crc1 = crc1 & 0xff;
								nu1[15] = (byte) crc1;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nu1);

									System.out.println("Km");
								}
							}
							unitSelections = 0;
						}
					} else {
						// Later selections read menu[position]. An entry that matches neither
						// label changes no flags and sends nothing; only spinnerShowValue is
						// refreshed below.
						if (getResources().getString(
								R.string.settingView_unit_usa).equals(
								menu[position])) {
							tv.setText(getResources().getString(
									R.string.settingView_unit_usa));
							spinnerShowValue = getResources().getString(
									R.string.settingView_unit_usa);
							YHApplication.isUSA = true;
							YHApplication.istestType = false;
							isStop = true;

							if (timeThread2 != null) {
								timeThread2.interrupt();
							}

							timeThread = new TimeThread();
							timeThread.start();

							if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
								// 转换为USA的操作数据
								byte[] nu = new byte[16];
								nu[0] = 0x37;
								nu[1] = 0x00;
								int crc = nu[0];
								for (int ii = 0; ii < 14; ii++) {
									crc = crc + nu[ii + 1];
								}
								crc = crc & 0xff;
								nu[15] = (byte) crc;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID, nu);
								}
								System.out.println("能看到这里吗1？");

								byte[] nu1 = new byte[16];
								nu1[0] = 0x0F;
								nu1[1] = 0x01;
								int crc1 = nu1[0];
								for (int ii = 0; ii < 14; ii++) {
									crc1 = crc1 + nu1[ii + 1];
								}
								crc1 = crc1 & 0xff;
								nu1[15] = (byte) crc1;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nu1);
									System.out.println("miles=============================");
								}
							}
						} else if (getResources().getString(
								R.string.settingView_unit_eu)
								.equals(menu[position])) {
							tv.setText(getResources().getString(
									R.string.settingView_unit_eu));
							spinnerShowValue = getResources().getString(
									R.string.settingView_unit_eu);
							YHApplication.isUSA = false;
							YHApplication.istestType = true;
							isStop = false;

							if (timeThread != null) {
								timeThread.interrupt();
							}

							timeThread2 = new TimeThread2();
							timeThread2.start();

							if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {

								// 转换为EU/ASIA的操作数据
								byte[] nus = new byte[16];
								nus[0] = 0x37;
								nus[1] = 0x01;
								int crc = nus[0];
								for (int ii = 0; ii < 14; ii++) {
									crc = crc + nus[ii + 1];
								}
								crc = crc & 0xff;
								nus[15] = (byte) crc;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nus);
								}

								System.out.println("有发送命令1？");
								byte[] nu1 = new byte[16];
								nu1[0] = 0x0F;
								nu1[1] = 0x00;
								int crc1 = nu1[0];
								for (int ii = 0; ii < 14; ii++) {
									crc1 = crc1 + nu1[ii + 1];
								}
								crc1 = crc1 & 0xff;
								nu1[15] = (byte) crc1;

								if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
									YHApplication
											.getInstance()
											.mService
											.mBleController
											.writeDataToPedometer(
													YHService.YH_SERVICE,
													YHService.YH_SEND_UUID,
													nu1);

									System.out.println("Km====================================");
								}
							}
						}
						// Takes the row text, which both matching branches have just set to the
						// chosen label.
						spinnerShowValue = tv.getText().toString();

						Log.d("======", "Spinner  =   " + YHApplication.isUSA);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.isClickable();
		}
	}

	/**
	 * Validates the four profile fields. When all pass, it stores them in YHApplication, appends
	 * them to TransmitData.userInfo and sends command 2. Any empty field makes it do nothing, and
	 * an out-of-range value shows a toast and returns. It needs the profile layout, because these
	 * EditText fields are null in the other modes.
	 */
	public void saveBasicdata() {
		if (heightEt.getText() != null && weightEt.getText() != null
				&& lengthEt.getText() != null && ageEt.getText() != null) {
			if (!"".equals(heightEt.getText().toString())
					&& !"".equals(weightEt.getText().toString())
					&& !"".equals(lengthEt.getText().toString())
					&& !"".equals(ageEt.getText().toString())) {

				// Accepted ranges: age 5..250. In USA mode: height 1..98, weight 45..331, stride
				// 12..59. Otherwise: height 1..250, weight 20..150, stride 30..150.
				if (Integer.parseInt(ageEt.getText().toString()) < 5
						|| Integer.parseInt(ageEt.getText().toString()) > 250) {
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.write_personalInformationUSA), Toast.LENGTH_LONG)
							.show();
				} else {

					// Age has passed its check here. It must be whole-number text because parseInt
					// reads it, while height, weight and stride are read as decimals below.
					if (YHApplication.isUSA) {
						// Each field is stored after its range check. When a later field fails,
						// the earlier fields keep their new values. Decimals are accepted.
						if (Double.parseDouble(heightEt.getText().toString()) > 98
								|| Double.parseDouble(heightEt.getText().toString()) < 1) {
							Toast.makeText(
									getContext(),
									getContext()
											.getString(
													R.string.write_personalInformationUSA),
									Toast.LENGTH_LONG).show();
							return;
						}
						// The USA path stores the typed text as is; the metric path below stores
						// rounded values.
						YHApplication.userHeight = heightEt.getText()
								.toString();

						if (Double.parseDouble(weightEt.getText().toString()) < 45
								|| Double.parseDouble(weightEt.getText().toString()) > 331) {
							Toast.makeText(
									getContext(),
									getContext()
											.getString(
													R.string.write_personalInformationUSA),
									Toast.LENGTH_LONG).show();
							return;
						}
						YHApplication.userWeight = weightEt.getText()
								.toString();

						if (Double.parseDouble(lengthEt.getText().toString()) < 12
								|| Double.parseDouble(lengthEt.getText().toString()) > 59) {
							Toast.makeText(
									getContext(),
									getContext()
											.getString(
													R.string.write_personalInformationUSA),
									Toast.LENGTH_LONG).show();
							return;
						}
						YHApplication.userSteps = lengthEt.getText().toString();

					} else {

						// Metric fields are range-checked on the digits before the first '.', then
						// stored rounded by "#". For example, "170.6" checks 170 against 1..250
						// and stores "171".
						DecimalFormat df = new DecimalFormat("#");
						double d = Double.valueOf(heightEt.getText()
								.toString());
						String height = heightEt.getText().toString();

						if (heightEt.getText().toString().contains(".")) {
							height = heightEt.getText().toString()
									.substring(0, heightEt.getText().toString().indexOf("."));
						}

						if (Integer.valueOf(height) < 1 || Integer.valueOf(height) > 250) {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.write_personalInformation),
									Toast.LENGTH_LONG).show();
							return;
						}
						YHApplication.userHeight = df.format(d);

						double dt = Double.valueOf(weightEt.getText()
								.toString());
						
						String weight = weightEt.getText().toString();

						if (weightEt.getText().toString().contains(".")) {
							weight = weightEt.getText().toString()
									.substring(0, weightEt.getText().toString().indexOf("."));
						}
						if (Integer.valueOf(weight) < 20 || Integer.valueOf(weight) > 150) {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.write_personalInformation),
									Toast.LENGTH_LONG).show();
							return;
						}
						YHApplication.userWeight = df.format(dt);

						double dd = Double.valueOf(lengthEt.getText()
								.toString());
						
						String length = lengthEt.getText().toString();

						if (lengthEt.getText().toString().contains(".")) {
							length = lengthEt.getText().toString()
									.substring(0, lengthEt.getText().toString().indexOf("."));
						}
						if (Integer.valueOf(length) < 30 || Integer.valueOf(length) > 150) {
							Toast.makeText(
									getContext(),
									getContext().getString(
											R.string.write_personalInformation),
									Toast.LENGTH_LONG).show();
							return;
						}
						YHApplication.userSteps = df.format(dd);
					}

					// Age is stored last, only after every range check has passed.
					YHApplication.userAge = ageEt.getText().toString();

					// userInfo receives the raw field text, not the rounded values stored above,
					// in the order height, weight, stride, age, then sex as "1" or "0". The
					// entries are appended to whatever the list already holds.
					TransmitData.userInfo.add(heightEt.getText().toString());
					TransmitData.userInfo.add(weightEt.getText().toString());
					TransmitData.userInfo.add(lengthEt.getText().toString());
					TransmitData.userInfo.add(ageEt.getText().toString());

					if (isMale) {
						TransmitData.userInfo.add("1");
						YHApplication.userSex = "1";
					} else {
						TransmitData.userInfo.add("0");
						YHApplication.userSex = "0";
					}

					// 接着写入基本数据的命令
					if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
						// Command 2 is sent only after userInfo has been filled.
						YHApplication
								.getInstance()
								.mService
								.mBleController
								.writeDataToPedometer(YHService.YH_SERVICE,
										YHService.YH_SEND_UUID,
										2);
					}
				}
			}
		}
	}

	private void getStepsGoald() {
		YHHandler.mGoaldLinearLayout = (LinearLayout) findViewById(R.id.get_set_goald);
	}

	private void setStepsGoald() {

	}

	/**
	 * Publishes the profile layout through the static YHHandler.mUserInfoLinearLayout and, when
	 * connected, sends command 66. initView calls it once, after the fields are filled.
	 */
	private void getBasicData() {
		YHHandler.mUserInfoLinearLayout = (LinearLayout) findViewById(R.id.basic_info_layout);
		if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
			YHApplication
					.getInstance()
					.mService
					.mBleController
					.writeDataToPedometer(YHService.YH_SERVICE,
							YHService.YH_SEND_UUID,
							66);
		}

	}

	/**
	 * Dispatches by view id. Each case belongs to one screen, so it only fires on a view built in
	 * the mode that inflated its button.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_male_bt:
			maleBt.setBackgroundResource(R.drawable.male_pressed);
			femaleBt.setBackgroundResource(R.drawable.setting_female);
			isMale = true;
			break;
		case R.id.setting_female_bt:
			maleBt.setBackgroundResource(R.drawable.setting_male);
			femaleBt.setBackgroundResource(R.drawable.female_pressed);

			isMale = false;
			break;
		case R.id.setting_pedometer_get_time:
			if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
				YHApplication
						.getInstance()
						.mService
						.mBleController
						.writeDataToPedometer(YHService.YH_SERVICE,
								YHService.YH_SEND_UUID,
								1);
				System.out.println("TransmitData.SET_TIME=1");
			}

			// Sent after command 1: byte 0 is 0x37, and byte 1 is 0x00 in USA mode and 0x01
			// otherwise, the same pairs the unit spinner sends.
			byte[] b = new byte[16];
			b[0] = 0x37;
			if (YHApplication.isUSA) {
				b[1] = 0x00;
				System.out.println("选择USA的情况下设置时间");
			} else {
				b[1] = 0x01;
				System.out.println("选择24小时的情况下设置时间");
			}

			// crc starts as b[0] + b[1], and the loop adds b[2] through b[15]. Because b[15] is
			// still zero, the result is the sum of bytes 0 to 14, for example 0x37 + 0x01 = 0x38.
			int crc = b[0];
			crc = crc + b[1];
			System.out.println("这是在settingView中b[0]" + b[0]);

			for (int i = 0; i < b.length - 2; i++) {
				crc = crc + b[i + 2];
			}
			crc = crc & 0xff;
			b[15] = (byte) crc;

			if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
				YHApplication.getInstance().mService.mBleController
						.writeDataToPedometer(YHService.YH_SERVICE,
								YHService.YH_SEND_UUID,b);
			} else {
				// The toast appears only when isBluetoothConnection is false. A live connection
				// with a null service sends nothing and shows nothing.
				if (!YHApplication.isBluetoothConnection) {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.home_page_blutooth_dialog), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.setting_pedometer_get_id:
			// 设置设备的蓝牙设备名称
			setIdEt = (EditText) findViewById(R.id.setting_pedometer_set_id);
			Log.d("=====",
					"setting_pedometer   = " + setIdEt.getText().toString()
							+ "      "
							+ getWordCount(setIdEt.getText().toString()));
			// getWordCount weighs characters above code point 255 as two, so a name is accepted
			// only when its weight is 1 to 14. Fourteen ASCII letters pass, but eight Chinese
			// characters (weight 16) do not.
			if (getWordCount(setIdEt.getText().toString()) > 14
					|| "".equals(setIdEt.getText().toString())
					|| (getWordCount(setIdEt.getText().toString()) == 0)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.set_IDValue), Toast.LENGTH_LONG)
						.show();
			} else {
				// The array is sized by weight but filled per char, so wide characters leave
				// trailing zero chars. For example, "Ab中" weighs 4 and fills only indexes 0 to 2.
				TransmitData.deviceId = new char[getWordCount(setIdEt.getText()
						.toString())];
				for (int i = 0; i < setIdEt.getText().toString().length(); i++) {
					TransmitData.deviceId[i] = setIdEt.getText().toString()
							.charAt(i);
				}
				if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
					YHApplication
							.getInstance()
							.mService
							.mBleController
							.writeDataToPedometer(YHService.YH_SERVICE,
									YHService.YH_SEND_UUID,
									61);
				}
			}

			break;
		case R.id.set_daily_goald:
			// Returns early only when the service is null and the link is down at the same time.
			// Any other state continues, and the final write below still needs both.
			if (YHApplication.getInstance().mService == null && !YHApplication.isBluetoothConnection) {
				return; // 蓝牙没有链接的处理
			}

			SharedPreferences user = mContext.getSharedPreferences(
					"USERS_INFO", Context.MODE_PRIVATE);

			// Steps is the fallback kind: it is used whenever neither the calories flag nor the
			// distance flag is set. An empty goal, as when no kind was ever chosen, sets nothing.
			if ("".equals(goaldEt.getText().toString().trim())) {
				return;
			}
			// The trimmed text is parsed with Integer.valueOf, so the goal must be whole-number
			// text; it is kept in the static TransmitData.setDataGoald before the frame is built.
			TransmitData.setDataGoald = Integer.valueOf(goaldEt.getText()
					.toString().trim());

			setStepsGoald();

			// Goal frame: byte 0 is 0x0B, byte 1 is the kind (0 steps, 1 distance, 2 calories),
			// bytes 2 to 5 hold the value big-endian via getByteNum, and byte 15 is the checksum.
			byte[] num = new byte[16];
			num[0] = 0x0B;
			crc = 0;
			crc = (crc + num[0]);

			if (YHApplication.isSportCalories) {
				YHApplication.sportCalories = goaldEt.getText().toString();
				int sportCalories = Integer
						.parseInt(YHApplication.sportCalories.trim());
				num[1] = 0x02;
				getByteNum(num, sportCalories);
				user.edit()
						.putString("sport_calories", YHApplication.sportCalories)
						.commit();
			} else if (YHApplication.isSportDistance) {
				YHApplication.sportDistance = goaldEt.getText().toString();

				// Distance is multiplied by 100 and, in USA mode, divided by 0.621 and truncated.
				// A goal of 5 gives 500, or 805 in USA mode, which getByteNum writes as bytes 3
				// and 37.
				int distance = Integer.parseInt(YHApplication.sportDistance
						.trim()) * 100;
				num[1] = 1;
				if (YHApplication.isUSA) {
					int distan = (int) (distance / 0.621);
					getByteNum(num, distan);
				} else {
					getByteNum(num, distance);
				}

				user.edit()
						.putString("sport_distance", YHApplication.sportDistance)
						.commit();
			} else {
				YHApplication.sportStep = goaldEt.getText().toString();

				int stepValue = Integer.parseInt(YHApplication.sportStep
						.trim());
				num[1] = 0x00;
				getByteNum(num, stepValue);
				user.edit().putString("sport_step", YHApplication.sportStep)
				.commit();
			}

			// The three kind flags are saved as the strings "true" or "false", next to the value
			// saved above. Each commit is a separate synchronous write.
			user.edit()
					.putString("sport_type_Calories",
							YHApplication.isSportCalories + "").commit();
			user.edit()
					.putString("sport_type_Distance",
							YHApplication.isSportDistance + "").commit();
			user.edit()
					.putString("sport_type_Steps", YHApplication.isSportSteps + "")
					.commit();

			// i runs from 0 to 14, so bytes 1 to 15 are added while byte 15 is still zero. For
			// 10000 steps: 0x0B + 39 + 16 = 66, so byte 15 becomes 0x42.
			for (int i = 0; i < 15; i++) {
				crc = crc + num[i + 1];
			}
			crc = crc & 0xff;

			num[15] = (byte) crc;

			if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
				YHApplication.getInstance().mService.mBleController
						.writeDataToPedometer(YHService.YH_SERVICE,
								YHService.YH_SEND_UUID, num);
			}

			break;
		case R.id.set_calories_value_btn:

			setCaloriesBtn.setBackground(getResources().getDrawable(
					R.drawable.calories_tv_pressd));
			setStepsBtn.setBackground(getResources().getDrawable(
					R.drawable.steps_tv_nomal));
			setDistanceBtn.setBackground(getResources().getDrawable(
					R.drawable.distance_tv_nonal));

			setType_tv.setText(getResources().getString(
					R.string.calories_unit));

			// Exactly one kind flag is left true. set_daily_goald reads them calories first, then
			// distance, and otherwise steps.
			YHApplication.isSportCalories = true;
			YHApplication.isSportSteps = false;
			YHApplication.isSportDistance = false;

			// Shows the last saved value of this kind, or "0" when none is stored.
			if (!"".equals(YHApplication.sportCalories)) {
				System.out.println("YHApplication.sportCalories="
						+ YHApplication.sportCalories);
				goaldEt.setText(YHApplication.sportCalories);

			} else {
				goaldEt.setText("0");
			}

			break;
		case R.id.set_distance_value_btn:
			setDistanceBtn.setBackground(getResources().getDrawable(
					R.drawable.diatance_tv_pressd));
			setStepsBtn.setBackground(getResources().getDrawable(
					R.drawable.steps_tv_nomal));
			setCaloriesBtn.setBackground(getResources().getDrawable(
					R.drawable.calories_tv_nomal));

			// Only the label changes with the unit here; the number is scaled only when
			// set_daily_goald builds the frame.
			if (YHApplication.isUSA) {
				setType_tv.setText(getResources().getString(
						R.string.settingView_unit_miles));
			} else {
				setType_tv.setText(getResources().getString(
						R.string.distance_unit));
			}

			YHApplication.isSportDistance = true;
			YHApplication.isSportCalories = false;
			YHApplication.isSportSteps = false;

			if (!"".equals(YHApplication.sportDistance)) {
				System.out.println("YHApplication.sportDistance="
						+ YHApplication.sportDistance);
				goaldEt.setText(YHApplication.sportDistance);

			} else {
				goaldEt.setText("0");
			}
			break;
		case R.id.set_steps_value_btn:
			setStepsBtn.setBackground(getResources().getDrawable(
					R.drawable.steps_tv_pressd));
			setDistanceBtn.setBackground(getResources().getDrawable(
					R.drawable.distance_tv_nonal));
			setCaloriesBtn.setBackground(getResources().getDrawable(
					R.drawable.calories_tv_nomal));

			setType_tv.setText(getResources().getString(
					R.string.steps_unit));

			YHApplication.isSportSteps = true;
			YHApplication.isSportDistance = false;
			YHApplication.isSportCalories = false;

			if (!"".equals(YHApplication.sportStep)) {
				System.out.println("YHApplication.sportStep="
						+ YHApplication.sportStep);
				goaldEt.setText(YHApplication.sportStep);

			} else {
				goaldEt.setText("0");
			}

			break;
		}
	}

	/**
	 * 把数值按字节写入num[2]到num[5]
	 */
	public void getByteNum(byte[] num, int n) {
		// Writes n big-endian into num[2..5]: num[2] is always 0, and the low three bytes of n go
		// into num[3], num[4] and num[5]. Each branch zeroes the bytes above the value and
		// rebuilds each byte from its two base-16 digits, which gives the byte value back
		// unchanged.
		double d = n;
		// Up to 255, only num[5] carries the value. For example, 200 splits into digits 8 and 12
		// and is rebuilt as 12 * 16 + 8 = 200. Zero skips the loop and writes 0.
		if (d <= 255) {// 转换为16进制显示
			num[2] = 0x00;
			num[3] = 0x00;
			num[4] = 0x00;

			int c[] = new int[2];
			int k = 0;
			int i = n;
			while (i != 0) {
				c[k] = i % 16;
				i = i / 16;
				k++;
			}
			int a = c[1] * 16 + c[0];

			num[5] = (byte) a;

		} else if (d > 255 && d <= 65535) {
			// From 256 to 65535, num[4] gets n / 256 and num[5] gets n % 256. For example, 10000
			// gives 39 and 16, since 39 * 256 + 16 = 10000.
			num[2] = 0x00;
			num[3] = 0x00;

			int c1[] = new int[2];
			int c2[] = new int[2];
			int k1 = 0;
			int k2 = 0;

			int i = n / 256;
			while (i != 0) {
				c1[k1] = i % 16;
				i = i / 16;
				k1++;
			}
			int b = c1[1] * 16 + c1[0];
			num[4] = (byte) b;

			i = n % 256;
			while (i != 0) {
				c2[k2] = i % 16;
				i = i / 16;
				k2++;
			}

			int r = c2[1] * 16 + c2[0];
			num[5] = (byte) r;

		} else {// 65536
			// Above 65535, num[3], num[4] and num[5] take n / 65536, (n % 65536) / 256 and n %
			// 256. For example, 70000 gives 1, 17 and 112.
			num[2] = 0x00;

			long c1[] = new long[6];
			long c2[] = new long[2];
			long c3[] = new long[2];
			long k1 = 0;
			long k2 = 0;
			long k3 = 0;

			long i = n / 65536;
			while (i != 0) {
				c1[(int) k1] = i % 16;
				i = i / 16;
				k1++;
			}
			long a = c1[1] * 16 + c1[0];
			num[3] = (byte) a;

			i = n % 65536 / 256;
			while (i != 0) {
				c2[(int) k2] = i % 16;
				i = i / 16;
				k2++;
			}
			long bb = c2[1] * 16 + c2[0];
			num[4] = (byte) bb;

			i = n % 65536 % 256;
			while (i != 0) {
				c3[(int) k3] = i % 16;
				i = i / 16;
				k3++;
			}
			long c = c3[1] * 16 + c3[0];
			num[5] = (byte) c;
		}
	}

	/**
	 * Weighs a string for the device-name limit: each char whose code point is 0 to 255 counts 1,
	 * and any other counts 2. "Ab中" weighs 4, and an empty string weighs 0.
	 */
	private int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {

			// codePointAt reads at every char index, so a character outside the basic plane is
			// seen at both of its chars and weighs 4.
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 2;

		}
		return length;
	}

	/**
	 * Posts a USA clock tick about once a second while isStop is true and the screen lives.
	 */
	class TimeThread extends Thread {
		@Override
		public void run() {
			// The flag is read after each one-second sleep. When the spinner flips isStop and
			// interrupts this thread, the caught interrupt ends the sleep early and the loop exits
			// on its next check. The loop also stops once the Activity is destroyed.
			while (isStop && !((Activity) mContext).isDestroyed()) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = msgKey1;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts an EU/ASIA clock tick about once a second while isStop is false and the screen lives.
	 */
	class TimeThread2 extends Thread {
		@Override
		public void run() {
			// Same loop with the flag inverted: it keeps running only while isStop is false.
			while (!isStop && !((Activity) mContext).isDestroyed()) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = msgKey2;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs this view, normally the UI thread. Ticks
	 * from both clock threads therefore update timeEt there rather than on the clock threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long sysTime = System.currentTimeMillis();
			CharSequence sysTimeStr = null;
			switch (msg.what) {
			case msgKey1:
				// Month comes before day for the USA tick and day before month for the EU/ASIA
				// tick; both use a 24-hour clock (HH).
				sysTimeStr = DateFormat.format("MM-dd-yyyy  HH:mm:ss", sysTime);
				timeEt.setText(sysTimeStr);
				break;
			case msgKey2:
				sysTimeStr = DateFormat.format("dd-MM-yyyy  HH:mm:ss", sysTime);
				timeEt.setText(sysTimeStr);
				break;
			default:
				break;
			}
		};
	};

}
