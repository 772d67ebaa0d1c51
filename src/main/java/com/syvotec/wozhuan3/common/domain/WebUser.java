package com.syvotec.wozhuan3.common.domain;

/**
 * No equals or hashCode, so instances compare by identity. Numeric fields default to 0 and flags
 * to false. apiDueDate is kept as text and nothing here parses it.
 */
public final class WebUser {
	private String deviceId;
	private String userName;
	private String tousers;
	private boolean closed;
	private String theKeyword;
	
	private String userType;

	private boolean apiEnabled;
	private String apiKey;
	private String apiDueDate;
	private boolean apiAlwaysValidUntilLogout;

	private int apiReturnCount;

	private int apiMaxDailyTimes;
	public String getApiDueDate() {
		return apiDueDate;
	}
	public String getApiKey() {
		return apiKey;
	}
	public int getApiMaxDailyTimes() {
		return apiMaxDailyTimes;
	}
	public int getApiReturnCount() {
		return apiReturnCount;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getTheKeyword() {
		return theKeyword;
	}
	public String getTousers() {
		return tousers;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserType() {
		return userType;
	}
	public boolean isApiAlwaysValidUntilLogout() {
		return apiAlwaysValidUntilLogout;
	}
	public boolean isApiEnabled() {
		return apiEnabled;
	}
	public boolean isClosed() {
		return closed;
	}
	public void setApiAlwaysValidUntilLogout(boolean apiAlwaysValidUntilLogout) {
		this.apiAlwaysValidUntilLogout = apiAlwaysValidUntilLogout;
	}
	public void setApiDueDate(String apiDueDate) {
		this.apiDueDate = apiDueDate;
	}
	public void setApiEnabled(boolean apiEnabled) {
		this.apiEnabled = apiEnabled;
	}
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	public void setApiMaxDailyTimes(int apiMaxDailyTimes) {
		this.apiMaxDailyTimes = apiMaxDailyTimes;
	}
	public void setApiReturnCount(int apiReturnCount) {
		this.apiReturnCount = apiReturnCount;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setTheKeyword(String theKeyword) {
		this.theKeyword = theKeyword;
	}
	public void setTousers(String tousers) {
		this.tousers = tousers;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	@Override
	public String toString() {
		// None of the api fields appear, so apiKey, apiDueDate and the counters are left out of
		// the printed form.
		return "WebUser{" +
				"deviceId='" + deviceId + '\'' +
				", userName='" + userName + '\'' +
				", tousers='" + tousers + '\'' +
				", closed=" + closed +
				", theKeyword='" + theKeyword + '\'' +
				", userType=" + userType +
				'}';
	}
}
