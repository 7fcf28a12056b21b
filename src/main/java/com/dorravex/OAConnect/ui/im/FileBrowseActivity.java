/*
 * Lets the user pick a file by browsing external storage, starting at its root. loadDirectory
 * lists one folder into fileList, sorts it and rebinds the adapter, and it stores the folder's
 * parent in currentParent so the title bar's back button can step up one level. Tapping a folder
 * opens it. Tapping a file returns its absolute path with result code 50104 and closes the page.
 */
package com.dorravex.OAConnect.ui.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.FileBrowseAdapter;
import com.dorravex.OAConnect.model.FileName;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地文件浏览（根目录展示）
 */
public class FileBrowseActivity extends BaseActivity {

    private TextView pathView;
    private ListView listView;
    /**
     * Shared with the adapter; loadDirectory clears and refills it in place for each folder.
     */
    private List<FileName> fileList = new ArrayList<FileName>();

    @SuppressLint("SdCardPath")
    private String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";//获取根目录
    /**
     * Parent of the folder last passed to loadDirectory; the back button loads it.
     */
    private String currentParent = "/";//记录当前的父目录
    private ImageView rootButton = null;
    /**
     * Read from the intent: 2 lists folders only, and any other value, including the default 0,
     * lists both folders and files.
     */
    private int selectType = 0;
    private FileBrowseAdapter adapter = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browse);
        Intent intent = getIntent();
        selectType    = intent.getExtras().getInt("selectType");
        listView  = (ListView) this.findViewById(R.id.lsvBrower);

        initTitleBar("选择文件册", null);
        rootButton = (ImageView) findViewById(R.id.return_root_path);
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View returnRootBtn) {
                loadDirectory(rootPath);
            }
        });

        pathView  = (TextView) findViewById(R.id.mPath);
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside a subfolder this loads the parent directory; at the root it closes the page.
                if (currentParent == null || currentParent.equals(new File(rootPath).getParent())) {
                    finish();
                } else {
                    loadDirectory(currentParent);
                }
            }
        });

        loadDirectory(rootPath);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // fileName holds the full path, so it can be reopened directly as a File.
                File file = new File(fileList.get(position).fileName);
                if (file.isDirectory()){
                    loadDirectory(fileList.get(position).fileName);
                }else{//选中文件，返回选择页面

                    Intent intent = new Intent();
                    intent.putExtra("filePath", file.getAbsolutePath());
                    setResult(50104, intent);
                    finish();
                }

            }
        });
    }

    private void loadDirectory(String filePath) {

        // A null path, such as the parent of the filesystem root, leaves the screen unchanged.
        if (filePath == null) {
            return;
        }
        File pareFile = new File(filePath);
        currentParent = pareFile.getParent();

        File[] currentFiles = pareFile.listFiles();

        // listFiles returns null for a path that is not a readable folder; the list and the path
        // label are then left unchanged.
        if (currentFiles == null) {
            return;
        }
        fileList.clear();//清空当前list内容
        pathView.setText("当前路径: " + filePath);
        // FileName type 1 marks a folder; type 2 marks a file and also carries its size in bytes.
        for (File currentFile : currentFiles) {
            FileName fPath = null;
            if (selectType ==2){//2 只显示文件夹
                if (currentFile.isDirectory()) {
                    fPath = new FileName(1, currentFile.getPath());
                    fileList.add(fPath);
                }
            }else{
                if (currentFile.isDirectory()) {
                    fPath = new FileName(1, currentFile.getPath());
                    fileList.add(fPath);
                } else {//1 文件夹，2 文件
                    fPath = new FileName(2, currentFile.getPath(), currentFile.length(), false);
                    fileList.add(fPath);
                }
            }
        }
        // Sorted by FileName's own ordering before display.
        Collections.sort(fileList);
        // The adapter is created once; later loads give it the refilled list and set it on the
        // ListView again.
        if (adapter == null) {
            adapter = new FileBrowseAdapter(this, fileList);
        } else {
            adapter.setDatasource(fileList);
        }
        listView.setAdapter(adapter);
    }
}
