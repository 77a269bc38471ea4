// Replacement for xUtils' RequestParams: only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Headers and body of one request. With at least one file part the body is sent as
 * multipart/form-data; otherwise the body entity (if any) is sent as it is.
 */
public class RequestParams {

    private final List<Header> headers = new ArrayList<Header>();
    private final List<FilePart> fileParts = new ArrayList<FilePart>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /**
     * Adds a file part named key with filename fileName; length is the number of bytes read from
     * the stream.
     */
    public void addBodyParameter(String key, InputStream stream, long length, String fileName) {
        fileParts.add(new FilePart(key, stream, length, fileName));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<Header> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    public List<FilePart> getFileParts() {
        return Collections.unmodifiableList(fileParts);
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }

    /**
     * One multipart file part.
     */
    public static final class FilePart {
        private final String name;
        private final InputStream stream;
        private final long length;
        private final String fileName;

        FilePart(String name, InputStream stream, long length, String fileName) {
            this.name = name;
            this.stream = stream;
            this.length = length;
            this.fileName = fileName;
        }

        public String getName() {
            return name;
        }

        public InputStream getStream() {
            return stream;
        }

        public long getLength() {
            return length;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
