/*
 * Shows live three-phase electrical readings for one device: per-phase voltage and current, active
 * and reactive power, power factor, frequency and total energy, plus the time they were recorded.
 * onCreate first fills the screen from the "record" extra, then binds to AppConnnectionService.
 * Once the service is connected, it builds a request frame and starts a repeating send through the
 * shared AppSocketClient. Each reply passes through the same showData. The loop flag set at the
 * start is cleared in back and in onDestroy, and onDestroy also unbinds the service.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppConnnectionService;
import com.dralevik.smartfactory.util.AppSocketClient;
import com.dralevik.smartfactory.util.X;

/**电量参数信息三相电压电流界面
 *  
 */
public class ElectricParameterThreePhaseVoltageAndCurrentInfoActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout re_record_time,re_a_voltage,re_b_voltage;//记录时间,A相电压,B相电压
	private RelativeLayout re_c_voltage,re_a_current;//C相电压,A相电流,
	private RelativeLayout re_b_current,re_c_current;//B相电流,C相电流
	private RelativeLayout re_active_power,re_reactive_power;//有功功率,无功功率
	private RelativeLayout re_power_factor,re_frequency;//功率因数,频率
	private RelativeLayout re_total_energy;//总电量
	private TextView tv_record_time,tv_a_voltage,tv_b_voltage;//记录时间,A相电压,B相电压
	private TextView tv_c_voltage,tv_a_current,tv_b_current;//C相电压,A相电流,B相电流
	private TextView tv_c_current,tv_active_power,tv_reactive_power;//C相电流,有功功率,无功功率
	private TextView tv_power_factor,tv_frequency,tv_total_energy;//功率因数,频率,总电量
	private Button btn_refresh;//刷新
	
	/**
	 * This is null until onServiceConnected runs, which is why back and onDestroy check it before
	 * use.
	 */
	AppSocketClient appConnection;
	private ServiceConnection service_conn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_parameter_three_phase_voltage_and_current_info);
		initView();
		Intent intent = this.getIntent();
		SocketDataRecord rs = (SocketDataRecord) intent.getSerializableExtra("record");
		showData(rs);
		
		// The polling starts from here, not from onCreate, because
		// get_Three_Phase_Voltage_And_Current_Loop uses appConnection. That value exists only once
		// the binder has arrived.
		service_conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) { } 
			public void onServiceConnected(ComponentName name, IBinder service) {
				// This cast needs the service to return its MyBinder from onBind.
				appConnection = ((AppConnnectionService.MyBinder) service).getAppConnnectionService().getAppConnnection();
				get_Three_Phase_Voltage_And_Current_Loop();	// 连接服务后开始循环获取
			}
		};
		Intent service_intent = new Intent(this, AppConnnectionService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running. The same service_conn
		// object has to be passed to unbindService in onDestroy.
		bindService(service_intent, service_conn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling also when the screen closes other than through back().
		if (appConnection != null)
			appConnection.setLoopsend(false);
		// This undoes the bindService call in onCreate.
		unbindService(service_conn);
	}
	
	/** 循环获取三相电压电流 */
	private void get_Three_Phase_Voltage_And_Current_Loop(){
		// This is a 19-byte frame. The 12-byte header is copied over bytes 0 to 11, fixed values
		// go in bytes 12 to 16, and a two-byte CRC fills bytes 17 and 18.
		byte[] snd_buf = new byte[19];
		snd_buf[0] = 0x30;
		snd_buf[1] = 0x01;
		snd_buf[3] = 0x01;
		snd_buf[5] = 0x01;
		snd_buf[12] = 0x01;
		snd_buf[14] = 0x02;
		snd_buf[15] = 0x05;
		snd_buf[16] = 0x02;
		snd_buf[17] = 0x28;
		snd_buf[18] = (byte) 0xb3;
		SocketDataRecord rs = appConnection.getUserDataInfo();
		// The header from the connection's current user data replaces whatever bytes 0 to 11 held,
		// so the values set above for those bytes do not reach the wire.
		System.arraycopy(rs.getUserDataHead(), 0, snd_buf, 0, 12);	//要发送的数据头
		
		// 末尾两字节为CRC校验
		int int_crc = X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte) ((int_crc >> 8) & 0xff);
		snd_buf[18] = (byte) (int_crc & 0xff);
		
		/** 更新UI线程中TextBox的信息 */
		appConnection.setLoopsend(true);
		// The loop keeps running until setLoopsend(false) is called, which back and onDestroy both
		// do.
		appConnection.sendloop(snd_buf, snd_buf.length, new AppSocketClient.DataCallBack() {
			@Override
			public void onDataCallBack(Message m) {
				// A what of 0 carries a new record in m.obj, and a what of -1 means the connection
				// was lost. Any other code is ignored.
				if(m.what == 0){
					SocketDataRecord rs = (SocketDataRecord) m.obj;	//循环读取的数据
					ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.this.showData(rs);
				}
				if(m.what == -1){
					Toast.makeText(getApplicationContext(), "连接丢失", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**数据显示*/
	private void showData(SocketDataRecord rs){
		// A null record, such as when the intent has no "record" extra, leaves every field
		// unchanged.
		if(rs != null){
			rs.getUserDataHead();
			byte [] user_data_buf = rs.getUserDataBuff();
			// The record time is taken from the first seven bytes of the user data.
			tv_record_time.setText(X.str(user_data_buf[0], user_data_buf[1], user_data_buf[2], user_data_buf[3], user_data_buf[4], user_data_buf[5], user_data_buf[6]));
			// The readings are spaced two bytes apart from offset 7 to 25, and each has its own
			// scale. Voltages are divided by 10, currents and both powers by 100, the power factor
			// by 1000, and the frequency is shown as read.
			tv_a_voltage.setText(X.str((double)X.bti22(user_data_buf, 7)/10));
			tv_b_voltage.setText(X.str((double)X.bti22(user_data_buf, 9)/10));
			tv_c_voltage.setText(X.str((double)X.bti22(user_data_buf, 11)/10));
			tv_a_current.setText(X.str((double)X.bti22(user_data_buf, 13)/100));
			tv_b_current.setText(X.str((double)X.bti22(user_data_buf, 15)/100));
			tv_c_current.setText(X.str((double)X.bti22(user_data_buf, 17)/100));
			int active_power = X.bti22(user_data_buf, 19);	//功率的正负值
			// When bit 15 is set, the value is treated as a negative 16-bit two's complement
			// number. For example, 0xFFFE gives (0xFFFD ^ 0xFFFF) = 2, so it becomes -2, which is
			// shown as -0.02.
			if((active_power&0x8000) != 0){
				active_power = -((active_power-1)^0xffff);
			}
			tv_active_power.setText(X.str((double)active_power/100));
			int reactive_power = X.bti22(user_data_buf, 21);	//功率的正负值
			if((reactive_power&0x8000) != 0){
				reactive_power = -((reactive_power-1)^0xffff);
			}
			tv_reactive_power.setText(X.str((double)reactive_power/100));
			int power_Factor = X.bti22(user_data_buf, 23);	//功率因数的正负值
			if((power_Factor&0x8000) != 0){
				power_Factor = -((power_Factor-1)^0xffff);
			}
			tv_power_factor.setText(X.str((double)power_Factor/1000));
			tv_frequency.setText(X.str(X.bti22(user_data_buf, 25)));
			// The total energy is read with X.bti42 at offset 27 and divided by 10.
			tv_total_energy.setText(X.str((double)X.bti42(user_data_buf, 27)/10));
		}
	}

	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_record_time = (RelativeLayout) findViewById(R.id.re_record_time);
		re_a_voltage = (RelativeLayout) findViewById(R.id.re_a_voltage);
		re_b_voltage = (RelativeLayout) findViewById(R.id.re_b_voltage);
		re_c_voltage = (RelativeLayout) findViewById(R.id.re_c_voltage);
		re_a_current = (RelativeLayout) findViewById(R.id.re_a_current);
		re_b_current = (RelativeLayout) findViewById(R.id.re_b_current);
		re_c_current = (RelativeLayout) findViewById(R.id.re_c_current);
		re_active_power = (RelativeLayout) findViewById(R.id.re_active_power);
		re_reactive_power = (RelativeLayout) findViewById(R.id.re_reactive_power);
		re_power_factor = (RelativeLayout) findViewById(R.id.re_power_factor);
		re_frequency = (RelativeLayout) findViewById(R.id.re_frequency);
		re_total_energy = (RelativeLayout) findViewById(R.id.re_total_energy);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		tv_a_voltage = (TextView) findViewById(R.id.tv_a_voltage);
		tv_b_voltage = (TextView) findViewById(R.id.tv_b_voltage);
		tv_c_voltage = (TextView) findViewById(R.id.tv_c_voltage);
		tv_a_current = (TextView) findViewById(R.id.tv_a_current);
		tv_b_current = (TextView) findViewById(R.id.tv_b_current);
		tv_c_current = (TextView) findViewById(R.id.tv_c_current);
		tv_active_power = (TextView) findViewById(R.id.tv_active_power);
		tv_reactive_power = (TextView) findViewById(R.id.tv_reactive_power);
		tv_power_factor = (TextView) findViewById(R.id.tv_power_factor);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_total_energy = (TextView) findViewById(R.id.tv_total_energy);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**重写后退事件*/
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// A back press without repeat goes through back() so the loop is stopped. A throwaway
		// Button is passed because back ignores its view. Repeated events skip super, and true is
		// always returned, so every key event is reported as handled.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				back(new Button(this));
				break;
			default:
				super.onKeyDown(keyCode, event);
				break;
			}
		}
		return true;
	}
	/**后退*/
	public void back(View view){
		// Undoes the setLoopsend(true) from the loop start before the activity closes. The service
		// may not be bound yet.
		if (appConnection != null)
			appConnection.setLoopsend(false);
		// finish() then leads to onDestroy, which clears the loop flag again and unbinds the
		// service.
		finish();
	}
}
