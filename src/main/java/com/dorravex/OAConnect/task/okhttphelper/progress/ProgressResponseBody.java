/*
 * Decorates a response body so that each read through its source reports the running byte count
 * and the delegate's length to a listener.
 */
package com.dorravex.OAConnect.task.okhttphelper.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

class ProgressResponseBody extends ResponseBody
{
    private final ResponseBody delegate;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener)
    {
        delegate = responseBody;
        listener = progressListener;
    }

    @Override
    public MediaType contentType()
    {
        return delegate.contentType();
    }

    @Override
    public long contentLength()
    {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source()
    {
        // Built on the first call and reused, so repeated source calls share one stream and one
        // running total instead of restarting at zero.
        if (bufferedSource == null)
        {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source)
    {
        return new ForwardingSource(source)
        {
            long totalBytesRead = 0;
            long totalBytes     = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException
            {
                long nextReadBytesCount = super.read(sink, byteCount);

                // At end of stream, read returns -1; nothing is added, but the listener still gets
                // a final call with the unchanged total.
                totalBytesRead += nextReadBytesCount != -1 ? nextReadBytesCount : 0;
                // The length is looked up lazily; an unknown length of -1 is kept, while zero is
                // queried again on each read.
                if (totalBytes == 0)
                {
                    totalBytes = contentLength();
                }
                listener.onProgress(totalBytesRead, totalBytes);
                return nextReadBytesCount;
            }
        };
    }
}
