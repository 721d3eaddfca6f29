/*
 * Exchanges OAuth codes and refresh tokens with two fitness web services and posts finished
 * workouts to them, returning each reply as a re-serialized JSON string. Each public token or
 * workout method builds its request, takes the service base from a system property or a built-in
 * address, and hands off to one of three POST helpers. Every helper builds a fresh client through
 * initHttpClient with a 90-second connect and read timeout. The token methods send form-encoded
 * fields, while the workout methods swap the caller's token through AppsOauthClient and send a
 * hand-built JSON body with extra headers. Each of the six token and workout methods catches its
 * own exceptions and returns an empty string on failure, so an empty result means the call did not
 * succeed.
 */
package apps.utility;

import android.content.Context;

import com.landatia.shell.treadmill.AppsOauthClient;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil2 {

	/**
	 * Milliseconds: 90000 ms is 90 seconds, applied by all three POST helpers to both the connect
	 * timeout and the socket read timeout.
	 */
	public static final int									SERVER_TIMEOUT_DEFAULT		= 90000;

	int														serverTimeout				= SERVER_TIMEOUT_DEFAULT;

	/**
	 * Shared instance, created on the first getInstance call; the private constructor leaves
	 * getInstance as the only way to obtain one.
	 */
	private static HttpUtil2	httpUtil										= null;

	private HttpUtil2() {

	}

	public static HttpUtil2 getInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (httpUtil == null) {
			httpUtil = new HttpUtil2();
		}
		return httpUtil;
	}

	/**
	 * A service's address: the system property of that name when set, e.g. to a stand-in on this
	 * machine, else the service's own.
	 */
	private static String address(String setting, String serviceAddress) {
		// System.getProperty returns serviceAddress when the property is unset. Callers append a
		// path that begins with "/", so a property value should not end with a slash, or the URL
		// gets a doubled one.
		return System.getProperty(setting, serviceAddress);
	}

	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;
	}

	/** Mappy/myFitness start **/

	/**
	 * 通过 oauth code 来取得 token
	 */
	public String getMapMyFitnessAccessToken(String clientId,
			String clientSecret, String code) {
		// Stays empty if any step below throws, including a non-200 reply, which doHttpsPost turns
		// into an exception.
		String result = "";
		try {

			String url = address("treadmill.mapmyfitness.url", "https://www.mapmyfitness.com") + "/v7.1/oauth2/access_token";

			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"grant_type\": \"authorization_code\"");
			buffer.append(",\"client_id\": \"" + clientId + "\"");
			buffer.append(",\"client_secret\": \"" + clientSecret + "\"");
			buffer.append(",\"code\": \"" + code + "\"");
			buffer.append("}");

			String strBuffer = buffer.toString();

			// These form fields are the body that is sent; grant_type authorization_code trades
			// the one-time code for an access and refresh token.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));
			nvps.add(new BasicNameValuePair("client_id", clientId));
			nvps.add(new BasicNameValuePair("client_secret", clientSecret));
			nvps.add(new BasicNameValuePair("code", code));

			// doHttpsPost throws on any status other than 200. For example, a 401 becomes
			// "StatusCode is 401", is caught below, and this method returns "".
			String json = doHttpsPost(url, strBuffer, nvps);
			// Only the length is logged, so the token text stays out of the log.
			AppsLog.e("==json==", json.length() + " |");

			// A reply that is not a JSON object makes this throw JSONException, which leads to the
			// empty result. Otherwise the caller gets the object's own serialization rather than
			// the raw reply text.
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==getMapMyFitnessPalAccessToken==", result.length() + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==getMapMyFitnessPalAccessToken error==",
					e.getMessage() + " |");
		}
		return result;
	}

	/**
	 * 通过 refreshToken 来刷新 token
	 */
	public String refreshMapMyFitnessAccessToken(String clientId,
			String clientSecret, String refreshToken) {
		// Same flow as the code exchange above, with the refresh token in place of the code, so a
		// non-200 reply again yields "".
		String result = "";
		try {

			String url = address("treadmill.mapmyfitness.url", "https://www.mapmyfitness.com") + "/v7.1/oauth2/access_token";

			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"grant_type\": \"refresh_token\"");
			buffer.append(",\"client_id\": \"" + clientId + "\"");
			buffer.append(",\"client_secret\": \"" + clientSecret + "\"");
			buffer.append(",\"refresh_token\": \"" + refreshToken + "\"");
			buffer.append("}");

			String strBuffer = buffer.toString();

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// grant_type refresh_token asks the service for a new access token, using the refresh
			// token from an earlier exchange.
			nvps.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nvps.add(new BasicNameValuePair("client_id", clientId));
			nvps.add(new BasicNameValuePair("client_secret", clientSecret));
			nvps.add(new BasicNameValuePair("refresh_token", refreshToken));

			String json = doHttpsPost(url, strBuffer, nvps);
			AppsLog.e("==json==", json.length() + " |");

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==refreshMapMyFitnessAccessToken==", result.length() + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==refreshMapMyFitnessAccessToken error==",
					e.getMessage() + " |");
		}
		return result;
	}

	/**
	 * 通过 oauth code 来取得 token
	 */
	public String getMyFitnessPalAccessToken(String clientId,
			String clientSecret, String code, String uri) {
		// Unlike the two methods above, a failed HTTP status does not by itself produce "". See
		// the call to doHttpsPost2 below.
		String result = "";
		try {

			String url = address("treadmill.myfitnesspal.url", "https://api.myfitnesspal.com") + "/v2/oauth2/token";

			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"grant_type\": \"authorization_code\"");
			buffer.append(",\"client_id\": \"" + clientId + "\"");
			buffer.append(",\"client_secret\": \"" + clientSecret + "\"");
			buffer.append(",\"code\": \"" + code + "\"");
			buffer.append(",\"redirect_uri\": \"" + uri + "\"");
			buffer.append("}");

			String strBuffer = buffer.toString();

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("grant_type", "authorization_code"));
			nvps.add(new BasicNameValuePair("client_id", clientId));
			nvps.add(new BasicNameValuePair("client_secret", clientSecret));
			nvps.add(new BasicNameValuePair("code", code));
			// Under the OAuth 2.0 authorization-code flow, redirect_uri must match the one used
			// when the code was issued.
			nvps.add(new BasicNameValuePair("redirect_uri", uri));

			// doHttpsPost2 only logs a non-200 status and still returns the body. A 400 reply
			// carrying a JSON error object therefore comes back from this method as that error
			// JSON, not as "".
			String json = doHttpsPost2(url, strBuffer, nvps);
			AppsLog.e("==json==", json.length() + " |");

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==getMyFitnessPalAccessToken==", result.length() + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==getMyFitnessAccessToken error==", e.getMessage()
					+ " |");
		}
		return result;
	}

	/**
	 * 通过 refreshToken 来刷新 token
	 */
	public String refreshMyFitnessPalAccessToken(String clientId,
			String clientSecret, String refreshToken, String user_id) {
		// Returns "" on any exception. As with the code exchange, an error status whose body is
		// valid JSON is returned as that JSON.
		String result = "";
		try {

			String url = address("treadmill.myfitnesspal.url", "https://api.myfitnesspal.com") + "/v2/oauth2/token";

			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append("\"grant_type\": \"refresh_token\"");
			buffer.append(",\"client_id\": \"" + clientId + "\"");
			buffer.append(",\"client_secret\": \"" + clientSecret + "\"");
			buffer.append(",\"user_id\": \"" + user_id + "\"");
			buffer.append(",\"refresh_token\": \"" + refreshToken + "\"");
			buffer.append("}");

			String strBuffer = buffer.toString();

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("grant_type", "refresh_token"));
			nvps.add(new BasicNameValuePair("client_id", clientId));
			nvps.add(new BasicNameValuePair("client_secret", clientSecret));
			// This service's refresh request also carries the user id as a form field.
			nvps.add(new BasicNameValuePair("user_id", user_id));
			nvps.add(new BasicNameValuePair("refresh_token", refreshToken));

			String json = doHttpsPost2(url, strBuffer, nvps);
			AppsLog.e("==json==", json.length() + " |");

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==refreshMyFitnessPalAccessToken==", result.length() + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==getMyFitnessAccessToken error==", e.getMessage()
					+ " |");
		}
		return result;
	}

	public String submitMapMyFitnessWorkout(Context context, String clientId,
			String clientSecret, String accessToken, int isep,
			Map<String, Object> params) {
		// Empty on any exception, including a missing or wrongly typed value in params.
		String result = "";
		try {

			// The caller's token is mapped through AppsOauthClient, and only the mapped value goes
			// into the Bearer header. Only whether a mapping was found is logged.
			String refToken = AppsOauthClient.getInstance(context)
					.getFakeMapMyFitnessAccessToken(accessToken);
			AppsLog.e("==MMF映射token==", "mapped: " + !AppsCommonUtil.stringIsEmpty(refToken));

			// Workouts go to a separate API host with its own property, not the host used for the
			// token exchange.
			String url = address("treadmill.mapmyapi.url", "https://oauth2-api.mapmyapi.com") + "/v7.1/workout/";

			// Each params value must be present with the exact boxed type cast here. A null
			// Integer fails on unboxing, and totalDistance stored as a Double throws
			// ClassCastException. Either way the catch below returns "".
			Date start_date = (Date) params.get("startDate");

			// The start time is formatted in GMT, and the literal ".GMT+0" is appended. This value
			// is what goes out as start_datetime.
			String startDate = AppsDateUtil.getGMTStringFromDate(start_date, "yyyy-MM-dd HH:mm:ss")
					+ ".GMT+0";// GMT 开始时间 + '.GMT+0'
			int totalTime = (Integer) params.get("totalTime");
			int duration = (Integer) params.get("elapsedTime"); // 持续时间

			float totalDistance = (Float) params.get("totalDistance"); // 总距离
			int averageHR = (Integer) params.get("averageHR"); // 平均心率
			float averageSpeed = (Float) params.get("averageSpeed"); // 平均速度
			int calories = (Integer) params.get("calories"); // 总热量

			int startTimeZone = 0;// 开始时间时区
			Calendar ca = Calendar.getInstance();
			ca.setTime(start_date);
			TimeZone tz = ca.getTimeZone();
			tz.getID();// 获取时区
			// start_locale_timezone is sent as this fixed "GMT", matching the GMT start_datetime
			// rather than the device's zone.
			String utcZone = "GMT";

			String localStartTime = AppsDateUtil.getStringFromDate(start_date, "yyyy-MM-dd HH:mm:ss");
			startTimeZone = AppsCommonUtil.getFixTimeZoneCount(start_date);
			localStartTime = localStartTime + ".GMT" + startTimeZone;
			String GMTStartTime = startDate;

			// {
			// "start_datetime": "2014-03-27 09:47:25",
			// "name": "Morning run",
			// "privacy": "/v7.1/privacy_option/1/",
			// "aggregates":
			// {"active_time_total":"2435","steps_total":3357,"distance_total":4489,"speed_avg":null,"elapsed_time_total":2435,"heartrate_avg":126,"position_quantity":100,"pace_avg":365.4,
			// "metabolic_energy_total":467,"metabolic_equivalent_avg":3.9 },
			// "start_locale_timezone": "GMT+8:00",
			// "activity_type": "/v7.1/activity_type/1/"
			// }
			StringBuffer buffer = new StringBuffer();
			// The JSON is built by concatenation, so key order and spacing are fixed. Field values
			// are written exactly as Java prints them.
			buffer.append("{");
			buffer.append("\"start_datetime\": \"" + GMTStartTime + "\"");
			// Only isep == 1 selects the elliptical name here and the first activity type below;
			// any other value, such as 0 or 2, takes the run branch.
			if (isep == 1) {
				buffer.append(",\"name\": \"AFG Fitness Elliptical\"");
			} else {
				buffer.append(",\"name\": \"AFG Fitness Run\"");
			}
			buffer.append(",\"privacy\": \"/v7.1/privacy_option/1/\"");
			buffer.append(",\"aggregates\":");// 统计的data对象 start
			buffer.append("{");
			// elapsedTime fills both active_time_total and elapsed_time_total, so the two always
			// carry the same number.
			buffer.append("\"active_time_total\":" + duration + "");
			// Floats are written with Float.toString, so 4489.5f appears as 4489.5 and a whole
			// value such as 4489f appears as 4489.0.
			buffer.append(",\"distance_total\":" + totalDistance + "");
			buffer.append(",\"speed_avg\": " + averageSpeed + "");
			buffer.append(",\"elapsed_time_total\": " + duration + "");
			buffer.append(",\"heartrate_avg\": " + averageHR + "");
			buffer.append(",\"metabolic_energy_total\": " + calories + "");
			buffer.append("}");// 统计的data对象 end
			buffer.append(",\"start_locale_timezone\": \"" + utcZone + "\"");
			if (isep == 1) {
				buffer.append(",\"activity_type\": \"/v7.1/activity_type/211/\"");
			} else {
				buffer.append(",\"activity_type\": \"/v7.1/activity_type/262/\"");
			}
			buffer.append("}");// for data end

			String param = buffer.toString();
			AppsLog.e("==MMF param==", param + " |");

			Map<String, String> headers = new HashMap<String, String>();
			// Api-Key carries clientId, and the Authorization header carries the mapped token
			// obtained above.
			headers.put("Api-Key", clientId);
			headers.put("Authorization", "Bearer " + refToken);

			// doHttpsPost3 accepts 200 and 201 without comment and returns the body for any other
			// status. A JSON error reply is therefore returned as the result, not turned into "".
			String json = doHttpsPost3(url, param, headers);
			AppsLog.e("==json==", json + " |");

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==getMapMyFitnessShare==", result + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==getMapMyFitnessShare error==", e.getMessage() + " |");
		}
		return result;
	}

	public String submitMyFitnessPalWorkout(Context context, String clientId,
			String clientSecret, String accessToken, int isep, int unit,
			String userId, Map<String, Object> params) {
		// Empty on any exception. A JSON error body from the server is still returned, because
		// doHttpsPost3 does not throw on a bad status.
		String result = "";
		try {

			// As with MapMyFitness, only the mapped token is sent as Bearer. The incoming
			// accessToken is never sent.
			String realToken = AppsOauthClient.getInstance(context)
					.getFakeMyFitnessPalAccessToken(accessToken);
			AppsLog.e("==MFP映射token==", "mapped: " + !AppsCommonUtil.stringIsEmpty(realToken));

			String url = address("treadmill.myfitnesspal.url", "https://api.myfitnesspal.com") + "/v2/diary";

			// Both strings come from the same startDate: the full timestamp fills start_time, and
			// the day alone fills date.
			String start_time = AppsDateUtil.getStringFromDate(
					(Date) params.get("startDate"), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");// 开始时间年月日24时分秒
			String startDate = AppsDateUtil.getStringFromDate(
					(Date) params.get("startDate"), "yyyy-MM-dd");// 开始日期

			int totalTime = (Integer) params.get("totalTime"); // 总时间
			int duration = (Integer) params.get("elapsedTime"); // 持续时间

			float totalDistance = (Float) params.get("totalDistance"); // 总距离
			int averageHR = (Integer) params.get("averageHR"); // 平均心率
			float averageSpeed = (Float) params.get("averageSpeed"); // 平均速度

			int calories = (Integer) params.get("calories"); // 总热量

			// Every key read here, maxSpeedKPH included, must exist with the exact boxed type.
			// Otherwise the cast or unboxing throws, and the method returns "".
			int maxHR = (Integer) params.get("maxHR"); // 最大心率
			float maxSpeed = (Float) params.get("maxSpeed"); // 最大速度
			float maxSpeedKPH = (Float) params.get("maxSpeedKPH"); // 最大速度(km/h)

			// {
			// "items": [{
			// "max_heart_rate": 150,
			// "energy": {
			// "unit": "calories",
			// "value": 210
			// },
			// "type": "exercise",
			// "distance": 2000,
			// "avg_heart_rate": 120,
			// "elevation_change": 34,
			// "date": "2012-01-20",
			// "max_speed": 3.5,
			// "exercise": {
			// "id": "9494"
			// },
			// "duration": 1800,
			// "start_time": "2012-01-20 11:01:01.557Z"
			// }]
			// }
			StringBuffer buffer = new StringBuffer();
			buffer.append("{\"items\":[{");
			buffer.append("\"max_heart_rate\":" + maxHR + "");
			buffer.append(",\"energy\":{\"unit\":\"calories\",\"value\":"
					+ calories + "}");
			buffer.append(",\"type\":\"exercise\"");
			buffer.append(",\"distance\":" + totalDistance + "");
			buffer.append(",\"avg_heart_rate\":" + averageHR + "");
			// elevation_change is always sent as 0.
			buffer.append(",\"elevation_change\":" + 0 + "");
			buffer.append(",\"date\":\"" + startDate + "\"");
			buffer.append(",\"max_speed\":" + maxSpeed + "");
			buffer.append(",\"exercise\":{\"id\":\"");
			// isep == 1 selects the first exercise id; every other value selects the second.
			if (isep == 1) {
				buffer.append("133476467519469");// elliptical
			} else {
				buffer.append("134026265259373");// run
			}
			buffer.append("\"}");
			buffer.append(",\"duration\":" + duration + "");
			buffer.append(",\"start_time\":\"" + start_time + "\"");
			buffer.append("}]");
			buffer.append("}");

			String param = buffer.toString();
			AppsLog.e("==MFP param==", param + " |");

			Map<String, String> headers = new HashMap<String, String>();
			// The user id and client id travel as headers, alongside the Bearer token; they are
			// not part of the JSON body.
			headers.put("mfp-user-id", userId);
			headers.put("mfp-client-id", clientId);
			headers.put("Authorization", "Bearer " + realToken);

			String json = doHttpsPost3(url, param, headers);
			AppsLog.e("==json==", json + " |");

			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.toString();
			AppsLog.e("==getMyFitnessPalShare==", result + " |");
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("==getMyFitnessPalShare error==", e.getMessage() + " |");
		}
		return result;
	}

	public String doHttpsPost(String serverURL, String jsonStr,
			List<NameValuePair> nvps) throws Exception {

		// 请求内容含 client_secret, 只记录地址
		AppsLog.e("===url===", serverURL + "");

		// A fresh parameter set is built for each call; initHttpClient adds HTTP/1.1 and UTF-8
		// settings to it as well.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);
		HttpConnectionParams.setSoTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);

		HttpClient hc = initHttpClient(httpParameters);
		HttpPost post = new HttpPost(serverURL);
		post.addHeader("Content-Type", "application/json;charset=utf-8");
		post.addHeader("Accept", "application/json");

		// The body is nvps form-encoded in UTF-8, so a value containing a space is sent with "+"
		// in its place.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");

		post.setEntity(entity);

		// Attaching the same params to the request makes the two 90-second timeouts apply to this
		// request.
		post.setParams(httpParameters);

		HttpResponse response = null;
		// 请求结果 string
		String json = "";

		try {
			response = hc.execute(post);

			// Reads the whole reply into memory. EntityUtils falls back to ISO-8859-1 when the
			// reply names no charset.
			json = EntityUtils.toString(response.getEntity());

			AppsLog.e("==response==", json.length() + " |");
		} catch (UnknownHostException e) {
			// An unresolvable host is rethrown as a plain Exception whose message begins "Unable
			// to access".
			throw new Exception("Unable to access " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
		}

		int sCode = response.getStatusLine().getStatusCode();
		// Only 200 passes. A 201 or 204 also throws here, and the calling method then returns "".
		if (sCode != HttpStatus.SC_OK) {
			throw new Exception("StatusCode is " + sCode);
		}

		return json;
	}

	public String doHttpsPost2(String serverURL, String jsonStr,
			List<NameValuePair> nvps) throws Exception {

		// 请求内容含 client_secret, 只记录地址
		AppsLog.e("===url===", serverURL + "");

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);
		HttpConnectionParams.setSoTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);

		HttpClient hc = initHttpClient(httpParameters);
		HttpPost post = new HttpPost(serverURL);
		// This helper labels its form-encoded body as form data; otherwise it sends the same body
		// as doHttpsPost.
		post.addHeader("Content-Type", "application/x-www-form-urlencoded");
		post.addHeader("Accept", "application/json");

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");

		post.setEntity(entity);

		post.setParams(httpParameters);

		HttpResponse response = null;
		// 请求结果 string
		String json = "";

		try {
			response = hc.execute(post);

			json = EntityUtils.toString(response.getEntity());

			AppsLog.e("==response==", json.length() + " |");
		} catch (UnknownHostException e) {
			throw new Exception("Unable to access " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
		}

		int sCode = response.getStatusLine().getStatusCode();
		// A non-200 status is only logged, and the body is still returned. The caller then
		// decides, by parsing, whether the reply is usable.
		if (sCode != HttpStatus.SC_OK) {
			AppsLog.e("==StatusCode is==", sCode + " |");
		}

		return json;
	}

	public String doHttpsPost3(String serverURL, String jsonStr,
			Map<String, String> headers) throws Exception {

		// The URL and the full JSON body are logged together, with no separator between them.
		AppsLog.e("===url===", serverURL + "" + jsonStr);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);
		HttpConnectionParams.setSoTimeout(httpParameters,
				SERVER_TIMEOUT_DEFAULT);

		HttpClient hc = initHttpClient(httpParameters);
		HttpPost post = new HttpPost(serverURL);
		// These two defaults are added first. addHeader appends rather than replaces, so a
		// Content-Type or Accept key in headers would produce a second header, not an override.
		post.addHeader("Content-Type", "application/json;encoding=utf-8");
		post.addHeader("Accept", "application/json");

		Set<String> keys = headers.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = headers.get(key);
			post.addHeader(key, value);
		}

		// The caller's JSON string becomes the request body unchanged.
		StringEntity entity = new StringEntity(jsonStr);

		HttpEntity postEntity = entity;
		post.setEntity(postEntity);

		post.setParams(httpParameters);

		HttpResponse response = null;
		// 请求结果 string
		String json = "";

		try {
			response = hc.execute(post);

			json = EntityUtils.toString(response.getEntity());

			AppsLog.e("==response==", json + " |");
		} catch (UnknownHostException e) {
			throw new Exception("Unable to access " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
		}

		int sCode = response.getStatusLine().getStatusCode();
		// Both 200 and 201 count as success; any other code is logged, and the body is returned
		// anyway.
		if (sCode != HttpStatus.SC_OK && sCode != HttpStatus.SC_CREATED) {
			AppsLog.e("==StatusCode is==", sCode + " |");
		}

		return json;
	}

	public HttpClient initHttpClient(HttpParams params) {

		DefaultHttpClient client = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			// getSocketFactory returns the library's shared default SSL factory, so the verifier
			// set next carries over to other users of that factory.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// The browser-compatible verifier lets a wildcard certificate name match a host at any
			// subdomain depth, not just one level.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			// Writes HTTP/1.1 and UTF-8 into the caller's params object, the same object the POST
			// helpers later attach to the request.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			// http goes through plain sockets on port 80, and https goes through the SSL factory
			// above on port 443.
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// Each call builds its own pooled connection manager, so connections are not shared
			// between requests made through separate calls.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If any step above throws, a DefaultHttpClient with the library's default scheme
			// registry is returned instead. The HTTP/1.1 and UTF-8 settings are then missing if
			// the failure came before they were set.
			client = new DefaultHttpClient(params);
		}

		return client;
	}

}
