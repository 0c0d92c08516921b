/*
 * Field holder for one user record that Gson fills from JSON, each public field from the key named
 * in its SerializedName annotation; is_blocked and unread are ints, not booleans.
 */
package com.quavovik.quavovik.model;

import com.google.gson.annotations.SerializedName;

public class UserData {

	@SerializedName("id")
	public int id;
	
	@SerializedName("email")
	public String email;
	
	@SerializedName("address")
	public String address;
	
	@SerializedName("user_type")
	public String user_type;
	
	@SerializedName("reg_prefix")
	public String reg_prefix;

	@SerializedName("reg_number")
	public int reg_number;
	
	@SerializedName("is_blocked")
	public int is_blocked;

	@SerializedName("green_peas")
	public int green_peas;
	
	@SerializedName("create_date")
	public String create_date;

	@SerializedName("unread")
	public int unread;
}
