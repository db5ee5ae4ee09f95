package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Multipart form-data entity which writes its params and files to the output stream used by the http client.
 */
class HttpMultipartEntity implements HttpEntity {

    /** Logger TAG */
    private static final String LOG_TAG = "HttpMultipartEntity";

    /** Content type of octet streams */
    static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    /** CRLF*/
    private static final byte[] CRLF = "\r\n".getBytes();

    /** Content-Transfer-Encoding 8bit */
    private static final byte[] CONTENT_TRANSFER_ENCODING_8BIT = "Content-Transfer-Encoding: 8bit\r\n".getBytes();

    /** stream to save the bytes no file content which write to httpentity */
    private ByteArrayOutputStream buffer;

    /** File params written after the buffered params */
    private List<FileParam> fileParams;

    /** Progress Handler */
    private ResponseCallback progressHandler;

    /** Bytes written */
    private int bytesWritten;

    /** The byte size that httpclient need to transfer to server */
    private int contentLength;

    /** The multipart boundary */
    private String boundary;

    /** The delimiter between params */
    private byte[] boundaryDelimiter;

    /** The delimiter at the end of the form */
    private byte[] closingDelimiter;

    /**
     * Default Empty Constructor
     *
     * @param handler
     *            The callback functions for reporting progress on the upload
     */
    HttpMultipartEntity(ResponseCallback handler) {
        buffer = new ByteArrayOutputStream();
        fileParams = new ArrayList<FileParam>();
        // A random boundary makes a clash with part content unlikely. It is fixed for the entity's
        // life, so retries reuse it.
        boundary = UUID.randomUUID().toString();
        // The part delimiter is 40 bytes ("--" + 36-char UUID + CRLF), and the closing one is 42
        // bytes.
        boundaryDelimiter = ("--" + boundary + "\r\n").getBytes();
        closingDelimiter = ("--" + boundary + "--\r\n").getBytes();
        progressHandler = handler;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(toString().getBytes());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public long getContentLength() {
        // The length is the buffered params, plus each file part (header + file + CRLF), plus the
        // closing delimiter. For example, 120 buffered bytes and one 1000-byte file with a
        // 150-byte header give 120 + 1152 + 42 = 1314.
        long size = buffer.size();
        for (FileParam param : fileParams) {
            long contributedFileLength = param.getLength();
            if (contributedFileLength < 0) {
                Logger.log(LOG_TAG, "get FileParam length failed.");
                return -1;
            }
            size += contributedFileLength;
        }
        size += closingDelimiter.length;
        return size;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        // Params are buffered and files are reopened on each write, so the body can be written
        // again, for example on a retry.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Reset so a rewrite reports progress from zero against a freshly computed total.
        bytesWritten = 0;
        contentLength = (int) getContentLength();
        // Buffered params, including stream params, are always written before every file part,
        // whatever order they were added in.
        buffer.writeTo(outstream);
        // The whole buffer is reported as one progress step.
        reportProgress(buffer.size());
        for (FileParam param : fileParams) {
            param.writeTo(outstream);
        }
        outstream.write(closingDelimiter);
        reportProgress(closingDelimiter.length);
    }

    @Override
    public void consumeContent() throws IOException {
        // No need to do
    }

    /**
     * method to create from the header for a parameter
     *
     * @param contentType
     *            The content type of the parameter
     *
     * @return createContentTypeHeader bytes
     */
    private byte[] createContentTypeHeader(final String contentType) {
        return ("Content-Type: " + contentType + "\r\n").getBytes();
    }

    /**
     * method to create from the file header and fill it with a file
     *
     * @param key
     *            The field name
     * @param fileName
     *            The file name
     * @return createFileDisposition bytes
     */
    private byte[] createFileDisposition(final String key, final String fileName) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes();
    }

