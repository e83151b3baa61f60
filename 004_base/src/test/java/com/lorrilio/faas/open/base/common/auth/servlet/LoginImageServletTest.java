/*
 * Fetches the login image over HTTP and checks that it is a readable PNG. It also checks that the
 * code drawn in it is kept in the session cache under the token sent back in a cookie.
 */
package com.lorrilio.faas.open.base.common.auth.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.common.cache.comps.SessionCacheTools;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = OpenBaseTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LoginImageServletTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private SessionCacheTools sessionCacheTools;

	@Test
	void servesAnImageWhoseCodeIsKeptUnderItsCookie() throws Exception {
		ResponseEntity<byte[]> r = rest.getForEntity("/authimg.img", byte[].class);
		assertEquals(MediaType.IMAGE_PNG, r.getHeaders().getContentType());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(r.getBody())));
		String cookie = r.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
		// The first Set-Cookie value reads USER_LOGIN_RANDOM=token followed by attributes, so the
		// token lies between that prefix and the first semicolon. A header with no semicolon would
		// make substring throw.
		String token = cookie.substring("USER_LOGIN_RANDOM=".length(), cookie.indexOf(';'));
		String code = sessionCacheTools.get(token);
		// Only the length is checked, because the code itself is random.
		assertEquals(4, code.length());
	}
}
