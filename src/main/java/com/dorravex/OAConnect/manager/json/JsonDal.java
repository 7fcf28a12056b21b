package com.dorravex.OAConnect.manager.json;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析群文件列表（009003）：attrs 给出群 roomId，"fileInfoList" 的每一项为一个文件。
 */
public class JsonDal {
    private Context context;

    public JsonDal(Context context) {
        this.context = context;
    }

    /**
     * Keys of a file: fileCode (its GUID), fileName, filePath (the download URL), fileSize,
     * smallIcon, createDate, author, jid, and optionally extension and roomId. The extension
     * defaults to the file name's suffix, the room to attrs' roomId; a file whose jid is the
     * logged-in user's is marked own ("1"). A null array gives an empty list.
     */
    public List<RoomfileManager_Model> toRoomFileList(JsonObject attrs, JsonArray array) {
        List<RoomfileManager_Model> list = new ArrayList<RoomfileManager_Model>();
        if (array == null) {
            return list;
        }
        String roomId = getString(attrs, "roomId", "");
        String ownJid = LoginConfigStore.load().getJID();
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            RoomfileManager_Model model = new RoomfileManager_Model();
            model.setfile_roomID(getString(obj, "roomId", roomId));
            model.setfile_GUID(getString(obj, "fileCode", ""));
            String name = getString(obj, "fileName", "");
            model.setfile_Name(name);
            model.setfile_URL(getString(obj, "filePath", ""));
            model.setfile_Size(getString(obj, "fileSize", ""));
            model.setfile_IcoPath(getString(obj, "smallIcon", ""));
            model.setfile_Date(getString(obj, "createDate", ""));
            model.setfile_Author(getString(obj, "author", ""));
            String jid = getString(obj, "jid", "");
            model.setfile_Jid(jid);
            int dot = name.lastIndexOf('.');
            model.setfile_Extension(getString(obj, "extension", dot >= 0 ? name.substring(dot + 1) : ""));
            model.setfile_IsOwn(jid.length() > 0 && jid.equals(ownJid) ? "1" : "0");
            list.add(model);
        }
        return list;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        if (obj == null) {
            return defValue;
        }
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
