package com.dorravex.OAConnect.task.okhttphelper.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Passes the delegate's type, length and bytes through unchanged, counting the bytes as they go to
 * the real sink.
 */
class ProgressRequestBody extends RequestBody
{
    private final RequestBody delegate;
    private final ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener)
    {
        delegate = requestBody;
        listener = progressListener;
    }

    /**
     * Returns the Content-Type header for this body.
     */
    @Override
    public MediaType contentType()
    {
        return delegate.contentType();
    }

    /**
     * Returns the byte count of the body. Returns -1 if the size of the body isn't known in advance.
     * <p/>
     * <p>If greater than zero, this value is transmitted in a {@code Content-Length} header. If
     * negative, a
     * {@code Transfer-Encoding: chunked} header is transmitted instead. If that compression is
     * requested, the
     * {@code Transfer-Encoding} header will not be used and the compression will be done on the fly
     * and the compressed
     * byte count is unknown in advance and the {@code Content-Length} will also be unknown.
     */
    @Override
    public long contentLength() throws IOException
    {
        return delegate.contentLength();
    }

    /**
     * Writes the content of this request to {@code sink}.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        // A new counting wrapper on every write, so a resent body goes to the current sink and is
        // counted from zero again.
        bufferedSink = Okio.buffer(wrapSink(sink));

        delegate.writeTo(bufferedSink);

        // Bytes can stay in the buffered wrapper until flushed. Without this flush the tail of the
        // body might never reach the real sink or be counted.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink)
    {
        return new ForwardingSink(sink)
        {
            long bytesWritten = 0;
            long totalBytes   = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException
            {
                // Count only after the bytes have been passed on, so progress never runs ahead of
                // what was actually written.
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // The length is looked up lazily. A result of -1 (unknown length) is kept, while 0
                // is looked up again on every write.
                if (totalBytes == 0)
                {
                    totalBytes = contentLength();
                }
                // For example, a 20000-byte body written in three chunks could report 8192/20000,
                // 16384/20000 and then 20000/20000.
                listener.onProgress(bytesWritten, totalBytes);
            }
        };
    }
}
