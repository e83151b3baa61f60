/*
 * Remote file-system client for one SvClient, sending each operation to an endpoint under
 * /servo/client/command/file/ and turning the reply into a boolean, a list, bytes, text or a local
 * file. Most methods put their arguments into a string map and call the inherited doGet, cast the
 * reply to FileCmdResult and treat a result of 1 as success. fileList, readFile and wget instead
 * build the URL and headers themselves, call HttpPost.doGet and read the JSON envelope, throwing
 * with the server message when its code is not 0. zipDirAndDownload writes the remote archive into
 * a local temp file. Instances are created only through init.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.saas.servo.api.bean.SvFile;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.FileCmdResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCmdApi extends BaseApi {

	/**
	 * Fixes the endpoint prefix and the reply type (BaseResult wrapping FileCmdResult) used by
	 * every doGet call on this instance, and binds the client for all later calls.
	 */
	private FileCmdApi(SvClient client) {
		this.setBaseUrl("/servo/client/command/file/");
		this.setClient(client);
		this.setTypeToken(new TypeToken<BaseResult<FileCmdResult>>(){});
	}

	public static FileCmdApi init(SvClient client){
		return new FileCmdApi(client);
	}

	/**
	 * 文件是否存在
	 *
	 * @param path
	 * @return
	 */
	public boolean isFileExists(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("isFileExists.htm", map);

		// Only a result of exactly 1 gives true, and 0 or any other value gives false; each
		// boolean method below applies the same rule.
		return re.getResult() == 1;
	}

	/**
	 * 文件是否目录
	 *
	 * @param path
	 * @return
	 */
	public boolean isDir(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("isDir.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 创建文件路径
	 *
	 * @param path
	 * @return
	 */
	public boolean mkdir(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("mkdir.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 目录是否为空
	 *
	 * @param path
	 * @return
	 */
	public boolean isDirEmpty(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("isDirEmpty.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 删除文件
	 *
	 * @param path
	 * @return
	 */
	public boolean removeFile(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("removeFile.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 删除目录
	 *
	 * @param path
	 * @return
	 */
	public boolean removeDir(String path) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		FileCmdResult re = (FileCmdResult) this.doGet("removeDir.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件解压
	 *
	 * @param zipFile
	 * @param outPath
	 * @return
	 */
	public boolean unzip(String zipFile, String outPath) {
		Map<String, String> map = new HashMap<>();
		map.put("zipFile", zipFile);
		map.put("outPath", outPath);
		// Both the archive path and the output directory go to the server as they are; nothing is
		// checked on this side.
		FileCmdResult re = (FileCmdResult) this.doGet("unzip.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件移动
	 *
	 * @param srcFile
	 * @param targetFile
	 * @return
	 */
	public boolean move(String srcFile, String targetFile) {
		Map<String, String> map = new HashMap<>();
		map.put("srcFile", srcFile);
		map.put("targetFile", targetFile);
		FileCmdResult re = (FileCmdResult) this.doGet("move.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件chmod授权
	 *
	 * @param file
	 * @return
	 */
	public boolean chmodRunAuth(String file) {
		Map<String, String> map = new HashMap<>();
		map.put("file", file);
		FileCmdResult re = (FileCmdResult) this.doGet("chmodRunAuth.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件压缩并下载
	 * @param dir
	 * @return File
	 */
	public File zipDirAndDownload(String dir){
		String url=this.getUrl("zipDirAndDownload.htm");
		Map<String,String> header=this.buildRequestHeader();
		// The temp directory comes from GdFilePath.getRandTempPath, and the archive is always
		// named temp.zip inside it; the caller receives the File and is responsible for it.
		String tempdir= GdFilePath.getRandTempPath();
		File temp=new File(tempdir,"temp.zip");
		try {
			// Percent-encodes the directory because it is appended to the query string by hand, so
			// "/data/my logs" is sent as "%2Fdata%2Fmy+logs".
			dir= URLEncoder.encode(dir,"utf-8");
		}catch (UnsupportedEncodingException e){}
		// The parent directory must exist before the download writes temp.zip into it.
		temp.getParentFile().mkdirs();
		url+="?file="+dir;

		// Posts an empty body; the endpoint receives the directory only through the file query
		// parameter, and the response body is written into temp.
		HttpPost.download(url,new byte[0],header,temp);
		return temp;
	}

	/**
	 * 文件重命名
	 *
	 * @param file
	 * @param newName
	 * @return
	 */
	public boolean rename(String file, String newName) {
		Map<String, String> map = new HashMap<>();
		map.put("file", file);
		map.put("newName", newName);
		FileCmdResult re = (FileCmdResult) this.doGet("rename.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 替换文本内容
	 *
	 * @param file
	 * @param keyword
	 * @param value
	 * @return
	 */
	public boolean replaceFileContent(String file, String keyword, String value) {
		Map<String, String> map = new HashMap<>();
		map.put("file", file);
		map.put("keyword", keyword);
		map.put("value", value);
		FileCmdResult re = (FileCmdResult) this.doGet("replaceFileContent.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件复制
	 * @param srcFile
	 * @param tarFile
	 * @return
	 */
	public boolean copyFile(String srcFile, String tarFile){
		Map<String, String> map = new HashMap<>();
		map.put("srcFile", srcFile);
		// The target is sent under the key "targetFile", the same key that move uses.
		map.put("targetFile", tarFile);
		FileCmdResult re = (FileCmdResult) this.doGet("copyFile.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 目录复制
	 * @param srcDir
	 * @param tarDir
	 * @return
	 */
	public boolean copyDir(String srcDir, String tarDir){
		Map<String, String> map = new HashMap<>();
		map.put("srcDir", srcDir);
		map.put("targetDir", tarDir);
		FileCmdResult re = (FileCmdResult) this.doGet("copyDir.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 读取文件行
	 *
	 * @param path
	 * @param start
	 * @param end
	 * @return List<String>
	 */
	public List<String> readFileLine(String path, Integer start, Integer end) {
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		// start and end are left out of the query entirely when null, instead of being sent as
		// empty values.
		if (null != start) {
			map.put("start", start.toString());
		}
		if (null != end) {
			map.put("end", end.toString());
		}
		FileCmdResult re = (FileCmdResult) this.doGet("readFileLine.htm", map);

		return re.getList();
	}

	/**
	 * 读取文件末尾行
	 * @param path
	 * @param lines
	 * @return
	 */
	public List<String> readFileEndLines(String path,int lines){
		Map<String, String> map = new HashMap<>();
		map.put("path", path);
		map.put("lines", lines+"");
		FileCmdResult re = (FileCmdResult) this.doGet("readFileEndLines.htm", map);

		return re.getList();
	}

	/**
	 * 目录文件列表
	 * @param path
	 * @return
	 */
	public List<SvFile> fileList(String path){
		Map<String,String> param=new HashMap<>();
		param.put("path",path);

		String url=this.getUrl("fileList.htm");
		Map<String,String> header=this.buildRequestHeader();
		// Bypasses doGet because the list must be turned into SvFile objects rather than read from
		// FileCmdResult.
		byte[] buffer= HttpPost.doGet(url,param,null,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult<Map> result= StringUtil.fromJson(json,BaseResult.class);
		// A non-zero code aborts the call with the server message, so later lines run only on
		// success.
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		Object r= result.getData().get("list");
		// A successful reply without a "list" entry gives null, not an empty list.
		if(null==r){ return null; }

		// The first parse yields generic maps, so the list is written back to JSON and parsed
		// again by Gson with a List<SvFile> type to get typed objects.
		json=StringUtil.toJson(r);
		Gson gson=new Gson();
		Type tp=new TypeToken<List<SvFile>>(){}.getType();
		return gson.fromJson(json,tp);
	}

	/**
	 * 保存文件内容
	 * @param filepath
	 * @param buffer
	 * @return
	 */
	public boolean saveFile(String filepath,byte[] buffer){
		// Binary content is sent as Base64 text inside a request parameter.
		String base64= SignTools.encryptBASE64(buffer);
		Map<String, String> map = new HashMap<>();
		try {
			// URL-encodes the Base64 text so characters such as '+', '/' and '=' are
			// percent-escaped in the request.
			base64=URLEncoder.encode(base64,"utf-8");
		}catch (UnsupportedEncodingException e){}
		map.put("file", filepath);
		map.put("content", base64);
		FileCmdResult re = (FileCmdResult) this.doGet("saveFile.htm", map);

		return re.getResult() == 1;
	}

	/**
	 * 文件读取
	 * @param filepath
	 * @return
	 */
	public byte[] readFile(String filepath){
		Map<String,String> param=new HashMap<>();
		param.put("file",filepath);

		String url=this.getUrl("readFile.htm");
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doGet(url,param,null,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult<Map> result= StringUtil.fromJson(json,BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		// The "result" flag is parsed through Double so that both "1" and "1.0" are accepted;
		// intValue truncates, so 0 or 0.5 gives null.
		Object v= result.getData().get("result");
		Double d= Double.parseDouble(v.toString());
		if(d.intValue()==0){
			return null;
		}

		// On success the file body is read from the "context" entry as Base64 and decoded into the
		// returned bytes.
		String base64=(String)result.getData().get("context");
		return SignTools.decryptBASE64(base64);
	}

	/**
	 * 获取远程网页内容
	 * @param suburl
	 * @param servlet
	 * @param port
	 * @return
	 */
	public String wget(String suburl,String servlet,Integer port){
		Map<String,String> param=new HashMap<>();
		// A null servlet becomes "" and a lone "/" is dropped, so servlet "/" with suburl
		// "/index.htm" gives "/index.htm" rather than "//index.htm", while servlet "/app" gives
		// "/app/index.htm".
		servlet= (String) StringUtil.ifNull(servlet,"");
		if(servlet.equals("/")){
			servlet="";
		}
		suburl=servlet+suburl;
		param.put("suburl",suburl);
		// port is converted with toString, so it must not be null.
		param.put("port",port.toString());

		String url=this.getUrl("wget.htm");
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doGet(url,param,null,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult<Map> result= StringUtil.fromJson(json,BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		Object v= result.getData().get("result");
		Double d= Double.parseDouble(v.toString());
		// A result flag of 0 means no page content, and null is returned.
		if(d.intValue()==0){
			return null;
		}

		return (String) result.getData().get("context");
	}

}
