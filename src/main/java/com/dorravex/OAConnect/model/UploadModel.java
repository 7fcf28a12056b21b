/*
 * Holds a file record with a return code, path, upload type, icon, size, name and code, and
 * renders it as a forwarding message in JSON. Several getters normalize lazily: when
 * StringUtil.empty judges the field empty, they write a default back into it before returning, so
 * reading changes state. getJson reads the raw fields, so its output depends on whether those
 * getters ran first.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class UploadModel implements Serializable{
	private static final long serialVersionUID = 4729197255222518762L;
	private String ret = "1";
     private String filepath;
     private String uploadType;
     private String smallIcon;//推荐application专用
     private String filesize;
     private String filename;
     private String filecode;
     
     public void setRet(String ret){
    	 this.ret=ret;
     }
     
     public String getRet(){
    	 return this.ret;
     }
     
     public void setUploadType(String uploadType){
    	 this.uploadType=uploadType;
     }
     
     public String getUploadType(){
    	 return this.uploadType;
     }
     
     public void setFilepath(String filepath){
    	 this.filepath=filepath;
     }
     public String getFilepath(){
    	 // Writes "" back into filepath, so after this call getJson emits an empty url instead of
    	 // null for an unset path.
    	 if(StringUtil.empty(this.filepath))this.filepath="";
    	 return this.filepath;
     }
     
     public void setSmallIcon(String smallIcon){
    	 this.smallIcon=smallIcon;
     }
     
     public String getSmallIcon(){
    	 if(StringUtil.empty(this.smallIcon))this.smallIcon="";
    	 return this.smallIcon;
     }      
     
     public void setFileSize(String filesize){
    	 this.filesize=filesize; 
     }
     public String getFileSize(){
    	 // Stores "0" rather than "", so an unset size reads as zero from here on.
    	 if(StringUtil.empty(this.filesize))this.filesize="0";
    	 return this.filesize;
     }
     
     public void setFileName(String filename){
    	 // Normalizes on set rather than on get, so getFileName returns the field as it is: null
    	 // only if setFileName was never called.
    	 this.filename=StringUtil.empty(filename) ?"":filename;
     }
     
     public String getFileName(){
    	 return this.filename;
     }
     
     public void setFileCode(String filecode){
    	 this.filecode=filecode;
     }
     
     public String getFileCode(){
    	 if(StringUtil.empty(this.filecode))this.filecode="";
    	 return this.filecode;
     }

    /**
     * 转换为JSONData
     * @return
     */
    public String getJson() {
        String jsonData = "{";
        jsonData += "\"type\":\" forwarding\",";
        jsonData += "\"childType\":\"file\",";
        jsonData += "\"data\":{";
        jsonData += "\"title\":\"文件\",";
        jsonData += "\"content\":\"" + jsonEscape(filename) + "\",";
        jsonData += "\"imgurl\":\"" + jsonEscape(smallIcon) + "\",";
        jsonData += "\"url\":\"" + jsonEscape(filepath) + "\",";
        jsonData += "\"size\":\"" + jsonEscape(filesize) + "\"";

        jsonData += " }";
        jsonData += "}";
        return jsonData;
    }

    private static String jsonEscape(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
