/*
 * Describes one download: the name used to detect duplicates, the source address and the target
 * file, all set once in the constructor.
 */
package com.dorravex.OAConnect.task.download;

import java.io.File;

/**
 * 一个下载任务：任务名、保存文件和地址
 */
public class DownloadTask {
    private String taskName;
    private String url;
    private File outFile;

    public DownloadTask(String taskName, String url, File outFile) {
        this.taskName = taskName;
        this.url = url;
        this.outFile = outFile;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getUrl() {
        return url;
    }

    public File getOutFile() {
        return outFile;
    }
}
