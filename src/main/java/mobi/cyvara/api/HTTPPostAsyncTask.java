/*
 * Runs HTTPPost.doPost off the UI thread. From the first map it extracts url and callback and
 * converts every other non-null value to a string. It posts to the singleton's serviceUrl plus url
 * and calls the callback on the worker thread. The singleton must already exist, because
 * getInstance receives null as its context.
 */
package mobi.cyvara.api;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTTPPostAsyncTask extends AsyncTask<Map<String, Object>, Void, String>{

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		Map<String,String> values=new HashMap<String, String>();
		String url=null;
		
		HTTPPostObserver callback=null;
		Iterator<String> i = params[0].keySet().iterator();
		while(i.hasNext()){
			String key=i.next();
			if (key.equals("url")){
				url=params[0].get(key).toString();
			}else if (key.equals("callback")){
				callback=(HTTPPostObserver)params[0].get(key) ;
			}else{
				Object value = params[0].get(key);
				// unset values are left out of the request
				if (value != null){
					values.put(key, value.toString());
				}
			}
		}
		String result = HTTPPost.doPost(CyvaRaIntegrationAPI.getInstance(null).getServiceUrl()+url, values);
		if (callback!=null){
			callback.onPost(result);
		}
		
		return result;
	}

}
