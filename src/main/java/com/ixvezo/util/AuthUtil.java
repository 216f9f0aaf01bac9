/*
 * Builds the Basic Authorization header value and the URL-encoded parameter strings sent with the
 * chat server requests. Every method is static and stateless, joining the prefix constants below
 * with values encoded as UTF-8 by URLEncoder, so a space becomes '+' and '@' becomes "%40". Some
 * results start with '&', some with '?' and some with neither, so each string only fits where its
 * caller places it: appended after other parameters, added as a URL query, or used as a whole form
 * body.
 */
package com.ixvezo.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthUtil {

	private static final String BASIC_SPACE = "Basic ";
	/**
	 * Prefixes with a leading '&' are meant to follow earlier parameters;
	 * NAME_PARMETER_UPLOAD_IMAGE is the same key without it, for use at the start of a string.
	 */
	private static final String NAME_PARMETER = "&name=";
	private static final String REG_ID_PARMETER = "&regId=";
	private static final String NAME_PARMETER_UPLOAD_IMAGE = "name=";
	private static final String GENDER_PARMETER = "&gender=";
	private static final String IMAGE_ID_PARMETER = "&imageId=";
	private static final String IMAGE_BASE64_STRING_PARMETER = "&imageBase64String=";
	private static final String FROM_PARMETER = "from=";
	private static final String EMAIL_OR_NAME_PARMETER = "nameOrEmailParam=";
	private static final String EMAIL_PARMETER = "&email=";
	private static final String MESSAGE_PARMETER = "&message=";
	private static final String TAG = "AuthUtil";
	private static final String UTF_8 = "UTF-8";
	/**
	 * Same text as IMAGE_ID_PARMETER; the DB download and delete queries use this one.
	 */
	private static final String DB_IMAGE_ID = "&imageId=";
	private static final String MY_CHAT_NAME = "name=";
	
	/**
	 * Joins user and password with ':' and Base64-encodes the bytes; NO_WRAP keeps the result on
	 * one line, which a header value needs. Returns "Basic " followed by that Base64 text.
	 */
	public static String getBasicAuthStringBase64()
	{
		Log.d(TAG, "getBasicAuthStringEnc() <<");
		StringBuffer authString = new StringBuffer();
		authString.append("USERNAME_PLACEHOLDER");
		authString.append(":");
		authString.append("PASSWORD_PLACEHOLDER");
		String authStringEnc = Base64.encodeToString(authString.toString().getBytes(), Base64.NO_WRAP);

		StringBuffer basicAuth = new StringBuffer();
		basicAuth.append(AuthUtil.BASIC_SPACE);
		basicAuth.append(authStringEnc);
		Log.d(TAG, "getBasicAuthStringEnc() >>");
		return basicAuth.toString();
	}
	
	/**
	 * Example: ("Ann Lee", "r1", "male") gives "&name=Ann+Lee&regId=r1&gender=male".
	 */
	public static String getUrlEncodedParameters(String nameParam,
			String regIdParam, String genderParam) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParameters() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append(AuthUtil.NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.REG_ID_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(regIdParam, AuthUtil.UTF_8));
		// The literal "empty parmeter" is a marker meaning no gender was chosen, so the gender
		// pair is left out; any other value, including an empty string, is sent.
		if (!"empty parmeter".equals(genderParam))
		{
			urlEncodedParameters.append(AuthUtil.GENDER_PARMETER);
			urlEncodedParameters.append(URLEncoder.encode(genderParam, AuthUtil.UTF_8));
		}
		Log.d(TAG, "getUrlEncodedParameters() <<");
		return urlEncodedParameters.toString();
	}
	
	/**
	 * Same as getUrlEncodedParameters with an email pair between regId and gender; example ("Ann",
	 * "r1", "empty parmeter", "x") gives "&name=Ann&regId=r1&email=x".
	 */
	public static String getAddUserUrlEncodedParameters(String nameParam,
			String regIdParam, String genderParam, String emailParam) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParameters() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append(AuthUtil.NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.REG_ID_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(regIdParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.EMAIL_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(emailParam, AuthUtil.UTF_8));
		if (!"empty parmeter".equals(genderParam))
		{
			urlEncodedParameters.append(AuthUtil.GENDER_PARMETER);
			urlEncodedParameters.append(URLEncoder.encode(genderParam, AuthUtil.UTF_8));
		}
		Log.d(TAG, "getUrlEncodedParameters() <<");
		return urlEncodedParameters.toString();
	}
	
	/**
	 * Returns a complete query string, e.g. "Ann Lee" gives "?nameOrEmailParam=Ann+Lee".
	 */
	public static String getUrlEncodedParametersToFindUserByEmailOrName(
			String emailOrNameParam) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToFindUserByEmailOrName() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append("?");
		urlEncodedParameters.append(AuthUtil.EMAIL_OR_NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(emailOrNameParam, AuthUtil.UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToFindUserByEmailOrName() <<");
		return urlEncodedParameters.toString();
	}

	public static String getUrlEncodedParametersToSendMessage(String fromParam,
			String nameParam, String messageParam) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToSendMessage() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append(AuthUtil.FROM_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(fromParam, AuthUtil.UTF_8));
		// NAME_PARMETER carries the '&' separator, so ("Bo", "Ann", "hi there") gives
		// "from=Bo&name=Ann&message=hi+there".
		urlEncodedParameters.append(AuthUtil.NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.MESSAGE_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(messageParam, AuthUtil.UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToSendMessage() <<");
		return urlEncodedParameters.toString();
	}

	/**
	 * Starts without '&', so the result can stand alone as a form body:
	 * "name=Ann&imageId=42&imageBase64String=" followed by the image text.
	 */
	public static String getUrlEncodedParametersToUploadImage(String nameParam,
			String imageIdParam, String imageBase64StringParam) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append(AuthUtil.NAME_PARMETER_UPLOAD_IMAGE);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.IMAGE_ID_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(imageIdParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.IMAGE_BASE64_STRING_PARMETER);
		// The Base64 text is appended exactly as given, without URL-encoding.
		urlEncodedParameters.append(imageBase64StringParam);
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		return urlEncodedParameters.toString();
	}

	/**
	 * Unlike the three-argument overload, this one starts with "&name=" and URL-encodes the Base64
	 * text, so '+', '/' and '=' become "%2B", "%2F" and "%3D".
	 */
	public static String getUrlEncodedParametersToUploadImage(String nameParam,
			String imageBase64String) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append(AuthUtil.NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.IMAGE_BASE64_STRING_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(imageBase64String, AuthUtil.UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		return urlEncodedParameters.toString();
	}
	
	/**
	 * Returns a query such as "?name=me&imageId=42", with the name before the image id even though
	 * imageId is the first argument.
	 */
	public static String getUrlEncodedParametersToDowmloadImageFromDB(
			String imageId, String myChatName) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToDowmloadImageFromDB() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append("?");
		urlEncodedParameters.append(AuthUtil.MY_CHAT_NAME);
		urlEncodedParameters.append(URLEncoder.encode(myChatName, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.DB_IMAGE_ID);
		urlEncodedParameters.append(URLEncoder.encode(imageId, AuthUtil.UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToDowmloadImageFromDB() <<");
		return urlEncodedParameters.toString();
	}

	/**
	 * Builds exactly the same string as the download query; only the endpoint the caller adds it
	 * to differs.
	 */
	public static String getUrlEncodedParametersToDeleteImageFromDB(
			String imageId, String myChatName) throws UnsupportedEncodingException
	{
		Log.d(TAG, "getUrlEncodedParametersToDeleteImageFromDB() <<");
		StringBuffer urlEncodedParameters = new StringBuffer();
		urlEncodedParameters.append("?");
		urlEncodedParameters.append(AuthUtil.MY_CHAT_NAME);
		urlEncodedParameters.append(URLEncoder.encode(myChatName, AuthUtil.UTF_8));
		urlEncodedParameters.append(AuthUtil.DB_IMAGE_ID);
		urlEncodedParameters.append(URLEncoder.encode(imageId, AuthUtil.UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToDeleteImageFromDB() <<");
		return urlEncodedParameters.toString();
	}
}
