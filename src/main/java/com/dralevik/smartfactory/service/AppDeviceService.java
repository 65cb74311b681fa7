/*
 * Runs a TCP server on port 5030 at the phone's current Wi-Fi address and starts one Receiver
 * thread per accepted connection; each Receiver validates framed packets, answers device requests,
 * and queues replies. A device's first wake request (command type 0x01, command 0x02) is
 * acknowledged and its Receiver is queued; the DeviceWakeService thread takes it, makes it
 * current, and reports it through the wake callback. send, sendloop and recv write to or read from
 * the current Receiver's socket and wait for replies on recvQueue. They share the enableAnswer and
 * loopsend flags with the Receiver threads, and report results as Handler messages whose what
 * field is 0 for success and negative otherwise.
 */
package com.dralevik.smartfactory.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.WifiManagerUtil;
import com.dralevik.smartfactory.util.X;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppDeviceService extends Service {

	/**
	 * Holds replies from Receiver threads; they only add to it while enableAnswer is true, and
	 * each send, sendloop pass and recv clears it first so stale replies cannot match.
	 */
	private LinkedBlockingQueue<SocketDataRecord> recvQueue = new LinkedBlockingQueue<SocketDataRecord>();;
	DeviceWakeService deviceWakeService;
	private Thread deviceWakeThread;
	private volatile ServerSocket server;
	/**
	 * Receivers that have completed a wake request wait here until DeviceWakeService takes them,
	 * one at a time and in arrival order.
	 */
	private LinkedBlockingQueue<Receiver> deviceReceiverQueue = new LinkedBlockingQueue<Receiver>();
	volatile boolean enableAnswer =false;
	/**
	 * Keeps sendloop and recv running; recv must see it true at the start or it skips polling and
	 * reports -3.
	 */
	volatile boolean loopsend =false;
	public boolean isLoopsend() {
		return loopsend;
	}

	public void setLoopsend(boolean loopsend) {
		this.loopsend = loopsend;
	}

	/**
	 * These codes travel in byte 17 of the error frame built by sendErrorCode.
	 */
	private final int ERR_CMD_NO = 0x01;
	private final int ERR_CRC_CHK = 0x02;

	private DeviceWakeCallBack deviceWakeCallBack;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, so
	 * onDeviceWake runs on that thread and not on the DeviceWakeService thread.
	 */
	Handler onDeviceWakeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(deviceWakeCallBack!=null){
				deviceWakeCallBack.onDeviceWake(msg);
			}
		}
	};

	public interface DeviceWakeCallBack {
		public void onDeviceWake(Message msg);
	}
	public class MyBinder extends Binder{
		public AppDeviceService getService() {
			return AppDeviceService.this;
		}

		private int add(int a,int b){
			return a+b;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		start(null) ;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the server makes the blocked accept() throw, which ends the listener loop; the
		// interrupt wakes DeviceWakeService out of its blocking take().
		try{
			if( server != null ){
				server.close();
			}
		}catch(IOException e){

		}
		if( deviceWakeThread != null ){
			deviceWakeThread.interrupt();
		}
		if( deviceWakeService != null ){
			if( deviceWakeService.preReceiver != null ){
				deviceWakeService.preReceiver.close();
			}
			if( deviceWakeService.currentReceiver != null ){
				deviceWakeService.currentReceiver.close();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}


	public DeviceWakeService getDeviceWakeService(){
		return this.deviceWakeService;
	}




	/**
	 * Starts the wake-processing thread before the listener, so the queue has a consumer by the
	 * time the first device can connect; any startup exception is swallowed.
	 */
	public void start(String[] args){
		try{
			deviceWakeService = new DeviceWakeService();
			DeviceListener deviceListener = new DeviceListener();
			deviceWakeThread = new Thread(deviceWakeService, "DeviceWakeService");
			deviceWakeThread.start();	
			new Thread(deviceListener, "DeviceListener").start();	
		}catch(Exception e){

		}
	}

	public interface DataCallBack{
		public void onDataCallBack(Message msg);
	}
	/**
	 * The Handler is created on the calling thread, so send must be called from a thread with a
	 * Looper, and dataCallBack then runs on that thread.
	 */
	public void send(final byte[] bytes,final  int length,final DataCallBack dataCallBack) {

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dataCallBack!=null){
					dataCallBack.onDataCallBack(msg);
				}
			}
		};

		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					recvQueue.clear();

					// If no device has woken yet, getCurrentReceiver() returns null; the resulting
					// exception is caught below and reported as -1.
					String currentReceiverId = deviceWakeService.getCurrentReceiver().getId();
					Socket currentSocket = deviceWakeService.getCurrentReceiver().getSocket();
					if (currentSocket == null || currentSocket.isClosed()) {
						handler.sendMessage(buildMessage(null, -1));
					}else {


						InputStream in = currentSocket.getInputStream();
						OutputStream out = currentSocket.getOutputStream();
						// The flag is raised before writing so that a reply arriving quickly is
						// still queued by the Receiver.
						enableAnswer=true;
						out.write(bytes ,0, length );
						out.flush();
						SocketDataRecord currentDataRecord = recvQueue.poll(1, TimeUnit.SECONDS);
						enableAnswer=false;

						// A reply matches when it comes from the same Receiver and repeats bytes
						// 15 and 16 of the request; Receivers store the reply command with its
						// high bit cleared, so a request command 0x05 matches a reply 0x85.
						if(currentDataRecord!=null && currentDataRecord.getReceiverId()==currentReceiverId &&
								currentDataRecord.getCommandType() == X.bti(bytes[15]) && currentDataRecord.getCommand() == X.bti(bytes[16])){
							handler.sendMessage(buildMessage(currentDataRecord, 0));
						}else {
							handler.sendMessage(buildMessage(null, -1));
						}
					}
				} catch (Exception e) {
					enableAnswer=false;
					handler.sendMessage(buildMessage(null, -1));

				}
			}
		}).start();
	}


	/**
	 * Repeats the write once per second while loopsend stays true and reports only matching
	 * replies as 0. A closed socket or an exception reports -1 and ends the loop, and loopsend is
	 * cleared on exit.
	 */
	public void sendloop(final byte[] bytes,final  int length,final DataCallBack dataCallBack) {

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dataCallBack!=null){
					dataCallBack.onDataCallBack(msg);
				}

			}
		};

		new Thread(new Runnable(){
			@Override
			public void run() {
				try {

					while(loopsend){

						recvQueue.clear();

						String currentReceiverId = deviceWakeService.getCurrentReceiver().getId();
						Socket currentSocket = deviceWakeService.getCurrentReceiver().getSocket();
						if (currentSocket == null || currentSocket.isClosed()) {
							handler.sendMessage(buildMessage(null, -1));
							break;
						}else {
							InputStream in = currentSocket.getInputStream();
							OutputStream out = currentSocket.getOutputStream();
                            enableAnswer=true;
							out.write(bytes ,0, length );
							out.flush();

							// Replies are accepted only during this one-second window; poll() then
							// takes at most one without waiting, and later replies are dropped
							// because enableAnswer is false.
							Thread.sleep(1000);
                            enableAnswer=false;
							SocketDataRecord currentDataRecord = recvQueue.poll() ;

							if(currentDataRecord!=null && currentDataRecord.getReceiverId()==currentReceiverId &&
									currentDataRecord.getCommandType() == X.bti(bytes[15]) && currentDataRecord.getCommand() == X.bti(bytes[16])){
								handler.sendMessage(buildMessage(currentDataRecord, 0));
							}
						}
					}



				} catch (Exception e) {
					enableAnswer=false;
					handler.sendMessage(buildMessage(null, -1));

				}

				enableAnswer=false;
				loopsend=false;
			}
		}).start();
	}
	/**
	 * Waits for an unsolicited reply whose type and command, packed as type in the high byte and
	 * command in the low byte, equal recv_type; for example, type 0x05 with command 0x03 gives
	 * 0x0503. Every second without a match reports -2, a match reports 0, a closed socket or
	 * running out of time reports -1, and clearing loopsend reports -3.
	 */
	public void recv(final int recv_type,final  int timeout,final DataCallBack dataCallBack) {
		final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(dataCallBack!=null){
							dataCallBack.onDataCallBack(msg);
						}
					}
				};
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					recvQueue.clear();
					enableAnswer=true;

					// Three seconds are added to the requested wait, so a timeout of 10 allows up
					// to 13 one-second polls.
					int timeout_temp =timeout + 3;
					for(int i=0;loopsend && i<timeout_temp;i++) {

						String currentReceiverId = deviceWakeService.getCurrentReceiver().getId();
						Socket currentSocket = deviceWakeService.getCurrentReceiver().getSocket();
						if (currentSocket == null || currentSocket.isClosed()) {
							sendFalseMessage(-1);
							return;
						} else {
                            Thread.sleep(1000);
							SocketDataRecord currentDataRecord = recvQueue.poll() ;
							if (currentDataRecord != null && currentDataRecord.getReceiverId() == currentReceiverId
									&& recv_type == (((currentDataRecord.getCommandType() & 0xFF) << 8) | (currentDataRecord.getCommand() & 0xFF)) ) {

								sendTrueMessage(currentDataRecord);
								return;
							} else {
								handler.sendMessage(buildMessage(null,-2));
								continue;
							}
						}
					}
					if(loopsend==true){
						sendFalseMessage(-1);
					}else{
						sendFalseMessage(-3);
					}

				} catch (Exception e) {
					sendFalseMessage(-1);
				}
			}

			// Both outcome helpers clear the flags, which stops Receivers from queuing replies and
			// also ends any running sendloop.
			private void sendTrueMessage(SocketDataRecord currentDataRecord) {
				enableAnswer=false;
				loopsend=false;
				handler.sendMessage(buildMessage(currentDataRecord, 0));
			}

			private void sendFalseMessage(int errorCode) {
				enableAnswer=false;
				loopsend=false;
				handler.sendMessage(buildMessage(null, errorCode));
			}
		}).start();
	}

	private class DeviceListener implements Runnable{


		public DeviceListener(){

		}

		@Override
		public void run() {
			try{
				doListenning();
			}catch(Exception e){

			}
		}

		/**
		 * A backlog of 0 leaves the queue length to the platform default. If the Wi-Fi address
		 * cannot be resolved or the port is taken, the method returns and no device can ever
		 * connect.
		 */
		private void doListenning() throws Exception{


			try{					
				WifiManagerUtil wifiManagerUtil = new WifiManagerUtil(AppDeviceService.this);    //自定义工具类
				server = new ServerSocket(5030, 0, InetAddress.getByName(wifiManagerUtil.getCurrentIpAddressConnected()));
			}catch(Exception e){
				return;					
			}

			int i=0;		
			for(;;){	
				// Resets the counter before it can overflow int, so Receiver names such as
				// "Receiver0" and "Receiver1" keep non-negative suffixes.
				if( i > 2000000000 ){					   
					i=0;				   
				}

				Socket socket = server.accept();

				new Thread(new Receiver(socket, "Receiver" + i++)).start();

			}	
		}
	}

	public class Receiver implements Runnable{
		private String Id="";
		private Socket socket = null;
		/**
		 * Set by close() from another thread and checked only after each read returns.
		 */
		private boolean is_close = false;
		/**
		 * Ensures only the first wake on a connection queues this Receiver; later wake requests
		 * are still acknowledged.
		 */
		private boolean wakend = false;

		SocketDataRecord userDataInfo = new SocketDataRecord();
		private String deviceId = "";
		public Receiver(Socket socket, String Id){
			this.socket = socket;	
			this.Id = Id;
		}
		public SocketDataRecord getUserDataInfo(){
			return this.userDataInfo;
		}

		public void setUserDataInfo(SocketDataRecord userDataInfo){
			this.userDataInfo = userDataInfo;
		}

		public String getDeviceId(){
			return this.deviceId;
		}

		public void setDeviceId( String deviceId ){
			this.deviceId = deviceId;
		}

		public String getId(){
			return this.Id;
		}

		public Socket getSocket(){
			return this.socket;
		}

		@Override
		public void run() {
			try{
				doReceive();
			}catch(Exception e){

			}
		}

		public void close(){
			try{
				is_close = true;
				if( socket != null && !socket.isClosed() ){
					socket.close();
				}	
			}catch(Exception e){

			}									
		}

		/**
		 * Each read() is treated as exactly one whole frame; a frame split across reads, or two
		 * frames in one read, fails the length check and is skipped.
		 */
		private void doReceive() throws Exception{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte rcv_buf[] = new byte[1024];
			int len = 0;
			// A 10-minute read timeout throws, which ends the loop through the catch and closes
			// the socket.
			socket.setSoTimeout(600000); 

			try{
				for(;;){
					len = in.read(rcv_buf);
					if( len == -1 || is_close == true ){
						break;
					}
					// frame: header 0x30 0x01, data length in bytes 13-14, total length = data length + 17
					int rcv_data_length = ( X.bti(rcv_buf[13]) << 8 ) | X.bti(rcv_buf[14]) ;				
					// The total length must equal data length + 17, and data length counts the
					// payload plus the 2 checksum bytes. The smallest accepted frame is therefore
					// 19 bytes: data length 2, no payload.
					if( X.bti(rcv_buf[0]) != 0x30 || X.bti(rcv_buf[1]) != 0x01 || len >= 65535 || len <= 18 ||
							len != (rcv_data_length + 17) ){
						continue;
					}


					int command_type = X.bti(rcv_buf[15]);							
					int command = X.bti(rcv_buf[16]);				
					// A clear high bit in the command marks a request from the device; a set high
					// bit marks a reply to one of this service's writes.
					if( (command & 0x80) == 0){
						// The checksum is computed over the whole frame including its last two
						// bytes, and any nonzero result is treated as a failed check.
						int ret_crc16 = X.crc16_ccitt(rcv_buf, len);
						if( ret_crc16 != 0 ){										
							sendErrorCode(out, rcv_buf, ERR_CRC_CHK);												
							continue;
						}else{
							switch(command_type){
							case 0x0001:
								switch(command){
								case 0x01:
									break;
								case 0x02://wake	
									sendAck(out, rcv_buf);								
									if( wakend == false ){
										this.deviceId = X.bytes_to_bcd_str(rcv_buf, 6, 11);												
										userDataInfo.setReceiverId(Id);
										userDataInfo.setRemoteIP(socket.getRemoteSocketAddress().toString().replace("/", ""));
										userDataInfo.setCommandType(command_type);
										userDataInfo.setCommand(command);
										// The payload starts at byte 17 and excludes the 2
										// trailing checksum bytes; for example, data length 10
										// gives 8 payload bytes.
										userDataInfo.setUserDataLength( rcv_data_length - 2);
										byte[] user_data_head = new byte[12];
										System.arraycopy(rcv_buf, 0, user_data_head, 0, 12);
										userDataInfo.setUserDataHead(user_data_head);
										byte[] user_data_buf = new byte[rcv_data_length - 2];
										System.arraycopy(rcv_buf, 17, user_data_buf, 0, rcv_data_length - 2);
										userDataInfo.setUserDataBuff(user_data_buf);
										userDataInfo.setOK(true);
										// Hands this Receiver to DeviceWakeService, which makes it
										// the current device.
										deviceReceiverQueue.put(this);		
										wakend = true;
									}									
									break;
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
									sendErrorCode(out, rcv_buf, ERR_CMD_NO);
									break;										
								}	
								break;
							case 0x0005:
								switch(command){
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
									sendErrorCode(out, rcv_buf, ERR_CMD_NO);
									break;
								}
								break;
							default:
								sendErrorCode(out, rcv_buf, ERR_CMD_NO);
								break;						
							}
						}
					}else{
						// Replies that arrive while no send or recv is waiting are dropped.
						if( enableAnswer ){
							int ret_crc16 = X.crc16_ccitt(rcv_buf, len);
							if( ret_crc16 != 0 ){
								continue;
							}
							// Replies whose command type has its high bit set, the form
							// sendErrorCode builds, are not queued, so a caller waiting on them
							// times out.
							if( (command_type & 0x80) == 0 ){
								SocketDataRecord socketDataRecord = new SocketDataRecord();
								socketDataRecord.setReceiverId(Id);
								socketDataRecord.setRemoteIP(socket.getRemoteSocketAddress().toString().replace("/", ""));
								socketDataRecord.setCommandType( command_type );
								socketDataRecord.setCommand( command & 0x7F);
								socketDataRecord.setUserDataLength(rcv_data_length - 2);
								byte[] user_data_head = new byte[12];
								System.arraycopy(rcv_buf, 0, user_data_head, 0, 12);
								socketDataRecord.setUserDataHead(user_data_head);
								byte[] user_data_buf = new byte[rcv_data_length - 2];
								System.arraycopy(rcv_buf, 17, user_data_buf, 0, rcv_data_length - 2);
								socketDataRecord.setUserDataBuff(user_data_buf);
								socketDataRecord.setOK(true);
								recvQueue.put(socketDataRecord);
							}
						}
					}
				}
			}catch(Exception e){

			}	
			// Clears deviceId and closes the streams and socket once the loop ends by end of
			// stream, close(), or an exception.
			this.deviceId = "";
			out.close();
			in.close();
			socket.close();
		}
	}

	public class DeviceWakeService implements Runnable{

		/**
		 * After each new Receiver is announced, the next pass of the loop closes the Receiver that
		 * was current before it, so only the newest woken connection stays open.
		 */
		private Receiver preReceiver = null;
		private Receiver currentReceiver = null;
		public DeviceWakeService(){

		}

		public Receiver getCurrentReceiver(){
			return this.currentReceiver;
		}

		@Override
		public void run() {
			try{
				doProcess();
			}catch(Exception e){

			}
		}
		private void doProcess() throws Exception{
			for(;;){
				if( preReceiver != null ){
					preReceiver.close();
				}
				if( currentReceiver != null ){
					preReceiver = currentReceiver;									
				}
				currentReceiver = deviceReceiverQueue.take();
				onDeviceWakeHandler.sendMessage(buildMessage(currentReceiver, 0));

			}
		}
	}


	/**
	 * what carries the status code and obj carries the payload: a SocketDataRecord for data
	 * callbacks, or a Receiver for wake callbacks.
	 */
	private Message buildMessage(Object obj, int What){
		Bundle bundle = new Bundle();  
		bundle.putString("value", "请求结果"); 
		Message msg = new Message();  
		msg.setData(bundle);	
		msg.what = What;
		msg.obj =  obj;
		return msg;
	}

	/**
	 * Builds a 19-byte acknowledgement: bytes 0-12 are copied from the request, data length is 2,
	 * the command gets its high bit set, and the checksum over the first 17 bytes is stored high
	 * byte first in bytes 17-18.
	 */
	private void sendAck(OutputStream out, byte rcv_buf[]) throws IOException{			
		byte snd_buf[] = new byte[30];
		for( int i=0; i<=12; i++ ){
			snd_buf[i] = rcv_buf[i];
		}
		//data length
		snd_buf[13] = 0x00;
		snd_buf[14] = 0x02;
		snd_buf[15] = rcv_buf[15];
		snd_buf[16] = (byte)( rcv_buf[16] | 0x00000080 );//ack
		int crc16temp = X.crc16_ccitt(snd_buf, 17);
		snd_buf[17] = (byte)( 0x000000FF & (crc16temp >> 8 ));
		snd_buf[18] = (byte)( 0x000000FF & (crc16temp >> 0 ));	

		out.write(snd_buf, 0, 19);
		out.flush();
	}

	/**
	 * Builds a 20-byte error reply: data length is 3, both type and command get their high bits
	 * set, byte 17 holds the error code, and the checksum over 18 bytes goes into bytes 18-19.
	 */
	private void sendErrorCode(OutputStream out, byte rcv_buf[], int errorCode) throws IOException{	
		byte snd_buf[] = new byte[30];
		for( int i=0; i<=12; i++ ){
			snd_buf[i] = rcv_buf[i];
		}
		//data length
		snd_buf[13] = 0x00;
		snd_buf[14] = 0x03;
		snd_buf[15] = (byte)( rcv_buf[15] | 0x00000080 );
		snd_buf[16] = (byte)( rcv_buf[16] | 0x00000080 );
		snd_buf[17] = (byte)( errorCode & 0x000000FF );
		int crc16temp = X.crc16_ccitt(snd_buf, 18);
		snd_buf[18] = (byte)( 0x000000FF & (crc16temp >> 8 ));
		snd_buf[19] = (byte)( 0x000000FF & (crc16temp >> 0 ));
		out.write(snd_buf, 0, 20);
		out.flush();
	}
	/**
	 * The callback runs on onDeviceWakeHandler's thread, and only wakes that occur after it is set
	 * are delivered.
	 */
	public void setDeviceWakeCallBack( DeviceWakeCallBack deviceWakeCallBack){
		this.deviceWakeCallBack = deviceWakeCallBack;
	}


}
