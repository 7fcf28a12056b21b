package com.dorravex.OAConnect.im.message.nxin;

/**
 * 消息包属性填充接口：序列化前把各字段写入 <m> 元素的属性表
 */
public interface NxinAttributeWriter {
	void fillAttributes();
}
