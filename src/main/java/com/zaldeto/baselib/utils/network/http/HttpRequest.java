/*
 * Holds the settings for one HTTP call (URL, GET or POST, headers, query params, a body of one of
 * three kinds, timeout, retry count, cache flags, a response listener and a policy) as a plain
 * mutable bean. Several setters replace out-of-range input with a default instead of rejecting it.
 * The URL constructor can rewrite the URL through UrlHelper when the release-mode flags are set,
 * and equals with hashCode let two requests for the same URL, method, headers and body be treated
 * as duplicates.
 */
package com.zaldeto.baselib.utils.network.http;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.baselib.utils.network.RequestPolicy;
import com.zaldeto.baselib.utils.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	public static final int BODY_TYPE_STRING = 0;
	public static final int BODY_TYPE_MAP = 1;
	public static final int BODY_TYPE_BYTES = 2;
	
	//low, normal, high, urgent, immediate
	public static final int PRIORITY_LOW = 1;
	public static final int PRIORITY_NORMAL = 2;
	public static final int PRIORITY_HIGH = 3;
	public static final int PRIORITY_URGENT = 4;
	public static final int PRIORITY_IMMEDIATE = 5;
	
	/**
	 * Counted as 60 per minute, so THREE_MINUTES is 180 and THIRTY_MINUTES is 1800.
	 */
	public static final long ONE_MINUTE = 60;
	public static final long THREE_MINUTES = 3 * ONE_MINUTE;
	public static final long TEN_MINUTES = 10 * ONE_MINUTE;
	public static final long THIRTY_MINUTES = 30 * ONE_MINUTE;

	private int method = METHOD_POST;
	private String url;
	private Map<String, String> headers;
	private Map<String, String> params;
	private int bodyType = BODY_TYPE_STRING;
	/**
	 * Its runtime class must match bodyType (String, Map<String, String> or byte[]), because
	 * equals casts the body by that type.
	 */
	private Object body;//String, Map<String, String> or byte[]
	private int timeout = 10 * 1000;//unit:millisecond 请求超时时间(单位毫秒)
	private boolean useCache = false;//true : data from cache
	private int attempts = 0;
	private int maxRetries = 3;
	private boolean enabled = true;
	private HttpResponseListener listener;
	private RequestPolicy policy;

	private long timestamp;
	private boolean cacheValid = false;
	private boolean forceRefresh = false;
	private long cacheExpiry = 0;//失效时间

	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setCacheOptions(boolean cacheValid, long cacheExpiry) {
		this.cacheValid = cacheValid;
		this.cacheExpiry = cacheExpiry;
	}
	public void setForceRefresh(boolean force) {
		this.forceRefresh = force;
	}
	public boolean getCacheValid() {
		return cacheValid;
	}
	public boolean getForceRefresh() {
		return forceRefresh;
	}
	public long getCacheExpiry() {
		return cacheExpiry;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int Method) {
		// Any value other than METHOD_GET or METHOD_POST, e.g. 7, becomes METHOD_POST.
		this.method = (Method == METHOD_GET || Method == METHOD_POST) ? Method : METHOD_POST;
	}
	public int getBodyType() {
		return bodyType;
	}
	public void setBodyType(int BodyType) {
		// Values outside 0..2 revert to BODY_TYPE_STRING; the stored body is not adjusted to
		// match.
		this.bodyType = (BodyType < BODY_TYPE_STRING || BodyType > BODY_TYPE_BYTES) ? BODY_TYPE_STRING : BodyType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String Url) {
		this.url = Url;
	}
	public Map<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public Object getBody() {
		return body;
	}
	public void setBody(Object Body) {
		this.body = Body;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		// Only negatives are replaced (by 10000 ms); zero is stored as given.
		this.timeout = (timeout < 0) ? 10 * 1000 : timeout;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean getUseCache() {
		return useCache;
	}
	public void setUseCache(boolean UseCache) {
		this.useCache = UseCache;
	}
	public int getAttempts() {
		return attempts;
	}
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	public int getMaxRetries() {
		return maxRetries;
	}
	public void setMaxRetries(int MaxRetries) {
		// Accepts 1 to 5; anything else, e.g. 0 or 6, becomes 3.
		this.maxRetries = (MaxRetries < 1 || MaxRetries > 5) ? 3 : MaxRetries;
	}
	public void setListener(HttpResponseListener listener) {
		this.listener = listener;
	}
	public HttpResponseListener getListener() {
		return listener;
	}
	public RequestPolicy getPolicy() {
		return policy;
	}
	public void setPolicy(RequestPolicy policy) {
		this.policy = policy;
	}
	public HttpRequest() {}
	public HttpRequest(String URL) {
		this.url = URL;
		// Only when debugEnabled is off and verboseEnabled is on: an empty params map is created
		// first so processUrl gets a non-null map, and the URL is replaced by its result.
		if(!Flags.debugEnabled && Flags.verboseEnabled) {
			if(null == this.params) {
				this.params = new HashMap<String, String>();
			}
			this.url = UrlHelper.processUrl(this.url, this.params);
		}
	}
	//防止冲突(判重)
	@Override
	public int hashCode() {
		// Uses the URL alone; requests differing only in method, headers or body collide on the
		// hash and are told apart by equals. Null and empty URLs both give 0.
		return TextUtils.isEmpty(getUrl()) ? 0 : getUrl().hashCode();
	}
	/**
	 * 比较地址、请求方式、请求头以及请求体是否相同
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != this.getClass()) {
			return false;
		} else {
			// Params, timeout, retry, cache, listener and policy settings are not compared, so
			// requests differing only there are equal.
			HttpRequest other = (HttpRequest) obj;
			if (!CompareUtils.stringsEqual(this.getUrl(),
					other.getUrl())) {
				return false;
			}
			if (!(this.getMethod() == other.getMethod())) {
				return false;
			}
			if (!CompareUtils.mapsEqual(this.getHeaders(),
					other.getHeaders())) {
				return false;
			}
			//body
			boolean equalsBody = false;
			if (this.getBodyType() != other.getBodyType()) {
				return false;
			}
			if (this.getBody() != null && other.getBody() == null) {
				return false;
			}
			if (this.getBody() == null && other.getBody() != null) {
				return false;
			}
			// The two null checks above reject a body present on one side only; past them both
			// bodies are null or both are set.
			if (this.getBody() == null && other.getBody() == null) {
				equalsBody = true;
			} else {
				// Both sides share bodyType at this point, so the cast chosen for this side also
				// fits the other.
				switch (this.getBodyType()) {
				case BODY_TYPE_STRING:
					equalsBody = CompareUtils.stringsEqual(
							(String) this.getBody(),
							(String) other.getBody());
					break;
				case BODY_TYPE_MAP:
					equalsBody = CompareUtils.mapsEqual(
							(Map<String, String>) this
							.getBody(),
							(Map<String, String>) other
							.getBody());
					break;
				case BODY_TYPE_BYTES:
					equalsBody = CompareUtils.bytesEqual(
							(byte[]) this.getBody(),
							(byte[]) other.getBody());
					break;
				}
			}
			if (!equalsBody) {
				return false;
			}
			return true;
		}
	}
}
