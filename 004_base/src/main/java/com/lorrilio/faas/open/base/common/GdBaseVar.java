/*
 * Holds shared constants and two mutable statics: session and cache timeouts in seconds, system
 * version strings, numeric pack, client and user type codes, table and SMS key names, and several
 * message byte arrays. CACHE_BEAN_TIME_OUT works out to 15 days, since 15*24*60*60 = 1,296,000
 * seconds, against 1800 seconds (30 minutes) for sessions.
 */
package com.lorrilio.faas.open.base.common;

import java.util.Arrays;
import java.util.List;

public class GdBaseVar {
	/**
	 * 默认会话超时时间(秒)
	 */
	public final static int SESSION_TIME_OUT_SECONDS = 1800;
	/**
	 * 默认缓存超时时间 (秒)
	 */
	public final static int CACHE_BEAN_TIME_OUT = 15 * 24 * 60 * 60;

	/**
	 * 当前系统版本号
	 */
	public static String SYS_VERSION;

	/**
	 * SYS_VERSION and DATE_VERSION are non-final and start as null, so they hold a value only
	 * after some code assigns one.
	 */
	public static String DATE_VERSION;

	/**
	 * 当前生效套包类型，1-运行套包，2-基础套包，3-开发套包
	 */
	public class RUN_PACK {
		/**
		 * RUN_PACK and PACK_TYPE both use 1 to 3 for the run, basic and dev pack.
		 * RunPackServiceImpl uses RUN_PACK when creating its pack rows.
		 */
		public static final int RUN = 1;
		public static final int BASIC = 2;
		public static final int DEV = 3;
	}

	/**
	 * OPENLOCAL (4) exists only here and has no counterpart in RUN_PACK.
	 */
	public static class PACK_TYPE {
		public static final int RUNPACK = 1;
		public static final int BASICPACK = 2;
		public static final int DEVPACK = 3;
		public static final int OPENLOCAL = 4;

		/**
		 * packs contains only RUNPACK and BASICPACK (1 and 2); DEVPACK and OPENLOCAL are not
		 * included. Because it comes from Arrays.asList, its size cannot change.
		 */
		public static final List<Integer> packs = Arrays.asList(RUNPACK, BASICPACK);
	}

	/**
	 * The messages are stored as raw byte arrays rather than strings, so turning them into text is
	 * left to the code that reads them. The arrays are public and non-final.
	 */
	public static byte[] tipmsg0 = { -25, -77, -69, -25, -69, -97, -26, -100, -86, -26, -77, -88, -27, -122, -116, -17,
			-68, -116, -24, -81, -73, -27, -123, -120, -26, -77, -88, -27, -122, -116, -25, -77, -69, -25, -69, -97 };
	public static byte[] tipmsg1 = { -25, -77, -69, -25, -69, -97, -26, -114, -120, -26, -99, -125, -26, -107, -80, -23,
			-108, -103, -24, -81, -81, -17, -68, -102, -28, -72, -115, -27, -123, -127, -24, -82, -72, -26, -105, -96,
			-23, -103, -112, -27, -66, -82, -26, -100, -115, -27, -118, -95, -26, -107, -80, -26, -114, -120, -26, -99,
			-125 };
	public static byte[] tipmsg2 = { -27, -67, -109, -27, -119, -115, -25, -77, -69, -25, -69, -97, -27, -73, -78, -24,
			-66, -66, -27, -120, -80, -26, -100, -128, -27, -92, -89, -27, -113, -81, -27, -120, -101, -27, -69, -70,
			-25, -77, -69, -25, -69, -97, -26, -107, -80, -17, -68, -116, -28, -72, -115, -27, -113, -81, -27, -122,
			-115, -27, -120, -101, -27, -69, -70, -26, -106, -80, -25, -77, -69, -25, -69, -97, -17, -68, -116, -24,
			-81, -73, -27, -123, -120, -24, -76, -83, -28, -71, -80, -25, -77, -69, -25, -69, -97, -26, -107, -80, -24,
			-82, -72, -27, -113, -81 };
	public static byte[] tipmsg3 = { -26, -114, -120, -26, -99, -125, -26, -106, -121, -28, -69, -74, -26, -105, -96,
			-26, -107, -120, -17, -68, -116, -24, -81, -73, -23, -121, -115, -26, -106, -80, -26, -114, -120, -26, -99,
			-125 };
	public static byte[] tipmsg4 = { -27, -67, -109, -27, -119, -115, -26, -114, -120, -26, -99, -125, -27, -73, -78,
			-27, -92, -79, -26, -107, -120, -17, -68, -116, -24, -81, -73, -23, -121, -115, -26, -106, -80, -26, -114,
			-120, -26, -99, -125 };

	/**
	 * Entity table names whose values equal their field names.
	 */
	public static class DEV_CENTER_INIT_TABLES {
		public static final String BasicCorporation = "BasicCorporation";
		public static final String OpCropUser = "OpCropUser";
		public static final String BasicDeveloper = "BasicDeveloper";
	}

	public static class CLIENT_TYPE {
		public static final int A = 120;// 客户
		public static final int A1 = 121;// 纯集团
		public static final int B = 260;
		public static final int C = 330;
		public static final int D = 410;
		public static final int E = 560;
		public static final int F = 680;
		public static final int G = 790;
		public static final int H = 830;
	}

	/**
	 * User type codes: 10 for client users and 20 for developers.
	 */
	public static class USER_TYPE {
		public static final int CLIENT_USER = 10;
		public static final int DEVELOP = 20;
	}

	/**
	 * String keys whose values equal their field names.
	 */
	public static class SMS {
		public static final String MOBILE = "MOBILE";
		public static final String VALID_CODE = "VALID_CODE";
		public static final String LAST_TIME = "LAST_TIME";
		public static final String SMS_RANDOM = "SMS_RANDOM";

	}
}
