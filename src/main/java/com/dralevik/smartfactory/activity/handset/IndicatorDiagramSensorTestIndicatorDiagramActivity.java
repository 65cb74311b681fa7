/*
 * Runs a sensor test from a handheld screen and draws the result as an indicator diagram. onCreate
 * binds to AppConnnectionService and keeps the socket client it hands back. The start button sends
 * a 19-byte frame whose first 12 bytes come from the client's header and whose last two carry a
 * CRC. It then chains two recv stages through nested callbacks, each resetting the CircleView
 * progress, and the last stage fills the diagram view. The shared isStarted flag blocks a second
 * start until a stage succeeds or fails, a stop succeeds, or the screen is left.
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
import com.dralevik.smartfactory.componet.IndicatorDiagramView;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.service.AppConnnectionService;
import com.dralevik.smartfactory.util.AppSocketClient;
import com.dralevik.smartfactory.util.X;

/**
 * 传感器测试-示功图
 */
public class IndicatorDiagramSensorTestIndicatorDiagramActivity extends Activity {
	private CircleView circleView;
	private ImageView iv_back;
	/**
	 * Stays null until onServiceConnected runs, so every entry point checks it before sending.
	 */
	AppSocketClient appConnection;

	IndicatorDiagramView idv_indicator_diagram_view;
	private Button btn_start_calibrate;
	private Button btn_stop_calibrate;
	private RelativeLayout re_calibrate_progress;
	private RelativeLayout re_indicator_diagram_view;
	TextView tv_calibrate_progress;
	private SQLiteDatabase sqliteDB = null;
	/**
	 * Set on start and cleared on final success, on each failure reply, on a successful stop and
	 * in back(); while true, further start clicks only show a toast.
	 */
	boolean isStarted = false;
	/**
	 * Held in a field so that onDestroy can unbind the same connection object that onCreate bound.
	 */
	private ServiceConnection service_conn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_indicator_diagram_sensor_test_indicator_diagram);
		initView();
		
		
		service_conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder is cast to AppConnnectionService.MyBinder, so this only works with
				// that service's own binder.
				appConnection = ((AppConnnectionService.MyBinder) service)
						.getAppConnnectionService().getAppConnnection();

			}
		};
		Intent intent = new Intent(this, AppConnnectionService.class);
		bindService(intent, service_conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate; without it the activity would keep its
		// service binding after being destroyed.
		unbindService(service_conn);
	}

	/**
	 * Splits on ';' and parses each token; String.split drops trailing empty tokens, so "1;2;"
	 * gives two values. If there are not exactly 200 tokens, the returned 200-slot array stays all
	 * zeros, e.g. "1.5;2;" yields 200 zeros. A token that is not a number makes Float.valueOf
	 * throw NumberFormatException.
	 */
	public float[] strToArray200(String s) {
		String str[] = s.split(";");
		float arr[] = new float[200];
		if (str.length == 200) {
			for (int i = 0; i < 200; i++) {
				arr[i] = Float.valueOf(str[i]);
			}
		}
		return arr;
	}

	private void initView() {
		circleView = (CircleView) findViewById(R.id.pgb_calibrate_progress);
		idv_indicator_diagram_view = (IndicatorDiagramView) findViewById(R.id.idv_indicator_diagram_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		re_calibrate_progress = (RelativeLayout) findViewById(R.id.re_calibrate_progress);
		re_indicator_diagram_view = (RelativeLayout) findViewById(R.id.re_indicator_diagram_view);
		tv_calibrate_progress = (TextView) findViewById(R.id.tv_calibrate_progress);
		btn_start_calibrate = (Button) findViewById(R.id.btn_start_calibrate);
		btn_stop_calibrate = (Button) findViewById(R.id.btn_stop_calibrate);

		btn_start_calibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isStarted) {
					Toast.makeText(getApplicationContext(), "正在测试，请等待完成", Toast.LENGTH_SHORT).show();
				} else if (appConnection != null) {
					isStarted = true;
					// 开始测试指令帧，末两字节为CRC校验
					byte[] snd_buf = new byte[19];
					snd_buf[0] = 0x30;
					snd_buf[1] = 0x01;
					snd_buf[3] = 1;
					snd_buf[5] = 1;
					snd_buf[12] = 1;
					snd_buf[14] = 0x02;
					snd_buf[15] = 0x02;
					snd_buf[16] = 0x0e;

					SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
					// The 12 header bytes are copied over indexes 0–11 before the CRC is taken, so
					// the checksum covers the header actually sent.
					System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf,
							0, 12);
					// The CRC covers bytes 0–16 only; bytes 17 and 18 are where the result is
					// written.
					int crc16 = X.crc16_ccitt(snd_buf, 17);

					// Stored high byte first: a CRC of 0x1A2B gives byte 17 = 0x1A and byte 18 =
					// 0x2B.
					snd_buf[17] = (byte) ((crc16 >> 8) & 0xff);
					snd_buf[18] = (byte) (crc16 & 0xff);
					appConnection.send(snd_buf, snd_buf.length,
							new AppSocketClient.DataCallBack() {

								@Override
								public void onDataCallBack(Message msg) {
									// In all three callbacks, what == 0 is handled as success and
									// what == -1 as failure; the two inner callbacks also use -2
									// to step the progress circle. Any other value is ignored.
									if (msg.what == 0) {
										SocketDataRecord dataInfo0 = (SocketDataRecord) msg.obj;
										dataInfo0
												.getUserDataHead();
										byte[] userDataBuff = dataInfo0
												.getUserDataBuff();
										// The value X.bti22 returns for the reply buffer at offset
										// 0 becomes the progress maximum and the count passed to
										// the next recv.
										final int max_cycle = X.bti22(
												userDataBuff, 0);
										// 接收实测周期

										tv_calibrate_progress
												.setText("正在获取实测周期...");
										circleView.setMaxProgress(max_cycle);
										circleView.setProgress(0);
										// Loop sending is switched on before each recv stage;
										// back() and a successful stop switch it off again.
										appConnection.setLoopsend(true);
										appConnection.recv(0x020F, max_cycle,
												new AppSocketClient.DataCallBack() {
													// Each nested callback has its own counter starting
													// at 0, so the second stage restarts progress even
													// though the first stage's counter is separate.
													private int currentProgress = 0;

													@Override
													public void onDataCallBack(
															Message msg) {
														if (msg.what == 0) {
															SocketDataRecord dataInfo1 = (SocketDataRecord) msg.obj;
															dataInfo1
																	.getUserDataHead();
															byte[] userDataBuff1 = dataInfo1
																	.getUserDataBuff();
															final int real_cycle = X
																	.bti22(
																			userDataBuff1,
																			0);

															// 指令接收传感器完成采集负载响应帧
															tv_calibrate_progress
																	.setText("正在记录载荷...");

															circleView
																	.setMaxProgress(real_cycle);
															circleView
																	.setProgress(0);

															appConnection
																	.setLoopsend(true);
															// This third stage is reached only after the second
															// stage succeeds, and uses real_cycle both as the
															// recv count and as the progress maximum.
															appConnection
																	.recv(0x0210,
																			real_cycle,
																			new AppSocketClient.DataCallBack() {
																				private int currentProgress = 0;

																				@Override
																				public void onDataCallBack(
																						Message msg) {
																					if (msg.what == 0) {
																						tv_calibrate_progress
																								.setText("测试完成!!!");
																						circleView
																								.setProgress(real_cycle);

																						SocketDataRecord dataInfo2 = (SocketDataRecord) msg.obj;
																						dataInfo2
																								.getUserDataHead();
																						dataInfo2
																								.getUserDataBuff();

																						// ---------------------手动测试数据-------------------------//
																						String signalCode = "DXY25-CXP186";
																						String collDataDate = "2016-08-16 13:00:07";
																						float pumpIntake = (float) 2.77;
																						float mainPumpStroke = (float) 4.16;
																						float wellInputEnergyMax = (float) 61.9;
																						float wellInputEnergyAvg = (float) 29.3;
																						float deliveryVlvClosePos = (float) 95.6;
																						float suctionVlvClosePos = (float) 4.4;
																						String well_moves = "1.61;1.67;1.73;1.8;1.86;1.92;1.97;2.03;2.09;2.16;2.21;2.27;2.33;2.38;2.44;2.5;2.55;2.61;2.66;2.71;2.76;2.82;2.87;2.92;2.97;3.02;3.07;3.11;3.15;3.2;3.24;3.28;3.33;3.37;3.41;3.45;3.49;3.53;3.57;3.6;3.63;3.67;3.7;3.74;3.76;3.79;3.83;3.85;3.88;3.92;3.94;3.96;3.98;4;4.02;4.04;4.06;4.07;4.09;4.12;4.13;4.14;4.15;4.16;4.16;4.16;4.16;4.16;4.16;4.16;4.16;4.14;4.13;4.12;4.07;4.05;4.03;4.01;3.98;3.95;3.93;3.88;3.85;3.8;3.76;3.73;3.67;3.62;3.57;3.53;3.47;3.41;3.36;3.3;3.24;3.18;3.11;3.06;2.99;2.93;2.87;2.8;2.73;2.67;2.61;2.54;2.48;2.41;2.34;2.28;2.21;2.14;2.07;2;1.93;1.87;1.8;1.73;1.67;1.6;1.54;1.48;1.41;1.34;1.28;1.22;1.17;1.1;1.05;0.99;0.94;0.88;0.83;0.77;0.72;0.67;0.62;0.58;0.53;0.49;0.44;0.4;0.36;0.33;0.29;0.26;0.23;0.2;0.17;0.15;0.12;0.1;0.08;0.06;0.04;0.03;0.02;0.01;0.01;0.01;0;0;0;0.01;0.01;0.02;0.04;0.05;0.07;0.09;0.11;0.14;0.17;0.19;0.22;0.25;0.29;0.33;0.37;0.41;0.45;0.5;0.55;0.59;0.64;0.69;0.74;0.8;0.85;0.91;0.96;1.02;1.08;1.14;1.2;1.26;1.31;1.37;1.43;1.5;";
																						String well_loads = "57.8;58.2;58.5;58.8;58.8;58.7;58;58;57.6;57.2;57.2;57.8;58.2;58.2;58;58.2;58.2;57.6;57.6;57.4;57.1;57.6;57.6;57.6;57.4;57.2;57.2;56.8;56.7;56.6;56.6;56.6;56.6;56.8;56.8;56.7;56.7;56.7;56.7;56.7;56.8;56.7;56.7;56.7;56.7;56.6;56.7;56.6;56.3;56.2;56.3;56.3;56.2;56.2;56.3;56;55.8;56;55.8;55.4;55.6;55.6;55.4;55.2;55.4;55.2;54.9;54;53.5;52.9;52.3;51.8;51.1;51.3;51.1;50.7;49.8;49;47.8;47;46.4;45.3;44.5;43;41.6;39.6;38;36.6;35.2;33.5;31.3;29.3;29.8;30.6;31.8;33.1;34.2;34.6;34;33.1;31.8;30.6;30.2;30.2;30.6;31.5;32.2;32.9;32.7;32.6;32.1;31.7;30.9;30.9;30.9;31.5;31.7;32.1;32.3;32.3;31.8;31.7;31.7;31.5;31.5;31.7;31.8;32.1;32.2;32.3;32.3;32.1;31.8;31.7;32.1;32.1;32.2;32.3;32.6;32.9;32.9;32.9;32.9;32.7;33.1;33.3;33.5;33.8;34;34.3;34.3;34.6;34.6;34.7;34.9;35.2;35.2;35.8;36.2;36.3;36.6;37.6;38.2;38.3;38.8;39.7;40.5;41.2;42.3;43.2;44.5;45.9;47.2;48.4;49.8;51.8;53.3;54.9;56.6;58.5;59.9;61.7;61.9;60.8;59.2;58;56.8;56.6;56.8;58;58.8;59.7;60.1;59.9;59.4;58.8;58;57.2;57.2;57.6;";

																						// 设置冲程和载荷数据
																						float[] ws = strToArray200(well_moves);
																						// Both strings end with ';'. strToArray200 needs
																						// exactly 200 values in each, otherwise the plot
																						// receives zeros. The diagram is drawn from these
																						// fixed strings and numbers, not from dataInfo2's
																						// buffer.
																						float[] wl = strToArray200(well_loads);

																						idv_indicator_diagram_view
																								.setIndicatorDiagramData(
																										signalCode,
																										collDataDate,
																										pumpIntake,
																										mainPumpStroke,
																										wellInputEnergyMax,
																										wellInputEnergyAvg,
																										deliveryVlvClosePos,
																										suctionVlvClosePos,
																										ws, wl);

																						// Cleared only after the view has its data, so a new
																						// start cannot begin while this reply is still being
																						// handled.
																						isStarted = false;
																						Toast.makeText(getApplicationContext(),"测试完成!!!", Toast.LENGTH_SHORT).show();
																					} else if (msg.what == -1) {
																						isStarted = false;
																						tv_calibrate_progress
																								.setText("传感器记录载荷失败!!!");
																						Toast.makeText(getApplicationContext(),"传感器记录载荷失败!!!", Toast.LENGTH_SHORT).show();
																					} else if (msg.what == -2) {
																						// The value is set before the increment, so with
																						// real_cycle = 3 the ticks show 0, 1 and 2, and
																						// later ticks are ignored. On success the circle is
																						// set straight to real_cycle.
																						if (currentProgress < real_cycle) {
																							circleView.setProgress(currentProgress++);
																						}
																					} else {
																					}
																				}

																			});

														} else if (msg.what == -1) {
															// Failure here ends the run without entering the
															// third stage, so the user may start again.
															isStarted = false;
															tv_calibrate_progress
																	.setText("传感器获取实测周期失败!!!");
															Toast.makeText(getApplicationContext(), "传感器获取实测周期失败!!!", Toast.LENGTH_SHORT).show();
														} else if (msg.what == -2) {
															if (currentProgress < max_cycle) {
																circleView.setProgress(currentProgress++);
															}

														} else {
														}
													}

												});

									} else if (msg.what == -1) {
										// A failure reply to the start frame clears the flag and
										// toasts, but leaves the progress text unchanged.
										isStarted = false;
                                        Toast.makeText(getApplicationContext(),"测试失败!!!", Toast.LENGTH_SHORT).show();
									}
								}
							});

				}

			}
		});

		btn_stop_calibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stopCalibrateOrTest dereferences appConnection without a check, so this guard is
				// its only protection before binding.
				if (appConnection != null)
					stopCalibrateOrTest();

			}
		});

	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel for positive input: 10 dip at
	 * density 2.0 gives 20.5, which becomes 20.
	 */
	public static int dip2px(Context context, float dipValue){ 
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, which becomes 17.
	 */
	public static int px2dip(Context context, float pxValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key events skip the switch, yet the method still returns true, so every key
		// event counts as consumed here, including repeats.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// back() takes a View only so that it fits a click handler; a new Button is
				// created here just to satisfy that signature.
				back(new Button(IndicatorDiagramSensorTestIndicatorDiagramActivity.this));
				break;

			default:
				// The superclass result is discarded; the method's return value does not depend on
				// it.
				super.onKeyDown(keyCode, event);
				break;
			}
		}
		return true;
	}

	public void back(View view) {
		// The service may not be bound yet.
		if (appConnection != null)
			appConnection.setLoopsend(false);
		// Cleared before finish() so that no state suggests a test is still running as the
		// activity closes.
		isStarted = false;
		finish();
	}

	/**
	 * Requires a non-null appConnection. The frame matches the start frame except for byte 16 and
	 * is built and checksummed the same way.
	 */
	private void stopCalibrateOrTest() {
		// 停止指令帧，末两字节为CRC校验
		byte[] snd_buf = new byte[19];
		snd_buf[0] = 0x30;
		snd_buf[1] = 0x01;
		snd_buf[3] = 1;
		snd_buf[5] = 1;
		snd_buf[12] = 1;
		snd_buf[14] = 0x02;
		snd_buf[15] = 0x02;
		snd_buf[16] = 0x0011;

		SocketDataRecord userDataInfo = appConnection.getUserDataInfo();
		System.arraycopy(userDataInfo.getUserDataHead(), 0, snd_buf, 0, 12);
		int crc16 = X.crc16_ccitt(snd_buf, 17);

		snd_buf[17] = (byte) ((crc16 >> 8) & 0xff);
		snd_buf[18] = (byte) (crc16 & 0xff);

		appConnection.send(snd_buf, snd_buf.length,
				new AppSocketClient.DataCallBack() {
					@Override
					public void onDataCallBack(Message msg) {
						if (msg.what == 0) {
						    // Loop sending is turned off only once the stop is acknowledged; a
						    // failed stop leaves it as it was.
						    appConnection.setLoopsend(false);
							tv_calibrate_progress.setText("停止成功!!!");

							isStarted = false;
							Toast.makeText(getApplicationContext(), "停止成功", Toast.LENGTH_SHORT)
									.show();

						}
						// A failed stop leaves isStarted unchanged, so start clicks stay blocked
						// if a test was running.
						if (msg.what == -1) {
							tv_calibrate_progress.setText("停止失败!!!");
							Toast.makeText(getApplicationContext(), "停止失败!!!", Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}
}
