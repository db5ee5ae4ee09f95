package com.qihoo.http.mime;

/**
 * Type, length, charset and transfer encoding describing a piece of content.
 */
public interface ContentDescriptor {
	
	String getMimeType();
	
	String getMediaType();
	
	String getSubType();
	 
	long getContentLength();

	String getCharset();
	
	String getTransferEncoding();
}
