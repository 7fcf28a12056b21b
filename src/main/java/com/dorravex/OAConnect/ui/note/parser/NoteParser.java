/*
 * Turns server JSON arrays into note models and credit-document models through one shared
 * instance. Both parse methods walk the array in order and read each field through getString, so a
 * missing or null field becomes an empty string. Notes flatten their image array into one
 * comma-joined string, while documents keep one image object per entry.
 */
package com.dorravex.OAConnect.ui.note.parser;

import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 随手记、赊销资料解析
 * A note of 103003: {"id", "content", "images": [url...], "video", "videoCover", "createTime",
 * "type", "location": {"lng", "lat", "address"}}, the same fields 103001 sends. A document of
 * 103005: {"id", "title", "images": [{"id", "url"}...]}.
 */
public class NoteParser {

    private static NoteParser instance;

    /**
     * Creates the single instance on first use; the method is synchronized so that concurrent
     * first calls share one parser.
     */
    public static synchronized NoteParser getInstance() {
        if (instance == null) {
            instance = new NoteParser();
        }
        return instance;
    }

    /**
     * A null array gives an empty list.
     */
    public List<NoteAnyTimeModel> parseNoteModels(JsonArray array, String archiveId) {
        List<NoteAnyTimeModel> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            // Each element must be an object; any other element makes getAsJsonObject throw, and
            // the whole parse fails.
            JsonObject object = element.getAsJsonObject();
            NoteAnyTimeModel model = new NoteAnyTimeModel();
            model.noteId = getString(object, "id");
            // The archive id is not read from the JSON; every note in the array gets the one
            // passed in.
            model.archiveId = archiveId;
            model.content = getString(object, "content");
            // The images are kept joined by ",", as the list rows and the cache read them.
            StringBuilder images = new StringBuilder();
            if (object.has("images") && object.get("images").isJsonArray()) {
                for (JsonElement image : object.getAsJsonArray("images")) {
                    // The separator goes before every image except the first, so ["a.jpg","b.jpg"]
                    // becomes "a.jpg,b.jpg". An absent or non-array field leaves an empty string.
                    if (images.length() > 0) {
                        images.append(",");
                    }
                    images.append(image.getAsString());
                }
            }
            model.image = images.toString();
            model.video = getString(object, "video");
            model.videoCover = getString(object, "videoCover");
            model.datetime = getString(object, "createTime");
            // noteType keeps the model's default when type is missing or null; a type that is not
            // numeric makes getAsInt throw.
            if (object.has("type") && !object.get("type").isJsonNull()) {
                model.noteType = object.get("type").getAsInt();
            }
            // Without a location object, lng, lat and address keep the model's defaults rather
            // than empty strings.
            if (object.has("location") && object.get("location").isJsonObject()) {
                JsonObject location = object.getAsJsonObject("location");
                model.lng = getString(location, "lng");
                model.lat = getString(location, "lat");
                model.address = getString(location, "address");
            }
            list.add(model);
        }
        return list;
    }

    /**
     * A null array gives an empty list.
     */
    public List<NoteCreditModel> parseCreditModels(JsonArray array) {
        List<NoteCreditModel> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            NoteCreditModel model = new NoteCreditModel();
            model.id = getString(object, "id");
            model.title = getString(object, "title");
            // Images keep their server order, which NoteAddCreditActivity relies on when it pairs
            // new photos and stored ids by position.
            if (object.has("images") && object.get("images").isJsonArray()) {
                for (JsonElement image : object.getAsJsonArray("images")) {
                    JsonObject imageObject = image.getAsJsonObject();
                    NoteCreditModel.CreditImagesData data = new NoteCreditModel.CreditImagesData();
                    data.id = getString(imageObject, "id");
                    data.url = getString(imageObject, "url");
                    model.imageList.add(data);
                }
            }
            list.add(model);
        }
        return list;
    }

    /**
     * Missing and JSON-null values both give an empty string. Numbers and booleans come back as
     * text, while a nested object makes getAsString throw.
     */
    private String getString(JsonObject object, String key) {
        if (object.has(key) && !object.get(key).isJsonNull()) {
            return object.get(key).getAsString();
        }
        return "";
    }
}
