/*
 * Sends a JSON body by HTTP POST with Apache HttpClient and returns the response text. Both doPost
 * overloads create a new DefaultHttpClient per call and shut its connection manager down in
 * finally on every path. The result is the response body for status 200 with an entity. A request
 * that throws returns a fixed error JSON string, and any other outcome returns null.
 */
package mobi.cyvara.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPPost{
	private static String TAG = HTTPPost.class.getSimpleName();
	/**
	 * Each map entry becomes a top-level JSON string field; for example, {appId=shop} is sent as
	 * {"appId":"shop"}.
	 */
	public static String doPost(String url,Map<String,String> values ){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// Execute HTTP Post Request
		InputStream instream=null;
		String s = null;
		JSONObject json=new JSONObject();
		try {
			for(String key: values.keySet()){
				json.put(key,values.get(key));
			}
			//add json header to post
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpResponse res = httpclient.execute(httppost);
			if (res.getStatusLine().getStatusCode()==200){
				HttpEntity entity = res.getEntity();
				if (entity != null) {
					instream = entity.getContent();
					s = convertStreamToString(instream);
					// The stream is already closed at this point, and any IOException from this
					// second close is swallowed so the body is still returned.
					try{instream.close();	}catch(IOException e){	}
					// the query string and body may carry tokens, so only the path is logged
					Log.d(TAG, "HTTPPost: "+url.split("\\?")[0]);
					return s;
				}
			}
			// Reached for any status other than 200 or for a missing entity; the method then falls
			// through and returns null.
			Log.d(TAG, "HTTPPost: "+url.split("\\?")[0]);
		} catch (JSONException je) {
			Log.e(TAG, "Error in HTTPPost: ", je);
			// Failures return the same error JSON string rather than null, so a failed request
			// still yields a non-empty result.
			return "{\"error_code\":400}";
		}catch (ClientProtocolException e) {
			Log.e(TAG, "Error in HTTPPost: ", e);
			return "{\"error_code\":400}";
		} catch (IOException ioe) {
			Log.e(TAG, "Error in HTTPPost: ", ioe);
			return "{\"error_code\":400}";
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	/**
	 * Same flow for a ready JSONObject, without the path logging; an IOException from closing the
	 * stream also becomes the error string.
	 */
	public static String doPost(String url,JSONObject json ){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// Execute HTTP Post Request
		InputStream instream=null;
		String s = null;
		try {
			//add json header to post
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			httppost.setEntity(new StringEntity(json.toString(), "UTF-8"));
			HttpResponse res = httpclient.execute(httppost);
			if (res.getStatusLine().getStatusCode()==200){
				HttpEntity entity = res.getEntity();
				if (entity != null) {
					instream = entity.getContent();
					s = convertStreamToString(instream);
					instream.close();
					return s;
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error in HTTPPost: ", e);
			return "{\"error_code\":400}";
		} catch (IOException ioe) {
			Log.e(TAG, "Error in HTTPPost: ", ioe);
			return "{\"error_code\":400}";
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	private static String convertStreamToString(InputStream is) throws IOException {
	    /*
	     * Reads the stream line by line into a StringBuilder,
	     * appending a newline after each line, and closes the stream.
	     */
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                // A newline follows even the last line, so a body of a, CRLF, b comes back as
	                // a, newline, b, newline.
	                sb.append(line + "\n");
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            // Rethrown after printing so that doPost handles the failure in its IOException
	            // branch.
	            throw e;
	        }finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }   
	        return sb.toString();
	    }
}
