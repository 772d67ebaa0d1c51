package com.syvotec.wozhuan3.common.domain;

public final class VipRequest {
	private String vp;
	private String reg3ReqJson;
	
	private long theTime;
	
	private String deviceId;
	
	/**
	 * Stamps the creation time in epoch milliseconds; setTheTime can overwrite it.
	 */
	public VipRequest() {
		setTheTime(System.currentTimeMillis());
	}

	public String getDeviceId() {
		return deviceId;
	}
	public String getReg3ReqJson() {
		return reg3ReqJson;
	}
	public long getTheTime() {
		return theTime;
	}
	public String getVp() {
		return vp;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setReg3ReqJson(String reg3ReqJson) {
		this.reg3ReqJson = reg3ReqJson;
	}
	public void setTheTime(long theTime) {
		this.theTime = theTime;
	}
	public void setVp(String vp) {
		this.vp = vp;
	}
	
	@Override
	public String toString() {
		// reg3ReqJson and theTime are not printed.
		return "VipRequest{" +
				"vp='" + vp + '\'' +
				", deviceId='" + deviceId + '\'' +
				'}';
	}
}
