/*
 * Holds the server URL constants the app builds its requests from. The two base hosts can be
 * overridden through the smartfactory.server and smartfactory.status.server system properties,
 * which are read once when the class loads.
 */
package com.dralevik.smartfactory.util;

public class AppUrl {

	private static final String SERVER=System.getProperty("smartfactory.server", "http://203.0.113.1:5090");

	public class Device {
		/**
		 * Placeholders in braces such as {device_type_id} stay in the string for callers to
		 * replace.
		 */
		public static final String newDeviceId = SERVER+"/DeviceController/getNewDeviceIdByType/{device_type_id}";
	}


	public class AppStatus {
		public static final String urlAppStatus=System.getProperty("smartfactory.status.server", "http://203.0.113.2:8090")+"/appStatus/android/";
	}
	
	public class Production {
		public static final String URL_PRODUCTIONS_TYPES_SUBTYPE = SERVER
				+ "/ProductionTypesController/getProducitonTypesByParentID/{parentid}";
		public static final String URL_PRODUCTION_PURPOSE_TYPES = SERVER
				+ "/ProductionPurposeTypesController/getProducitonPurposeTypes";
		public static final String URL_PRODUCTION_STATUSES_IDX = SERVER
				+ "/ProductionStatusesController/saveProductionStatus";

	}

}
