package com.qihoo.http.multipart;

import com.qihoo.http.mime.ContentBody;

/**
 * One form-data part: its name, its content and the headers (disposition, type, transfer
 * encoding) derived from that content.
 */
public class FormBodyPart {
    private final String name;
    private final HeaderGroup header;
    private final ContentBody body;

    public FormBodyPart(final String name, final ContentBody body) {
        if (name == null || body == null) {
            throw new IllegalArgumentException("name and body may not be null");
        }
        this.name = name;
        this.body = body;
        this.header = new HeaderGroup();
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
        if (body.getFilename() != null) {
            disposition.append("; filename=\"").append(body.getFilename()).append('"');
        }
        this.header.addField(new MinimalField(MIME.CONTENT_DISPOSITION, disposition.toString()));
        StringBuilder type = new StringBuilder(body.getMimeType());
        if (body.getCharset() != null) {
            type.append("; charset=").append(body.getCharset());
        }
        this.header.addField(new MinimalField(MIME.CONTENT_TYPE, type.toString()));
        this.header.addField(new MinimalField(MIME.CONTENT_TRANSFER_ENCODING, body.getTransferEncoding()));
    }

    public String getName() {
        return this.name;
    }

    public HeaderGroup getHeader() {
        return this.header;
    }

    public ContentBody getBody() {
        return this.body;
    }
}
