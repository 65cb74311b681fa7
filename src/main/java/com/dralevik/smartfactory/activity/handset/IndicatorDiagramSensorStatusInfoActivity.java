/*
 * Displays a device's sensor status (time, battery voltage, displacement pulse count,
 * displacement, load sensor voltage, load, near-range state) decoded from a SocketDataRecord. The
 * record passed in the launching intent is shown first. The activity then binds to
 * AppConnnectionService, and once connected it builds a 19-byte request frame and starts a looping
 * send whose callback redraws the fields from each data reply. appConnection stays null until the
 * binding completes, so back() and onDestroy check it before turning looping off, and onDestroy
 * releases the binding.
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

/**
 * 设备工作情况页面
 * 
 */
public class IndicatorDiagramSensorStatusInfoActivity extends Activity {
	private ImageView iv_back;
	private Button btn_refresh; // 刷新

	RelativeLayout re_sensor_time; // 时间
	RelativeLayout re_battery_voltage;// 电池电压
	RelativeLayout re_displacement_pulse_num;// 位移传感器脉冲数
	RelativeLayout re_displacement;// 位移
	RelativeLayout re_load_voltage;// 载荷传感器电压值
	RelativeLayout re_load;// 载荷
	RelativeLayout re_near_state;// 近程状态

	TextView tv_sensor_time; // 时间
	TextView tv_battery_voltage; // 电池电压
	TextView tv_displacement_pulse_num; // 位移传感器脉冲数
	TextView tv_displacement; // 位移
	TextView tv_load_voltage; // 载荷传感器电压值
	TextView tv_load; // 载荷
	TextView tv_near_state; // 近程状态
	AppSocketClient appConnection;// socket连接
	/**
	 * Kept as a field so onDestroy can unbind the same connection object that onCreate bound.
	 */
	private ServiceConnection service_conn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_diagram_sensor_status_info);
		initView();

		Intent intent = getIntent();
		// The extra may be missing; showData skips a null record, so the fields keep their layout
		// values until the first reply arrives.
		SocketDataRecord record = (SocketDataRecord) intent.getSerializableExtra("record");
		// 显示数据到界面
		showData(record);

		// Socket连接service
		service_conn = new ServiceConnection() {

			public void onServiceDisconnected(ComponentName name) {

			}

			public void onServiceConnected(ComponentName name, IBinder service) {

				// The request is sent only after this assignment because
				// getIndicatorDiagramSensorStatus dereferences appConnection without a null check.
				appConnection = ((AppConnnectionService.MyBinder) service).getAppConnnectionService()
						.getAppConnnection();
				getIndicatorDiagramSensorStatus();
			}
		};
		Intent service_intent = new Intent(this, AppConnnectionService.class);
		bindService(service_intent, service_conn, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop also stops when the page is destroyed other than through back().
		if (appConnection != null) {
			appConnection.setLoopsend(false);
		}
		// Called after looping is switched off so the service connection is released last.
		unbindService(service_conn);
	}

	/**
	 * 请求设备工作情况
	 */
	private void getIndicatorDiagramSensorStatus() {
		// 上传数据的封装
		byte[] snd_buf = new byte[19];

		// Bytes 0-5 set here are then overwritten by the 12-byte user data head copied into
		// indices 0-11 below, so only bytes 12-16 keep the values written in this method.
		snd_buf[0] = (0x30); // 0X30
		snd_buf[1] = (0x01); // 后面记录的长度
		snd_buf[2] = (0); // 保留
		snd_buf[3] = (0x01); // 主命令代码
		snd_buf[4] = (0); // 保留
		snd_buf[5] = (0x01); // 子记录个数

		snd_buf[12] = (0x01); // 设备工作情况

		snd_buf[13] = (0); // 高两位 写0

		snd_buf[14] = (0x02); // 包长

		snd_buf[15] = (0x02); // 同命令的包序号

		snd_buf[16] = (0x01); // 包属性 源包
		SocketDataRecord userDatadinfo = appConnection.getUserDataInfo();
		System.arraycopy(userDatadinfo.getUserDataHead(), 0, snd_buf, 0, 12);

		// The CRC covers indices 0-16, which is the full frame before the checksum, and is stored
		// high byte first; for example, crc 0x1A2B gives byte 17 = 0x1A and byte 18 = 0x2B.
		int crc = X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte) ((crc >> 8) & 0xFF);// 高位
		snd_buf[18] = (byte) (crc & 0xFF);// 低位

		// Looping is switched on before sending, and back() or onDestroy switches it off again
		// when the page closes.
		appConnection.setLoopsend(true);
		// 发送信息
		appConnection.sendloop(snd_buf, snd_buf.length, new AppSocketClient.DataCallBack() {

			@Override
			public void onDataCallBack(Message msg) {
				// what 0 carries a decoded record and -1 signals a lost connection; any other
				// value is ignored.
				if (msg.what == 0) {
					SocketDataRecord record = (SocketDataRecord) msg.obj;
					// 显示数据到界面
					showData(record);
				}
				// 连接丢失
				if (msg.what == -1) {
					Toast.makeText(getApplicationContext(), "连接丢失", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 显示数据
	 */
	private void showData(SocketDataRecord record) {

		if (record != null) {

			// 用户信息
			record.getUserDataHead();

			// 服务端传回来的数据
			byte[] user_data_buf = record.getUserDataBuff();

			// 0-6 日期和时间
			String sensor_time = X.str(user_data_buf[0], user_data_buf[1], user_data_buf[2], user_data_buf[3],
					user_data_buf[4], user_data_buf[5], user_data_buf[6]);
			tv_sensor_time.setText(sensor_time);

			// 7 8 电池电压
			double battery_voltage = X.bti22(user_data_buf, 7) / 100.0;
			// Indices 7-8 form a raw value in hundredths, so a raw 1250 is shown as 12.5.
			tv_battery_voltage.setText(X.str(battery_voltage));

			// 9 10 位移传感器脉冲数
			int displacement_pulse_num = X.bti22(user_data_buf, 9);
			// The pulse count is displayed as the raw integer with no scaling.
			tv_displacement_pulse_num.setText(X.str(displacement_pulse_num));

			// 11 12位移
			double displacement = X.bti22(user_data_buf, 11) / 100.0;
			tv_displacement.setText(X.str(displacement));

			// 13 14 载荷传感器电压值
			double load_voltage = X.bti22(user_data_buf, 13) / 1000.0;
			// Load voltage is scaled by 1000 rather than 100, so a raw 1250 is shown as 1.25.
			tv_load_voltage.setText(X.str(load_voltage));

			// 15 16载荷
			double load = X.bti22(user_data_buf, 15) / 100.0;
			tv_load.setText(X.str(load));

			// 17 近程状态
			int near_state = X.bti(user_data_buf[17]);
			// Index 17 is a single byte, unlike the two-byte fields before it.
			tv_near_state.setText(X.str(near_state));
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);

		re_sensor_time = (RelativeLayout) findViewById(R.id.re_sensor_time); // 时间
		re_battery_voltage = (RelativeLayout) findViewById(R.id.re_battery_voltage);// 电池电压
		re_displacement_pulse_num = (RelativeLayout) findViewById(R.id.re_displacement_pulse_num);
		;// 位移传感器脉冲数
		re_displacement = (RelativeLayout) findViewById(R.id.re_displacement);// 位移
		re_load_voltage = (RelativeLayout) findViewById(R.id.re_load_voltage);// 载荷传感器电压值
		re_load = (RelativeLayout) findViewById(R.id.re_load);// 载荷
		re_near_state = (RelativeLayout) findViewById(R.id.re_near_state);// 近程状态

		tv_sensor_time = (TextView) findViewById(R.id.tv_sensor_time); // 时间
		tv_battery_voltage = (TextView) findViewById(R.id.tv_battery_voltage); // 电池电压
		tv_displacement_pulse_num = (TextView) findViewById(R.id.tv_displacement_pulse_num); // 位移传感器脉冲数
		tv_displacement = (TextView) findViewById(R.id.tv_displacement); // 位移
		tv_load_voltage = (TextView) findViewById(R.id.tv_load_voltage); // 载荷传感器电压值
		tv_load = (TextView) findViewById(R.id.tv_load); // 载荷
		tv_near_state = (TextView) findViewById(R.id.tv_near_state); // 近程状态
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is acted on, and held-key repeats do nothing. Because the method
		// always returns true, every key event is reported as handled whatever super returns.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// back() never reads its view argument, so a throwaway Button is created only to
				// satisfy the signature.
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
	 * 返回上级
	 * 
	 * @param v
	 */
	public void back(View v) {
		// 服务可能尚未连接
		if (appConnection != null) {
			appConnection.setLoopsend(false);
		}
		// Looping is stopped before finish() so the send loop does not keep running after the page
		// closes.
		this.finish();
	}

}
