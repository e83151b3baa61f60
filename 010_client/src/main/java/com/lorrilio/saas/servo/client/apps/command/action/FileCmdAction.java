/*
 * Carries out the file commands the center sends to a client: checks, directory and file changes,
 * copies, reads and writes, listings, a zip download and a local HTTP GET. File path arguments go
 * through CmdTools.path first, and each endpoint runs inside result or reply from BaseCmdAction,
 * so an exception thrown out becomes an error reply, while a failure caught inside gives result 0.
 * readFile and wget also put data.context into the same reply before result stores the flag.
 * zipDirAndDownload writes to the response itself and returns null on success.
 */
package com.lorrilio.saas.servo.client.apps.command.action;

import static com.lorrilio.saas.servo.client.apps.command.tools.CmdTools.path;

import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.api.bean.SvFile;
import com.lorrilio.saas.servo.client.apps.gusen.tools.GusenTools;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 中心下发的文件命令(FileCmdApi)。路径以"@"开头的指客户端临时目录下的文件；
 * 结果在 data.result(1成功/0失败)，列表在 data.list
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/command/file/*")
public class FileCmdAction extends BaseCmdAction {

	@RequestMapping("isFileExists.htm")
	public String isFileExists(String path) {
		return result(() -> ServerTools.isFileExist(path(path)));
	}

	@RequestMapping("isDir.htm")
	public String isDir(String path) {
		return result(() -> new File(path(path)).isDirectory());
	}

	@RequestMapping("mkdir.htm")
	public String mkdir(String path) {
		return result(() -> ServerTools.mkDir(path(path)));
	}

	/**
	 * 不存在的目录也算空目录；文件不是空目录
	 */
	@RequestMapping("isDirEmpty.htm")
	public String isDirEmpty(String path) {
		return result(() -> {
			File f = new File(path(path));
			// && binds before ||, so a missing path counts as empty, an existing file does not,
			// and a directory counts only when it lists no entries.
			return !f.exists() || f.isDirectory() && f.list().length == 0;
		});
	}

	/**
	 * 只删文件或空目录
	 */
	@RequestMapping("removeFile.htm")
	public String removeFile(String path) {
		return result(() -> ServerTools.delFile(path(path)));
	}

	/**
	 * 删除整个目录，删除后不存在即成功
	 */
	@RequestMapping("removeDir.htm")
	public String removeDir(String path) {
		return result(() -> {
			File f = new File(path(path));
			// Success is judged by checking the disk afterwards, so a directory that was already
			// missing also gives 1.
			FileUtil.deleteDir(f);
			return !f.exists();
		});
	}

	@RequestMapping("unzip.htm")
	public String unzip(String zipFile, String outPath) {
		return result(() -> Zip.unzip(path(zipFile), path(outPath)));
	}

	/**
	 * 移动文件，覆盖已有的目标文件(不覆盖非空目录)，目标目录不存在时建立
	 */
	@RequestMapping("move.htm")
	public String move(String srcFile, String targetFile) {
		return result(() -> {
			try {
				// 目标目录不存在时先建立（中心把升级包移到新目录 partupgrade.<rand>/ 下）
				new File(path(targetFile)).getParentFile().mkdirs();
				// REPLACE_EXISTING overwrites a file, but Files.move still fails on a non-empty
				// target directory; IO errors like that are logged and give 0 rather than an error
				// reply.
				Files.move(Paths.get(path(srcFile)), Paths.get(path(targetFile)), StandardCopyOption.REPLACE_EXISTING);
				return true;
			} catch (IOException e) {
				log.error("移动[{}]到[{}]失败：{}", srcFile, targetFile, e.toString());
				return false;
			}
		});
	}

	@RequestMapping("chmodRunAuth.htm")
	public String chmodRunAuth(String file) {
		return result(() -> {
			LinuxTools.chmodRunAuth(path(file));
			return true;
		});
	}

	/**
	 * 压缩目录并以zip输出
	 */
	@RequestMapping("zipDirAndDownload.htm")
	public String zipDirAndDownload(String file, HttpServletResponse response) {
		try {
			File dir = new File(path(file));
			// GusenTools.downloadFile gets the parent folder and the folder's name and writes the
			// response body; returning null leaves that body as the reply, while a failure sets
			// 404 and returns an error JSON.
			GusenTools.downloadFile(dir.getParent(), dir.getName(), true, response);
		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(404);
			return errAjaxResult(e.getMessage());
		}
		return null;
	}

	@RequestMapping("rename.htm")
	public String rename(String file, String newName) {
		return result(() -> {
			File f = new File(path(file));
			// newName is resolved against the file's own folder, so the file is renamed in place;
			// renameTo reports failure by returning false rather than by throwing.
			return f.renameTo(new File(f.getParentFile(), newName));
		});
	}

	/**
	 * 替换文件中全部的 keyword
	 */
	@RequestMapping("replaceFileContent.htm")
	public String replaceFileContent(String file, String keyword, String value) {
		return result(() -> {
			String p = path(file);
			// A missing file gives 0 rather than an error; otherwise the whole content is read and
			// String.replace swaps every literal occurrence, so keyword is not treated as a
			// pattern.
			if (!ServerTools.isFileExist(p)) {
				return false;
			}
			ServerTools.writeFile(p, ServerTools.readFile(p).replace(keyword, value), false);
			return true;
		});
	}

	/**
	 * 复制文件，覆盖已有的目标文件
	 */
	@RequestMapping("copyFile.htm")
	public String copyFile(String srcFile, String targetFile) {
		return result(() -> {
			FileUtil.copyFile(path(srcFile), path(targetFile));
			return true;
		});
	}

	@RequestMapping("copyDir.htm")
	public String copyDir(String srcDir, String targetDir) {
		return result(() -> {
			FileUtil.copyDir(path(srcDir), path(targetDir));
			return true;
		});
	}

	@RequestMapping("readFileLine.htm")
	public String readFileLine(String path, Integer start, Integer end) {
		// start and end are passed on exactly as they arrive and may be null when the center
		// leaves them out.
		return reply("list", () -> ServerTools.readFileLine(path(path), start, end));
	}

	@RequestMapping("readFileEndLines.htm")
	public String readFileEndLines(String path, int lines) {
		return reply("list", () -> ServerTools.readFileEndLines(path(path), lines));
	}

	@RequestMapping("fileList.htm")
	public String fileList(String path) {
		// Maps each entry to an SvFile with name, size and a directory flag that is true for type
		// 2.
		return reply("list", () -> ServerInfo.getSubFileList(path(path)).stream().map(f -> {
			SvFile s = new SvFile();
			s.setName(f.getName());
			s.setLength(f.getSize());
			s.setIsDir(f.getType() == 2);
			return s;
		}).collect(Collectors.toList()));
	}

	/**
	 * content 为 Base64，中心又做了一次URL编码
	 */
	@RequestMapping("saveFile.htm")
	public String saveFile(String file, String content) {
		return result(() -> {
			// Undoes the center's encoding in reverse order: URL-decode as UTF-8 first, then
			// Base64-decode to the raw bytes.
			byte[] data = SignTools.decryptBASE64(URLDecoder.decode(content, StandardCharsets.UTF_8));
			ServerTools.writeFile(path(file), data, false);
			return true;
		});
	}

	/**
	 * data.result 1 时 data.context 为文件内容(Base64)，文件不存在为 0
	 */
	@RequestMapping("readFile.htm")
	public String readFile(String file) {
		return result(() -> {
			// A null result from FileUtil.readFile is what gives result 0, and context is set only
			// when there is data.
			byte[] data = FileUtil.readFile(path(file));
			if (null != data) {
				setBean("context", SignTools.encryptBASE64(data));
			}
			return null != data;
		});
	}

	/**
	 * GET 本机 port 端口上的 suburl：data.result 1 时 data.context 为应答内容，请求失败为 0
	 */
	@RequestMapping("wget.htm")
	public String wget(String suburl, int port) {
		return result(() -> {
			try {
				byte[] data = HttpPost.doGet(String.format("http://127.0.0.1:%d%s", port, suburl));
				// The body is decoded as UTF-8, whatever charset the server declares.
				setBean("context", new String(data, StandardCharsets.UTF_8));
				return true;
			} catch (Exception e) {
				log.error("请求[{}][{}]失败：{}", port, suburl, e.getMessage());
				return false;
			}
		});
	}
}
