/*
 * Downloads files over HTTP with one shared okhttp client and saves each one under the configured
 * directory. download creates the directory, refuses a task name that is already running and
 * enqueues the call. The okhttp thread then streams the body into a .tmp file and renames it to
 * the target name. runningTasks is shared between the caller's thread and okhttp threads and
 * guarded by its own lock. The finish helpers remove the name before posting the listener call to
 * the main thread.
 */
package com.dorravex.OAConnect.task.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.task.download.callback.DownloadListener2;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载管理（语音、图片）：按配置的目录保存，结果回到主线程。同名任务进行中时不重复下载。
 */
public class DownloadManager2 {
    /**
     * Error kinds for onDownloadFailed: 1 means the request could not be built or the connection
     * failed, 2 a non-2xx status, and 3 that writing or renaming the file failed.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_IO = 3;

    private static DownloadManager2 instance;
    private Context context;
    private DownloadConfig config;
    private OkHttpClient client = new OkHttpClient();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Names of tasks in flight; a name is added in download and removed by finishSucc or
     * finishFailed.
     */
    private final Set<String> runningTasks = new HashSet<String>();

    private DownloadManager2(Context context) {
        // Stores the application context so the singleton does not keep an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    public void init(DownloadConfig config) {
        this.config = config;
    }

    /**
     * @param taskName 任务名
     * @param outName  保存的文件名（放在配置目录下）
     * @param url      下载地址
     */
    public void download(String taskName, String outName, String url, final DownloadListener2 listener) {
        if (config == null) {
            // Without init, the default image config is used.
            config = new DownloadConfig.TaskOptionsBuilder(context).build();
        }
        File dir = new File(config.getSaveDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final DownloadTask task = new DownloadTask(taskName, url, new File(dir, outName));
        synchronized (runningTasks) {
            // add returns false for a name already running, so a second request with the same name
            // returns silently and its listener is not called.
            if (!runningTasks.add(taskName)) {
                return;
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            finishFailed(task, listener, ERROR_NETWORK, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finishFailed(task, listener, ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        finishFailed(task, listener, ERROR_HTTP, "HTTP " + response.code());
                        return;
                    }
                    // Writing to a .tmp file and then renaming keeps a half-written file from
                    // appearing under the final name.
                    File tempFile = new File(task.getOutFile().getPath() + ".tmp");
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(tempFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                    } catch (IOException e) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                        tempFile.delete();
                        throw e;
                    }
                    in.close();
                    // renameTo reports failure by returning false rather than throwing, so the
                    // failure is turned into an IOException here.
                    if (!tempFile.renameTo(task.getOutFile())) {
                        throw new IOException("rename failed: " + task.getOutFile());
                    }
                    finishSucc(task, listener);
                } catch (IOException e) {
                    MyLogUtil.write(e);
                    finishFailed(task, listener, ERROR_IO, e.getMessage());
                } finally {
                    // Closes the response on every path, including the non-2xx return.
                    response.close();
                }
            }
        });
    }

    /**
     * The name is removed before the post, so the listener may start the same task again right
     * away.
     */
    private void finishSucc(final DownloadTask task, final DownloadListener2 listener) {
        synchronized (runningTasks) {
            runningTasks.remove(task.getTaskName());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadSucc(task, task.getOutFile());
                }
            }
        });
    }

    private void finishFailed(final DownloadTask task, final DownloadListener2 listener, final int errorType, final String errorMsg) {
        synchronized (runningTasks) {
            runningTasks.remove(task.getTaskName());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFailed(task, errorType, errorMsg);
                }
            }
        });
    }
}
