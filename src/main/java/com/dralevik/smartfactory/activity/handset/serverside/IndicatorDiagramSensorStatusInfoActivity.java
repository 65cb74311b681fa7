/*
 * Shows a sensor status snapshot for one device and keeps it refreshed over a service connection.
 * onCreate fills the text views from the SocketDataRecord passed in the intent under "record",
 * then binds AppDeviceService. Once connected, it builds a 19-byte request and starts a repeating
 * send, and each reply goes back through showData. The service's loop flag is the shared state: it
 * is set when the request starts and cleared by back() and onDestroy. The request needs the bound
 * service, so it is issued only from onServiceConnected.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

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
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.util.X;

public class IndicatorDiagramSensorStatusInfoActivity extends Activity {

    private ImageView iv_back;
    private Button btn_refresh;
    RelativeLayout re_sensor_time;
    RelativeLayout re_battery_voltage;
    RelativeLayout re_displacement_pulse_num;
    RelativeLayout re_displacement;
    RelativeLayout re_load_voltage;
    RelativeLayout re_load;
    RelativeLayout re_near_state;

    TextView tv_sensor_time;
    TextView tv_battery_voltage;
    TextView tv_displacement_pulse_num;
    TextView tv_displacement;
    TextView tv_load_voltage;
    TextView tv_load;
    TextView tv_near_state;

    /**
     * Null until onServiceConnected runs; back() and onDestroy check it before use.
     */
    AppDeviceService deviceService;
    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    private ServiceConnection service_conn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_diagram_sensor_status_info);
        initView();
        Intent intent = getIntent();
        // getSerializableExtra returns null when no "record" extra was sent; showData then leaves
        // the views as laid out.
        SocketDataRecord record = (SocketDataRecord) intent
                .getSerializableExtra("record");
        showData(record);
        service_conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				deviceService = ((AppDeviceService.MyBinder) service)
						.getService();
				// Sending starts here rather than in onCreate because the request needs
				// deviceService, which is assigned only on the line above.
				getIndicatorDiagramSensorStatus();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindService(new Intent(this, AppDeviceService.class),
				service_conn, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is switched off while the service reference is still held, before the
        // connection is released below.
        if (deviceService != null) {
            deviceService.setLoopsend(false);
        }
        unbindService(service_conn);
    }
    
    /**
     * Builds the request from fixed bytes plus the first 12 bytes of the current receiver's user
     * data head. Those 12 bytes overwrite bytes 0 to 11 set below, so only bytes 12 to 16 keep
     * their constants. Requires deviceService to be non-null.
     */
    private void getIndicatorDiagramSensorStatus() {
		byte[] snd_buf = new byte[19];
		// 用户数据帧头
		snd_buf[0] = 0X30;
		snd_buf[1] = 0X01;// 序列号
		snd_buf[3] = 0X01;// ACK方式
		snd_buf[5] = 0X01;// 间隔时间
		snd_buf[12] = 1; // 主命令
		snd_buf[14] = 2;
		snd_buf[15] = 2;
		snd_buf[16] = 1; // 返回当前指示图汇报值

		SocketDataRecord userDataInfo = deviceService.getDeviceWakeService()
				.getCurrentReceiver().getUserDataInfo();

		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

		// The value returned for bytes 0 to 16 is stored high byte first: a result of 0x1A2B puts
		// 0x1A in byte 17 and 0x2B in byte 18.
		int crc16_val = X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte) ((crc16_val >> 8) & 0xFF);
		snd_buf[18] = (byte) (crc16_val & 0xFF);
		// Stays on until back() or onDestroy clears it, so replies keep refreshing the screen while
		// the activity is open.
		deviceService.setLoopsend(true);
		deviceService.sendloop(snd_buf, snd_buf.length,
				new AppDeviceService.DataCallBack() {
					@Override
					public void onDataCallBack(Message msg) {
						// what 0 carries a reply record that redraws every field; what -1 only
						// shows a toast and leaves the last values on screen.
						if (msg.what == 0) {
							SocketDataRecord record = (SocketDataRecord) msg.obj;
							showData(record);
						}
						if (msg.what == -1) {
							Toast.makeText(getApplicationContext(), "连接丢失",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


	/**
	 * Reads the user data at fixed offsets, so the buffer must hold at least 18 bytes or an
	 * ArrayIndexOutOfBoundsException is thrown; a null record changes nothing.
	 */
	private void showData(SocketDataRecord record) {
        if (record != null) {
            record.getUserDataHead();
            byte[] user_data_buf = record.getUserDataBuff();
            // Bytes 0 to 6 are passed one by one to X.str for the time text.
            tv_sensor_time.setText(X.str(user_data_buf[0], user_data_buf[1],
                    user_data_buf[2], user_data_buf[3], user_data_buf[4],
                    user_data_buf[5], user_data_buf[6]));
            // The X.bti22 results at offsets 7, 11 and 15 are divided by 100 and the one at 13 by
            // 1000, while the pulse count at 9 is shown unscaled; for example a result of 1234
            // reaches X.str as 12.34 here and as 1.234 for the load voltage.
            tv_battery_voltage.setText(X.str(X.bti22(user_data_buf, 7) / 100.0));
            tv_displacement_pulse_num.setText(X.str(X.bti22(user_data_buf, 9)));
            tv_displacement.setText(X.str(X.bti22(user_data_buf, 11) / 100.0));
            tv_load_voltage.setText(X.str(X.bti22(user_data_buf, 13) / 1000.0));
            tv_load.setText(X.str(X.bti22(user_data_buf, 15) / 100.0));
            tv_near_state.setText(X.str(X.bti(user_data_buf[17])));
        }

    }


    /**
     * 初始化视图
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        re_sensor_time = (RelativeLayout) this.findViewById(R.id.re_sensor_time);
        re_battery_voltage = (RelativeLayout) this.findViewById(R.id.re_battery_voltage);
        re_displacement_pulse_num = (RelativeLayout) this.findViewById(R.id.re_displacement_pulse_num);
        re_displacement = (RelativeLayout) this.findViewById(R.id.re_displacement);
        re_load_voltage = (RelativeLayout) this.findViewById(R.id.re_load_voltage);
        re_load = (RelativeLayout) this.findViewById(R.id.re_load);
        re_near_state = (RelativeLayout) this.findViewById(R.id.re_near_state);


        tv_sensor_time = (TextView) this.findViewById(R.id.tv_sensor_time);
        tv_battery_voltage = (TextView) this.findViewById(R.id.tv_battery_voltage);
        tv_displacement_pulse_num = (TextView) this.findViewById(R.id.tv_displacement_pulse_num);
        tv_displacement = (TextView) this.findViewById(R.id.tv_displacement);
        tv_load_voltage = (TextView) this.findViewById(R.id.tv_load_voltage);
        tv_load = (TextView) this.findViewById(R.id.tv_load);
        tv_near_state = (TextView) this.findViewById(R.id.tv_near_state);


        btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a key is handled, and true is returned for every key, so
        // all keys count as consumed and the result of super.onKeyDown is discarded.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The new Button is only there to fill the parameter; back() does not read its
                    // argument.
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
     * Clears the loop flag, if the service is bound, so no further replies keep arriving for this
     * screen, then finishes; onDestroy follows and unbinds.
     */
    public void back(View v) {
		// 服务可能尚未绑定
		if (deviceService != null) {
			deviceService.setLoopsend(false);
		}
		finish();
	}
}
