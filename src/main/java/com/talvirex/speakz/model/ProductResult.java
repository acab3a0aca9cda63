/*
 * Extends TaskResult with one user, null until setProduct stores the parsed Product.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An answer holding one user (login, register, user details).
 */
public class ProductResult extends TaskResult {

	private Product product;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
