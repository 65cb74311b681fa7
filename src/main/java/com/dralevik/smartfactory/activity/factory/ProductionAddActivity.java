/*
 * Collects the fields for a new production record and posts it to the server. Scanner, Wi-Fi,
 * location and category callbacks all write into one shared ProductionStatus template,
 * productionStatusTemp. The save button takes a deepCopy of that template, fills in fixed ids and
 * the current time, validates it and posts it. A separate avatar chain runs camera or gallery,
 * then crop, then upload under a fixed sdcard folder, and every step rebuilds the file path from
 * imageName. Location updates start in onCreate and are stopped in onDestroy.
 */
package com.dralevik.smartfactory.activity.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.activity.location.LocationActivity;
import com.dralevik.smartfactory.model.ProductionStatus;
import com.dralevik.smartfactory.model.ProductionType;
import com.dralevik.smartfactory.util.AppHttpClient;
import com.dralevik.smartfactory.util.AppUrl;
import com.dralevik.smartfactory.util.LoadDataFromServer;
import com.dralevik.smartfactory.util.LocationManager;
import com.dralevik.smartfactory.util.ScannerManager;
import com.dralevik.smartfactory.util.WifiManagerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SdCardPath")
public class ProductionAddActivity extends Activity{
	/**
	 * Request codes for the photo chain handled in onActivityResult. The category picker is
	 * started with the literal 4, which onActivityResult matches as case 4.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int UPDATE_FXID = 4;
	private static final int UPDATE_NICK = 5;

	public static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	public static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_NET_DISK = 9;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

	private RelativeLayout re_avatar, re_name, re_rfid, re_ssid, re_location,
	re_qrcode, re_type, re_comment;
	private ImageView iv_back, iv_avatar;
	private EditText et_name, et_comment;
	private Button btn_save;
	private TextView tv_rfid, tv_ssid, tv_type;
	
	private TextView tv_location;
	
	
	String hxid, fxid, nick, sex, sign;
	/**
	 * Set to a timestamp plus ".png" before the camera or gallery is launched. The capture, the
	 * crop output, the decode and the upload all rebuild the path from this name, so it must not
	 * change between those steps.
	 */
	private String imageName;
    
	/**
	 * Incremented on every location callback and shown in the location label, so each fix can be
	 * told apart from the one before it.
	 */
	int count = 0;
	WifiManagerUtil wifiManagerUtil = null;
	LocationManager locationManagerUtil = null;
	ScannerManager scannerManagerUtil = null;
	/**
	 * Filled by the scanner, Wi-Fi, location and category handlers. Save works on a deepCopy of
	 * this template rather than on the template itself.
	 */
	ProductionStatus productionStatusTemp = new ProductionStatus();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_add);
		
		// initView must run before getLocation, because the location callback writes to
		// tv_location.
		initView();
		getLocation();
	} 

	@Override
	protected void onDestroy() {
		// locationManagerUtil is created in getLocation during onCreate; stop ends its updates
		// when the screen goes away.
		locationManagerUtil.stop();
		super.onDestroy();
	}
	
