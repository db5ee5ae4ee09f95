package com.qihoo.http.mime;

/**
 * Splits only at the first '/': "image/png" gives "image" and "png", "a/b/c" gives "a" and "b/c",
 * and "text" gives "text" with a null subtype.
 */
public abstract class AbstractContentBody implements ContentBody {
	
	private final String mimeType;
    private final String mediaType;
    private final String subType;
    
    public AbstractContentBody(final String mimeType) {
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

	@Override
	public String getSubType() {
		return this.subType;
	}

	@Override
	public String getMediaType() {
		return this.mediaType;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}
	
	
}
