/*
 * Sends a location message. Longitude and latitude are joined as "lng,lat" into the content and
 * the address goes into property. sendUploaded splits the content back apart to pass both
 * coordinates to sendXmpp, and nothing is uploaded.
 */
package com.dorravex.OAConnect.im.message.b;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;

public class LocationSender extends ChatMessageSender {
    private  String latitude;
    private  String longitude;
    private  String address;

    /**
     * For example, lng "116.4" and lat "39.9" give "116.4,39.9"; sendUploaded depends on this
     * comma-joined order.
     */
    private String lngLat;

    private static LocationSender instance;

    public LocationSender(String to, String PublicAttributeID, String lng, String lat, String address, BaseChatEnumType BaseChatType) {
        super(to, PublicAttributeID);

        //构建经纬度参数
        this.longitude = lng;
        this.latitude = lat;
        lngLat = lng  + "," +  lat ;

        this.address = address;

        this.chatType = BaseChatType;
    }

    public LocationSender(BaseChatEnumType BaseChatType)
    {
       super(BaseChatType);
    }

    public static LocationSender getInstance(BaseChatEnumType BaseChatType)
    {
        if(instance== null || instance.chatType != BaseChatType){
            instance = new LocationSender(BaseChatType);
        }
        return instance;
    }

    @Override
    public void prepareAndSend()
    {
        BaseChatMessage chatMessage = createMessage(lngLat, NxinChatMessageTypeEnum.location, "", address, "", "");
        // Progress is posted before the save, so the stored row carries state 2.
        postSendEvent(SendChatMsgEvent.sendProgressType, chatMessage);
        saveToDb(chatMessage);
        sendUploaded(chatMessage);
    }

    @Override
    public void uploadThenSend(BaseChatMessage chatMessage)
    {
    }

    @Override
    public void sendUploaded(BaseChatMessage chatMessage)
    {
        // Coordinates come from the message content, not the fields, so a message sent through
        // dispatchSend type 2 uses its own location. Index 0 is passed as longitude and index 1 as
        // latitude; content without a comma throws ArrayIndexOutOfBoundsException here.
        String[] longLat = chatMessage.getmsg_content().split(",");
        sendXmpp(chatMessage, longLat[0], longLat[1]);
    }
}
