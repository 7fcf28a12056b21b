package com.dorravex.OAConnect.model.collection;

/**
 * The "data" JSON of a collected chat message (collect type 4), read and written with Gson:
 * {"msgType":..,"data":{..}}. data holds the video keys; path is the local file once downloaded.
 */
public class CollectionDataModel {
    public int msgType;
    public Data data;

    public static class Data {
        public String url;
        public String preImg;
        public String property;
        public String size;
        public String ratio;
        public String path;
    }
}
