/*
 * Runs the pedometer home screen: it starts and binds the Bluetooth service, registers a bond and
 * adapter state receiver, and wires four buttons (settings, connect, start/stop, sync). State is
 * shared through static fields on YHApplication (mState, mDevice, the service, several layouts and
 * buttons), so other classes can redraw this screen and read its connection state. Connecting uses
 * the device address saved in the "bluetooth_info" preferences, or else lets the user pick one in
 * DeviceListActivity and saves that address in onActivityResult. Sync clears stored rows as
 * needed, works out how many days to request, starts ResolveData's thread, and then polls by timer
 * until the saved date catches up.
 */
package com.RalreVik.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.lib.tools.ResolveData;
import com.RalreVik.lib.tools.SaveDataBase;
import com.RalreVik.lib.tools.YHApplication;
import com.RalreVik.lib.tools.YHBroadcastReceiver;
import com.RalreVik.lib.tools.YHHandler;
import com.RalreVik.ui.calendar.CalendarUtil;
import com.RalreVik.ui.view.HomeRoundView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页展示的activity
 */
public class HomePageActivity extends Activity implements OnClickListener {

    /**
     * Button fields are kept so forLoadingProgress can publish them to YHApplication and the timer
     * handler can make them clickable again.
     */
    private Button settingBtn;
    private Button searchBt;
    private Button startBtn;
    private Button syncBt;

    private YHHandler mHandler;                    //handler机制

    /**
     * Local start/stop flag for the step counter. It is set together with
     * YHApplication.getInstance().isStart, so the two stay equal.
     */
    private boolean isStart;
    /**
     * Codes compared against YHApplication.mState: 20 means connected and 21 means disconnected.
     * STATE_READY (10) is the state that allows a sync.
     */
    private static final int HRP_PROFILE_CONNECTED = 20;
    private static final int HRP_PROFILE_DISCONNECTED = 21;
    private static final int STATE_OFF = 10;
    private static final int STATE_READY = 10;

    // 蓝牙相关
    private static final String TAG = "HomePageActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private YHBroadcastReceiver deviceStateListener;                                //蓝牙状态监听器
    /**
     * Sync polling timer. timerSync replaces it each round, and both the handler and onDestroy
     * cancel it.
     */
    private Timer mTimer;


    private String action = "com.yhpedometer.lib.bluetooth.yhservice";            //蓝牙服务的action
    private YHService mService = null;                                            //service   提供蓝牙各种操作

    /**
     * The device last picked or reconnected from here; YHApplication.mDevice is set to the same
     * object.
     */
    private BluetoothDevice mDevice = null;                                        //保存选中配对设备的对象
    private BluetoothAdapter mBtAdapter = null;                                    //本机蓝牙适配器

