/*
 * Turns numbered Bluetooth pedometer messages into app-wide state, home and settings screen
 * updates, and further commands sent to the device. Each case reads its input from the Message's
 * Bundle and shares state through static fields of YHApplication (connection state, current
 * device, one-shot flags, goal settings, layouts) and this class's own static flags. Most UI work
 * is wrapped in a Runnable posted back to this same handler, so it runs after the current message
 * has been handled. Commands sent back are 16-byte frames with a code in byte 0 and a checksum in
 * byte 15. The reconnects under codes 1, 2 and 21 use the address saved under bluetooth_device in
 * the bluetooth_info preferences.
 */
package com.RalreVik.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RalreVik.R;
import com.RalreVik.lib.bluetooth.TransmitData;
import com.RalreVik.lib.bluetooth.YHService;
import com.RalreVik.ui.activity.SettingActivity;
import com.RalreVik.ui.view.HomeRoundView;
import com.RalreVik.ui.view.RoundView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The constructor calls Handler's no-argument constructor, which binds this handler to the Looper
 * of the thread that creates it, so every case and every posted Runnable runs on that one thread,
 * one at a time.
 */
public class YHHandler extends Handler{

	/**
	 * Used only to load resources and SharedPreferences.
	 */
	private Context context;  
    /**
     * Holds the most recent goal-ring view created; each progress draw reassigns it, while the
     * views themselves stay in dataGoaldLayout.
     */
    private RoundView view;
	public static int clean_data = 0,index=0;
	/**
	 * Read by code 17, which sets it back to false once a clear command has been queued.
	 */
	public static boolean clean_data_success = false;
	/**
	 * Nothing in this class assigns these layouts; codes 7 and 8 look up their input fields in
	 * them.
	 */
	public static LinearLayout mGoaldLinearLayout;
	public static LinearLayout mUserInfoLinearLayout;
	
	private static final String TAG = "YHHandler";
	
	/**
	 * The context supplies toast texts and the bluetooth_info and DateTime preferences.
	 */
	public  YHHandler(Context context){  
        this.context = context;  
  
	}  

