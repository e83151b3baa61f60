/*
 * Holds process-wide settings as mutable static fields and groups config key names and integer
 * pack-type codes as constants.
 */
package com.lorrilio.saas.servo.center.apps.common.config;

import java.util.Arrays;
import java.util.List;

public class SvVar {
	
	public static String MAIN_VERSION	= "";
	public static String DATE_VERSION	= "";
	public static String LAST_MAC		= "";
	public static String TRAN_MAC		= "";
	
	public static boolean IS_ENABLE_SAAS	= false;
	
	public static class CONFIG{
		public static final String TRAN_MAC		= "TRAN_MAC";
		public static final String TEMP_MAC		= "TEMP_MAC";
    }
	
	/**
	 * A non-static inner class, but its members are compile-time constants, so SvVar.RUN_PACK.RUN
	 * needs no instance; the values match PACK_TYPE's first three.
	 */
	public class RUN_PACK{
		public static final int RUN			= 1;
		public static final int BASIC		= 2;
		public static final int DEV			= 3;
	}
	
	public static class PACK_TYPE{
		public static final int RUNPACK		= 1;
		public static final int BASICPACK	= 2;
		public static final int DEVPACK		= 3;
		public static final int OPENLOCAL	= 4;
		
		/**
		 * Fixed-size list of codes 1 and 2 only; DEVPACK and OPENLOCAL are not in it.
		 */
		public static final List<Integer> packs = Arrays.asList(new Integer[] {RUNPACK, BASICPACK});
    }
	
	
}
