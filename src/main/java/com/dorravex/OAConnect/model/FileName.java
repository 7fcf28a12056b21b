package com.dorravex.OAConnect.model;

import java.io.File;

/**
 * 文件浏览列表项。type 1 is a folder, 2 a file (with its size in bytes); fileName holds the full
 * path. Sorting puts folders before files, each group by name ignoring case.
 */
public class FileName implements Comparable<FileName> {
    public int type;
    public String fileName;
    public long fileSize;
    public boolean checked;

    public FileName(int type, String fileName) {
        this.type = type;
        this.fileName = fileName;
    }

    public FileName(int type, String fileName, long fileSize, boolean checked) {
        this.type = type;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.checked = checked;
    }

    /**
     * 文件或文件夹名（路径的最后一段）
     */
    public String getName() {
        return new File(fileName).getName();
    }

    @Override
    public int compareTo(FileName another) {
        if (type != another.type) {
            return type < another.type ? -1 : 1;
        }
        return getName().compareToIgnoreCase(another.getName());
    }
}
