/*
 * Sends HTTP requests described by JSONRequest objects on a background thread pool. The outcome
 * goes to an IJSONResponseCallback, either as a JSONObject or as an integer error code.
 * sendRequest queues a sendRunnable, which picks one of four paths: a cache-first read, a
 * multipart upload, an image or voice message upload, or a plain GET/POST. Plain requests turn the
 * response body into a JSONObject, wrapping empty, HTML and array bodies, and may store the result
 * in the view cache. The static SESSIONID is shared by all requests: login and mobile verification
 * responses set it, and later requests send it as the PHPSESSID cookie.
 */
package com.solvolia.twooranges.expert.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solvolia.twooranges.expert.database.CacheViewUtil;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Used only through getInstance, since the constructor is private.
 */
public class JSONClient
{

	/**
	 * Created lazily on first use; cancelInstance clears it, so the next getInstance builds a new
	 * client with a fresh pool.
	 */
	private static JSONClient jsonClient = null;
	/**
	 * A cached pool runs each queued request on an idle pool thread or a new one, so several
	 * requests can be in flight at once and callbacks are invoked on these threads.
	 */
	private final ExecutorService m_sendPool = Executors.newCachedThreadPool();
	/**
	 * Session token shared by every instance; while it is null or empty no Cookie header is sent.
	 */
	public static String SESSIONID;
	//设置连接超时：30秒
    private static final int connect_out_time=30000;
    //设置请求超时40秒钟
    private static final int read_out_time = 40000;
	
	private JSONClient()
	{
		
	}
	
	/**
	 * Creates the client on the first call and returns that same object until cancelInstance runs.
	 */
	public static JSONClient getInstance()
	{
		if (jsonClient == null)
		{
			jsonClient = new JSONClient();
		}
		return jsonClient;
	}
	
	/**
	 * Clears the shared instance and shuts down this client's pool; tasks already submitted still
	 * run, but the pool accepts no new ones.
	 */
	public void cancelInstance()
	{
		if(jsonClient != null)
		{
			jsonClient = null;
		}
		if(m_sendPool != null && !m_sendPool.isShutdown())
			m_sendPool.shutdown();	
	}
	
	
	/**
	 * Answers first from the view cache, then always goes on to the network. On a hit the callback
	 * therefore gets handleResponse twice: once with the cached object and once with the fresh
	 * one.
	 */
	private void sendCacheRequest(JSONRequest request,IJSONResponseCallback handler,Context con) throws Exception
	{
		CLog.info(con,"取缓存!");
		String url = null;
		// The cache key must match what sendNetWorkRequest stores: the method plus the query
		// string, for POST as well, so POSTs that differ in parameters keep their own entries.
		url = request.getMethod() + setParametersBySecret(request,con);
		// Only the first element of the returned array is read, as the cached JSON text.
		String[] jsonString = CacheViewUtil.getCache(url, con);
		if(jsonString != null && jsonString[0] != null && jsonString[0].length()>0)
		{
			
			JSONObject jsonData = new JSONObject(jsonString[0]); 
			handler.handleResponse(jsonData);
		}
		else
		{
			// A cache miss is reported as error -1 before the network request starts, so callers
			// see this error even when the network call then succeeds.
			handler.handleError(-1);
		}
		sendNetWorkRequest(request,handler,con);	
	}
	
