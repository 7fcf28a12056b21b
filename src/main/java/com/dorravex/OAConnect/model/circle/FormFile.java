package com.dorravex.OAConnect.model.circle;

import java.io.File;

/**
 * 上传的表单文件：multipart 中的一个文件域。parameterName is the form field name ("file1"...),
 * contentType the file type the form part declares ("jpg").
 */
public class FormFile {
    private File file;
    private String parameterName;
    private String contentType;

    public FormFile(File file, String parameterName, String contentType) {
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    /**
     * 文件名（不含路径）
     */
    public String getFilname() {
        return file.getName();
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
