/*
 * Moves files between this server and one client server's file endpoints. Uploads go through
 * FileUploadUtils with the base class's request headers, either to a temporary area or straight to
 * a directory. Listing, creating, deleting and temp-file conversion are single GET calls.
 * downloadFile sets the browser-facing headers on the servlet response; download then POSTs the
 * request to the client and streams the reply body into that response.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.files.types.FileTypes;
import com.lorrilio.saas.servo.api.bean.server.FileBean;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.FileResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.common.FileUploadUtils;
import com.lorrilio.saas.servo.common.event.FileUploadEvent;
import com.lorrilio.servo.base.comon.utils.ServoUtils;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class FileApi extends BaseApi{

    private FileApi(SvClient client) {
        setBaseUrl("/servo/client/file/");
        setClient(client);
        setTypeToken(new TypeToken<BaseResult<FileResult>>(){});
    }

    public static FileApi init(SvClient client) {
        return new FileApi(client);
    }

    //发送文件
    public void sendFile(String localpath, String fileName) {
        // Passes a null event, so no upload progress callback is supplied.
        sendFile(localpath, fileName, null);
    }

    //发送文件
    public void sendFile(String localpath, String fileName, FileUploadEvent event) {
        String url = getUrl("receive.htm");
        Map<String, String> head = buildRequestHeader();
        // Uses the temporary-area upload; sendFileToDir uses FileUploadUtils.sendFile against the
        // same receive.htm endpoint.
        FileUploadUtils.sendToTemp(url, localpath, fileName, head, event);
    }

    //发送文件
    public void sendFileToDir(String localpath, String fileName) {
        sendFileToDir(localpath, fileName, null);
    }

    //发送文件
    public void sendFileToDir(String localpath, String fileName, FileUploadEvent event) {
        String url = getUrl("receive.htm");
        //发送数据
        Map<String, String> head = buildRequestHeader();
        FileUploadUtils.sendFile(url, localpath, fileName, head, event);
    }

    //获取子目录文件列表
    public List<FileBean> getSubFileList(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("path", path);

        FileResult result = doGet("getSubFileList.htm", map);
        return result.getFiles();
    }

    public void  createFile(String parentPath, String name, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("parentPath", parentPath);
        map.put("name", name);
        // The type code is forwarded to the client unchanged, as text.
        map.put("type", String.valueOf(type));

        doGet("createFile.htm", map);
    }

    //删除文件
    public void deleteFile(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("path", path);

        doGet("deleteFile.htm", map);
    }

    public void convertTempFile(String targetDir, String fileName, String tempFileName) {
        Map<String, String> map = new HashMap<>();
        map.put("targetDir", targetDir);
        map.put("fileName", fileName);
        map.put("tempFileName", tempFileName);

        doGet("convertTempFile.htm", map, true);
    }

    //下载文件
    public void downloadFile(String parentDir, String fileName, boolean isZip, HttpServletResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("parentDir", parentDir);
        params.put("fileName", fileName);
        params.put("isZip", String.valueOf(isZip));

        if(isZip){
            // A name's extension is replaced, or .zip is appended if it has none: "app.log"
            // becomes "app.zip" and "logs.tar.gz" becomes "logs.tar.zip". A name whose only dot is
            // its first character, such as ".env", becomes ".env.zip".
            if(fileName.indexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            fileName = String.format("%s.zip", fileName);
        }
        //文件类型
        String fileExtName = "";

        // The extension is the text after the last dot, taken only when the first dot is not at
        // position 0. So ".env" without zipping has no extension and gets the default type.
        if(fileName.indexOf(".") > 0){
            fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        FileTypes fts = FileUtil.getFileTypes();
        // Fallback type, used when no file type table is available or the table has no entry for
        // the extension.
        String mimeType = "application/x-download";
        //获取文件的真实类型
        if(null != fts){
            String mt = fts.getMimeType(fileExtName);
            if(StringUtil.isNotNull(mt)){
                mimeType = mt;
            }
        }
        response.setHeader("Set-Cookie", "fileDownload=true; path=/");
        response.setContentType(mimeType);
        response.setCharacterEncoding("UTF-8");

        try {
            // Re-encodes the name as GB2312 bytes read back as ISO-8859-1, so the header carries
            // the GB2312 byte sequence; if that encoding is unsupported, the name stays unchanged.
            fileName = new String(fileName.getBytes("gb2312"), "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
        }

        /**
         * filename 参数值两边要有双引号, 否则文件名如果有空格的话就只能获取到第一个空格前的字符串
         */
        String headDisposition = String.format("attachment;filename=\"%s\"", fileName);

        response.setHeader("content-disposition", headDisposition);

        try {
            download(params, response);
        } catch (Exception e) {
            // Clears the headers and content type set above before rethrowing. download declares
            // no checked exceptions, so e can be rethrown without a throws clause.
            response.reset();
            throw e;
        }
    }

    private void download(Map<String, String> data, HttpServletResponse response) {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;

        String url = getUrl("download.htm");

        try {
            ServletOutputStream outputStream = response.getOutputStream();

            URL wsUrl = new URL(url);
            conn = (HttpURLConnection) wsUrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Allows two seconds to connect and up to two minutes of waiting on each read.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(120000);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The parameters travel as a form-encoded POST body, not in the URL.
            String params = ServoUtils.buildUrlParams(data);

            Map<String, String> head = buildRequestHeader();

            if (null != head) {
                // Copies the base class's request headers onto the connection; a null header map
                // adds none.
                for (String k : head.keySet()) {
                    conn.setRequestProperty(k, head.get(k));
                }
            }

            // 连接并写入数据
            out = new DataOutputStream(conn.getOutputStream());
            out.write(params.getBytes("utf-8"));
            out.flush();

            int responseres = conn.getResponseCode();
            if (responseres >= 400) {
                // Any 4xx or 5xx status becomes a BaseException, which the catch below passes on
                // unwrapped.
                BaseException.throwException("请求错误:服务器返回[{}]", responseres);
            }

            //读取数据总数
            long contentLength = conn.getContentLengthLong();

            // A length of 0 is treated as a missing file; -1, an unknown length, is still
            // streamed.
            if(0 == contentLength){
            	BaseException.throwException("文件不存在或者请求失败");
            }

            long count = 0L;
            in = conn.getInputStream();
            int r;
            // Reads up to 819 × 1024 = 838,656 bytes at a time.
            byte[] buffer = new byte[819 * 1024];

            //设置数据总数
            if (contentLength >= 0) {
                response.setHeader("Content-Length", String.valueOf(contentLength));
            }

            //写入数据
            while (contentLength < 0 || count < contentLength) {
                // With a known length, the copy stops once that many bytes are sent; for 2,000,000
                // bytes and full reads, that is 838,656 + 838,656 + 322,688. With an unknown
                // length, it runs until read returns -1 or 0. Each chunk is flushed to the
                // response as soon as it is written.
                r = in.read(buffer);

                if (r <= 0) {
                    break;
                }

                count += r;

                outputStream.write(buffer, 0, r);
                outputStream.flush();
            }
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            // Other failures become a RuntimeException carrying only the original message.
            throw new RuntimeException("发送文件失败：" + e.getMessage());
        } finally {
            // Closes the connection's streams and disconnects; the servlet output stream is left
            // open.
            FileUtil.close(in);
            FileUtil.close(out);
            try {
                if (null != conn)
                    conn.disconnect();
            } catch (Exception e2) {
            }
        }
    }

}
