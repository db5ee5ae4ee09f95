/*
 * Serialises a list of form parts into a multipart body framed by a boundary. writeBody is the
 * single writer. For each part it emits "--", the boundary and CRLF, then the headers chosen by
 * the mode, a blank line, the content and CRLF. It closes with "--", the boundary, "--" and CRLF.
 * writeTo runs it with content, and getTotalLength runs it without content to count the framing
 * bytes. For boundary "xyz" and one part with a single header H and body "1", the output is
 * "--xyz\r\nH\r\n\r\n1\r\n--xyz--\r\n".
 */
package com.qihoo.http.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class MultipartFormEntity {
    private static final ByteArrayBuffer BOUNDARY_PREFIX;
    private static final ByteArrayBuffer COLON_SPACE;
    private static final ByteArrayBuffer CRLF;
    private final String boundary;
    private final Charset charset;
    private final HttpMultipartMode mode;
    private final List<FormBodyPart> parts;
    private final String subType;

    static {
        // The fixed separators are plain ASCII and are encoded once for all instances.
        Charset charset = MIME.US_ASCII;
        COLON_SPACE = encodeToBytes(charset, ": ");
        CRLF = encodeToBytes(charset, "\r\n");
        BOUNDARY_PREFIX = encodeToBytes(charset, "--");
    }

    private static ByteArrayBuffer encodeToBytes(Charset charset, String text) {
        // Charset.encode replaces characters the charset cannot map, so non-ASCII text does not
        // throw here; the encoded bytes are copied from position to limit of the backing array.
        ByteBuffer encoded = charset.encode(CharBuffer.wrap(text));
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(encoded.remaining());
        byteArrayBuffer.append(encoded.array(), encoded.position(), encoded.remaining());
        return byteArrayBuffer;
    }

    public MultipartFormEntity(String subType, Charset charset, String boundary, HttpMultipartMode httpMultipartMode) {
        if (subType == null) {
            throw new IllegalArgumentException("Multipart subtype may not be null");
        }
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subType = subType;
        // A null charset falls back to US-ASCII, which is then used for the boundary bytes and for
        // browser-compatible headers.
        this.charset = charset == null ? MIME.US_ASCII : charset;
        this.boundary = boundary;
        this.parts = new ArrayList<FormBodyPart>();
        this.mode = httpMultipartMode;
    }

    public MultipartFormEntity(String subType, Charset charset, String boundary) {
        this(subType, charset, boundary, HttpMultipartMode.STRICT);
    }

    public MultipartFormEntity(String subType, String boundary) {
        this(subType, null, boundary);
    }

    public String getBoundary() {
        return this.boundary;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public HttpMultipartMode getMode() {
        return this.mode;
    }

    public List<FormBodyPart> getParts() {
        // Returns the live list, so changes made through it alter what is written.
        return this.parts;
    }

    public String getSubType() {
        return this.subType;
    }

    public void addPart(FormBodyPart formBodyPart) {
        if (formBodyPart == null) {
            return;
        }
        this.parts.add(formBodyPart);
    }

    private void writeBody(HttpMultipartMode httpMultipartMode, OutputStream outputStream, boolean writeContent) throws IOException {
        ByteArrayBuffer boundaryBytes = encodeToBytes(this.charset, getBoundary());
        for (FormBodyPart formBodyPart : this.parts) {
            writeBuffer(BOUNDARY_PREFIX, outputStream);
            writeBuffer(boundaryBytes, outputStream);
            writeBuffer(CRLF, outputStream);
            HeaderGroup header = formBodyPart.getHeader();
            switch (httpMultipartMode) {
                // STRICT writes every header in insertion order, encoded as US-ASCII.
                case STRICT:
                    for (MinimalField field : header) {
                        writeField(field, outputStream);
                    }
                    break;
                // BROWSER_COMPATIBLE writes only Content-Disposition, plus Content-Type when the
                // body has a file name, in the entity charset so that non-ASCII names survive.
                case BROWSER_COMPATIBLE:
                    writeFieldWithCharset(header.getFirstField("Content-Disposition"), this.charset, outputStream);
                    if (formBodyPart.getBody().getFilename() != null) {
                        writeFieldWithCharset(header.getFirstField("Content-Type"), this.charset, outputStream);
                    }
                    break;
                default:
                    break;
            }
            // This CRLF ends the header block with a blank line. The CRLF after the content is
            // written even when writeContent is false, which keeps the measured framing equal to
            // the real output.
            ByteArrayBuffer byteArrayBuffer = CRLF;
            writeBuffer(byteArrayBuffer, outputStream);
            if (writeContent) {
                formBodyPart.getBody().writeTo(outputStream);
            }
            writeBuffer(byteArrayBuffer, outputStream);
        }
        ByteArrayBuffer byteArrayBuffer2 = BOUNDARY_PREFIX;
        writeBuffer(byteArrayBuffer2, outputStream);
        writeBuffer(boundaryBytes, outputStream);
        writeBuffer(byteArrayBuffer2, outputStream);
        writeBuffer(CRLF, outputStream);
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        writeBody(this.mode, outputStream, true);
    }

    /**
     * Returns -1 when any part reports a negative content length or measuring fails; otherwise
     * returns the sum of content lengths plus framing bytes. Example: contents of 3 and 5 bytes
     * with 120 framing bytes give 128.
     */
    public long getTotalLength() {
        Iterator<FormBodyPart> partIterator = this.parts.iterator();
        long total = 0;
        while (partIterator.hasNext()) {
            long contentLength = partIterator.next().getBody().getContentLength();
            if (contentLength < 0) {
                return -1L;
            }
            total += contentLength;
        }
        // Measure the headers and boundaries by writing them without the part contents
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            writeBody(this.mode, byteArrayOutputStream, false);
            return total + byteArrayOutputStream.toByteArray().length;
        } catch (IOException e) {
            return -1L;
        }
    }

    private static void writeBuffer(ByteArrayBuffer byteArrayBuffer, OutputStream outputStream) throws IOException {
        outputStream.write(byteArrayBuffer.buffer(), 0, byteArrayBuffer.length());
    }

    private static void writeStringWithCharset(String text, Charset charset, OutputStream outputStream) throws IOException {
        writeBuffer(encodeToBytes(charset, text), outputStream);
    }

    private static void writeAsciiString(String text, OutputStream outputStream) throws IOException {
        writeBuffer(encodeToBytes(MIME.US_ASCII, text), outputStream);
    }

    /**
     * Header name and value are forced through US-ASCII, as STRICT mode uses.
     */
    private static void writeField(MinimalField minimalField, OutputStream outputStream) throws IOException {
        writeAsciiString(minimalField.getName(), outputStream);
        writeBuffer(COLON_SPACE, outputStream);
        writeAsciiString(minimalField.getValue(), outputStream);
        writeBuffer(CRLF, outputStream);
    }

    /**
     * Same layout as writeField, but the name and value use the given charset.
     */
    private static void writeFieldWithCharset(MinimalField minimalField, Charset charset, OutputStream outputStream) throws IOException {
        writeStringWithCharset(minimalField.getName(), charset, outputStream);
        writeBuffer(COLON_SPACE, outputStream);
        writeStringWithCharset(minimalField.getValue(), charset, outputStream);
        writeBuffer(CRLF, outputStream);
    }
}
