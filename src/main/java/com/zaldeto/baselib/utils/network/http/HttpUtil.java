/*
 * Sends form-encoded HTTP GET and POST requests through OkHttp and returns the response body, as
 * text or as Base64, in a map under the result key. The public post and get overloads fill in
 * defaults and funnel into postFormConnect or getConnect. Those two add the signed common
 * parameters from AppInfo, build the final URL with appendParams and call handleConnection.
 * handleConnection calls connect, which builds a fresh client and runs the request, then decodes
 * the body, throws HttpException for non-success codes and closes the response. For HTTPS, servers
 * are checked against a key store holding only the two embedded PEM certificates and a fixed
 * host-name list, and downloadFile reuses connect to hand the raw body stream to a
 * DownloadCallback.
 */
package com.zaldeto.baselib.utils.network.http;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import com.zaldeto.baselib.app.AppInfo;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.network.http.callback.DownloadCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every member is static and each request builds its own client, so calls share only the constants
 * and the values read from AppInfo.
 */
public class HttpUtil {

	/**
	 * Used for both the connect and the read timeout, and put in place by connect whenever a
	 * caller passes zero or a negative timeout.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 10000;
	/**
	 * Key under which handleConnection stores the decoded or Base64 body in the returned map; the
	 * String-returning overloads read it back from there.
	 */
	public static final String RESULT_KEY = "result";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	public static final String CHARSET_UTF8 = "UTF-8";
	private static final String TAG = "HttpUtils";
	/**
	 * Matched as a substring of the Content-Encoding header, so any value containing gzip, such as
	 * a list of encodings, turns on decompression.
	 */
	private static final String ENCODING_GZIP = "gzip";
	private static final boolean DEBUG = false;

	/**
	 * Post 请求——内容为表单数据,不带参数拼接
	 *
	 * @param url     请求地址
	 * @param headers HTTP HEADER参数
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postForm(String url, Map<String, String> headers) throws Exception {

		// The empty body makes postBodyForResponse skip parsing, so the form sent carries only the
		// common parameters that postFormConnect adds, and no query parameters are appended.
		return postBodyWithHeaders(url, "", null, headers);
	}

	/**
	 * Post 请求——内容为json或者XML
	 *
	 * @param url        请求地址
	 * @param postString post body内容
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postBody(String url, String postString) throws Exception {

		// The body is not sent raw: postBodyForResponse parses it into a key-value map with
		// JsonUtils.parseStringMap, and those pairs go out as form fields.
		return postBodyWithHeaders(url, postString, null, null);
	}

	/**
	 * Post 请求——内容为json或者XML
	 *
	 * @param url    请求地址
	 * @param body   post body内容
	 * @param params 请求参数
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postBodyWithHeaders(String url, String body, Map<String, String> params,
			Map<String, String> headers) throws Exception {

		// Here params become query-string pairs appended to the URL, while body supplies the form
		// fields.
		return postBodyWithTimeout(url, body, params, headers, DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Post 请求——内容为表单数据
	 *
	 * @param url    请求地址
	 * @param params 请求参数
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postFormWithHeaders(String url, Map<String, String> params,
			Map<String, String> queryParams, Map<String, String> headers) throws Exception {

		// params end up as the form content and queryParams as the URL query, with the default
		// timeout.
		return postFormWithTimeout(url, params, queryParams, headers, DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Post 请求——内容为表单数据
	 *
	 * @param url        请求地址
	 * @param params     请求参数
	 * @param time       网络请求 超时时间
	 * @param queryParam url后面的请求参数
	 * @param headers
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postFormWithTimeout(String url, Map<String, String> params,
			Map<String, String> queryParam, Map<String, String> headers, int time) throws Exception {
		// params are first flattened by buildQueryString into key=value pairs joined by '&' with
		// encoded values, and that string is passed on as the body. A null or empty params gives a
		// null string, so the form then holds only the common parameters.
		String result = postBodyWithTimeout(url, buildQueryString(params, CHARSET_UTF8, true),
				queryParam, headers, time);
		return result;
	}

	/**
	 * Post 请求——内容为json或者XML
	 *
	 * @param url        请求地址
	 * @param body       post body内容
	 * @param time       网络请求 超时时间
	 * @param queryParam url后面的请求参数
	 * @param headers
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String postBodyWithTimeout(String url, String body,
			Map<String, String> queryParam, Map<String, String> headers, int time) throws Exception {
		// outputBase64 is false, so the body is decoded as text using the charset taken from the
		// response's Content-Type.
		Map<String, String> response = postBodyForResponse(url, body, queryParam, headers, time,
				false);
		// null comes back only when postFormConnect skipped the request for an empty url; other
		// failures surface as exceptions.
		return response != null ? response.get(RESULT_KEY) : null;
	}

	/**
	 * Returns the whole result map, so callers can choose Base64 output; a null or empty body
	 * means no form fields of the caller's own.
	 */
	public static Map<String, String> postBodyForResponse(String url, String body,
			Map<String, String> queryParam, Map<String, String> headers, int time,
			boolean outputBase64) throws Exception {
		Map<String, String> postParams = null;
		if (!TextUtils.isEmpty(body)) {
			postParams = JsonUtils.parseStringMap(body);
		}
		return postFormConnect(url, postParams, queryParam, headers, time, outputBase64);
	}

