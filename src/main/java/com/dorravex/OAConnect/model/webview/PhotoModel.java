package com.dorravex.OAConnect.model.webview;

import java.io.Serializable;

/**
 * 图片选择 参数包装类
 */
public class PhotoModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible. maxCount defaults to 1, and the other fields default to empty strings.
	 */
	private static final long serialVersionUID = 7074321798059496407L;

	// Specify the size of the image
	public String sizeType = ""; // 指定大小的的类型
	// Set the maximum width of the image to select
	public String maxWidth = ""; // 设置图片宽度
	// Set the maximum height of the image to select
	public String maxHeight = ""; // 设置图片高度
	// Can specify whether the camera or read from the album
	public String sourceType = ""; // 图片来源 分为拍照和从相册选取
	// How the data is uploaded
	public String uploadSource = ""; // 上传数据的方式
	// The maximum number of pictures
	public int maxCount = 1; // 设置图片数量

}
