/*
 * Declares the backend calls for Retrofit. Every method posts a form-encoded body to the root
 * path, so the action field each call carries is what tells the requests apart. Each call returns
 * void and delivers the JSON reply or an error to the Callback, which must be the last parameter.
 * User ids always go as strings; post, comment and category ids are ints, except in
 * sendPushForPosting.
 */
package com.quavovik.quavovik.net;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface BackendClient {

	/**
	 * Each String field passed as null is left out of the form body by Retrofit, while int, double
	 * and float fields are always sent.
	 */
	@FormUrlEncoded
	@POST("/")
	void login(@Field("email") String email,
			@Field("password") String password,
			@Field("device_token") String device_token,
			@Field("is_android") int is_android,
			@Field("action") String action,
			Callback<JSONObject> cb);

	@FormUrlEncoded
	@POST("/")
	void signup(@Field("email") String email,
			@Field("password") String password,
			@Field("address") String address,
			@Field("device_token") String device_token,
			@Field("is_android") int is_android,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	/**
	 * The only call without a user_id; the action field is the whole request body.
	 */
	@FormUrlEncoded
	@POST("/")
	void loadRecentPostList(@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadPostListByCatId(@Field("user_id") String user_id,
			@Field("category_id") int category_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadPostListByUserId(@Field("user_id") String user_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadCommentListByPostId(@Field("user_id") String user_id,
			@Field("post_id") int post_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadMainFeed(@Field("user_id") String user_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadUserInfo(@Field("user_id") String user_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void loadNotificationListByUserId(@Field("user_id") String user_id,
			@Field("action") String action,
			Callback<JSONObject> cb);

	@FormUrlEncoded
	@POST("/")
	void setNotificationRead(@Field("user_id") String user_id,
			@Field("notification_id") String notification_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void clearNotification(@Field("user_id") String user_id,
			@Field("action") String action,
			Callback<JSONObject> cb);

	/**
	 * Location goes as lat, lon and a float radius, and post_id is sent on every call because it
	 * is a primitive int.
	 */
	@FormUrlEncoded
	@POST("/")
	void postItem(@Field("user_id") String user_id,
			@Field("category_id") int category_id,
			@Field("title") String title,
			@Field("description") String desc,
			@Field("address") String address,
			@Field("lat") double lat,
			@Field("lon") double lon,
			@Field("radius") float radius,
			@Field("image") String image,
			@Field("post_id") int post_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	/**
	 * comment_id and main_comment_id are primitive ints, so the caller must pass a number for both
	 * on every comment.
	 */
	@FormUrlEncoded
	@POST("/")
	void postComment(@Field("user_id") String user_id,
			@Field("post_id") int post_id,
			@Field("comment_text") String comment_text,
			@Field("comment_id") int comment_id,
			@Field("main_comment_id") int main_comment_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	/**
	 * Both post_id and comment_id are always sent, whichever kind of item the like_type refers to.
	 */
	@FormUrlEncoded
	@POST("/")
	void voteItem(@Field("user_id") String user_id,
			@Field("like_type") String like_type,
			@Field("post_id") int post_id,
			@Field("comment_id") int comment_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	@FormUrlEncoded
	@POST("/")
	void actionItem(@Field("user_id") String user_id,
			@Field("action_type") String action_type,
			@Field("post_id") int post_id,
			@Field("comment_id") int comment_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	/**
	 * Same shape as actionItem but carries no post or comment id, only the action_type.
	 */
	@FormUrlEncoded
	@POST("/")
	void actionByType(@Field("user_id") String user_id,
			@Field("action_type") String action_type,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
	/**
	 * Here both ids are Strings, unlike the int post_id used by the other calls.
	 */
	@FormUrlEncoded
	@POST("/")
	void sendPushForPosting(@Field("post_owner_id") String post_owner_id,
			@Field("post_id") String post_id,
			@Field("action") String action,
			Callback<JSONObject> cb);
	
}