	public static Map<String, String> postBytesForResponse(String url, byte[] body,
			Map<String, String> queryParam, Map<String, String> headers, int time,
			boolean outputBase64) throws Exception {
		Map<String, String> postParams = null;
		if (body != null) {
			// new String(body) decodes the bytes with the platform default charset before parsing;
			// a null array skips parsing altogether.
			postParams = JsonUtils.parseStringMap(new String(body));
		}
		return postFormConnect(url, postParams, queryParam, headers, time, outputBase64);
	}

	/**
	 * post请求
	 *
	 * @param url
	 * @param postParams
	 * @param time
	 * @param headers
	 * @param outputBase64
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> postFormConnect(String url, Map<String, String> postParams,
			Map<String, String> queryParam, Map<String, String> headers, int time,
			boolean outputBase64) throws Exception {

		Map<String, String> response = null;
		String requestUrl;
		// An empty or null url is only logged, and null is returned without any network call.
		if (TextUtils.isEmpty(url)) {
			DebugLog.error(TAG, "doPostConnect error: url is null");
		} else {
			if (queryParam != null && queryParam.size() > 0) {
				// appendParams returns null if the URL cannot be parsed; that null reaches
				// connect, which returns no response, and handleConnection then throws an
				// IOException.
				requestUrl = appendParams(url, queryParam, true);
			} else {
				requestUrl = url;
			}
			DebugLog.info(TAG, "doPost:" + requestUrl);
			if (postParams != null && postParams.size() > 0) {
				DebugLog.info(TAG, "url:" + requestUrl + "#doPost - postParams:" + postParams
						.toString());
			}
			//添加公共参数
			if (postParams == null) {
				// addCommonParams writes into the map it receives, so a real map is needed here
				// for the common entries and the sign to reach the request.
				postParams = new HashMap<String, String>();
			}
			// When the caller passed a map, it is mutated here and afterwards also contains the
			// common entries and sign.
			addCommonParams(postParams);
			// postParams travel in the request body, while queryParam is already part of
			// requestUrl.
			response = handleConnection(requestUrl, METHOD_POST, postParams, headers, time,
					outputBase64);
		}
		return response;
	}

	/**
	 * Get请求不带参数
	 *
	 * @param url 请求地址
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String get(String url) throws Exception {
		// No caller parameters, but the common signed parameters are still appended by getConnect.
		return getWithParams(url, null);
	}

	/**
	 * Get请求
	 *
	 * @param url       请求地址
	 * @param getParams 请求参数
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String getWithParams(String url, Map<String, String> getParams) throws Exception {
		return getWithHeaders(url, getParams, null);
	}

	/**
	 * Get请求
	 *
	 * @param url       请求地址
	 * @param getParams 请求参数
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String getWithHeaders(String url, Map<String, String> getParams,
			Map<String, String> headers) throws Exception {
		// Uses DEFAULT_TIMEOUT_MS for both connect and read.
		String result = getWithTimeout(url, getParams, headers, DEFAULT_TIMEOUT_MS);
		return result;
	}

	/**
	 * Get请求
	 *
	 * @param url       请求地址
	 * @param getParams 请求参数
	 * @param time      超时时间MS
	 * @return 服务器返回的数据
	 * @throws IOException 请求失败异常
	 */
	public static String getWithTimeout(String url, Map<String, String> getParams,
			Map<String, String> headers, int time) throws Exception {
		// outputBase64 is false, so the text body is returned; null only when the url was empty.
		Map<String, String> response = getForResponse(url, getParams, headers, time, false);
		return response != null ? response.get(RESULT_KEY) : null;
	}

	public static Map<String, String> getForResponse(String url, Map<String, String> getParams,
			Map<String, String> headers, int time, boolean outputBase64)
			throws Exception {
		// withCommonParams is always true on this path, so every public get overload sends the
		// signed common parameters.
		return getConnect(url, getParams, headers, time, outputBase64, true);
	}

