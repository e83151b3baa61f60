/*
 * Starts the whole application on a random port and drives the file-upload endpoints over HTTP.
 * The upload test posts once with no cookie and expects refusal. It then puts a user straight into
 * the session store and posts with a userId@tokenId cookie. It checks the JSON reply and the bytes
 * saved under the temporary root, then deletes the file and the session. A second test renders the
 * upload page with no login.
 */
package com.lorrilio.faas.open.base.apps.fileupload.action;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;
import com.lorrilio.faas.open.base.common.cache.comps.LoginSessionTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

@SpringBootTest(classes = OpenBaseTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FileUploadActionTest {

	/**
	 * Serves as both the content sent and the bytes expected on disk, so the check compares
	 * exactly what was uploaded.
	 */
	private static final byte[] DATA = "uploaded".getBytes(StandardCharsets.UTF_8);

	@Autowired
	private TestRestTemplate rest;

	@Test
	@SuppressWarnings("unchecked")
	void uploadStoresTheFileOfALoggedInUser() throws Exception {
		// Passing null sends no cookie, so this checks that an anonymous upload gets 403.
		assertEquals(403, upload(null).getStatusCodeValue());

		BaseOpenUser user = new BaseOpenUser();
		user.setUserId("uploader");
		user.setTokenId(StringUtil.GUID());
		// the interceptor finds users through LoginSessionTools.getInstance()
		LoginSessionTools.getInstance().putUser(user);
		// The cookie value joins the user id and the token with @, the form the session lookup
		// reads.
		Map<String, Object> r = StringUtil.fromJson(upload("uploader@" + user.getTokenId()).getBody(), Map.class);
		assertEquals(0, ((Number) r.get("code")).intValue(), r.toString());
		Map<String, String> data = (Map<String, String>) r.get("data");
		assertEquals("a.txt", data.get("ORG_FILE_NAME"));
		// The reply gives the stored path relative to the temporary root, and plain string
		// concatenation joins the two.
		File saved = new File(FileUploadAction.getTmpFilePath() + data.get("NEW_FILE_PATH"));
		assertArrayEquals(DATA, Files.readAllBytes(saved.toPath()));
		saved.delete();
		LoginSessionTools.getInstance().removeUser(user);
	}

	@Test
	void uploadPageRendersWithoutLogin() {
		String page = rest.getForObject("/fileupload/showUploadPage.htm?url=/x/up.htm&v=2", String.class);
		// The url parameter becomes the form action, and the other parameter v=2 is appended to it
		// as a query string.
		assertTrue(page.contains("<form action=\"/x/up.htm?v=2\""), page);
	}

	private ResponseEntity<String> upload(String loginCookie) {
		LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		// A ByteArrayResource has no file name by default. Overriding getFilename makes the
		// multipart part carry a.txt, which the reply must echo back as ORG_FILE_NAME.
		body.add("file", new ByteArrayResource(DATA) {
			@Override
			public String getFilename() {
				return "a.txt";
			}
		});
		HttpHeaders headers = new HttpHeaders();
		if (null != loginCookie) {
			headers.add(HttpHeaders.COOKIE, LoginSessionTools.LOGIN_COOKIE_NAME + "=" + loginCookie);
		}
		return rest.postForEntity("/fileupload/upload.htm", new HttpEntity<>(body, headers), String.class);
	}
}
