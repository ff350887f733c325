/*
 * Stand-in for xUtils' com.lidroid.xutils.http.RequestParams: headers plus either an HttpEntity body
 * or body parameters (sent as a multipart form, e.g. with a file), turned into an okhttp3 Request.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {

	private static final String CONTENT_TYPE = "Content-Type";

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;

	public RequestParams() {
	}

	/** The charset is not kept: an entity carries its own, and multipart text parts are UTF-8. */
	public RequestParams(String charset) {
	}

	public void addHeader(String name, String value) {
		headers.add(new String[]{name, value});
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[]{name, value});
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[]{name, file});
	}

	/** Builds the okhttp3 request; body parameters win over the entity, as a multipart form. */
	public Request toRequest(String method, String url) throws IOException {
		Request.Builder builder = new Request.Builder().url(url);
		String contentType = null;
		for (String[] header : headers) {
			builder.addHeader(header[0], header[1]);
			if (CONTENT_TYPE.equalsIgnoreCase(header[0])) {
				contentType = header[1];
			}
		}
		RequestBody body;
		if (!bodyParams.isEmpty()) {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Object[] param : bodyParams) {
				String name = (String) param[0];
				if (param[1] instanceof File) {
					File file = (File) param[1];
					multipart.addFormDataPart(name, file.getName(),
							RequestBody.create(MediaType.parse("application/octet-stream"), file));
				} else {
					multipart.addFormDataPart(name, (String) param[1]);
				}
			}
			builder.removeHeader(CONTENT_TYPE);
			body = multipart.build();
		} else {
			byte[] bytes = new byte[0];
			if (bodyEntity != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bodyEntity.writeTo(out);
				bytes = out.toByteArray();
				Header entityType = bodyEntity.getContentType();
				// As with HttpClient, a Content-Type header added by the caller wins over the entity's.
				if (contentType == null && entityType != null) {
					contentType = entityType.getValue();
				}
			}
			body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), bytes);
		}
		return builder.method(method, body).build();
	}
}