    /**
     * Holds the saved device address read from preferences, not a display name.
     */
    private String bluetooth_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_page);


        // On hardware with no Bluetooth adapter, the activity closes before init runs. onDestroy
        // checks mBtAdapter for that reason before unbinding.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, this.getResources().getString(R.string.bluetooth_useType), Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            init();
        }

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is cast to YHService.LocalBinder, so this works only for the in-process
            // YHService.
            mService = ((YHService.LocalBinder) rawBinder).getService();
            Log.v(TAG, "onServiceConnected mService= " + mService);
            // Hands the activity's handler to the service so service events reach YHHandler.
            mService.setActivityHandler(mHandler);
        }

        public void onServiceDisconnected(ComponentName classname) {
            // After a disconnect mService is null, and the search and start paths then fall back
            // to the copy on YHApplication where they check for it.
            mService = null;
        }
    };

    /**
     * 初始化
     */
    private void init() {
        //关联服务
        Intent bindIntent = new Intent(this, YHService.class);
        // Started and bound through the application context, so the service lives apart from this
        // binding. onDestroy both unbinds and stops it.
        this.getApplicationContext().startService(bindIntent);
        this.getApplicationContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();                          //要监听的intent的过滤器
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);       //配对状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);           //适配器状态改变
        deviceStateListener = new YHBroadcastReceiver();
        // Registered on the application context, so onDestroy must unregister it on that same
        // context.
        this.getApplicationContext().registerReceiver(deviceStateListener, filter);

        // Publishes the data and goal layouts as statics so the start/stop branch can reset them
        // through YHApplication.
        YHApplication.dataLayout = (LinearLayout) findViewById(R.id.home_data_layout);
        RelativeLayout dailyGoaldLayout = (RelativeLayout) findViewById(R.id.daily_goald_layout);
        YHApplication.dataGoaldLayout = dailyGoaldLayout;
        // The goal ring is drawn with both numeric arguments at 0, which is the same state the
        // start/stop branch redraws.
        HomeRoundView roundView = new HomeRoundView(this, null, dailyGoaldLayout, 0, 0);
        dailyGoaldLayout.addView(roundView);

        settingBtn = (Button) findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);

        searchBt = (Button) findViewById(R.id.search_button);
        searchBt.setOnClickListener(this);

        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(this);
        syncBt = (Button) findViewById(R.id.sync_btn);
        syncBt.setOnClickListener(this);
        // The screen always opens in the "not started" state, whatever YHApplication.isStart
        // holds.
        isStart = false;
        startBtn.setText(getResources().getString(R.string.home_start));

        //申请handler机制，创建监听器
        mHandler = new YHHandler(this);

        // When the app-wide state is already disconnected (21), the connect button label is set
        // from R.string.connected at once.
        if (YHApplication.mState == HRP_PROFILE_DISCONNECTED) {
            searchBt.setText(this.getResources().getString(R.string.connected));
        }

        // Exposes the connect button so other code can change its label when the connection state
        // changes.
        YHApplication.connectBt = searchBt;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn:
                startActivity(new Intent(HomePageActivity.this, SettingActivity.class));
                break;
            case R.id.search_button:
                // While YHApplication.isCloseBT is true, the connect button does nothing.
                if (!YHApplication.isCloseBT) {
                    if (!mBtAdapter.isEnabled()) {
                        Log.i(TAG, "onClick - BT not enabled yet");
                        // Bluetooth is off, so the system enable dialog is shown; its answer
                        // arrives in onActivityResult as REQUEST_ENABLE_BT.
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    } else {
                        //判断设备是否已连接
                        if (YHApplication.mState != STATE_READY && YHApplication.mState != HRP_PROFILE_CONNECTED) {
                            // Of the states other than 10 and 20, only 21 (disconnected) starts a
                            // connect; any other value falls through with no action.
                            if (YHApplication.mState == HRP_PROFILE_DISCONNECTED) {
                                SharedPreferences share = getSharedPreferences("bluetooth_info", Activity.MODE_PRIVATE);
                                bluetooth_name = share.getString("bluetooth_device", "");
                                // An address is used only if it is neither empty nor the literal
                                // text "null".
                                if (!("").equals(bluetooth_name) && !("null").equals(bluetooth_name)) {
                                    // Get the BLuetoothDevice object 
                                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

                                    BluetoothDevice device = btAdapter.getRemoteDevice(bluetooth_name);
                                    //connect with the device 
                                    if (device != null) {
                                        // Copies this activity's service into the application
                                        // singleton when that is still unset, so other code can
                                        // reach it.
                                        if (YHApplication.getInstance().mService == null) {
                                            YHApplication.getInstance().mService = mService;
                                        }
                                        // Reconnects straight to the saved address without going
                                        // through device selection. The second argument is false,
                                        // as in onActivityResult.
                                        mService.mBleController.connect(device, false);
                                        mService.setActivityHandler(mHandler);
                                        YHApplication.mDevice = device;
                                        mDevice = device;
                                    }
                                } else {
                                    // No saved address, so the user picks a device; the choice is
                                    // saved in onActivityResult.
                                    Intent newIntent = new Intent(this, DeviceListActivity.class);
                                    startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
                                }


                                // Clears SettingActivity.isConnection on every connect attempt
                                // from the disconnected state.
                                SettingActivity.isConnection = false;
                            }
                        } else {
                            //获取本地保存的设备信息
                            SharedPreferences share = getSharedPreferences("bluetooth_info", Activity.MODE_PRIVATE);
                            bluetooth_name = share.getString("bluetooth_device", "");
                            // Already ready or connected (10 or 20): this branch disconnects
                            // instead.
                            if (!("").equals(bluetooth_name) && !("null").equals(bluetooth_name)) {
                                // Get the BLuetoothDevice object 
                                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

                                BluetoothDevice device = btAdapter.getRemoteDevice(bluetooth_name);
                                //disconnect from the device
                                if (device != null) {
                                    YHApplication.mDevice = device;
                                    // Falls back to the application's copy of the service when the
                                    // activity's own binding is not set.
                                    if (mService == null) {
                                        mService = YHApplication.getInstance().mService;
                                    }
                                    // Notifications on the send characteristic are turned off
                                    // before the link is dropped.
                                    mService.mBleController.disableNotification(YHService.YH_SERVICE, YHService.YH_SEND_UUID, YHApplication.mDevice);
                                    mService.mBleController.disconnect(YHApplication.mDevice);
                                    searchBt.setText(this.getResources().getString(R.string.connected));
                                    // Only this path, with a saved address, marks mState as
                                    // disconnected (21). The path below only sets isDisconn.
                                    YHApplication.mState = HRP_PROFILE_DISCONNECTED;
                                    YHApplication.isDisconn = true;
                                }
                            } else {
                                mService.mBleController.disableNotification(YHService.YH_SERVICE, YHService.YH_SEND_UUID, YHApplication.mDevice);
                                mService.mBleController.disconnect(YHApplication.mDevice);
                                searchBt.setText(this.getResources().getString(R.string.connected));
                                YHApplication.isDisconn = true;
                            }


                        }
                    }
                }
                break;
            case R.id.start_btn:
                // Start and stop both require YHApplication.isBluetoothConnection; otherwise a
                // toast is shown.
                if (YHApplication.isBluetoothConnection) {
                    if (isStart) {
                        startBtn.setText(getResources().getString(R.string.home_start));
                        if (YHApplication.getInstance().mService != null) {
                            //停止发送数据
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 0xa);//停止
                        }
                        isStart = false;
                        YHApplication.getInstance().isStart = false;
                        if (YHApplication.dataGoaldLayout != null) {
                            // Resets the display by adding a new ring view on top of the goal
                            // layout and zeroing the step, calorie, distance and time fields. This
                            // assumes dataLayout was set in init together with dataGoaldLayout.
                            HomeRoundView roundView1 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 0, 0);
                            YHApplication.dataGoaldLayout.addView(roundView1);
                            TextView textStep = (TextView) YHApplication.dataLayout.findViewById(R.id.textView2);
                            TextView textCalori = (TextView) YHApplication.dataLayout.findViewById(R.id.textView4);
                            TextView textDistance = (TextView) YHApplication.dataLayout.findViewById(R.id.textView6);
                            TextView textTime = (TextView) YHApplication.dataLayout.findViewById(R.id.textView8);
                            textStep.setText("0");
                            textCalori.setText("0");
                            textDistance.setText("0");
                            textTime.setText("00:00");
                        }

                    } else {
                        startBtn.setText(this.getResources().getString(R.string.home_stop));
                        if (YHApplication.dataGoaldLayout != null) {
                            HomeRoundView roundView1 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 0, 0);
                            YHApplication.dataGoaldLayout.addView(roundView1);
                            TextView textStep = (TextView) YHApplication.dataLayout.findViewById(R.id.textView2);
                            TextView textCalori = (TextView) YHApplication.dataLayout.findViewById(R.id.textView4);
                            TextView textDistance = (TextView) YHApplication.dataLayout.findViewById(R.id.textView6);
                            TextView textTime = (TextView) YHApplication.dataLayout.findViewById(R.id.textView8);
                            textStep.setText("0");
                            textCalori.setText("0");
                            textDistance.setText("0");
                            textTime.setText("00:00");
                        }
                        if (YHApplication.getInstance().mService != null) {
                            //开始记步
                            byte[] num = new byte[16];
                            // Builds a 16-byte start frame: byte 0 is the command, bytes 1 to 14
                            // are zero, and byte 15 is the low byte of the sum. The loop adds
                            // num[1]..num[15] to num[0] while num[15] is still 0, so u_sum = 0x48
                            // and byte 15 becomes 0x48.
                            num[0] = 0x48;
                            int u_sum = num[0];
                            for (int i = 0; i < num.length - 1; i++) {
                                u_sum += num[i + 1];
                            }
                            num[15] = (byte) (u_sum & 0xff);

                            try {
                                // Waits 200 ms on the calling thread before the start frame is
                                // written.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.e("=====", "指令开始");
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, num);
                        }
                        isStart = true;

                        YHApplication.getInstance().isStart = true;
                    }
                } else {                                                                                                    //蓝牙未连接
                    Toast.makeText(this, getResources().getString(R.string.home_page_blutooth_dialog), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.sync_btn:
                // Sync runs only while connected and mState equals STATE_READY (10).
                if (YHApplication.isBluetoothConnection && YHApplication.mState == STATE_READY) {                                        //蓝牙连接
                    // The timer is scheduled before the progress layout is shown. The handler is
                    // what closes that layout later.
                    timerSync();    //定时器事件
                    forLoadingProgress();        //同步数据进度条

                    //检查本地是否有存储的时间
                    SharedPreferences share_time = getSharedPreferences("DateTime", Activity.MODE_PRIVATE);
                    String time = share_time.getString("user_time", "");
                    String str_time = "2013-07-14";

                    // When a previous sync date is stored as yyyy-MM-dd, its three parts select
                    // the rows for that day. Those rows are deleted so the day is synced again,
                    // and counting starts from that date.
                    if (!("").equals(time)) {
                        //删除该日期的数据库数据
                        str_time = time;
                        String[] sp = time.split("-");
                        SQLiteDatabase db = new SaveDataBase.SaveDataBaseHelp(HomePageActivity.this).getWritableDatabase();
                        db.delete("db_pedometer_info", "pedometer_year =? AND pedometer_month =? AND pedometer_day =? ", new String[]{sp[0], sp[1], sp[2]});
                        db.close();
                    }
                    // If the device remembered in BaseViewActivity differs from the saved address,
                    // all stored rows are wiped. The start date then goes back to the fixed
                    // default, so the full capped range is requested.
                    if (!("").equals(BaseViewActivity.bluetoothName)) {
                        SharedPreferences share = getSharedPreferences("bluetooth_info", Activity.MODE_PRIVATE);

                        bluetooth_name = share.getString("bluetooth_device", "");
                        if (!(BaseViewActivity.bluetoothName).equals(bluetooth_name)) {
                            BaseViewActivity.bluetoothName = bluetooth_name;
                            //删除同步的数据库数据
                            Log.d("======", "BluetoothDevice  不同 设备");
                            SQLiteDatabase db = new SaveDataBase.SaveDataBaseHelp(HomePageActivity.this).getWritableDatabase();
                            db.delete("db_pedometer_info", null, null);
                            db.close();
                            str_time = "2013-07-14";
                        }
                    }

                    //获取本地最后保存的时间的到当前的天数
                    int times = Integer.valueOf(CalendarUtil.getTwoDay(CalendarUtil.getNowTime("yyyy-MM-dd"), str_time));
                    Log.d("======", "start   =======================================" + times + "  SharedPreferences  time  =  " + time);
                    if (times > 0) {
                        //如果天数大于29，则默认最多同步29天
                        if (times >= 30) {
                            times = 29;
                        }

                        YHApplication.isSync = true;
                        //通过同步天数判断向硬件请求同步几天的数据
                        YHApplication.saveDataTimes = times;
                        // Both branches start the same sync command; they differ only in
                        // YHApplication.saveDataTimes.
                        ResolveData.syncDataThread((byte) 67);
                        return;
                    } else {
                        times = 0;
                        YHApplication.saveDataTimes = times;
                        YHApplication.isSync = true;
                        ResolveData.syncDataThread((byte) 67);
                    }
                } else {                                                                                                    //蓝牙未连接
                    Toast.makeText(this, getResources().getString(R.string.home_page_blutooth_dialog), Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 同步数据时同步的进度条
     */
    private void forLoadingProgress() {
        RelativeLayout loadpbLayout = (RelativeLayout) findViewById(R.id.ll_con_pb);
        // Hands the progress layout and the three buttons to YHApplication, which shows the
        // progress view.
        YHApplication.homeProgressLayout = loadpbLayout;
        YHApplication.bt1 = startBtn;
        YHApplication.bt2 = settingBtn;
        YHApplication.bt3 = syncBt;
        YHApplication.showLoadingProgress();
    }


    //定时器
    private void timerSync() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // Reads the last saved sync date, using the fixed default when none is stored, and
                // counts the days from it to today.
                String date = SaveDataBase.getSaveDate(HomePageActivity.this, "date", "2013-07-14");
                int times = Integer.valueOf(CalendarUtil.getTwoDay(CalendarUtil.getNowTime("yyyy-MM-dd"), date));
                // A gap of 0 or 1 day counts as caught up (what = 1); anything more asks the
                // handler to keep waiting (what = 2).
                if (times == 1 || times == 0) {
                    message.what = 1;
                } else {
                    message.what = 2;
                }
                // The task runs on the Timer's thread, so the result goes through the main-thread
                // handler before any view is touched.
                handler.sendMessage(message);
            }
        };
        // Each check runs once, 115 seconds after scheduling. Further checks come only from the
        // handler calling timerSync again.
        mTimer.schedule(timerTask, 115000);

    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // On a caught-up result the timer is dropped and the start and setting buttons are
            // re-enabled; otherwise a fresh timer is started, and ResolveData's own thread asks
            // the band again.
            if (msg.what == 1 || msg.what == 0) {
                // The finished timer is cancelled first in both branches, so at most one polling
                // timer is active.
                mTimer.cancel();
                startBtn.setClickable(true);
                settingBtn.setClickable(true);
                YHApplication.closeLoadingProgress();
            } else {
                mTimer.cancel();
                timerSync();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The distance unit label is refreshed on every resume, so a change made in settings shows
        // on return. Miles are used when YHApplication.isUSA is set.
        if (YHApplication.isUSA) {
            TextView distance_tv = (TextView) findViewById(R.id.textView7);
            distance_tv.setText(this.getResources().getString(R.string.settingView_unit_miles));
        } else {
            TextView distance_tv = (TextView) findViewById(R.id.textView7);
            distance_tv.setText(this.getResources().getString(R.string.distance_unit));
        }
    }

    @Override
    protected void onDestroy() {
        //解绑蓝牙服务
        // init bound it only when there is an adapter.
        if (mBtAdapter != null) {
            // The binding is released on the application context, the same context bindService
            // used in init.
            this.getApplicationContext().unbindService(mServiceConnection);
        }
        // A sync that is still running stops checking.
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {//取消监听器
            this.getApplicationContext().unregisterReceiver(deviceStateListener);
        } catch (Exception ignore) {
        }
        //停止service
        this.getApplicationContext().stopService(new Intent(this, YHService.class));

        super.onDestroy();
    }

    /**
     * 配对设备的界面返回，或者用户开启蓝牙时返回事件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                if (resultCode == Activity.RESULT_OK && data != null) {                    //当选择设备时用户点击连接返回
                    // The picker returns the chosen device's address in the EXTRA_DEVICE extra,
                    // and getRemoteDevice turns it back into a device object.
                    String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);// 获取蓝牙设备地址
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress); // 实例化蓝牙设备

                    Log.v(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);
                    // Uses mService directly, so it relies on the service already being bound by
                    // the time the picker returns.
                    mService.mBleController.connect(mDevice, false); //连接设备
                    YHApplication.isFirstConn = true;

                    //保存连接设备地址到本地
                    SharedPreferences share = getSharedPreferences("bluetooth_info", Activity.MODE_PRIVATE);
                    // Saving the address lets the next connect press reconnect at once through the
                    // saved-address path.
                    share.edit().putString("bluetooth_device", mDevice.getAddress()).commit();
                    YHApplication.mDevice = mDevice;
                    YHApplication.connectBt = searchBt;
                    // Shares the connect button, device and service with the rest of the app for
                    // later status updates and disconnects.
                    YHApplication.getInstance().mService = mService;
                }
                break;
            case REQUEST_ENABLE_BT:                                        //请求开启蓝牙的返回
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, this.getResources().getString(R.string.bluetooth_TypeOpen), Toast.LENGTH_SHORT).show();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, this.getResources().getString(R.string.bluetooth_NotOpen), Toast.LENGTH_SHORT).show();
                    // The home screen closes if the user declines to turn Bluetooth on.
                    finish();
                }
                break;
            default:
                Log.e(TAG, "wrong requst Code");
                break;
        }
    }
}
