/*
 * Runs a device calibration exchange through a bound AppDeviceService, alongside purely visual
 * progress animations. onCreate binds the service and starts a worker thread that cycles the
 * CircleView. The start button sends a 19-byte framed command; its reply gives a cycle count that
 * sets the maximum of myprobarB before recv 0x20C. That callback's reply gives a second count and
 * starts recv 0x20D, and in both stages a -2 message advances the bar and -1 shows a failure
 * toast. mybut starts a thread that posts STOP/CONTINUE messages, and myMessageHandler applies
 * them to the five bars on the UI thread.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.componet.CircleView;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppDeviceService;
import com.dralevik.smartfactory.util.X;

public class BakIndicatorDiagramSensorCalibrateTimesDisplacementActivity
		extends Activity {
	/**
	 * Package-private and null until the service connection callback runs.
	 */
	AppDeviceService deviceService;
	private ServiceConnection service_conn;
	private CircleView circleView;

	private Button btn_refresh;
	private Button btn_start_calibrate;

	private ProgressBar myprobarA;
	private ProgressBar myprobarB;
	private ProgressBar myprobarC;
	private ProgressBar myprobarD;
	private ProgressBar myprobarE;
	private Button mybut;

	TextView tv_calibrate_progress;

	private RelativeLayout re_calibrate_progress;

	private SQLiteDatabase sqliteDB = null;

	private ImageView iv_back;

	/**
	 * Message codes sent by the OnClickListenerlmpl thread and switched on in myMessageHandler.
	 */
	protected static final int STOP = 1;
	protected static final int CONTINUE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_diagram_sensor_calibrate_times_displacement);

		initView();

		// deviceService is assigned only in this callback, after binding completes. Until then the
		// calibrate button does nothing.
		service_conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				deviceService = ((AppDeviceService.MyBinder) service).getService();
			}
		};
		Intent intent = new Intent(this, AppDeviceService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running; onDestroy undoes this
		// bind.
		this.bindService(intent, service_conn, BIND_AUTO_CREATE);

		circleView = (CircleView) findViewById(R.id.progressbar);
		// 开启线程，循环刷新圆形进度（0~99）
		new Thread() {
			@Override
			public void run() {
				int i = 0;
				// i is reset to 0 after the sleep once it reaches 100, so it never exceeds 100; the
				// loop ends once the activity is destroyed.
				while (i <= 100 && !isDestroyed()) {

					// This runs on the worker thread, so it calls the CircleView method meant for
					// use off the UI thread.
					circleView.setProgressNotInUiThread(i);

					i++;

					try {
						// Each step waits 100 ms, so one sweep from 0 to 99 takes about 10
						// seconds.
						sleep(100);
						if (i == 100) {
							i = 0;
						}
					} catch (InterruptedException e) {
						// An interrupt is only printed; the loop goes on with the next value.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the bindService call in onCreate.
		unbindService(service_conn);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_calibrate_progress = (RelativeLayout) findViewById(R.id.re_calibrate_progress);
		tv_calibrate_progress = (TextView) findViewById(R.id.tv_calibrate_progress);
		myprobarA = (ProgressBar) findViewById(R.id.myprobarA);
		myprobarB = (ProgressBar) findViewById(R.id.myprobarB);
		myprobarC = (ProgressBar) findViewById(R.id.myprobarC);
		myprobarD = (ProgressBar) findViewById(R.id.myprobarD);
		myprobarE = (ProgressBar) findViewById(R.id.myprobarE);
		mybut = (Button) findViewById(R.id.mybut);
		myprobarA.setIndeterminate(false);
		myprobarB.setIndeterminate(false);
		myprobarC.setIndeterminate(true);
		myprobarD.setIndeterminate(true);
		myprobarE.setIndeterminate(false);
		mybut.setOnClickListener(new OnClickListenerlmpl());
		myprobarB.setSecondaryProgress(0);
		myprobarB.setVisibility(android.view.View.VISIBLE);
		// Max 120 matches the largest count the mybut thread sends, (5 + 1) * 20 = 120 at i = 5.
		myprobarA.setMax(120);
		myprobarB.setMax(120);
		myprobarA.setProgress(0);
		myprobarB.setProgress(0);
		btn_start_calibrate = (Button) findViewById(R.id.btn_start_calibrate);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);

		btn_start_calibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deviceService == null) {
					return;
				}

				// Bytes 0-16 hold the command and bytes 17-18 the CRC; bytes not set below stay
				// zero.
				byte snd_buf[] = new byte[19];
				snd_buf[0] = (byte) 0x30;
				snd_buf[1] = 0x01;
				snd_buf[3] = 0x01;
				snd_buf[5] = 0x01;
				snd_buf[12] = 0x01;
				snd_buf[14] = 0x02; // 功图控制器
				snd_buf[15] = 0x02; // 用户命令
				snd_buf[16] = 0x0B; // 线性校正配置

				SocketDataRecord userDataInfo = deviceService
						.getDeviceWakeService().getCurrentReceiver()
						.getUserDataInfo();

				// Overwrites bytes 0-11 with the current receiver's user-data header; bytes 12-16
				// set above are kept.
				System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0,
						12);

				// The CRC covers the first 17 bytes and is stored high byte first, for example
				// 0x1234 becomes 0x12 then 0x34.
				int crc16 = X.crc16_ccitt(snd_buf, 17);
				snd_buf[17] = (byte) ((crc16 >> 8) & 0xff);
				snd_buf[18] = (byte) (crc16 & 0xff);

				deviceService.send(snd_buf, snd_buf.length,
						new AppDeviceService.DataCallBack() {
							@Override
							public void onDataCallBack(Message msg) {
								switch (msg.what) {
								case 0: {
									SocketDataRecord record = (SocketDataRecord) msg.obj;
									record.getUserDataHead();
									byte[] user_data_buf = record
											.getUserDataBuff();
									// The count read from offset 0 of the reply's user data
									// becomes myprobarB's maximum and the count passed to recv.
									int max_cycle = X.bti22(user_data_buf, 0);

									myprobarB.setProgress(0);
									myprobarB.setMax(max_cycle);
									deviceService.setLoopsend(true);
									deviceService.recv(0x20C, max_cycle,
											new AppDeviceService.DataCallBack() {
												// Each nested callback has its own counter starting
												// at 0; post-increment means the first -2 sets the
												// progress to 0.
												int currentProgress = 0;

												@Override
												public void onDataCallBack(Message msg) {
													switch (msg.what) {
													case 0: {
														SocketDataRecord record = (SocketDataRecord) msg.obj;
														record.getUserDataHead();
														byte[] user_data_buf = record
																.getUserDataBuff();
														int real_cycle = X.bti22(user_data_buf, 0);

														// The bar is reset and rescaled to the second count
														// before the next stage begins.
														myprobarB.setProgress(0);
														myprobarB.setMax(real_cycle);
														deviceService.setLoopsend(true);
														deviceService.recv(0x20D, real_cycle,
																new AppDeviceService.DataCallBack() {
																	int currentProgress = 0;

																	@Override
																	public void onDataCallBack(Message msg) {
																		switch (msg.what) {
																		case 0: {
																			Toast.makeText(
																					getApplicationContext(),
																					"标定完成!!!",
																					Toast.LENGTH_SHORT).show();
																			break;
																		}
																		case -1: {
																			Toast.makeText(
																					getApplicationContext(),
																					"传感器记录位移失败!!!",
																					Toast.LENGTH_SHORT).show();
																			break;
																		}
																		case -2: {
																			// Same step-by-one advance as in the outer stage,
																			// counted separately.
																			myprobarB.setProgress(currentProgress++);
																			break;
																		}
																		}
																	}
																});
														break;
													}
													case -1: {
														Toast.makeText(
																getApplicationContext(),
																"传感器获取实测周期失败!!!",
																Toast.LENGTH_SHORT).show();
														break;
													}
													case -2: {
														myprobarB.setProgress(currentProgress++);
														break;
													}
													}
												}
											});

									break;
								}
								case -1: {
									Toast.makeText(
											getApplicationContext(),
											"标定失败!!!",
											Toast.LENGTH_SHORT).show();
									break;
								}
								}
							}
						});

			}
		});

		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 *            控件
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there and
	 * may touch the views.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP:
				myprobarA.setVisibility(android.view.View.GONE);
				myprobarB.setVisibility(android.view.View.GONE);
				myprobarC.setVisibility(android.view.View.GONE);
				myprobarD.setVisibility(android.view.View.GONE);
				myprobarE.setVisibility(android.view.View.GONE);
				((Thread) msg.obj).interrupt();
				break;
			case CONTINUE:
				if (!Thread.currentThread().isInterrupted()) {
					// The same value is applied to all five bars.
					myprobarA.setProgress(msg.arg1);
					myprobarB.setProgress(msg.arg1);
					myprobarC.setProgress(msg.arg1);
					myprobarD.setProgress(msg.arg1);
					myprobarE.setProgress(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	private class OnClickListenerlmpl implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Thread myThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Worked run: i = 0 to 5 send counts 20, 40, …, 120 at 500 ms intervals; at i
					// = 6, about 3.5 s in, STOP is sent instead and the thread returns, so i = 7
					// to 9 never run.
					for (int i = 0; i < 10; i++) {
						int count = (i + 1) * 20;
						try {
							Thread.sleep(500);
							if (i == 6) {
								Message m = new Message();
								m.what = STOP;// 结束线程，并且隐藏进度条
								m.obj = Thread.currentThread();
								myMessageHandler.sendMessage(m);
								return;
							}
							Message m = new Message();
							m.arg1 = count;
							m.what = CONTINUE;
							myMessageHandler.sendMessage(m);
						} catch (Exception ex) {
							// An exception is printed and the loop moves on to the next i.
							ex.printStackTrace();
						}
					}
				}
			});
			myThread.start();
		}
	}

}
