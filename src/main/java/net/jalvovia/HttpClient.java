/*
 * Wraps one shared OkHttpClient for GET, multipart file upload and POST calls, each returning the
 * response body as a string. getInstance creates the single instance on first use. Every call
 * executes synchronously, so it blocks the calling thread until the response arrives.
 */
package net.jalvovia;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class HttpClient {
	public static HttpClient instance;
	public OkHttpClient client = null;
	public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	public HttpClient(){
		try{
			this.client = new OkHttpClient();
		}catch(Exception e){
			e.printStackTrace();
		}
	};

	/**
	 * Created on the first call and reused afterwards, so all callers share one client.
	 */
	public static HttpClient getInstance(){
		if(instance == null){
			instance = new HttpClient();
		}
		return instance;
	}

	public String get(String url) throws IOException {
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		Request request = builder.build();

		Response response = this.client.newCall(request).execute();
		// The body is returned whatever the status code, and network failures surface as
		// IOException.
		return response.body().string();
	}

	/**
	 * Returns null when the file is missing, when the response is not successful, or on any exception;
	 * nothing is thrown.
	 */
	public String uploadFile(String url, String queryParams, String path){
		try {
			File file = new File(path);
			if(!file.exists()){
				return null;
			}

			MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
			bodyBuilder.setType(MultipartBody.FORM);
			bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("multipart/form-data")));

			MultipartBody requestBody = bodyBuilder.build();
			if(!TextUtils.isEmpty(queryParams)){
				if(url.contains("?")){
					url += "&" + queryParams;
				}else{
					url += "?" + queryParams;
				}
			}

			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.post(requestBody);

			Request request = builder.build();

			Response response = this.client.newCall(request).execute();
			if(response.isSuccessful()){
				// Reading the body string also closes the response, so only the unsuccessful path
				// needs the explicit close below.
				return response.body().string();
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Without a JSON body the parameters are sent form-encoded; otherwise they go into the query string
	public String post(String url, String postData, String jsonBody) throws IOException {
		RequestBody body = null;
		// A null or empty jsonBody selects the form-encoded path, where postData itself is the
		// body.
		if(TextUtils.isEmpty(jsonBody)){
			body = RequestBody.create(postData, formMediaType);
		}else{
			// In this branch postData goes into the URL, using the same "?" or "&" rule as
			// uploadFile, and the JSON text becomes the body.
			if(!TextUtils.isEmpty(postData)){
				if(url.contains("?")){
					url += "&" + postData;
				}else{
					url += "?" + postData;
				}
			}
			body = RequestBody.create(jsonBody, jsonMediaType);
		}

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.post(body);
		Request request = builder.build();

		Response response = this.client.newCall(request).execute();
		return response.body().string();
	}
}