	/**
	 * Opens one HttpURLConnection, sends the request, reads the body into memory and turns it into
	 * a JSONObject for the callback. Error codes are 0 when the status is not 200 and -1 for
	 * connection, read, parse or non-JSON failures. It also updates SESSIONID on login and mobile
	 * verification URLs, and stores the parsed result in the cache when the request asks for it.
	 */
	private void sendNetWorkRequest(JSONRequest request,IJSONResponseCallback callback,Context con) throws Exception
	{
		CLog.info(con,"sendNetWorkRequest");
		String url = null;
		// Stays -1 unless the response carries a numeric X-Pagination-Total-Count header; it is
		// used only when an array body is wrapped.
		int dataTotal = -1;
		boolean isPost = request.isM_isPost();
		InputStream inStream = null;
		ByteArrayOutputStream baos = null;
		try
		{
			HttpURLConnection conn = null;
			
			// A GET puts the encoded parameters in the URL; a POST keeps the bare method URL and
			// writes the same string as the body further down.
			if(!isPost)
				url = request.getMethod() + setParametersBySecret(request,con);
			else
				url = request.getMethod();
			CLog.info(con,"url = "+url);
			URL dataUrl = new URL(url);
			conn = (HttpURLConnection) dataUrl.openConnection();
			conn.setConnectTimeout(connect_out_time);
			conn.setReadTimeout(read_out_time);
			conn.setRequestMethod((isPost?"POST":"GET"));
			conn.setRequestProperty("Charset", "UTF-8"); 
			// Only GETs that have parameters get the application/json content type; POST bodies go
			// out with no content type set here.
			if(!isPost && request.getM_parameters().size() > 0)
			{
				CLog.info(con,"set application/json !");
				conn.setRequestProperty("content-type", "application/json");
			}
			// Any URL containing the login path is sent without the cookie; all others carry the
			// stored token once one exists.
			if(!MethodUtil.isStringEmpty(SESSIONID) && url.indexOf("professor/professor/login")==-1)
			{
				
				CLog.info(con,"set Cookie!");
				String tmp = "PHPSESSID="+SESSIONID;
				conn.setRequestProperty("Cookie", tmp);
			}
			if(isPost)
			{
				// setDoOutput must come before getOutputStream. Opening the output stream connects
				// implicitly, so for POST the later connect call has no further effect.
				conn.setDoInput(true);
				conn.setDoOutput(true);
				String params = setParametersBySecret(request,con);
				// setParametersBySecret returns "?k=v&k2=v2" with encoded values, so stripping '?'
				// gives a form-style body and only removes the leading one.
				params = params.replace("?", "");
				CLog.info(con,"params :  "+params);
				PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));	
							
				out.print(params);
				out.flush(); 
				out.close();
			}
			conn.connect();
			CLog.info(con,"waiting for connection response!");
			
			
			// Only status 200 counts as success; any other status, including other 2xx codes, goes
			// to the error branch.
			if(conn != null && conn.getResponseCode() == 200)
			{
				CLog.info(con,"connection response is ok!");
				try
				{
					// A missing header gives null and parseInt throws; the empty catch turns that
					// into "no total".
					String totalCount = conn.getHeaderField("X-Pagination-Total-Count");
					dataTotal = Integer.parseInt(totalCount);
				}catch (Exception e) {
					// header missing or not a number: no total
				}
			
				
				byte[] buffer = new byte[1024];
				inStream = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				try
				{	int n = -1;
					// Copies the whole body into baos in 1 KB chunks until the stream ends.
					while((n = inStream.read(buffer))>0)
					{
						baos.write(buffer, 0, n);		
					}
					
					
				}catch (Exception e)
				{
					e.printStackTrace();
					if(!(e instanceof InterruptedException))
					{
						if(callback != null)
						{
							CLog.error(con, "网络连接错误！错误代码 -1! "+e.getMessage());
							callback.handleError(-1);
						}
						return;
					}
				}finally
				{
					
					// Closing a ByteArrayOutputStream leaves its contents intact, so baos.toString
					// still works after this finally block.
					if(baos != null)
						baos.close();
					if(inStream != null)
						inStream.close();
				}
				
				
			}else
			{
				// The callback gets error 0 before the error body is read. That body is only
				// logged, and the method then returns without building a JSON result.
				CLog.info(con,"sendNetWorkRequest onError()");
				if(callback != null)
					callback.handleError(0);
				try
				{
					byte[] buffer = new byte[1024];
					// getErrorStream can return null when the server sent no body; the surrounding
					// catches absorb the resulting failure, so the method still returns quietly.
					inStream = conn.getErrorStream();
					baos = new ByteArrayOutputStream();
					try
					{	int n = -1;
						while((n = inStream.read(buffer))>0)
						{
							baos.write(buffer, 0, n);		
						}
						String retData = baos.toString();
						CLog.error("", "错误返回： "+retData);
					}catch (Exception e)
					{
						
					}finally
					{
						
						if(baos != null)
							baos.close();
						if(inStream != null)
							inStream.close();
					}
				}catch (Exception e) {
				}
				
				return;
			}
		}catch (Exception e)
		{
			// connection or request failure
			e.printStackTrace();
			if(!(e instanceof InterruptedException))
			{
				if(callback != null)
				{
					CLog.error(con, "网络连接错误！错误代码 -1! "+e.getMessage());
					callback.handleError(-1);
				}
				return;
			}
		}
			
			
		// Guards the case where an exception was caught above without returning before any body
		// buffer was created.
		if(baos == null)
		{
			CLog.info(con,"返回失败 baos == null");
			if(callback != null)
				callback.handleError(-1);
			return;
		}
		
		try
		{
			// The body is decoded with the platform default charset and trimmed, so a body of only
			// whitespace counts as empty.
			String retData = baos.toString().trim();
			if(retData.length() == 0)
			{
				// An empty 200 response is reported as success in the form {"item":"success"}.
				retData = "{\"item\":\"success\"}"; 
				JSONObject jsonResponse = new JSONObject(retData);
				CLog.warn(con, "成功返回："+jsonResponse.toString());
				callback.handleResponse(jsonResponse);
			}else if(retData.startsWith("<!DOCTYPE html>"))
			{
				// An HTML page is passed on as a string under "item", with double quotes turned
				// into single quotes so the text fits between the JSON quotes. For example,
				// <!DOCTYPE html><a href="x"> becomes {"item":"<!DOCTYPE html><a href='x'>"}.
				retData = "{\"item\":\""+retData.replaceAll("\"", "'")+"\"}"; 
				JSONObject jsonResponse = new JSONObject(retData);
				CLog.warn(con, "成功返回："+jsonResponse.toString());
				callback.handleResponse(jsonResponse);
			}else if(retData.indexOf("{")<0 && retData.indexOf("[")<0)
			{
				CLog.warn(con, "返回失败： "+retData);
				callback.handleError(-1);
				
			}else
			{
				// Text before the first brace is cut off. firstChar is taken before that cut, so a body
				// with a prefix and an array, such as "x[1]", is cut at a later '{' or fails when
				// none exists.
				String firstChar = retData.substring(0, 1);
				if(!firstChar.equals("{") && !firstChar.equals("["))
				{
					retData = retData.substring(retData.indexOf("{"));
				}
				// wrap a JSON array response into an object under "item"
				if(firstChar.equals("["))
				{
					// Example: body [1,2] with a total header of 25 becomes
					// {"total":25,"item":[1,2]}; without the header it becomes {"item":[1,2]}.
					retData = "\"item\":"+retData;
					if(dataTotal > -1)
					{
						retData = "\"total\":"+dataTotal+","+retData;
					}
					retData = "{"+retData+"}"; 
				}
				JSONObject obj = new JSONObject(retData);
				if(obj != null)
				{
					// The login response carries the token in errmsg.access_token. A missing
					// errmsg leaves SESSIONID unchanged, while an errmsg without access_token sets
					// it to the empty string via optString.
					if(url.indexOf("professor/professor/login")!=-1)	
					{
						JSONObject jsonObject = obj.optJSONObject("errmsg");
						if(jsonObject != null)
							SESSIONID = jsonObject.optString("access_token");
					}else if(url.indexOf("professor/verifymobile")!=-1)
					{
						// A verifymobile response with no "data" key keeps the old SESSIONID.
						if(obj.has("data"))
							SESSIONID = obj.optString("data");
					}
				}
				
				// Stored under the same method-plus-query key that sendCacheRequest reads. Storing
				// happens only after a successful parse, so failed responses never replace a
				// cached entry.
				if(request.isM_isCache())
					CacheViewUtil.insertIntoListJsonCache(isPost ? url + setParametersBySecret(request,con) : url, obj, con);
				
				CLog.warn(con, "成功返回："+obj.toString());
				callback.handleResponse(obj);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			if(callback != null)
				callback.handleError(-1);
		}
	}
	
	/**
	 * Posts a multipart/form-data body with optional username and passwd fields and one filedata
	 * part per file path in the request's file map, then parses the text reply as JSON. Any
	 * exception while sending or reading is printed and leaves res empty, which the end of the
	 * method reports as -1.
	 */
	private void uploadRequest(JSONRequest request,IJSONResponseCallback callback,Context con)throws Exception
	{
		String res = "";
		 URL u = null;  
	      
	     HttpURLConnection conn = null;  
	     // Every part delimiter below is "--" followed by this string; the closing delimiter adds
	     // a trailing "--".
	     String BOUNDARY = "-------------twooranges--------------";  
	     try{  
	    	 CLog.info(con,"url = "+request.getMethod());
	         u = new URL(request.getMethod());  
	         
	         conn = (HttpURLConnection) u.openConnection();
	         conn.setConnectTimeout(connect_out_time);
			 conn.setReadTimeout(read_out_time);
	         conn.setDoOutput(true);  
	         conn.setDoInput(true);  
	         conn.setUseCaches(false);  
	         conn.setRequestMethod("POST");  
	         conn.setRequestProperty("Content-Type",   
	                 "multipart/form-data; boundary=" + BOUNDARY);  
	         if(!MethodUtil.isStringEmpty(SESSIONID))
	 		 {
	 			CLog.info(con,"set Cookie!");
	 			conn.setRequestProperty("Cookie", "PHPSESSID="+SESSIONID);
	 		 }
	         OutputStream out = new DataOutputStream(conn.getOutputStream());  
	           
	         StringBuffer strBuffer = new StringBuffer();  
	         // The delimiters around the username and password parts are written whether or not
	         // those values exist.
	         strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         Object username = request.getM_parameters().get("username");
	         
	         if(username != null && username.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"username\"\r\n\r\n").append(username);
	         }
	         strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         Object passwd = request.getM_parameters().get("password");
	         if(passwd != null && passwd.toString().length()>0)
	         {
	        	 // The request's "password" parameter is sent under the form field name "passwd".
	        	 strBuffer.append("Content-Disposition:form-data; name=\"passwd\"\r\n\r\n").append(passwd);
	         }
	         strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         out.write(strBuffer.toString().getBytes());  
	         
	         
	         // Map keys are ignored; each non-null value is read as a file path and streamed as
	         // its own part. Every such part is named filedata, with file name ttt.png and type
	         // image/png.
	         Map<String, String> fileMap = request.getFileMap();  
	         if(fileMap != null)
	         {
	        	 StringBuffer strBuf = new StringBuffer();  
		         Iterator<Map.Entry<String, String>> it = fileMap.entrySet().iterator();  
	 		     while(it.hasNext())  
	 		     {  
	 		    	 Map.Entry<String, String> me = it.next();  
	 		    	 String inputValue = me.getValue();
	 		    	 if(inputValue !=null)
	 		    	 {
	 		    		 strBuf.setLength(0);
	 		    		 strBuf.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	 		    		 strBuf.append("Content-Disposition:form-data; name=\"filedata\"; filename=\"ttt.png\"\r\n");  
	 	 		    	 strBuf.append("Content-Type:image/png\r\n");  
	 	 		    	 strBuf.append("Content-Transfer-Encoding: binary\r\n\r\n");  
	 	 		    	 out.write(strBuf.toString().getBytes());  
	 	 		    	 File file = new File(inputValue);  
	 	 		    	 DataInputStream in = new DataInputStream(new FileInputStream(file));  
	 	 		    	 try {
		 	 		    	 int bytes = 0;  
		 	 		    	 byte[] bufferOut = new byte[1024];  
		 	 		    	 while ((bytes = in.read(bufferOut)) != -1)   
		 	 		    	 {  
		 	 		    		 out.write(bufferOut, 0, bytes);  
		 	 		    	 }  
	 	 		    	 } finally {
		 	 		    	 in.close();  
	 	 		    	 }
	 		    	 }
	 		    } 
	         }
	         // The closing delimiter ends the multipart body; flush and close send it before the
	         // reply is read.
	         byte[] endData = new StringBuilder().append("\r\n--").append(BOUNDARY).append("--\r\n").toString().getBytes();  
         	
	         out.write(endData);  
	         out.flush();  
	         out.close();  
	         strBuffer = new StringBuffer();  
	         // The reply is read line by line with the platform default charset, and the lines are
	         // rejoined with "\n" after each one.
	         BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));   
	         String line = reader.readLine();  
	         while (line != null) {  
	             strBuffer.append(line).append("\n");  
	             line = reader.readLine();  
	         }  
	         res = strBuffer.toString();  
	         reader.close();  
	         reader = null;  
	     }catch(Exception e){  
	         System.out.println("发送POST请求出错。");  
	         e.printStackTrace();  
	     }finally  
	     {  
	         if (conn != null)  
	         {  
	             conn.disconnect();  
	             conn = null;  
	         }  
	     }  
	     CLog.info(con,"数据返回："+res);
	     // The response must contain '{' and parse as JSON. Otherwise, or when nothing came back,
	     // the callback receives -1.
	     if (res == null || res.length() == 0 || res.indexOf("{")==-1)
	     {
	    	 callback.handleError(-1);
	     }else
	     {
	    	 JSONObject jsonResponse;
	    	 try {
	    		 jsonResponse = new JSONObject(res);
	    	 } catch (Exception e) {
	    		 callback.handleError(-1);
	    		 return;
	    	 }
			 callback.handleResponse(jsonResponse);
	     }
	}
	
	/**
	 * Follows the same multipart flow as uploadRequest, but for a message. It always sends
	 * contenttype=1, then whichever of city, type, video_times, problem_id, professor_id and
	 * order_id are present, then the files. Replies are handled as in uploadRequest: empty,
	 * brace-less or unparsable text gives -1.
	 */
	private void uploadImgMsgRequest(JSONRequest request,IJSONResponseCallback callback,Context con)throws Exception
	{
		CLog.info(con,"uploadImgMsgRequest!");
		String res = "";
		 URL u = null;  
	      
	     HttpURLConnection conn = null;  
	     String BOUNDARY = "-------------twooranges--------------";  
	     try{  
	    	 CLog.info(con,"url = "+request.getMethod());
	         u = new URL(request.getMethod());  
	         
	         conn = (HttpURLConnection) u.openConnection();
	         conn.setConnectTimeout(connect_out_time);
			 conn.setReadTimeout(read_out_time);
	         conn.setDoOutput(true);  
	         conn.setDoInput(true);  
	         conn.setUseCaches(false);  
	         conn.setRequestMethod("POST"); 
	         boolean isSendVoiceOrImg =false;
	         // A non-empty contenttype parameter only switches the file parts to tmp.mp3 with
	         // audio/mp3; the contenttype field itself is written as 1 regardless of this value.
	         Object contenttype = request.getM_parameters().get("contenttype");
	         if(contenttype != null && contenttype.toString().length()>0)
	         {
	        	 isSendVoiceOrImg=true;
	         }
	         conn.setRequestProperty("Content-Type",   
	        		 "multipart/form-data; boundary=" + BOUNDARY);  
	         if(!MethodUtil.isStringEmpty(SESSIONID))
	 		 {
	 			CLog.info(con,"set Cookie!");
	 			conn.setRequestProperty("Cookie", "PHPSESSID="+SESSIONID);
	 		 }
	         OutputStream out = new DataOutputStream(conn.getOutputStream());  
	           
	         StringBuffer strBuffer = new StringBuffer(); 
	         strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         
	         strBuffer.append("Content-Disposition:form-data; name=\"contenttype\"\r\n\r\n").append(1);
	         strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");   
	         
	         Object city = request.getM_parameters().get("city");
	         if(city != null && city.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"city\"\r\n\r\n").append(city);
	        	 strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         }
	         
	         Object type = request.getM_parameters().get("type");
	         if(type != null && type.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"type\"\r\n\r\n").append(type);
	        	 strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         }
	         
	         Object video_times = request.getM_parameters().get("video_times");
	         if(video_times != null && video_times.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"video_times\"\r\n\r\n").append(video_times);
	        	 strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         }
	         
	         Object problem_id = request.getM_parameters().get("problem_id");
	         if(problem_id != null && problem_id.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"problem_id\"\r\n\r\n").append(problem_id);
	        	 strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         }
	         
	         Object professor_id = request.getM_parameters().get("professor_id");
	         if(professor_id != null && professor_id.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"professor_id\"\r\n\r\n").append(professor_id);
	        	 strBuffer.append("\r\n\r\n--").append(BOUNDARY).append("\r\n");  
	         }
	         
	         // order_id is the last field, so no delimiter follows it here; the file parts and the
	         // closing delimiter begin with their own.
	         Object order_id = request.getM_parameters().get("order_id");
	         if(order_id != null && order_id.toString().length()>0)
	         {
	        	 strBuffer.append("Content-Disposition:form-data; name=\"order_id\"\r\n\r\n").append(order_id);
	         }
	         out.write(strBuffer.toString().getBytes());  
	         
	         Map<String, String> fileMap = request.getFileMap();  
	         if(fileMap != null)
	         {
	        	 StringBuffer strBuf = new StringBuffer();  
		         Iterator<Map.Entry<String, String>> it = fileMap.entrySet().iterator();  
	 		     while(it.hasNext())  
	 		     {  
	 		    	 Map.Entry<String, String> me = it.next();  
	 		    	 String inputValue = me.getValue();
	 		    	 if(inputValue !=null)
	 		    	 {
	 		    		 strBuf.setLength(0);
	 		    		 strBuf.append("\r\n\r\n--").append(BOUNDARY).append("\r\n"); 
	 		    		 
	 		    		 // Example: contenttype "2" with one path gives a part with
	 		    		 // filename="tmp.mp3" and Content-Type:audio/mp3; without contenttype the
	 		    		 // part is ttt.png as image/png.
	 		    		 String name="ttt.png";
	 		    		 if(isSendVoiceOrImg)
	 		    			name="tmp.mp3"; 
	 		    		 
	 		    		 String c_type="image/png";
	 		    		if(isSendVoiceOrImg)
	 		    			c_type="audio/mp3";
	 		    		 strBuf.append("Content-Disposition:form-data; name=\"filedata\"; filename=\""+name+"\"\r\n"); 
	 	 		    	 strBuf.append("Content-Type:"+c_type+"\r\n");  
	 	 		    	 strBuf.append("Content-Transfer-Encoding: binary\r\n\r\n");  
	 	 		    	 out.write(strBuf.toString().getBytes());  
	 	 		    	 File file = new File(inputValue);  
	 	 		    	 DataInputStream in = new DataInputStream(new FileInputStream(file));  
	 	 		    	 try {
		 	 		    	 int bytes = 0;  
		 	 		    	 byte[] bufferOut = new byte[1024];   
		 	 		    	 while ((bytes = in.read(bufferOut)) != -1)   
		 	 		    	 {  
		 	 		    		 out.write(bufferOut, 0, bytes);  
		 	 		    	 }  
	 	 		    	 } finally {
		 	 		    	 in.close();  
	 	 		    	 }
	 		    	 }
	 		    } 
	         }
	         byte[] endData = new StringBuilder().append("\r\n--").append(BOUNDARY).append("--\r\n").toString().getBytes();  
	         
	         out.write(endData);  
	         out.flush();  
	         out.close();  
	         strBuffer = new StringBuffer();  
	         BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));   
	         String line = reader.readLine();  
	         while (line != null) {  
	             strBuffer.append(line).append("\n");  
	             line = reader.readLine();  
	         }  
	         res = strBuffer.toString();  
	         reader.close();  
	         reader = null;  
	     }catch(Exception e){  
	         System.out.println("发送POST请求出错。");  
	         e.printStackTrace();  
	     }finally  
	     {  
	         if (conn != null)  
	         {  
	             conn.disconnect();  
	             conn = null;  
	         }  
	     }  
	     CLog.info(con,"数据返回："+res);
	     if (res == null || res.length() == 0 || res.indexOf("{")==-1)
	     {
	    	 callback.handleError(-1);
	     }else
	     {
	    	 JSONObject jsonResponse;
	    	 try {
	    		 jsonResponse = new JSONObject(res);
	    	 } catch (Exception e) {
	    		 callback.handleError(-1);
	    		 return;
	    	 }
			 callback.handleResponse(jsonResponse);
	     }
	}
	
	/**
	 * Adds device details to the given map and returns that same map. The details are the Wi-Fi
	 * MAC address when Wi-Fi info is available, fixed platform and version strings, the model, the
	 * subscriber id and the device id.
	 */
	private Map<String,Object> setDefaultDataToParams(Map<String,Object> maps,Context con)
	{
		final TelephonyManager telephonyManager =(TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
	        WifiManager wifiMgr = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
	        
	        new Build();
	        if(null != wifiInfo)
	        {
	        	// Skipped when the Wi-Fi service or its connection info is missing, so "mac" may
	        	// be absent from the map.
	        	maps.put("mac", wifiInfo.getMacAddress()); 
	        }
	        maps.put("platform", "android"); 
	        maps.put("sys_ver", "1.0.0"); 
	        maps.put("app_ver", "1.0.0"); 
	        maps.put("phone_type", Build.MODEL); 
	        maps.put("device_id", telephonyManager.getSubscriberId()); 
	        maps.put("imei", telephonyManager.getDeviceId()); 
	        
	        return maps;
	}
	
	/**
	 * Builds "?k1=v1&k2=v2" from the request parameters, or "" when there are none. Values are
	 * URL-encoded as UTF-8.
	 */
	private String setParametersBySecret(JSONRequest request,Context con)
	{
		// Starts with "?" so the result can be appended straight to a URL; after the loop the
		// trailing "&" is removed, and a lone "?" becomes "".
		String string = "?";
		try
		{
		if(request.getM_parameters().size() > 0)
		{
			
			Iterator<String> iterator = request.getM_parameters().keySet().iterator();
			while(iterator.hasNext())
			{
				String key = iterator.next();
				// Values are cast to String before encoding, and a null value becomes the text
				// "null". Example: {a="1 2", b="x"} gives ?a=1+2&b=x, in the map's key order.
				String value = (String) request.getM_parameters().get(key);
				CLog.info(con,"key = "+key+"  value = "+value);
				string += key+"="+URLEncoder.encode(String.valueOf(value), "UTF-8")+"&";
			}
		}
		// The last "&" is the separator added after the final pair, because encoded values never
		// contain a raw "&".
		if(string.lastIndexOf("&") != -1)
			string = string.substring(0, string.lastIndexOf("&"));
		if(string.equals("?"))
			string="";
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return string;
	}
	
	
	/**
	 * Carries one request's arguments onto a pool thread and chooses which send method handles it.
	 */
	private class sendRunnable implements Runnable
	{
		JSONRequest  request = null;
		IJSONResponseCallback callback = null;
		Context con=null;

		public sendRunnable(JSONRequest request,IJSONResponseCallback handler,Context con)
		{
			this.request = request;
			this.callback = handler;
			this.con=con;
		}
		
		@Override
		public void run()
		{	
			try  
			{
				if(request != null)
				{
					// The cache flag is checked first and takes precedence over both upload flags.
					if(request.isM_isCache())
					{
						sendCacheRequest(request,callback,con);
					}else
					{
						if(request.isM_isUpload())  
						{
							// An upload request without files falls back to the plain request, so
							// its parameters are still sent.
							if(request.getFileMap() != null && request.getFileMap().size()>0)
							{
								uploadRequest(request,callback,con);
							}else
							{
								sendNetWorkRequest(request,callback,con);
							}
						}else if(request.isM_isImgMsgUpload())
						{
							if(request.getFileMap() != null && request.getFileMap().size()>0)
							{
								uploadImgMsgRequest(request,callback,con);
							}else
							{
								sendNetWorkRequest(request,callback,con);
							}
						}else
						{
							sendNetWorkRequest(request,callback,con);
						}
							
					}
				}
			}catch (Exception e)
			{
				// Exceptions that escape the send methods are only logged here; the callback
				// receives nothing from this path.
				e.printStackTrace();
				CLog.error(con,"sendRunnable run() error!");
			}
		}
		
	}
	
	/**
	 * Queues the request and returns at once; the result arrives later through the handler, on a
	 * pool thread.
	 */
	public void sendRequest(JSONRequest request,IJSONResponseCallback handler,Context con) throws InterruptedException
	{
		m_sendPool.submit(new sendRunnable(request,handler,con));
	}
	

}
