package com.syvotec.wozhuan3.common.domain;

import java.util.Properties;

public final class PwdCode {
	private String pwdCode;
	
	private long useTime;
	private long useUserId;
	private String useDeviceId;
	
	private int theCount; //使用次数
	
	private Properties otherProps;
	
	/**
	 * Identity is the code string alone; use time, user, device, count and otherProps are ignored.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		
		PwdCode that = (PwdCode) object;
		
		// pwdCode must be set before equals or hashCode is used, because both call methods on it
		// directly.
		if (!pwdCode.equals(that.pwdCode)) return false;
		return true;
	}

	public Properties getOtherProps() {
		return otherProps;
	}

	public String getPwdCode() {
		return pwdCode;
	}

	public int getTheCount() {
		return theCount;
	}

	public String getUseDeviceId() {
		return useDeviceId;
	}

	public long getUseTime() {
		return useTime;
	}

	public long getUseUserId() {
		return useUserId;
	}

	@Override
	public int hashCode() {
		return pwdCode.hashCode();
	}

	public void setOtherProps(Properties otherProps) {
		this.otherProps = otherProps;
	}

	public void setPwdCode(String pwdCode) {
		this.pwdCode = pwdCode;
	}

	public void setTheCount(int theCount) {
		this.theCount = theCount;
	}

	public void setUseDeviceId(String useDeviceId) {
		this.useDeviceId = useDeviceId;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public void setUseUserId(long useUserId) {
		this.useUserId = useUserId;
	}
}
