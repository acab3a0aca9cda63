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

/**
 * Parses the smsregister/ reply and copies the product fields into preferences and AppConfig.
 */
class SmsRegisterResponseParser implements IResponseParser {
	final ProfilePicSelectionActivity activity;

	SmsRegisterResponseParser(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("Response SMS ", response);
		ProductResult result = JsonParser.parseLogin(response);
		// The transaction name lets the callback tell this reply apart from others.
		result.setTxName("smsregister/");
		Product product = result.getProduct();
		AppConfig config = AppConfig.getInstance();
		if (product != null) {
			// Price is both stored as userId and parsed as the level. A non-numeric price throws
			// NumberFormatException after the preference is already written.
			if (product.getPrice() != null) {
				PreferenceStore.setString("userId", ""
						+ product.getPrice());
				config.setLevel(Integer.parseInt(product.getPrice()));
			}
			if (product.getCurrency() != null) {
				PreferenceStore.setString("firstName", ""
						+ product.getCurrency());
			}
			if (product.getUnit() != null) {
				PreferenceStore.setString("lastName", ""
						+ product.getUnit());
			}
			if (product.getDiscount() != null) {
				PreferenceStore.setString("nickName", ""
						+ product.getDiscount());
			}
		}
		return result;
	}
}
