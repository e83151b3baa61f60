/*
 * Uploads a local file to an HTTP endpoint as a raw POST body, and saves such a body to disk on
 * the receiving side. On the sending side, the String-path overloads check that the file exists
 * and build a File. The sendToTemp overloads prefix the target name with "@". Every path ends in
 * the five-argument sendFile, which puts the target name and byte length in the FileName and
 * FileLength headers, streams the file in chunks and expects a JSON reply whose numeric "code" is
 * 0. receiveFile takes a body stream, a target name and an expected length; it maps "@" names into
 * the temp directory, writes a ".tmp" sibling, checks the byte count and renames it onto the
 * target.
 */
package com.lorrilio.saas.servo.common;

import com.lorrilio.saas.servo.common.event.FileUploadEvent;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FileUploadUtils {

    /**
     * 默认保存文件的临时目录
     */
    public static final String temp = "/temp/upload";
    
    //传输最大文件包为500KB
    private static final int max_pack = 500 * 1024;

    /**
     * 获取文件在服务端的临时路径
     */
    public static String getTempFilePath(String fileName) {
        // The regex matches a single backslash, so "a\b.txt" becomes "a/b.txt", then "/a/b.txt",
        // giving "<user.dir>/files/temp/upload/a/b.txt"; unlike receiveFile, no containment check
        // is done here.
        fileName = fileName.replaceAll("\\\\", "/");
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        String root = System.getProperty("user.dir");
        fileName = String.format("%s/files%s%s", root, temp, fileName);
        return fileName;
    }

    /**
     * 上传文件到服务端临时目录：
     * <p>linux保存到 user.dir/files/temp/upload</p>
     * <p>Windows保存到 user.dir/files/temp/upload</p>
     *
     * @param url     服务端地址
     * @param localfile 本地文件
     * @param fileName  服务端保存的文件名
     */
    public static void sendToTemp(String url, String localfile, String fileName) {
        sendToTemp(url, localfile, fileName, null, null);
    }

    public static void sendToTemp(String url, File localfile, String fileName) {
        sendToTemp(url, localfile, fileName, null, null);
    }

    /**
     * 上传文件到服务端临时目录：
     * <p>linux保存到 user.dir/files/temp/upload</p>
     * <p>Windows保存到 user.dir/files/temp/upload</p>
     *
     * @param url     服务端地址
     * @param localfile 本地文件
     * @param fileName  服务端保存的文件名
     */
    public static void sendToTemp(String url, String localfile, String fileName, Map<String, String> header) {
        sendToTemp(url, localfile, fileName, header, null);
    }

    public static void sendToTemp(String url, String localpath, String fileName, Map<String, String> header, FileUploadEvent event){
        File file = new File(localpath);
        // A missing path fails here, before any connection is opened.
        if (!file.exists()) {
            throw new RuntimeException("本地文件不存在！");
        }
        sendToTemp(url, file, fileName, header, event);
    }

    public static void sendToTemp(String url, File localfile, String fileName, Map<String, String> header) {
        sendToTemp(url, localfile, fileName, header, null);
    }

    public static void sendToTemp(String url, File localfile, String fileName, Map<String, String> header, FileUploadEvent event) {
        // The "@" marker is what receiveFile uses to redirect the name into its temp directory,
        // e.g. "notify.txt" travels as "@notify.txt".
        fileName = "@" + fileName;
        sendFile(url, localfile, fileName, header, event);
    }

    /**
     * 上传文件
     *
     * @param url       服务端接收文件路径
     * @param localpath 本地文件绝种路径
     * @param fileName  目标文件路径
     */
    public static void sendFile(String url, String localpath, String fileName) {
        sendFile(url, localpath, fileName, null, null);
    }

    /**
     * 上传文件
     *
     * @param url       服务端接收文件路径
     * @param localfile 本地文件绝种路径
     * @param fileName  目标文件路径
     */
    public static void sendFile(String url, File localfile, String fileName) {
        sendFile(url, localfile, fileName, null, null);
    }

    /**
     * 上传文件
     *
     * @param url        服务端接收文件路径
     * @param localpath  本地文件绝种路径
     * @param fileName   目标文件路径
     * @param header     头部信息
     */
    public static void sendFile(String url, String localpath, String fileName, Map<String, String> header) {
        sendFile(url,localpath,fileName,header,null);
    }

    /**
     * 上传文件
     *
     * @param url        服务端接收文件路径
     * @param localpath  本地文件绝种路径
     * @param fileName   目标文件路径
     * @param header     头部信息
     * @param event      事件
     */
    public static void sendFile(String url, String localpath, String fileName, Map<String, String> header, FileUploadEvent event) {
        File file = new File(localpath);
        if(!file.exists()){
            throw new RuntimeException("本地文件不存在！");
        }
        sendFile(url,file,fileName,header,event);
    }

    /**
     * 上传文件
     *
     * @param url        服务端接收文件路径
     * @param localfile  本地文件绝种路径
     * @param fileName   目标文件路径
     * @param header     头部信息
     */
    public static void sendFile(String url, File localfile, String fileName, Map<String, String> header) {
        sendFile(url, localfile, fileName, header, null);
    }

    /**
     * 上传文件
     *
     * @param url        服务端接收文件路径
     * @param localfile  本地文件绝种路径
     * @param fileName   目标文件路径
     * @param header     头部信息
     * @param event      事件
     */
    public static void sendFile(String url, File localfile,String fileName, Map<String, String> header,FileUploadEvent event) {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        FileInputStream foi = null;
        // Read once and used for both the FileLength header and, with an event, the fixed
        // streaming length.
        long filelengh = localfile.length();
        try {
            URL wsUrl = new URL(url);
            conn = (HttpURLConnection) wsUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(2 * 1000);//单位毫秒，两秒连接不上就返回
            // Bounds the wait for data from the server, including the response after the body is
            // sent.
            conn.setReadTimeout(120 * 1000);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("FileName", fileName);//放置目标文件地址
            conn.setRequestProperty("FileLength",filelengh+"");//放置目标文件长度
            // Fixed-length streaming sends the body as it is written instead of buffering it all
            // in memory, so progress reflects bytes handed to the connection; the body must then
            // be exactly filelengh bytes or the connection raises an IOException.
            if(event!=null){
                conn.setFixedLengthStreamingMode(filelengh);
            }

            // These run after the built-in properties, and setRequestProperty replaces values, so
            // a caller key such as FileName overrides the one set above.
            if (null != header) {
                for (String k : header.keySet()) {
                    conn.setRequestProperty(k, header.get(k));
                }
            }

            //获取输出流，往服务端写文件
            out = new DataOutputStream(conn.getOutputStream());

            foi = new FileInputStream(localfile);
            byte[] b = new byte[max_pack];
            int length = 0;
            long count = 0;
            if(null!=event){
                // The target name passed here already carries the "@" prefix for temp uploads.
                event.init(localfile.getPath(),fileName,filelengh);
            }
            // The count is cumulative: for a 1,200,000-byte file read in full buffers, the event
            // sees 512000, 1024000 and then 1200000.
            while ((length = foi.read(b)) != -1) {
                count += length;
                out.write(b, 0, length);
                out.flush();
                //更新进度
                if(null!=event){
                    event.count(count);
                }
            }
            out.flush();

            // Getting the status completes the request; for 400 and above the error body is read
            // so it can go into the exception message.
            int responseres = conn.getResponseCode();
            InputStream ris = responseres >= 400 ? conn.getErrorStream() : null;
            String json = inputStreamToString(null != ris ? ris : conn.getInputStream());
            if(responseres>=400){
                throw new RuntimeException("请求错误:{}"+json);
            }
            if(null==json){
                throw new RuntimeException("发送文件失败：服务器未应答");
            }
            Gson gson = new Gson();
            // Gson maps JSON numbers to Double in an untyped map, so a code of 0 arrives as 0.0;
            // parsing its string form and taking intValue also accepts a "0" string, while 1.5
            // becomes 1 and fails.
            Map<String, Object> result = gson.fromJson(json, HashMap.class);
            //code, message
            if(null==result||!result.containsKey("code")){
                throw new RuntimeException("发送文件失败：服务器应答未空或者不是标准的应答格式");
            }
            Object c = result.get("code");
            Double d = Double.parseDouble(c.toString());
            if (d.intValue() != 0) {
                throw new RuntimeException("文件发送失败：" + result.get("message"));
            }
        }catch (Exception e) {
            // Every failure, including those thrown above, is rewrapped with only its message
            // kept, not as a cause.
            throw new RuntimeException("发送文件失败："+e.getMessage());
        }finally {
            try {
                if (null != foi) foi.close();
            } catch (Exception ignored) {
            }
            try {
                if (null != conn) conn.disconnect();
            } catch (Exception ignored) {
            }
            try {
                if (null != out) out.close();
            } catch (Exception ignored) {
            }
            // end runs after cleanup whether the upload succeeded or failed.
            if(null!=event){
                event.end();
            }
        }
    }

    /**
     * 接收文件
     *
     * @param is       输入流
     * @param fileName 文件路径，前面带@符号将保存到临时目录 user.dir/files/temp/upload
     * @param filelength 文件长度
     */
    public static void receiveFile(InputStream is, String fileName, long filelength) {
        // A null or blank name is rejected before any disk access.
        if (null == fileName || "".equals(fileName.trim())) {
            throw new RuntimeException("目标文件保存路径未设置");
        }
        fileName = fileName.replaceAll("\\\\", "/");

        // Only "@" names are confined to the temp directory; other names are used as paths just as
        // given.
        if (fileName.startsWith("@")) {
            fileName = fileName.substring(1);
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            //说明是客户端过来的文件，保存到临时目录。@notify.txt >> user.dir/files/temp/upload/notify.txt
            String root = System.getProperty("user.dir");
            fileName = String.format("%s/files%s%s", root, temp, fileName);
            // Rejects names such as "@../x" that resolve outside the temp directory.
            checkInsideDir(String.format("%s/files%s", root, temp), fileName);
        }

        //先写入临时文件，校验长度后再移动到目标路径
        File file = new File(fileName + ".tmp");
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                String msg = String.format("创建目录[%s]失败，目录不存在或者您没有对当前目录的读写权限？", file.getParent());
                throw new RuntimeException(msg);
            }
        }
        // A leftover temp file from an earlier attempt must be removable, otherwise the save
        // aborts.
        if (file.exists()) {
            if (!file.delete()) {
                String msg = String.format("删除临时文件[%s]失败，您没有对当前目录的读写权限？", file.getPath());
                throw new RuntimeException(msg);
            }
        }
        FileOutputStream fos = null;
        try {
        	
            fos = new FileOutputStream(file);
            byte[] b = new byte[max_pack];
            int length = 0;
            long count = 0;
            while ((length = is.read(b)) != -1) {
                fos.write(b, 0, length);
                count += length;
            }
            fos.flush();
            // Closed before the length check and the rename so all data is on disk when the file
            // is moved.
            fos.close();
            // If the header said 1,200,000 but the stream ended after 1,024,000 bytes, the temp
            // file is deleted and the save fails.
            if(filelength!=count)
            {
                String msg = String.format("接收到的文件长度[%d]和预期文件长度[%d]不一致", count, filelength);
                file.delete();
                throw new RuntimeException(msg);
            }
            //删除目标路径上已有的文件
            File tagfile = new File(fileName);
            // File.renameTo may fail when the destination exists on some platforms, so an existing
            // target is removed first.
            if (tagfile.exists()) {
                if (!tagfile.delete()) {
                    String msg = String.format("删除文件[%s]失败，当前文件正在占用或者您没有对当前目录的读写权限？", tagfile.getPath());
                    file.delete();
                    throw new RuntimeException(msg);
                }
            }
            //移动文件
            if(!file.renameTo(tagfile)){
                throw new RuntimeException("移动文件失败");
            }
        } catch (Exception e) {
            throw new RuntimeException("保存文件失败：{}"+e.getMessage());
        } finally {
            // The caller's stream is always closed here, whatever the outcome.
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
            // After a successful rename there is no temp file left; after a failure this removes
            // partial data.
            file.delete();
        }

    }

    /**
     * Canonical forms resolve ".." and symbolic links, and Path.startsWith compares whole name
     * parts; the target equal to the base is also rejected, so "@" alone cannot aim at the
     * directory itself. With base /app/files/temp/upload, "@../x" resolves to /app/files/temp/x
     * and is refused.
     */
    private static void checkInsideDir(String dir, String path) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
                throw new RuntimeException(String.format("目标文件路径[%s]不在临时目录内", path));
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Reads the whole reply into memory and decodes it as UTF-8; any read error is rethrown with
     * its message only.
     */
    private static String inputStreamToString(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int n;
            while ((n = is.read(bytes)) != -1) {
                bos.write(bytes, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