    /**
     * method to create a from part
     *
     * @param key
     *            The field name
     * @return createFormDisposition bytes
     */
    private byte[] createFormDisposition(final String key) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes();
    }

    /**
     * Adds a field part
     *
     * @param key
     *            The field name
     * @param value
     *            The fkeield value
     */
    void addParam(final String key, final String value) {
        addParam(key, value, "text/plain; charset=UTF-8");
    }

    /**
     * Adds a field part
     *
     * @param key
     *            The field name
     * @param value
     *            The field value
     * @param contentType
     *            The content type
     */
    void addParam(final String key, final String value, final String contentType) {
        try {
            // Part layout: delimiter, disposition, content type, a blank line, the value, then
            // CRLF.
            buffer.write(boundaryDelimiter);
            buffer.write(createFormDisposition(key));
            buffer.write(createContentTypeHeader(contentType));
            buffer.write(CRLF);
            buffer.write(value.getBytes());
            buffer.write(CRLF);
        }
        catch (final IOException e) {
            Logger.log(LOG_TAG, "addParam to RequestParamBufferStream exception", e);
         // should never happen
        }
    }

    /**
     * Adds a file part
     *
     * @param key
     *            The field name
     * @param file
     *            The file value
     * @param description
     *            The file name
     * @param contentType
     *            The content type
     */
    void addFileParam(final String key, File file, String description, String contentType) {
        // Only the File is kept. Its length and content are read at write time, so changes made
        // after adding are sent.
        fileParams.add(new FileParam(key, file, description, contentType));
    }

    /**
     * Adds a file part from a stream
     *
     * @param key
     *            the input field
     * @param fileName
     *            the filename
     * @param stream
     *            the file stream to append
     * @param type
     *            {@link #CONTENT_TYPE_OCTET_STREAM}
     * @throws IOException
     */
    void addStreamParam(String key, String fileName, InputStream stream, String type) throws IOException {
        // The stream is read fully into memory now and closed, so later writes do not depend on
        // it.
        buffer.write(boundaryDelimiter);
        buffer.write(createFileDisposition(key, fileName));
        buffer.write(createContentTypeHeader(type));
        buffer.write(CONTENT_TRANSFER_ENCODING_8BIT);
        buffer.write(CRLF);

        byte[] tmp = new byte[4096];
        int l = 0;
        try {
            while ((l = stream.read(tmp)) != -1) {
                buffer.write(tmp, 0, l);
            }
            buffer.write(CRLF);
            buffer.flush();
        }
        finally {
            try {
                stream.close();
            }
            catch (IOException e) {
                Logger.log(LOG_TAG, "Cannot close input stream", e);
            }
        }
    }

    private void reportProgress(int transferred) {
        // Cumulative: each call adds to the running total sent to the handler.
        bytesWritten += transferred;
        if (progressHandler != null) {
            progressHandler.sendRequestProgressMessage(bytesWritten, contentLength);
        }
    }

    /**
     * A file which has become part of a multipart
     *
     *
     */
    private class FileParam {

        /**
         * the file which prepare to upload
         */
        private File file;

        /**
         * The bytes of form description info, which are written before the bytes of {@link #file}
         */
        private byte[] headerBytes;

        /**
         * Constructor , to set the {@link FileParam#headerBytes} and {@link FileParam#file}.
         *
         * @param key
         *            The field name of the binary
         * @param file
         *            The {@link File} to be appended
         * @param description
         *            The fileName for the {@link File}
         * @param contentType
         *            value of the Content-Type header
         */
        public FileParam(String key, File file, String description, String contentType) {
            this.headerBytes = createHeader(key, description, contentType);
            this.file = file;
        }

        /**
         * Method to create from the bytes of form description info.
         *
         * @return createFileDisposition bytes
         */
        private byte[] createHeader(String key, String filename, String contentType) {
            ByteArrayOutputStream headerOutputStream = new ByteArrayOutputStream();
            try {
                headerOutputStream.write(boundaryDelimiter);
                headerOutputStream.write(createFileDisposition(key, filename));
                headerOutputStream.write(createContentTypeHeader(contentType));
                headerOutputStream.write(CONTENT_TRANSFER_ENCODING_8BIT);
                headerOutputStream.write(CRLF);
            }
            catch (IOException e) {
                Logger.log(LOG_TAG, "FileParam createHeader to RequestParamBufferStream exception", e);
            }
            return headerOutputStream.toByteArray();
        }

        /**
         * Get the bytes size.
         *
         * @return The length of this file
         */
        public long getLength() {
            // File.length() is 0 for a missing file, which gives just the header plus 2 bytes.
            // Opening that file in writeTo then throws.
            long contentLength = file.length();
            contentLength += CRLF.length;
            return headerBytes.length + contentLength;
        }

        /**
         * Append the binary data of the file to the HTTPStream which will be submitted to server
         *
         * @param outstream
         *            The http stream to send this file to
         * @throws java.io.IOException
         */
        public void writeTo(OutputStream outstream) throws IOException {
            outstream.write(headerBytes);
            reportProgress(headerBytes.length);

            // Opened anew on every writeTo, so each attempt sends the file from the start.
            FileInputStream inputStream = new FileInputStream(file);
            try {
                byte[] tmp = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(tmp)) != -1) {
                    outstream.write(tmp, 0, bytesRead);
                    HttpMultipartEntity.this.reportProgress(bytesRead);
                }
                outstream.write(CRLF);
                HttpMultipartEntity.this.reportProgress(CRLF.length);

                outstream.flush();
            }
            finally {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    Logger.log(LOG_TAG, "Cannot close input stream", e);
                }
            }
        }
    }

}
