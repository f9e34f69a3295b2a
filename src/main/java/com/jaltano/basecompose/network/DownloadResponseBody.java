package com.jaltano.basecompose.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download body and reports progress through DownloadListener.loading only, in whole MB
 * read so far including startsPoint; the caller reports start, complete and failures itself.
 */
public class DownloadResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final long startsPoint;
    // May be null, then nothing is reported.
    private final DownloadListener downloadListener;
    /**
     * Built once and reused, so every caller reads through the same buffer and the same byte
     * counter. A second wrap would count the same bytes again and lose data already buffered.
     */
    private BufferedSource bufferedSource;

    public DownloadResponseBody(Response response, long startsPoint, DownloadListener downloadListener) {
        this.responseBody = response.body();
        this.startsPoint = startsPoint;
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * The delegate's length, i.e. the remaining bytes; callers add startsPoint themselves.
     */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            private long totalBytesRead = 0;
            // Starts at -1 so the first read always reports, even 0 MB. A download resumed at 5 MB
            // reports 5 at once.
            private int lastProgress = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // At the end of the stream this returns -1 and the total stays as it is. The MB
                // value then matches the last report, so nothing is sent again.
                long bytesRead = super.read(sink, byteCount);
                // Example: startsPoint 3145728 plus 524288 bytes read gives 3670016 / 1048576 = 3,
                // so 3 is reported until the total reaches 4 MB.
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }
                // Whole MB, the unit of the dialogs and the notification; reported on change only.
                int progress = (int) ((startsPoint + totalBytesRead) / (1024 * 1024));
                if (downloadListener != null && progress != lastProgress) {
                    lastProgress = progress;
                    downloadListener.loading(progress);
                }
                return bytesRead;
            }
        };
    }
}
