/*
 * Drives a displacement calibration run on a remote sensor through the socket client that
 * AppConnnectionService hands over once bound. Pressing start sends a 19-byte command, and each
 * successful reply starts the next stage. The start reply yields max_cycle for a first recv pass,
 * that pass's reply yields real_cycle for a second pass, and success of the second pass ends the
 * run. isStarted is shared by every stage: it blocks a second start while set and is cleared on
 * completion, on any failure, on a confirmed stop and in back(). Looping sends switched on by the
 * stages are switched off by a confirmed stop or by back().
 */
package com.dralevik.smartfactory.activity.handset;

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
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppConnnectionService;
import com.dralevik.smartfactory.util.AppSocketClient;
import com.dralevik.smartfactory.util.X;

/**
 * 标定位移
 *
 */
public class IndicatorDiagramSensorCalibrateTimesDisplacementActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout re_calibrate_progress;
	private Button btn_start_calibrate;
	private Button btn_stop_calibrate;
	private CircleView circleView;
	TextView tv_calibrate_progress;

	/**
	 * Set only by the bind callback; code outside the callbacks checks it for null before use, or
	 * runs behind such a check.
	 */
	AppSocketClient appConnection;
	private SQLiteDatabase sqliteDB = null;
	/**
	 * True from the start press until the run ends, fails or is confirmed stopped; while it is
	 * set, the start button only shows a wait message.
	 */
	boolean isStarted = false;
	private ServiceConnection service_conn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appConnection stays null until onServiceConnected runs; until then the buttons do nothing
		// and back() only closes the screen.
		this.setContentView(R.layout.activity_indicator_diagram_sensor_calibrate_times_displacement);
		initView();
		service_conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// The client comes from the bound service, so it belongs to the service rather
				// than to this screen; onServiceDisconnected leaves this field unchanged.
				appConnection = ((AppConnnectionService.MyBinder) service)
						.getAppConnnectionService().getAppConnnection();
			}
		};
		bindService(new Intent(this, AppConnnectionService.class),
				service_conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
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
			public void onClick(View view) {
				if (isStarted) {
					Toast.makeText(getApplicationContext(), "正在标定，请等待完成",
							Toast.LENGTH_SHORT).show();
				} else if (appConnection != null) {
					// Set before the send, so a second tap during the exchange is refused.
					isStarted = true;
					byte[] snd_buf;
					snd_buf = new byte[19];
					snd_buf[0] = '0';// 地址
					snd_buf[1] = 0x01;
					snd_buf[2] = 0x00;
					snd_buf[3] = 0x01;
					snd_buf[4] = 0x00;
					snd_buf[5] = 0x01;// 功能号
					snd_buf[6] = 0x00;// 命令类型
					snd_buf[7] = 0x00;
					snd_buf[8] = 0x00;
					snd_buf[9] = 0x00;
					snd_buf[10] = 0x00;
					snd_buf[11] = 0x00;// 命令子类型
					snd_buf[12] = 0x01; // 数据长度
					snd_buf[13] = 0x00;
					snd_buf[14] = 0x02; // 数据类型
					snd_buf[15] = 0x02;
					snd_buf[16] = 0x0b;// 值域
					// The 12-byte header from the client overwrites bytes 0 to 11 written above,
					// so only bytes 12 to 16 built here reach the frame as written.
					SocketDataRecord record = appConnection.getUserDataInfo();// 组装数据头
					System.arraycopy(record.getUserDataHead(), 0, snd_buf, 0, 12);
					// The checksum covers bytes 0 to 16 and is stored high byte first; a result of
					// 0x1234 gives snd_buf[17] = 0x12 and snd_buf[18] = 0x34.
					int crc = X.crc16_ccitt(snd_buf, 17);
					snd_buf[17] = (byte) ((crc >> 8) & 0xff);
					snd_buf[18] = (byte) (crc & 0xff);
					appConnection.send(
							snd_buf,
							snd_buf.length,
							new AppSocketClient.DataCallBack() {
								@Override
								public void onDataCallBack(Message msg) {
									// what 0 carries a SocketDataRecord reply and -1 reports
									// failure; any other value is ignored at this stage.
									if (msg.what == 0) {
										SocketDataRecord r = (SocketDataRecord) msg.obj;
										r.getUserDataHead();
										byte[] data_buf = r.getUserDataBuff();
										// 数据头 获取自定义数据头
										// 数据体 获取数据头中的描述的数据内容

										final int max_cycle = X.bti22(
												data_buf, 0);
										tv_calibrate_progress
												.setText("正在获取实测周期...");
										// The progress ring is rescaled to max_cycle and reset
										// before polling starts.
										circleView.setMaxProgress(max_cycle);
										circleView.setProgress(0);
										appConnection.setLoopsend(true); // 生成一个定时执行的端口连接，停止的时候设置LoopSend变量的值为false；
										// The command word here works out to 0x200 | 0x0C | 0 =
										// 0x20C, and the second stage below uses 0x20D; max_cycle
										// goes in as the second argument.
										appConnection.recv(0x200 | (0x03 << 2)
												| 0, max_cycle,
												new AppSocketClient.DataCallBack() {
													// Counts this stage's what == -2 ticks; each
													// callback object keeps its own counter, so the two
													// stages count separately.
													int currentProgress = 0;

													public void onDataCallBack(
															Message msg) {
														if (msg.what == 0) {
															SocketDataRecord r = (SocketDataRecord) msg.obj;
															r.getUserDataHead();
															byte[] data_buf = r
																	.getUserDataBuff();
															// 数据头 获取自定义数据头
															// 数据体 获取数据头中的描述的数据内容
															final int real_cycle = X
																	.bti22(
																			data_buf,
																			0);
															tv_calibrate_progress
																	.setText("正在记录位移...");
															circleView
																	.setMaxProgress(real_cycle);
															circleView
																	.setProgress(0);
															appConnection
																	.setLoopsend(true); // 生成一个定时执行的端口连接，停止的时候设置LoopSend变量的值为false；
															appConnection
																	.recv(0x200 | (0x03 << 2)
																			| 1,
																			real_cycle,
																			new AppSocketClient.DataCallBack() {
																				int currentProgress = 0;

																				public void onDataCallBack(
																						Message msg) {
																					if (msg.what == 0) {
																						tv_calibrate_progress
																								.setText("标定完成!!!");
																						circleView
																								.setProgress(real_cycle);
																						isStarted = false;
																						Toast.makeText(
																								getApplicationContext(),
																								"标定完成!!!",
																								Toast.LENGTH_SHORT)
																								.show();
																					} else if (msg.what == -1) {
																						isStarted = false;
																						tv_calibrate_progress
																								.setText("传感器记录位移失败!!!");
																						Toast.makeText(
																								getApplicationContext(),
																								"传感器记录位移失败!!!",
																								Toast.LENGTH_SHORT)
																								.show();
																					} else if (msg.what == -2) {
																						// Post-increment shows 0 on the first tick and at
																						// most real_cycle - 1 while waiting; the success
																						// branch then sets the full value.
																						if (currentProgress < real_cycle)
																							circleView
																									.setProgress(currentProgress++);
																					}
																				}
																			});
														} else if (msg.what == -1) {
															isStarted = false;
															tv_calibrate_progress
																	.setText("传感器获取实测周期失败!!!");
															Toast.makeText(
																	getApplicationContext(),
																	"传感器获取实测周期失败!!!",
																	Toast.LENGTH_SHORT)
																	.show();
														} else if (msg.what == -2) {
															// Same clamp as in the second stage, bounded by
															// max_cycle instead.
															if (currentProgress < max_cycle)
																circleView
																		.setProgress(currentProgress++);

														}
													}
												});
									} else if (msg.what == -1) {
										// A failed reply to the start command clears isStarted so
										// the user can press start again.
										isStarted = false;
										Toast.makeText(
												getApplicationContext(),
												"标定失败!!!",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		});
		btn_stop_calibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// stopCalibrateOrTest reads appConnection without a check of its own, so this
				// guard is its precondition.
				if (appConnection != null)
					stopCalibrateOrTest();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key is handled; repeats skip the switch and go straight
		// to the return.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A new Button fills back's View parameter, which back never reads.
				back(new Button(this));
				break;
			default:
				super.onKeyDown(keyCode, event);
			}
		}
		// true is returned for every key, including those passed to super, so the framework treats
		// all of them as handled.
		return true;
	}

	public void back(View view) {
		if (appConnection != null)
			appConnection.setLoopsend(false); // 关闭连接，退出这处活动前一定要关闭下面的连接，不然就一直一直发来发去，，，，，，就乱了
		// Cleared without waiting for any reply, since the screen closes right after.
		isStarted = false;
		this.finish();
	}

	/**
	 * Builds the same frame as the start handler except byte 16, which is 0x11 instead of 0x0b,
	 * then repeats the header copy and checksum steps.
	 */
	private void stopCalibrateOrTest() {
		byte[] snd_buf;
		snd_buf = new byte[19];
		snd_buf[0] = '0';// 地址
		snd_buf[1] = 0x01;
		snd_buf[2] = 0x00;
		snd_buf[3] = 0x01;
		snd_buf[4] = 0x00;
		snd_buf[5] = 0x01;// 功能号
		snd_buf[6] = 0x00;// 命令类型
		snd_buf[7] = 0x00;
		snd_buf[8] = 0x00;
		snd_buf[9] = 0x00;
		snd_buf[10] = 0x00;
		snd_buf[11] = 0x00;// 命令子类型
		snd_buf[12] = 0x01; // 数据长度
		snd_buf[13] = 0x00;
		snd_buf[14] = 0x02; // 数据类型
		snd_buf[15] = 0x02;
		snd_buf[16] = 0x11;// 值域
		SocketDataRecord record = appConnection.getUserDataInfo();// 组装数据头
		System.arraycopy(record.getUserDataHead(), 0, snd_buf, 0, 12);
		int crc = X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte) ((crc >> 8) & 0xff);
		snd_buf[18] = (byte) (crc & 0xff);
		appConnection.send(snd_buf, snd_buf.length,
				new AppSocketClient.DataCallBack() {
					@Override
					public void onDataCallBack(Message msg) {
						if (msg.what == 0) {
							// Looping sends stop only after the device confirms; on a failed reply
							// they keep running and isStarted stays set.
							appConnection.setLoopsend(false); // 关闭连接，退出这处活动前一定要关闭下面的连接，不然就一直一直发来发去，，，，，，就乱了
							tv_calibrate_progress.setText("停止成功!!!");
							isStarted = false;
							Toast.makeText(getApplicationContext(), "停止成功",
									Toast.LENGTH_SHORT).show();
						}
						if (msg.what == -1) {
							tv_calibrate_progress.setText("停止失败!!!");
							Toast.makeText(getApplicationContext(), "停止失败!!!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
