/*
 * Counts the bytes of a multipart body as it is written to the connection and passes the running
 * total to a WriteProgressListener after every write. writeTo wraps the target stream in
 * ProgressOutputStream, so all of the entity's output passes through the counter.
 */
package com.pelrirex.mansinthe.utils.net;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ProgressRequestBody extends MultipartEntity {
    private final WriteProgressListener listener;

    /**
     * The charset is applied to the parts' field and file names, which only the
     * browser-compatible mode writes in it.
     */
    public ProgressRequestBody(String charset, WriteProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(charset));
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new ProgressOutputStream(out, listener));
    }

    public interface WriteProgressListener {

        void onBytesWritten(long totalWritten);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final WriteProgressListener listener;
        /**
         * Cumulative for this stream since construction and never reset.
         */
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out,
                                    WriteProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        /**
         * Overridden so a whole chunk goes straight through and is reported once, rather than
         * FilterOutputStream's default of one write(int) call per byte. The listener must be
         * non-null.
         */
        @Override
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            out.write(buffer, offset, count);
            bytesWritten += count;
            listener.onBytesWritten(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.onBytesWritten(bytesWritten);
        }
    }
}
