/*
 * Plain holder of a user's profile values, device time and device ID, kept as strings, with gender
 * as a boolean.
 */
package com.RalreVik.lib.classes;

/**
 * 用户基础信息类
 * */
public class UserBase {
	public String weight;
	public String height;
	public String age;
	public String strideLength;
	public String weeklyGoal;
	public String dailyGoal;
	public String deviceTime;
	public String deviceID;
	public boolean gender;
}
