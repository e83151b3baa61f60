/*
 * Checks the machine request code and local licence loading. The code is decoded in reverse:
 * Base64, then decompress, then deserialise. Its board serial and MAC must then match the running
 * machine.
 */
package com.lorrilio.faas.open.base.common.regist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorrilio.faas.open.base.common.regist.bean.CloudAuthBean;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CloudAuthToolsTest {

	@Test
	void requestCodeDescribesThisMachine() throws Exception {
		String code = CloudAuthTools.getServerAuthInfo();
		CloudAuthBean bean = (CloudAuthBean) SerializableUtil.GetObject(Zip.decompress(SignTools.decryptBASE64(code)));
		assertEquals(CloudAuthTools.getOsInfo().getMbSerialNumber(), bean.getOsInfo().getMbSerialNumber());
		// The MAC in the code is expected to be that of the first network entry returned.
		assertEquals(CloudAuthTools.getNetworks().get(0).getMac(), bean.getOsInfo().getMac());
	}

	@Test
	void localAuthRefusesWhatItCannotVerify() throws Exception {
		// A request code, arbitrary Base64 text and an empty string must each give null rather
		// than an exception.
		assertNull(LocalAuthTools.load("key", CloudAuthTools.getServerAuthInfo()));
		assertNull(LocalAuthTools.load("key", SignTools.encryptBASE64("not a licence".getBytes(StandardCharsets.UTF_8))));
		assertNull(LocalAuthTools.load("key", ""));
	}
}
