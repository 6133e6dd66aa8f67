package com.quanonia.social;

/**
 * The player's own rank and score on one table, time scope and user scope, and when it was loaded (milliseconds).
 */
class RankEntry {
	final String table;
	final int timeScope;
	final int userScope;
	final long timestamp;
	final int position;
	final int value;

	RankEntry(String table, int timeScope, int userScope, long timestamp, int position, int value) {
		this.table = table;
		this.timeScope = timeScope;
		this.userScope = userScope;
		this.timestamp = timestamp;
		this.position = position;
		this.value = value;
	}
}
