package com.talvirex.speakz.model;

/**
 * A country of the country list (parseCountryList): name, dialling code (city), currency (alias), phone
 * code (display), flag (country), flag URL (zip) and entity (label). The list is sorted by name.
 */
public class Contact implements Comparable<Contact> {

	private String name;
	private String city;
	private String alias;
	private String display;
	private String country;
	private String zip;
	private String label;

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The spinners of the country list show the name. */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Contact another) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
	}
}
