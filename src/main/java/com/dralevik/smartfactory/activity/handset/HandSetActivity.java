/*
 * Turns taps on a two-level ListView menu into fixed-layout byte frames sent through an
 * AppSocketClient, which it gets by binding to AppConnnectionService. Most device frames copy
 * their first 12 bytes from the client's stored user-data record and put command bytes at 12–16.
 * Any payload follows, and two trailing bytes come from X.crc16_ccitt over everything before them.
 * Each reply arrives in an AppSocketClient.DataCallBack, where msg.what 0 takes the success path
 * and -1 the failure path. Settings that need input open a form with startActivityForResult and
 * build their frame in onActivityResult. appConnection stays null until onServiceConnected runs,
 * and treelevel records whether the root menu or a submenu is on screen.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.App;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.adapter.RuntimeDataListAdaptor;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppConnnectionService;
import com.dralevik.smartfactory.util.AppSocketClient;
import com.dralevik.smartfactory.util.X;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandSetActivity extends Activity {
	
	/**
	 * Request codes that the item listener hands to startActivityForResult and that the switch in
	 * onActivityResult matches; each must be distinct, or a returned form would be read with
	 * another form's extra names.
	 */
	private final static int SET_DEVICE_ID = 1;
	private final static int SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT = 2;
	private final static int SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER = 3;
	private final static int SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN shifts the window when the soft keyboard opens instead of resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		
		setContentView(R.layout.activity_handset);
		// Must follow setContentView, because initViewAndService looks up list_view and the header
		// views with findViewById, which finds nothing before the layout is set.
		initViewAndService();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in initViewAndService; unbindService must get the same
		// ServiceConnection object that was passed to bindService.
		unbindService(service_conn);
	}
	
	private ListView listView = null;
	private RuntimeDataListAdaptor adapter = null;
	
	private View footView = null;
	private TextView foottext = null;
	
	
	
	
	
	/**
	 * Header labels that show the device type name and id read from appConnection, or placeholder
	 * text when no device is bound or the client goes offline.
	 */
	TextView tv_device_id;
	TextView tv_device_type;
	private Button btn_refresh;
	
	/**
	 * Shared client taken from the bound service in onServiceConnected; it stays null until the
	 * binding completes, which is why the item listener checks it before sending.
	 */
	AppSocketClient appConnection;
	/**
	 * Created in initViewAndService and reused in onDestroy to unbind.
	 */
	private ServiceConnection service_conn;
	
	/**
	 * Registered on the client in onServiceConnected; when the client reports going offline it
	 * puts both header placeholders back and sets the online label on the toggle button, the same
	 * end state appOffLine reaches on success.
	 */
	private AppSocketClient.AppOffLineCallBack appOffLineCallBack = new AppSocketClient.AppOffLineCallBack() {
		@Override
		public void onAppOffLine(Message msg) {
			tv_device_type.setText("设备类型:");
			tv_device_id.setText("设备号");
			btn_refresh.setText("上线");
		}
	};
	
	/**
	 * Registered next to the offline callback; on a wake it fills the labels from the client's
	 * getters rather than from the message, so they show whatever type name and id the client
	 * holds at that moment.
	 */
	private AppSocketClient.DeviceWakeCallBack deviceWakeCallBack = new AppSocketClient.DeviceWakeCallBack() {
		@Override
		public void onDeviceWake(Message msg) {
			SocketDataRecord record = (SocketDataRecord) msg.obj;
			tv_device_type.setText(appConnection.getDeviceTypeName());
			tv_device_id.setText(appConnection.getDeviceId());
		}
	};
   
    /**
     * Builds the root menu and marks it with treelevel 0, caches the header views, then starts an
     * asynchronous bind to AppConnnectionService. The refresh button gets its click listener only
     * inside onServiceConnected, so taps made before the bind completes have no handler.
     */
    private void initViewAndService() {
    	listView = (ListView) this.findViewById(R.id.list_view);
		RuntimeDataListAdaptor adapter = new RuntimeDataListAdaptor(this, getListViewData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(myItemClickListener);
		treelevel = 0;

		tv_device_id = (TextView) this.findViewById(R.id.tv_device_id);
		tv_device_type = (TextView) this.findViewById(R.id.tv_device_type);
		btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
		
		
		service_conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}	
			// Runs once the bind completes: it takes the client from the binder and registers both
			// callbacks first, then fills the header and button from the client's current state,
			// so a connection made before this activity opened shows up correctly.
			public void onServiceConnected(ComponentName name,IBinder service) {
				// The cast expects the service's binder to be a MyBinder; any other binder type
				// throws ClassCastException here.
				AppConnnectionService.MyBinder binder = (AppConnnectionService.MyBinder) service;
				AppConnnectionService appService  = binder.getAppConnnectionService();
				appConnection = appService.getAppConnnection();
				appConnection.setDeviceWakeCallBack(deviceWakeCallBack);
				appConnection.setAppOffLineCallBack(appOffLineCallBack);
				
				// A bound device shows its type name and id; otherwise the two placeholders
				// appear, the same ones the offline callback writes.
				if(appConnection.isDeviceBind()){
					tv_device_type.setText(appConnection.getDeviceTypeName());
					tv_device_id.setText(appConnection.getDeviceId());
				}else{
					tv_device_type.setText("设备类型:");
					tv_device_id.setText("设备号");
				}
				
				// The button text names the action a tap will take: the offline label while
				// connected, the online label otherwise.
				if(appConnection.isConnected())
					btn_refresh.setText("下线");
				else
					btn_refresh.setText("上线");
				
				btn_refresh.setOnClickListener(new Button.OnClickListener() {
					@Override
				    public void onClick(View v) {
						// The branch reads isConnected() at tap time rather than the button text,
						// so a stale label cannot pick the wrong command.
						if (appConnection.isConnected() == false )
							appOnLine();	
						else
							appOffLine();
				    }
				});			
			}
		};	
		// BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected is
		// delivered later on the main thread, not inside this call.
		this.bindService(new Intent(this,AppConnnectionService.class), service_conn, Context.BIND_AUTO_CREATE);	
    }
    
    public void clientSend() {
        try {
            String sensorAddress="xxx.xxx.xxx.xxx";//对方的IP+端口号
            int sensorPort=10000;
            Socket socket = new Socket(sensorAddress,sensorPort);
            //声明一个BufferedReader通过Socket对像的getInputStream()读取Socket里的数据。
            BufferedReader in=new BufferedReader (new InputStreamReader(socket.getInputStream()));
            //PrintWriter对象的参数有两个，第一个是OutputStream，第二个是是否自动flash,true,
            //使用自带的flush()方法
            PrintWriter out=new PrintWriter(socket.getOutputStream(),true);
            BufferedReader strin=new BufferedReader(new InputStreamReader(System.in));
            out.println(strin.readLine());
            //释放资源
            strin.close();
            out.close();
            in.close();
            socket.close();

        } catch (IOException ex) {
        }

    }
    
	/**
	 * Connects and sends a fixed 19-byte frame in one call. Unlike the device commands, every
	 * header byte is a literal and nothing is copied from getUserDataInfo(), so this works before
	 * any device record is stored.
	 */
	private void appOnLine(){
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x04;
		


		cmd[6] = 0x16; cmd[7] = 0x07; cmd[9] = 0x04; cmd[11] = 0x01; cmd[12] = (byte) 0x01;
		//user data
		cmd[14] = 0x02; cmd[15] = 0x10; cmd[16] = 0x01;
		// The other frames fill these two bytes from X.crc16_ccitt; here they are literals, so
		// they go out exactly as written and do not follow edits to earlier bytes.
		cmd[17] = (byte) 0x1E; cmd[18] = (byte) 0xE3; 
		
		// The server address and port come from the App context. On what 0 the button switches to
		// the offline label and a toast confirms; on -1 the client is closed and the online label
		// is put back.
		appConnection.connect(App.getContext().getServer_ip(),App.getContext().getServer_port(),cmd,cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					btn_refresh.setText("下线");
					Toast.makeText(getApplicationContext(), "APP已上线" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					appConnection.Close();
					btn_refresh.setText("上线");
					Toast.makeText(getApplicationContext(), "连接异常!!!" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Sends over the already open connection. The frame matches the online frame except for
	 * cmd[16] and the two literal trailing bytes, which are just as fixed as in appOnLine.
	 */
	private void appOffLine(){
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x04;
		
	
		cmd[6] = 0x16; cmd[7] = 0x07; cmd[9] = 0x04; cmd[11] = 0x01; cmd[12] = (byte) 0x01;
		//user data
		cmd[14] = 0x02; cmd[15] = 0x10; cmd[16] = 0x02;
		cmd[17] = (byte) 0x2E; cmd[18] = (byte) 0x80; 
		
		// Close is called only after a what 0 reply. On -1 neither Close nor any label change
		// happens, so the button keeps the offline label.
		appConnection.send(cmd,cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					tv_device_type.setText("设备类型:");
					tv_device_id.setText("设备号");
					btn_refresh.setText("上线");
					appConnection.Close();
					Toast.makeText(getApplicationContext(), "APP已下线" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "下线失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Separate from AppSocketClient.DataCallBack, which every connect and send in this class uses;
	 * its single method takes an Object rather than a Message.
	 */
	public interface DataCallBack{
		public void onDataCallBack(Object obj);
	}
	
	private void sendHeartBeat(){
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x01; cmd[16] = 0x01;
		cmd[17] = (byte) 0xD4; cmd[18] = (byte) 0x14; 
	}


	
	
	
	//获取设备信息
	private void getDeviceInfo(){
		// Template for the 19-byte device commands: cmd[15] and cmd[16] select the command.
		// Device-level items use cmd[15] 0x01, indicator-diagram items 0x02, electric-parameter
		// items 0x05, and the online/offline frames 0x10.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x01; cmd[16] = 0x03;
		// Both literals are overwritten by the X.crc16_ccitt step below once the header is in
		// place.
		cmd[17] = (byte) 0xF4; cmd[18] = (byte) 0x56; 
		
		// Needs a stored user-data record: a null record throws NullPointerException at
		// getUserDataHead(), and a head shorter than 12 bytes makes System.arraycopy throw
		// IndexOutOfBoundsException. The copy replaces bytes 0–11, including cmd[0], cmd[1],
		// cmd[3] and cmd[5] written above, so the header sent is the one the client last stored.
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		// Must run after the header copy, or the trailing pair would describe the wrong bytes.
		// X.crc16_ccitt gets the first 17 bytes, and its int result is split high byte first into
		// cmd[17] and cmd[18]. For example, 0x1234 gives 0x12 then 0x34, and the masks drop any
		// bits above 16.
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 

		// On what 0 the reply record goes to DeviceDetailInfoActivity as the "record" extra;
		// putSerializable accepts it only because SocketDataRecord implements Serializable.
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, DeviceDetailInfoActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	//服务器时间
	private void getServerTime(){
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x01; cmd[16] = 0x04;
		cmd[17] = (byte) 0x84; cmd[18] = (byte) 0xB1; 
		
	}
	
	
	
	//设置表编号
	private void set_Device_Id(final String sensorNewId){
		// This frame is 25 bytes: the 12-byte header, bytes 12–16, 6 id bytes at 17–22 and the
		// checksum at 23–24. In every frame here, cmd[14] equals the count of bytes from index 15
		// up to the checksum: 2 for 19-byte frames, 8 here, 9 for 26, 6 for 23, 0x0E for 31. Keep
		// it in step when adding fields.
		final byte[] cmd = new byte[25];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x08; cmd[15] = 0x01; cmd[16] = 0x05;
		
		// The header is copied before the id is checked; when the id is rejected, this copy is
		// simply discarded and nothing is sent.
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		
		// The return of X.strbcd_to_hex decides acceptance: null shows a toast and sends nothing.
		// Otherwise its first six bytes are copied, so a non-null array shorter than six throws
		// ArrayIndexOutOfBoundsException, and any bytes past the sixth are ignored.
		byte[] userData = X.strbcd_to_hex(sensorNewId);
		if(userData == null)
			Toast.makeText(getApplicationContext(), "编号错误，设置失败!!!" , Toast.LENGTH_SHORT).show();
		else{
			cmd[17] = userData[0]; cmd[18] = userData[1]; cmd[19] = userData[2]; cmd[20] = userData[3];
			cmd[21] = userData[4]; cmd[22] = userData[5];

			// X.crc16_ccitt covers bytes 0–22, including the six id bytes, and its result fills
			// 23–24 high byte first.
			int crc = X.crc16_ccitt(cmd, 23);
			cmd[23] = (byte) (crc>>8 & 0xFF); cmd[24] = (byte) (crc&0xFF); 		
			appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
				public void onDataCallBack(Message msg){
					if(msg.what == 0){
						SocketDataRecord record = (SocketDataRecord) msg.obj;
						// Success replaces the client's stored id and user-data record with the
						// new id and the reply. From then on every command copies its 12-byte
						// header from this new record, and the header label shows the new id.
						appConnection.setDeviceId(sensorNewId);
						appConnection.setUserDataInfo(record);
						tv_device_id.setText(appConnection.getDeviceId());
						Toast.makeText(getApplicationContext(), "设置完成" , Toast.LENGTH_SHORT).show();
					}
					if(msg.what == -1){
						Toast.makeText(getApplicationContext(), "设置失败!!!" , Toast.LENGTH_SHORT).show();
					}
				}	
			});	
		}
	}

	//恢复出厂设置
	private void resetDevice(){
		// Same 19-byte template with cmd[16] 0x06; the reply record is not read, and msg.what only
		// picks the toast.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x01; cmd[16] = 0x06;
		cmd[17] = (byte) 0xA4; cmd[18] = (byte) 0xF3; 
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "恢复出厂设置成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	//重启设备
	private void restartDevice(){
		// Same 19-byte template with cmd[16] 0x07; as with reset, only msg.what is read from the
		// reply.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x01; cmd[16] = 0x07;
		cmd[17] = (byte) 0xB4; cmd[18] = (byte) 0xD2; 
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "设备重启成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "重启失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	//APP校时
	private void appSchool(){
		// Sends the phone's current time as seven bytes at 17–23, ahead of the trailing pair at
		// 24–25.
		final byte[] cmd = new byte[26];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x09; cmd[15] = 0x01; cmd[16] = 0x08;
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
			
		// Calendar.getInstance() uses the default time zone, so the device receives the phone's
		// local time, not UTC.
		Calendar c=Calendar.getInstance(); 
		// The year goes out as two bytes, high first; each field below fits one byte in its
		// Calendar range.
		cmd[17] = (byte) (c.get(Calendar.YEAR) >> 8 & 0xFF); cmd[18] = (byte) (c.get(Calendar.YEAR) & 0xFF);
		// Calendar.MONTH counts January as 0, so adding 1 sends 1–12. DATE is the day of the
		// month, 1–31, and HOUR_OF_DAY is 0–23.
		cmd[19] = (byte) (c.get(Calendar.MONTH)+1);		
		cmd[20] = (byte) c.get(Calendar.DATE);
		cmd[21] = (byte) c.get(Calendar.HOUR_OF_DAY);
		cmd[22] = (byte) c.get(Calendar.MINUTE);
		cmd[23] = (byte) c.get(Calendar.SECOND);
 		
		// X.crc16_ccitt covers bytes 0–23, the time included, and fills 24–25 high byte first.
		int crc = X.crc16_ccitt(cmd, 24);
		cmd[24] = (byte) (crc>>8 & 0xFF); cmd[25] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "App校时成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "App校时失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	

	
	
	
	//获取传感器状态
	private void getIndicatorDiagramSensorStatus(){
		// Indicator-diagram query with cmd[15] 0x02 and cmd[16] 0x01; a what 0 reply record opens
		// IndicatorDiagramSensorStatusInfoActivity as the "record" extra.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x01;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, IndicatorDiagramSensorStatusInfoActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "查询失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//获取传感器参数
	private void getIndicatorDiagramSensorParameter(){
		// Same query shape with cmd[16] 0x02; the reply record opens
		// IndicatorDiagramSensorParameterActivity.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x02;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, IndicatorDiagramSensorParameterActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "操作失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	//设置传感器参数
	private void setIndicatorDiagramSensorParameter(final int work_freq, final int max_cycle, final double min_load_difference){
		// Packs three settings into bytes 17–20: one byte of work_freq, two of max_cycle and one
		// of scaled min_load_difference. The trailing pair then sits at 21–22.
		final byte[] cmd = new byte[23];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x06; cmd[15] = 0x02; cmd[16] = 0x03;
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		
		// Only the low two bits of work_freq are sent, so inputs reduce modulo 4: 5 becomes 1 and
		// 4 becomes 0.
		cmd[17] = (byte) (work_freq & 0x03);
		// max_cycle is sent as 16 bits, high byte first: 300 gives 0x01, 0x2C. Values above 65535
		// lose their upper bits.
		cmd[18] = (byte) (max_cycle >> 8 & 0xFF); cmd[19] = (byte) (max_cycle & 0xFF);
		// Scaled by 10 and truncated toward zero, then reduced to one byte: 3.75 gives 37 (0x25).
		// Only 0.0–25.5 survive intact; 30.0 gives 300, and 0x2C is what is sent.
		int min_load_difference_int = (int)(min_load_difference*10);
		cmd[20] = (byte) (min_load_difference_int & 0xFF);
		// X.crc16_ccitt covers bytes 0–20 and fills 21–22.
		int crc = X.crc16_ccitt(cmd, 21);
		cmd[21] = (byte) (crc>>8 & 0xFF); cmd[22] = (byte) (crc&0xFF); 
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "设置完成" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "设置失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});	
	}
	
	//清空
	private void clearIndicatorDiagramSensor(){
		// Sensor command with cmd[16] 0x04 and no payload; the reply record is not read, and
		// msg.what only selects the toast.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x04;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "清空成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "清空失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	//休眠
	private void sleepIndicatorDiagramSensor(){
		// Same no-payload shape with cmd[16] 0x05.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x05;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "睡眠成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "睡眠失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//传感器停止工作
	private void stopIndicatorDiagramSensor(){
		// Same no-payload shape with cmd[16] 0x06.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x06;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "停止成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "停止失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//标定位移0米
	private void calibrateDisplacement0M(){
		// Calibration step with cmd[16] 0x07; the 4 m, 0 kN and 100 kN steps below differ only in
		// cmd[16] (0x08, 0x09, 0x0A) and in the toast text they share.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x07;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "标定成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "标定失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	//标定位移4米
	private void calibrateDisplacement4M(){
		// cmd[16] 0x08; otherwise identical to the 0 m step.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x08;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "标定成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "标定失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	//标定载荷0kN
	private void calibrateLoad0KN(){
		// cmd[16] 0x09; otherwise identical to the displacement steps.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x09;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "标定成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "标定失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//标定载荷100kN
	private void calibrateLoad100KN(){
		// cmd[16] 0x0A; otherwise identical to the 0 kN step.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x0A;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "标定成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "标定失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//标定冲次位移过程开始
	private void startCalibrateTimesDisplacement(){
		// Builds no frame; it only opens IndicatorDiagramSensorCalibrateTimesDisplacementActivity,
		// with no extras.
		Intent intent = new Intent();
		intent.setClass(HandSetActivity.this, IndicatorDiagramSensorCalibrateTimesDisplacementActivity.class);
		startActivity(intent);
	}
	
	//测试示功图过程开始
	private void startTestIndicatorDiagram(){
		// The bundle is empty, so IndicatorDiagramSensorTestIndicatorDiagramActivity starts with
		// no extras from here.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(HandSetActivity.this, IndicatorDiagramSensorTestIndicatorDiagramActivity.class);
		startActivity(intent);
	}
	
	
	//停止标定或测试
	private void stopCalibrateOrTest(){
		// Uses cmd[16] 0x11, outside the 0x01–0x0A run of the other sensor commands; the rest
		// follows the no-payload template.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x02; cmd[16] = 0x11;
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "停止成功" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "停止失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	
	




	
	//获取三相电压电流
	private void getElectricParameterThreePhaseVoltageAndCurrent(){
		// Electric-parameter query with cmd[15] 0x05 and cmd[16] 0x02; a what 0 reply record opens
		// ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x05; cmd[16] = 0x02;
		cmd[17] = (byte) 0x28; cmd[18] = (byte) 0xB3; 
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		// The literal pair written to cmd[17] and cmd[18] above is replaced here by
		// X.crc16_ccitt's result for bytes 0–16.
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "查询失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	
	//获取系统运行参数
	private void getElectricParameterRunParameter(){
		// Same query shape with cmd[16] 0x03; the reply record opens
		// ElectricParameterRunParameterActivity.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x05; cmd[16] = 0x03;
		cmd[17] = (byte) 0x38; cmd[18] = (byte) 0x92; 
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterRunParameterActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "查询失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//获取系统默认运行参数
	private void getElectricParameterDefaultRunParameter(){
		// Same query shape with cmd[16] 0x04; the reply record opens
		// ElectricParameterDefaultRunParameterActivity.
		final byte[] cmd = new byte[19];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x02; cmd[15] = 0x05; cmd[16] = 0x04;
		cmd[17] = (byte) 0x48; cmd[18] = (byte) 0x75; 
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		int crc = X.crc16_ccitt(cmd, 17);
		cmd[17] = (byte) (crc>>8 & 0xFF); cmd[18] = (byte) (crc&0xFF); 
		
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterDefaultRunParameterActivity.class);
					startActivity(intent);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "查询失败" , Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	
	//设置电压电流变比系数
	private void setElectricParameterVariableRatioCoefficient(final double a_voltage_variable_ratio_coefficient,
			final double b_voltage_variable_ratio_coefficient, final double c_voltage_variable_ratio_coefficient,
			final double a_current_variable_ratio_coefficient, final double b_current_variable_ratio_coefficient,
			final double c_current_variable_ratio_coefficient){
		// Six 16-bit fields at 17–28 make this the longest frame in the class, with the trailing
		// pair at 29–30.
		final byte[] cmd = new byte[31];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x0E; cmd[15] = 0x05; cmd[16] = 0x05;
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		
		// Each coefficient is scaled by 100 and rounded. It is then sent as 16 bits, high
		// byte first. For example, 1.5 gives 150, sent as 0x00, 0x96. The largest value that fits
		// is 655.35.
		int a_voltage_variable_ratio_coefficient_int = (int)Math.round(a_voltage_variable_ratio_coefficient*100);
		int b_voltage_variable_ratio_coefficient_int = (int)Math.round(b_voltage_variable_ratio_coefficient*100);
		int c_voltage_variable_ratio_coefficient_int = (int)Math.round(c_voltage_variable_ratio_coefficient*100);
		int a_current_variable_ratio_coefficient_int = (int)Math.round(a_current_variable_ratio_coefficient*100);
		int b_current_variable_ratio_coefficient_int = (int)Math.round(b_current_variable_ratio_coefficient*100);
		int c_current_variable_ratio_coefficient_int = (int)Math.round(c_current_variable_ratio_coefficient*100);
		
		// Field order is A, B, C voltage at 17–22, then A, B, C current at 23–28, the same order
		// in which onActivityResult reads the form's extras.
		cmd[17] = (byte) (a_voltage_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[18] = (byte) (a_voltage_variable_ratio_coefficient_int & 0xFF);
		cmd[19] = (byte) (b_voltage_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[20] = (byte) (b_voltage_variable_ratio_coefficient_int & 0xFF);
		cmd[21] = (byte) (c_voltage_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[22] = (byte) (c_voltage_variable_ratio_coefficient_int & 0xFF);
		cmd[23] = (byte) (a_current_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[24] = (byte) (a_current_variable_ratio_coefficient_int & 0xFF);
		cmd[25] = (byte) (b_current_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[26] = (byte) (b_current_variable_ratio_coefficient_int & 0xFF);
		cmd[27] = (byte) (c_current_variable_ratio_coefficient_int >> 8 & 0xFF); cmd[28] = (byte) (c_current_variable_ratio_coefficient_int & 0xFF);
		
		// X.crc16_ccitt covers bytes 0–28 and fills 29–30 high byte first.
		int crc = X.crc16_ccitt(cmd, 29);
		cmd[29] = (byte) (crc>>8 & 0xFF); cmd[30] = (byte) (crc&0xFF); 
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "设置完成" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "设置失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});	
		
	}
	
	
	//设置出厂校正系数
	private void setElectricParameterCorrectionCoefficient(final double a_voltage_correction_coefficient,
			final double b_voltage_correction_coefficient, final double c_voltage_correction_coefficient,
			final double a_current_correction_coefficient, final double b_current_correction_coefficient,
			final double c_current_correction_coefficient){
		// Six one-byte fields at 17–22 with the trailing pair at 23–24, so each scaled coefficient
		// has a single byte.
		final byte[] cmd = new byte[25];
		cmd[0] = 0x30; cmd[1] = 0x01; cmd[3] = 0x01; cmd[5] = (byte) 0x01;
		
		//user data
		cmd[12] = 0x01; cmd[14] = 0x08; cmd[15] = 0x05; cmd[16] = 0x06;
		
		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, cmd, 0, 12);
		
		// Scaled by 10 and truncated, not rounded as the ratio coefficients are: 1.25 gives 12.5,
		// cut to 12 (0x0C). Only 0.0–25.5 fit the byte; 30.0 gives 300, and 0x2C is sent.
		int a_voltage_correction_coefficient_int = (int)(a_voltage_correction_coefficient*10);
		int b_voltage_correction_coefficient_int = (int)(b_voltage_correction_coefficient*10);
		int c_voltage_correction_coefficient_int = (int)(c_voltage_correction_coefficient*10);
		int a_current_correction_coefficient_int = (int)(a_current_correction_coefficient*10);
		int b_current_correction_coefficient_int = (int)(b_current_correction_coefficient*10);
		int c_current_correction_coefficient_int = (int)(c_current_correction_coefficient*10);
		
		cmd[17] = (byte) (a_voltage_correction_coefficient_int & 0xFF);
		cmd[18] = (byte) (b_voltage_correction_coefficient_int & 0xFF);
		cmd[19] = (byte) (c_voltage_correction_coefficient_int & 0xFF);
		cmd[20] = (byte) (a_current_correction_coefficient_int & 0xFF);
		cmd[21] = (byte) (b_current_correction_coefficient_int & 0xFF);
		cmd[22] = (byte) (c_current_correction_coefficient_int & 0xFF);
		
		// X.crc16_ccitt covers bytes 0–22 and fills 23–24.
		int crc = X.crc16_ccitt(cmd, 23);
		cmd[23] = (byte) (crc>>8 & 0xFF); cmd[24] = (byte) (crc&0xFF); 
		appConnection.send(cmd, cmd.length, new AppSocketClient.DataCallBack(){
			public void onDataCallBack(Message msg){
				if(msg.what == 0){
					Toast.makeText(getApplicationContext(), "设置完成" , Toast.LENGTH_SHORT).show();
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "设置失败!!!" , Toast.LENGTH_SHORT).show();
				}
			}	
		});	
	}

	
	
    
    
    /**
     * Handles the forms the item listener starts. Only RESULT_OK is acted on, so a cancelled form
     * sends nothing, and super.onActivityResult is called only inside that branch. With RESULT_OK,
     * data must be non-null, because getStringExtra is called on it.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
				case HandSetActivity.SET_DEVICE_ID:
				{
					String sensorNewId = data.getStringExtra("sensorNewId");
					// A missing or empty id shows a toast and returns before set_Device_Id and
					// before super.onActivityResult.
					if(sensorNewId==null || sensorNewId.length()==0){
						Toast.makeText(this, "无效的传感器编号！", Toast.LENGTH_SHORT).show();
						return;
					}
					set_Device_Id(sensorNewId);
				}
				break;
				
				case HandSetActivity.SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT:
				{
					// Each extra name must match the one the form activity puts. Each string goes
					// through X.std, and the doubles are passed on in voltage A, B, C then current
					// A, B, C order.
					double a_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("a_voltage_variable_ratio_coefficient"));
					double b_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("b_voltage_variable_ratio_coefficient"));
					double c_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("c_voltage_variable_ratio_coefficient"));
					double a_current_variable_ratio_coefficient = X.std(data.getStringExtra("a_current_variable_ratio_coefficient"));
					double b_current_variable_ratio_coefficient = X.std(data.getStringExtra("b_current_variable_ratio_coefficient"));
					double c_current_variable_ratio_coefficient = X.std(data.getStringExtra("c_current_variable_ratio_coefficient"));
					setElectricParameterVariableRatioCoefficient(a_voltage_variable_ratio_coefficient,
							b_voltage_variable_ratio_coefficient,c_voltage_variable_ratio_coefficient,
							a_current_variable_ratio_coefficient,b_current_variable_ratio_coefficient,
							c_current_variable_ratio_coefficient);
				}
				break;
				
				case HandSetActivity.SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER:{
					// work_freq and max_cycle go through X.sti and min_load_difference through
					// X.std; setIndicatorDiagramSensorParameter then masks and scales them into
					// bytes.
					int work_freq = X.sti(data.getStringExtra("work_freq"));
					int max_cycle = X.sti(data.getStringExtra("max_cycle"));
					double min_load_difference = X.std(data.getStringExtra("min_load_difference"));
					setIndicatorDiagramSensorParameter(work_freq, max_cycle, min_load_difference);
				}
				break;
				
				case HandSetActivity.SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT:
				{
					// Same pattern as the ratio case, with the correction extra names, ending in
					// the one-byte encoding of setElectricParameterCorrectionCoefficient.
					double a_voltage_correction_coefficient = X.std(data.getStringExtra("a_voltage_correction_coefficient"));
					double b_voltage_correction_coefficient = X.std(data.getStringExtra("b_voltage_correction_coefficient"));
					double c_voltage_correction_coefficient = X.std(data.getStringExtra("c_voltage_correction_coefficient"));
					double a_current_correction_coefficient = X.std(data.getStringExtra("a_current_correction_coefficient"));
					double b_current_correction_coefficient = X.std(data.getStringExtra("b_current_correction_coefficient"));
					double c_current_correction_coefficient = X.std(data.getStringExtra("c_current_correction_coefficient"));
					setElectricParameterCorrectionCoefficient(a_voltage_correction_coefficient,
							b_voltage_correction_coefficient,c_voltage_correction_coefficient,
							a_current_correction_coefficient,b_current_correction_coefficient,
							c_current_correction_coefficient);
				}
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	


    

	/**
	 * Acts only on the first event of a press (repeat count 0). It returns true for every key,
	 * repeats and keys passed to super included, so BACK never reaches the default finish path
	 * except through back().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// back() does not read its View argument; the new Button only fills the parameter.
				back(new Button(this));	
				break;
			default:
				super.onKeyDown(keyCode, event);
				break;
			}
		}
		return true;
	}
	
	int maxid = -1;
	/**
	 * 0 while the root menu is shown and 1 while a submenu is; back() reads it to decide between
	 * finishing and rebuilding the root list.
	 */
	int treelevel = 0;
	/**
	 * treelevel 0 finishes the activity, 1 restores the root menu, and any other value does
	 * nothing.
	 */
	public void back(View v) {
		switch (treelevel) {
		case 0:
			finish();
			break;
		case 1:
			// A fresh adapter is built from getListViewData() and the same listener is reattached,
			// so the root rows dispatch as on first load.
			RuntimeDataListAdaptor adapter1 = new RuntimeDataListAdaptor(this, getListViewData());
			listView.setAdapter(adapter1);
			listView.setOnItemClickListener(myItemClickListener);
			treelevel = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on the text of the row's tv_item_id view, compared with the id values set in the
	 * three list builders below; a new menu row needs a matching branch here.
	 */
	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String str_Item_ID = ((TextView) view.findViewById(R.id.tv_item_id)).getText().toString().trim();
			// Group rows swap the adapter in place and set treelevel to 1 so Back returns to the
			// root; no frame is sent.
			if (str_Item_ID.equals("sensor_indicator_diagram")) {
			    	RuntimeDataListAdaptor adapter3 = new RuntimeDataListAdaptor(HandSetActivity.this, getIndicatorDiagramListViewData());
					listView.setAdapter(adapter3);
					listView.setOnItemClickListener(myItemClickListener);
					treelevel = 1;
			} else if (str_Item_ID.equals("sensor_casing_pressure") || str_Item_ID.equals("sensor_oil_pressure")) {
			} else if (str_Item_ID.equals("sensor_electric_parameter")) {
			    	RuntimeDataListAdaptor adapter3 = new RuntimeDataListAdaptor(HandSetActivity.this, getElectricParameterListViewData());
					listView.setAdapter(adapter3);
					listView.setOnItemClickListener(myItemClickListener);
					treelevel = 1;
			} else {
				tv_device_id.getText().equals("无连接");
				// Every command row needs a client and a non-empty device id. Otherwise the id
				// label shows a no-connection text, a long toast asks for the device to be woken,
				// and nothing is sent.
				if(appConnection==null ||appConnection.getDeviceId().length()==0 ){
					tv_device_id.setText("无连接");
					Toast.makeText(HandSetActivity.this, "无设备连接，先唤醒设备!", Toast.LENGTH_LONG).show();
				}
				else{
					
					// Rows that send at once call their command method directly; rows that need
					// input open a form and send from onActivityResult.
					if (str_Item_ID.equals("device_info")) {
						getDeviceInfo();
					}else
					if (str_Item_ID.equals("set_device_id")) {
						Intent intent = new Intent();
						SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
						// The sensorTypeId extra is the string X.bytes_to_bcd_str builds from the
						// stored header with arguments 4 and 5.
						String sensorTypeId = X.bytes_to_bcd_str(userDataInfo.getUserDataHead(), 4, 5);
						intent.putExtra("sensorTypeId", sensorTypeId);
						intent.setClass(HandSetActivity.this, DeviceSetIdActivity.class);
						// The entered id comes back in onActivityResult under SET_DEVICE_ID as the
						// "sensorNewId" extra.
						startActivityForResult(intent, HandSetActivity.SET_DEVICE_ID);
					}else
					if (str_Item_ID.equals("reset_device")) {
						resetDevice();
					}else 
					if (str_Item_ID.equals("restart_device")) {
						restartDevice();
					}else
					if (str_Item_ID.equals("app_school")) {
						appSchool();
					}
					
					else 
					if (str_Item_ID.equals("get_indicator_diagram_sensor_status")) {
						getIndicatorDiagramSensorStatus();
					}else 
					if (str_Item_ID.equals("get_indicator_diagram_sensor_parameter")) {
						getIndicatorDiagramSensorParameter();
					}else 
					if (str_Item_ID.equals("set_indicator_diagram_sensor_parameter")) {	
						Intent intent = new Intent();
						intent.setClass(HandSetActivity.this,IndicatorDiagramSensorSetParameterActivity.class);
						// Its values come back in onActivityResult under
						// SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER.
						startActivityForResult(intent, HandSetActivity.SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER);
					}else 
					if (str_Item_ID.equals("clear_indicator_diagram_sensor")) {
						clearIndicatorDiagramSensor();
					}else 
					if (str_Item_ID.equals("sleep_indicator_diagram_sensor")) {
						sleepIndicatorDiagramSensor();
					}else 
					if (str_Item_ID.equals("stop_indicator_diagram_sensor")) {
						stopIndicatorDiagramSensor();
					}else 
					if (str_Item_ID.equals("calibrate_displacement_0m")) {
						calibrateDisplacement0M();
					}else 
					if (str_Item_ID.equals("calibrate_displacement_4m")) {
						calibrateDisplacement4M();
					}else 
					if (str_Item_ID.equals("calibrate_load_0kn")) {
						calibrateLoad0KN();
					}else 
					if (str_Item_ID.equals("calibrate_load_100kn")) {
						calibrateLoad100KN();
					}else 
					if (str_Item_ID.equals("start_calibrate_times_displacement")) {
						startCalibrateTimesDisplacement();
					}else 
					if (str_Item_ID.equals("start_test_indicator_diagram")) {
						startTestIndicatorDiagram();
					}else 
					if (str_Item_ID.equals("stop_calibrate_or_test")) {
						stopCalibrateOrTest();
					}
					
				
					
					else 
					if (str_Item_ID.equals("electric_parameter_three_phase_voltage_and_current")) {
						getElectricParameterThreePhaseVoltageAndCurrent();
					}else 
					if (str_Item_ID.equals("electric_parameter_run_parameter")) {
						getElectricParameterRunParameter();
					}else 
					if (str_Item_ID.equals("electric_parameter_default_run_parameter")) {
						getElectricParameterDefaultRunParameter();
					}else 
					if (str_Item_ID.equals("electric_parameter_set_variable_ratio_coefficient")) {	
						Intent intent = new Intent();
						intent.setClass(HandSetActivity.this, ElectricParameterSetVariableRatioCoefficientActivity.class);
						// The six coefficients come back in onActivityResult under
						// SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT.
						startActivityForResult(intent, HandSetActivity.SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT);
					}else 
					if (str_Item_ID.equals("electric_parameter_set_correction_coefficient")) {	
						Intent intent = new Intent();
						intent.setClass(HandSetActivity.this, ElectricParameterSetCorrectionCoefficientActivity.class);
						// The six coefficients come back in onActivityResult under
						// SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT.
						startActivityForResult(intent, HandSetActivity.SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT);
					}
					
				
				}
			}
		}
	};

	/**
	 * Root menu rows in display order, each a map with "id" for dispatch in myItemClickListener
	 * and "name" for the label. The leading + or - is only display text, marking sensor-group rows
	 * and command rows; dispatch never reads it.
	 */
	private List<Map<String, Object>> getListViewData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		
		Map<String, Object> map;
		
		map = new HashMap<String, Object>();
		map.put("id", "sensor_indicator_diagram");
		map.put("name", "+示功图传感器");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "sensor_casing_pressure");
		map.put("name", "+套压传感器");
		list.add(map);
		
		
		map = new HashMap<String, Object>();
		map.put("id", "sensor_oil_pressure");
		map.put("name", "+油压传感器");
		list.add(map);

		

		map = new HashMap<String, Object>();
		map.put("id", "sensor_electric_parameter");
		map.put("name", "+电参数传感器");
		list.add(map);
		

		
		map = new HashMap<String, Object>();
		map.put("id", "device_info");
		map.put("name", "-获取设备信息");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "app_school");
		map.put("name", "-App校时");
		list.add(map);		
		
		map = new HashMap<String, Object>();
		map.put("id", "set_device_id");
		map.put("name", "-设置仪表编号");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "reset_device");
		map.put("name", "-恢复出厂设置");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "restart_device");
		map.put("name", "-系统重启");
		list.add(map);
		
		return list;
	}
	
	/**
	 * Rows shown after tapping the indicator-diagram group; each id here has its own branch in
	 * myItemClickListener.
	 */
	private List<Map<String, Object>> getIndicatorDiagramListViewData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("id", "get_indicator_diagram_sensor_status");
		map.put("name", "-获取传感器状态");
		list.add(map);
				
		map = new HashMap<String, Object>();
		map.put("id", "get_indicator_diagram_sensor_parameter");
		map.put("name", "-获取传感器参数");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "set_indicator_diagram_sensor_parameter");
		map.put("name", "-设置传感器参数");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "clear_indicator_diagram_sensor");
		map.put("name", "-传感器清空");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "sleep_indicator_diagram_sensor");
		map.put("name", "-传感器进入睡眠");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "stop_indicator_diagram_sensor");
		map.put("name", "-传感器停止工作");
		list.add(map);
		

		
		map = new HashMap<String, Object>();
		map.put("id", "calibrate_displacement_0m");
		map.put("name", "-标定位移0米");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "calibrate_displacement_4m");
		map.put("name", "-标定位移4米");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "calibrate_load_0kn");
		map.put("name", "-标定载荷0kN");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "calibrate_load_100kn");
		map.put("name", "-标定载荷100kN");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "start_calibrate_times_displacement");
		map.put("name", "-标定冲次位移过程开始");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "start_test_indicator_diagram");
		map.put("name", "-测试示功图过程开始");
		list.add(map);
		

		
		map = new HashMap<String, Object>();
		map.put("id", "stop_calibrate_or_test");
		map.put("name", "-停止标定或测试");
		list.add(map);
		
		return list;
	}
	
	
	/**
	 * Rows shown after tapping the electric-parameter group; each id maps to a query method or to
	 * a form started for a result.
	 */
	private List<Map<String, Object>> getElectricParameterListViewData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("id", "electric_parameter_three_phase_voltage_and_current");
		map.put("name", "-获取三相电压电流");
		list.add(map);
				
		map = new HashMap<String, Object>();
		map.put("id", "electric_parameter_run_parameter");
		map.put("name", "-获取系统运行参数");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "electric_parameter_default_run_parameter");
		map.put("name", "-获取系统默认运行参数");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "electric_parameter_set_variable_ratio_coefficient");
		map.put("name", "-设置电压电流变比系数");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("id", "electric_parameter_set_correction_coefficient");
		map.put("name", "-设置出厂校正系数");
		list.add(map);
		return list;
	}
}
