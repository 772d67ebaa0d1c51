package com.syvotec.wozhuan3.common.domain;

import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.Map;

/**
 * Identity is cmdId alone: equals and hashCode ignore cmdClass, methodName, timeout and both maps.
 */
public final class ChatCmdRequest {
	private long cmdId;
	private String cmdClass;
	private String methodName = "execute";
	private int timeOutInSecs = 60; //default 60 seconds
	
	private Map<String, String> props;
	private Map<String, String> params;

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		
		ChatCmdRequest that = (ChatCmdRequest) object;
		
		if (cmdId != that.cmdId) return false;
		return true;
	}
	
	public String getCmdClass() {
		return cmdClass;
	}
	
	public long getCmdId() {
		return cmdId;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public Map<String, String> getParams() {
		return params;
	}
	
	public Map<String, String> getProps() {
		return props;
	}
	public int getTimeOutInSecs() {
		return timeOutInSecs;
	}
	@Override
	public int hashCode() {
		// Folds the long into an int. For cmdId 0x100000005, 0x100000005 ^ 0x1 is 0x100000004, and
		// the int cast keeps 4.
		return (int) (cmdId ^ (cmdId >>> 32));
	}
	
	/**
	 * Requires cmdId above 0, so a request with the default 0 fails until setCmdId is called. The
	 * default methodName "execute" supplies a method name.
	 */
	public boolean isValid() {
		return (getCmdId() > 0) &&
				(TextValidator.hasText(getCmdClass())) &&
				(TextValidator.hasText(getMethodName()));
	}
	
	public void setCmdClass(String cmdClass) {
		this.cmdClass = cmdClass;
	}
	
	public void setCmdId(long cmdId) {
		this.cmdId = cmdId;
	}
	
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	public void setProps(Map<String, String> props) {
		this.props = props;
	}
	
	public void setTimeOutInSecs(int timeOutInSecs) {
		this.timeOutInSecs = timeOutInSecs;
	}
	
	@Override
	public String toString() {
		return "ChatCmdRequest{" +
				"cmdId=" + cmdId +
				", cmdClass='" + cmdClass + '\'' +
				", methodName='" + methodName + '}';
	}
}
