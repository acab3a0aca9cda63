/*
 * Parses an SMS registration reply for ProfilePicSelectionActivity into a ProductResult labelled
 * smsregister/, and saves the returned profile while parsing. If the reply has a product, each of
 * its non-null fields (user id, first name, last name, nickname) is written to PreferenceStore,
 * and the user id also goes into the AppConfig singleton.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;

class SmsRegisterResponseParser implements IResponseParser {
	final ProfilePicSelectionActivity activity;

	SmsRegisterResponseParser(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("Response SMS ", response);
		ProductResult result = JsonParser.parseLogin(response);
		result.setTxName("smsregister/");
		Product product = result.getProduct();
		AppConfig config = AppConfig.getInstance();
		// With no product nothing is stored, but the labelled result is still returned.
		if (product != null) {
			// The user id is both stored as the userId preference and parsed into AppConfig. A
			// non-numeric one throws NumberFormatException after the preference is already written.
			if (product.getUserId() != null) {
				PreferenceStore.setString("userId", ""
						+ product.getUserId());
				config.setUserId(Integer.parseInt(product.getUserId()));
			}
			if (product.getFirstName() != null) {
				// A null field leaves the value the preference held before.
				PreferenceStore.setString("firstName", ""
						+ product.getFirstName());
			}
			if (product.getLastName() != null) {
				PreferenceStore.setString("lastName", ""
						+ product.getLastName());
			}
			if (product.getNickname() != null) {
				PreferenceStore.setString("nickName", ""
						+ product.getNickname());
			}
		}
		return result;
	}
}
