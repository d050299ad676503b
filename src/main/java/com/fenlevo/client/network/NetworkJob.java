/*
 * Posts form-encoded requests to a remote user, product, assist and domain-control service and
 * turns each XML reply into a JSONObject, a list, a status string or a boolean. A single lazily
 * created instance keeps the session: the user name and hashed password that sign calls, the login
 * flags, the domain-panel name and hashed password, and user info fetched in the background. Each
 * public call builds its own name-value pairs, passes them to one of three signing helpers or
 * signs inline with the default account, and the helpers post through exeuteHttpRequest or an
 * equivalent ETag-aware copy. Replies are unwrapped by getInputStream, which handles gzip, and
 * then parsed by ParseXml2Json or a SAX handler. Login and DomainLogin must succeed before calls
 * that sign with the user or domain credentials, and setLogOut returns every call to the default
 * account.
 */
package com.fenlevo.client.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetworkJob
{
	/**
	 * Base URL, taken from a system property when set. The endpoint constants below are made by
	 * plain concatenation, so the value must end in "/" or the paths run together.
	 */
	private static final String sServerUrl = System.getProperty("fenlevo.server", "http://api.hostingapi.example/");
	/**
	 * Domain-panel endpoint. exeuteHttpRequestForDomainResolve posts to it unchanged, and the act
	 * parameter picks the operation.
	 */
	private static final String sDomainUrl = System.getProperty("fenlevo.domain", "http://dns.domaincp.example/zgsjapi/");

	/**
	 * Endpoint groups. User endpoints cover login, registration and password recovery, product
	 * endpoints cover purchases and renewals, and assist endpoints cover lookups, lists and
	 * payments.
	 */
	private static final String sUserUrl = sServerUrl + "agentserver/user/";
	private static final String sProductUrl = sServerUrl + "agentserver/product/";
	private static final String sAssistUrl = sServerUrl + "agentserver/assist/";
	/**
	 * Request header name that exeuteHttpRequestWithComParameterAndEtag sets to the caller's last
	 * ETag.
	 */
	public static final String ETag = "ETag";
	public static final String GZIP = "gzip";
	/**
	 * Success marker returned by the String-returning calls. On failure they return the server's
	 * returninfo text, or null when no reply could be read.
	 */
	public static final String TRUE = "true";
	/**
	 * Names of the common parameters that every signed request carries alongside its own pairs.
	 */
	private static final String U_NAME = "u_name";
	private static final String ACT = "act";
	private static final String CHECK_SUM = "checkSum";
	private static final String CHECK_TIME = "checkTime";
	/**
	 * Timeouts of 10 s to connect and 40 s to read. They are public and mutable, and each request
	 * reads them when it builds its client, so a change takes effect from the next request onward.
	 */
	public static int msConnectTimeOutMiliSeconds = 10 * 1000;
	public static int msSocketTimeOutMiliSeconds = 40 * 1000;
	
	/**
	 * Created on the first getInstance call. All session fields below live in this one object.
	 */
	private static NetworkJob sInstance = null;
	
	/**
	 * Default account. It signs every call made before login and the calls that always sign as the
	 * app, and setLogOut restores it.
	 */
	private final String mDefaultName = "YOUR_APP_ACCOUNT";
	private final String mDefaultPassword = "YOUR_APP_PASSWORD";
	
	/**
	 * Set only by a successful Login and cleared by setLogOut. startGetUserInfoTask does nothing
	 * while it is false.
	 */
	private boolean mIsLogin = false;
	/**
	 * Hash used by the common signing helpers. It starts as the default password's hash, and
	 * Login, setPassword and setLogOut replace it.
	 */
	private String mMd5Password = Util.get16MD5Str(mDefaultPassword);
	/**
	 * The name sent as u_name. Login first sets it to the typed name, and on success replaces it
	 * with the server's returninfo text.
	 */
	private String mUserShowName = mDefaultName;
	
	/**
	 * Domain-panel session written by DomainLogin. setDomainLogOut clears the flag and the name
	 * but leaves the password hash in place.
	 */
	private boolean mIsDomainLogin = false;
	private String mDomainName = null;
	private String mMd5DomainPassword = null;
	
	/**
	 * Cached reply of getUserInfo, written by the background task and read by getUserBalance. It
	 * is null until that task finishes, and setLogOut clears it.
	 */
	JSONObject mUserInfo = null;
	
	private NetworkJob()
	{
		
	}
	
	/**
	 * Reads the whole stream as GBK text and appends "\n" after every line, so "a\r\nb" becomes
	 * "a\nb\n". The stream is closed afterwards. A null stream gives null, and after a read error
	 * the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is)
	{
		String ret = null;
		if(is != null)
		{
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
				
			StringBuilder sb = new StringBuilder();
	
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
			ret = sb.toString();
		}
		return ret;
	}
	
	/**
	 * Shared POST path. A new client is built for each call with the current timeouts, the pairs
	 * are encoded as a GBK form body, and the raw response is returned. Any exception is printed
	 * and yields null, which is why every caller checks for null before reading the status line.
	 */
	private HttpResponse exeuteHttpRequest(String url, Header[] header, ArrayList params) 
	{
		// the body is not logged because it carries passwords
		Log.d("exeuteHttpRequest, url: " + url);
		HttpPost httppost = null;
		HttpResponse response = null;
		
		BasicHttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = msConnectTimeOutMiliSeconds;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = msSocketTimeOutMiliSeconds;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		httppost = new HttpPost(url);
		// setHeaders replaces the whole header set, so it has to run before Accept-Encoding is
		// added below or that header would be lost.
		if(header != null)
		{
			httppost.setHeaders(header);
		}

		// Asks for a compressed reply. getInputStream unwraps it when the reply's Content-Encoding
		// says gzip.
		httppost.setHeader("Accept-Encoding", GZIP);
		UrlEncodedFormEntity entity = null; 
		
		try {
			// GBK here matches the GBK decoding used on replies. If the charset were rejected,
			// entity would stay null and the post would go out without a body.
			entity = new UrlEncodedFormEntity(params, "GBK");
			entity.setContentEncoding("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httppost.setEntity(entity);
		
		try {
			// Catching Exception as well covers runtime failures from the client, so callers only
			// ever see a null response and never an exception.
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {// 该异常属于HttpClient的异常
			e.printStackTrace();
		} catch (IOException e) {// 该异常表示通讯传输有错误
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Signs a domain-panel call. It appends the default u_name, the act, d_name taken from
	 * mDomainName, and checkTime, then adds a checksum over default name + default password hash +
	 * act + time + domain password hash. DomainLogin must have stored both domain fields first, or
	 * Java string concatenation puts the text "null" into the checksum input.
	 */
	private HttpResponse exeuteHttpRequestForDomainResolve(String act, ArrayList params)
	{
		String checkTime = Util.getNowTime();
		String checkSum = null;
		
		// The caller's list is extended in place. A list reused for a second call would carry two
		// sets of signing pairs.
		if(params == null)
		{
			params = new ArrayList();
		}
		
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, act));
		params.add(new BasicNameValuePair("d_name", mDomainName));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		// This uses the one-argument getCheckSum over a joined string, unlike the four-argument
		// form used by the other signing paths.
		checkSum = Util.getCheckSum(mDefaultName + Util.get16MD5Str(mDefaultPassword) + act +checkTime+mMd5DomainPassword);
		
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		
		return exeuteHttpRequest(sDomainUrl, null, params);
	}
	
	/**
	 * Signs a call as the current session user. It appends u_name, act and checkTime, plus a
	 * checksum from the four-argument getCheckSum over act, name, password hash and time, then
	 * posts through exeuteHttpRequest.
	 */
	private HttpResponse exeuteHttpRequestWithComParameter(String url, Header[] header, ArrayList params, String act) 
	{
		HttpResponse response = null;
		String checkTime = Util.getNowTime();
		String checkSum = null;
		
		if(params == null)
		{
			params = new ArrayList();
		}
		
		// While no user is logged in, the hash is reset to the default password's hash, so a value
		// left behind by setPassword cannot sign calls made as the default account.
		if(mDefaultName.equals(mUserShowName))
		{
			mMd5Password = Util.get16MD5Str(mDefaultPassword);
		}
		params.add(new BasicNameValuePair(U_NAME, mUserShowName));
		params.add(new BasicNameValuePair(ACT, act));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum(act, mUserShowName, mMd5Password, checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		
		response = exeuteHttpRequest(url, header, params);
		
		return response;
	}
	
	/**
	 * Same signing as exeuteHttpRequestWithComParameter, but the request is sent here directly so
	 * that an ETag header can be added. The raw response goes back to the caller, who reads the
	 * status and body itself.
	 */
	private HttpResponse exeuteHttpRequestWithComParameterAndEtag(String url, Header[] header, ArrayList params, String act, String etag) 
	{
		HttpPost httppost = null;
		HttpResponse response = null;
		String checkTime = Util.getNowTime();
		String checkSum = null;
		
		if(params == null)
		{
			params = new ArrayList();
		}
		
		if(mDefaultName.equals(mUserShowName))
		{
			mMd5Password = Util.get16MD5Str(mDefaultPassword);
		}
		params.add(new BasicNameValuePair(U_NAME, mUserShowName));
		params.add(new BasicNameValuePair(ACT, act));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum(act, mUserShowName, mMd5Password, checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		
		// the body is not logged because it carries the checksum
		Log.d("exeuteHttpRequestWithComParameterAndEtag, url: " + url);
		
		BasicHttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = msConnectTimeOutMiliSeconds;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = msSocketTimeOutMiliSeconds;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		httppost = new HttpPost(url);
		
		Log.d("set etag: " + etag);
		// The ETag header is added only when one is given, so a first query with a null etag goes
		// out without it.
		if(etag != null)
		{
			httppost.setHeader(ETag, etag);
		}
		
		httppost.setHeader("Accept-Encoding", GZIP);
		// The caller's header array is applied after ETag and Accept-Encoding here. Because
		// setHeaders replaces all headers, a non-null array would drop both of them.
		if(header != null)
		{
			httppost.setHeaders(header);
		}

		UrlEncodedFormEntity entity = null; 
		
		try {
			entity = new UrlEncodedFormEntity(params, "GBK");
			entity.setContentEncoding("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httppost.setEntity(entity);
		
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {//该异常属于HttpClient的异常
			e.printStackTrace();
		} catch (IOException e) {//该异常表示通讯传输有错误
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Returns the reply body, wrapped in a GZIPInputStream when any Content-Encoding element is
	 * gzip, compared case-insensitively. The response must carry an entity. If the content was
	 * already consumed or cannot be opened, the error is printed and null is returned.
	 */
	public static  InputStream getInputStream(HttpResponse response)
	{
		InputStream is = null;
		boolean isGzip = false;
		Header ceheader = response.getEntity().getContentEncoding();
		if (ceheader != null) {
			HeaderElement[] codecs = ceheader.getElements();
			// Content-Encoding can list several codings, so each element is checked, and the loop
			// stops at the first gzip.
			for (HeaderElement codec : codecs) {
				if (codec.getName().equalsIgnoreCase(GZIP)) {
					isGzip = true;
					break;
				}
			}
		}else{			
			Log.d("ceheader is null ");
		}
		
		Log.d("isGzip: " + isGzip);
		
		try{
			if(isGzip)
			{
				is = new GZIPInputStream(
						response.getEntity().getContent());
			}else{
				is = response.getEntity().getContent();
			}
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Lazily creates the shared instance. Every caller then works on the same session fields.
	 */
	public static NetworkJob getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new NetworkJob();
		}
		
		return sInstance;
	}
	
	/**
	 * Buys a cloud server through act "cloudbuy" on the product endpoint, signed as the session
	 * user. It returns the parsed reply, or null when there is no response, the status is not 200,
	 * or the body cannot be read.
	 */
	public JSONObject BuyCloud(String proid, String years, String password,
			String jifang, String os) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("v_proid", proid));
		params.add(new BasicNameValuePair("v_years", years));
		params.add(new BasicNameValuePair("v_password", password));
		params.add(new BasicNameValuePair("v_jifang", jifang));
		params.add(new BasicNameValuePair("v_os", os));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "cloudbuy");
		if (null != response) {
			// Only status 200 is parsed. Any other code is logged and leads to a null result.
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuyCloud retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	} 
	/**
	 * Buys a database through act "dbbuy", with the same null-on-failure result as BuyCloud.
	 */
	public JSONObject BuyDatabase(String dbname, String dbpass, String dbsize,
			String productId, String years, String sqltype, String groupId) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("dbname", dbname));
		params.add(new BasicNameValuePair("dbpass", dbpass));
		params.add(new BasicNameValuePair("dbsize", dbsize));
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("years", years));
		params.add(new BasicNameValuePair("sqltype", sqltype));
		params.add(new BasicNameValuePair("groupId", groupId));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "dbbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuyDatabase retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}

	/**
	 * Buys mail hosting through act "mailbuy" and returns the parsed reply or null.
	 */
	public JSONObject BuyEmail(String domain, String password, String productId,
			String years) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("domain", domain));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("years", years));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "mailbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuyEmail retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}

	/**
	 * Buys web hosting through act "vhostbuy". Note the name mapping: domain is sent as siteName
	 * and password as ftppassword.
	 */
	public JSONObject BuyHost(String domain, String password, String years,
			String productId, String groupId, String freeDomainSuffix) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("siteName", domain));
		params.add(new BasicNameValuePair("ftppassword", password));
		params.add(new BasicNameValuePair("years", years));
		params.add(new BasicNameValuePair("productid", productId));
		params.add(new BasicNameValuePair("groupid", groupId));
		params.add(new BasicNameValuePair("freedomainsuffix", freeDomainSuffix));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "vhostbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuyHost retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}

	/**
	 * Buys an SMS product through act "smsbuy" and returns the parsed reply or null.
	 */
	public JSONObject BuySms(String s_username, String s_password,
			String s_productid) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("s_username", s_username));
		params.add(new BasicNameValuePair("s_password", s_password));
		params.add(new BasicNameValuePair("s_productid", s_productid));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "smsbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuySms retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}

	/**
	 * Buys a VPS through act "vpsbuy". It sends only the product id, password and years, unlike
	 * the five-field cloud purchase.
	 */
	public JSONObject BuyVPS(String v_proid, String v_password, String v_years) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("v_proid", v_proid));
		params.add(new BasicNameValuePair("v_password", v_password));
		params.add(new BasicNameValuePair("v_years", v_years));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "vpsbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("BuyVPS retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	} 
	/**
	 * Always signs as the default account, whatever the login state, and posts to the user
	 * endpoint directly instead of using a signing helper.
	 */
	public JSONObject CheckBind(String authtype, String authstr) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authtype", authtype));
		params.add(new BasicNameValuePair("authstr", authstr));
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "checkbind"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		// The default password is hashed again on each call, so this checksum never depends on
		// mMd5Password.
		checkSum = Util.getCheckSum("checkbind", mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("CheckPhoneBind retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}
	
	/**
	 * Verifies a security code through act "checkcode", signed as the default account. It returns
	 * TRUE when returnvalue is true, the returninfo text otherwise, and null when the request
	 * fails or either key is missing.
	 */
	public String CheckSendSecurity(String authtype, String authstr, String authcode) {
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authtype", authtype));
		params.add(new BasicNameValuePair("authstr", authstr));
		params.add(new BasicNameValuePair("authcode", authcode));
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "checkcode"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("checkcode", mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("CheckSendSecurity retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							// ParseXml2Json.isTrue decides success from the returnvalue text, and
							// every String-returning call below uses the same test.
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	} 
	
	/**
	 * Despite the similar fields, this goes through the domain-panel path with act "CloudBuy", so
	 * it needs a prior DomainLogin, unlike BuyCloud on the product endpoint.
	 */
	public String CloudReslove(String v_proid, String v_years, String v_password, String v_jifang, String v_os)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("v_proid", v_proid));
		params.add(new BasicNameValuePair("v_years", v_years));
		params.add(new BasicNameValuePair("v_password", v_password));
		params.add(new BasicNameValuePair("v_jifang", v_jifang));
		params.add(new BasicNameValuePair("v_os", v_os));
		response = exeuteHttpRequestForDomainResolve("CloudBuy", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("CloudBuy retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Adds a DNS record for the domain logged in through DomainLogin. The domain name itself is
	 * added by the signing helper, not passed here.
	 */
	public String DomainAddResolve(String d_type, String d_hostname, String d_netid, String d_dest, String d_priority)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_type", d_type));
		params.add(new BasicNameValuePair("d_hostname", d_hostname));
		params.add(new BasicNameValuePair("d_netid", d_netid));
		params.add(new BasicNameValuePair("d_dest", d_dest));
		params.add(new BasicNameValuePair("d_priority", d_priority));
		response = exeuteHttpRequestForDomainResolve("domainaddresolve", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainLogin retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Registers a domain through act "domainbuy" on the product endpoint, signed as the session
	 * user. Owner details are sent both as plain fields and as the matching *_zh fields.
	 */
	public String DomainBuy(String d_name,String d_password,String d_period,String d_dns1,String d_dns2,
	        String d_owner,String d_owner_zh,String d_owner_ln,String d_owner_ln_zh,String d_owner_fn,String d_owner_fn_zh,
	        String d_owner_country,String d_owner_province,String d_owner_province_zh,String d_owner_city,String d_owner_city_zh,
	        String d_owner_street,String d_owner_street_zh,String d_owner_zip,String d_owner_telC,String d_owner_telA,String d_owner_telN,
	        String d_owner_telE,String d_owner_faxC,String d_owner_faxA,String d_owner_faxN,String d_owner_faxE,String d_owner_email
	        )
	{	
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_name", d_name));
		params.add(new BasicNameValuePair("d_password", d_password));
		params.add(new BasicNameValuePair("d_period", d_period));
		params.add(new BasicNameValuePair("d_dns1", d_dns1));
		params.add(new BasicNameValuePair("d_dns2", d_dns2));
		
		params.add(new BasicNameValuePair("d_owner", d_owner));
		params.add(new BasicNameValuePair("d_owner_zh", d_owner_zh));
		params.add(new BasicNameValuePair("d_owner_ln", d_owner_ln));
		params.add(new BasicNameValuePair("d_owner_ln_zh", d_owner_ln_zh));
		params.add(new BasicNameValuePair("d_owner_fn", d_owner_fn));
		
		params.add(new BasicNameValuePair("d_owner_fn_zh", d_owner_fn_zh));
		params.add(new BasicNameValuePair("d_owner_country", d_owner_country));
		params.add(new BasicNameValuePair("d_owner_province", d_owner_province));
		params.add(new BasicNameValuePair("d_owner_province_zh", d_owner_province_zh));
		params.add(new BasicNameValuePair("d_owner_city", d_owner_city));
		
		params.add(new BasicNameValuePair("d_owner_city_zh", d_owner_city_zh));
		params.add(new BasicNameValuePair("d_owner_street", d_owner_street));
		params.add(new BasicNameValuePair("d_owner_street_zh", d_owner_street_zh));
		params.add(new BasicNameValuePair("d_owner_zip", d_owner_zip));
		params.add(new BasicNameValuePair("d_owner_telC", d_owner_telC));
		
		params.add(new BasicNameValuePair("d_owner_telA", d_owner_telA));
		params.add(new BasicNameValuePair("d_owner_telN", d_owner_telN));
		params.add(new BasicNameValuePair("d_owner_telE", d_owner_telE));
		params.add(new BasicNameValuePair("d_owner_faxC", d_owner_faxC));
		params.add(new BasicNameValuePair("d_owner_faxA", d_owner_faxA));
		
		params.add(new BasicNameValuePair("d_owner_faxN", d_owner_faxN));
		params.add(new BasicNameValuePair("d_owner_faxE", d_owner_faxE));
		params.add(new BasicNameValuePair("d_owner_email", d_owner_email));
		
		// The value "1" on the three *_same_as flags reuses the owner details for the admin, tech
		// and billing contacts, so no separate contact fields are sent.
		params.add(new BasicNameValuePair("admin_same_as", "1"));
		params.add(new BasicNameValuePair("tech_same_as", "1"));
		params.add(new BasicNameValuePair("bill_same_as", "1"));
		
		// The d_other_* fields are always sent, each with an empty value.
		params.add(new BasicNameValuePair("d_other_IO", ""));
		params.add(new BasicNameValuePair("d_other_identType", ""));
		params.add(new BasicNameValuePair("d_other_identNo", ""));
		params.add(new BasicNameValuePair("d_other_isUnder18", ""));
		params.add(new BasicNameValuePair("d_other_nexus", ""));
		params.add(new BasicNameValuePair("d_other_birth", ""));
		params.add(new BasicNameValuePair("d_other_mobile", ""));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "domainbuy");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainBuy retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
		
	}
	
	/**
	 * Deletes a DNS record matched by type, host, line and destination, under the domain taken
	 * from mDomainName.
	 */
	public String DomainDeleteResolve(String d_type, String d_hostname, String d_netid, String d_dest)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_type", d_type));
		params.add(new BasicNameValuePair("d_hostname", d_hostname));
		params.add(new BasicNameValuePair("d_netid", d_netid));
		params.add(new BasicNameValuePair("d_dest", d_dest));
		response = exeuteHttpRequestForDomainResolve("domaindelresolve", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainLogin retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Changes a record's destination from d_dest to d_newDest. Both values are sent, so the server
	 * can find the existing record by its current destination.
	 */
	public String DomainEditResolve(String d_type, String d_hostname, String d_netid, String d_dest, String d_newDest)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_type", d_type));
		params.add(new BasicNameValuePair("d_hostname", d_hostname));
		params.add(new BasicNameValuePair("d_netid", d_netid));
		params.add(new BasicNameValuePair("d_dest", d_dest));
		params.add(new BasicNameValuePair("d_newDest", d_newDest));
		response = exeuteHttpRequestForDomainResolve("domainmodresolve", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainLogin retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Logs in to the domain panel. The name and hash are stored before the request because the
	 * signing helper reads them from the fields to build d_name and the checksum.
	 */
	public String DomainLogin(String userName, String password) 
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		
		mDomainName = userName;
		mMd5DomainPassword = Util.get16MD5Str(password);
		
		response = exeuteHttpRequestForDomainResolve("domainlogincp", null);
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainLogin retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							// The flag becomes true only here. Every other path below ends with it
							// false, although mDomainName keeps the name that was tried.
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
								mIsDomainLogin = true;
								return ret;
							} else {
								ret = JObject.getString("returninfo");
								mIsDomainLogin = false;
								return ret;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		
		mIsDomainLogin = false;
		return ret ;
	}
	
	/**
	 * The six DNS server values are sent for the domain held in mDomainName, which the signing
	 * helper adds. The d_name argument is not placed in the request.
	 */
	public String DomainModDNS(String d_name, String d_dns1, String d_dns2, String d_dns3, String d_dns4, String d_dns5, String d_dns6)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
 
		params.add(new BasicNameValuePair("d_dns1", d_dns1));
		params.add(new BasicNameValuePair("d_dns2", d_dns2));
		params.add(new BasicNameValuePair("d_dns3", d_dns3));
		params.add(new BasicNameValuePair("d_dns4", d_dns4));
		params.add(new BasicNameValuePair("d_dns5", d_dns5));
		params.add(new BasicNameValuePair("d_dns6", d_dns6));
		response = exeuteHttpRequestForDomainResolve("domainmoddns", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainModDNS retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Changes the domain-panel password. mMd5DomainPassword is not updated here, so later domain
	 * calls still sign with the old hash until DomainLogin runs again.
	 */
	public String DomainModPass(String d_name, String d_password)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
 
		params.add(new BasicNameValuePair("d_password", d_password));

		response = exeuteHttpRequestForDomainResolve("domainmodpass", params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainModPass retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Renews a domain through act "domainrenew" on the product endpoint. It returns the parsed
	 * reply or null.
	 */
	public JSONObject DomainRenew(String d_name, String d_period, String d_deaddate)
	{
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_name", d_name));
		params.add(new BasicNameValuePair("d_period", d_period));
		params.add(new BasicNameValuePair("d_deaddate", d_deaddate));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, "domainrenew");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("DomainRenew retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}
	
	/**
	 * Starts password recovery through act "forgetpass", signed as the default account.
	 */
	public String ForgotPwd(String username, String usermobile ) 
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("usermobile", usermobile));
		
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "forgetpass"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("forgetpass", mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("ForgotPwd retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
								// startGetUserInfoTask does nothing unless mIsLogin is already
								// true, so after a recovery by a logged-out user no fetch starts.
								startGetUserInfoTask();
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;			
	}
	
	/**
	 * Logs the user in. The name and password hash are stored first because
	 * exeuteHttpRequestWithComParameter signs with them. It returns TRUE on success, the
	 * returninfo text on rejection, or null when nothing could be read.
	 */
	public String Login(String userName, String password) 
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		
		mUserShowName = userName;
		mMd5Password = Util.get16MD5Str(password);
		
		response = exeuteHttpRequestWithComParameter(sUserUrl, null, null, "userlogin");
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("Login retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								// The flag must be set before startGetUserInfoTask, because that
								// method only starts its thread when mIsLogin is true.
								mIsLogin = true;
								startGetUserInfoTask();
								// On success the server's returninfo becomes the name shown and
								// sent as u_name in later calls.
								mUserShowName = JObject.getString("returninfo");
								ret = TRUE;
								return ret;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		// Every path except success resets the session to the default account and also clears the
		// domain session.
		setLogOut();
		return ret ;			
	}
	
	/**
	 * Changes the user's password through act "usermodpass", signed with the current hash.
	 * mMd5Password is not changed here, and setPassword is the method that updates it.
	 */
	public String ModifyPassword(String newPassword)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("u_newpass", newPassword));
		response = exeuteHttpRequestWithComParameter(sUserUrl, null,
				params, "usermodpass");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("ModifyPassword retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Registers an account. The checksum is computed from the given user name, or the default name
	 * when null, and the hash of the new password, not from the session fields.
	 */
	public String Register(String userName, String password, String contact, String mobile, String qq, String email, String regType, String code)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("u_password", password));
		params.add(new BasicNameValuePair("u_contact", contact));
		params.add(new BasicNameValuePair("u_mobile", mobile));
		params.add(new BasicNameValuePair("u_qq",qq));
		params.add(new BasicNameValuePair("u_email",email));
		params.add(new BasicNameValuePair("u_regtype",regType));
		params.add(new BasicNameValuePair("u_code", code));
	
		String checkTime = Util.getNowTime();
		String checkSum = null;
		if(userName == null)
		{
			userName = mDefaultName;
		}
		checkSum = Util.getCheckSum("userreg",userName, Util.get16MD5Str(password), checkTime);
		
		params.add(new BasicNameValuePair(U_NAME, userName));
		params.add(new BasicNameValuePair(ACT, "userreg"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("Register retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Renews a product with three caller-chosen key/value pairs and a caller-chosen act, signed as
	 * the session user on the product endpoint.
	 */
	public JSONObject Renew(String k_n1, String v_n1, String k_n2, String v_n2, String k_n3, String v_n3, String act) {
		
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair(k_n1, v_n1));
		params.add(new BasicNameValuePair(k_n2, v_n2));
		params.add(new BasicNameValuePair(k_n3, v_n3));
		response = exeuteHttpRequestWithComParameter(sProductUrl, null,
				params, act);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("Renew retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}
	
	/**
	 * Asks the server to send a security code through act "userauth", signed as the default
	 * account.
	 */
	public JSONObject SendSecurity(String authtype, String authstr) {
		
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authtype", authtype));
		params.add(new BasicNameValuePair("authstr", authstr));
		
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "userauth"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("userauth", mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("SendSecurity retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}
	
	/**
	 * Same as SendSecurity with act "forgetauth", plus the user name whose password is being
	 * recovered.
	 */
	public JSONObject SendSecurityForGetPwd(String authtype, String authstr, String username) {
		
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authtype", authtype));
		params.add(new BasicNameValuePair("authstr", authstr));
		params.add(new BasicNameValuePair("username", username));
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "forgetauth"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("forgetauth", mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sUserUrl, null, params);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("SendSecurity retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}
	/**
	 * Lists the user's products with ETag revalidation. The raw response is returned, and the
	 * caller reads the status and the ETag from it.
	 */
	public HttpResponse queryMyProductList(String lastEtag) {
		

		return exeuteHttpRequestWithComParameterAndEtag(sAssistUrl, null,
				null, "managerproductlist", lastEtag);
	}
	
	/**
	 * Lists products of one type with ETag revalidation, returning the raw response.
	 */
	public HttpResponse queryProductList(String protype, final String lastEtag) {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("protype", protype));

		if (lastEtag != null) {
			Header[] headers = new Header[1];
			headers[0] = new Header() {

				@Override
				public HeaderElement[] getElements() {
					return null;
				}

				@Override
				public String getName() {
					return ETag;
				}

				@Override
				public String getValue() {
					return lastEtag;
				}
			};
		}

		// The ETag reaches the request through the last argument, and the helper sets the header
		// only when it is non-null.
		return exeuteHttpRequestWithComParameterAndEtag(sAssistUrl, null,
				params, "productlist", lastEtag);
	}
	
	/**
	 * Sets a new password after code verification through act "forgetnew". The username pair is
	 * sent only when it is non-null and non-empty.
	 */
	public String SetNewPassword(String authtype, String authstr, String authcode, String username, String newpass) {
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authtype", authtype));
		params.add(new BasicNameValuePair("authstr", authstr));
		params.add(new BasicNameValuePair("authcode", authcode));
		if(username != null && !"".equals(username))
		{
			params.add(new BasicNameValuePair("username", username));
		}
		params.add(new BasicNameValuePair("newpass", newpass));
		response = exeuteHttpRequestWithComParameter(sUserUrl, null,
				params, "forgetnew");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("SetNewPassword retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return ret ;
			
	}
	
	/**
	 * Checks whether a hosting site name is available through act "vhostcheck". It returns true
	 * only when returnvalue is true, and false for a rejection, missing keys or any request
	 * failure.
	 */
	public boolean checkIfHostCanBuy(String domainList) 
	{
		boolean ret = false;
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("siteName", domainList));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, "vhostcheck");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("checkIfHostCanBuy retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						try {
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = true;
							}
							else
							{
								ret = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				} catch (java.lang.IllegalStateException e) {
						e.printStackTrace();
				} 
			}
		}
		
		return ret ;
	}
	
	/**
	 * Sends act "checkbind" signed as the session user, with no extra pairs. The userName and
	 * password arguments do not enter the request.
	 */
	public String checkIfUserExist(String userName, String password)
	{
		String ret = null;
		JSONObject JObject = null;
		HttpResponse response = null;
				
		response = exeuteHttpRequestWithComParameter(sUserUrl, null, null, "checkbind");
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("Login retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						if(JObject != null)
						{
							if(ParseXml2Json.isTrue(JObject.getString("returnvalue")))
							{
								ret = TRUE;
								return ret;
							} else {
								ret = JObject.getString("returninfo");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}

		return ret ;			
	}
	
	
	/**
	 * Fetches the news items through act "newsinfo". The body is read fully as GBK text and then
	 * parsed with XMLHandler, whose listData is returned. Any failure in reading or parsing yields
	 * null.
	 */
	public ArrayList getNewsInfor( ) {
		ArrayList listData = null;
		HttpResponse response = null;
		ArrayList params = null;
		
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null, params, "newsinfo");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getUserInfo retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					InputStreamReader isr = new InputStreamReader(is,"gbk");
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
					String line ;
					// Lines are joined with no separator, so line breaks in the reply are dropped
					// before parsing.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					System.out.println(sb.toString()+"   zzzzz");
					String str=sb.toString();
					// Escaped angle brackets, together with any whitespace around them, become
					// fixed marker text, so the parsed values carry the markers instead of < and
					// >.
					str=str.replaceAll("\\s*&lt;\\s*", "cyz");
					str=str.replaceAll("\\s*&gt;\\s*", "lwy");
					// The stream was already read to the end above, and parsing uses the buffered
					// string. This check only gates whether parsing runs.
					if (is != null) {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLHandler handler = new XMLHandler();
						// 将XMLReader与handle关联。
						xr.setContentHandler(handler);
						 StringReader sr =new StringReader(str);
						 InputSource source=new InputSource(sr);
						// 解析返回结果。
						xr.parse(source);
						
						Log.d("ret跑马灯: " + handler.listData);
						listData = handler.listData;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}

		return listData ;			
	}
	
	/**
	 * Fetches the carousel items through act "lunboinfo". It parses the GBK body with
	 * XMLHandlerLunbo without the entity replacement done in getNewsInfor, and returns null on any
	 * failure.
	 */
	public ArrayList getLunboInfor( ) {
		ArrayList listData = null;
		HttpResponse response = null;
		ArrayList params = null;
		
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null, params, "lunboinfo");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getUserInfo retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					
					InputStreamReader isr = new InputStreamReader(is,"gbk");
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
					String line ;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					String str=sb.toString();

					if (is != null) {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLHandlerLunbo handler = new XMLHandlerLunbo();
						// 将XMLReader与handle关联。
						xr.setContentHandler(handler);
						 StringReader sr =new StringReader(str);
						 InputSource source=new InputSource(sr);
						// 解析返回结果。
						xr.parse(source);
						
						Log.d("ret: sdsds" + handler.listData);
						listData = handler.listData;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}

		return listData ;			
	}
	
	
	/**
	 * Fetches the session user's details through act "userinfo". It returns the parsed reply or
	 * null, and the background task stores the result in mUserInfo.
	 */
	public JSONObject getUserInfo()
	{
		JSONObject JObject = null;
		HttpResponse response = null;
		response = exeuteHttpRequestWithComParameter(sUserUrl, null, null, "userinfo");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getUserInfo retCode: " + retCode);	
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());	
						return JObject;
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}
	
	/**
	 * Asks the assist endpoint for app version data through act "getappversion", signed as the
	 * default account. Any exception, including parse errors, yields null.
	 */
	public JSONObject getContent() {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "getappversion"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("getappversion",mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sAssistUrl, null, params);
		Log.d("response: " + response);
		if (response != null) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("ForgotPwd retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {

						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						return JObject;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Reports a download through act "downloadcount", signed as the default account. The URL is
	 * the assist path with "index.asp" appended.
	 */
	public JSONObject getDownloadCount() {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, mDefaultName));
		params.add(new BasicNameValuePair(ACT, "downloadcount"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("downloadcount",mDefaultName, Util.get16MD5Str(mDefaultPassword), checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		String url = sServerUrl + "agentserver/assist/"+"index.asp";
		response = exeuteHttpRequest(url, null, params);
		Log.d("response: " + response);
		if (response != null) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("downloadcount retCode: " + retCode);
			// Unlike its neighbours there is no try block here. getInputStream already catches its
			// own errors, so a null stream simply leaves the result null.
			if (retCode == HttpStatus.SC_OK) {		
					InputStream is = getInputStream(response);
					if (is != null) {

						JObject = ParseXml2Json.parseXml(is);
								
					}
				}
			}
		
		return JObject ;
			
	}
	
	/**
	 * The domain-panel name from the last DomainLogin, or null after setDomainLogOut.
	 */
	public String getDomainName() 
	{
		return mDomainName;
	}
	/**
	 * Gets a domain's purchase price through act "domaingetbuyprice" and returns the parsed reply
	 * or null.
	 */
	public JSONObject getDomainPrice(String d_name)
	{
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("d_name", d_name));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, "domaingetbuyprice");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getDomainPrice retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}
	
	/**
	 * Requests an Alipay order number for the amount given as text, through act
	 * "getalipayorderno". Any failure, including parse errors, returns null.
	 */
	public JSONObject getAliPayOrderNo(String money ) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("money", money));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, "getalipayorderno");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getUserInfo retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						return JObject;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null ;
	}
	
	/**
	 * Checks the state of an Alipay order through act "alipayordernocheck" and returns the parsed
	 * reply or null.
	 */
	public JSONObject getAliPayOrderNoCheck(String orderNo ) {
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("orderNo", orderNo));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, "alipayordernocheck");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("getUserInfo retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						return JObject;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null ;
	}
	
	/**
	 * Reads "balance" from the cached user info. It returns "" when that info has not arrived yet
	 * or lacks the key, and makes no request.
	 */
	public String getUserBalance()
	{
		String balance = "";
		if(mUserInfo != null)
		{
			try {
				balance = mUserInfo.getString("balance");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return balance;
	}
	
	public String getUserShowName() 
	{
		return mUserShowName;
	}
	
	/**
	 * Downloads an image with a plain GET, without signing and without the shared POST path, and
	 * decodes it as a Bitmap. It returns null on a non-200 status or an IOException, and
	 * BitmapFactory also gives null for bytes it cannot decode.
	 */
	public Bitmap getNewsImage(String url)
	{
		URL imageUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection httpURLConnection = null;
		InputStream is = null;
		
		try{
			 imageUrl = new URL(url);

			 httpURLConnection= (HttpURLConnection)imageUrl.openConnection();
	         httpURLConnection.setRequestMethod("GET");
	         httpURLConnection.setDoInput(true);
	         httpURLConnection.setDoOutput(false);
	         httpURLConnection.connect();
	         final int responseCode = httpURLConnection.getResponseCode();
	         if(responseCode == HttpURLConnection.HTTP_OK){
	        	 is = httpURLConnection.getInputStream();
	        	bitmap = BitmapFactory.decodeStream(is);
	        	return bitmap;
	         }
	         return null;//if responseCode is wrong
	     }catch(IOException e){
	    	 e.printStackTrace();
	     } 
		return bitmap;
	}
	
	
	/**
	 * True only after a successful DomainLogin and until setDomainLogOut or setLogOut.
	 */
	public boolean isDomainLogin() {
		return mIsDomainLogin;
	}

	public boolean isLogin() {
		return mIsLogin;
	}
	
	/**
	 * Searches the user's products by type, product and time range. The given u_name is used as
	 * the signer, but the hash comes from the session's mMd5Password, so the name must match the
	 * logged-in account for the checksum to agree.
	 */
	public JSONObject managerproductsearch(String Stype,String Sproduct,String Sbegintime,String Sendtime,String u_name,String u_pass) 
	{
		
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("stype", Stype));
		params.add(new BasicNameValuePair("sproduct", Sproduct));
		params.add(new BasicNameValuePair("sbegintime", Sbegintime));
		params.add(new BasicNameValuePair("sendtime", Sendtime));
		
		String checkTime = Util.getNowTime();
		String checkSum = null;
		params.add(new BasicNameValuePair(U_NAME, u_name));
		params.add(new BasicNameValuePair(ACT, "managerproductsearch"));
		params.add(new BasicNameValuePair(CHECK_TIME, checkTime));
		
		checkSum = Util.getCheckSum("managerproductsearch", u_name, mMd5Password, checkTime);
		params.add(new BasicNameValuePair(CHECK_SUM, checkSum));
		response = exeuteHttpRequest(sAssistUrl, null, params);
		
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("SendSecurity retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {
						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
			
	}
	
	/**
	 * Checks a batch of domain names through act "domainbatchcheck". The list is passed as one
	 * string in whatever format the server expects.
	 */
	public JSONObject queryBatchDomain(String domainList) 
	{
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("domainlist", domainList));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, "domainbatchcheck");
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("queryBatchDomain retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {

						JObject = ParseXml2Json.parseXml(is);
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return JObject ;
	}
	
	/**
	 * Queries one purchased product with a caller-chosen act and a single key/value pair. It
	 * returns the parsed reply or null.
	 */
	public JSONObject queryBuyedProductInfo(String act, String key, String value)
	{
		JSONObject JObject = null;
		HttpResponse response = null;
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair(key, value));
		response = exeuteHttpRequestWithComParameter(sAssistUrl, null,
				params, act);
		if (null != response) {
			int retCode = response.getStatusLine().getStatusCode();
			Log.d("queryBuyedProductInfo retCode: " + retCode);
			if (retCode == HttpStatus.SC_OK) {
				try {
					InputStream is = getInputStream(response);
					if (is != null) {

						JObject = ParseXml2Json.parseXml(is);
						Log.d("ret: " + JObject.toString());
						return JObject;
					}
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} 
			}
		}
		return null ;
	}
	
	/**
	 * Lists the DNS records of the logged-in domain through act "domaingetresolve". The raw
	 * response is returned for the caller to read.
	 */
	public HttpResponse queryDomainResolve()
	{
		return exeuteHttpRequestForDomainResolve("domaingetresolve", null);
	}
	
	/**
	 * Ends the domain session only, leaving the user login untouched.
	 */
	public void setDomainLogOut()
	{
		mIsDomainLogin = false;
		mDomainName = null;
	}
	
	/**
	 * Restores the default account for signing, clears cached user info, and ends the domain
	 * session as well.
	 */
	public void setLogOut()
	{
		mIsLogin = false;
		mUserShowName = mDefaultName;
		mMd5Password = Util.get16MD5Str(mDefaultPassword);
		mUserInfo = null;
		setDomainLogOut();
	}
	
	/**
	 * Replaces the signing hash without a request. exeuteHttpRequestWithComParameter resets it to
	 * the default password's hash while the session name is the default one.
	 */
	public void setPassword(String password)
	{
		mMd5Password = Util.get16MD5Str(password);
	}
	
	/**
	 * The running fetch thread, or null once its run finishes.
	 */
	Thread mGetUserInfoTask = null;
	/**
	 * Starts a background getUserInfo call only while mIsLogin is true, and stores the reply in
	 * mUserInfo.
	 */
	public void startGetUserInfoTask()
	{
		if(mIsLogin)
		{
			// A thread starts only once, so each fetch gets its own, also while an earlier one runs.
			mGetUserInfoTask = new Thread(new Runnable()
			{

				@Override
				public void run() 
				{
					// A failed fetch returns null, which also clears any earlier user info.
					mUserInfo = NetworkJob.getInstance().getUserInfo();
					mGetUserInfoTask = null;
				}
				
			});
			mGetUserInfoTask.start();
		}
	}
	
}