//	监听keyDown事件  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Every key press clears the RFID, SSID and location labels and re-reads the SSID. Only
    	// the labels are cleared: the values already stored in productionStatusTemp stay. The
    	// location label stays blank until the next location callback.
    	tv_rfid.setText("");
		tv_ssid.setText("");
		tv_location.setText("");
		getCurrentSSID();
    	
        // Only the first event of a held key acts; auto-repeat events fall through to return true
        // and do nothing.
        if (event.getRepeatCount() == 0) {  
            switch (keyCode) {  
            case KeyEvent.KEYCODE_BACK: { 
                finish();
                break;  
            } 
            // These raw key codes are passed unchanged to the scanner, which receives the same
            // code that was pressed.
            case 92:
            	getScannedID(92);
                break;
            case 220:
            	getScannedID(220);
            	break;
            case 221:
            	getScannedID(221);
            	break;
            default: 
                break;  
            }  
        } 
        // Returning true marks every key as handled, so keys outside the switch get no default
        // handling.
        return true;  
    } 
	
	private void getScannedID(int keyCode){
		
    	// The scanner helper is created lazily on the first scan key and reused afterwards.
    	if(scannerManagerUtil == null){
    		scannerManagerUtil = new ScannerManager();
    	}
    	scannerManagerUtil.getScannedID(keyCode, new ScannerManager.DataCallBack(){

			@Override
			public void onDataCallBack(String scannedID) {
				
				// A non-empty ID is stored and shown. A null or empty ID resets rfid to "", so
				// checkProductionStatus blocks the save with the no-RFID message.
				if(scannedID != null && !scannedID.equals("")){
					productionStatusTemp.rfid = scannedID;
					tv_rfid.setText(scannedID);
					
				}else{
					productionStatusTemp.rfid = "";
					tv_rfid.setText("没有RFID信息");
				}
			}
			
		});
    }
    
    private void getCurrentSSID(){
    	if(wifiManagerUtil == null){
    		wifiManagerUtil = new WifiManagerUtil(this);
    	}
    	
    	// Both branches store the name returned by getCurrentSSID and set wifi_id to -1000; only
    	// the label differs. If that name is empty, the check rejects the save.
    	if(wifiManagerUtil.isWifiConnected()){
    		productionStatusTemp.wifi_ssid_name = wifiManagerUtil.getCurrentSSID();
            productionStatusTemp.wifi_id = -1000;
    		tv_ssid.setText(wifiManagerUtil.getCurrentSSID());
    	}else{
    		productionStatusTemp.wifi_ssid_name = wifiManagerUtil.getCurrentSSID();
            productionStatusTemp.wifi_id = -1000;
    		tv_ssid.setText("没有网络连接");
    	}
    }
    
    private void getLocation(){
    	if(locationManagerUtil == null){
    		locationManagerUtil = new LocationManager(this);
    	}
    	
    	locationManagerUtil.getLocation(new LocationManager.DataCallBack(){

			@Override
			public void onDataCallBack(BDLocation location) {
				// GPS and network fixes copy the coordinates, and the label reads
				// type|count|satellites|longitude|latitude, for example "N|3|0|116.3|39.9". Any
				// other fix type stores -1000 for both coordinates, which the check's "<= 0" rule
				// rejects.
				if(location.getLocType() == BDLocation.TypeGpsLocation) //GPS定位结果
		        {
					productionStatusTemp.latitude = location.getLatitude();
					productionStatusTemp.longitude = location.getLongitude();
					tv_location.setText("G|" + count++ + "|" + location.getSatelliteNumber() + "|" + location.getLongitude() + "|" + location.getLatitude());
		        }
		        else if (location.getLocType() == BDLocation.TypeNetWorkLocation) //网络定位结果
		        {
		        	productionStatusTemp.latitude = location.getLatitude();
					productionStatusTemp.longitude = location.getLongitude();
					tv_location.setText("N|" + count++ + "|" + location.getSatelliteNumber() + "|" + location.getLongitude() + "|" + location.getLatitude());
		        }
		        else
		        {
		        	productionStatusTemp.latitude = -1000;
					productionStatusTemp.longitude = -1000;
		        	tv_location.setText("没有位置信息|" + count++ + "|" + location.getSatelliteNumber());
		        }
			}
    		
    	});
    }

	private void initView() {
		re_avatar = (RelativeLayout) findViewById(R.id.re_avatar);
		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_rfid = (RelativeLayout) findViewById(R.id.re_rfid);
		re_ssid = (RelativeLayout) findViewById(R.id.re_ssid);
		re_location = (RelativeLayout) findViewById(R.id.re_location);
		re_qrcode = (RelativeLayout) findViewById(R.id.re_qrcode);
		re_type = (RelativeLayout) findViewById(R.id.re_type);
		re_comment = (RelativeLayout) findViewById(R.id.re_comment);

		re_avatar.setOnClickListener(new MyListener());
		re_location.setOnClickListener(new MyListener());
		re_type.setOnClickListener(new MyListener());

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_rfid = (TextView) findViewById(R.id.tv_rfid);
		tv_ssid = (TextView) findViewById(R.id.tv_ssid);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// If deepCopy returns null the tap does nothing. Otherwise the user-entered name
				// is merged with fixed ids and a yyyy-MM-dd HH:mm:ss timestamp in the device's
				// default time zone. The record is posted only after it passes validation.
				ProductionStatus productionStatus = (ProductionStatus)productionStatusTemp.deepCopy();
				if(productionStatus != null){
					productionStatus.production_name = et_name.getText().toString();
					productionStatus.production_id = -1000;
					productionStatus.sensor_id = 5;
					productionStatus.employee_id = 5;
					productionStatus.status_id = 1;
					productionStatus.record_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()).toString();
					
					if(checkProductionStatus(productionStatus))
						saveProductionStatus(productionStatus);
				}
			}
			
		});
	}
	
	private void saveProductionStatus(ProductionStatus productionStatus){

		// The int.class argument is the type the response is read as. With what == 0, the reply is
		// parsed as an int: above 0 means saved, 0 means the record already exists, and below 0
		// means failure.
		AppHttpClient.post(AppUrl.Production.URL_PRODUCTION_STATUSES_IDX, productionStatus, new AppHttpClient.DataCallBack(){

			@Override
			public void onDataCallBack(Message msg) {
				// default is written first, but the switch still matches case 0 by value; any
				// non-zero what shows the failure message.
				switch(msg.what){
					default:
						Toast.makeText(ProductionAddActivity.this, "提交失败，请检查网络或数据!", Toast.LENGTH_LONG).show();
						break;
				case 0:
					int restult = Integer.parseInt(String.valueOf(msg.obj));
					if(restult > 0)
						Toast.makeText(ProductionAddActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
					else if(restult==0)
						Toast.makeText(ProductionAddActivity.this, "数据已存在!", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(ProductionAddActivity.this, "提交失败，请检查网络或数据!", Toast.LENGTH_LONG).show();
					
					break;
				}
			}},int.class);
	}
	
	/**
	 * The rules run in order and stop at the first failure, so only one message is shown per save.
	 * Coordinates must both be above zero, so the -1000 placeholder fails, as would any real
	 * coordinate at or below zero. A category id below zero, such as -1000, also fails.
	 */
	private boolean checkProductionStatus(ProductionStatus productionStatus){
		boolean result = true;
		if(productionStatus.production_name == null || productionStatus.production_name.equals("")){
			result = false;
			Toast.makeText(ProductionAddActivity.this, "名称未填写!", Toast.LENGTH_LONG).show();
		}else if(productionStatus.rfid == null|| productionStatus.rfid.equals("")){
			result = false;
			Toast.makeText(ProductionAddActivity.this, "没有RFID信息!", Toast.LENGTH_LONG).show();
		}else if(productionStatus.wifi_ssid_name == null || productionStatus.wifi_ssid_name.equals("")){
			result = false;
			Toast.makeText(ProductionAddActivity.this, "没有网络连接!", Toast.LENGTH_LONG).show();
		}else if(productionStatus.latitude <= 0 || productionStatus.longitude <= 0){
			result = false;
			Toast.makeText(ProductionAddActivity.this, "没有位置信息!", Toast.LENGTH_LONG).show();
		}else if(productionStatus.production_type_id < 0 || productionStatus.production_type_name == null || productionStatus.production_type_name.equals("")){
			result = false;
			Toast.makeText(ProductionAddActivity.this, "请选择类目!", Toast.LENGTH_LONG).show();
		}
		
		return result;
			
	}

	/**
	 * Dispatches by view id, so the same class serves the avatar, location and category rows, each
	 * through its own instance.
	 */
	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_avatar:
				showPhotoDialog();
				break;
			case R.id.re_location:
				// LocationActivity is started without a request code, so nothing comes back from
				// it to this screen.
				Intent intent = new Intent(ProductionAddActivity.this, LocationActivity.class);
				startActivity(intent);
				break;
			case R.id.re_type:
				Intent intentProducitonTypeIntent = new Intent();
				intentProducitonTypeIntent.setClass(ProductionAddActivity.this,
						ProductionTypeListActivity.class);
				// The picker first loads the subtypes of parentID 0. The request code 4 must match
				// case 4 in onActivityResult.
				intentProducitonTypeIntent.putExtra("parentID", 0);
				startActivityForResult(intentProducitonTypeIntent,
						4);
				break;
			}
		}
	}

	private void showPhotoDialog() {
		// Creates the folder the camera and crop steps write into; the result of mkdirs is
		// ignored.
		new File("/sdcard/fanxin/").mkdirs();
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown and would replace a layout set earlier.
		window.setContentView(R.layout.alertdialog);
		
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SdCardPath") public void onClick(View v) {
				// The camera writes the full image straight to /sdcard/fanxin/imageName. Case
				// PHOTO_REQUEST_TAKEPHOTO then crops that same file.
				imageName =getNowTime()+".png";

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				getNowTime();
				
				// The gallery path also sets imageName, because the crop step writes its output
				// under this name.
				imageName = getNowTime()+".png";
			
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
	}

	@Override
	@SuppressLint("SdCardPath") 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled camera, crop or picker leaves the screen
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The second argument sets the crop output to 480×480 pixels.
				startPhotoZoom(Uri.fromFile(new File("/sdcard/fanxin/",imageName)), 480);
				break;

			case PHOTO_REQUEST_GALLERY:
				if (data != null)
					startPhotoZoom(data.getData(), 480);
				
				break;

			case PHOTO_REQUEST_CUT:
				// The crop step wrote a PNG to the same path. It is decoded, shown, and then the
				// folder is uploaded.
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/fanxin/" +imageName);
				
				iv_avatar.setImageBitmap(bitmap);
				updateAvatarInServer(imageName);
				break;
				
			case 4:
				// Reads the category sent back by ProductionTypeListActivity under
				// "productionType". A missing object or empty name resets the stored category to
				// -1000 and "", so the check asks the user to pick a category.
				ProductionType productionType = (ProductionType)data.getSerializableExtra("productionType");
				if(productionType!=null&&!"".equals(productionType.name)){
					
					tv_type.setText(productionType.name);
					productionStatusTemp.production_type_id = productionType.id;
					productionStatusTemp.production_type_name = productionType.name;
				}else{
					productionStatusTemp.production_type_id = -1000;
					productionStatusTemp.production_type_name = "";
					
					Toast.makeText(this, "无法获取到类型信息！", Toast.LENGTH_SHORT).show();
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@SuppressLint("SdCardPath") 
	private void startPhotoZoom(Uri uri, int size) {
		// Requests a square 1:1 crop scaled to size×size, for example 480×480. The result is
		// written as a PNG to the imageName file rather than returned in the intent (return-data
		// false), and for a camera shot this overwrites the original capture.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	@SuppressLint("SimpleDateFormat") 
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());

		// The pattern is month, day, hour, minute, second, then milliseconds with at least two
		// digits. For example 7 ms gives "07" and 123 ms gives "123", so names are 12 or 13 digits
		// long.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}
	
	public void back(View v) {
		finish();
	}
	@SuppressLint("SdCardPath") 
	private void updateAvatarInServer(String image) {
		// The upload address comes from the smartfactory.upload.url system property and falls back
		// to a built-in default.
		String url = System.getProperty("smartfactory.upload.url", "http://192.168.120.20:8082/FamEdu/restapi/batchupload");
		
		File fileFolder = new File("/sdcard/fanxin/");
		
		List<File> files = new ArrayList<File>();
		//将图片文件夹中所有图片加到图片集合中
		File[] folderFiles = fileFolder.listFiles();
		if (folderFiles != null) {
			for(File f :folderFiles){
				files.add(f);
			}
		}
		LoadDataFromServer task = new LoadDataFromServer(this,url, null,files);
		task.getData(new LoadDataFromServer.DataCallBack(){

			@SuppressLint("ShowToast") 
			@Override
			public void onDataCallBack(int  result) {
				// A result of 1 counts as success; any other value shows the failure message.
				if(result==1){
					Toast.makeText(ProductionAddActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ProductionAddActivity.this, "操作失败...", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
	}
}
