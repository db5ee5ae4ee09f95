package com.qihoo.http.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content that can write its own bytes to a stream.
 */
public interface ContentBody extends ContentDescriptor {

	void writeTo(OutputStream out) throws IOException;
	
	String getFilename();
}
