/*
 * Collects request parameters in a TreeMap and joins them as "&"-separated key=value pairs, sorted
 * by key, with only the values URL-encoded as UTF-8.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.TreeMap;

public class QueryParams {
	public TreeMap<String, String> params = new TreeMap<String, String>();

	public QueryParams(){ }

	public String encode(){
		StringBuffer sb = new StringBuffer();
		int index = 0;
		for(String key : this.params.keySet()){
			try{
				if(index > 0){
					sb.append("&");
				}
				sb.append(key).append("=").append(URLEncoder.encode(this.params.get(key), "utf-8"));
				index ++;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public void add(String key, String val){
		// Null or empty keys are ignored, null values become "", and a repeated key overwrites the
		// earlier value.
		if(!TextUtils.isEmpty(key)){
			if(val == null){
				this.params.put(key, "");
			}else{
				this.params.put(key, val);
			}
		}
	}
}
