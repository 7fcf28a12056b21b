package com.dorravex.OAConnect.model.webview;

import java.io.Serializable;

/**
 * 七牛上传视频 参数包装类
 */
public class VideoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int maxSize = 0; // 视频大小上限（M），0 不限
	public int maxTimer = 0; // 视频时长上限（秒），0 不限
	public String bucket = ""; // 七牛空间
	public String queueName = ""; // 转码队列
	public String token = ""; // 上传凭证
	public String path = ""; // 本地视频路径
	public String fileName = ""; // 上传后的文件名（key）

}
