/*
 * Drives a handset screen that lists operations for a device reached through AppDeviceService and
 * sends each operation as a binary frame. onCreate binds the service and opens the sensor-type
 * database; when the service connects, and again whenever its wake callback fires, the current
 * receiver's device id and its sensor type name from SensorTypeTable are shown. Tapping a row
 * either swaps in a submenu (tracked by treelevel), opens an input activity whose result comes
 * back through onActivityResult, or builds a frame and passes it to deviceService.send. A frame
 * gets fixed defaults, then its first 12 bytes copied from the receiver's user-data head, then any
 * payload, then a CRC in its last two bytes. Each send's callback shows a toast or opens a detail
 * activity with the reply record.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.adapter.RuntimeDataListAdaptor;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.sqlite.SensorTypeTable;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;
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

public class HandSetActivity extends Activity{

    
	/**
	 * Binds the service before opening the database. The connection callback that queries sqliteDB
	 * is delivered later on the main thread, after onCreate has returned, so the database is
	 * already open when it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_handset);
		
		initViewAndService();
		sqliteDB=(new SqliteDbHelper(this)).getReadableDatabase();
	}

	/**
	 * Clears the wake callback before unbinding, so the service no longer holds this activity's
	 * callback once it is gone. The null check covers a destroy that happens before the connection
	 * arrives, because deviceService is set only in onServiceConnected.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deviceService != null) {
			deviceService.setDeviceWakeCallBack(null);
		}
		unbindService(service_conn);
		sqliteDB.close();
	}

	private ListView listView = null;
	private RuntimeDataListAdaptor adapter = null;
	private View footView = null;
	private TextView foottext = null;
	int maxid = -1;// 最大的id
	int treelevel=0;//0:根,1:第二级

	/**
	 * Read-only handle used for the sensor type lookups in both connection paths; it is opened in
	 * onCreate and closed in onDestroy.
	 */
	private SQLiteDatabase sqliteDB=null;
	
	/**
	 * Header labels: the first shows the device id or the no-connection text, the second the
	 * sensor type name or a placeholder.
	 */
	TextView tv_device_id;
	TextView tv_device_type;
	/**
	 * Set only when the service connects and null until then, which is why every command path
	 * checks it before building a frame.
	 */
	AppDeviceService deviceService;
	/**
	 * Kept as a field because onDestroy needs the same connection object to unbind.
	 */
	private ServiceConnection service_conn;

	/**
	 * Shows the root menu, starts the asynchronous bind and wires the refresh button. Nothing here
	 * waits for the service, so the header labels are filled only when onServiceConnected runs.
	 */
	private void initViewAndService() {
		listView = (ListView) findViewById(R.id.list_view);

		// Root menu with treelevel 0, which tells back() to finish the activity rather than
		// rebuild this list.
		RuntimeDataListAdaptor adapter = new RuntimeDataListAdaptor(this, getListViewData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(myItemClickListener);
		treelevel = 0;//根

		tv_device_id = (TextView)findViewById(R.id.tv_device_id);
		tv_device_type = (TextView)findViewById(R.id.tv_device_type);
		
		service_conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName componentName) {

			}

			@Override
			public void onServiceConnected(ComponentName componentName,IBinder binder) {
				// The cast assumes the binder handed back is AppDeviceService.MyBinder; any other
				// binder type throws ClassCastException here.
				deviceService = ((AppDeviceService.MyBinder) binder)
						.getService();
				// Registering here means wake events reach deviceWakeCallBack only after the bind
				// has completed.
				deviceService.setDeviceWakeCallBack(deviceWakeCallBack);

				
				// A missing receiver, or one whose device id is empty, counts as not connected,
				// and both labels get placeholder text. The checks short-circuit, so each getter
				// runs only when the object before it is non-null.
				if (deviceService==null||deviceService.getDeviceWakeService() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId().length() == 0) {
					
					tv_device_id.setText("无连接");
					tv_device_type.setText("设备类型");
				} else {
					
					tv_device_id.setText(deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId());
					
					SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
					// Takes the sensor type string from the receiver's head with the arguments 4
					// and 5. The same call appears in deviceWakeCallBack and when
					// DeviceSetIdActivity is started, so all three read the type from the same
					// place.
					String sensorTypeId= X.bytes_to_bcd_str(userDataInfo.getUserDataHead(), 4, 5);
					
					
					byte[] b=X.strbcd_to_hex(sensorTypeId);
					// Only a two-byte result can serve as a type key. Any other outcome shows a
					// toast and returns, leaving the id label already set and the type label
					// unchanged.
					if(b==null || b.length!=2){
						Toast.makeText(getApplicationContext(), "类型错误!!!", Toast.LENGTH_SHORT).show();
						return;
					}
					// Joins the two converted bytes high byte first, each read unsigned. For example,
					// b = {0x01, 0x02} gives 0x0102 = 258, and b = {0x00, 0x80} gives 128.
					int sensorTypeIdInt = X.bti(b[0]) << 8 | X.bti(b[1]);
					// Looks the type up by its numeric key and shows the name column of the first
					// row, or the no-such-type text when the cursor is empty; the cursor is closed
					// on both paths.
					Cursor c = SensorTypeTable.getSensorTypeBySensorTypeId(sqliteDB, sensorTypeIdInt);
					if (c.moveToNext()) {
						tv_device_type.setText(c.getString(c.getColumnIndex("name")));
					}else{
						tv_device_type.setText("无此类型");
					}
					c.close();
				}
			}
		};
		
		// BIND_AUTO_CREATE starts the service if it is not running. The matching unbindService
		// call is in onDestroy.
		bindService(new Intent(this, AppDeviceService.class), service_conn,
				BIND_AUTO_CREATE);

		
		btn_refresh = (Button)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh re-reads only the device id from the current receiver; the type label
				// keeps whatever it showed before.
				if (deviceService==null||deviceService.getDeviceWakeService() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId().length() == 0) {
					tv_device_id.setText("无连接");
				} else {
					tv_device_id.setText(deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId());
				}
			}
		});
		
		
		
	}

	private Button btn_refresh;
	// 设备唤醒回调
	private AppDeviceService.DeviceWakeCallBack deviceWakeCallBack=new AppDeviceService.DeviceWakeCallBack() {
		// Runs when the service reports a woken device, with its Receiver in msg.obj. Unlike
		// onServiceConnected, it first checks that the type string has four characters. When the
		// type is not found in SensorTypeTable it closes that receiver, yet it still shows the
		// receiver's id.
		@Override
		public void onDeviceWake(Message msg) {
			// msg.obj must be an AppDeviceService.Receiver, or the cast throws.
			AppDeviceService.Receiver wakedReceiver = (AppDeviceService.Receiver) msg.obj;
			String sensorId = wakedReceiver.getDeviceId();
			
			SocketDataRecord userDataInfo = wakedReceiver.getUserDataInfo();
			String sensorTypeId= X.bytes_to_bcd_str(userDataInfo.getUserDataHead(), 4, 5);
			
			// A type string of any other length shows a toast and skips the lookup, so both labels
			// keep their previous text.
			if (sensorTypeId.length() != 4) {
				Toast.makeText(getApplicationContext(), "设备类型错误!!!", Toast.LENGTH_SHORT).show();
			} else {
				
				byte[] b=X.strbcd_to_hex(sensorTypeId);
				if(b==null || b.length!=2){
					Toast.makeText(getApplicationContext(), "类型错误!!!", Toast.LENGTH_SHORT).show();
				}else{
					
					// Same high-byte-first, unsigned join as in onServiceConnected, so both paths
					// produce the same key for the same head.
					int sensorTypeIdInt = X.bti(b[0]) << 8 | X.bti(b[1]);
					Cursor c = SensorTypeTable.getSensorTypeBySensorTypeId(sqliteDB, sensorTypeIdInt);
					if (c.moveToNext()) {
						tv_device_type.setText(c.getString(c.getColumnIndex("name")));
					}else{
						tv_device_type.setText("无此类型");
						// An unknown type closes the woken receiver. The id label is still set
						// afterwards, because that assignment follows the if and else on both
						// branches.
						wakedReceiver.close();
					}
					c.close();
					tv_device_id.setText(sensorId);
					
				}
			}
		}
	};


	/**
	 * Opens a socket to the literal host on port 10000, reads one line from standard input and
	 * writes it with println, where the autoflush flag on the writer pushes it out at once. It
	 * then closes the reader, writer, input reader and socket in that order. An IOException from
	 * any step is caught and dropped, so the caller sees no failure.
	 */
	public void clientSend() {
		try {
			Socket socket;
			socket = new Socket("xxx.xxx.xxx.xxx", 10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader line = new BufferedReader(new InputStreamReader(
					System.in));
			String s = line.readLine();
			out.println(s);
			line.close();
			out.close();
			in.close();
			socket.close();
		} catch (IOException e) {
		}
	}

	private void sendHeartBeat() {
		byte[] bs = new byte[19];
		{
			bs[0] = (byte) 0x30;// 起始标示

			bs[1] = 1; // ID 4Byte
			bs[3] = (byte) 1;
			bs[5] = (byte) (1 & 0xFF);

			bs[12] = 1; // 物理地址
			bs[14] = 2; // 长度
			bs[15] = (byte) (1 & 0xFF);
			bs[16] = (byte) (1 & 0xFF);

			bs[17] = (byte) 0xD4;
			bs[18] = (byte) 0x14;
		}
	}

	// 获取设备信息
	private void getDeviceInfo() {
		// Builds a 19-byte frame. Bytes 0 to 11 come from the receiver's head; byte 12 is 1; byte
		// 14 holds 2, the count of bytes from index 15 up to the CRC; bytes 15 and 16 hold 1 and
		// 3; bytes 17 and 18 carry the CRC. Every sending builder below follows this layout, with
		// byte 14 always equal to the frame length minus 17.
		byte[] snd_buf = new byte[19];
		{
			// These defaults for bytes 0 to 5 are all replaced by the 12-byte copy below; only
			// bytes 12 onward keep what is set in this block.
			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (1 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (3 & 0xFF);

			// Both bytes are overwritten by the computed CRC before the send, so these starting
			// values never reach the frame that is sent.
			snd_buf[17] = (byte) 0xF4;
			snd_buf[18] = (byte) 0x56;
		}
		
		
		// Precondition: a current receiver exists, which the click listener has checked, and its
		// head holds at least 12 bytes, or System.arraycopy throws ArrayIndexOutOfBoundsException.
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		// The copy must come before the CRC step, because the CRC also covers these 12 bytes.
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		// The CRC is taken over every byte but the last two and stored high byte first. For
		// example, a result of 0x1234 puts 0x12 in byte 17 and 0x34 in byte 18.
		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		// In the callback, msg.what is 0 on success, with the reply SocketDataRecord in msg.obj,
		// and -1 on failure; any other value is ignored.
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {
			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					// The reply goes to the next activity whole, as a Serializable extra named
					// record, so SocketDataRecord has to stay Serializable for this to work.
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, DeviceDetailInfoActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}

	private void getServerTime() {
		byte[] bs = new byte[19];
		{
			bs[0] = (byte) 0x30;// 起始标示

			bs[1] = 1; // ID 4Byte
			bs[3] = (byte) 1;
			bs[5] = (byte) (1 & 0xFF);

			bs[12] = 1; // 物理地址
			bs[14] = 2; // 长度
			bs[15] = (byte) (1 & 0xFF);
			bs[16] = (byte) (4 & 0xFF);

			bs[17] = (byte) 0x84;
			bs[18] = (byte) 0xB1;
		}
	}

	// 设置新id
	private void set_Device_Id(final String sensorNewId) {

		// Builds a 25-byte frame with function byte 5 in the general group. Byte 14 is 8 because
		// it counts bytes 15 and 16 plus the six id bytes at 17 to 22, and the CRC sits in bytes
		// 23 and 24.
		byte[] snd_buf = new byte[25];
		{
			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			// 长度 命令标识1 + 数据内容6
			snd_buf[14] = 8;

			snd_buf[15] = (byte) (1 & 0xFF);
			// 功能代码
			snd_buf[16] = (byte) (5 & 0xFF);

		}
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		
		// sensorNewId is converted into the six data bytes. A null result aborts with a toast
		// before anything is sent; a result shorter than six bytes throws
		// ArrayIndexOutOfBoundsException at the copy below.
		byte[] b=X.strbcd_to_hex(sensorNewId);
		if(b==null){
			Toast.makeText(getApplicationContext(), "编号错误，设置失败!!!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 写入数据区
		snd_buf[17] = b[0];
		snd_buf[18] = b[1];
		snd_buf[19] = b[2];
		snd_buf[20] = b[3];
		snd_buf[21] = b[4];
		snd_buf[22] = b[5];

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[23] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[24] = (byte) (crc16 & 0xFF);

		deviceService.send(snd_buf, snd_buf.length,new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					
					// On success the cached receiver takes the new id and the reply record as its
					// user data. Later commands then copy their 12 header bytes from this reply
					// instead of the old head, and the label shows the new id.
					AppDeviceService.Receiver currentReceiver=deviceService.getDeviceWakeService().getCurrentReceiver();
					currentReceiver.setDeviceId(sensorNewId);
					currentReceiver.setUserDataInfo(record);
					tv_device_id.setText(deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId());
					
					Toast.makeText(getApplicationContext(), "设置完成", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "设置失败!!!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

	}

	// 恢复出厂设置
	private void resetDevice() {
		// Same 19-byte layout as getDeviceInfo with function byte 6. The callback only shows a
		// toast, so nothing in this activity changes after a reset.
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (1 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (6 & 0xFF);

			// Replaced by the computed CRC below.
			snd_buf[17] = (byte) 0xA4;
			snd_buf[18] = (byte) 0xF3;
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"恢复出厂设置成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 设备重启
	private void restartDevice() {
		// Same 19-byte layout with function byte 7; like resetDevice, it leaves the cached
		// receiver unchanged, and its callback only shows a toast.
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (1 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (7 & 0xFF);

			snd_buf[17] = (byte) 0xB4;
			snd_buf[18] = (byte) 0xD2;
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"设备重启成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "重启失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// App校时
	private void appSchool() {
		// Builds a 26-byte frame with function byte 8. Byte 14 is 9, for bytes 15 and 16 plus
		// seven time bytes at 17 to 23, and the CRC sits in bytes 24 and 25.
		byte[] snd_buf = new byte[26];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 9; // 长度
			snd_buf[15] = (byte) (1 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (8 & 0xFF);

		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		
		
		// Calendar.getInstance reads the phone's current time in its default time zone. That local
		// time is what goes into the frame.
		Calendar c = Calendar.getInstance();
		// The year takes two bytes, high first; each other field fits in one byte.
		snd_buf[17] = (byte) (c.get(Calendar.YEAR) >> 8 & 0xFF);
		snd_buf[18] = (byte) (c.get(Calendar.YEAR) & 0xFF);
		// Calendar.MONTH counts from 0, so March reads as 2 and is sent as 3. DAY_OF_MONTH and
		// HOUR_OF_DAY need no shift.
		snd_buf[19] = (byte) (c.get(Calendar.MONTH) + 1);
		snd_buf[20] = (byte) (c.get(Calendar.DAY_OF_MONTH));
		snd_buf[21] = (byte) (c.get(Calendar.HOUR_OF_DAY));
		snd_buf[22] = (byte) (c.get(Calendar.MINUTE));
		snd_buf[23] = (byte) (c.get(Calendar.SECOND));

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[24] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[25] = (byte) (crc16 & 0xFF);
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"App校时成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "App校时失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Byte 15 is 2 in every indicator-diagram command, while the general commands use 1 and the
	 * electric-parameter commands use 5; byte 16 picks the command, here 1. On success the reply
	 * opens the status screen.
	 */
	private void getIndicatorDiagramSensorStatus() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (1 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		// Bytes 17 and 18 were left zero above and are filled with the CRC here.
		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, IndicatorDiagramSensorStatusInfoActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 2 in the indicator-diagram group. Its reply opens the parameter screen instead
	 * of showing a toast.
	 */
	private void getIndicatorDiagramSensorParameter() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (2 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, IndicatorDiagramSensorParameterActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a 23-byte frame with function byte 3 and four data bytes at 17 to 20, so byte 14 is
	 * 6, and the CRC sits in bytes 21 and 22. The values arrive from onActivityResult.
	 */
	private void setIndicatorDiagramSensorParameter(int work_freq,int max_cycle,double min_load_difference) {
		byte[] snd_buf = new byte[23];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 6; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (3 & 0xFF);

		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		
		
		// Only the low two bits of work_freq are kept: 2 is sent as 2, and 5 is sent as 1.
		snd_buf[17] = (byte) (work_freq & 0x3);
		// max_cycle is sent as two bytes, high first. For example, 300 gives 0x01 and 0x2C, and a
		// value above 65535 loses its upper bits.
		snd_buf[18] = (byte) (max_cycle >> 8 & 0xFF);
		snd_buf[19] = (byte) (max_cycle & 0xFF);
		// min_load_difference is multiplied by 10, truncated toward zero, and only its low byte is
		// kept. So 2.5 gives 25, 2.57 also gives 25, and 25.6 gives 256, which is sent as 0.
		snd_buf[20] = (byte) ((int) (10 * min_load_difference) & 0xFF);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[21] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[22] = (byte) (crc16 & 0xFF);

		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"设置完成", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "设置失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 4 in the indicator-diagram group; the reply is not used beyond the toast.
	 */
	private void clearIndicatorDiagramSensor() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (4 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"清空成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "清空失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 5 in the indicator-diagram group, with the same toast-only callback.
	 */
	private void sleepIndicatorDiagramSensor() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (5 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"睡眠成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "睡眠失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 6 in the indicator-diagram group, with the same toast-only callback.
	 */
	private void stopIndicatorDiagramSensor() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (6 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"停止成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "停止失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 7 in the indicator-diagram group. The four calibration builders that follow
	 * differ only in this byte, 7 to 10, and share the same toasts.
	 */
	private void calibrateDisplacement0M() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (7 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"标定成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "标定失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 8 in the indicator-diagram group.
	 */
	private void calibrateDisplacement4M() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (8 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"标定成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "标定失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 9 in the indicator-diagram group.
	 */
	private void calibrateLoad0KN() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (9 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"标定成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "标定失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 10 in the indicator-diagram group.
	 */
	private void calibrateLoad100KN() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (10 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf, snd_buf.length,new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"标定成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "标定失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Sends no frame. It only opens the calibration activity, which gets no extras from here.
	 */
	private void startCalibrateTimesDisplacement() {
		
		Intent intent = new Intent();
		intent.setClass(this, IndicatorDiagramSensorCalibrateTimesDisplacementActivity.class);
		startActivity(intent);
	}

	
	/**
	 * Sends no frame. It only opens the test activity, which gets no extras from here.
	 */
	private void startTestIndicatorDiagram() {
		
		Intent intent = new Intent();
		intent.setClass(this, IndicatorDiagramSensorTestIndicatorDiagramActivity.class);
		startActivity(intent);
	}

	
	/**
	 * Function byte 0x11, which is 17, in the indicator-diagram group; the same layout and toasts
	 * as the other commands in that group.
	 */
	private void stopCalibrateOrTest() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (2 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (0x11 & 0xFF);
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"停止成功", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "停止失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Function byte 2 with byte 15 set to 5 for the electric-parameter group. The preset bytes at
	 * 17 and 18 are replaced by the computed CRC, and the reply opens the voltage and current
	 * screen.
	 */
	private void getElectricParameterThreePhaseVoltageAndCurrent() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (5 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (2 & 0xFF);

			snd_buf[17] = (byte) 0x28;
			snd_buf[18] = (byte) 0xB3;
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {
			
			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	
	/**
	 * Function byte 3 in the electric-parameter group; the reply opens the run parameter screen.
	 */
	private void getElectricParameterRunParameter() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (5 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (3 & 0xFF);

			snd_buf[17] = (byte) 0x38;
			snd_buf[18] = (byte) 0x92;
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterRunParameterActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	
	/**
	 * Function byte 4 in the electric-parameter group; the reply opens the default run parameter
	 * screen.
	 */
	private void getElectricParameterDefaultRunParameter() {
		byte[] snd_buf = new byte[19];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 2; // 长度
			snd_buf[15] = (byte) (5 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (4 & 0xFF);

			snd_buf[17] = (byte) 0x48;
			snd_buf[18] = (byte) 0x75;
		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[18] = (byte) (crc16 & 0xFF);
		
		
		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					SocketDataRecord record=(SocketDataRecord) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", record);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HandSetActivity.this, ElectricParameterDefaultRunParameterActivity.class);
					startActivity(intent);
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Builds a 31-byte frame with function byte 5 in the electric-parameter group. It carries six
	 * two-byte values at 17 to 28 in the order voltage a, b, c then current a, b, c, so byte 14 is
	 * 14, and the CRC sits in bytes 29 and 30.
	 */
	private void setElectricParameterVariableRatioCoefficient(
			double a_voltage_variable_ratio_coefficient,
			double b_voltage_variable_ratio_coefficient,
			double c_voltage_variable_ratio_coefficient,
			double a_current_variable_ratio_coefficient,
			double b_current_variable_ratio_coefficient,
			double c_current_variable_ratio_coefficient) {
		byte[] snd_buf = new byte[31];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 14; // 长度
			snd_buf[15] = (byte) (5 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (5 & 0xFF);

		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		
		
		
		// Each coefficient is scaled by 100 and rounded. For example, 1.5 becomes 150, and 1.15
		// (1.15*100 = 114.99999999999999) becomes 115.
		int a_voltage_variable_ratio_coefficient_int = (int) Math.round(a_voltage_variable_ratio_coefficient*100);
		int b_voltage_variable_ratio_coefficient_int = (int) Math.round(b_voltage_variable_ratio_coefficient*100);
		int c_voltage_variable_ratio_coefficient_int = (int) Math.round(c_voltage_variable_ratio_coefficient*100);
		int a_current_variable_ratio_coefficient_int = (int) Math.round(a_current_variable_ratio_coefficient*100);
		int b_current_variable_ratio_coefficient_int = (int) Math.round(b_current_variable_ratio_coefficient*100);
		int c_current_variable_ratio_coefficient_int = (int) Math.round(c_current_variable_ratio_coefficient*100);

		// Each value goes high byte first. For example, 3.0 gives 300, sent as 0x01 and 0x2C; 700
		// gives 70000, and only its low 16 bits are sent, as 0x11 and 0x70.
		snd_buf[17] = (byte) (a_voltage_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[18] = (byte) (a_voltage_variable_ratio_coefficient_int & 0xFF);
		snd_buf[19] = (byte) (b_voltage_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[20] = (byte) (b_voltage_variable_ratio_coefficient_int & 0xFF);
		snd_buf[21] = (byte) (c_voltage_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[22] = (byte) (c_voltage_variable_ratio_coefficient_int & 0xFF);
		snd_buf[23] = (byte) (a_current_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[24] = (byte) (a_current_variable_ratio_coefficient_int & 0xFF);
		snd_buf[25] = (byte) (b_current_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[26] = (byte) (b_current_variable_ratio_coefficient_int & 0xFF);
		snd_buf[27] = (byte) (c_current_variable_ratio_coefficient_int >> 8 & 0xFF);
		snd_buf[28] = (byte) (c_current_variable_ratio_coefficient_int & 0xFF);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[29] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[30] = (byte) (crc16 & 0xFF);

		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"设置完成", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "设置失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Builds a 25-byte frame with function byte 6 in the electric-parameter group. It carries six
	 * one-byte values at 17 to 22, so byte 14 is 8, and the CRC sits in bytes 23 and 24.
	 */
	private void setElectricParameterCorrectionCoefficient(
			double a_voltage_correction_coefficient,
			double b_voltage_correction_coefficient,
			double c_voltage_correction_coefficient,
			double a_current_correction_coefficient,
			double b_current_correction_coefficient,
			double c_current_correction_coefficient) {
		byte[] snd_buf = new byte[25];
		{

			snd_buf[0] = (byte) 0x30;// 起始标示

			snd_buf[1] = 1; // ID 4Byte
			snd_buf[3] = (byte) 1;
			snd_buf[5] = (byte) (1 & 0xFF);

			snd_buf[12] = 1; // 物理地址
			snd_buf[14] = 8; // 长度
			snd_buf[15] = (byte) (5 & 0xFF);

			// 功能代码
			snd_buf[16] = (byte) (6 & 0xFF);

		}

		
		
		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		
		
		// Unlike the ratio coefficients, these are scaled by 10 and truncated toward zero, not
		// rounded. For example, 1.29 gives 12 and 0.7 gives 7.
		int a_voltage_correction_coefficient_int = (int) (a_voltage_correction_coefficient*10);
		int b_voltage_correction_coefficient_int = (int) (b_voltage_correction_coefficient*10);
		int c_voltage_correction_coefficient_int = (int) (c_voltage_correction_coefficient*10);
		int a_current_correction_coefficient_int = (int) (a_current_correction_coefficient*10);
		int b_current_correction_coefficient_int = (int) (b_current_correction_coefficient*10);
		int c_current_correction_coefficient_int = (int) (c_current_correction_coefficient*10);

		// Only the low byte of each value is kept, so 25.6 becomes 256 and is sent as 0, and -0.5
		// becomes -5 and is sent as 0xFB.
		snd_buf[17] = (byte) (a_voltage_correction_coefficient_int & 0xFF);
		snd_buf[18] = (byte) (b_voltage_correction_coefficient_int & 0xFF);
		snd_buf[19] = (byte) (c_voltage_correction_coefficient_int & 0xFF);
		snd_buf[20] = (byte) (a_current_correction_coefficient_int & 0xFF);
		snd_buf[21] = (byte) (b_current_correction_coefficient_int & 0xFF);
		snd_buf[22] = (byte) (c_current_correction_coefficient_int & 0xFF);

		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[23] = (byte) (crc16 >> 8 & 0xFF);
		snd_buf[24] = (byte) (crc16 & 0xFF);

		deviceService.send(snd_buf,snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				if(msg.what==0){//发送成功
					Toast.makeText(getApplicationContext(),"设置完成", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "设置失败!!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * A result callback that takes a plain Object. The send calls in this class use
	 * AppDeviceService.DataCallBack instead.
	 */
	public interface DataCallBack {
		void onDataCallBack(Object obj);
	}
	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these same values to
	 * choose the command builder.
	 */
	private static final int SET_DEVICE_ID = 1;
	private static final int SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT = 2;
	private static final int SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER = 3;
	private static final int SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT = 4;
	
    /**
     * Acts only on RESULT_OK. It reads string extras from the returned intent and passes them to
     * the matching builder, so a cancelled input screen sends nothing.
     */
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
    	if(resultCode == RESULT_OK) {
    		switch(requestCode)
    		{
	    		case SET_DEVICE_ID:
	    		{
	    	    	String sensorNewId = null;  
	    	    	sensorNewId = data.getStringExtra("sensorNewId");
	    	    	// A null or empty id is rejected here, before set_Device_Id tries to convert
	    	    	// it.
	    	    	if(sensorNewId==null||sensorNewId.length()==0){
	    	    		Toast.makeText(this, "无效的传感器编号！", Toast.LENGTH_SHORT).show();
		    	    	return;
	    	    	}
	    	    	set_Device_Id(sensorNewId);
	    	    	break;
	    		}
	    	
	    		case SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT:
	    		{
	    	    	// Each extra is passed through X.std, and the builder then does the scaling.
	    	    	// The extra names must match the ones the input activity puts into its result.
	    	    	double a_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("a_voltage_variable_ratio_coefficient"));
	    	    	double b_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("b_voltage_variable_ratio_coefficient"));
	    	    	double c_voltage_variable_ratio_coefficient = X.std(data.getStringExtra("c_voltage_variable_ratio_coefficient"));
	    	    	double a_current_variable_ratio_coefficient = X.std(data.getStringExtra("a_current_variable_ratio_coefficient"));
	    	    	double b_current_variable_ratio_coefficient = X.std(data.getStringExtra("b_current_variable_ratio_coefficient"));
	    	    	double c_current_variable_ratio_coefficient = X.std(data.getStringExtra("c_current_variable_ratio_coefficient"));
	    	    	setElectricParameterVariableRatioCoefficient(a_voltage_variable_ratio_coefficient, b_voltage_variable_ratio_coefficient, c_voltage_variable_ratio_coefficient, a_current_variable_ratio_coefficient, b_current_variable_ratio_coefficient, c_current_variable_ratio_coefficient);
	    	    	break;
	    		}
	
	    		case SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER:
	    		{
	    	    	// work_freq and max_cycle go through X.sti; the builder then masks and splits
	    	    	// them as it writes the frame.
	    	    	int work_freq = X.sti(data.getStringExtra("work_freq"));
	    	    	int max_cycle = X.sti(data.getStringExtra("max_cycle"));
	    	    	double min_load_difference = X.std(data.getStringExtra("min_load_difference"));
	    	    	setIndicatorDiagramSensorParameter(work_freq, max_cycle, min_load_difference);
	    	    	break;
	    		}
	    		
	    		case SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT:
	    		{
	    	    	// The same pattern with the correction keys; these values end up as one byte
	    	    	// each after the builder scales them by 10.
	    	    	double a_voltage_correction_coefficient = X.std(data.getStringExtra("a_voltage_correction_coefficient"));
	    	    	double b_voltage_correction_coefficient = X.std(data.getStringExtra("b_voltage_correction_coefficient"));
	    	    	double c_voltage_correction_coefficient = X.std(data.getStringExtra("c_voltage_correction_coefficient"));
	    	    	double a_current_correction_coefficient = X.std(data.getStringExtra("a_current_correction_coefficient"));
	    	    	double b_current_correction_coefficient = X.std(data.getStringExtra("b_current_correction_coefficient"));
	    	    	double c_current_correction_coefficient = X.std(data.getStringExtra("c_current_correction_coefficient"));
	    	    	setElectricParameterCorrectionCoefficient(a_voltage_correction_coefficient, b_voltage_correction_coefficient, c_voltage_correction_coefficient, a_current_correction_coefficient, b_current_correction_coefficient, c_current_correction_coefficient);
	    	    	break;
	    		}
	    	
	    		default:
	    			break;
			}
    		
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    /**
     * Handles only the first event of a key press, so repeats from a held key are ignored. Back
     * calls back() instead of the default finish, which returns to the root list from a submenu.
     * Returning true marks every key event as handled.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (event.getRepeatCount() == 0) {
    		switch (keyCode) {
    		    case KeyEvent.KEYCODE_BACK: 
    				// back() never reads its View argument, so a new Button only fills the
    				// parameter.
    				back(new Button(this));
    		        break;
    		    
    		    default:
    		    	super.onKeyDown(keyCode, event);
    		        break;
    		}
    	}
        return true;
    }
    
    /**
     * At treelevel 0 the activity closes; at 1 the root list is rebuilt and the level reset to 0;
     * any other value does nothing.
     */
    public void back(View v) {
    	switch (treelevel) {
		case 0:
			finish();
			break;
		case 1:
			RuntimeDataListAdaptor adapter = new RuntimeDataListAdaptor(this, getListViewData());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(myItemClickListener);
			treelevel = 0;
			break;
		default:
			break;
		}
    }
    
	/**
	 * Dispatches on the trimmed text of the clicked row's tv_item_id view, matched against the id
	 * strings built in the three list methods.
	 */
	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() { 
		
		@Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
          long id) { 
			String str_Item_ID = ((TextView) (view.findViewById(R.id.tv_item_id))).getText().toString().trim();
			// Group rows swap the adapter and set treelevel to 1. This needs no device connection,
			// unlike the command rows below.
			if (str_Item_ID.equals("sensor_indicator_diagram")) {
				RuntimeDataListAdaptor adapter = new RuntimeDataListAdaptor(HandSetActivity.this, getIndicatorDiagramListViewData());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(myItemClickListener);
				treelevel = 1;
			}else if(str_Item_ID.equals("sensor_casing_pressure") || str_Item_ID.equals("sensor_oil_pressure")){
				// 套压、油压传感器暂无操作
			}else if(str_Item_ID.equals("sensor_electric_parameter")){
				RuntimeDataListAdaptor adapter = new RuntimeDataListAdaptor(HandSetActivity.this, getElectricParameterListViewData());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(myItemClickListener);
				treelevel = 1;
			} else {
				
				if (tv_device_id.getText().equals("无连接")) {
				}
				
				// Every command row needs a current receiver with a non-empty id. Otherwise the
				// label is reset, the user is asked to wake a device, and nothing is sent.
				if (deviceService==null||deviceService.getDeviceWakeService() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver() == null
						||deviceService.getDeviceWakeService().getCurrentReceiver().getDeviceId().length() == 0) {
					tv_device_id.setText("无连接");
					Toast.makeText(HandSetActivity.this, "无设备连接，先唤醒设备!", Toast.LENGTH_LONG).show();
				} else {
					if(str_Item_ID.equals("device_info")){
						getDeviceInfo();
					}else if(str_Item_ID.equals("set_device_id")){
						
						Intent intent = new Intent();

			    		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
			    		
			        	// The type string is sent to DeviceSetIdActivity, whose result comes back
			        	// with request code SET_DEVICE_ID and leads to set_Device_Id.
			        	String sensorTypeId= X.bytes_to_bcd_str(userDataInfo.getUserDataHead(), 4, 5);
			        	intent.putExtra("sensorTypeId", sensorTypeId);
			        	intent.setClass(HandSetActivity.this, DeviceSetIdActivity.class);
					    startActivityForResult(intent, SET_DEVICE_ID); 
					}else if(str_Item_ID.equals("reset_device")){
						resetDevice();
					}else if(str_Item_ID.equals("restart_device")){
						restartDevice();
					}else if(str_Item_ID.equals("app_school")){
						appSchool();
					}else if(str_Item_ID.equals("get_indicator_diagram_sensor_status")){
						getIndicatorDiagramSensorStatus();
					}else if(str_Item_ID.equals("get_indicator_diagram_sensor_parameter")){
						getIndicatorDiagramSensorParameter();
					}else if(str_Item_ID.equals("set_indicator_diagram_sensor_parameter")){

						Intent intent = new Intent();
			        	intent.setClass(HandSetActivity.this, IndicatorDiagramSensorSetParameterActivity.class);
					    // The chosen values come back through onActivityResult under
					    // SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER, which builds and sends the
					    // frame.
					    startActivityForResult(intent, SET_INDICATOR_DIAGRAM_SENSOR_PARAMETER); 
					}else if(str_Item_ID.equals("clear_indicator_diagram_sensor")){
						clearIndicatorDiagramSensor();
					}else if(str_Item_ID.equals("sleep_indicator_diagram_sensor")){
						sleepIndicatorDiagramSensor();
					}else if(str_Item_ID.equals("stop_indicator_diagram_sensor")){
						stopIndicatorDiagramSensor();
					}else if(str_Item_ID.equals("calibrate_displacement_0m")){
						calibrateDisplacement0M();
					}else if(str_Item_ID.equals("calibrate_displacement_4m")){
						calibrateDisplacement4M();
					}else if(str_Item_ID.equals("calibrate_load_0kn")){
						calibrateLoad0KN();
					}else if(str_Item_ID.equals("calibrate_load_100kn")){
						calibrateLoad100KN();
					}else if(str_Item_ID.equals("start_calibrate_times_displacement")){
						startCalibrateTimesDisplacement();
					}else if(str_Item_ID.equals("start_test_indicator_diagram")){
						startTestIndicatorDiagram();
					}else if(str_Item_ID.equals("stop_calibrate_or_test")){
						stopCalibrateOrTest();
					}else if(str_Item_ID.equals("electric_parameter_three_phase_voltage_and_current")){
						getElectricParameterThreePhaseVoltageAndCurrent();
					}else if(str_Item_ID.equals("electric_parameter_run_parameter")){
						getElectricParameterRunParameter();
					}else if(str_Item_ID.equals("electric_parameter_default_run_parameter")){
						getElectricParameterDefaultRunParameter();
					}else if(str_Item_ID.equals("electric_parameter_set_variable_ratio_coefficient")){

						Intent intent = new Intent();
			        	intent.setClass(HandSetActivity.this, ElectricParameterSetVariableRatioCoefficientActivity.class);
					    // The six coefficients come back through onActivityResult and are sent by
					    // setElectricParameterVariableRatioCoefficient.
					    startActivityForResult(intent, SET_ELECTRIC_PARAMETER_VARIABLE_RATIO_COEFFICIENT); 
					}else if(str_Item_ID.equals("electric_parameter_set_correction_coefficient")){

						Intent intent = new Intent();
			        	intent.setClass(HandSetActivity.this, ElectricParameterSetCorrectionCoefficientActivity.class);
					    // The six coefficients come back through onActivityResult and are sent by
					    // setElectricParameterCorrectionCoefficient.
					    startActivityForResult(intent, SET_ELECTRIC_PARAMETER_CORRECTION_COEFFICIENT); 
					}
				}
				
			}
        }  
    }; 
    
    
	/**
	 * Root menu rows: four group rows whose names start with a plus sign, and five command rows
	 * whose names start with a minus sign. Each map's id must match a string tested in
	 * myItemClickListener. Once a device is connected, a row whose id matches no branch does
	 * nothing.
	 */
	private List<Map<String, Object>> getListViewData() {  
		
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        Map<String, Object> map;  
        map = new HashMap<String, Object>();  
        // Opens the indicator-diagram submenu built by getIndicatorDiagramListViewData.
        map.put("id", "sensor_indicator_diagram");
        map.put("name", "+示功图传感器"); 
        list.add(map); 
        
        map = new HashMap<String, Object>();  
        // This id and the oil pressure id hit an empty branch in the listener, so tapping them
        // changes nothing.
        map.put("id", "sensor_casing_pressure");
        map.put("name", "+套压传感器"); 
        list.add(map); 
        
        map = new HashMap<String, Object>();  
        map.put("id", "sensor_oil_pressure");
        map.put("name", "+油压传感器"); 
        list.add(map); 
        
        map = new HashMap<String, Object>();  
        // Opens the electric-parameter submenu built by getElectricParameterListViewData.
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
	 * Thirteen indicator-diagram rows, shown at treelevel 1, so the back key returns to the root
	 * list. Two of them only open activities; the rest send frames with byte 15 set to 2.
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
	 * Five electric-parameter rows, also shown at treelevel 1. Three send query frames directly,
	 * and two open input screens whose results are sent from onActivityResult.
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
