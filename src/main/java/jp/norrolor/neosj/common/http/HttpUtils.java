/*
 * Sends GET and POST requests with Java's HttpClient and turns the replies into CommonResponse or
 * InputStreamResponse objects. Each package-level sender first builds a request: a GET, a
 * URL-encoded POST or a multipart POST, all carrying the fixed referer. It then passes the request
 * to getResponse, which sends it and rejects any status other than 200. Finally, send or
 * sendOfInputStream copies the process_result and result_code headers and the body into the
 * response object. Request bodies are logged with password values masked.
 */
package jp.norrolor.neosj.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpClient.Version;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandler;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Random;

import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.api.InputStreamResponse;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP関連ユーティリティメソッド
 *
 *
 */
public class HttpUtils {

	/**
	 * Sent as the referer header on every request built here.
	 */
	private static final String REFERER = "app:/Neos.java";

	private static Logger logger = LoggerFactory.getLogger(HttpUtils.class);

	/**
	 * Shared source of the random bytes for multipart boundaries.
	 */
	private static Random random = new Random();

	private static final String CRLF = "\r\n";

	static CommonResponse sendGet(String url)
			throws ServerConnectionException, InterruptedException {

		return send(buildGetRequest(url), BodyHandlers.ofByteArray());
	}

	/**
	 * The body is written to outFilePath, and the returned body string holds that path, not the
	 * content.
	 */
	static CommonResponse sendGetForFileDownload(String url, Path outFilePath)
		throws ServerConnectionException, InterruptedException {

		return send(buildGetRequest(url), BodyHandlers.ofFile(outFilePath));
	}

	/**
	 * Returns the body as an unread stream, which the caller must read and close.
	 */
	static InputStreamResponse sendGetForStream(String url)
		throws ServerConnectionException, InterruptedException {

		return sendOfInputStream(buildGetRequest(url), BodyHandlers.ofInputStream());
	}

	/**
	 * postByMultipart chooses between the encodings, and only multipart sends PostFile or
	 * PostStringAsFile values as file parts.
	 */
	static CommonResponse sendPost(String url, Map<String, Object> params, boolean postByMultipart)
			throws ServerConnectionException, InterruptedException {

		return send(buildPostRequest(url, params, postByMultipart), BodyHandlers.ofByteArray());
	}

	static CommonResponse sendPostForFileDownload(
		String url, Map<String, Object> params, boolean postByMultipart, Path outFilePath)
		throws ServerConnectionException, InterruptedException {

		return send(buildPostRequest(url, params, postByMultipart),
			BodyHandlers.ofFile(outFilePath));
	}

	private static HttpRequest buildGetRequest(String url) {

		logger.info(String.format("GET の送信データを準備します。url=%s", url));
		HttpRequest request =
			HttpRequest.newBuilder(URI.create(url))
				.GET()
				.setHeader("referer", REFERER)
				.build();
		return request;
	}

	private static HttpRequest buildPostRequest(String url, Map<String, Object> params,
		boolean postByMultipart) {

		if (postByMultipart) {
			return buildMultipartPostRequest(url, params);
		} else {
			return buildUrlEncodedPostRequest(url, params);
		}
	}

