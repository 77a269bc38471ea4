// Replacement for xUtils' HttpUtils: only the members this app calls, sending through java.net.HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * HTTP client of the requests. One instance serves one request at a time; abort() stops it from any
 * thread. Bodies are sent only for POST and PUT: multipart/form-data when the params carry file
 * parts, else the params' body entity. Redirects are followed.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private int connTimeout;
    private int soTimeout;

    private volatile boolean aborted;
    private volatile HttpURLConnection connection;

    /**
     * Receives upload progress of a multipart body, in bytes.
     */
    public interface UploadProgressListener {
        void onProgress(long total, long current);
    }

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /**
     * connTimeout is the connect timeout and, until configSoTimeout, the read timeout too (ms).
     */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    /**
     * Stops the request: the open connection is closed and a running or later send fails with an
     * IOException.
     */
    public void abort() {
        aborted = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Sends the request and returns the response whatever its status; the caller reads and closes
     * it. Throws IOException for transport errors and after abort().
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   UploadProgressListener listener) throws IOException {
        // Each call makes a single attempt with no retry, unlike xUtils' HttpUtils, which retries
        // failed requests through its retry handler.
        checkAborted();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.toString());

            boolean hasContentType = false;
            if (params != null) {
                for (Header header : params.getHeaders()) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                    if ("Content-Type".equalsIgnoreCase(header.getName())) {
                        hasContentType = true;
                    }
                }
            }

            if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                if (params != null && !params.getFileParts().isEmpty()) {
                    writeMultipart(conn, params.getFileParts(), listener);
                } else {
                    writeEntity(conn, params != null ? params.getBodyEntity() : null, hasContentType);
                }
            }

            checkAborted();
            // Any status, 4xx and 5xx included, comes back as a ResponseStream in this stub,
            // unlike xUtils, whose sendSync throws an HttpException for statuses of 300 and up
            // apart from the redirects it follows.
            int status = conn.getResponseCode();
            checkAborted();
            InputStream body;
            if (method == HttpRequest.HttpMethod.HEAD) {
                body = null;
            } else if (status >= 400) {
                body = conn.getErrorStream();
            } else {
                body = conn.getInputStream();
            }
            return new ResponseStream(status, conn.getResponseMessage(), conn.getHeaderFields(),
                    body != null ? body : new ByteArrayInputStream(new byte[0]));
        } catch (IOException e) {
            conn.disconnect();
            if (aborted && !(e instanceof InterruptedIOException)) {
                throw new InterruptedIOException("request aborted");
            }
            throw e;
        }
    }

    private void checkAborted() throws IOException {
        if (aborted) {
            throw new InterruptedIOException("request aborted");
        }
    }

    private void writeEntity(HttpURLConnection conn, HttpEntity entity, boolean hasContentType) throws IOException {
        conn.setDoOutput(true);
        if (entity == null) {
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            return;
        }
        // Exactly one Content-Type: the params' header wins over the entity's own.
        if (!hasContentType && entity.getContentType() != null) {
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
        }
        long length = entity.getContentLength();
        if (length >= 0) {
            conn.setFixedLengthStreamingMode(length);
        } else {
            conn.setChunkedStreamingMode(0);
        }
        OutputStream out = conn.getOutputStream();
        try {
            entity.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
    }

    private void writeMultipart(HttpURLConnection conn, List<RequestParams.FilePart> parts,
                                UploadProgressListener listener) throws IOException {
        String boundary = "----MtxFormBoundary" + UUID.randomUUID().toString().replace("-", "");
        byte[][] partHeads = new byte[parts.size()][];
        byte[] partTail = CRLF.getBytes(UTF_8);
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes(UTF_8);

        long total = end.length;
        for (int i = 0; i < parts.size(); i++) {
            RequestParams.FilePart part = parts.get(i);
            String head = "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + quote(part.getName()) + "\"; filename=\""
                    + quote(part.getFileName()) + "\"" + CRLF
                    + "Content-Type: application/octet-stream" + CRLF
                    + "Content-Transfer-Encoding: binary" + CRLF
                    + CRLF;
            partHeads[i] = head.getBytes(UTF_8);
            total += partHeads[i].length + part.getLength() + partTail.length;
        }

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);

        OutputStream out = conn.getOutputStream();
        try {
            Progress progress = new Progress(total, listener);
            progress.report();
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < parts.size(); i++) {
                RequestParams.FilePart part = parts.get(i);
                out.write(partHeads[i]);
                progress.add(partHeads[i].length);

                InputStream in = part.getStream();
                long remaining = part.getLength();
                try {
                    while (remaining > 0) {
                        checkAborted();
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                        if (read == -1) {
                            throw new IOException("part \"" + part.getName() + "\" ended " + remaining
                                    + " bytes before its declared length");
                        }
                        out.write(buffer, 0, read);
                        remaining -= read;
                        progress.add(read);
                    }
                } finally {
                    in.close();
                }

                out.write(partTail);
                progress.add(partTail.length);
            }
            out.write(end);
            out.flush();
            progress.add(end.length);
        } finally {
            out.close();
        }
    }

    private static String quote(String value) {
        return value == null ? "" : value.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    /**
     * Reports progress at most about every percent, and always at the start and the end.
     */
    private static final class Progress {
        private final long total;
        private final UploadProgressListener listener;
        private final long step;
        private long current;
        private long lastReported = -1;

        Progress(long total, UploadProgressListener listener) {
            this.total = total;
            this.listener = listener;
            this.step = Math.max(total / 100, 1);
        }

        void add(long bytes) {
            current += bytes;
            if (current >= total || current - lastReported >= step) {
                report();
            }
        }

        void report() {
            if (listener != null && current != lastReported) {
                lastReported = current;
                listener.onProgress(total, current);
            }
        }
    }
}