	@Override
	public void handleMessage(Message msg) {
		// Handler's base handleMessage does nothing, so this call does not affect the dispatch
		// below.
		super.handleMessage(msg);
		switch(msg.what) {
	    // Connect: records the device, then either reconnects to the saved device on the first
	    // connection or relabels the connect button, and sends a start command while isStart is
	    // set.
	    case 1://HRP_CONNECT_MSG 连接成功
		    System.out.println("YHService.HRP_CONNECT_MSG============================");
	    	Bundle mData=msg.getData();
	    	// The bundle carries the address as a String under the EXTRA_DEVICE key, not as a
	    	// parcelable device; getRemoteDevice builds a BluetoothDevice from that address.
	    	String mAddress = mData.getString(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
	    	BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	    	final BluetoothDevice mDevice = mBtAdapter.getRemoteDevice(mAddress);
	    	if(mDevice!=null){
	    		YHApplication.mDevice=mDevice;
	    	}
	    	Log.d(TAG, "mHandler.HRP_CONNECT_MSG");
	    	// This Runnable is queued behind the current message, so it runs only after the 200 ms
	    	// sleep and the start command below have finished.
	    	post(new Runnable(){
		        public void run(){
		        	YHApplication.mState = 20; 
		        	System.out.println("连接成功=====================");
		        	// isFirstConn is one-shot: it is cleared here, so later connect messages take
		        	// the else branch.
		        	if(YHApplication.isFirstConn){
		        		YHApplication.isFirstConn = false;
		        		System.out.println("YHApplication.isFirstConn============================");
		        		SharedPreferences mBtDevices=context.getSharedPreferences("bluetooth_info",Context.MODE_PRIVATE);
		    			String bluetooth_name = mBtDevices.getString("bluetooth_device", "");
		    			// An empty value, or the literal text null, means no device is saved, and
		    			// no reconnect is tried.
		    			if(!"".equals(bluetooth_name)&&!"null".equals(bluetooth_name)){
		    				BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		    				BluetoothDevice bluetooth_dev = mBtAdapter.getRemoteDevice(bluetooth_name);
		    				// The service and its BLE controller must both exist; if either is
		    				// missing, the saved device is skipped without notice.
		    				if(bluetooth_dev!=null&&YHApplication.getInstance().mService != null&&YHApplication.getInstance().mService.mBleController != null){
		    					YHApplication.getInstance().mService.mBleController.connect(bluetooth_dev, false);
		    					System.out.println("断开重连==============================");
		    					YHApplication.mDevice=bluetooth_dev;
		    				}
		    			}
		        	}else {
		    			YHApplication.connectBt.setText(context.getResources()
		    						.getString(R.string.bluetooth_disconnected));
		    		}
		        }
		    });
	    
	    	if(YHApplication.isStart){
				if(YHApplication.getInstance().mService != null){
						// Every command here uses this layout. The loop adds bytes 1 to 15 onto
						// byte 0, and byte 15 is still 0 at that point, so the checksum is the
						// wrapped byte sum of bytes 0 to 14. Only byte 0 is set here, so byte 15
						// ends up equal to it.
						byte[] num=new byte[16];
						num[0]=0x48;
						byte cha=num[0];
						for(int i=0;i<(num.length-1);i++){
							cha=(byte) (cha+num[i+1]);
						}
						// Masking and then casting back keeps the same 8 bits; a sum past 255 has
						// already wrapped in the loop, so 0x2e plus 0xe0 gives 0x0e.
						num[15]=(byte) (cha&0xff);
						try {
							// Blocks this handler's thread for 200 ms, so other messages and
							// posted Runnables on this looper also wait. An interrupt only prints
							// the trace, and the write still happens.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	        			Log.e("=====", "指令开始");
						YHApplication.getInstance().mService.mBleController
								.writeDataToPedometer(YHService.YH_SERVICE,YHService.YH_SEND_UUID, num);
					}}
	        	
		    break; 
		   // Disconnect: in a posted Runnable, sets mState to 21, then either reports a failed
		   // connection or reconnects to the saved device, and finally relabels the connect
		   // button.
		   case 2://HRP_DISCONNECT_MSG 连接断开
		    Log.d(TAG, "mHandler.HRP_DISCONNECT_MSG");
		    System.out.println("mHandler.HRP_DISCONNECT_MSG=======================");
		    post(new Runnable(){

				@Override
				public void run() {
					YHApplication.mState = 21; 
					// isDisconn is one-shot, like isFirstConn; while it is set, this disconnect
					// ends the loading progress and tries no reconnect.
					if(YHApplication.isDisconn){
						YHApplication.isDisconn = false;
						Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_connectionfail), Toast.LENGTH_SHORT).show();
						YHApplication.closeLoadingProgress();
		        		// Any exception from stopping the sync thread is printed and ignored, so
		        		// the rest of the Runnable still runs.
		        		try {
							ResolveData.syncThreadStop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else if(!YHApplication.isCloseBT){
						System.out.println("蓝牙断开重连=========================================");
						SharedPreferences mBtDevices=context.getSharedPreferences("bluetooth_info",Context.MODE_PRIVATE);
						String bluetooth_name = mBtDevices.getString("bluetooth_device", "");
						if(!"".equals(bluetooth_name)&&!"null".equals(bluetooth_name)){
							BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			    			BluetoothDevice bluetooth_dev = mBtAdapter.getRemoteDevice(bluetooth_name);
			    			if(bluetooth_dev!=null&&YHApplication.getInstance().mService != null&&YHApplication.getInstance().mService.mBleController != null){
			    					YHApplication.getInstance().mService.mBleController.connect(bluetooth_dev, false);
			    					YHApplication.mDevice=bluetooth_dev;
			    			}
						}
						
					}
					// Runs after either branch and is skipped only when no connect button is
					// registered.
					if(YHApplication.connectBt!=null){
						YHApplication.connectBt.setText(context.getResources()
						.getString(R.string.connected));
					}
				}
			});
		    
		    break;   
		   // Ready: sets mState to 10, shows a one-shot toast while isConn is set, and records a
		   // device address it has not seen before.
		   case 3://HRP_READY_MSG
			   Log.d(TAG, "mHandler.HRP_READY_MSG");
			   post(new Runnable(){
					public void run(){
					YHApplication.mState = 10; 
					if(YHApplication.isConn){
						YHApplication.isConn = false;
						Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.already_connected), Toast.LENGTH_SHORT).show();
						System.out.println("YHApplication.isConn = false");
					}
				     if(YHApplication.mDevice!=null){
					     String device=YHApplication.mDevice.getAddress();
						     // The comparison ignores case, so the same address written in other
						     // letter case does not count as new. A new address is saved, becomes
						     // deviceAddrass, and the stored date entry is reset to a fixed value.
						     if(!YHApplication.deviceAddrass.equalsIgnoreCase(device)){
						    	 SaveDataBase.saveUserInfo(YHApplication.getInstance(), "deviceAddrass",device);
						    	 YHApplication.deviceAddrass=device;
						          Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateData), Toast.LENGTH_SHORT).show();
								  SaveDataBase.saveUserInfo(YHApplication.getInstance(), "date","2013-07-14");
								  Log.v("YHHandler", "deviceAddrass == "+device+"  deviceName == "+YHApplication.mDevice.getName());
						     }
				     }
					}
				});
			   break;
		   case 4://HRP_VALUE_MSG 接收到的数据
			   Log.v(TAG, "mHandler.HRP_VALUE_MSG");
			   // HOME_TIMES holds four strings: steps, a calories value and a distance value (both
			   // shown divided by 100), and a duration in seconds. Any other count, and a report
			   // that comes after Stop, is ignored.
			   final ArrayList<String> homeDatas = msg.getData().getStringArrayList("HOME_TIMES");
				   if(homeDatas.size() == 4&&YHApplication.isStart){
					 // An all-zero report matches this empty branch and leaves the screen
					 // untouched.
					 if(Integer.parseInt(homeDatas.get(0))==0&&Integer.parseInt(homeDatas.get(1))==0&&Integer.parseInt(homeDatas.get(2))==0&&Integer.parseInt(homeDatas.get(3))==0 ){
					 }else {
					 	post(new Runnable() {
							@Override
						    public void run() {
								final TextView stepText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView2);
				   				final TextView caloriText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView4);
				   				final TextView distanceText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView6);
				   				final TextView timeText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView8);
				   				// The list is checked again inside the Runnable, which runs after
				   				// handleMessage returns. Each field then has its own try, so a
				   				// value that fails to parse still leaves the other fields updated.
				   				if(homeDatas != null){
				   					if(homeDatas.size() >= 3){
				   					try {
				   						if(homeDatas.size()!=4){return;}
				   					    if(homeDatas.get(0) != null){
				   					    	stepText.setText(homeDatas.get(0)); 
				   					    }
				   				      } catch (Exception e) {
				   				    	Log.e(TAG, e.toString());
				   				      }
				   				try {
				   						if(homeDatas.size()!=4){return;}
			   					    if(homeDatas.get(1) != null){
			   					    	// Calories arrive scaled by 100 and are shown with one
			   					    	// decimal, so 2530 becomes 25.3.
			   					    	DecimalFormat df = new DecimalFormat("#.#");
			   					        caloriText.setText(String.valueOf(df.format(Float.valueOf(homeDatas.get(1))/100)));
			   					    }
				   					 } catch (Exception e) {
					   					Log.e(TAG, e.toString());
					   				 }
				   				try {
				   						if(homeDatas.size()!=4){return;}
			   					    if(homeDatas.get(2) != null){
			   					    	// Dividing by 1000, multiplying back, rounding and then
			   					    	// dividing by 100.00 gives at most two decimals, so 250
			   					    	// shows as 2.5. When isUSA is set, the text is replaced by
			   					    	// value/100 times 0.621 at two decimals, so 1000 shows as
			   					    	// 6.21.
			   					    	distanceText.setText(String.valueOf((Math.round(Float.valueOf(homeDatas.get(2))/1000*1000)/100.00)).trim());
			   					    	if(YHApplication.isUSA){
			   					    		DecimalFormat df = new DecimalFormat("#.##");
			   					    		distanceText.setText(String.valueOf(df.format(Float.valueOf(homeDatas.get(2))/100*0.621)));
			   					    		}
			   					    }
				   					 } catch (Exception e) {
				   					Log.e(TAG, e.toString());
				   				 }
				   				try {
				   						if(homeDatas.size()!=4){return;}
			   					    if(homeDatas.get(3) != null){
			   					    	// Splits the seconds into zero-padded minutes and seconds,
			   					    	// so 125 gives 02:05. Minutes past 99 keep all their
			   					    	// digits, so 6000 gives 100:00.
			   					    	String fen=String.valueOf(Integer.valueOf(homeDatas.get(3))/60);
			   					    	String miao=String.valueOf(Integer.valueOf(homeDatas.get(3))%60);
			   					    	if(fen.length()==1){
			   					    		fen="0"+fen;
			   					    	}
			   					    	if(miao.length()==1){
			   					    		miao="0"+miao;
			   					    	}
			   					        timeText.setText(fen+":"+miao);
			   					    }
				   					 } catch (Exception e) {
				   					Log.e(TAG, e.toString());
				   				 }
			   					
			   					   // Only one goal type is drawn, chosen in this order: calories,
			   					   // then distance, then steps. An empty goal string defaults to
			   					   // 10000 and is written back into YHApplication.
			   					   if(YHApplication.isSportCalories){
			   						   if(homeDatas.size() == 4){
			   							      double num = Double.valueOf(homeDatas.get(1))/100;
			   							      
			   						    	  if("".equals(YHApplication.sportCalories)){
						   						YHApplication.sportCalories = "10000"; 
						   					  }
			   						    	  DecimalFormat df = new DecimalFormat("#");
										      // Percent of goal, rounded by DecimalFormat:
										      // calories of 250000 scale to 2500, and 100 times
										      // 2500 divided by 10000 gives 25.
										      YHApplication.goaldData = Integer.parseInt(df.format(100*num/Integer.parseInt(YHApplication.sportCalories)));
										      
										      // A zero-progress ring is added first, then a
										      // progress ring capped at 100; a percent of 0 adds
										      // only the zero ring. No earlier views are removed
										      // here, so each report adds more views to
										      // dataGoaldLayout.
										      RoundView view2 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout,0,0);
										      YHApplication.dataGoaldLayout.addView(view2);
										      
						   					  if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
						   						  view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
						   						  YHApplication.dataGoaldLayout.addView(view);
						   					  }else if (YHApplication.goaldData > 100) {
						   						view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
						   						YHApplication.dataGoaldLayout.addView(view);
						   					}
			   						   } 
			   						   }else if(YHApplication.isSportDistance){
			   							   
			   							   if(homeDatas.size() == 4){
				   							      double num = Double.valueOf(homeDatas.get(2));
				   							      
				   							      if(YHApplication.isUSA){
				   						    		num = (num/100)*0.621;
				   						    	  }else{
				   						    		num = num/100;
				   						    	  }
				   							      
				   						    	  if("".equals(YHApplication.sportDistance)){
							   						YHApplication.sportDistance = "10000"; 
							   					  }
				   						    	 
				   						    	  // The cast truncates: a distance of 50000 scales to
				   						    	  // 500, which is 5 percent of 10000; with isUSA the
				   						    	  // 0.621 factor gives 310.5, and so 3.
				   						    	  YHApplication.goaldData = (int) (100*num/Integer.parseInt(YHApplication.sportDistance));
				   						    	  
				   						    	  RoundView view2 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout,0,0);
										    	  YHApplication.dataGoaldLayout.addView(view2);
							   					  if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
							   						   view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
							   						   YHApplication.dataGoaldLayout.addView(view);
							   					  }else if (YHApplication.goaldData > 100) {
							   						view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
							   						YHApplication.dataGoaldLayout.addView(view);
							   					  }
			   							   } 
			   						   }else{//计步
			   							   if(homeDatas.size() == 4){
			   								   int steps = Integer.valueOf(homeDatas.get(0));
			   								if("".equals(YHApplication.sportStep)){
				   								YHApplication.sportStep = "10000"; 
				   							}
			   								   // Integer division: 2500 steps against a goal of
			   								   // 10000 gives 25, and 2485 gives 24. The step goal
			   								   // type never adds the zero ring.
			   								   YHApplication.goaldData = (steps*100)/Integer.parseInt(YHApplication.sportStep);
			   								   
											// cursorSteps advances only when steps exceed it by
											// more than 10. That path skips 0; RoundView draws
											// no more than 100 on either path.
											if(steps > (YHApplication.cursorSteps + 10)){
												YHApplication.cursorSteps = steps;
											   if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
												   view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
												   YHApplication.dataGoaldLayout.addView(view);
											   }else if (YHApplication.goaldData > 100) {
													view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
													YHApplication.dataGoaldLayout.addView(view);
											   }
											}else {
												// Reached when steps have not passed cursorSteps by
												// more than 10. With cursorSteps at 2480, a report
												// of 2485 leaves the cursor unchanged and still
												// draws 24.
												view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
												YHApplication.dataGoaldLayout.addView(view);
											}
			   							   } 
			   						   }
			   						
				   					    
				   					}
				   				}
							}
						});
				   
					}	
				}
			   break;
		    // Scan result: stores the address, stops scanning, connects at once, then in a posted
		    // Runnable adds the device to deviceList unless an entry already has the same address.
		    case 5://发现BLE设备
		    		final Bundle mData1 = msg.getData();
		    		final BluetoothDevice device = mData1.getParcelable(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
		    		// NO_FOUND defaults to 0 when the key is absent, and 0 also shows the
		    		// no-devices toast.
		    		final int foundDevice = mData1.getInt("NO_FOUND");
		    		// yhDevice keeps only the address string; mDevice is rebuilt from that address
		    		// before connect is called.
		    		YHApplication.yhDevice = device.getAddress();
		    		Log.v(TAG, "Device == "+YHApplication.yhDevice);
		    		YHApplication.getInstance().mService.mBleController.scan(false);
		    		// mBtAdapter is the local declared under case 1. It is in scope for the whole
		    		// switch but has no value on this path, so it is assigned here before use.
		    		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		    		YHApplication.mDevice = mBtAdapter.getRemoteDevice(device.getAddress());
		    		YHApplication.getInstance().mService.mBleController.connect(YHApplication.mDevice, false);
		    		post(new Runnable(){
		                public void run(){
		                	boolean deviceFound=false;
		                	 // Addresses are matched with case-sensitive equals, unlike the check
		                	 // under code 3, which ignores case.
		                	 for(BluetoothDevice listDev : YHApplication.deviceList)
		                	 {
		                		 if(listDev.getAddress().equals(device.getAddress()))
		                		 {
		                			 deviceFound=true;
		                			 break;
		                		 }
		                	 }
		                	 if(!deviceFound)
		                	 {
		                		 YHApplication.deviceList.add(device);
		                	 }
		                	 if(foundDevice == 0){
		                	 Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.no_ble_devices), Toast.LENGTH_SHORT).show();
		                	 }
		                }
		            });
		    	break;
		    // Sync progress: HOME_GOALD defaults to 0. Values from 101 to 199 end the loading
		    // progress and store today's date, values above 200 only show dateStr, and 200 or
		    // anything up to 100 does nothing; 150 takes the first branch and 250 the second.
		    case 6:
		        Bundle data = msg.getData();
		        final int goaldDatas = data.getInt("HOME_GOALD", 0);
		        post(new Runnable() {
					@Override
					public void run() {
						try {
							if(goaldDatas > 100&&goaldDatas < 200){
								YHApplication.closeLoadingProgress();
								Calendar ca = Calendar.getInstance();
								// The yyyy-MM-dd pattern always splits on '-' into three parts, so
								// st[0] to st[2] are year, month and day. commit writes the
								// preference synchronously.
								SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
								String str = sdf.format(ca.getTime());
								String[] st = str.split("-");
								context.getSharedPreferences("DateTime",
						    			   Context.MODE_PRIVATE).edit().putString("user_time",str).commit();
								Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+st[0]+"."+st[1]+"."+context.getResources().getString(R.string.month)+st[2]+context.getResources().getString(R.string.day), Toast.LENGTH_SHORT).show();
							}else if(goaldDatas > 200){
								Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+YHApplication.dateStr, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
				   		
					}
				});
		    	break;
		    // Goal read back from the device: the first list entry must parse as an integer. It
		    // becomes TransmitData.setDataGoald and, if the goal layout is registered, the
		    // goald_textView text.
		    case 7:
		    	Bundle dataGoald = msg.getData();
		    	final ArrayList<String> dataGoaldArray = dataGoald.getStringArrayList("SETTING_GOALD");
		    	post(new Runnable() {
					@Override
					public void run() {
						if(dataGoaldArray!=null&&dataGoaldArray.get(0)!=null){
							TransmitData.setDataGoald = Integer.valueOf(dataGoaldArray.get(0));
							if(mGoaldLinearLayout!=null){
								EditText et = (EditText) mGoaldLinearLayout.findViewById(R.id.goald_textView);
								et.setText(dataGoaldArray.get(0));
							}
						}
					}
		    	});
		    	break;
		    // User info: needs at least six entries, though only indexes 0 to 4 are read. Index 2
		    // fills height, 3 weight, 4 length and 1 age, each in its own try.
		    case 8:
		    	final Bundle userInfoData = msg.getData();
		    	final String[] dataUserInfoArray = userInfoData.getStringArray("GET_USER_INFO");
				post(new Runnable() {
					@Override
					public void run() {
						if(dataUserInfoArray!=null&&dataUserInfoArray.length>5){
							final EditText etHeight = (EditText) mUserInfoLinearLayout.findViewById(R.id.height_editText);
							final EditText etWeight = (EditText) mUserInfoLinearLayout.findViewById(R.id.weight_editText);
							final EditText etLength = (EditText) mUserInfoLinearLayout.findViewById(R.id.length_editText);
							final EditText etAge = (EditText) mUserInfoLinearLayout.findViewById(R.id.age_editText);
							final Button maleBt = (Button) mUserInfoLinearLayout.findViewById(R.id.setting_male_bt);
				    		final Button femaleBt = (Button) mUserInfoLinearLayout.findViewById(R.id.setting_female_bt);
							try {
								if(dataUserInfoArray[2] != null){
									etHeight.setText(dataUserInfoArray[2]);
								}
							} catch (Exception e2) {
								Log.e(TAG, e2.toString());
							}
							try {
								if(dataUserInfoArray[3] != null){
									etWeight.setText(dataUserInfoArray[3]);
								}
							} catch (Exception e2) {
								Log.e(TAG, e2.toString());
							}
							try {
								if(dataUserInfoArray[4] != null){
									etLength.setText(dataUserInfoArray[4]);
								}
							} catch (Exception e2) {
								Log.e(TAG, e2.toString());
							}
							try {
								if(dataUserInfoArray[1] != null){
									etAge.setText(dataUserInfoArray[1]);
								}
							} catch (Exception e2) {
								Log.e(TAG, e2.toString());
							}
							
							// Entry 0 chooses the button backgrounds: 0 gives maleBt setting_male
							// and femaleBt female_pressed, and any other number gives the reverse
							// pair. This parse sits outside any try.
							if(Integer.valueOf(dataUserInfoArray[0]) == 0){
								maleBt.setBackgroundResource(R.drawable.setting_male);
								femaleBt.setBackgroundResource(R.drawable.female_pressed);
							}else {
								maleBt.setBackgroundResource(R.drawable.male_pressed);
								femaleBt.setBackgroundResource(R.drawable.setting_female);
							}
							
						}
							
					}
				});
		    	break;
		    // Codes 9, 10, 12, 13, 14 and 18 only show a toast; code 11 also sends a command.
		    case 9://个人信息保存成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.save_informationSuccess), Toast.LENGTH_LONG).show();
		    	break;
		    case 10://设置时间成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_timeSuccess), Toast.LENGTH_LONG).show();
		    	break;
		    case 11://设置蓝牙名成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_nameSuccess), Toast.LENGTH_LONG).show();
		    	// One-byte command in the shared frame layout; with bytes 1 to 14 at zero, byte 15
		    	// equals 0x2e. It is sent only when the service exists and isBluetoothConnection
		    	// is set.
		    	byte[] by=new byte[16];
				by[0]=0x2e;
				byte cha=by[0];
				for(int i=0;i<(by.length-1);i++){
					cha=(byte) (cha+by[i+1]);
				}
				by[15]=(byte) (cha&0xff);
				if(YHApplication.getInstance().mService!=null&&YHApplication.isBluetoothConnection){
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE,YHService.YH_SEND_UUID,by);
				}
		    	break;
		    case 13://设置提醒成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_remindSuccess), Toast.LENGTH_LONG).show();
		    	break;
		    case 12://运动目标设置成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_stepSuccess_goal), Toast.LENGTH_SHORT).show();
		    	break;
		    case 14://设置成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_clockSuccess), Toast.LENGTH_LONG).show();
		    	break;
		    // Clear data: clean_data counts these messages. When clean_data_success is set and
		    // clean_month_data is at most 29, a clear command is queued and both counters reset;
		    // otherwise a success toast shows, and a month value above 29 first resets clean_data
		    // and clean_month_data to 0.
		    case 17://清除数据
		    	clean_data++;
		    	if(clean_data_success&&SettingActivity.clean_month_data <= 29){
		    		Log.d("=====", "SettingActivity.clean_month_data = "+SettingActivity.clean_month_data);
		    		final byte[] num=new byte[16];
					num[0]=0x04;
					// A new name is needed because cha, declared under case 11, stays in scope for
					// the rest of the switch.
					byte cha3=num[0];
					// Byte 1 carries the month counter cast to a byte, and the checksum includes
					// it: month 5 gives 0x04 plus 5, so 0x09 in byte 15.
					num[1]=(byte) SettingActivity.clean_month_data;
					for(int i=0;i<(num.length-1);i++){
						cha3=(byte) (cha3+num[i+1]);
					}
					num[15]=(byte) (cha3&0xff);
					// Sent a second later, without holding up the main thread.
					postDelayed(new Runnable(){
						@Override
						public void run() {
					if(YHApplication.getInstance().mService != null){
						YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE,YHService.YH_SEND_UUID, num);
					}
						}
					}, 1000);
					// Reset at once, before the delayed write runs; that write uses only the final
					// num array.
					clean_data_success = false;
					clean_data = 0;
		    	}else {
		    		if(SettingActivity.clean_month_data > 29){
		    			clean_data = 0;
			    		SettingActivity.clean_month_data = 0;
		    		}
		    		Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.popu_message_success), Toast.LENGTH_LONG).show();
				}
		    	break;
		    case 18://恢复出厂设置成功
		    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_factorySuccess), Toast.LENGTH_LONG).show();
		    	break;
		    // Final sport data: the same display and goal-ring steps as HOME_TIMES, but run
		    // directly in this message instead of posted, and without the isStart, all-zero or
		    // exact-size checks. With three entries the size test passes, and the minutes field
		    // ends in its own catch.
		    case 40:
		    	Bundle data2 = msg.getData();
		    	ArrayList<String> homeDatas2 = data2.getStringArrayList("HOME_TIMES2");
		    	TextView stepText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView2);
		    	TextView caloriText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView4);
		    	TextView distanceText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView6);
		    	TextView timeText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView8);
		    	Log.e("=====", "指令结束       "+homeDatas2.toString());
		    	if(homeDatas2 != null&&homeDatas2.size() >= 3){
		    		try {
		    			if(homeDatas2.get(0) != null){
		    				stepText.setText(homeDatas2.get(0));
		    			}
		    		} catch (Exception e) {
		    			Log.e(TAG, e.toString());
		    		}
		    		try {
		    			if(homeDatas2.get(1) != null){
		    				DecimalFormat df = new DecimalFormat("#.#");
		    				caloriText.setText(String.valueOf(df.format(Float.valueOf(homeDatas2.get(1))/100)));
		    			}
		    		} catch (Exception e) {
		    			Log.e(TAG, e.toString());
		    		}
		    		try {
		    			if(homeDatas2.get(2) != null){
		    				distanceText.setText(String.valueOf((Math.round(Float.valueOf(homeDatas2.get(2))/1000*1000)/100.00)).trim());
		    				if(YHApplication.isUSA){
		    					DecimalFormat df = new DecimalFormat("#.##");
		    					distanceText.setText(String.valueOf(df.format(Float.valueOf(homeDatas2.get(2))/100*0.621)));
		    				}
		    			}
		    		} catch (Exception e) {
		    			Log.e(TAG, e.toString());
		    		}
		    		try {
		    			if(homeDatas2.get(3) != null){
		    				String fen=String.valueOf(Integer.valueOf(homeDatas2.get(3))/60);
		    				String miao=String.valueOf(Integer.valueOf(homeDatas2.get(3))%60);
		    				if(fen.length()==1){
		    					fen="0"+fen;
		    				}
		    				if(miao.length()==1){
		    					miao="0"+miao;
		    				}
		    				timeText.setText(fen+":"+miao);
		    			}
		    		} catch (Exception e) {
		    			Log.e(TAG, e.toString());
		    		}
		    		
		    		if(YHApplication.isSportCalories){
		    			double num = Double.valueOf(homeDatas2.get(1))/100;
		    			if("".equals(YHApplication.sportCalories)){
		    				YHApplication.sportCalories = "10000"; 
		    			}
		    			DecimalFormat df = new DecimalFormat("#");
		    			YHApplication.goaldData = Integer.parseInt(df.format(100*num/Integer.parseInt(YHApplication.sportCalories)));
		    			
		    			RoundView view2 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout,0,0);
		    			YHApplication.dataGoaldLayout.addView(view2);
		    			if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
		    				view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
		    				YHApplication.dataGoaldLayout.addView(view);
		    			}else if (YHApplication.goaldData > 100) {
		    				view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
		    				YHApplication.dataGoaldLayout.addView(view);
		    			}
		    		}else if(YHApplication.isSportDistance){
		    			double num = Double.valueOf(homeDatas2.get(2));
		    			if(YHApplication.isUSA){
		    				num = (num/100)*0.621;
		    			}else{
		    				num = num/100;
		    			}
		    			if("".equals(YHApplication.sportDistance)){
		    				YHApplication.sportDistance = "10000"; 
		    			}
		    			YHApplication.goaldData = (int) (100*num/Integer.parseInt(YHApplication.sportDistance));
		    			
		    			RoundView view2 = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout,0,0);
		    			YHApplication.dataGoaldLayout.addView(view2);
		    			if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
		    				view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
		    				YHApplication.dataGoaldLayout.addView(view);
		    			}else if (YHApplication.goaldData > 100) {
		    				view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
		    				YHApplication.dataGoaldLayout.addView(view);
		    			}
		    		}else{//计步
		    			int steps = Integer.valueOf(homeDatas2.get(0));
		    			if("".equals(YHApplication.sportStep)){
		    				YHApplication.sportStep = "10000"; 
		    			}
		    			YHApplication.goaldData = (steps*100)/Integer.parseInt(YHApplication.sportStep);
		    			if(steps > (YHApplication.cursorSteps + 10)){
		    				YHApplication.cursorSteps = steps;
		    				if(YHApplication.goaldData != 0&&YHApplication.goaldData <= 100){
		    					view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
		    					YHApplication.dataGoaldLayout.addView(view);
		    				}else if (YHApplication.goaldData > 100) {
		    					view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,100);
		    					YHApplication.dataGoaldLayout.addView(view);
		    				}
		    			}else {
		    				view = new HomeRoundView(YHApplication.getInstance(),null,YHApplication.dataGoaldLayout,1,YHApplication.goaldData);
		    				YHApplication.dataGoaldLayout.addView(view);
		    			}
		    		}
		    	}
		    	
		    	// Then sends the integer 9 through the int form of writeDataToPedometer whenever
		    	// the service exists, whatever the list held.
		    	if(YHApplication.getInstance().mService != null){
		    		YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE,YHService.YH_SEND_UUID, 9);
		    	}
		    	break;
		    // Second disconnect code: sets mState to 21 at once and schedules the reconnect.
		    case 21://HRP_DISCONNECT_MSG1
			    Log.d(TAG, "mHandler.HRP_DISCONNECT_MSG");
			    System.out.println("YHService.HRP_DISCONNECT_MSG1=========================");
			    YHApplication.mState = 21; 
			    // The reconnect runs 2 seconds later, without holding up the other queued messages.
			    postDelayed(new Runnable(){
					@Override
					public void run() {
						// Cleared before the reconnect, so a later code 2 disconnect takes its
						// reconnect branch again.
						YHApplication.isCloseBT= false;
						SharedPreferences mBtDevices=context.getSharedPreferences("bluetooth_info",Context.MODE_PRIVATE);
						String bluetooth_name = mBtDevices.getString("bluetooth_device", "");
						if(!"".equals(bluetooth_name)&&!"null".equals(bluetooth_name)){
							BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			    			BluetoothDevice bluetooth_dev = mBtAdapter.getRemoteDevice(bluetooth_name);
			    			if(bluetooth_dev!=null&&YHApplication.getInstance().mService != null&&YHApplication.getInstance().mService.mBleController != null){
			    				// Unlike the code 1 and code 2 paths, this reconnect also needs
			    				// the adapter to be enabled.
			    				if(mBtAdapter.isEnabled()){
			    					System.out.println("HRP_DISCONNECT_MSG1重连=========================================");
			    					YHApplication.getInstance().mService.mBleController.connect(bluetooth_dev, false);
			    					YHApplication.mDevice=bluetooth_dev;
			    				}
			    			}
						}
						if(YHApplication.connectBt!=null){
							YHApplication.connectBt.setText(context.getResources()
							.getString(R.string.connected));
						}
					}
				}, 2000);
		    	break;	
		  // Codes not listed, such as 15, 16, 19 and 20, go to the base handler, which does
		  // nothing with them.
		  default:
		    super.handleMessage(msg);
		}
	
	}

}
