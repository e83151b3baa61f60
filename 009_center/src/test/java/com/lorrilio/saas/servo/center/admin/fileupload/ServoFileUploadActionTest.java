/*
 * Logs in as admin and fetches the three upload pages with a url parameter, then checks each
 * rendered form. On the first page the form action is the target plus the remaining query
 * parameters; on the others, one field accepts several files and one accepts only images. A url
 * outside the center, and a post to the form's action, are both answered with a JSON message.
 * ServoFileTools.saveTempFile is then called directly with a mock multipart request, to check the
 * saved name and content and that a non-matching pattern throws.
 */
package com.lorrilio.saas.servo.center.admin.fileupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.fileupload.utils.ServoFileTools;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * The upload pages render (templates/pages/fileupload/) with the form posting to the given address. The center's
 * upload targets behind these pages are licence-gated, so the form's post answers "not registered"; the temp upload they
 * share (ServoFileTools) is then run from behind the check.
 */
class ServoFileUploadActionTest extends CenterTestBase {

	private static final String FU = "/servo/admin/fileupload/";
	private static final String TARGET = "/servo/admin/servers/service/upload.htm";

	@Test
	void rendersThePagesAndUploadsAFile() throws Exception {
		loginAdmin();
		// The extra parameter v=P1 must show up in the form action's query string.
		String page = get(FU + "showUploadPage.htm", "url", TARGET, "v", "P1");
		Matcher action = Pattern.compile("<form action=\"([^\"]+)\"").matcher(page);
		assertTrue(action.find(), page);
		assertEquals(TARGET + "?v=P1", action.group(1));
		assertTrue(get(FU + "multipleUploadPage.htm", "url", TARGET).contains("name=\"file\" multiple"));
		assertTrue(get(FU + "iconUploadPage.htm", "url", TARGET).contains("accept=\"image/*\""));
		// An absolute url to another host gets a JSON message instead of the page.
		assertEquals("请传值上传地址", json(get(FU + "showUploadPage.htm", "url", "http://elsewhere/up.htm")).get("message"));
		assertEquals("当前系统还未注册（或者注册已过期）不可继续操作", json(upload(action.group(1), "app.zip", "zip".getBytes())).get("message"));

		MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest();
		req.addFile(new MockMultipartFile("file", "app.zip", null, "zip".getBytes()));
		// The pattern is matched against the uploaded file's name; the return value is the path of
		// the saved copy, which keeps the original name.
		File saved = new File(ServoFileTools.saveTempFile(req, "*.zip"));
		assertEquals("app.zip", saved.getName());
		assertEquals("zip", Files.readString(saved.toPath()));
		// The same request with a *.jar pattern throws, because app.zip does not match it.
		assertThrows(BaseException.class, () -> ServoFileTools.saveTempFile(req, "*.jar"));
	}
}
