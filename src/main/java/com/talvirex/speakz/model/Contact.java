/*
 * Holds one country row for the country pickers; its natural order compares names without regard
 * to case, so a sorted list reads alphabetically.
 */
package com.talvirex.speakz.model;

/**
 * A country of the country list (parseCountryList): name, dialling code, currency, phone code,
 * country letters, flag URL and entity. The list is sorted by name.
 */
public class Contact implements Comparable<Contact> {

	private String name;
	private String countryCode;
	private String currency;
	private String phoneCode;
	private String country;
	private String flagUrl;
	private String entity;

	public void setName(String name) {
		this.name = name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setFlagUrl(String flagUrl) {
		this.flagUrl = flagUrl;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/** The spinners of the country list show the name. */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Contact another) {
		// String.valueOf turns a null name into the text null, so an unnamed entry sorts as that
		// word instead of throwing; names that differ only in case compare as 0, so a sorted set
		// keeps just one of them.
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
	}
}
