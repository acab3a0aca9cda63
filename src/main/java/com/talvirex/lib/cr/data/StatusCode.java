/*
 * Outcome categories for a TaskResult, where only OK marks a successful request.
 */
package com.talvirex.lib.cr.data;

public enum StatusCode {

	OK,
	APP_ERROR,
	SYS_ERROR,
	NETWORK_ERR,
	TOKENERROR;
}
