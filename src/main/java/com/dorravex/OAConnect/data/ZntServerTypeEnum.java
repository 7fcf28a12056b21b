/*
 * Service categories, each with a display name, two separate integer keys (id and value), a label
 * and an optional URL taken from ApiConfig. Two lookups resolve a constant by id or by value, and
 * both fall back to shop_map.
 */
package com.dorravex.OAConnect.data;

import com.dorravex.OAConnect.data.config.ApiConfig;

public enum ZntServerTypeEnum {

    /**
     * Uses -100 for both keys, so either lookup returns isNull for -100 because it comes first.
     */
    isNull("", -100, -100, "", ""),
    /**服务**/
    notLogin("服务", 0, 0, "服务", ""),
    breed("养殖服务", 1, -2, "服务", ""),
    plant("种植服务", 2, -1, "服务", ""),
    Price_Veterinary("兽医地图", 3, 1, "认证", ApiConfig.veterinaryUrl),
    Price_Corn("玉米行情", 4, 5, "报价", ApiConfig.priceRankUrl),
    Price_Market("猪价", 5, 4, "报价", ApiConfig.priceRankUrl),
    shop_map("店铺", 8, 7, "开店", ""),
    supply("供应", 9, 2, "发布", ""),
    buy("求购", 10, 8, "发布", ""),
    FisherPrice("渔价", 11, 3, "报价", ""),
    Farm("农场", 12, 11, "发布", "");

    /**
     * id and value are separate keys that usually differ, e.g. id 4 is Price_Corn but value 4 is
     * Price_Market.
     */
    private int _value = 0;
    private int _id = 0;
    private String _name;
    private String _lable;
    private String _data;

    /**
     * The id comes before the value in the arguments, so in a line such as supply("供应", 9, 2, ...)
     * the id is 9 and the value is 2.
     */
    ZntServerTypeEnum(String name, int id, int value, String label, String data) {
        this._id = id;
        this._value = value;
        this._name = name;
        this._lable = label;
        this._data = data;
    }

    public int getID(){
        return _id;
    }

    public int getValue(){
        return _value;
    }

    public String getName() {
        return _name;
    }

    public String getLabel() {
        return _lable;
    }

    public String getData() {
        return _data;
    }

    /**
     * Searches by id, e.g. 9 gives supply; an id with no constant, such as 6, gives shop_map,
     * never null.
     */
    public static ZntServerTypeEnum getEnum(int vl) {
        ZntServerTypeEnum zste=ZntServerTypeEnum.shop_map;
        ZntServerTypeEnum[] zstes=ZntServerTypeEnum.values();
        for (ZntServerTypeEnum se:zstes) {
            if(se.getID()==vl){
                zste=se;
                break;
            }
        }
        return zste;
    }

    /**
     * Searches by value, e.g. 2 gives supply and -1 gives plant; a value with no constant, such as
     * 6, gives shop_map.
     */
    public static ZntServerTypeEnum getValueEnum(int vl) {
        ZntServerTypeEnum zste=ZntServerTypeEnum.shop_map;
        ZntServerTypeEnum[] zstes=ZntServerTypeEnum.values();
        for (ZntServerTypeEnum se:zstes) {
            if(se.getValue()==vl){
                zste=se;
                break;
            }
        }
        return zste;
    }

}
