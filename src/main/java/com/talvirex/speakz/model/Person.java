package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * An identification request or answer from the chat socket: request id (name), chat id (surname), approver
 * id (nickname), requester id (phone), answer (age: 1 accepted, 0 declined, -1 none yet) and the other
 * user's name (email).
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String surname;
	private String nickname;
	private String phone;
	private int age = -1;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
