/*
 * Streams a local file to an HTTP endpoint as a raw POST body, and on the receiving side writes an
 * incoming stream to disk, checking its length before it replaces the target. Every sendToTemp and
 * sendFile overload funnels into the five-argument sendFile(String, File, ...), and sendToTemp
 * only adds a leading "@" to the target name. receiveFile reads that same "@" mark as a request to
 * resolve the name under the temp upload folder through getTempFilePath. Both directions copy data
 * in max_pack-sized chunks, and failures surface as a RuntimeException that carries the cause's
 * message.
 */
package com.lorrilio.saas.servo.common;

import com.lorrilio.saas.servo.common.event.FileUploadEvent;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/***********************************************************************
 * 文件工具类
 */
public class FileUploadUtils {

    /**
     * 1024000 / 2 = 512000 bytes; this sets the buffer size for both the upload loop and the
     * receive loop.
     */
    private static final int max_pack = 1024000 / 2;

    public static final String temp = "/temp/upload";

    /**
     * Maps a relative name into the temp upload folder and rejects any name that escapes it. For
     * example, with user.dir /app, "a\b.txt" becomes /app/files/temp/upload/a/b.txt, while
     * "../../x" normalizes to /app/files/x, falls outside the base and throws. The joined string
     * is returned, not the normalized Path.
     */
    public static String getTempFilePath(String fileName) {
        // The regex "\\\\" matches one backslash, so Windows-style separators become "/" before
        // the prefix and containment checks.
        fileName = fileName.replaceAll("\\\\", "/");
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        String root = System.getProperty("user.dir");
        String base = String.format("%s/files%s", root, temp);
        fileName = String.format("%s%s", base, fileName);
        // Both paths are made absolute and normalized so ".." segments resolve before the
        // comparison. Path.startsWith compares whole name elements, so /app/files/temp/upload2 is
        // not counted as inside /app/files/temp/upload.
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(fileName).toAbsolutePath().normalize();
        if (!target.startsWith(basePath)) {
            throw new RuntimeException("文件路径超出临时目录范围");
        }
        return fileName;
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localpath
     * @param tagFileName
     */
    public static void sendToTemp(String url, String localpath, String tagFileName) {
        // Null header and event mean no extra request properties and no progress callbacks.
        sendToTemp(url, localpath, tagFileName, null, null);
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localfile
     * @param tagFileName
     */
    public static void sendToTemp(String url, File localfile, String tagFileName) {
        sendToTemp(url, localfile, tagFileName, null, null);
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localpath
     * @param tagFileName
     * @param header
     */
    public static void sendToTemp(String url, String localpath, String tagFileName, Map<String, String> header) {
        sendToTemp(url, localpath, tagFileName, header, null);
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localpath
     * @param tagFileName
     * @param header
     */
    public static void sendToTemp(String url, String localpath, String tagFileName, Map<String, String> header,
                                  FileUploadEvent event) {
        // Only the String-path overloads check existence. The File overloads pass a missing file
        // straight on, and it then fails when FileInputStream opens it, after the connection is
        // already opened, surfacing through the generic wrapper.
        File file = new File(localpath);
        if (!file.exists()) {
            throw new RuntimeException("本地文件不存在！");
        }
        sendToTemp(url, file, tagFileName, header, event);
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localfile
     * @param tagFileName
     * @param header
     */
    public static void sendToTemp(String url, File localfile, String tagFileName, Map<String, String> header) {
        sendToTemp(url, localfile, tagFileName, header, null);
    }

    /**********************************************************
     * 发送文件到临时文件夹路径
     *
     * @param url
     * @param localfile
     * @param tagFileName
     * @param header
     */
    public static void sendToTemp(String url, File localfile, String tagFileName, Map<String, String> header,
                                  FileUploadEvent event) {
        // The "@" prefix marks the name as relative to the temp upload folder, the form
        // receiveFile resolves through getTempFilePath.
        sendFile(url, localfile, "@" + tagFileName, header, event);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localpath
     * @param tagFileName
     */
    public static void sendFile(String url, String localpath, String tagFileName) {
        sendFile(url, localpath, tagFileName, null, null);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localfile
     * @param tagFileName
     */
    public static void sendFile(String url, File localfile, String tagFileName) {
        sendFile(url, localfile, tagFileName, null, null);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localpath
     * @param tagFileName
     * @param header
     */
    public static void sendFile(String url, String localpath, String tagFileName, Map<String, String> header) {
        sendFile(url, localpath, tagFileName, header, null);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localpath
     * @param tagFileName
     * @param header
     */
    public static void sendFile(String url, String localpath, String tagFileName, Map<String, String> header,
                                FileUploadEvent event) {
        File file = new File(localpath);
        if (!file.exists()) {
            throw new RuntimeException("本地文件不存在！");
        }
        sendFile(url, file, tagFileName, header, event);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localfile
     * @param tagFileName
     * @param header
     */
    public static void sendFile(String url, File localfile, String tagFileName, Map<String, String> header) {
        sendFile(url, localfile, tagFileName, header, null);
    }

    /**********************************************************
     * 上传文件
     *
     * @param url
     * @param localfile
     * @param tagFileName
     * @param header
     */
    public static void sendFile(String url, File localfile, String tagFileName, Map<String, String> header,
                                FileUploadEvent event) {
        // Sends the whole file as the POST body and passes the target name and byte count in the
        // FileName and FileLength headers. Success needs a status below 400 and a JSON body whose
        // "code" is 0: {"code":0} passes, and {"code":1,"message":"x"} throws "文件发送失败：x". A given
        // event gets init before the first chunk, count with the running total after each chunk,
        // and end in finally.
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        FileInputStream foi = null;
        // The length is read once before connecting and feeds the FileLength header and, with an
        // event, the fixed streaming length, so the file must not change size during the upload.
        long filelengh = localfile.length();
        try {
            URL wsUrl = new URL(url);
            // 打开连接
            conn = (HttpURLConnection) wsUrl.openConnection();
            {
                // 设置通用的请求属性
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Connecting may take 2 seconds, and each wait for reply data may take up to 120
                // seconds.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(120000);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                // 带着后缀名上传访问
                conn.setRequestProperty("FileName", tagFileName);
                // 带着文件长度上传
                conn.setRequestProperty("FileLength", filelengh + "");
                // 有进度回调时使用定长流模式
                if (event != null) {
                    // In fixed-length mode the body streams out as it is written instead of being
                    // buffered whole, so progress counts follow real sending; writing a byte count
                    // other than filelengh makes the request fail.
                    conn.setFixedLengthStreamingMode(filelengh);
                }
            }
            // 客户端想要附加的包头信息
            if (null != header) {
                // These run after the built-in properties, and setRequestProperty replaces an
                // existing value, so a caller's header with the same name, such as FileName, wins.
                for (String k : header.keySet()) {
                    conn.setRequestProperty(k, header.get(k));
                }
            }
            // 发送文件数据
            {
                // getOutputStream connects, so every request property must already be set by this
                // point.
                out = new DataOutputStream(conn.getOutputStream());
                foi = new FileInputStream(localfile);
                byte[] b = new byte[max_pack];
                int length = 0;
                long count = 0;
                if (null != event) {
                    event.init(localfile.getPath(), tagFileName, filelengh);
                }
                // count is cumulative. For a 1,200,000-byte file read in full chunks, the
                // callbacks receive 512000, 1024000 and 1200000.
                while ((length = foi.read(b)) != -1) {
                    count += length;
                    out.write(b, 0, length);
                    out.flush();
                    if (null != event) {
                        event.count(count);
                    }
                }
                out.flush();
            }
            // 接收服务器回应
            int responseres = conn.getResponseCode();
            // The error stream is read for error statuses. If it is null, getInputStream is
            // called, which throws for such statuses, and the generic catch reports that.
            InputStream ris = responseres >= 400 ? conn.getErrorStream() : null;
            String json = inputStreamToString(null != ris ? ris : conn.getInputStream());
            if (responseres >= 400) {
                throw new RuntimeException("请求错误:{}" + json);
            } else if (null == json) {
                throw new RuntimeException("服务器未应答");
            } else {
                Gson gson = new Gson();
                // Gson maps JSON numbers in a raw HashMap to Double, so code 0 arrives as 0.0.
                // Parsing its toString and taking intValue accepts that and a numeric string
                // alike, while a non-numeric code throws NumberFormatException.
                Map<String, Object> result = gson.fromJson(json, HashMap.class);
                if (null == result || !result.containsKey("code")) {
                    throw new RuntimeException("服务器应答为空或者不是标准的应答格式");
                }
                Object c = result.get("code");
                Double d = Double.parseDouble(c.toString());
                if (d.intValue() != 0) {
                    throw new RuntimeException("文件发送失败：" + result.get("message"));
                }
            }
        } catch (Exception e) {
            // Every failure, including the specific ones above, is rethrown with only its message
            // prefixed, and the cause is not attached.
            throw new RuntimeException("发送文件失败：" + e.getMessage());
        } finally {
            // Each close is guarded on its own so one failure does not stop the next close or the
            // event's end call.
            try {
                if (null != foi) {
                    foi.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != conn) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
            }
            // end runs on success and on failure alike, so a listener can always release its own
            // state.
            if (null != event) {
                event.end();
            }
        }
    }

    /**********************************************************
     * 接收文件
     *
     * @param is
     * @param fileName
     * @param filelength
     * @return
     */
    public static File receiveFile(InputStream is, String fileName, long filelength) {
        // Writes the stream to fileName + ".tmp" and checks the byte count against filelength. It
        // then deletes any existing target and renames the temp file into place, so the target
        // changes only after the full expected length has arrived. If 800 of 1000 expected bytes
        // arrive, it throws "接收到的文件长度[800]和预期文件长度[1000]不一致" and the target is untouched. The input
        // stream is always closed.
        if (null == fileName || "".equals(fileName.trim())) {
            throw new RuntimeException("目标文件保存路径未设置");
        }
        // Separators are normalized before the "@" test so the temp-folder lookup sees forward
        // slashes only.
        fileName = fileName.replaceAll("\\\\", "/");
        if (fileName.startsWith("@")) {
            fileName = fileName.substring(1);
            fileName = FileUploadUtils.getTempFilePath(fileName);
        }
        File file = new File(fileName + ".tmp");
        // Missing parent directories are created, and a leftover .tmp from an earlier attempt must
        // be deletable, or the call aborts before reading any data.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            String msg = String.format("创建目录[%s]失败，目录不存在或者您没有对当前目录的读写权限？", file.getParent());
            throw new RuntimeException(msg);
        } else if (file.exists() && !file.delete()) {
            String msg = String.format("删除临时文件[%s]失败，您没有对当前目录的读写权限？", file.getPath());
            throw new RuntimeException(msg);
        }
        // 保存文件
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
            fos.close();
            // The length check runs after the output is closed, so count covers every byte that
            // reached the file.
            if (filelength != count) {
                String msg = String.format("接收到的文件长度[%d]和预期文件长度[%d]不一致", count, filelength);
                file.delete();
                throw new RuntimeException(msg);
            }
            // 覆盖原文件
            File tagfile = new File(fileName);
            // The old target is removed first, since File.renameTo does not reliably overwrite an
            // existing file on every platform.
            if (tagfile.exists() && !tagfile.delete()) {
                String msg = String.format("删除文件[%s]失败，当前文件正在占用或者您没有对当前目录的读写权限？",
                        tagfile.getPath());
                file.delete();
                throw new RuntimeException(msg);
            }
            if (!file.renameTo(tagfile)) {
                throw new RuntimeException("移动文件失败");
            }
            return tagfile;
        } catch (Exception e) {
            // Any failure above is rewrapped with this prefix, whatever its original type.
            throw new RuntimeException("保存文件失败：{}" + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            // After a successful rename the .tmp path no longer exists, so this delete does
            // nothing; after a failure it removes the partial temp file.
            file.delete();
        }
    }

    /**
     * 将输入流转化为字符串作为返回值
     *
     * @param is
     * @return
     */
    private static String inputStreamToString(InputStream is) {
        // Reads the stream to its end in 1 KB chunks and decodes the bytes as UTF-8. It returns a
        // string or throws and never returns null. It leaves the stream open for the caller.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int length;
            while ((length = is.read(bytes)) != -1) {
                buffer.write(bytes, 0, length);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
