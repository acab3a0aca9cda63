package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A user's presence from the chat socket: user id (name), online (enabled) and last seen (value).
 */
public class Setting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean enabled;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
