/*
 * Displays live three-phase readings, starting with the record passed in the launching intent. It
 * then binds AppDeviceService and, once connected, starts a repeating request whose replies
 * showData decodes into the same twelve text views. The request repeats until the service's loop
 * flag is cleared. back, the back key through onKeyDown, and onDestroy each clear it when the
 * service is connected. The most recently decoded reply replaces what is shown.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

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
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.util.X;

/**
 * @Description: 电参数详细信息-三相电压和电流详细信息
 */
public class ElectricParameterThreePhaseVoltageAndCurrentInfoActivity extends
		Activity {
	/**
	 * Null until onServiceConnected runs, which is why uses outside that callback check it first.
	 */
	AppDeviceService deviceService;
	private ServiceConnection service_conn;
	private ImageView iv_back;
	private RelativeLayout re_record_time, re_a_voltage, re_b_voltage,
			re_c_voltage, re_a_current, re_b_current, re_c_current,
			re_active_power, re_reactive_power, re_power_factor, re_frequency,
			re_total_energy;// 十二个RelativeLayout
	private TextView tv_record_time, tv_a_voltage, tv_b_voltage, tv_c_voltage,
			tv_a_current, tv_b_current, tv_c_current, tv_active_power,
			tv_reactive_power, tv_power_factor, tv_frequency, tv_total_energy;// 十二个TextView
	private Button btn_refresh;// 刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_parameter_three_phase_voltage_and_current_info);
		initView();
		SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
		showData(record);
		service_conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				deviceService = ((AppDeviceService.MyBinder) service)
						.getService();
				// The loop starts only here, so nothing is sent before the binding completes.
				get_Three_Phase_Voltage_And_Current_Loop();
			}
		};
		// 绑定Service
		bindService(new Intent(ElectricParameterThreePhaseVoltageAndCurrentInfoActivity.this,
				AppDeviceService.class), service_conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deviceService != null) {
			deviceService.setLoopsend(false);
		}
		unbindService(service_conn);
	}

	/**
	 * @Title: get_Three_Phase_Voltage_And_Current_Loop
	 * @Description: 循环发送读取三相电压和电流的请求，帧头取自当前接收记录，末尾两字节为CRC16校验
	 */
	private void get_Three_Phase_Voltage_And_Current_Loop() {
		// Of the nineteen bytes, bytes 12 to 16 keep the values set below. Bytes 0 to 11 are
		// replaced by the current receiver's user-data head, and the last two by the result of
		// X.crc16_ccitt. The values written here to indexes 0, 1, 3, 5, 17 and 18 are therefore
		// replaced before sending.
		byte[] snd_buf = new byte[19];

		snd_buf[0] = 0x30;
		snd_buf[1] = 1;
		snd_buf[3] = 1;
		snd_buf[5] = 1;

		snd_buf[12] = 1;

		snd_buf[14] = 2;
		snd_buf[15] = 5;

		snd_buf[16] = 2;

		snd_buf[17] = 40;
		snd_buf[18] = (byte) 179;

		SocketDataRecord record = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
		System.arraycopy(record.getUserDataHead(), 0, snd_buf, 0, 12);

		// X.crc16_ccitt is given the buffer and 17, the length without the last two bytes. Its
		// result is stored high byte first, so 0x1234 becomes 0x12 then 0x34.
		int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
		snd_buf[17] = (byte) ((crc16 >> 8) & 0xff);
		snd_buf[18] = (byte) (crc16 & 0xff);
		// back() or onDestroy clears this flag to stop the repeated sending.
		deviceService.setLoopsend(true);
		deviceService.sendloop(snd_buf, snd_buf.length, new AppDeviceService.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				// A what of 0 carries a reply record to decode and -1 shows a lost-connection
				// toast; any other code is ignored.
				if(msg.what==0){
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					showData(record);
				}
				if(msg.what == -1){
					Toast.makeText(getApplicationContext(), "连接丢失", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Offsets follow one fixed layout: seven bytes go to the time, then two bytes per value from
	 * offset 7 to 25, then a value read by X.bti42 at 27. Voltages and energy are divided by 10,
	 * currents and both powers by 100 and power factor by 1000; frequency is shown unscaled.
	 */
	private void showData(SocketDataRecord record) {
		if (record == null) {
			return;
		}
		record.getUserDataHead();
		byte[] user_data_buf = record.getUserDataBuff();
		tv_record_time.setText(X.str(user_data_buf[0], user_data_buf[1],
				user_data_buf[2], user_data_buf[3], user_data_buf[4],
				user_data_buf[5], user_data_buf[6]));
		tv_a_voltage.setText(X.str(X.bti22(user_data_buf, 7) / 10.0));
		tv_b_voltage.setText(X.str(X.bti22(user_data_buf, 9) / 10.0));
		tv_c_voltage.setText(X.str(X.bti22(user_data_buf, 11) / 10.0));
		tv_a_current.setText(X.str(X.bti22(user_data_buf, 13) / 100.0));
		tv_b_current.setText(X.str(X.bti22(user_data_buf, 15) / 100.0));
		tv_c_current.setText(X.str(X.bti22(user_data_buf, 17) / 100.0));
		int active_power = X.bti22(user_data_buf, 19);
		// Values with bit 15 set are made negative, and the subtraction binds before the xor. A
		// raw 65534 gives 65533 ^ 0xffff = 2, so -2, shown from -0.02.
		if ((active_power & 0x8000) != 0) {
			active_power = -(active_power - 1 ^ 0xffff);
		}
		tv_active_power.setText(X.str(active_power / 100.0));//有功功率
		int reactive_power = X.bti22(user_data_buf, 21);
		if ((reactive_power & 0x8000) != 0) {
			reactive_power = -(reactive_power - 1 ^ 0xffff);
		}
		tv_reactive_power.setText(X.str(reactive_power / 100.0));
		int power_factor = X.bti22(user_data_buf, 23);
		// Same sign rule: a raw 64536 becomes -1000 and is passed on as -1.0.
		if ((power_factor & 0x8000) != 0) {
			power_factor = -(power_factor - 1 ^ 0xffff);
		}
		tv_power_factor.setText(X.str(power_factor / 1000.0));
		tv_frequency.setText(X.str(X.bti22(user_data_buf, 25)));
		tv_total_energy.setText(X.str(X.bti42(user_data_buf, 27) / 10.0));
	}

	/**
	 * @Title: 页面控件初始化
	 */
	private void initView() {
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a key press is handled; repeats skip the switch and are consumed
		// by the return below.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// The back key goes through back so the loop flag is cleared before finishing;
					// a new Button fills the View parameter that back ignores.
					back(new Button(this));
					break;
				default:
					super.onKeyDown(keyCode, event);
			}
		}
		// Every key event is reported as handled, including those also passed to super.
		return true;
	}

	/**
	 * @Title: 返回
	 * @param v
	 */
	public void back(View v) {
		// 服务可能尚未连接
		if (deviceService != null) {
			deviceService.setLoopsend(false);
		}
		finish();
	}
}
