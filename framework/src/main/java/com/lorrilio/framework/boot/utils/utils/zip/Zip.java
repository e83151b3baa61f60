/*
 * Compresses byte arrays with gzip in memory, and writes or extracts zip files on disk. zipDir and
 * fileZip collect the files and pass them to one private writer, which names each entry by its
 * path relative to a root directory. unzip resolves every entry against the target directory and
 * refuses any entry whose path leaves it. Zip writing failures throw BaseException, while unzip
 * logs the error and returns false.
 */
package com.lorrilio.framework.boot.utils.utils.zip;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 压缩工具：内存数据gzip压缩，文件/目录zip压缩与解压
 */
public class Zip {

	private static final Logger log = LoggerFactory.getLogger(Zip.class);

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the gzip stream writes the gzip trailer, so out is read only after the try
		// block.
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		// IOUtils reads the stream to its end; input that is not gzip fails with ZipException, an
		// IOException.
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return IOUtils.toByteArray(in);
		}
	}

	// 压缩目录下的全部内容(不含目录本身)
	public static void zipDir(String dir, String zipFile) {
		File root = new File(dir);
		// The listing includes the root directory itself, which is removed next so that no
		// empty-named entry is written.
		Collection<File> files = FileUtils.listFilesAndDirs(root, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		files.remove(root);
		zip(root, files, zipFile);
	}

	// 压缩parent目录下的单个文件
	public static void fileZip(String parent, String fileName, String zipFile) {
		File root = new File(parent);
		zip(root, Collections.singletonList(new File(root, fileName)), zipFile);
	}

	private static void zip(File root, Collection<File> files, String zipFile) {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File f : files) {
				// Entry names are relative to root and use '/', e.g. root /data and file
				// /data/a/b.txt give "a/b.txt" on any OS.
				String name = root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
				// A trailing '/' marks a directory entry, which keeps empty directories in the
				// archive.
				out.putNextEntry(new ZipEntry(f.isDirectory() ? name + "/" : name));
				if (f.isFile()) {
					FileUtils.copyFile(f, out);
				}
				out.closeEntry();
			}
		} catch (IOException e) {
			throw new BaseException("压缩文件失败：" + e.getMessage(), e);
		}
	}

	// 解压到目录，失败返回false
	public static boolean unzip(String zipFile, String dir) {
		// Absolute and normalized, so the prefix test below compares resolved paths rather than
		// raw strings.
		Path root = new File(dir).toPath().toAbsolutePath().normalize();
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				File f = new File(dir, entry.getName());
				// An entry such as "../x" normalizes to a path outside root and aborts the
				// extraction; entries already written stay on disk.
				if (!f.toPath().toAbsolutePath().normalize().startsWith(root)) {
					throw new IOException("压缩条目超出目标目录：" + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// copyInputStreamToFile creates missing parent directories and closes the
					// entry stream.
					FileUtils.copyInputStreamToFile(zip.getInputStream(entry), f);
				}
			}
			return true;
		} catch (IOException e) {
			log.error("解压缩[{}]失败：{}", zipFile, e.getMessage());
			return false;
		}
	}
}
