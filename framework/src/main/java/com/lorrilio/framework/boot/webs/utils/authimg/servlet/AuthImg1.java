/*
 * Servlet that draws a 4-character captcha as an 80x30 PNG. It draws random light noise lines and
 * then the characters in random dark colours with a small vertical jitter. Before writing the
 * image, it passes the text to the subclass through setAuthCode to be stored. The response headers
 * forbid caching, so each request produces a new code.
 */
package com.lorrilio.framework.boot.webs.utils.authimg.servlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证码图片：随机 4 位字符，先交给 setAuthCode 保存，再输出 PNG
 */
public abstract class AuthImg1 extends HttpServlet {

	/** 去掉了易混淆的 0/O、1/I/L */
	private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

	/**
	 * Four glyphs at an 18-pixel step start at x=6, 24, 42 and 60, which fits the 80-pixel width.
	 */
	private static final int WIDTH = 80, HEIGHT = 30, LENGTH = 4;

	/**
	 * SecureRandom makes the code hard to predict from earlier images.
	 */
	private final Random random = new SecureRandom();

	/**
	 * 保存本次验证码
	 */
	protected abstract void setAuthCode(HttpServletRequest request, HttpServletResponse response, String authCode);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		// 干扰线
		for (int i = 0; i < 12; i++) {
			// Channels from 160 to 219 give pale lines that stay behind the darker glyphs.
			g.setColor(randomColor(160, 220));
			g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			// Picks one of the 31 allowed characters, each index equally likely.
			char c = CHARS.charAt(random.nextInt(CHARS.length()));
			code.append(c);
			// Channels from 20 to 129 keep each glyph dark against the white background and pale
			// lines.
			g.setColor(randomColor(20, 130));
			// The baseline is 22 plus a value from -2 to 2, so glyphs sit between y=20 and y=24.
			g.drawString(String.valueOf(c), 6 + i * 18, 22 + random.nextInt(5) - 2);
		}
		g.dispose();

		// Called before anything is written, while the response is uncommitted, so the subclass
		// can still set cookies or headers.
		setAuthCode(request, response, code.toString());

		response.setContentType("image/png");
		// Together with Expires 0, this keeps browsers and proxies from reusing an old image and
		// code.
		response.setHeader("Cache-Control", "no-cache, no-store");
		response.setDateHeader("Expires", 0);
		ImageIO.write(image, "png", response.getOutputStream());
	}

	private Color randomColor(int min, int max) {
		// Each channel is drawn from min to max-1; max must be greater than min, or nextInt throws
		// IllegalArgumentException.
		return new Color(min + random.nextInt(max - min), min + random.nextInt(max - min), min + random.nextInt(max - min));
	}
}
