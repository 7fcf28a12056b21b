/*
 * Uploads files to the endpoints configured in ApiConfig and turns the JSON replies into
 * UploadModel objects. The constructor builds a single-file URL and a tokenId query fragment from
 * the login session, and every upload method reuses one of them. uploadPhoto writes a multipart
 * body by hand over HttpURLConnection, while uploadPhotoImage and the list uploads hand the
 * transfer to NetUtil. Single replies go through parseUploadResult and batch replies through
 * parseFileList; parseUploadJson and fromResponse are static readers for other reply shapes.
 * Errors the server reports reach callers as thrown Exceptions that carry the server's message.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.circle.FormFile;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    String logPrefix = "UploadManager-";
    /**
     * Reset on each uploadPhoto call and used as the uploaded part's file name stem: the current
     * milliseconds, then ".", then fileType.
     */
    private String uploadTimestamp = "";
    /**
     * Single-file endpoint with tokenId already in its query string, so further parameters are
     * appended with "&".
     */
    private String uploadUrl="";
    /**
     * Bare "tokenId=<session>" fragment for the batch endpoint; the list methods add the "?"
     * before it themselves.
     */
    String tokenParam="";
    private Context context;
    /**
     * The constant names go verbatim into the sizeType query value through toString(), so renaming
     * one changes what the server receives.
     */
    public enum SizeTypeEnum
    {
        chat,
        icon350
    }

    /**
     * loginconfig must be non-null. The session id is read only here, so after the session changes
     * a new instance is needed to send the new token.
     */
    public UploadManager(Context ctx, LoginConfig loginconfig) {
        this.context = ctx;
        uploadUrl= ApiConfig.uploadUrl;
        uploadUrl=uploadUrl+"?tokenId="+loginconfig.getSessionId();
        tokenParam="tokenId="+loginconfig.getSessionId();
    }

    public static UploadManager create(Context mctx,LoginConfig loginconfig){
        return  new UploadManager(mctx,loginconfig);
    }

    /**
     * Used in the finally block, so that a failing close neither hides the original exception nor
     * stops the remaining closes.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends the file at uploadFile as one multipart part with field name file1 and file name
     * <timestamp>.<fileType>, then parses the reply. Connection and I/O errors propagate to the
     * caller, and the streams and the connection are released in finally in every case.
     */
    public UploadModel uploadPhoto(String fileType, String uploadFile) throws Exception {

        MyLogUtil.i(logPrefix + "uploadPhoto_returnObj-------1");
        uploadTimestamp = String.valueOf(System.currentTimeMillis());
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        URL url = new URL(uploadUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");

        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        // The boundary declared here must match the delimiters written below: the part opens with
        // "--" plus the boundary, and the body closes with "--" plus the boundary plus "--".
        con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + uploadTimestamp + "." + fileType + "\"" + end);
            // The blank line ends the part headers, and the raw file bytes follow directly.
            ds.writeBytes(end);

            MyLogUtil.i(logPrefix + "uploadPhoto_returnObj-------3");
            fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length;
            // Copies the file in 1024-byte chunks; the last read can be shorter, which is why only
            // length bytes are written each time.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // The trailing "--" after the boundary marks the end of the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();

            MyLogUtil.i(logPrefix + "UploadManager-uploadPhoto_returnObj-------4");
            is = con.getInputStream();
            int ch;
            // The reply bytes are collected first and decoded as UTF-8 once complete.
            while ((ch = is.read()) != -1) {
                b.write(ch);
            }
            MyLogUtil.i(logPrefix + "UploadManager-uploadPhoto_returnObj-------5");
            ds.close();

            MyLogUtil.i(logPrefix + "UploadManager-uploadPhoto_returnObj-------6");
        } finally {
            closeQuietly(fStream);
            closeQuietly(ds);
            closeQuietly(is);
            con.disconnect();
        }

        // Runs only when the transfer finished without an exception. An empty reply becomes "",
        // which fails JSON parsing in parseUploadResult and is rethrown.
        return parseUploadResult(b.toString("UTF-8").trim());
    }

    /**
     * Always asks for the chat size. uploadSource is appended only when non-empty: source "s"
     * gives uploadUrl + "&sizeType=chat&uploadSource=s". A null reply from NetUtil returns a blank
     * UploadModel instead of an error.
     */
    public UploadModel uploadPhotoImage( String uploadFile, String uploadSource) throws Exception {
        String strUploadSource = "";
        if(!TextUtils.isEmpty(uploadSource)) strUploadSource = "uploadSource=" + uploadSource;
        MyLogUtil.i(logPrefix + "upload--uploadPhotoImage-uploadFile:"+uploadFile);
        UploadModel model=new UploadModel();
        byte[] returnbyte = NetUtil.postWithFile(uploadUrl + "&sizeType=chat" + (StringUtil.notEmpty(strUploadSource) ? "&" + strUploadSource : ""), null, new File(uploadFile));
        if (returnbyte != null) {
            String returnstr = new String(returnbyte);
            model = parseUploadResult(returnstr.trim());
        }
        return model;
    }

    /**
     * Posts all files in one request to batchUploadUrl?tokenId=T, adding &sizeType and
     * &uploadSource only when they are given. For example, icon350 with source "s" gives
     * "?tokenId=T&sizeType=icon350&uploadSource=s". Returns one model per filelist entry, or an
     * empty list when NetUtil returns null.
     */
    public List<UploadModel> uploadFileListWithSource(FormFile[] files, SizeTypeEnum sizeType, String uploadSource) throws Exception {
        String strSizeType = "";
        String strUploadSource = "";
        List<UploadModel> uploadModeList=new ArrayList<UploadModel>();

        if(StringUtil.notEmpty(sizeType)) {
            strSizeType="&sizeType="+sizeType.toString();
        }
        if(!TextUtils.isEmpty(uploadSource)) {
            strUploadSource = "&uploadSource=" + uploadSource;
        }

        String actionUrl= ApiConfig.batchUploadUrl;
        actionUrl=actionUrl+"?"+tokenParam;
        UploadModel model=new UploadModel();
        actionUrl=actionUrl+strSizeType+strUploadSource;
        MyLogUtil.i("UploadManager-list-getPhotoinfoCollection--3:");
        // 日志中隐藏会话令牌
        MyLogUtil.i(logPrefix + "upload-actionUrl=====" + actionUrl.replace(tokenParam, "tokenId=***"));
        byte[] returnbyte= NetUtil.postWithFileList(actionUrl, null, files);
        if (returnbyte != null) {
            String returnstr = new String(returnbyte);
            uploadModeList = parseFileList(returnstr.trim());
        }
        return uploadModeList;
    }

    /**
     * Same flow as uploadFileListWithSource, but without the uploadSource parameter.
     */
    public List<UploadModel> uploadFileListBySize(FormFile[] files, SizeTypeEnum sizeType) throws Exception {
        String strSizeType = "";
        List<UploadModel> uploadModeList=new ArrayList<UploadModel>();

        if(StringUtil.notEmpty(sizeType)) {
            strSizeType="&sizeType="+sizeType.toString();
        }
        String actionUrl= ApiConfig.batchUploadUrl;
        actionUrl=actionUrl+"?"+tokenParam;
        UploadModel model=new UploadModel();

        byte[] returnbyte= NetUtil.postWithFileList(actionUrl+strSizeType, null, files);
        if (returnbyte != null) {
            String  returnstr=new String(returnbyte);
            uploadModeList = parseFileList(returnstr.trim());
        }
        return uploadModeList;
    }

    /**
     * Batch upload at the chat size.
     */
    public List<UploadModel> uploadFileList(FormFile[] files) throws Exception {
        List<UploadModel> uploadModeList=new ArrayList<UploadModel>();
        return uploadFileListBySize(files, SizeTypeEnum.chat);
    }

   /**
    * Succeeds only when "r" equals "0". Each filelist entry under d.attrs then becomes a model
    * with ret "0" and whichever of smallIcon, filePath and fileName are present and non-empty.
    * Otherwise the message is the server's msg, or failing that m, or a fixed fallback text, and
    * it is thrown as an Exception.
    */
   public List<UploadModel> parseFileList(String strResult) throws Exception {
       List<UploadModel> uploadModeList=new ArrayList<UploadModel>();
       try {
           MyLogUtil.i("UploadManager-list-getPhotoinfoCollection--4:"+strResult);
           JSONObject PartJsonObject = new JSONObject(strResult);
           try {
               if (PartJsonObject.has("r")&&StringUtil.notEmpty(PartJsonObject.getString("r")) && PartJsonObject.getString("r").equals("0")){
                   // A missing d, attrs or filelist throws JSONException here, and the inner catch
                   // below turns it into a plain Exception.
                   JSONArray   FilePathList= PartJsonObject.getJSONObject("d").getJSONObject("attrs").getJSONArray("filelist");
                   for(int i=0;i<FilePathList.length();i++){
                   JSONObject fileJsonObj= FilePathList.getJSONObject(i);
                       if (PartJsonObject.has("r")&&StringUtil.notEmpty(PartJsonObject.getString("r")) && PartJsonObject.getString("r").equals("0")){
                           UploadModel model = new UploadModel();
                           model.setRet(PartJsonObject.getString("r"));
                           if(fileJsonObj.has("smallIcon")&&StringUtil.notEmpty(fileJsonObj.getString("smallIcon"))){
                               model.setSmallIcon(fileJsonObj.getString("smallIcon"));
                           }
                           if(fileJsonObj.has("filePath")&&StringUtil.notEmpty(fileJsonObj.getString("filePath"))){
                               model.setFilepath(fileJsonObj.getString("filePath"));
                           }
                           if(fileJsonObj.has("fileName")&&StringUtil.notEmpty(fileJsonObj.getString("fileName"))){
                               model.setFileName(fileJsonObj.getString("fileName"));
                           }
                           uploadModeList.add(model);
                       }
                   }
               }else if (PartJsonObject.has("msg")&&StringUtil.notEmpty(PartJsonObject.getString("msg")) ){
                   Toast.makeText(context, PartJsonObject.getString("msg"), Toast.LENGTH_SHORT);
                   throw new Exception(PartJsonObject.getString("msg"));
               }else if (PartJsonObject.has("m") && StringUtil.notEmpty(PartJsonObject.getString("m"))) {
                   Toast.makeText(context, PartJsonObject.getString("m"), Toast.LENGTH_SHORT);
                   throw new Exception(PartJsonObject.getString("m"));
               } else {
                   throw new Exception("服务器未知错误");
               }
           }catch (Exception ext) {
               // Every failure in the block above lands here, including the exceptions thrown for
               // msg and m. It is shown once as a toast and rethrown with the same message, so the
               // outer JSONException handler sees only a reply that is not valid JSON at all.
               Toast.makeText(context, ext.getMessage(), Toast.LENGTH_SHORT).show();
               throw new Exception(ext.getMessage());
           }
       }catch (JSONException e) {
           // Reached when strResult cannot be parsed as a JSON object.
           e.printStackTrace();
           Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
           throw new Exception(e.getMessage());
       }
       return uploadModeList;
   }

   /**
    * Reads single-upload replies. When "d" is present, the fields come from d.attrs and r is
    * copied to ret; a non-empty "code" in attrs marks failure and ends in a thrown Exception. When
    * "d" is absent, the reply is a bare status: r goes to ret, m goes to uploadType, and nothing
    * is thrown, so callers must check ret themselves.
    */
   public UploadModel parseUploadResult(String strResult) throws Exception {
       UploadModel model = new UploadModel();

       MyLogUtil.i(logPrefix + "UploadManager-getPhotoinfoCollection--7:"+strResult);

       try {
           JSONObject PartJsonObject = new JSONObject(strResult);
           if (PartJsonObject.has("d")) {
               // A d without attrs throws JSONException here, which the outer handler rethrows as
               // a plain Exception.
               JSONObject jsonObject = PartJsonObject.getJSONObject("d").getJSONObject("attrs");
               try {
                   if (PartJsonObject.has("r")&&StringUtil.notEmpty(PartJsonObject.getString("r"))) {
                       model.setRet(PartJsonObject.getString("r"));
                   }
                   //上传成功标识
                   if (jsonObject.has("uploadType") && StringUtil.notEmpty(jsonObject.getString("uploadType"))) {
                       model.setUploadType(jsonObject.getString("uploadType"));
                   }
                   //小图路径
                   if (jsonObject.has("smallIcon") && StringUtil.notEmpty(jsonObject.getString("smallIcon"))) {
                       model.setSmallIcon(jsonObject.getString("smallIcon"));
                   }
                   //原文件地址
                   if (jsonObject.has("filepath") && StringUtil.notEmpty(jsonObject.getString("filepath"))) {
                       model.setFilepath(jsonObject.getString("filepath"));
                   }
                   //文件大小
                   if (jsonObject.has("fileSize") && StringUtil.notEmpty(jsonObject.getString("fileSize"))) {
                       model.setFileSize(jsonObject.getString("fileSize"));
                   }
                   //文件名
                   if (jsonObject.has("filename") && StringUtil.notEmpty(jsonObject.getString("filename"))) {
                       model.setFileName(jsonObject.getString("filename"));
                   }
                   //文件code
                   if (jsonObject.has("fileCode") && StringUtil.notEmpty(jsonObject.getString("fileCode"))) {
                       model.setFileCode(jsonObject.getString("fileCode"));
                   }
                   // A non-empty code counts as failure even when r is also present: the msg text,
                   // or a fixed fallback text, is thrown.
                   if (jsonObject.has("code") && StringUtil.notEmpty(jsonObject.getString("code"))) {
                       model.setRet("1");
                       if (jsonObject.has("msg") && StringUtil.notEmpty(jsonObject.getString("msg"))) {
                           Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                           throw new Exception(jsonObject.getString("msg"));
                       } else {
                           throw new Exception("服务器未知错误");
                       }
                   }
               } catch (Exception ext) {
                   // Every exception from the reads above ends here and is rethrown below with its
                   // original message.
                   if (jsonObject.has("error") && StringUtil.notEmpty(jsonObject.getString("error"))) {
                       model.setRet(jsonObject.getString("error"));
                   }
                   if (jsonObject.has("code") && StringUtil.notEmpty(jsonObject.getString("code"))) {
                       model.setUploadType(jsonObject.getString("code"));
                   }
                   if (PartJsonObject.has("r")&&StringUtil.notEmpty(PartJsonObject.getString("r"))) {
                       model.setRet(PartJsonObject.getString("r"));
                   }
                   if (PartJsonObject.has("m") && StringUtil.notEmpty(PartJsonObject.getString("m"))) {
                       model.setUploadType(PartJsonObject.getString("m"));
                   }

                   Toast.makeText(context, ext.getMessage(), Toast.LENGTH_SHORT);
                   throw new Exception(ext.getMessage());
               }
           } else {
               // Without d there are no attrs to read. For example, {"r":"1","m":"expired"}
               // returns a model with ret "1" and uploadType "expired".
               if (PartJsonObject.has("r")&&StringUtil.notEmpty(PartJsonObject.getString("r"))) {
                   model.setRet(PartJsonObject.getString("r"));
               }
               if (PartJsonObject.has("m") && StringUtil.notEmpty(PartJsonObject.getString("m"))) {
                   model.setUploadType(PartJsonObject.getString("m"));
               }
               MyLogUtil.i(logPrefix + "UploadManager-getPhotoinfoCollection--8");
           }
       } catch (JSONException e)

        {
            // Invalid JSON is logged together with the raw reply and rethrown as a plain
            // Exception.
            e.printStackTrace();
            MyLogUtil.e(logPrefix + "文件上传返回数据:" + strResult);
            throw new Exception(e.getMessage());
        }
        return model;
    }

    /**
     * Static reader for flat replies, where the file fields sit at the top level rather than under
     * d.attrs. Both ret and r are read; r wins when both exist because it is set second. The keys
     * are spelled filesize and fileName here. A non-empty code leads to a thrown Exception with
     * msg or a fixed fallback text, and a toast on mctx.
     */
    public static UploadModel parseUploadJson(String strResult, Context mctx) throws Exception {
        MyLogUtil.d(strResult);
        UploadModel model = new UploadModel();
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            try {
                if (jsonObject.has("ret")&&StringUtil.notEmpty(jsonObject.getString("ret"))) {
                    model.setRet(jsonObject.getString("ret"));
                }
                if (jsonObject.has("r")&&StringUtil.notEmpty(jsonObject.getString("r"))) {
                    model.setRet(jsonObject.getString("r"));
                }
                if (jsonObject.has("uploadType")&&StringUtil.notEmpty(jsonObject.getString("uploadType"))) {
                    model.setUploadType(jsonObject.getString("uploadType"));
                }
                if (jsonObject.has("smallIcon")&&StringUtil.notEmpty(jsonObject.getString("smallIcon"))) {
                    model.setSmallIcon(jsonObject.getString("smallIcon"));
                }
                if (jsonObject.has("filepath")&&StringUtil.notEmpty(jsonObject.getString("filepath"))) {
                    model.setFilepath(jsonObject.getString("filepath"));
                }

                //文件大小
                if (jsonObject.has("filesize")&&StringUtil.notEmpty(jsonObject.getString("filesize"))) {
                    model.setFileSize(jsonObject.getString("filesize"));
                }
                //文件名
                if (jsonObject.has("fileName")&&StringUtil.notEmpty(jsonObject.getString("fileName"))) {
                    model.setFileName(jsonObject.getString("fileName"));
                }
                //文件code
                if (jsonObject.has("fileCode")&&StringUtil.notEmpty(jsonObject.getString("fileCode"))) {
                    model.setFileCode(jsonObject.getString("fileCode"));
                }
                if (jsonObject.has("code")&&StringUtil.notEmpty(jsonObject.getString("code"))) {
                    model.setRet("1");
                    if (jsonObject.has("msg")&&StringUtil.notEmpty(jsonObject.getString("msg"))) {
                        Toast.makeText(mctx, jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                        throw new Exception(jsonObject.getString("msg"));
                    } else {
                        throw new Exception("服务器未知错误");
                    }
                }
            }catch (Exception ext) {
                // After the error fields are copied, the method still rethrows with the original
                // message.
                if (jsonObject.has("error")&&StringUtil.notEmpty(jsonObject.getString("error"))) {
                    model.setRet(jsonObject.getString("error"));
                }
                if (jsonObject.has("code")&&StringUtil.notEmpty(jsonObject.getString("code"))) {
                    model.setUploadType(jsonObject.getString("code"));
                }
                if (jsonObject.has("r")&&StringUtil.notEmpty(jsonObject.getString("r"))) {
                    model.setRet(jsonObject.getString("r"));
                }
                if (jsonObject.has("m")&&StringUtil.notEmpty(jsonObject.getString("m"))) {
                    model.setUploadType(jsonObject.getString("m"));
                }

                Toast.makeText(mctx, ext.getMessage(), Toast.LENGTH_SHORT).show();
                throw new Exception(ext.getMessage());
            }
        } catch (JSONException e)

        {
            e.printStackTrace();
            Toast.makeText(mctx, e.getMessage(), Toast.LENGTH_SHORT).show();
            throw new Exception(e.getMessage());
        }
        return model;
    }

    /**
     * Builds a model from an ApiResponse that is already parsed. ret is the response code as text,
     * for example code 0 gives "0". Code 1 counts as failure and throws msg or a fixed fallback
     * text. Any other code copies uploadType, smallIcon, filepath, fileSize and fileCode from
     * attrs when present and non-empty; fileName is not read.
     */
    public static UploadModel fromResponse(ApiResponse iResponse) throws Exception {
        UploadModel model = new UploadModel();
        try {
            model.setRet("" + iResponse.code);
            if (model.getRet().equals("1")) {
                if (StringUtil.notEmpty(iResponse.msg)) {
                    throw new Exception(iResponse.msg);
                } else {
                    throw new Exception("服务器未知错误");
                }
            } else {
                // For any code other than 1, attrs must be non-null, because every has() call
                // below dereferences it.
                JsonObject jsonAttrs = iResponse.attrs;
                if (jsonAttrs.has("uploadType") && StringUtil.notEmpty(jsonAttrs.get("uploadType").getAsString())) {
                    model.setUploadType(jsonAttrs.get("uploadType").getAsString());
                }
                if (jsonAttrs.has("smallIcon") && StringUtil.notEmpty(jsonAttrs.get("smallIcon").getAsString())) {
                    model.setSmallIcon((jsonAttrs.get("smallIcon").getAsString()));
                }
                if (jsonAttrs.has("filepath") && StringUtil.notEmpty(jsonAttrs.get("filepath").getAsString())) {
                    model.setFilepath(jsonAttrs.get("filepath").getAsString());
                }

                //文件大小
                if (jsonAttrs.has("fileSize") && StringUtil.notEmpty(jsonAttrs.get("fileSize").getAsString())) {
                    model.setFileSize(jsonAttrs.get("fileSize").getAsString());
                }
                //文件code
                if (jsonAttrs.has("fileCode") && StringUtil.notEmpty(jsonAttrs.get("fileCode").getAsString())) {
                    model.setFileCode(jsonAttrs.get("fileCode").getAsString());
                }
            }
        } catch (JSONException e) {
            model.setRet("1");
            e.printStackTrace();
        }
        return model;
    }


}
