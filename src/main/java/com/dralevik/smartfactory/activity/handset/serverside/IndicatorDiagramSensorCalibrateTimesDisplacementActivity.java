/*
 * Runs a two-stage sensor calibration against the device service and shows its progress in a
 * circular indicator. onCreate binds AppDeviceService asynchronously, and every action waits until
 * deviceService is set. The start button sends a 19-byte frame with command code 11. Its reply
 * gives a cycle count for a first recv(524) stage, and that stage's reply gives the count for a
 * second recv(525) stage. Each stage reports through msg.what: 0 means done, -1 means failed and
 * -2 means one progress step. The isStarted flag blocks a second start until completion, a
 * failure, a successful stop or back() clears it.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.ComponentName;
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
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.util.X;

/**
 * 传感器标定次数位移
 */
public class IndicatorDiagramSensorCalibrateTimesDisplacementActivity extends
        Activity {

    private RelativeLayout re_calibrate_progress;
    private CircleView circleView;
    private ImageView iv_back;
    private Button btn_start_calibrate;
    private Button btn_stop_calibrate;
    private SQLiteDatabase sqliteDB = null;
    TextView tv_calibrate_progress;
    /**
     * Set only in onServiceConnected, after the asynchronous bind; until then the click handlers
     * do nothing and back() only finishes.
     */
    AppDeviceService deviceService;
    /**
     * Created in onCreate and used both to bind there and to unbind in onDestroy.
     */
    private ServiceConnection service_conn;
    /**
     * True from a start click until completion, any stage's failure, a successful stop or back().
     * While it is true, pressing start only shows a toast.
     */
    boolean isStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_diagram_sensor_calibrate_times_displacement);
        initView();

        // The connection is built before bindService because the same instance must be handed to
        // unbindService later.
        service_conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service hands back its MyBinder, and it throws
                // ClassCastException for any other binder.
                deviceService = ((AppDeviceService.MyBinder) service).getService();
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. This bind is balanced by the
        // unbind in onDestroy.
        bindService(new Intent(this, AppDeviceService.class), service_conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(service_conn);
    }

    private void initView() {
        circleView = (CircleView) findViewById(R.id.pgb_calibrate_progress);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        re_calibrate_progress = (RelativeLayout) findViewById(R.id.re_calibrate_progress);
        tv_calibrate_progress = (TextView) findViewById(R.id.tv_calibrate_progress);
        btn_start_calibrate = (Button) findViewById(R.id.btn_start_calibrate);
        btn_stop_calibrate = (Button) findViewById(R.id.btn_stop_calibrate);
        btn_start_calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before onServiceConnected are dropped silently, with no
                // toast.
                if (deviceService == null) {
                    return;
                }
                if (isStarted==true){
                    Toast.makeText(getApplicationContext(),"正在标定，请等待完成",Toast.LENGTH_SHORT).show();
                }else {
                    // The flag is set before the frame is sent, so a second tap during the whole
                    // exchange is refused.
                    isStarted = true;
                    // 组装标定命令帧，命令码 11
                    byte[] snd_buf = new byte[19];
                    snd_buf[0] = 48;
                    snd_buf[1] = 1;
                    snd_buf[3] = 1;
                    snd_buf[5] = 1;
                    snd_buf[12] = 1;
                    snd_buf[14] = 2;
                    snd_buf[15] = 2;
                    snd_buf[16] = 11;

//		    获取userData首部
                    SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
                    // Copies the first 12 bytes of the current receiver's user-data header over
                    // bytes 0–11 of the frame. Bytes 12–16 and the two CRC bytes are outside this
                    // range.
                    System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
//		    计算CRC16-CCITT
                    int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
                    // X.crc16_ccitt covers the first 17 bytes (length minus 2). Its result is
                    // stored high byte first at index 17 and low byte at index 18, so 0x1234
                    // becomes 0x12 then 0x34.
                    snd_buf[snd_buf.length - 2] = (byte) (crc16 >> 8 & 0xFF);
                    snd_buf[snd_buf.length - 1] = (byte) (crc16 & 0xFF);

                    deviceService.send(snd_buf, snd_buf.length, new AppDeviceService.DataCallBack() {

                        @Override
                        public void onDataCallBack(Message msg) {

                            // This branch and the -1 check below are separate ifs. Any other code
                            // on this first reply, such as -2, is ignored.
                            if (msg.what == 0) {
                                SocketDataRecord record = (SocketDataRecord) msg.obj;
                                record.getUserDataHead();
                                byte[] user_data_buf = record.getUserDataBuff();
                                // The value X.bti22 reads at offset 0 of the reply sizes both the
                                // indicator and the recv(524) call. It is final so the inner
                                // callback can capture it.
                                final int max_cycle = X.bti22(user_data_buf, 0);
                                tv_calibrate_progress.setText("正在获取实测周期...");
                                circleView.setMaxProgress(max_cycle);
                                circleView.setProgress(0);
                                // back() and a successful stop turn this back off.
                                deviceService.setLoopsend(true);
                                deviceService.recv(524, max_cycle, new AppDeviceService.DataCallBack() {
                                    // Each stage keeps its own counter, because each callback
                                    // object is new.
                                    int currentProgress = 0;

                                    @Override
                                    public void onDataCallBack(Message msg) {
                                        if (msg.what == 0) {
                                            SocketDataRecord record = (SocketDataRecord) msg.obj;
                                            record.getUserDataHead();
                                            byte[] user_data_buf = record.getUserDataBuff();
                                            final int real_cycle = X.bti22(user_data_buf, 0);
                                            tv_calibrate_progress.setText("正在记录位移...");
                                            // The second stage resets the indicator to the count
                                            // read from the first stage's reply.
                                            circleView.setMaxProgress(real_cycle);
                                            circleView.setProgress(0);
                                            deviceService.setLoopsend(true);
                                            deviceService.recv(525, real_cycle, new AppDeviceService.DataCallBack() {
                                                int currentProgress = 0;

                                                @Override
                                                public void onDataCallBack(Message msg) {
                                                    if (msg.what == 0) {
                                                        // On success the indicator is set to the full
                                                        // real_cycle. The tick loop alone only reaches
                                                        // real_cycle minus 1.
                                                        tv_calibrate_progress.setText("标定完成!!!");
                                                        circleView.setProgress(real_cycle);
                                                        isStarted = false;
                                                        Toast.makeText(getApplicationContext(), "标定完成!!!", Toast.LENGTH_SHORT).show();
                                                    } else if (msg.what == -1) {
                                                        isStarted = false;
                                                        tv_calibrate_progress.setText("传感器记录位移失败!!!");
                                                        Toast.makeText(getApplicationContext(), "传感器记录位移失败!!!", Toast.LENGTH_SHORT).show();
                                                    } else if (msg.what == -2) {
                                                        // The post-increment sets the old value before
                                                        // counting up. With real_cycle 3, ticks set 0, 1 and
                                                        // 2, and any later ticks are ignored.
                                                        if (currentProgress < real_cycle) {
                                                            circleView.setProgress(currentProgress++);
                                                        }
                                                    } else {

                                                    }
                                                }
                                            });
                                        } else if (msg.what == -1) {
                                            // On failure the indicator keeps its last value, and a
                                            // new start is allowed.
                                            isStarted = false;
                                            tv_calibrate_progress.setText("传感器获取实测周期失败!!!");
                                            Toast.makeText(getApplicationContext(), "传感器获取实测周期失败!!!", Toast.LENGTH_SHORT).show();
                                        } else if (msg.what == -2) {
                                            // Same cap as in the second stage: with max_cycle 2,
                                            // ticks set 0 and 1 only.
                                            if (currentProgress < max_cycle) {
                                                circleView.setProgress(currentProgress++);
                                            }
                                        } else {

                                        }
                                    }
                                });

                            }
                            // A failed first send only clears the flag and toasts. The status text
                            // is left unchanged.
                            if (msg.what == -1) {
                                isStarted = false;
                                Toast.makeText(getApplicationContext(), "标定失败!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        btn_stop_calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCalibrateOrTest();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled. Because true is always returned, repeats and
        // other keys are consumed even after super runs.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // back() ignores its View argument, so a throwaway Button fills it.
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
     * Leaving this way stops loop sending and clears the flag, but it sends no stop frame to the
     * device.
     */
    public void back(View v) {
        if (deviceService != null) {
            deviceService.setLoopsend(false);
        }
        isStarted = false;
        finish();
    }

    /**
     * Builds the same frame layout as start, header copy and CRC included, differing only in the
     * command code.
     */
    private void stopCalibrateOrTest() {
        if (deviceService == null) {
            return;
        }
        // 组装停止命令帧，命令码 17
        byte[] snd_buf = new byte[19];
        snd_buf[0] = 48;
        snd_buf[1] = 1;
        snd_buf[3] = 1;
        snd_buf[5] = 1;
        snd_buf[12] = 1;
        snd_buf[14] = 2;
        snd_buf[15] = 2;
        snd_buf[16] = 17;

//		    获取userData首部
        SocketDataRecord userDataInfo = deviceService.getDeviceWakeService().getCurrentReceiver().getUserDataInfo();
        System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
//		    计算CRC16-CCITT
        int crc16 = X.crc16_ccitt(snd_buf, snd_buf.length - 2);
        snd_buf[snd_buf.length - 2] = (byte) (crc16 >> 8 & 0xFF);
        snd_buf[snd_buf.length - 1] = (byte) (crc16 & 0xFF);

        deviceService.send(snd_buf, snd_buf.length, new AppDeviceService.DataCallBack() {
            @Override
            public void onDataCallBack(Message msg) {
                if (msg.what == 0) {
                    // Only a successful reply turns off loop sending and releases the start
                    // button.
                    deviceService.setLoopsend(false);
                    tv_calibrate_progress.setText("停止成功!!!");
                    isStarted = false;
                    Toast.makeText(getApplicationContext(), "停止成功", Toast.LENGTH_SHORT).show();

                }
                // After a failed stop isStarted stays as it was, so a running calibration still
                // blocks new starts.
                if (msg.what == -1) {
                    tv_calibrate_progress.setText("停止失败!!!");
                    Toast.makeText(getApplicationContext(), "停止失败!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
