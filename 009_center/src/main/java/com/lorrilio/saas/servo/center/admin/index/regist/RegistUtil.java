/*
 * Holds the registration state in static fields. createUnique derives a 23-character unique code
 * from the unit name. getDateFromCode checks a 17-character registration code against that unique
 * code and returns its expiry year, or 0. init splits the stored codes into advanced and normal
 * ones, keeps the latest unexpired year of each, and turns each year into an end-of-year date. The
 * check methods compare those dates with now, and the throwing variants raise BaseException. init
 * must run first, since the check methods dereference regist.
 */
package com.lorrilio.saas.servo.center.admin.index.regist;

import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.admin.index.regist.bean.RegistData;
import com.lorrilio.saas.servo.center.admin.index.regist.service.RegistService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvRegistCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistUtil {

	public static final String useUnitName = "regist.unit.name";
	public static final String sysTypeKey = "system.type";
	private static RegistData regist;
	// placeholder: registration key table (36 rows of 13 bytes), supplied separately
	private static byte maper[] = new byte[36 * 13];

	private static int[] uniqueSeqs = { 28, 13, 1, 7, 23, 2, 16, 3, 30, 4, 22,
			5, 12, 6, 11, 10, 15, 26, 17, 21 };

	/**
	 * maper is read in rows of selen bytes, so row r starts at r * 13. charlen is both the number
	 * of rows and the radix used when parsing base-36 characters.
	 */
	private static int selen = 13;
	private static int charlen = 36;
	private static int sysType;

	public static void init() {
		RegistService service = (RegistService) BeanFactory
				.getBean(RegistService.class);
		SvConfigService config = (SvConfigService) BeanFactory
				.getBean(SvConfigService.class);
		regist = new RegistData();
		// 0 is the fallback passed for the system type.
		sysType = NumberTools.toInteger(config.getConfig(sysTypeKey), 0);
		String unitName = config.getConfig(useUnitName);
		if (StringUtil.isNull(unitName)) {
			return;
		}
		// 正常账号管理
		String uniqueCode = createUnique(unitName);
		List<SvRegistCode> codes = service.getRegistCodes();

		// 加入高级管理
		List<SvRegistCode> advcodes = new ArrayList<>();
		// The loop walks backwards so that remove(i) does not shift indexes it has yet to visit.
		// Type 2 codes move to advcodes and the rest stay in codes.
		for (int i = codes.size() - 1; i >= 0; i--) {
			SvRegistCode code = codes.get(i);
			if (2 == (int) code.getType()) {
				advcodes.add(code);
				codes.remove(i);
			}
		}

		int advdate = getLastDate(uniqueCode, advcodes, service);
		int numdate = getLastDate(uniqueCode, codes, service);
		int nowdate = Calendar.getInstance().get(Calendar.YEAR);
		// A year before the current one counts as expired and becomes 0. The normal year is then
		// raised to the advanced year whenever that is later, so an unexpired advanced code also
		// grants normal use.
		if (advdate < nowdate) {
			advdate = 0;
		}
		if (numdate < nowdate) {
			numdate = 0;
		}
		if (numdate < advdate) {
			numdate = advdate;
		}
		regist.setUniqueCode(uniqueCode);
		regist.setUseUnit(unitName);
		if (numdate > 0) {
			// For year Y the end is Y-12-31 23:59:59, and checkIsCanRun allows use while that
			// moment is still later than now.
			String useEndDate = String.format("%d-12-31", numdate);
			Date useDate = Format.str2date(useEndDate + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			
			int isAdvanced = advdate > 0 ? 1 : 0;
			regist.setIsAdvanced(isAdvanced);
			regist.setUseDate(useDate);
			regist.setUseEndDate(useEndDate);
			if (advdate > 0) {
				String advEndDate = String.format("%d-12-31", advdate);
				Date advDate = Format.str2date(
						advEndDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
				regist.setAdvDate(advDate);
				regist.setAdvEndDate(advEndDate);
			}
		}
	}

	private static int getLastDate(String unique, List<SvRegistCode> codes,
			RegistService service) {
		int numdate = 0;
		int nowdate = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < codes.size(); i++) {
			SvRegistCode code = codes.get(i);
			// Codes that fail to decode give 0 and are skipped without deletion. After the first
			// code, an expired one is removed through the service, while the first is kept even
			// when expired. The result is the highest year decoded.
			int date = getDateFromCode(code.getRegCode(), unique);
			if (date == 0) {
				continue;
			}
			if (date > numdate) {
				numdate = date;
			}
			if (i > 0 && date < nowdate) {
				service.removeRegistCode(code.getRegCode());
			}
		}
		return numdate;
	}

	public static RegistData getRegistData() {
		return regist;
	}

	public static String createUnique(String unitName) {
		// The name is hashed with MD5 twice, and the 20 characters at the positions in uniqueSeqs
		// are taken in that order. A dash goes after the 5th, 10th and 15th character, giving 20 +
		// 3 = 23 characters, the length getDateFromCode requires.
		String mac = StringUtil.getMd5(unitName);
		mac = StringUtil.getMd5(mac);
		String sign = "";
		int c = 0;
		for (int idx : uniqueSeqs) {
			c++;
			sign += mac.charAt(idx);
			if (c % 5 == 0 && c < 20) {
				sign += "-";
			}
		}
		return sign;
	}

	/**
	 * 判断是否能够运行
	 * 
	 * @return
	 */
	public static boolean checkIsCanRun() {
		if (null == regist.getUseDate()) {
			return false;
		}
		Date now = new Date();
		// The comparison is strict, so use ends exactly at the stored instant.
		return regist.getUseDate().getTime() > now.getTime();
	}

	/**
	 * 检测是否能够运行，如果不可以抛出异常
	 */
	public static void checkNormal() {
		if (checkIsCanRun()) {
			return;
		}
		BaseException.throwException("当前系统还未注册（或者注册已过期）不可继续操作");
	}

	/**
	 * 判断高级功能是否能够运行
	 * 
	 * @return
	 */
	public static boolean checkIsCanRunAdvanced() {
		if (null == regist.getAdvDate()) {
			return false;
		}
		Date now = new Date();
		return regist.getAdvDate().getTime() > now.getTime();
	}

	/**
	 * 检测是否能够运行，如果不可以抛出异常
	 */
	public static void checkAdvanced() {
		if (checkIsCanRunAdvanced()) {
			return;
		}
		BaseException.throwException("当前系统还未开启高级功能（或者已过期）不可继续操作");
	}

	/**
	 * 根据注册码,获取 使用截止时间
	 * 
	 * @param registCode
	 * @param uniqueCode
	 * @return
	 */
	public static int getDateFromCode(String registCode, String uniqueCode) {
		if (StringUtil.isBlankOne(registCode, uniqueCode)) {
			return 0;
		}
		// Codes of any other length return 0 rather than throwing.
		if (registCode.length() != 17 || uniqueCode.length() != 23) {
			return 0;
		}
		List<Integer> chars = new ArrayList<>();
		for (byte ch : registCode.getBytes()) {
			chars.add((int) ch);
		}
		// 加入验证字符串
		char head = registCode.charAt(0);
		// 随机数
		char cf = registCode.charAt(1);
		// 随机数转换
		int randnum = Integer.parseInt(cf + "", charlen);
		String mac = StringUtil.getMd5(head + "" + uniqueCode + cf + randnum);
		byte maps[] = new byte[selen];

		int c = 0;
		// 获取字符串
		int pos = randnum * selen;
		String sign = "";
		for (int i = pos; i < pos + selen; i++) {
			// Each table byte minus 48 becomes an index. The first three indexes locate the date
			// characters, and the remaining ten pick characters of mac to build the 10-character
			// expected sign.
			maps[c] = (byte) (maper[i] - 48);
			c++;
			if (c > 3) {
				sign += mac.charAt(maps[c - 1]);
			}
		}

		// 删除不需要的字符，以便拼接
		chars.remove(11);
		chars.remove(5);
		chars.remove(1);
		chars.remove(0);
		String date = "";
		int c1 = chars.get(maps[0]);
		int c2 = chars.get(maps[1] + 3);
		int c3 = chars.get(maps[2] + 3 + 5);
		date += (char) c1;
		date += (char) c2;
		date += (char) c3;
		// 移除所有用过的
		chars.remove(maps[2] + 3 + 5);
		chars.remove(maps[1] + 3);
		chars.remove(maps[0]);
		String oldsign = "";
		for (int v : chars) {
			oldsign += (char) v;
		}
		// 如果校验字符不对
		if (!oldsign.equals(sign)) {
			return 0;
		}
		// The three date characters are parsed as one base-36 number, which is at most 36^3 - 1 =
		// 46655.
		return Integer.parseInt(date, charlen);
	}

	/**
	 * 获取系统类型
	 * 
	 * @return
	 */
	public static int getSysType() {
		// Stays 0 until init has run.
		return sysType;
	}
}
