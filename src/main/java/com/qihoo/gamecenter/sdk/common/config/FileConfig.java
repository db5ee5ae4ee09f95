/*
 * Holds a file path, a file type, a key name and a size limit with plain getters and setters; no
 * value is checked.
 */
package com.qihoo.gamecenter.sdk.common.config;

/**
 * 文件的配置
 */
public class FileConfig {

	private String filePath;
	private String fileType;
	private String fileKey;
	/**
	 * Stays 0 when the three-argument constructor is used or nothing is set.
	 */
	private long limitSize;
	
	public FileConfig(String filePath,String fileType,String fileKey){
		// Delegates with a limit of 0.
		this(filePath,fileType,fileKey,0L);
	}
	
	public void setLimitSize(long limitSize) {
		this.limitSize = limitSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}
	
	public long getLimitSize() {
		return limitSize;
	}

	/**
	 * 指定文件路径,文件类型,字段名称,及文件限制大小
	 * @param filePath
	 * @param fileType
	 * @param fileKey
	 * @param limitSize
	 */
	public FileConfig(String filePath, String fileType,String fileKey, long limitSize) {
		super();
		this.filePath = filePath;
		this.fileType = fileType;
		this.fileKey = fileKey;
		this.limitSize = limitSize;
	}

	/**
	 * 获得文件的字段名称
	 */
	public String getFileKey() {
		return fileKey;
	}

	/**
	 * 设置文件路径
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * 设置文件的类型
	 * @param fileType
	 */
	public void setFileType(String fileType){
		this.fileType = fileType;
	}
	/**
	 * 设置文件的字段名称
	 * @param fileKey
	 */
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

}
