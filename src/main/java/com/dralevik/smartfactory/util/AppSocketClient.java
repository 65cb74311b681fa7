/*
 * Keeps one TCP connection to a device, writes request frames to it and delivers replies and
 * device reports to callers as Android Messages. connect opens the socket on a background thread
 * and starts ReceiveThread, which reads frames, answers some device requests itself and queues
 * replies in recvQueue while enableAnswer is set. send, sendloop and recv each run on their own
 * thread, raise enableAnswer, wait on recvQueue and post a Message whose what is 0 on success or
 * negative otherwise. A device power-on report sets deviceId and deviceTypeId and fires
 * DeviceWakeCallBack; Close clears both and fires AppOffLineCallBack.
 */
package com.dralevik.smartfactory.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.sqlite.SensorTypeTable;
import com.dralevik.smartfactory.sqlite.SqliteDbHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppSocketClient {
	private DeviceWakeCallBack deviceWakeCallBack;
	private AppOffLineCallBack appOffLineCallBack;
	/**
	 * Random per instance and stamped on every SocketDataRecord the receive thread builds.
	 */
	private final String appConnectionId = UUID.randomUUID().toString();
	private final int ERR_CMD_NO = 0x0001;
	private final int ERR_CRC_CHK = 0x0002;
	/**
	 * Starts unconnected so isConnected is false before connect; connect replaces it with a new
	 * Socket.
	 */
	private Socket socket = new Socket();
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Shared with the receive thread: reply frames are queued only while this is true, so replies
	 * arriving while nobody waits are dropped.
	 */
	private boolean enableAnswer = false;
	/**
	 * Keeps sendloop repeating and must also be true for recv to wait at all; both clear it when
	 * they finish.
	 */
	private boolean loopsend = false;
	/**
	 * Set after the first power-on report; after that, a report repeating the current deviceId is
	 * acknowledged but raises no wake callback.
	 */
	private boolean wakend=false;
	private String deviceTypeId = "";
	private String deviceId = "";
	/**
	 * Hands reply records from the receive thread to whichever of send, sendloop or recv is
	 * waiting; each of them clears it before waiting.
	 */
	private LinkedBlockingQueue<SocketDataRecord> recvQueue = new LinkedBlockingQueue<SocketDataRecord>();
	private SocketDataRecord userDataInfo = new SocketDataRecord();
	private SQLiteDatabase sqliteDB;
	Context context;

	public AppSocketClient(Context context){
		this.context=context;
		SqliteDbHelper dbHelper = new SqliteDbHelper(this.context);
		sqliteDB = dbHelper.getReadableDatabase();
	}

	public void setDeviceWakeCallBack(DeviceWakeCallBack deviceWakeCallBack) {
		this.deviceWakeCallBack = deviceWakeCallBack;
	}

	/**
	 * Returns the literal string "null" unless deviceTypeId has four characters that
	 * X.strbcd_to_hex turns into exactly two bytes; the first byte becomes the high byte of the id
	 * looked up in SensorTypeTable.
	 */
	public String getDeviceTypeName() {
		Cursor cursor=null;
		String name="null";
		int deviceTypeIntegerId;
		if(deviceTypeId.length() != 4)
			return(name);
		byte[] b=X.strbcd_to_hex(deviceTypeId);
		if(b==null||b.length!=2)
			return(name);
		deviceTypeIntegerId=(X.bti(b[0])<<8)|X.bti(b[1]);
		cursor=SensorTypeTable.getSensorTypeBySensorTypeId(sqliteDB, deviceTypeIntegerId);
		// No matching row also yields "null"; the cursor is closed on both paths.
		if(cursor.moveToNext()==false){
			cursor.close();
			return(name);
		}
		name=cursor.getString(cursor.getColumnIndex("name"));
		cursor.close();
		return (name);
	}

	//当网络断开，app下线时回调
	public void setAppOffLineCallBack(AppOffLineCallBack appOffLineCallBack) {
		this.appOffLineCallBack = appOffLineCallBack;
	}

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so that thread needs one;
	 * wake reports found on the receive thread run the callback there.
	 */
	Handler onDeviceWakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (deviceWakeCallBack != null) {
				deviceWakeCallBack.onDeviceWake(msg);
			}
		}
	};

	/**
	 * Used only by Close, so the offline callback always gets what 0 and a null obj.
	 */
	Handler onAppOffLineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (appOffLineCallBack != null) {
				appOffLineCallBack.onAppOffLine(msg);
			}
		}
	};

	public interface DeviceWakeCallBack {
		void onDeviceWake(Message msg);
	}

	public interface AppOffLineCallBack {
		void onAppOffLine(Message msg);
	}

	public interface DataCallBack {
		void onDataCallBack(Message msg);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setUserDataInfo(SocketDataRecord info) {
		this.userDataInfo = info;
	}

	public SocketDataRecord getUserDataInfo() {
		return userDataInfo;
	}

	public void setLoopsend(boolean loopsend) {
		this.loopsend = loopsend;
	}

	public boolean isLoopsend() {
		return loopsend;
	}

	public boolean isConnected() {
		return socket.isConnected() && !socket.isClosed();
	}

	public boolean isDeviceBind() {
		if(deviceId.length()!=0){
			return true;
		}else {
			return false;
		}

	}

	//关闭连接
	public void Close(){
		try {
			// Clearing the ids first makes isDeviceBind false and lets the next power-on report
			// pass the wakend check, even if closing then fails.
			deviceId = "";
			deviceTypeId = "";
			if(socket!=null){
				// A reset or never-connected socket refuses shutdown; it is still closed below.
				try {
					socket.shutdownInput();
					socket.shutdownOutput();
				} catch (IOException e) {
				}
				socket.close();
				// Posted on each call, including the one ReceiveThread makes when its read loop
				// ends.
				onAppOffLineHandler.sendMessage(buildMessage(null, 0));
			}
		} catch (IOException e) {
			Log.e("Close", "SocketCloseError", e);
		}
	}

	/**
	 * The socket opens on a new thread while the caller sleeps 200 ms and then calls send; if it
	 * is not open by then, send reports -1. An already open socket is reused and no second
	 * ReceiveThread is started.
	 */
	public void connect(final String serverIp, final int serverPort,
			final byte[] bytes, final int length, final DataCallBack dataCallBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if(!isConnected()){
						// A Socket cannot be reconnected, so the old one is closed and a new one
						// opened.
						socket.close();
						socket = new Socket(serverIp, serverPort);
						in = socket.getInputStream();
						out = socket.getOutputStream();
						new Thread(new ReceiveThread()).start();
					}
				} catch (Exception e) {
					Log.e("Error", "ConnectionError", e);
				}
			}
		}).start();
		try {
			Thread.sleep(200);
			send(bytes, length, dataCallBack);
		} catch (Exception e) {
			Log.e("Error", "ConnectionError", e);
			Close();
		}

	}

	/**
	 * Waits up to 10 s for a reply whose command type and command match request bytes 15 and 16,
	 * and posts it with what 0 to dataCallBack on the caller's thread; a timeout, a mismatch, no
	 * connection or an exception posts what -1 with null obj. bytes must hold at least 17 bytes.
	 */
	public void send(final byte[] bytes, final int length,
			final DataCallBack dataCallBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dataCallBack != null) {
					dataCallBack.onDataCallBack(msg);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					// Clearing before the write drops stale replies, so the poll sees only answers
					// to this request.
					recvQueue.clear();
					if (isConnected()) {
						enableAnswer = true;
						out.write(bytes, 0, length);
						out.flush();
						SocketDataRecord record = recvQueue.poll(10,TimeUnit.SECONDS);
						enableAnswer = false;
						if (record != null
								&& record.getCommandType() == X.bti(bytes[15]) && record.getCommand() == X.bti(bytes[16])) {
							handler.sendMessage(buildMessage(record, 0));
						} else {
							// 发送故障
							handler.sendMessage(buildMessage(null, -1));
						}
					} else {
						// 未连接
						handler.sendMessage(buildMessage(null, -1));
					}
				} catch (Exception e) {
					enableAnswer = false;
					handler.sendMessage(buildMessage(null, -1));
				}

			}
		}).start();
	}

	/**
	 * Repeats the same request while loopsend stays true: write, wait 1 s, then poll up to 5 s.
	 * Only matching replies are posted (what 0) and misses are silent; losing the connection or an
	 * exception posts -1 and ends the loop, and loopsend is false afterwards.
	 */
	public void sendloop(final byte[] bytes, final int length,
			final DataCallBack dataCallBack) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dataCallBack != null) {
					dataCallBack.onDataCallBack(msg);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					while (loopsend) {
						recvQueue.clear();
						if (isConnected()) {
							enableAnswer = true;
							out.write(bytes, 0, length);
							out.flush();
							Thread.sleep(1000);
							SocketDataRecord record = recvQueue.poll(5,
									TimeUnit.SECONDS);
							enableAnswer = false;
							if (record != null
									&& record.getCommandType() == X.bti(bytes[15]) && record.getCommand() == X.bti(bytes[16])) {
								handler.sendMessage(buildMessage(record, 0));
							}
						} else {
							// 未连接
							handler.sendMessage(buildMessage(null, -1));
							break;
						}
					}
				} catch (Exception e) {
					enableAnswer = false;
					handler.sendMessage(buildMessage(null, -1));
				}
				enableAnswer = false;
				loopsend = false;
			}
		}).start();

	}

	/**
	 * Waits, without sending, for a reply whose command type and command packed as type<<8|command
	 * equal recv_type, e.g. type 0x05 with command 0x03 matches 0x0503. Each miss posts -2; a
	 * match posts 0, no connection or an exception posts -1. loopsend must be set true before the
	 * call, otherwise the loop never runs and -3 is posted at once.
	 */
	public void recv(final int recv_type,final int timeout,
			final DataCallBack dataCallBack) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dataCallBack != null) {
					dataCallBack.onDataCallBack(msg);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					recvQueue.clear();
					enableAnswer = true;
					// One check per second, so timeout 5 allows 8 checks, about 8 s, before giving
					// up.
					int timeout_temp = timeout + 3;
					int timeout_flag = 0;
					while (loopsend && timeout_flag < timeout_temp) {
						if (isConnected()) {
							Thread.sleep(1000);
							SocketDataRecord record = recvQueue.poll();
							if (record != null
									&& recv_type == ((record.getCommandType()&0xff)<<8 |(record.getCommand()&0xff)  )) {	
								sendTrueMessage(record);
								return;
							} else {
								timeout_flag++;
								handler.sendMessage(buildMessage(null, -2));
							}
						} else {
							sendFalseMessage(-1);
							return;
						}
					}
					// loopsend still true means the checks ran out (-1); false means it was
					// cleared, by the caller or before the call (-3).
					if (loopsend) {
						sendFalseMessage(-1);
					} else {
						sendFalseMessage(-3);
					}
				} catch (Exception e) {
					sendFalseMessage(-1);
				}

			}

			// Every exit clears enableAnswer and loopsend before posting, which also stops any
			// sendloop running on this client.
			private void sendTrueMessage(SocketDataRecord record) {
				enableAnswer = false;
				loopsend = false;
				handler.sendMessage(buildMessage(record, 0));
			}

			private void sendFalseMessage(int errorCode) {
				enableAnswer = false;
				loopsend = false;
				handler.sendMessage(buildMessage(null, errorCode));
			}
		}).start();

	}

	/**
	 * what carries the status (0 success, -1 failure, -2 no match yet, -3 stopped) and obj the
	 * SocketDataRecord or null; the Bundle always holds the same fixed text under "value".
	 */
	private Message buildMessage(Object o, int statusWhat) {
		Bundle b = new Bundle();
		b.putString("value", "请求结果");
		Message msg = new Message();
		msg.setData(b);
		msg.what = statusWhat;
		msg.obj = o;
		return msg;
	}

	/**
	 * Started by connect once per opened socket; errors escaping doReceive are swallowed here.
	 */
	private class ReceiveThread implements Runnable {

		@Override
		public void run() {
			try {
				// 侦听
				doReceive();
			} catch (Exception e) {
			}
		}

		private void doReceive() throws Exception {
			int len;
			int command_type;
			int command;
			int rcv_data_length;
			byte rcv_buf[] = new byte[1024];
			// A read blocked for ten minutes without data throws, which ends the loop below and
			// closes the client.
			socket.setSoTimeout(10*60*1000);
			try {
				while (isConnected()) {
					// Each read is taken as one whole frame; bytes 13 and 14 hold a length that
					// must equal len minus 17, so a 21-byte frame carries length 4: 2 user data
					// bytes at 17 and 18 plus two trailing bytes.
					len = in.read(rcv_buf);
					if (len == -1) {
						break;
					}
					rcv_data_length = ((X.bti(rcv_buf[13])<<8) | X.bti(rcv_buf[14]));
					// Frames must start with 0x30 0x01 and be longer than 18 bytes, which keeps
					// the length field at least 2 so the user data copies below never get a
					// negative size; anything else is ignored without a reply.
					if (X.bti(rcv_buf[0]) == 0x30 && X.bti(rcv_buf[1]) == 0x01	&&
							len < 65535 && len > 18 && len ==rcv_data_length + 17) {
						command_type = X.bti(rcv_buf[15]);
						command = X.bti(rcv_buf[16]);
						// Command bit 0x80 clear marks a request from the device, which this
						// client answers; set marks a reply to one of our requests.
						if ((command&0x80) == 0x0) {//发出(请求)
							// A request for which X.crc16_ccitt over all len bytes is nonzero gets
							// an ERR_CRC_CHK reply and is not processed.
							if (X.crc16_ccitt(rcv_buf, len) != 0) {
								sendErrorCode(rcv_buf, ERR_CRC_CHK);
								continue;
							}
							switch (command_type) {
								case 0x01:/*设备管理状态*/
									switch (command) {
									case 0x01:
										break;
									case 0x02://设备通电开始报
										// Acknowledged first, so even a repeated report skipped
										// just below still gets its ack.
										sendAck(rcv_buf);
										String newDeviceTypeId=X.bytes_to_bcd_str(rcv_buf, 4, 5);
										String newDeviceId=X.bytes_to_bcd_str(rcv_buf, 6, 11);
										if(wakend&&newDeviceId!=null&&newDeviceId.equals(deviceId))
											continue;
										deviceTypeId=newDeviceTypeId;
										deviceId=newDeviceId;
										SocketDataRecord record = new SocketDataRecord();
										record.setAppConnectionId(appConnectionId);
										record.setReceiverId("receiver0");
										record.setRemoteIP(socket.getRemoteSocketAddress().toString().replace("/", ""));
										record.setCommandType(command_type);
										record.setCommand(command);
										record.setUserDataLength(rcv_data_length- 2);
										byte user_data_head[] = new byte[12];
										System.arraycopy(rcv_buf, 0, user_data_head, 0, 12);
										record.setUserDataHead(user_data_head);
										byte user_data_buf[] = new byte[rcv_data_length- 2];
										System.arraycopy(rcv_buf, 17, user_data_buf, 0, rcv_data_length - 2);
										record.setUserDataBuff(user_data_buf);
										record.setOK(true);
										wakend=true;
										// userDataInfo is replaced before the wake message is
										// posted, so the callback can read it through
										// getUserDataInfo.
										userDataInfo = record;
										onDeviceWakeHandler.sendMessage(buildMessage(record, 0));
										break;
										// Other known device-management commands pass with no
										// reply; only unknown ones get ERR_CMD_NO.
										case 0x03:
										break;
									case 0x04:
										break;
									case 0x05:
										break;
									case 0x06:
										break;
									case 0x07:
										break;
									default:
										sendErrorCode(rcv_buf,ERR_CMD_NO);
										break;
									}
									break;
								// Configuration commands 0x01 to 0x05 are likewise accepted
								// without a reply.
								case 0x05:/* 设备配置 */
									switch (command) {
										case 0x01:
											break;
										case 0x02:
											break;
										case 0x03:
											break;
										case 0x04:
											break;
										case 0x05:
											break;
										default:
											sendErrorCode(rcv_buf,ERR_CMD_NO);
											break;
									}
									break;
								default:
									sendErrorCode(rcv_buf, ERR_CMD_NO);
									break;
							}
						} else {	//回应
							// Replies are dropped unless a sender is waiting; a nonzero
							// X.crc16_ccitt result or a command type with bit 0x80 set also drops
							// them, with no error reply.
							if (enableAnswer) {
								if (X.crc16_ccitt(rcv_buf, len) != 0
										|| (command_type&0x80) != 0)
									continue;
								SocketDataRecord record = new SocketDataRecord();
								record.setAppConnectionId(appConnectionId);
								record.setReceiverId("receiver0");
								record.setRemoteIP(socket.getRemoteSocketAddress().toString().replace("/", ""));
								record.setCommandType(command_type);
								// Bit 0x80 is stripped so the stored command equals the request's
								// command byte, which send, sendloop and recv compare against.
								record.setCommand(command&0x7f);
								record.setUserDataLength(rcv_data_length- 2);
								byte user_data_head[] = new byte[12];
								System.arraycopy(rcv_buf, 0, user_data_head, 0, 12);
								record.setUserDataHead(user_data_head);
								byte user_data_buf[] = new byte[rcv_data_length - 2];
								System.arraycopy(rcv_buf, 17, user_data_buf, 0, rcv_data_length - 2);
								record.setUserDataBuff(user_data_buf);
								record.setOK(true);
								// put does not block here because the queue was created without a
								// capacity bound.
								recvQueue.put(record);
							}
						}
					}
					
				}
			} catch (Exception e) {
			}
			// Reached when the peer closes, the read times out or any error occurs.
			Close();
		}
	}

	/**
	 * Answers a device request with a 19-byte frame: the first 13 bytes copied, length field 2,
	 * the same command type, the command with bit 0x80 set, then X.crc16_ccitt of those 17 bytes
	 * in bytes 17 and 18, high byte first. It runs on the receive thread through the shared out
	 * stream.
	 */
	private void sendAck(byte[] rcv_buf) throws IOException {
		int crc16temp;
		byte snd_buf[] = new byte[30];

		for (int i = 0; i <= 12; i++)
			snd_buf[i] = rcv_buf[i];

		snd_buf[13] = 0;
		snd_buf[14] = 2;
		snd_buf[15] = rcv_buf[15];
		snd_buf[16] = (byte) ((rcv_buf[16]) | 0x80);
		crc16temp=X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte) ((crc16temp >> 8) & 0xff);
		snd_buf[18] = (byte) (crc16temp & 0xff);
		out.write(snd_buf, 0, 19);
		out.flush();
	}

	/**
	 * Error reply of 20 bytes: length field 3, command type and command both with bit 0x80 set,
	 * the low byte of errorCode at 17, and X.crc16_ccitt of the first 18 bytes in bytes 18 and 19.
	 */
	private void sendErrorCode(byte[] rcv_buf, int errorCode) throws IOException {
		int crc16temp;
		byte snd_buf[] = new byte[30];

		for (int i = 0; i <= 12; i++)
			snd_buf[i] = rcv_buf[i];

		snd_buf[13] = 0;
		snd_buf[14] = 3;
		snd_buf[15] = (byte) (rcv_buf[15] | 0x80);
		snd_buf[16] = (byte) (rcv_buf[16] | 0x80);
		snd_buf[17] = (byte) (errorCode & 0xff);
		crc16temp=X.crc16_ccitt(snd_buf, 18);
		snd_buf[18] = (byte) ((crc16temp >> 8) & 0xff);
		snd_buf[19] = (byte) (crc16temp & 0xff);
		out.write(snd_buf, 0, 20);
		out.flush();
	}
}
