/*
 * Static stream helpers built on two copy loops, one for bytes and one for chars, each reading
 * 4096 elements at a time until read returns -1. The int-returning copy variants report -1 once
 * the count exceeds Integer.MAX_VALUE, though every byte is still written. Byte-to-char
 * conversions use the platform default charset unless an encoding is given, and a null encoding
 * falls back to that default. Apart from copyToFile, no method closes the streams it is given; the
 * closeQuietly overloads close a possibly null resource and swallow IOException.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class IoUtil {
    private static final int BUFFER_SIZE = 4096;

    private IoUtil() {
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The -1 overflow result of copy is not needed here because the buffer already holds every
        // byte.
        copy(input, baos);
        return baos.toByteArray();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Example: copying 3,000,000,000 bytes exceeds 2147483647, so the caller gets -1 although
        // the full data was written.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                break;
            }
            output.write(buffer, 0, n);
            count += (long) n;
        }
        return count;
    }

    public static void copyToFile(InputStream source, File destination) throws IOException {
        try {
            // Opened inside the outer try so the source stream is closed even if opening the
            // destination fails.
            FileOutputStream output = FileUtil.openOutputStream(destination);

            try {
                copy(source, output);
            } finally {
                // The output is closed before the source, and close errors on either are
                // swallowed.
                closeQuietly(output);
            }
        } finally {
            closeQuietly(source);
        }
    }

    public static void copy(InputStream input, Writer output) throws IOException {
        // The cast picks the Reader overload; the stream is decoded with the platform default
        // charset.
        copy((Reader) (new InputStreamReader(input)), output);
    }

    public static void copy(InputStream input, Writer output, String encoding) throws IOException {
        if (encoding == null) {
            copy(input, output);
        } else {
            copy((Reader) (new InputStreamReader(input, encoding)), output);
        }

    }

    public static int copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        if (count > 2147483647L) {
            return -1;
        } else {
            return (int) count;
        }
    }

    public static long copyLarge(Reader input, Writer output) throws IOException {
        char[] buffer = new char[4096];
        long count = 0;
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                break;
            }
            output.write(buffer, 0, n);
            count += (long) n;
        }
        return count;
    }

    public static String toString(InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }

    public static String toString(InputStream input, String encoding) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, (Writer) sw, encoding);
        return sw.toString();
    }

    public static void write(String data, OutputStream output) throws IOException {
        if (data != null) {
            // getBytes() uses the platform default charset; a null string writes nothing.
            output.write(data.getBytes());
        }

    }

    public static void write(byte[] data, OutputStream output) throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    public static void write(String data, OutputStream output, String encoding) throws IOException {
        if (data != null) {
            if (encoding == null) {
                write(data, output);
            } else {
                output.write(data.getBytes(encoding));
            }
        }
    }

    public static List<String> readLines(InputStream input) throws IOException {
        InputStreamReader reader = new InputStreamReader(input);
        return readLines(reader);
    }

    public static List<String> readLines(InputStream input, String encoding) throws IOException {
        if (encoding == null) {
            return readLines(input);
        } else {
            InputStreamReader reader = new InputStreamReader(input, encoding);
            return readLines(reader);
        }
    }

    public static List<String> readLines(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        List<String> list = new ArrayList<>();

        // readLine strips line terminators, so the list holds line contents only; the reader is
        // not closed.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            list.add(line);
        }
        return list;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeQuietly(Writer output) {
        closeQuietly((Closeable) output);
    }

    public static void closeQuietly(Reader input) {
        closeQuietly((Closeable) input);
    }

    /**
     * A separate overload for sockets; any IOException from close is swallowed as in the others.
     */
    public static void closeQuietly(Socket sock) {
        try {
            if (sock != null) {
                sock.close();
            }
        } catch (IOException io) {
        }
    }

    public static void closeQuietly(InputStream input) {
        closeQuietly((Closeable) input);
    }

    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }
}
