/*
 * Remote management client for the application under /servo/client/gusen/ on one SvClient,
 * covering install, upgrade, start and stop, status checks, configuration, a rooted file manager
 * and admin-user creation. Simple calls use the inherited doGet and doPost, whose replies are
 * typed as BaseResult<Integer>. The remaining calls post form parameters with HttpPost.doPost,
 * decode the bytes as UTF-8 JSON into a raw BaseResult and throw through
 * BaseException.throwException with the server message when code is not 0. File-manager calls
 * address a location by rootpath, subpath and path, and most return the reply data as an int,
 * using 0 as the fallback.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.framework.boot.utils.core.ObjectTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.saas.servo.api.bean.gusen.InstallGusenBean;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GusenApi extends BaseApi {

	private GusenApi(SvClient client) {
		this.setBaseUrl("/servo/client/gusen/");
		this.setClient(client);
		// The Integer reply type is what lets isInstall and isRun cast the doGet result to
		// Integer.
		this.setTypeToken(new TypeToken<BaseResult<Integer>>() {
		});
	}

	public static GusenApi init(SvClient client) {
		return new GusenApi(client);
	}

	/**
	 * 远程安装口中系统
	 * @param installConf
	 */
	public void install(InstallGusenBean installConf) {
		this.doPost("install.htm", installConf );
	}

	/**
	 * 口中系统升级
	 * @param path
	 * @param jarFileName
	 * @param fileName
	 */
	public void upgrade(String path, String jarFileName,String fileName) {
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("fileName",fileName);
		param.put("jarFileName",jarFileName);
		// The reply is ignored; the caller gets no result back.
		this.doGet("upgrade.htm",param);
	}

	/**
	 * 口中系统已安装标记
	 * @param path
	 * @param jarFileName
	 * @return
	 */
	public boolean isInstall(String path, String jarFileName) {
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("jarFileName",jarFileName);
		Integer i=(Integer)this.doGet("isInstall.htm",param);
		// A missing value counts as not installed, and only 1 counts as installed; isRun applies
		// the same rule.
		if(null==i){return false;}
		return i==1;
	}

	/**
	 * 口中系统是否运行
	 * @param path
	 * @param jarFileName
	 * @return
	 */
	public boolean isRun(String path, String jarFileName) {
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("jarFileName",jarFileName);
		Integer i=(Integer)this.doGet("isRun.htm",param);
		if(null==i){return false;}
		return i==1;
	}

	/**
	 * 口中系统启停
	 * @param path
	 * @param jarFileName
	 */
	public void start(String path, String jarFileName) {
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("jarFileName",jarFileName);
		this.doGet("start.htm",param);
	}

	/**
	 * 口中系统启停
	 * @param path
	 * @param jarFileName
	 */
	public void stop(String path, String jarFileName) {
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("jarFileName",jarFileName);
		this.doGet("stop.htm",param);
	}

	/**
	 * 口中系统配置修改
	 * @param conf
	 */
	public void updateConfig(InstallGusenBean conf) {
		this.doPost("updateConfig.htm", conf );
	}

	/**
	 * 口中系统配置获取
	 * @param path
	 * @return
	 */
	public List<String> getConfig(String path) {

		String url=this.getUrl("getConfig.htm");
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		Map<String,String> header=this.buildRequestHeader();
		// Every hand-built request below uses this same call shape: null in the second and fourth
		// arguments, the parameter map in the third and the signed headers in the fifth.
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		// No data means no configuration, and null is returned rather than an empty list.
		if(null==result.getData()){ return null; }
		// Data that is present but not a JSON object is rejected with an error instead of a cast
		// failure.
		if(!(result.getData() instanceof Map)){
			BaseException.throwException("返回错误：返回数据不是对象格式");
		}
		Map<String,Object> data=(Map)result.getData();
		return (List<String>)data.get("list");
	}

	/**
	 * Returns the "list" entry of the reply as parsed, with no conversion, or null when the reply
	 * carries no data.
	 */
	public Object getFileList(String rootpath,String subpath,String path){

		String url=this.getUrl("getFileList.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return null; }
		if(!(result.getData() instanceof Map)){
			BaseException.throwException("返回错误：返回数据不是对象格式");
		}
		Map<String,Object> data=(Map)result.getData();
		return data.get("list");
	}

	/**
	 * 新建文件夹
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @return
	 */
	public int newFolder(String rootpath,String subpath,String path,String name){

		String url=this.getUrl("newFolder.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		// Missing data is reported as 0; otherwise the value is converted by ObjectTools.getInt
		// with 0 as its fallback, and the same pattern ends each file-manager call below.
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 重命名
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param newname
	 * @return
	 */
	public int rename(String rootpath,String subpath,String path,String name,String newname){

		String url=this.getUrl("rename.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		param.put("newname",newname);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 删除文件或目录
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param force
	 * @return
	 */
	public int rmFile(String rootpath,String subpath,String path,String name,String force){

		String url=this.getUrl("rmFile.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		// force is passed on as the caller's string, with no boolean conversion on this side.
		param.put("force",force);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 移动文件或目录
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param tarpath
	 * @return
	 */
	public int moveFile(String rootpath,String subpath,String path,String name,String tarpath){

		String url=this.getUrl("moveFile.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		param.put("tarpath",tarpath);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 复制文件或目录
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param tpath
	 * @return
	 */
	public int cloneFile(String rootpath,String subpath,String path,String name,String tpath){

		String url=this.getUrl("cloneFile.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		// The target is sent under the key "tarpath", the same key that moveFile uses.
		param.put("tarpath",tpath);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 上传文件转存
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param tempFile
	 * @return
	 */
	public int upload(String rootpath,String subpath,String path,String name,String tempFile){

		String url=this.getUrl("upload.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		// Only the name of the temp file is sent; no file bytes leave this side in this request.
		param.put("tempFile",tempFile);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 解压文件至指定目录
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @return
	 */
	public int unzip(String rootpath,String subpath,String path,String name){

		String url=this.getUrl("unzip.htm");
		Map<String,String> param=new HashMap<>();
		param.put("rootpath",rootpath);
		param.put("subpath",subpath);
		param.put("path",path);
		param.put("name",name);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		if(null==result.getData()){ return 0; }
		return ObjectTools.getInt(result.getData(),0);
	}

	/**
	 * 修改可执行文件上的最大内存配置
	 * @param path
	 * @param jarFileName
	 * @param mem
	 */
	public void updateShellMem(String path, String jarFileName,String mem) {
		String url=this.getUrl("updateShellMem.htm");
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		param.put("jarFileName",jarFileName);
		// mem is sent as an opaque string and not checked here.
		param.put("mem",mem);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			// Only the status code is checked, and any data in the reply is discarded.
			BaseException.throwException(result.getMessage());
		}
	}

	/**
	 * 创建口中的系统用户
	 * @param userId
	 * @param userName
	 * @param mobile
	 * @param port
	 * @param systemId
	 * @return
	 */
	public Object createAdminUser(String userId,String userName,String mobile,int port,String systemId){
		String url=this.getUrl("createAdminUser.htm");
		Map<String,String> param=new HashMap<>();
		param.put("userId",userId);
		param.put("userName",userName);
		param.put("mobile",mobile);
		param.put("systemId",systemId);
		// port is a primitive int, so it is always present and sent in decimal form.
		param.put("port",port+"");
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		// The reply data is returned unchanged, in whatever form the JSON parse produced.
		return result.getData();
	}

	public Object getInstallPackInfo(String path){
		String url=this.getUrl("getInstallPackInfo.htm");
		Map<String,String> param=new HashMap<>();
		param.put("path",path);
		Map<String,String> header=this.buildRequestHeader();
		byte[] buffer= HttpPost.doPost(url,null,param,null,header);
		String json=new String(buffer, StandardCharsets.UTF_8);
		// An empty reply is reported as a connection failure before any JSON parsing is tried.
		if(StringUtil.isNull(json)){
			BaseException.throwException("连接失败，请确认与客户端的通信是否正常");
		}
		BaseResult result=StringUtil.fromJson(json, BaseResult.class);
		if(result.getCode()!=0){
			BaseException.throwException(result.getMessage());
		}
		return result.getData();
	}
}
