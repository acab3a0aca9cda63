/*
 * Enumerates the sources data can be fetched from, including local-then-update.
 */
package com.talvirex.cache.policy;

/**
 * Source from which data is fetched.
 */
public enum FetchMode {
	INTERNET,
	LOCAL,
	BOTH,
	LOCAL_THEN_UPDATE,
}
