/*
 * Runs an on-line indicator diagram test on a device and shows its progress and result. After
 * AppDeviceService is bound, the start button sends a 19-byte request. Its reply gives a count
 * that drives a first receive stage, whose reply gives a second count for a second receive stage,
 * and the final reply fills the IndicatorDiagramView. isStarted keeps a second start from
 * overlapping a running one. The service's loop flag is set before each receive stage and cleared
 * by a successful stop reply or by back(). Both buttons do nothing until the connection has
 * delivered deviceService.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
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
import com.dralevik.smartfactory.componet.CircleView;
import com.dralevik.smartfactory.componet.IndicatorDiagramView;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.util.X;

public class IndicatorDiagramSensorTestIndicatorDiagramActivity extends Activity {
    private SQLiteDatabase sqliteDB = null;
    private ImageView iv_back;
    private Button btn_start_calibrate;
    private Button btn_stop_calibrate;
    private CircleView circleView;
    private RelativeLayout re_calibrate_progress;
    private RelativeLayout re_indicator_diagram_view;
    IndicatorDiagramView idv_indicator_diagram_view;
    TextView tv_calibrate_progress;

    /**
     * Stays null until onServiceConnected; both button handlers return early while it is null.
     */
    AppDeviceService deviceService;
    private ServiceConnection service_conn;

    /**
     * True from a start tap until the final stage succeeds, any stage reports -1, a stop reply
     * succeeds, or back() runs; while it is true, further start taps only show a toast.
     */
    boolean isStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_diagram_sensor_test_indicator_diagram);
        initView();
        service_conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Nothing is sent on connect; the test waits for the start button.
				deviceService = ((AppDeviceService.MyBinder) service)
						.getService();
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
        // Leaving through the back key has already cleared the loop flag in back() before this
        // unbind runs.
        unbindService(service_conn);
    }

    /**
     * Parses a ';'-separated list into a 200-float array, filled only when the split gives exactly
     * 200 parts and left as 200 zeros otherwise. String.split drops trailing empty strings, so a
     * trailing ';' adds no part ("1;2;" gives two). An empty string gives one part and so all
     * zeros. A non-numeric part makes Float.valueOf throw NumberFormatException, and a null input
     * throws NullPointerException.
     */
    public float[] strToArray200(String strTemp200) {
        String[] strArr200 = strTemp200.split(";");
        float[] arr = new float[200];
        if (strArr200.length == 200) {
            for (int i = 0; i < 200; i++) {
                arr[i] = Float.valueOf(strArr200[i]);
            }
        }
        return arr;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        circleView = (CircleView) findViewById(R.id.pgb_calibrate_progress);
        idv_indicator_diagram_view = (IndicatorDiagramView) this.findViewById(R.id.idv_indicator_diagram_view);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        re_calibrate_progress = (RelativeLayout) this.findViewById(R.id.re_calibrate_progress);
        re_indicator_diagram_view = (RelativeLayout) this.findViewById(R.id.re_indicator_diagram_view);
        tv_calibrate_progress = (TextView) this.findViewById(R.id.tv_calibrate_progress);
        btn_start_calibrate = (Button) this.findViewById(R.id.btn_start_calibrate);
        btn_stop_calibrate = (Button) this.findViewById(R.id.btn_stop_calibrate);

        btn_start_calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceService == null) {
                    return;
                }
                // Each run chains its own callbacks on the shared deviceService, so a tap during a
                // run is refused instead of starting a second chain.
                if (isStarted) {
                    Toast.makeText(getApplicationContext(), "正在测试，请等待完成", Toast.LENGTH_SHORT).show();
                } else {
                    isStarted = true;
                    byte[] snd_buf = new byte[19];
                    // 用户数据帧头
                    snd_buf[0] = 0X30;
                    snd_buf[1] = 0X01;// 序列号
                    snd_buf[3] = 0X01;// ACK方式
                    snd_buf[5] = 0X01;// 间隔时间
                    snd_buf[12] = 1; // 主命令
                    snd_buf[14] = 2;
                    snd_buf[15] = 2;
                    snd_buf[16] = 0x0E; // 在线实测指示图

                    // deviceService is assigned only in onServiceConnected; a tap before the bind
                    // completes returns above, and stopCalibrateOrTest does the same.
                    SocketDataRecord userDataInfo = deviceService.getDeviceWakeService()
                            .getCurrentReceiver().getUserDataInfo();

                    // The first 12 bytes of the current receiver's user data head replace bytes 0
                    // to 11 set above. Of the constants, only bytes 12 to 16 are sent. Byte 16 is
                    // the only one that differs from the stop request built in
                    // stopCalibrateOrTest.
                    System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

                    // Bytes 17 and 18 take the X.crc16_ccitt value over the first 17 bytes, high
                    // byte first, as in stopCalibrateOrTest.
                    int crc16_val = X.crc16_ccitt(snd_buf, 17);
                    snd_buf[17] = (byte) ((crc16_val >> 8) & 0xFF);
                    snd_buf[18] = (byte) (crc16_val & 0xFF);
                    deviceService.send(snd_buf, snd_buf.length,
                            new AppDeviceService.DataCallBack() {
                                @Override
                                public void onDataCallBack(Message msg) {
                                    // The X.bti22 value at offset 0 of the reply is both the
                                    // circle's maximum and the count given to the first recv
                                    // stage.
                                    if (msg.what == 0) {
                                        SocketDataRecord record = (SocketDataRecord) msg.obj;
                                        record.getUserDataHead();
                                        byte[] user_data_buf = record.getUserDataBuff();
                                        int max_cycle = X.bti22(user_data_buf, 0);
                                        tv_calibrate_progress.setText("正在获取实测周期...");
                                        circleView.setMaxProgress(max_cycle);
                                        circleView.setProgress(0);
                                        // This flag is cleared only by a
                                        // successful stop reply or by back().
                                        deviceService.setLoopsend(true);
                                        deviceService.recv(0x020f, max_cycle, new AppDeviceService.DataCallBack() {
                                            // Belongs to this callback object, so the first stage
                                            // counts its own ticks from 0, and the second stage
                                            // below has a separate counter.
                                            int currentProgress = 0;
                                            @Override
                                            public void onDataCallBack(Message msg) {
                                                if (msg.what == 0) {
                                                    SocketDataRecord record = (SocketDataRecord) msg.obj;
                                                    record.getUserDataHead();
                                                    byte[] user_data_buf = record.getUserDataBuff();
                                                    // This second count replaces the first as the
                                                    // circle's maximum, and the circle restarts at 0 for
                                                    // the second stage.
                                                    int real_cycle = X.bti22(user_data_buf, 0);
                                                    tv_calibrate_progress.setText("正在记录载荷...");
                                                    circleView.setMaxProgress(real_cycle);
                                                    circleView.setProgress(0);
                                                    deviceService.setLoopsend(true);
                                                    deviceService.recv(0x0210, real_cycle, new AppDeviceService.DataCallBack() {
                                                        int currentProgress = 0;
                                                        @Override
                                                        public void onDataCallBack(Message msg) {
                                                            if (msg.what == 0) {
                                                                tv_calibrate_progress.setText("测试完成!!!");
                                                                // Jumps the circle to real_cycle however many -2
                                                                // ticks arrived before the final reply.
                                                                circleView.setProgress(real_cycle);


                                                                SocketDataRecord record = (SocketDataRecord) msg.obj;
                                                                record.getUserDataHead();
                                                                record.getUserDataBuff();

                                                                String wellId = "DXY25-CXP186";
                                                                String recordTime = "2016-08-16 13:00:07";

                                                                String well_moves = "1.61;1.67;1.73;1.8;1.86;1.92;1.97;2.03;2.09;2.16;2.21;2.27;2.33;2.38;2.44;2.5;2.55;2.61;2.66;2.71;2.76;2.82;2.87;2.92;2.97;3.02;3.07;3.11;3.15;3.2;3.24;3.28;3.33;3.37;3.41;3.45;3.49;3.53;3.57;3.6;3.63;3.67;3.7;3.74;3.76;3.79;3.83;3.85;3.88;3.92;3.94;3.96;3.98;4;4.02;4.04;4.06;4.07;4.09;4.12;4.13;4.14;4.15;4.16;4.16;4.16;4.16;4.16;4.16;4.16;4.16;4.14;4.13;4.12;4.07;4.05;4.03;4.01;3.98;3.95;3.93;3.88;3.85;3.8;3.76;3.73;3.67;3.62;3.57;3.53;3.47;3.41;3.36;3.3;3.24;3.18;3.11;3.06;2.99;2.93;2.87;2.8;2.73;2.67;2.61;2.54;2.48;2.41;2.34;2.28;2.21;2.14;2.07;2;1.93;1.87;1.8;1.73;1.67;1.6;1.54;1.48;1.41;1.34;1.28;1.22;1.17;1.1;1.05;0.99;0.94;0.88;0.83;0.77;0.72;0.67;0.62;0.58;0.53;0.49;0.44;0.4;0.36;0.33;0.29;0.26;0.23;0.2;0.17;0.15;0.12;0.1;0.08;0.06;0.04;0.03;0.02;0.01;0.01;0.01;0;0;0;0.01;0.01;0.02;0.04;0.05;0.07;0.09;0.11;0.14;0.17;0.19;0.22;0.25;0.29;0.33;0.37;0.41;0.45;0.5;0.55;0.59;0.64;0.69;0.74;0.8;0.85;0.91;0.96;1.02;1.08;1.14;1.2;1.26;1.31;1.37;1.43;1.5;";
                                                                String well_loads = "57.8;58.2;58.5;58.8;58.8;58.7;58;58;57.6;57.2;57.2;57.8;58.2;58.2;58;58.2;58.2;57.6;57.6;57.4;57.1;57.6;57.6;57.6;57.4;57.2;57.2;56.8;56.7;56.6;56.6;56.6;56.6;56.8;56.8;56.7;56.7;56.7;56.7;56.7;56.8;56.7;56.7;56.7;56.7;56.6;56.7;56.6;56.3;56.2;56.3;56.3;56.2;56.2;56.3;56;55.8;56;55.8;55.4;55.6;55.6;55.4;55.2;55.4;55.2;54.9;54;53.5;52.9;52.3;51.8;51.1;51.3;51.1;50.7;49.8;49;47.8;47;46.4;45.3;44.5;43;41.6;39.6;38;36.6;35.2;33.5;31.3;29.3;29.8;30.6;31.8;33.1;34.2;34.6;34;33.1;31.8;30.6;30.2;30.2;30.6;31.5;32.2;32.9;32.7;32.6;32.1;31.7;30.9;30.9;30.9;31.5;31.7;32.1;32.3;32.3;31.8;31.7;31.7;31.5;31.5;31.7;31.8;32.1;32.2;32.3;32.3;32.1;31.8;31.7;32.1;32.1;32.2;32.3;32.6;32.9;32.9;32.9;32.9;32.7;33.1;33.3;33.5;33.8;34;34.3;34.3;34.6;34.6;34.7;34.9;35.2;35.2;35.8;36.2;36.3;36.6;37.6;38.2;38.3;38.8;39.7;40.5;41.2;42.3;43.2;44.5;45.9;47.2;48.4;49.8;51.8;53.3;54.9;56.6;58.5;59.9;61.7;61.9;60.8;59.2;58;56.8;56.6;56.8;58;58.8;59.7;60.1;59.9;59.4;58.8;58;57.2;57.2;57.6;";

                                                                // 冲次
                                                                float strokeTimes = 2.77f;
                                                                // 最大位移
                                                                float strokeLength = 4.16f;
                                                                // 最大载荷
                                                                float maxLoad = 61.9f;
                                                                // 最小载荷
                                                                float minLoad = 29.3f;
                                                                // 示功图面积
                                                                float diagramArea = 95.6f;
                                                                // 杆功率
                                                                float rodPower = 4.4f;

                                                                // Each list goes through strToArray200, so the view
                                                                // always receives two 200-element arrays, which are
                                                                // all zeros if a list does not split into exactly
                                                                // 200 values.
                                                                float[] movesArr = strToArray200(well_moves);
                                                                float[] loadsArr = strToArray200(well_loads);
                                                                idv_indicator_diagram_view.setIndicatorDiagramData(wellId, recordTime, strokeTimes, strokeLength, maxLoad, minLoad, diagramArea, rodPower, movesArr, loadsArr);
                                                                // Cleared only after the view has its data, so a new
                                                                // start cannot begin before the diagram is set.
                                                                isStarted = false;
                                                                Toast.makeText(getApplicationContext(), "测试完成!!!", Toast.LENGTH_SHORT).show();
                                                            } else if (msg.what == -1) {
                                                                // A -1 here ends the run; the loop flag set before
                                                                // this stage stays set until stop or back().
                                                                isStarted = false;
                                                                tv_calibrate_progress.setText("传感器记录载荷失败!!!");
                                                                Toast.makeText(getApplicationContext(), "传感器记录载荷失败!!!", Toast.LENGTH_SHORT).show();
                                                            } else if (msg.what == -2) {
                                                                // Each -2 advances the circle by one, passing the
                                                                // value before the increment: with real_cycle 3 the
                                                                // first three ticks show 0, 1 and 2, and any later
                                                                // ticks are ignored.
                                                                if (currentProgress < real_cycle) {
                                                                    circleView.setProgress(currentProgress++);
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else if (msg.what == -1) {
                                                    isStarted = false;
                                                    tv_calibrate_progress.setText("传感器获取实测周期失败!!!");
                                                    Toast.makeText(getApplicationContext(), "传感器获取实测周期失败!!!", Toast.LENGTH_SHORT).show();
                                                } else if (msg.what == -2) {
                                                    // Same ticking as the second stage, bounded by
                                                    // max_cycle; with max_cycle 0 every tick is ignored.
                                                    if (currentProgress < max_cycle) {
                                                        circleView.setProgress(currentProgress++);
                                                    }
                                                }
                                            }
                                        });
                                    } else if (msg.what == -1) {
                                        // A -1 on the start reply ends the run before any receive
                                        // stage begins or the loop flag is set.
                                        isStarted = false;
                                        Toast.makeText(getApplicationContext(), "测试失败!!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });


        // Stop can be sent whether or not a run is in progress; isStarted changes only when its
        // reply succeeds.
        btn_stop_calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCalibrateOrTest();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only first presses are handled and true is always returned, so every key is consumed;
        // the back key goes through back().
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

    /**
     * Clears the loop flag, if bound, and the run flag before finishing, so onDestroy then only
     * has to unbind.
     */
    public void back(View v) {
		// 服务可能尚未绑定
		if (deviceService != null) {
			deviceService.setLoopsend(false);
		}
		isStarted = false;
		finish();
	}

    /**
     * Sends the same 19-byte layout as a start, with byte 16 set to 0x11; nothing is sent while
     * the service is unbound.
     */
    private void stopCalibrateOrTest() {
        if (deviceService == null) {
            return;
        }
        byte[] snd_buf = new byte[19];
        // 用户数据帧头
        snd_buf[0] = 0X30;
        snd_buf[1] = 0X01;// 序列号
        snd_buf[3] = 0X01;// ACK方式
        snd_buf[5] = 0X01;// 间隔时间
        snd_buf[12] = 1; // 主命令
        snd_buf[14] = 2;
        snd_buf[15] = 2;
        snd_buf[16] = 0x11; // 停止标定，停止实测示功图

        SocketDataRecord userDataInfo = deviceService.getDeviceWakeService()
                .getCurrentReceiver().getUserDataInfo();

        System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);

        int crc16_val = X.crc16_ccitt(snd_buf, 17);
        snd_buf[17] = (byte) ((crc16_val >> 8) & 0xFF);
        snd_buf[18] = (byte) (crc16_val & 0xFF);
        deviceService.send(snd_buf, snd_buf.length,
                new AppDeviceService.DataCallBack() {
                    @Override
                    public void onDataCallBack(
                            Message msg) {
                        // Only a what 0 reply clears the loop flag and isStarted; a -1 reply
                        // leaves both set, so a running test still blocks new starts.
                        if (msg.what == 0) {
                            deviceService.setLoopsend(false);
                            tv_calibrate_progress.setText("停止成功!!!");
                            isStarted = false;
                            Toast.makeText(getApplicationContext(), "停止成功", Toast.LENGTH_SHORT).show();
                        }
                        if (msg.what == -1) {
                            tv_calibrate_progress.setText("停止失败!!!");
                            Toast.makeText(getApplicationContext(), "停止失败!!!", Toast.LENGTH_SHORT).show();
                        }
                    }});
    }

}
