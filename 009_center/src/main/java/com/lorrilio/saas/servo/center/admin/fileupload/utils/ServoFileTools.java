/*
 * Stores an uploaded request file in a new random temporary directory and schedules that whole
 * directory for deletion after a number of minutes. The deletions run on one static pool of five
 * scheduler threads. isInsideDir compares canonical paths. It guards the save, which refuses file
 * names that resolve outside their directory, and isTempFile, which tests whether a path lies
 * under the temp root.
 */
package com.lorrilio.saas.servo.center.admin.fileupload.utils;

import com.lorrilio.faas.open.base.common.OpenFilePath;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.framework.boot.webs.utils.upload.bean.UploadFileBean;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServoFileTools {
	private static Logger log = LoggerFactory.getLogger(ServoFileTools.class);

	// 使用 ScheduledExecutorService 来管理定时任务
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

	/**
	 * Uses a lifetime of 10 minutes.
	 */
	public static String saveTempFile(HttpServletRequest request, String FileType) throws IOException {
		return saveTempFile(request, FileType, 10);
	}

	/**
	 * 上传临时目录，指定超过多少分钟后删除
	 */
	public static String saveTempFile(HttpServletRequest request, String FileType, int minutes) throws IOException {
		// A null result means the file could not be read as the requested type, and the call fails
		// with that type in the message.
		UploadFileBean file = FileUploadTools.loadWebUploadFile(request, FileType);
		if (null == file) {
			BaseException.throwException("读取文件失败，请检查文件类型是否为[{}]", new Object[] { FileType });
		}
		// Each upload gets its own directory, and that directory is what is later deleted.
		String tempDirPath = OpenFilePath.getRandTempPath();
		try {
			File tempFile = new File(tempDirPath, file.getOldFileName());
			// A name such as "../x" resolves outside the directory and is refused before anything
			// is written.
			if (!isInsideDir(new File(tempDirPath), tempFile)) {
				BaseException.throwException("文件名不合法");
			}
			// Parent directories are created because the name may include subdirectories.
			tempFile.getParentFile().mkdirs();
			FileUtil.saveFile(tempFile.getPath(), file.getBuf());

			// 设置过期时间
			long currentTime = System.currentTimeMillis();
			// Example: minutes = 10 gives an expiry 600000 ms after now.
			long expiryTime = currentTime + TimeUnit.MINUTES.toMillis(minutes);
			// The directory is scheduled rather than the file, so everything written into it goes
			// at once.
			scheduleFileExpiryCheck(tempDirPath, expiryTime);
			String absolutePath = tempFile.getAbsolutePath();
			log.info("接收上传临时文件[{}分钟有效][{}]...", minutes, absolutePath);
			return absolutePath;
		} catch (Exception e) {
			// On any failure the partly written directory is removed immediately and the original
			// exception is rethrown.
			deleteFile(tempDirPath);
			throw e;
		}
	}

	/**
	 * Whether the path names an existing file under the temporary directory, where saveTempFile puts uploads.
	 */
	public static boolean isTempFile(String filePath) {
		try {
			// The existence test runs first, and a failure while resolving canonical paths yields
			// false.
			return new File(filePath).exists() && isInsideDir(new File(OpenFilePath.getTempPath()), new File(filePath));
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/tmp/abc2" from matching base
		// "/tmp/abc"; the base directory itself does not count as inside.
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * 调度文件过期检查
	 *
	 * @param filePath   文件路径
	 * @param expiryTime 文件过期时间（毫秒）
	 */
	private static void scheduleFileExpiryCheck(String filePath, long expiryTime) {
		// The delay is recomputed at scheduling time; zero or negative minutes give a non-positive
		// delay and immediate deletion.
		long delay = expiryTime - System.currentTimeMillis();
		if (delay <= 0) {
			// 如果已经过期，立即删除文件
			deleteFile(filePath);
		} else {
			// 延迟任务调度
			scheduler.schedule(() -> {
				deleteFile(filePath);
			}, delay, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 删除文件
	 *
	 * @param filePath 要删除的文件路径
	 */
	private static void deleteFile(String filePath) {
		// Deletes depth-first, emptying directories before deleting them because File.delete fails
		// on non-empty ones; failures are only logged, never thrown.
		File file = new File(filePath);
		if(file.exists()) {
			if(file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles returns null on an I/O error, and the directory delete is then still
				// attempted.
				if (files != null) {
					for (File f : files) {
						deleteFile(f.getAbsolutePath());
					}
				}
				if (file.delete()) {
					log.info("目录[{}]已删除...", filePath);
				} else {
					log.info("目录[{}]删除失败...", filePath);
				}
			} else {
				if (file.delete()) {
					log.info("文件[{}]已删除...", filePath);
				} else {
					log.info("文件[{}]删除失败...", filePath);
				}
			}
		} else {
			log.info("文件或目录[{}]不存在...", filePath);
		}
	}
}
