package com.dorravex.OAConnect.model.webview;

import java.io.Serializable;

/**
 * 七牛批量上传图片 参数包装类
 */
public class QiniuPhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sourceType = ""; // 图片来源：1 拍照，2 相册，3 由用户选择
	public String bucketName = ""; // 七牛空间
	public int maxCount = 9; // 图片数量上限

}