	private static HttpRequest buildMultipartPostRequest(String url,
		Map<String, Object> params) {

		// 32 random bytes hex-encode to a 64-character boundary, making a clash with the part data
		// unlikely.
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		String boundary = new String(Hex.encodeHex(bytes));

		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
			.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary)
			.setHeader("referer", REFERER)
			.POST(ofMimeMultipartData(params, boundary))
			.build();
		return request;
	}

	private static HttpRequest buildUrlEncodedPostRequest(String url,
		Map<String, Object> params) {

		StringBuilder body = new StringBuilder();
		// Keys and values are UTF-8 percent-encoded and joined with &, and a null value becomes an
		// empty string. For example, {a=1, b=null} gives a=1&b= in map iteration order.
		for (String key : params.keySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(
				URLEncoder.encode(Objects.toString(params.get(key), ""), StandardCharsets.UTF_8));
		}
		String bodyString = body.toString();
		// Only the logged copy is masked, and the body actually sent keeps the real password.
		logger.info("[application/x-www-form-urlencoded]"
			+ bodyString.replaceAll("password=[^&]*", "password=*****"));

		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
			.setHeader("Content-Type", "application/x-www-form-urlencoded")
			.setHeader("referer", REFERER)
			.POST(BodyPublishers.ofString(bodyString))
			.build();
		return request;
	}

	private static BodyPublisher ofMimeMultipartData(Map<String, Object> params,
			String boundary) {

		var byteArrays = new ArrayList<byte[]>();
		String separator = "--" + boundary;
		StringBuilder bodyForLog = new StringBuilder();
		for (Entry<String, Object> entry : params.entrySet()) {

			if (0 < bodyForLog.length()) {
				bodyForLog.append('&');
			}
			byte[] value;
			String disposition;
			// File-like values become parts carrying a filename, and their content is logged only
			// as name and byte count, e.g. doc=[filename=a.pdf, 12,345bytes].
			if (entry.getValue() instanceof PostFile
					|| entry.getValue() instanceof PostStringAsFile) {
				String uploadFileName;
				if (entry.getValue() instanceof PostFile) {
					PostFile postFile = (PostFile) entry.getValue();
					uploadFileName = postFile.getUploadFilename();
					try {
						value = Files.readAllBytes(postFile.getFile().toPath());
					} catch (IOException e) {
						// The method declares no checked exceptions, so a read failure leaves as a
						// NeosRuntimeException and no request is sent.
						throw new NeosRuntimeException(
							"ファイルの読み込みに失敗しました。" + postFile.getFile().getAbsolutePath(), e);
					}
				} else {
					PostStringAsFile postFile = (PostStringAsFile) entry.getValue();
					uploadFileName = postFile.getUploadFilename();
					value = postFile.getFileBody().getBytes(StandardCharsets.UTF_8);
				}
				disposition = getContentDispositionString(entry.getKey(), uploadFileName);
				bodyForLog.append(String.format("%s=[filename=%s, %,dbytes]", entry.getKey(),
					uploadFileName, value.length));
			} else {
				disposition = getContentDispositionString(entry.getKey());
				// Other values are sent as their toString text in UTF-8, and only a key named
				// exactly password is masked in the log.
				value = entry.getValue().toString().getBytes(StandardCharsets.UTF_8);
				String maskedValue = entry.getKey().equals("password") ? "*****" : entry.getValue().toString();
				bodyForLog.append(String.format("%s=%s", entry.getKey(), maskedValue));
			}

			// Each part is --boundary, CRLF, the disposition line, a blank line, the raw value,
			// then CRLF; no per-part Content-Type is added.
			byteArrays.add(separator.getBytes(StandardCharsets.UTF_8));
			byteArrays.add(CRLF.getBytes(StandardCharsets.UTF_8));
			byteArrays.add(disposition.getBytes(StandardCharsets.UTF_8));
			byteArrays.add(CRLF.getBytes(StandardCharsets.UTF_8));
			byteArrays.add(CRLF.getBytes(StandardCharsets.UTF_8));
			byteArrays.add(value);
			byteArrays.add(CRLF.getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter --boundary-- ends the body as the multipart format requires.
		String lastLine = "--" + boundary + "--";
		byteArrays.add(lastLine.getBytes(StandardCharsets.UTF_8));
		logger.info(bodyForLog.insert(0, "[multipart/form-data]").toString());

		// The arrays are sent in order without first being merged into one buffer.
		return BodyPublishers.ofByteArrays(byteArrays);
	}

	private static String getContentDispositionString(String name) {
		return String.format("Content-Disposition: form-data; name=\"%s\"", name);
	}

	private static String getContentDispositionString(String name, String fileName) {
		return String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
			name, fileName);
	}

	private static InputStreamResponse sendOfInputStream(HttpRequest request,
		BodyHandler<InputStream> handler) throws ServerConnectionException,
		InterruptedException {

		HttpResponse<InputStream> response = getResponse(request, handler);

		// A missing process_result or result_code header becomes an empty string rather than null.
		String processResult = response.headers().firstValue("process_result")
			.orElse("");
		String resultCode =
			response.headers().firstValue("result_code").orElse("");

		return new InputStreamResponse(processResult, resultCode, response.headers(),
			response.body());
	}

	private static <T> CommonResponse send(HttpRequest request, BodyHandler<T> handler)
			throws ServerConnectionException, InterruptedException {

		HttpResponse<T> response = getResponse(request, handler);

		String processResult = response.headers().firstValue("process_result")
			.orElse("");
		String resultCode =
			response.headers().firstValue("result_code").orElse("");

		String body = "";
		// A Path body from a file download becomes its path text, and a byte[] body is decoded as
		// UTF-8. Any other body type leaves the string empty.
		if (response.body() instanceof Path) {
			body = response.body().toString();
		} else if (response.body() instanceof byte[]) {
			body = new String((byte[])response.body(), StandardCharsets.UTF_8);
		}
		return new CommonResponse(processResult, resultCode, body, response.headers());
	}

	private static <T> HttpResponse<T> getResponse(HttpRequest request, BodyHandler<T> handler)
		throws ServerConnectionException, InterruptedException {

		logger.info(String.format("HTTP通信を開始します。url=%s", request.uri()));

		try {
			// A new client is built for every request and prefers HTTP/2, falling back to HTTP/1.1
			// when the server does not offer it.
			HttpClient httpClient =
				HttpClient.newBuilder()
					.version(Version.HTTP_2)
					.build();
			HttpResponse<T> response = httpClient.send(request, handler);

			// Only status 200 counts as success. Any other code, including other 2xx codes or
			// unfollowed redirects, becomes a ServerConnectionException carrying the URL and
			// status.
			if (response.statusCode() != HttpURLConnection.HTTP_OK) {
				String message = String.format("通信エラーが発生しました。url=%s httpStatusCode=%s",
					request.uri(), response.statusCode());
				throw new ServerConnectionException(message);
			} else {
				logger.info(String.format("HTTP通信を終了しました。url=%s status=%s",
					request.uri(), response.statusCode()));
				return response;
			}
		} catch (IOException e) {
			// I/O failures are logged and wrapped with the URL, while InterruptedException is not
			// caught and passes to the caller.
			String message = String.format("通信エラーが発生しました。url=%s", request.uri());
			logger.info(message);
			throw new ServerConnectionException(message, e);
		}
	}
}
