/*
 * Carries one SMS forwarded as an email request: device, recipient, subject and body, plus the
 * source message's sender, receive time, key, ids and free-form properties. Identity rests on the
 * string smsKey followed by to: getKey encrypts it through CryptoHelper, equals compares those
 * encrypted keys, and hashCode hashes the plain string. getKey2 builds a separate key from receive
 * time, sender and realBody.
 */
package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;

import java.io.Serializable;
import java.util.Map;

public class SendMailRequest implements Serializable {
	private String deviceId;
	private String to;
	private String date;
	private String subject;
	private String body;
	private String realBody;
	private String smsFrom;
	private long smsRecvDate;
	private String smsKey;
	private String smsId;
	private String reqId;

	private Map<String, String> props;
	
	public String getBody() {
		return body;
	}
	public String getDate() {
		return date;
	}
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * For smsKey 'k1' and to 'a' the input is 'k1a'; null fields join as 'null'. If encryption
	 * throws, the result is the decimal hash code of the same string, so a string is always
	 * returned.
	 */
	private static String getKey(SendMailRequest dmr) {
        try{
            String keyStr = dmr.getKeyString();
            return CryptoHelper.getInstance().encrypt(keyStr);
        } catch (Exception e) {
            String keyStr = dmr.getKeyString();
            return String.valueOf(keyStr.hashCode());
        }
	}
	public String getKey() {
		return getKey(this);
	}
	/**
	 * Joins receive time, sender and real body with no separators, so 1000, '555' and 'hi' give
	 * '1000555hi', then encrypts that with the same hash-code fallback.
	 */
	public String getKey2() {
		String englishKeyStr = getSmsRecvDate() + getSmsFrom() + getRealBody();
		try{
			return CryptoHelper.getInstance().encrypt(englishKeyStr);
		}catch(Exception e){
			return String.valueOf(englishKeyStr.hashCode());
		}
	}
	private String getKeyString(){
		return getSmsKey() + getTo();
	}
	public Map<String, String> getProps() {
		return props;
	}
	public String getRealBody() {
		return realBody;
	}public String getReqId() {
		return reqId;
	}
	public String getSmsFrom() {
		return smsFrom;
	}
	public String getSmsId() {
		return smsId;
	}
	public String getSmsKey() {
		return smsKey;
	}
	public long getSmsRecvDate() {
		return smsRecvDate;
	}
	public String getSubject() {
		return subject;
	}
	public String getTo() {
		return to;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setProps(Map<String, String> props) {
		this.props = props;
	}
	public void setRealBody(String realBody) {
		this.realBody = realBody;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
	public void setSmsFrom(String smsFrom) {
		this.smsFrom = smsFrom;
	}
	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}
	public void setSmsKey(String smsKey) {
		this.smsKey =smsKey;
	}
	public void setSmsRecvDate(long smsRecvDate) {
		this.smsRecvDate = smsRecvDate;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTo(String to) {
		this.to = to;
	}
	@Override
	public int hashCode() {
		return getKeyString().hashCode();

	}
	/**
	 * Only smsKey and to take part, through the encrypted keys; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		SendMailRequest that = (SendMailRequest) obj;
		if (!this.getKey().equals(getKey(that))) {
			return false;
		}

		return true;
	}
	
	
}
