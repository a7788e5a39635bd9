package com.solvolia.twooranges.expert.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for JSONClient: the full URL, its parameters in insertion order, and the flags that
 * choose GET or POST, the cache and the two multipart upload paths.
 */
public class JSONRequest {
	/** Full URL of the request. */
	private String method;
	/** Parameters in insertion order; values are Strings. Never null. */
	private Map<String, Object> m_parameters;
	/**
	 * All flags start false, so a request is a non-cached GET unless set otherwise.
	 */
	private boolean m_isPost;
	private boolean m_isCache;
	/** Multipart avatar upload of fileMap. */
	private boolean m_isUpload;
	/** Multipart image or voice message upload of fileMap. */
	private boolean m_isImgMsgUpload;
	/** Files to upload, as local paths. */
	private Map<String, String> fileMap;

	/**
	 * @param method the full URL
	 * @param isCache whether the response is cached and served from the cache first
	 * @param parameters initial parameters, copied in order; may be null
	 */
	public JSONRequest(String method, boolean isCache, Map<String, Object> parameters) {
		this.method = method;
		this.m_isCache = isCache;
		// LinkedHashMap keeps insertion order. The caller's map is copied, so later changes to it
		// do not reach this request.
		this.m_parameters = new LinkedHashMap<String, Object>();
		if (parameters != null)
			m_parameters.putAll(parameters);
	}

	public String getMethod() {
		return method;
	}

	public Map<String, Object> getM_parameters() {
		return m_parameters;
	}

	/**
	 * Adds a parameter; a null value adds nothing.
	 */
	public void addParameter(String key, String value) {
		// Putting an existing key replaces its value but keeps its original position in the order.
		if (value != null)
			m_parameters.put(key, value);
	}

	public boolean isM_isPost() {
		return m_isPost;
	}

	public void setIsPost(boolean isPost) {
		this.m_isPost = isPost;
	}

	public boolean isM_isCache() {
		return m_isCache;
	}

	public boolean isM_isUpload() {
		return m_isUpload;
	}

	public void setIsUpload(boolean isUpload) {
		this.m_isUpload = isUpload;
	}

	public boolean isM_isImgMsgUpload() {
		return m_isImgMsgUpload;
	}

	public void setM_isImgMsgUpload(boolean isImgMsgUpload) {
		this.m_isImgMsgUpload = isImgMsgUpload;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}

	/**
	 * Stored as given, not copied; it stays null until set.
	 */
	public void setFileMap(Map<String, String> fileMap) {
		this.fileMap = fileMap;
	}
}
