package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * Plain holder for login fields. time is kept as a String and nothing here parses it. There is no
 * toString override, so printing gives the default Object form.
 */
public class LoginRequest {
	private String deviceId;
	private String time;
	private String userName;
	private String userPasswd;
	
	private Map<String, String> otherProps;

	public String getDeviceId() {
		return deviceId;
	}

	public Map<String, String> getOtherProps() {
		return otherProps;
	}

	public String getTime() {
		return time;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOtherProps(Map<String, String> otherProps) {
		this.otherProps = otherProps;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserPasswd(String userPasswd) {
		this.userPasswd = userPasswd;
	}
}
