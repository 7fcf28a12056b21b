/*
 * Describes one file record and renders it as a forwarding message in JSON. Text getters replace a
 * value rejected by StringUtil.notEmpty with an empty string, while getfile_id returns the raw
 * int. getJson reads the fields directly, not through the getters. It routes each inserted value
 * through escapeJson so that quotes, backslashes and control characters cannot break the string
 * literal.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class RoomfileManager_Model implements Serializable {

    /**
     * Starts at -1 and getfile_id returns it unchanged, so -1 reaches callers when no id was set.
     */
    public int file_id = -1;
    
    public String file_roomID = "";
    
    public String file_Name = "";
    
    public String file_URL = "";
    
    public String file_Extension = "";
    
    public String file_Size = "";
    
    public String file_IcoPath = "";
    
    public String file_Date = "";
    
    public String file_Author = "";
    
    public String file_GUID = "";

    public String file_Jid="";

    public String file_IsOwn="";
    
    public void setfile_id(int file_id) {
        this.file_id = file_id;
    }

    public int getfile_id() {
        return this.file_id;
    }
    
    public void setfile_roomID(String file_roomID) {
        this.file_roomID = file_roomID;
    }

    public String getfile_roomID() {
        return StringUtil.notEmpty(file_roomID)?file_roomID:"";
    }

    public void setfile_Name(String file_Name) {
        this.file_Name = file_Name;
    }

    public String getfile_Name() {
        return StringUtil.notEmpty(file_Name)?file_Name:"";
    }

    public void setfile_URL(String file_URL) {
        this.file_URL = file_URL;
    }

    public String getfile_URL() {
        return StringUtil.notEmpty(file_URL)?file_URL:"";
    }

    public void setfile_Extension(String file_Extension) {
        this.file_Extension = file_Extension;
    }

    public String getfile_Extension() {
        return StringUtil.notEmpty(file_Extension)?file_Extension:"";
    }
    
    public void setfile_Size(String file_Size) {
        this.file_Size = file_Size;
    }

    public String getfile_Size() {
        return StringUtil.notEmpty(file_Size)?file_Size:"";
    }
    
    public void setfile_IcoPath(String file_IcoPath) {
        this.file_IcoPath = file_IcoPath;
    }

    public String getfile_IcoPath() {
        return StringUtil.notEmpty(file_IcoPath)?file_IcoPath:"";
    }

    public void setfile_Date(String file_Date) {
        this.file_Date = file_Date;
    }

    public String getfile_Date() {
        return StringUtil.notEmpty(file_Date)?file_Date:"";
    }
    
    public void setfile_Author(String file_Author) {
        this.file_Author = file_Author;
    }

    public String getfile_Author() {
        return StringUtil.notEmpty(file_Author)?file_Author:"";
    }
    
    public void setfile_GUID(String file_GUID) {
        this.file_GUID = file_GUID;
    }
    
    public String getfile_GUID() {
        return StringUtil.notEmpty(file_GUID)?file_GUID:"";
    }
    
    public void setfile_Jid(String file_Jid) {
        this.file_Jid = file_Jid;
    }
    
    public String getfile_Jid() {
        return StringUtil.notEmpty(file_Jid)?file_Jid:"";
    }

    public void setfile_IsOwn(String file_IsOwn) {
        this.file_IsOwn = file_IsOwn;
    }

    public String getfile_IsOwn() {
        return StringUtil.notEmpty(file_IsOwn)?file_IsOwn:"";
    }

    /**
     * 转换为JSONData
     * @return
     */
    public String getJson() {
        // Builds the JSON by string concatenation with fixed type, childType and title values;
        // only content, imgurl, url and size vary, taken from file_Name, file_IcoPath, file_URL
        // and file_Size.
        String jsonData = "{";
        jsonData += "\"type\":\"forwarding\",";
        jsonData += "\"childType\":\"file\",";
        jsonData += "\"data\":{";
        jsonData += "\"title\":\"文件\",";
        // Values are inserted between quotes with JSON string escaping applied.
        jsonData += "\"content\":\"" + escapeJson(file_Name) + "\",";
        // These are raw fields, not getters: a field set to null appears here as the text null,
        // because escapeJson turns null into "null" via String.valueOf.
        jsonData += "\"imgurl\":\"" + escapeJson(file_IcoPath) + "\",";
        jsonData += "\"url\":\"" + escapeJson(file_URL) + "\",";
        jsonData += "\"size\":\"" + escapeJson(file_Size) + "\"";
        // The first brace closes the data object and the next line closes the outer object; both
        // are needed for the output to parse.
        jsonData += " }";
        jsonData += "}";
        return jsonData;
    }

    private static String escapeJson(String value) {
        // String.valueOf maps null to the four letters null, so this method does not throw on a
        // null field.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
