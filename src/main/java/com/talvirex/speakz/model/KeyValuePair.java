package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * An identification revoke from the chat socket: chat id (key), mate id (label), mate name (type) and
 * acknowledge value.
 */
public class KeyValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String label;
	private String type;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
