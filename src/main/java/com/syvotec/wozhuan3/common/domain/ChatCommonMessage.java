package com.syvotec.wozhuan3.common.domain;

import com.syvotec.wozhuan3.common.lists.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatCommonMessage {
    /**
     * Request types are odd, and each matching response is the request value plus one.
     */
    public static final int TYPE_CHAT_REQUEST               = 0x01;
    
    public static final int TYPE_CHAT_RESPONSE              = 0x02;
    
    public static final int TYPE_FWD_REQUEST               = 0x03;
    
    public static final int TYPE_FWD_RESPONSE              = 0x04;
    
    public static final int TYPE_CMD_REQUEST               = 0x05;
    
    public static final int TYPE_CMD_RESPONSE              = 0x06;
    
    public static final int TYPE_WX_REQUEST               = 0x07;
    
    public static final int TYPE_WX_RESPONSE              = 0x08;
    
    public static final String ENCRYT_TAG   = "E";
    
    private int type;
    private String json;
    private Map<String, String> props;
    
    public ChatCommonMessage() {}

	public ChatCommonMessage(final int type, final String json) {
        this.type = type;
        this.json = json;
    }

    /**
     * Leaves type at 0, which matches none of the TYPE_ constants.
     */
    public ChatCommonMessage(final String json) {
        this.json = json;
    }
    
    private boolean propsEquals(final Map<String, String> props1, final Map<String, String> props2) {
    	return CollectionUtils.mapsEqual(props1, props2);
    }

    private Map<String, String> propsWithoutT(final Map<String, String> props) {
    	Map<String, String> copy = new HashMap<String, String>();
    	if (props != null) copy.putAll(props);
    	copy.remove("t");
    	return copy;
    }

    /**
     * Props are compared on copies without the "t" entry; null props count as empty.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ChatCommonMessage message = (ChatCommonMessage) object;
        
        if (type != message.type) return false;
        if (!json.equals(message.json)) return false;
        
        //比较前去掉"t"属性
        if (!propsEquals(propsWithoutT(props), propsWithoutT(message.props))) return false;

        return true;
    }

    public String getJson() {
        return json;
    }
    
    public String getProp(String key) {
    	return props == null ? null : props.get(key);
    }

	public Map<String, String> getProps() {
		return props;
	}

	public int getType() {
		return type;
	}
    
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + json.hashCode();
        // Uses the same "t"-free copy as equals, so the hash does not depend on that entry.
        result = 31 * result + propsWithoutT(props).hashCode();
        return result;
    }

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * Creates a HashMap on first use.
	 */
	public void setProp(String key, String value) {
		if (props == null) {
			setProps(new HashMap<String, String>());
		}
		
		props.put(key, value);
	}

	public void setProps(Map<String, String> props) {
		this.props = props;
	}

	public void setType(int type) {
		this.type = type;
	}

    @Override
    public String toString() {
        // Props are left out of the text.
        return new StringBuffer().append("type(" + type + "), ")
                .append("json(" + json + ")").toString();
    }
}
