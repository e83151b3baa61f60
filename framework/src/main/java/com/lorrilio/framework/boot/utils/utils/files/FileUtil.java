/*
 * Extends commons-io FileUtils with project helpers. It adds copies that rethrow I/O failures as
 * BaseException, quiet deletes that can also clean up emptied parent folders, and directory
 * listings as FileInfo rows. It also reads entries from jar or zip archives and classpath
 * resources, and offers reads that return null for missing files. One shared FileTypes instance is
 * exposed.
 */
package com.lorrilio.framework.boot.utils.utils.files;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.types.FileTypes;
import com.lorrilio.framework.boot.utils.utils.tools.bean.FileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 文件工具：在commons-io FileUtils之上补充项目用到的方法
 */
public class FileUtil extends FileUtils {

	private static final FileTypes fileTypes = new FileTypes();

	public static void close(Closeable c) {
		IOUtils.closeQuietly(c);
	}

	public static void copyFile(String src, String dest) {
		try {
			// Resolves to the inherited FileUtils.copyFile(File, File), which throws IOException;
			// this overload rethrows it as an unchecked BaseException.
			copyFile(new File(src), new File(dest));
		} catch (IOException e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	public static void copyDir(String src, String dest) {
		try {
			copyDirectory(new File(src), new File(dest));
		} catch (IOException e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	// 删除文件或整个目录
	public static void deleteDir(File file) {
		deleteQuietly(file);
	}

	public static void deleteDir(String path) {
		deleteQuietly(new File(path));
	}

	// 删除文件后，逐级删除变空的上级目录
	public static void deleteFileAndEmptyDir(File file) {
		if (null == file) {
			return;
		}
		deleteQuietly(file);
		File dir = file.getParentFile();
		// File.delete on a directory succeeds only when it is empty, so the climb stops at the
		// first parent that still holds entries or cannot be removed.
		while (null != dir && dir.delete()) {
			dir = dir.getParentFile();
		}
	}

	// 扩展名(不含点)
	public static String getFileExtName(String name) {
		return FilenameUtils.getExtension(name);
	}

	public static String getFileType(String name) {
		return getFileExtName(name);
	}

	public static FileTypes getFileTypes() {
		return fileTypes;
	}

	// 目录下的文件及子目录(不递归)
	public static List<File> getFiles(String path) {
		File[] files = new File(path).listFiles();
		// listFiles returns null when the path is not a readable directory, and that becomes an
		// empty list.
		return null == files ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
	}

	// 目录列表：目录在前，按名称排序
	public static List<FileInfo> getFilesInDir(String path) {
		List<FileInfo> list = new ArrayList<>();
		for (File f : getFiles(path)) {
			FileInfo info = new FileInfo();
			info.setFileName(f.getName());
			info.setFilePath(f.getPath());
			info.setIsDir(f.isDirectory() ? 1 : 0);
			info.setFileExtName(getFileExtName(f.getName()));
			info.setFileSize(StringUtil.byteToSize(f.length()));
			info.setLastModified(DateFormatUtils.format(f.lastModified(), "yyyy-MM-dd HH:mm:ss"));
			list.add(info);
		}
		// Sorting by the negated isDir flag puts directories (-1) before files (0), and ties fall
		// back to the case-sensitive String order of names.
		list.sort(Comparator.comparing((FileInfo i) -> -i.getIsDir()).thenComparing(FileInfo::getFileName));
		return list;
	}

	// 读取jar/zip中的文件，没有该文件或不是压缩文件时返回null
	public static byte[] loadJarFileData(String jarFile, String name) {
		try (ZipFile zip = new ZipFile(jarFile)) {
			// Zip entry names have no leading slash, so "/META-INF/x" is looked up as
			// "META-INF/x". A file that cannot be opened as a zip also ends in null.
			ZipEntry entry = zip.getEntry(StringUtils.removeStart(name, "/"));
			return null == entry ? null : IOUtils.toByteArray(zip.getInputStream(entry));
		} catch (IOException e) {
			return null;
		}
	}

	// jar/zip中dir目录下(不含子目录)以suffix结尾的文件全名
	public static List<String> loadJarFileNames(String jarFile, String dir, String suffix) {
		String prefix = StringUtils.strip(dir, "/");
		// The prefix gets one trailing slash, so "conf" matches "conf/a.xml" but not
		// "confx/a.xml", and an empty dir means the archive root.
		String p = prefix.isEmpty() ? "" : prefix + "/";
		try (ZipFile zip = new ZipFile(jarFile)) {
			// Names with another '/' after the prefix are rejected, which skips files in
			// subfolders and folder entries themselves.
			return zip.stream().map(ZipEntry::getName)
					.filter(n -> n.startsWith(p) && n.indexOf('/', p.length()) < 0 && n.endsWith(suffix))
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	// 文件不存在时返回null
	public static byte[] readFile(File file) throws IOException {
		return file.exists() ? readFileToByteArray(file) : null;
	}

	public static byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	// 读取classpath资源，不存在时返回null
	public static byte[] readResourceFile(String path) {
		// ClassLoader resource names take no leading slash, so it is removed first, and a missing
		// resource gives null.
		try (InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(StringUtils.removeStart(path, "/"))) {
			return null == in ? null : IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	// 保存文件，自动创建上级目录
	public static void saveFile(String path, byte[] data) throws IOException {
		// commons-io creates missing parent folders and overwrites any existing file.
		writeByteArrayToFile(new File(path), data);
	}
}
