package net.jalvovia;

import android.text.TextUtils;

import f.B;
import f.C;
import f.D;
import f.F;
import f.I;
import f.J;

import java.io.File;
import java.io.IOException;

public class HttpClient {
	public static HttpClient instance;
	public D client = null;
	public static final B jsonMediaType = B.b("application/json; charset=utf-8");
	public static final B formMediaType = B.b("application/x-www-form-urlencoded; charset=utf-8");

	public HttpClient(){
		try{
			this.client = new D();
		}catch(Exception e){
			e.printStackTrace();
		}
	};

	public static HttpClient getInstance(){
		if(instance == null){
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * IOException from execute propagates to the caller, unlike uploadFile, which swallows every
	 * failure.
	 */
	public String get(String url) throws IOException {
		F.a_2 builder = new F.a_2();
		builder.b(url);
		F request = builder.a();

		J response = this.client.a(request).execute();
		return response.e().i();
	}

	/**
	 * Returns null when the file is missing, when response.m() is false, or on any exception;
	 * nothing is thrown.
	 */
	public String uploadFile(String url, String queryParams, String path){
		try {
			File file = new File(path);
			if(!file.exists()){
				return null;
			}

			C.a_2 bodyBuilder = new C.a_2();
			bodyBuilder.a(C.f_3);
			bodyBuilder.a("file", file.getName(), I.a(file, B.b("multipart/form-data")));

			C requestBody = bodyBuilder.a();
			// queryParams is appended as given, without encoding: with "&" when the url already
			// has a "?", otherwise with "?".
			if(!TextUtils.isEmpty(queryParams)){
				if(url.contains("?")){
					url += "&" + queryParams;
				}else{
					url += "?" + queryParams;
				}
			}

			F.a_2 builder = new F.a_2();
			builder.b(url);
			builder.a(requestBody);

			F request = builder.a();

			J response = this.client.a(request).execute();
			if(response.m()){
				return response.e().i();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Without a JSON body the parameters are sent form-encoded; otherwise they go into the query string
	public String post(String url, String postData, String contentType) throws IOException {
		I body = null;
		// A null or empty contentType selects the form-encoded path, where postData itself is the
		// body.
		if(TextUtils.isEmpty(contentType)){
			body = I.a(postData, formMediaType);
		}else{
			if(!TextUtils.isEmpty(postData)){
				if(url.contains("?")){
					url += "&" + postData;
				}else{
					url += "?" + postData;
				}
			}
			body = I.a(contentType, jsonMediaType);
		}

		F.a_2 builder = new F.a_2();
		builder.b(url);
		builder.a(body);
		F request = builder.a();

		J response = this.client.a(request).execute();
		return response.e().i();
	}
}
