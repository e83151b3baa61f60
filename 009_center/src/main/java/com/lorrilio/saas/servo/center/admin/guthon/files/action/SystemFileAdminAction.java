/*
 * Serves a file manager for an installed system: listing, creating folders, renaming, deleting,
 * moving, copying, uploading, downloading, unzipping, and reading or writing file content.
 * Handlers read a FileForm from the request and delegate the work to SystemFileAdminComps or
 * FileDownloadComps. A BaseException's message is returned as an error result, and other
 * exceptions are logged first. Content reads and writes go straight to the host's FileCmdApi, at a
 * path built from the install path plus root, path and name. Large saves arrive in flagged chunks,
 * which are collected by guid in a static cache that the scheduled clear method prunes.
 */
package com.lorrilio.saas.servo.center.admin.guthon.files.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.SaasFileInfo;
import com.lorrilio.saas.servo.center.admin.guthon.files.comps.SystemFileAdminComps;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.apis.saas.guthon.comps.FileDownloadComps;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

@Controller
@RequestMapping("/servo/admin/guthon/project/system/files/*")
@RequestAuth(Auth.USER10)
public class SystemFileAdminAction extends BaseOpenAction {
	
	
	/**
	 * Shared across all requests and threads. Each guid maps to a chunk buffer holding "time" (set
	 * once, when the entry is created) and "json" (the text accumulated so far).
	 */
	private static final Map<String,Map<String,Object>> cache=new ConcurrentHashMap<>();
	
	@Autowired
	private FileDownloadComps fileDownloadComps;
	
	@Autowired
	private SystemFileAdminComps systemFileAdminComps;
	
	/**
	 * Runs 5 seconds after startup, then again 10 minutes after each run finishes.
	 */
	@Scheduled(initialDelayString = "5000",fixedDelayString="600000")
	public void clear() {
		if(cache.isEmpty()) {
			return;
		}
		
		long timeout=10*60*1000;
		
		Date now=new Date();
		
		// Iterating over a snapshot of the keys lets entries be removed inside the loop. The null
		// check covers an entry that a request removed after the snapshot was taken.
		Object [] keys=cache.keySet().toArray();
		
		for(Object k:keys) {
			Map<String,Object> item=cache.get(k);
			
			if(null!=item) {
				Date d=(Date)item.get("time");
				
				// An entry expires once its creation time plus 600000 ms falls before now. Because
				// "time" is never refreshed, age is counted from the first chunk, not the latest
				// one.
				if((d.getTime()+timeout)<now.getTime()) {
					cache.remove(k);
				}
			}
		}
	}

