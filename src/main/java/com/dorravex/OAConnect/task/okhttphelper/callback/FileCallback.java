/*
 * Streams a successful response body into the File given to the constructor, creating any missing
 * parent directories first, and returns the file's absolute path as the result. The inherited
 * untyped onSuccess casts that path and passes it to the String overload that subclasses override.
 */
package com.dorravex.OAConnect.task.okhttphelper.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体写入给定的文件，结果为文件的绝对路径
 */
public abstract class FileCallback extends ResponseCallback<String>
{
    private File file;

    public FileCallback(File file)
    {
        this.file = file;
    }

    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
        {
            dir.mkdirs();
        }
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
        finally
        {
            // Both streams are closed even when a read or write throws; the exception still
            // propagates to the caller, which reports it through onError.
            out.close();
            in.close();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onSuccess(Object object)
    {
        onSuccess((String) object);
    }

    public void onSuccess(String filePath)
    {
    }
}