	/**
	 * get请求
	 *
	 * @param url
	 * @param getParams
	 * @param headers
	 * @param time
	 * @param outputBase64
	 * @param withCommonParams
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getConnect(String url, Map<String, String> getParams,
			Map<String, String> headers, int time, boolean outputBase64, boolean withCommonParams)
			throws Exception {

		Map<String, String> response = null;
		// An empty url returns null without a request.
		if (!TextUtils.isEmpty(url)) {
			// The sign is computed over getParams as they stand after the common entries are
			// added. appendParams then writes every pair with a non-empty key and value, sign
			// included, into the query string.
			if (withCommonParams) {
				if (getParams == null) {
					getParams = new HashMap<String, String>();
				}
				addCommonParams(getParams);
			}
			String requestUrl;
			// The URL goes out unchanged only when withCommonParams is false and no parameters
			// were given.
			if (getParams != null && getParams.size() > 0) {
				requestUrl = appendParams(url, getParams, true);
			} else {
				requestUrl = url;
			}
			DebugLog.info(TAG, "doGet:" + requestUrl);
			// GET carries no body, so null is passed for the form parameters.
			response = handleConnection(requestUrl, METHOD_GET, null, headers, time, outputBase64);
		}
		return response;
	}


	/**
	 * 请求和处理返回的数据
	 *
	 * @param urlStr     接口地址
	 * @param method     POST 或 GET
	 * @param postParams POST方法时的请求参数
	 * @param time       超时时间
	 * @return 服务器端返回的字符串数据
	 * @throws IOException
	 */
	private static Map<String, String> handleConnection(String urlStr, String method,
			Map<String, String> postParams, Map<String, String> headers, int time,
			boolean outputBase64) throws Exception {
		// Declared outside the try so the finally block can close it even when decoding or the
		// status check throws.
		Response response = null;
		try {
			Map<String, String> result = new HashMap<String, String>();
			if (postParams != null) {
				DebugLog.info("HttpUtils", "url:" + urlStr + "#handleConnection connect postParams: "
						+ postParams.toString());
				// Logging only: the form fields are rebuilt as a query string to show the
				// equivalent GET URL.
				if (Flags.DEBUG_HTTP) {
					DebugLog.info("HttpUtils", "handleConnection requestUrl: "
							+ appendQueryString(urlStr, buildQueryString(postParams, CHARSET_UTF8, true),
							false));
				}
			}
			response = connect(urlStr, method, postParams, headers, time);
			// connect returns null only for an empty urlStr; this turns that case into an
			// IOException, so the method never returns a null map.
			if (response == null) {
				DebugLog.error(TAG, "url:" + urlStr + "#handleConnection Exception: response is null");
				throw new IOException("handleConnection Exception: response is null");
			}
			DebugLog.info(TAG, "url:" + urlStr + "#handleConnection responseCode: " + response.code());

			InputStream inputStream;

			// Gzip decoding is applied only to successful responses; error bodies are read as
			// received, without MultiMemberGzipInputStream.
			if (response.isSuccessful()) {
				String contentEncoding = response.header("Content-Encoding");
				// 采用Gzip压缩传输
				if (contentEncoding != null && contentEncoding.contains(ENCODING_GZIP)) {
					inputStream = new MultiMemberGzipInputStream(response.body().byteStream());
				} else {
					inputStream = response.body().byteStream();
				}
			} else {
				inputStream = response.body().byteStream();
			}
			// Text mode: parseCharset falls back to UTF-8 when Content-Type is missing or has no
			// charset, e.g. "application/json; charset=GBK" decodes as GBK while
			// "application/json" decodes as UTF-8.
			if (!outputBase64) {
				MediaType contentType = response.body().contentType();
				String contentTypeStr = null;
				if (contentType != null) {
					contentTypeStr = contentType.toString();
				}
				String charset = parseCharset(contentTypeStr);
				// readString swallows read errors and returns null, so the result entry can hold
				// null instead of an exception being raised.
				String resultConnect = readString(inputStream, charset);
				result.put(RESULT_KEY, resultConnect);

				DebugLog.info(TAG, "url:" + urlStr + " handleConnection result: " + resultConnect);
			} else {
				// Base64 mode reads the whole body into memory and encodes it with flag value 0.
				String resultConnect = Base64FileUtil.encodeBase64WithFlags(readBytes(inputStream), 0);
				result.put(RESULT_KEY, resultConnect);
				DebugLog.info(TAG, "url:" + urlStr + "#handleConnection result: " + resultConnect);
			}
			// The body is read before this check so the HttpException carries the server's error
			// body, text or Base64, in its result field.
			if (!response.isSuccessful()) {
				HttpException exception = new HttpException(response.code());
				exception.result = result;
				throw exception;
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.error(TAG, "handleConnection IOException:" + e.getMessage());
			throw e;
		} catch (Exception e1) {
			e1.printStackTrace();
			DebugLog.error(TAG, "handleConnection Exception:" + e1.getMessage());
			throw e1;
		} finally {
			// Closing releases the connection; a failure while closing is printed and not
			// propagated, so it cannot replace the result or the original exception.
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Response connect(String urlStr, String method, Map<String, String> postParams,
			Map<String, String> headers, int time)
			throws IOException, GeneralSecurityException {
		// Creates a new OkHttpClient for every call and executes the request synchronously on the
		// calling thread. The open Response is returned and the caller must close it; null is
		// returned only when urlStr is empty.
		Response response = null;
		if (TextUtils.isEmpty(urlStr)) {
			DebugLog.error(TAG, "connect error: urlStr is null");
		} else {
			// Any other method string, including null, since equalsIgnoreCase(null) is false, is
			// replaced by POST.
			if (!METHOD_GET.equalsIgnoreCase(method) && !METHOD_POST.equalsIgnoreCase(method)) {
				DebugLog.error(TAG, "connect error: unknown method");
				method = METHOD_POST;
			}
			try {
				// Zero or negative timeouts become 10000 ms for both connect and read.
				if (time <= 0) {
					time = DEFAULT_TIMEOUT_MS;
				}

				OkHttpClient.Builder builder = new OkHttpClient.Builder()
						.connectTimeout(time, TimeUnit.MILLISECONDS)
						.readTimeout(time, TimeUnit.MILLISECONDS)
						.hostnameVerifier(new HostnameVerifier() {
							@Override
							public boolean verify(String s, SSLSession sslSession) {
								// Replaces OkHttp's default host-name check for TLS connections:
								// the host must end with one of the two listed domain suffixes or
								// equal the listed IP address, otherwise the handshake is
								// rejected.
								if (s.endsWith("reading-app.example") || s.endsWith("novel-site.example")
										|| s.equals("203.0.113.71")) {
									return true;
								}
								return false;
							}
						});

				// The prefix test is case-sensitive; only URLs matching it get the custom key
				// store below.
				if (urlStr.startsWith("https://")) {//如果是HTTPS则要导入证书
					List<InputStream> clist = new ArrayList<>();
					InputStream ca1 = new Buffer()
							.writeUtf8(CERT_PEM_1)
							.inputStream();
					clist.add(ca1);
					InputStream ca2 = new Buffer()
							.writeUtf8(CERT_PEM_2)
							.inputStream();
					clist.add(ca2);
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// load(null) creates an empty key store, so the trusted entries are just the
					// embedded certificates, stored under aliases "0" and "1" in list order.
					keyStore.load(null);
					int index = 0;
					for (InputStream is : clist){
						keyStore.setCertificateEntry(Integer.toString(index),cf.generateCertificate(is));
						index++;
					}

					SSLContext sslContext = SSLContext.getInstance("TLS");

					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance
							(TrustManagerFactory.getDefaultAlgorithm());

					trustManagerFactory.init(keyStore);

					// No key managers are supplied, so the client presents no certificate of its
					// own.
					sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

					// OkHttp needs the X509TrustManager alongside the socket factory; the first
					// manager from the factory is used.
					builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);

				}
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(urlStr);// 设置URL
				// Defaults go in first and putAll lets a caller header with exactly the same key
				// replace one. Keys are case-sensitive here, so a name differing only in case
				// becomes a second header.
				Map<String, String> headerList = new HashMap<>();
				headerList.put("Accept", "*/*");
				headerList.put("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
				headerList.put("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET_UTF8);
				headerList.put("Connection", "Keep-Alive");
				headerList.put("Charset", CHARSET_UTF8);

				if (headers != null && headers.size() > 0) {
					headerList.putAll(headers);
				}
				requestBuilder.headers(Headers.of(headerList));//设置头
				// GET needs nothing more, since Request.Builder defaults to GET.
				if (METHOD_POST.equalsIgnoreCase(method)) {
					// buildFormBody always returns a body, so the else branch is only a log line.
					RequestBody body = buildFormBody(postParams);
					if (body != null) {
						requestBuilder.post(body);
					} else {
						DebugLog.error(TAG, "connect error: post method body is null");
					}
				}
				Request request = requestBuilder.build();
				// execute() blocks until the response headers arrive; the body stays open on the
				// returned Response.
				response = builder.build().newCall(request).execute();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(TAG, "connect error: " + e.getMessage());
				throw e;
			}
		}

		return response;
	}

	private static SSLSocketFactory createSslSocketFactory(List<InputStream> clist){
		// Builds an SSL socket factory from an empty key store filled with one certificate per
		// stream, aliased by position. It returns null for a null or empty list and for any
		// parsing or initialisation failure, and does not close the streams.
		SSLSocketFactory sf = null;
		if(clist==null || clist.size()==0){
			return sf;
		}
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			int index = 0;
			for (InputStream is : clist){
				keyStore.setCertificateEntry(Integer.toString(index),cf.generateCertificate(is));
				index++;
			}

			SSLContext sslContext = SSLContext.getInstance("TLS");

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance
					(TrustManagerFactory.getDefaultAlgorithm());

			trustManagerFactory.init(keyStore);

			sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

			sf = sslContext.getSocketFactory();
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return sf;
	}
	//由证书流构造信任管理器
	private static X509TrustManager loadTrustManager(InputStream in)
			throws GeneralSecurityException {
		// Unlike createSslSocketFactory, one stream may hold several certificates and all are
		// added. An empty stream throws IllegalArgumentException, and a factory that does not
		// yield exactly one X509TrustManager throws IllegalStateException.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Collection<? extends Certificate> trustedCerts = cf.generateCertificates(in);
		if (trustedCerts.isEmpty()) {
			throw new IllegalArgumentException("expected non-empty set of trusted certificates");
		}
		KeyStore keyStore = createKeyStore("password".toCharArray());
		int index = 0;
		for (Certificate certificate : trustedCerts) {
			keyStore.setCertificateEntry(Integer.toString(index++), certificate);
		}
		TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException(
					"Unexpected default trust managers:" + Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}

	/** Returns a new key store instance initialized with the specified password. */
	private static KeyStore createKeyStore(char[] password) throws GeneralSecurityException {
		// load with a null stream creates an empty key store protected by the given password; an
		// IOException from that call is rethrown as AssertionError.
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, password);
			return keyStore;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static RequestBody buildFormBody(Map<String, String> postParams) {
		RequestBody body;
		// A null or empty map still produces a body with a single POST=POST field, so a POST
		// request never goes out without a form body.
		if (postParams == null || postParams.size() == 0) {
			FormBody.Builder builder = new FormBody.Builder();
			body = builder.addEncoded(METHOD_POST, METHOD_POST).build();
		} else {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> entry : postParams.entrySet()) {
				// Values are URL-encoded here and added with addEncoded, so FormBody does not
				// encode them a second time; keys are passed as already encoded. Null or empty
				// values become empty strings through urlEncode.
				builder.addEncoded(entry.getKey(), urlEncode(entry.getValue()));
			}
			body = builder.build();
		}
		return body;
	}

	private static String urlEncode(String value) {
		// Returns an empty string for null or empty input, and also when the encoding call fails.
		String encodeParam = "";
		if (!TextUtils.isEmpty(value)) {
			try {
				encodeParam = URLEncoder.encode(value, CHARSET_UTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodeParam;
	}

	/**
	 * post方法添加一些必带的公共参数
	 *
	 * @param postParams
	 */
	public static void addCommonParams(Map<String, String> postParams) {

		if (postParams == null) {
			postParams = new HashMap<String, String>();
		}
		// Each put overwrites any caller value with the same key; numeric fields are stored as
		// decimal strings through + "".
		postParams.put("appKey", AppInfo.getInstance().getAppKey());
		postParams.put("u", AppInfo.getInstance().getU());
		postParams.put("s", AppInfo.getInstance().getS());
		postParams.put("userKey", AppInfo.getInstance().getUserKey());
		postParams.put("imei", AppInfo.getInstance().getImei());
		postParams.put("sex", AppInfo.getInstance().getSex() + "");
		postParams.put("interfaceCode", AppInfo.getInstance().getInterfaceCode() + "");
		postParams.put("channel", AppInfo.getInstance().getChannel());
		postParams.put("versionCode", AppInfo.getInstance().getVersionCode() + "");
		postParams.put("versionName", AppInfo.getInstance().getVersionName());
		postParams.put("osType", AppInfo.getInstance().getOsType() + "");
		postParams.put("smid", AppInfo.getInstance().getSmid());
		// The sign must be computed last so it covers every entry written above; it is taken over
		// the map as it stands and then stored under sign.
		postParams.put("sign", getParamsSign(postParams, AppInfo.getInstance().getAppSecret()));
	}

	private static String getParamsSign(Map<String, String> postParams, String appSecret) {
		// Builds the MD5 hex of appSecret, then each key followed by its value in ascending
		// case-sensitive key order, then appSecret again. Keys named in byteFields and pairs with
		// an empty key or value are skipped. Example: {b:"2", a:"1", c:""} with secret K hashes
		// "Ka1b2K". A null or empty map logs an error and returns null.
		String signStr = null;
		if (postParams == null || postParams.size() == 0) {
			DebugLog.error(TAG, "getParamsSign error: postParams is null");
		} else {
			String paramBytes = postParams.get("byteFields");
			Set<String> bytesFields = null;
			if (!TextUtils.isEmpty(paramBytes)) {
				// E.g. byteFields "img,file" excludes img and file from the signature, while the
				// byteFields entry itself is still signed. Names are not trimmed, so "img, file"
				// excludes " file" rather than file.
				bytesFields = new HashSet<String>(Arrays.asList(paramBytes.split(",")));
			}
			String[] ps = postParams.keySet().toArray(new String[]{});

			Arrays.sort(ps);
			StringBuilder sb = new StringBuilder();
			sb.append(appSecret);

			for (String key : ps) {
				if (bytesFields != null && bytesFields.contains(key)) {
					continue;
				}

				String value = postParams.get(key);

				if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
					continue;
				}
				sb.append(key).append(value);
			}
			sb.append(appSecret);

			signStr = Md5Utils.md5Hex(sb.toString());
		}
		return signStr;
	}

	/**
	 * 添加自定义参数
	 *
	 * @param baseUrl
	 * @param params
	 * @return
	 */
	public static String appendParams(String baseUrl, Map<String, String> params,
			boolean urlSlash) {
		// Returns null when the query cannot be built or baseUrl is not a valid URL, since both
		// exceptions are caught here.
		String urlStr = null;
		try {
			String queryString = buildQueryString(params, CHARSET_UTF8, true);
			urlStr = appendQueryString(baseUrl, queryString, urlSlash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlStr;
	}

	/**
	 * 添加字符串
	 *
	 * @param baseUrl
	 * @param queryString
	 * @return
	 * @throws MalformedURLException
	 */
	public static String appendQueryString(String baseUrl, String queryString, boolean urlSlash)
			throws MalformedURLException {
		URL url = new URL(baseUrl);
		String queryParams = url.getQuery();

		String urlStr = baseUrl;
		// An empty queryString returns baseUrl unchanged. Examples with query "a=1": "base/api"
		// gives "base/api/?a=1" when urlSlash is true and "base/api?a=1" when false. "base/api/"
		// gives "base/api/?a=1", and "base/api?x=2" gives "base/api?x=2&a=1".
		if (!TextUtils.isEmpty(queryString)) {
			if (TextUtils.isEmpty(queryParams)) {
				// A URL ending in a bare "?" has an empty query, so the string is appended
				// directly after it.
				if (baseUrl.endsWith("?")) {
					urlStr = baseUrl + queryString;
				} else {
					if (urlSlash) {
						if (baseUrl.endsWith("/")) {
							urlStr = baseUrl + "?" + queryString;
						} else {
							urlStr = baseUrl + "/?" + queryString;
						}
					} else {
						urlStr = baseUrl + "?" + queryString;
					}
				}
			} else {
				// A trailing "&" is reused, avoiding a doubled separator.
				if (baseUrl.endsWith("&")) {
					urlStr = baseUrl + queryString;
				} else {
					urlStr = baseUrl + "&" + queryString;

				}
			}
			DebugLog.verbose(TAG, "  ------------------> request url : " + urlStr);
		}

		return urlStr;
	}

	/**
	 * 拼接参数串
	 *
	 * @param postParams
	 * @param charset
	 * @return
	 * @throws IOException
	 */
	public static String buildQueryString(Map<String, String> postParams, String charset,
			boolean encodeValues) throws IOException {
		// Returns null for a null or empty map. Pairs with an empty key or value are dropped, so a
		// map whose pairs are all dropped yields an empty string. Order follows the map's
		// iteration order, and keys are never encoded. Example with encoding: {a:"x y", b:""}
		// gives "a=x+y".
		String body = null;
		if (postParams != null && !postParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			// first turns true once a pair is written and then decides whether "&" goes before the
			// next pair.
			boolean first = false;
			for (Map.Entry<String, String> entry : postParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && key.length() != 0 && value != null && value.length() != 0) {
					if (first) {
						sb.append("&");
					} else {
						first = true;
					}
					sb.append(key).append("=");
					if (encodeValues && !TextUtils.isEmpty(value)) {
						sb.append(URLEncoder.encode(value, charset));
					} else {
						sb.append(value);
					}
				}
			}

			DebugLog.verbose(TAG, "  ------------------> params list : " + sb.toString());
			body = sb.toString();
		}
		return body;
	}

	/**
	 * 字节流转字符串
	 *
	 * @param inputStream
	 * @param charset
	 * @return
	 * @throws IOException
	 */
	public static String readString(InputStream inputStream, String charset) throws IOException {

		String stringFromStream = null;
		// Returns null when the stream or charset is null, or when reading fails; the error is
		// printed, not thrown. An unknown charset name also ends in null. The stream is closed
		// after any read attempt but not when charset is null.
		if (inputStream != null && charset != null) {
			try {
				// 创建一个 BufferedReader 和一个 StringWriter 进行最高效地流到字符的转换
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
						charset));
				StringWriter writer = new StringWriter();

				char[] buffer = new char[256];
				// read returns -1 at end of stream; the loop also stops on 0.
				for (int n = 0; (n = reader.read(buffer)) > 0; ) {
					// 将数组中数据写入 stringwriter
					writer.write(buffer, 0, n);
				}
				stringFromStream = writer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 释放流的资源
				inputStream.close();
			}
		}
		return stringFromStream;
	}

	/**
	 * 字节流转字节数组
	 *
	 * @param inputStream
	 * @return
	 * @throws IOException 
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		byte[] ret = null;
		// Reads to end of stream in 1024-byte chunks and leaves the input stream open for the
		// caller; null input gives null.
		if (inputStream != null) {
			byte[] data = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			int count = -1;
			while ((count = inputStream.read(data, 0, data.length)) != -1) {
				outStream.write(data, 0, count);
			}

			ret = outStream.toByteArray();
			outStream.flush();
			outStream.close();
		}
		return ret;
	}

	/**
	 * 获取字符集
	 *
	 * @param contentType
	 * @return
	 */
	public static String parseCharset(String contentType) {

		String charset = CHARSET_UTF8;
		// The first parameter starting with "charset" decides, and the text after its first '=' is
		// used. "text/html; charset=GBK" gives "GBK"; "text/html" gives "UTF-8". "text/html;
		// charset=" keeps UTF-8 and stops searching, and surrounding quotes are kept.
		if (!TextUtils.isEmpty(contentType)) {
			String[] params = contentType.split(";");
			for (String param : params) {
				param = param.trim();
				if (param.startsWith("charset")) {
					String[] pair = param.split("=", 2);
					if (pair.length == 2) {
						if (!TextUtils.isEmpty(pair[1])) {
							charset = pair[1].trim();
						}
					}
					break;
				}
			}
		}
		return charset;
	}

	/**
	 * 解析HttpURLConnection中的HTTP Header并把数据部分拷贝到Map
	 *
	 * @param connection
	 * @param headers
	 */
	public static void copyHeaders(HttpURLConnection connection, Map<String, String> headers) {
		// Only the first value in each header's list is copied, replacing any entry of the same
		// name in headers; HttpURLConnection reports the status line under a null key, and that
		// entry is copied too.
		Map<String, List<String>> responseHeaders = connection.getHeaderFields();
		if (responseHeaders != null) {
			for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
				String name = entry.getKey();
				List<String> valuesList = entry.getValue();
				if (valuesList != null && valuesList.size() > 0) {
					String values = valuesList.get(0);
					headers.put(name, values);
				}
			}
		}
	}

	/**
	 * 从请求Url中解想出请求参数
	 *
	 * @param url
	 * @return
	 */
	public static Map<String, String> parseQueryParams(String url) {

		Map<String, String> map = new HashMap<String, String>();
		// Takes the text after the last '?', splits it on '&' and then '=', and leaves values
		// undecoded. Example: "base?a=1&b&c=2=3" gives {a:"1", b:"", c:"2"}. A repeated key keeps
		// its last value, and a URL without '?' gives an empty map.
		int index = url.lastIndexOf("?");
		if (index < 0) {
			return map;
		}
		String requestUrl = url.substring(index + 1, url.length());
		String[] params = requestUrl.split("&");
		for (int i = 0; i < params.length; i++) {
			String[] param = params[i].split("=");
			map.put(param[0], param.length > 1 ? param[1] : "");
		}

		return map;
	}
	/**
	 * 下载文件
	 *
	 * @param urlStr
	 * @param callback
	 */
	public static void download(String urlStr, DownloadCallback callback) {

		// Downloads from the start with no Range header.
		downloadFile(urlStr, callback, false, 0L);
	}

	/**
	 * 下载文件
	 *
	 * @param urlStr
	 * @param callback
	 * @param isRangeDown 是否进行断点下载
	 * @param startByte
	 */
	public static void downloadFile(String urlStr, DownloadCallback callback, boolean isRangeDown,
			long startByte) {
		Response response = null;
		// An empty urlStr does nothing and the callback is never called.
		if (!TextUtils.isEmpty(urlStr)) {
			DebugLog.error(TAG, "downLoadFile:" + urlStr);

			try {

				Map<String, String> headers = null;
				if (isRangeDown) {
					headers = new HashMap<String, String>();
					// Asks for the bytes from startByte to the end, e.g. startByte 500 gives
					// "bytes=500-".
					headers.put("RANGE", "bytes=" + startByte + "-");
				}

				// No common parameters are added here and the default timeout applies.
				response = connect(urlStr, METHOD_GET, null, headers, DEFAULT_TIMEOUT_MS);
				// isSuccessful covers codes 200 to 299, so a partial-content reply to a Range
				// request counts as success.
				if (response != null && !response.isSuccessful()) {
					DebugLog.error(TAG, "downLoadFile responseCode: " + response.code());
					callback.onFailedResponse(new HttpBaseFailedResult(2,
							"responseCode: " + response.code()));
				} else if (response != null) {
					DebugLog.info(TAG, "downLoadFile responseCode: " + response.code());
					// 不需要解析流
					callback.onResponse(response.body().byteStream(), response.body().contentLength());
				} else {
					DebugLog.error(TAG, "downLoadFile IOException: response is null");
					callback.onFailedResponse(new HttpBaseFailedResult(2, "response is null"));
				}

			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.error(TAG, "downLoadFile IOException:" + e.getMessage());
				callback.onFailedResponse(new HttpBaseFailedResult(2, e.getMessage()));
			} catch (Exception e1) {
				e1.printStackTrace();
				DebugLog.error(TAG, "downLoadFile Exception:" + e1.getMessage());
				callback.onFailedResponse(new HttpBaseFailedResult(2, e1.getMessage()));
			} finally {
				if (response != null) {
					try {
						response.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A close failure is also reported, so a callback can see onFailedResponse
						// after onResponse has already run.
						callback.onFailedResponse(new HttpBaseFailedResult(2, e.getMessage()));
					}
				}
			}
		}
	}

	/**
	 * PEM certificate that connect loads into its key store under alias "0" for HTTPS requests.
	 */
	private static final String CERT_PEM_1 = "-----BEGIN CERTIFICATE-----\n" +
			"MIIGDzCCBPegAwIBAgIQVo7DRNBVn/PGfODsG5xaOjANBgkqhkiG9w0BAQsFADBE\n" +
			"MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n" +
			"R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTYxMjIxMDAwMDAwWhcNMTcxMjIxMjM1\n" +
			"OTU5WjCBjDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuW5v+S4nDEPMA0GA1UEBwwG\n" +
			"5rex5ZyzMTAwLgYDVQQKDCfmt7HlnLPluILljY7pmIXmlofljJbkvKDlqpLmnInp\n" +
			"mZDlhazlj7gxEjAQBgNVBAsMCeaKgOacr+mDqDEVMBMGA1UEAwwMKi5paHVheXVl\n" +
			"LmNuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtMzgD0c+yvhRny5F\n" +
			"dhlsAyXbTc4Cq7SSmmJCIqCWlx48ODXMLhTEEcJ/AeXfWQrc7T9oVnKhqsykGuK7\n" +
			"F4+qxGR/TrsegyA3JVTnS4DiNiClYKLH++iCSwF9SulegolZf1UF5GQFcmlYbDoq\n" +
			"+uQx9Ct9ByyRuPCFglwsGypOsrikqmZ/wfnNdLPSTbTyHX+kudwdHbCobiLnUut8\n" +
			"PPVeIbAOkKF1UJVUvkNal6fRggylWswBRrAGSoUVzjPMIqy2RXlKXIexgIxwWS4t\n" +
			"PQiHYRz64LrPzfBFp08/JQoOhGvwAg6vNGEW3h1f8ZUNpop0+Xl6HSC74GThSi/p\n" +
			"2kqIpwIDAQABo4ICsjCCAq4wIwYDVR0RBBwwGoIMKi5paHVheXVlLmNuggppaHVh\n" +
			"eXVlLmNuMAkGA1UdEwQCMAAwDgYDVR0PAQH/BAQDAgWgMCsGA1UdHwQkMCIwIKAe\n" +
			"oByGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24uY3JsMIGdBgNVHSAEgZUwgZIwgY8G\n" +
			"BmeBDAECAjCBhDA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZ2VvdHJ1c3QuY29t\n" +
			"L3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMEEGCCsGAQUFBwICMDUMM2h0dHBz\n" +
			"Oi8vd3d3Lmdlb3RydXN0LmNvbS9yZXNvdXJjZXMvcmVwb3NpdG9yeS9sZWdhbDAd\n" +
			"BgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAU0m/3lvSF\n" +
			"P3I8MH0j2oV4m6N8WnwwVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzABhhNodHRw\n" +
			"Oi8vZ24uc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8vZ24uc3ltY2IuY29t\n" +
			"L2duLmNydDCCAQQGCisGAQQB1nkCBAIEgfUEgfIA8AB1AN3rHSt6DU+mIIuBrYFo\n" +
			"cH4ujp0B1VyIjT0RxM227L7MAAABWSAOC2wAAAQDAEYwRAIgck/4t2kcv7wllJt7\n" +
			"2oMb5FUcSjlkFAVpeNcLqde5JcsCID/5Pzp4SibxBnwjdSQd9ldHbZuG85DTygvP\n" +
			"KeDc7N3fAHcA7ku9t3XOYLrhQmkfq+GeZqMPfl+wctiDAMR7iXqo/csAAAFZIA4L\n" +
			"tQAABAMASDBGAiEAiXcYq7npBkTGQbMMDX+l04+MTf1D2qiLlzTrJLmHJQECIQC0\n" +
			"zsUQGRuJcvzuh8OABGjDJGsOjsp+5FDZ/b6KqxsOBzANBgkqhkiG9w0BAQsFAAOC\n" +
			"AQEAmjvA+Q/bPaXW5KHtL5ED/jjA+8T7cJmhWDkI4X/9LQrDRUCtnU2/AKiacOMH\n" +
			"TYeiJ0LpvQGtA2ozlrXuqnlMnR0O7zZ2K0HoAwYF/K+3WmDAKbtQhtKwQUQxQr7z\n" +
			"bi0JhS3uw5QzdHUSgo/57fJO14jRyxPZpz1Lf5aTG/v271sq7Mf+0KWTchOYdlkF\n" +
			"vQcTBKqB6aOfAXz2J8Gjl1mhN3LBTRWlW6PHOuGl2zogC/pptn/fhUAQEO0eN9oM\n" +
			"SWVN163rXZkLs00/62cZi5juRNCckngO2bii+R/13utWEqDieTSTe5/jWNcDQYOO\n" +
			"uLso/c6Trx5tQzZI9EGSt3hItw==\n" +
			"-----END CERTIFICATE-----";

	/**
	 * Second PEM certificate, loaded by connect under alias "1".
	 */
	private static final String CERT_PEM_2 = "-----BEGIN CERTIFICATE-----\n" +
			"MIIGDzCCBPegAwIBAgIQCiLwLM0wQzoUTHbicUQHEjANBgkqhkiG9w0BAQsFADBE\n" +
			"MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n" +
			"R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTcwMTIwMDAwMDAwWhcNMTgwMTIwMjM1\n" +
			"OTU5WjCBjDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuW5v+S4nDEPMA0GA1UEBwwG\n" +
			"5rex5ZyzMTAwLgYDVQQKDCfmt7HlnLPluILljY7pmIXmlofljJbkvKDlqpLmnInp\n" +
			"mZDlhazlj7gxEjAQBgNVBAsMCeaKgOacr+mDqDEVMBMGA1UEAwwMKi5qaW5neXUu\n" +
			"Y29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuR5hjHIxw4ufLhV5\n" +
			"jJZpBqReaY6M01oRBVHyIdA9bY47RPBneuTSGs5hww+GcqXcHCfzkxWWUxMomsCq\n" +
			"+pD7IWk/IFEPItbnIAlFRp+rTW1q50B0ORxdYlok/mpbin+e2VTACAl+JszJj3qw\n" +
			"M2mcOslml9xzyK34KWDLvYUzRyRo4zsfDyfhj+4OLw7G54guoQ4ylIIBQiVMzE6v\n" +
			"RMhdWTNvKAUv46/eAP+iKr14oSdT7socJC+Df0Gb0ufQ1tLF/MSAdCl0IadSLYkt\n" +
			"BPmCHlsWmkCVz5Av3fT18EKx1WO9skYVhr3fv+hVjo/vAyFliCDOIDLeVmujJgw9\n" +
			"JTswUQIDAQABo4ICsjCCAq4wIwYDVR0RBBwwGoIMKi5qaW5neXUuY29tggpqaW5n\n" +
			"eXUuY29tMAkGA1UdEwQCMAAwDgYDVR0PAQH/BAQDAgWgMCsGA1UdHwQkMCIwIKAe\n" +
			"oByGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24uY3JsMIGdBgNVHSAEgZUwgZIwgY8G\n" +
			"BmeBDAECAjCBhDA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZ2VvdHJ1c3QuY29t\n" +
			"L3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMEEGCCsGAQUFBwICMDUMM2h0dHBz\n" +
			"Oi8vd3d3Lmdlb3RydXN0LmNvbS9yZXNvdXJjZXMvcmVwb3NpdG9yeS9sZWdhbDAd\n" +
			"BgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAU0m/3lvSF\n" +
			"P3I8MH0j2oV4m6N8WnwwVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzABhhNodHRw\n" +
			"Oi8vZ24uc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8vZ24uc3ltY2IuY29t\n" +
			"L2duLmNydDCCAQQGCisGAQQB1nkCBAIEgfUEgfIA8AB2AN3rHSt6DU+mIIuBrYFo\n" +
			"cH4ujp0B1VyIjT0RxM227L7MAAABWbp+/uEAAAQDAEcwRQIhAKncNTVFEdwe1ecH\n" +
			"f8/1VHm4ycVjs+U7Z0nFCoqg7fwTAiBY4mCGygNAmwr7Qd7ipvN5FvrtWKeICF5c\n" +
			"RAtnN0mLTAB2AKS5CZC0GFgUh7sTosxncAo8NZgE+RvfuON3zQ7IDdwQAAABWbp+\n" +
			"/x4AAAQDAEcwRQIhALtKN1x290GPs69ADkNK/nKRwsIFvsU1WDfcJ/35Z/ABAiBx\n" +
			"pxXjxsNw2a8JjSxUee7UQxea4EubJ/WuvUgwCXG9qjANBgkqhkiG9w0BAQsFAAOC\n" +
			"AQEAWLGKOjnbns5rTBTB/5hSkkOp/sBPB7if+ZWNxXa6d5vxPYK2JdBaMV2lk7TW\n" +
			"2msh8EGzSwcZMaCACEXkbM6xNTB4f5KdPFdpAB/qk3lRuBbKzStEdH2832WiOY9m\n" +
			"7pv5zi66XkOpi1ehgqh2RdwIJQaMwD10+uFjU2kPBxnmRrGy05QW5HQ80gKxb9DU\n" +
			"Eoc27jzLNOBcMxBfPnhAh/GNNkqe7p7DDwqToVgizSAMp/z0e0hYni+ehINLt0P5\n" +
			"2tnNXOl8r3FtfYHtrXPGg9KsNiEo5yRroOxTyJdd/DAEZmcwE93wQmYitBTmP9+O\n" +
			"j2CBW9zACpHe+9FwxfOjrZBADA==\n" +
			"-----END CERTIFICATE-----";
}