	@RequestMapping("list.htm")
	public String list(){
		FileForm form=getForm(FileForm.class);
		
		try {
			
			List<SaasFileInfo> result=systemFileAdminComps.getFiles(form);
			
			// Clears each entry's filePath before the list is placed in the response.
			result.forEach(item -> item.setFilePath(null));
			
			setBean("files", result);
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("newFolder.htm")
	public String newFolder() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		try {
			
			RegistUtil.checkNormal();
			
			int sta=systemFileAdminComps.newFolder(form, name);
			
			// The components report success as 1. Any other status is turned into an error result;
			// the same pattern is used in the handlers below.
			if(sta!=1) {
				BaseException.throwException("创建文件夹失败，请确认文件名称是否包含特殊字符？");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("rename.htm")
	public String rename() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String newname=getParameter("newname");
		
		try {
			
			RegistUtil.checkNormal();
			
			int sta=systemFileAdminComps.rename(form, name, newname);
			
			if(sta!=1) {
				BaseException.throwException("创建文件夹失败，请确认文件名称是否包含特殊字符？");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("rmFile.htm")
	public String rmFile() {
		
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String force=getParameter("force");
		
		try {
			
			RegistUtil.checkNormal();
			
			// The force parameter is passed through unparsed; its meaning is left to rmFile.
			int sta=systemFileAdminComps.rmFile(form, name, force);
			
			if(sta!=1) {
				BaseException.throwException("删除文件失败");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("batchRemove.htm")
	public String batchRemove() {
		FileForm form=getForm(FileForm.class);
		
		String files=getParameter("files");
		
		String force=getParameter("force");
		
		try {
			
			RegistUtil.checkNormal();
			
			// The files parameter is handed over as one raw string; batchRemove decides how to
			// split it.
			int sta=systemFileAdminComps.batchRemove(form, files,force);
			
			if(sta!=1) {
				BaseException.throwException("删除文件失败");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("batchDownload.htm")
	public String batchDownload() {
		FileForm form=getForm(FileForm.class);
		
		String files=getParameter("files");
		
		try {
			
			RegistUtil.checkNormal();
			
			// The download writes to the response directly, and mobileAjaxReturn still runs
			// afterwards.
			fileDownloadComps.batchDownload(this.getRequest(),this.getResponse(),form,files);
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("move.htm")
	public String move() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String tarpath=getParameter("tarpath");
		
		try {
			
			RegistUtil.checkNormal();
			StringUtil.checkInput(name, "文件参数错误");
			
			int sta=systemFileAdminComps.moveFile(form,name,tarpath);
			
			if(sta!=1) {
				BaseException.throwException("移动文件失败");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@Override
	@RequestMapping("clone.htm")
	public String clone() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String tarpath=getParameter("tarpath");
		
		String pathType=getParameter("pathType");
		
		try {
			
			RegistUtil.checkNormal();
			StringUtil.checkInput(name, "文件参数错误");
			
			// pathType defaults to 1, which copies with cloneFile. Any other number uses
			// cloneFileToRemote. A non-numeric value fails in parseInt and comes back as an error
			// result.
			if(StringUtil.isNull(pathType)) {
				pathType="1";
			}
			
			int pt=Integer.parseInt(pathType);
			
			int sta=0;
			
			if(1==pt) {
				sta=systemFileAdminComps.cloneFile(form,name,tarpath);
			}else {
				sta=systemFileAdminComps.cloneFileToRemote(form,name,tarpath);
			}
			
			if(sta!=1) {
				BaseException.throwException("复制文件失败");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("download.htm")
	public String download() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String isDir=getParameter("isDir");
		
		String isZip=getParameter("isZip");
		
		try {
			// A directory is always sent zipped, whatever isZip says.
			if(StringUtil.equals(isDir, "1")) {
				isZip="1";
			}
			
			boolean zip=StringUtil.equals(isZip, "1");
			
			fileDownloadComps.download(this.getRequest(),this.getResponse(),form,name,zip);
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("unzip.htm")
	public String unzip() {
		
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		try {
			
			RegistUtil.checkNormal();
			
			int sta=systemFileAdminComps.unzip(form, name);
			
			if(sta!=1) {
				BaseException.throwException("文件解压缩失败");
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("upload.htm")
	public String upload() {
		FileForm form=getForm(FileForm.class);
		
		try {
			RegistUtil.checkNormal();
			// Returns null when there is no request, the request is not multipart, or it has no
			// file part. Each of these cases returns the read-failure error.
			MultipartFile file=parseFileFromRequest();
			
			if(null==file) {
				return errAjaxResult("读取文件失败");
			}
			
			systemFileAdminComps.upload(form, file);
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("getFileContent.htm")
	public String getFileContent() {
		
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		try {
			GuSystemInstall inst=systemFileAdminComps.buildGusenApi(form);
			
			SvClient client=systemFileAdminComps.getClientServer(form.getIp());
			
			FileCmdApi api=FileCmdApi.init(client);
			
			String instPath=inst.getInstallPath();
			
			String root=form.getRoot();
			
			// The whole file is read and then decoded as UTF-8 into the result text.
			String path=buildInstallFilePath(instPath,root,form.getPath(),name);
			
			byte [] buffer=api.readFile(path);
			
			String context=new String(buffer,StandardCharsets.UTF_8);
			
			return okAjaxResult(context);
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("readFileEndLines.htm")
	public String readFileEndLines() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String lines=getParameter("lines");
		
		try {
			GuSystemInstall inst=systemFileAdminComps.buildGusenApi(form);
			
			SvClient client=systemFileAdminComps.getClientServer(form.getIp());
			
			// Defaults to the last 1000 lines. A non-numeric value throws from parseInt and is
			// returned as an error.
			if(StringUtil.isNull(lines)) {
				lines="1000";
			}
			
			FileCmdApi api=FileCmdApi.init(client);
			
			String instPath=inst.getInstallPath();
			
			String root=form.getRoot();
			
			String path=buildInstallFilePath(instPath,root,form.getPath(),name);
			
			List<String> list=api.readFileEndLines(path,Integer.parseInt(lines));
			
			setBean("list",list);
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("saveFileContent.htm")
	public String saveFileContent() {
		FileForm form=getForm(FileForm.class);
		
		String name=getParameter("name");
		
		String guid=getParameter("guid");
		
		String json=getRequest().getParameter("json");
		
		String strflag=getParameter("flag");
		
		// guid, flag and json must all be present, even for a single-step save with flag 0.
		if(StringUtil.isBlankOne(new Object[] {guid,strflag,json})) {
			return errAjaxResult("无效参数");
		}
		
		int flag=Integer.parseInt(strflag);
		
		try {
			
			RegistUtil.checkNormal();
			
			// json is read raw from the request and URL-decoded here as UTF-8.
			json=URLDecoder.decode(json,"utf-8");
			
			// Flag 0 saves the decoded text in one step and never touches the cache.
			if(flag==0) {
				this.saveFileContent(form, name, json);
				
				return mobileAjaxReturn();
			}
			
			// content arrives in chunks keyed by guid: flag 1 starts a new buffer, 9 completes and saves it
			json=StringUtil.replaceHtmlToStr(json);
			
			// Drops the first and last character of each chunk, so "[abc]" becomes abc. A chunk
			// shorter than two characters throws, and the error is returned to the caller.
			json=json.substring(1,json.length()-1); 
			
			Map<String,Object> item=cache.get(guid);
			
			if(null==item) {
				item=new HashMap<>();
				
				item.put("time", new Date());
				
				cache.put(guid,item);
			}
			
			String last=(String)item.get("json");
			
			// Flag 1 discards any earlier buffer for this guid, and flag 2 requires a buffer to
			// exist. Other values, such as 3, append without that check. For example, chunks ab
			// (flag 1), cd (flag 2) and ef (flag 9) save abcdef.
			if(flag==1) {
				last=null;
			}else if(flag==2&&StringUtil.isNull(last)) {
				BaseException.throwException("没有发现头报文");
			}
			
			if(StringUtil.isNull(last)) {
				last=json;
			}else {
				last=last+json;
			}
			
			// The cache entry is removed before the save runs, so a failed save leaves no buffer
			// behind for this guid.
			if(flag==9) {
				cache.remove(guid);
				
				this.saveFileContent(form, name, last);
			}else {
				item.put("json",last);
			}
			
			return mobileAjaxReturn();
		}catch(BaseException e) {
			return errAjaxResult(e.getMessage());
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			
			return errAjaxResult(e.getMessage());
		}
	}
	
	private void saveFileContent(FileForm form,String name,String json){
		// Unlike the read handlers, this calls buildGusenApi with a second argument of true.
		GuSystemInstall inst=systemFileAdminComps.buildGusenApi(form,true);
		
		SvClient client=systemFileAdminComps.getClientServer(form.getIp());
		
		FileCmdApi api=FileCmdApi.init(client);
		
		String instPath=inst.getInstallPath();
		
		String root=form.getRoot();
		
		String path=buildInstallFilePath(instPath,root,form.getPath(),name);
		
		// Writes the text as UTF-8 bytes. A false result from saveFile becomes an error.
		boolean b=api.saveFile(path, json.getBytes(StandardCharsets.UTF_8));
		
		if(!b) {
			BaseException.throwException("保存文件失败，请核实服务器是否磁盘已满");
		}
	}
	
	private static String buildInstallFilePath(String instPath,String root,String path,String name) {
		// For example, instPath /opt/app with root conf, path a and name x.txt gives
		// /opt/app/conf/a/x.txt. String.format writes any null part as the text null.
		String rel=String.format("%s/%s/%s", root,path,name);
		
		// Splits on both / and \ and rejects any segment that equals .. after trimming. Only root,
		// path and name are checked this way; instPath is not.
		for(String seg:rel.split("[/\\\\]")) {
			if("..".equals(seg.trim())) {
				BaseException.throwException("文件参数错误");
			}
		}
		
		return String.format("%s/%s", instPath,rel);
	}
	
	
	private MultipartFile parseFileFromRequest() throws IOException{
		HttpServletRequest request=getRequest();
		
		if(null==request) {
			return null;
		}
		
		StandardServletMultipartResolver ssmr = new StandardServletMultipartResolver();
		
		if(!ssmr.isMultipart(request)) {
			return null;
		}
		
		Map<String, MultipartFile> map=FileUploadTools.parseUploadFiles(request);
		
		// Only the first field returned by the map's iterator is used, so any further files in the
		// same request are ignored.
		Iterator it=map.keySet().iterator();
		
		if(it.hasNext()) {
			String fieldName=(String)it.next();
			
			MultipartFile mf =map.get(fieldName);
        
			return mf;
		}

		
        return null;
	}
	
	
}
