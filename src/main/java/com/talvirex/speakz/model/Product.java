package com.talvirex.speakz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the server sends it (parseUser): id (price), first name (currency), last name (unit), nickname
 * (discount), email (tax), Facebook id (icon), phone (badge), avatar name (image), muted (featured), hidden
 * (highlighted), gender (quantity), birthday (thumb), picture URL (category), age (rank), account type (code),
 * distance (caption), last seen (summary, and note as shown), online (pinned) and whether the mate is
 * identified (visible). Travels in Bundles and Intents.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("price") private String price;
	@SerializedName("currency") private String currency;
	@SerializedName("unit") private String unit;
	@SerializedName("discount") private String discount;
	@SerializedName("tax") private String tax;
	@SerializedName("icon") private String icon;
	@SerializedName("badge") private String badge;
	@SerializedName("image") private String image;
	@SerializedName("featured") private boolean featured;
	@SerializedName("highlighted") private boolean highlighted;
	@SerializedName("quantity") private String quantity;
	@SerializedName("thumb") private String thumb;
	@SerializedName("category") private String category;
	@SerializedName("rank") private int rank;
	@SerializedName("code") private String code;
	@SerializedName("caption") private String caption;
	@SerializedName("summary") private String summary;
	@SerializedName("note") private String note;
	@SerializedName("pinned") private boolean pinned;
	@SerializedName("visible") private boolean visible;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
