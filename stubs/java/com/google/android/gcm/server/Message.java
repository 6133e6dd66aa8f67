/*
 * Plain stand-in for the GCM server library's Message and its Builder. Time to live and delay-while-idle
 * are kept by the builder only: the local Sender delivers at once.
 */
package com.google.android.gcm.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Message {
	private final String collapseKey;
	private final Map<String, String> data;

	private Message(Builder builder) {
		collapseKey = builder.collapseKey;
		data = new LinkedHashMap<String, String>(builder.data);
	}

	public String getCollapseKey() {
		return collapseKey;
	}

	public Map<String, String> getData() {
		return data;
	}

	public static final class Builder {
		private String collapseKey;
		private int timeToLive;
		private boolean delayWhileIdle;
		private final Map<String, String> data = new LinkedHashMap<String, String>();

		public Builder collapseKey(String value) {
			collapseKey = value;
			return this;
		}

		public Builder timeToLive(int value) {
			timeToLive = value;
			return this;
		}

		public Builder delayWhileIdle(boolean value) {
			delayWhileIdle = value;
			return this;
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Message build() {
			return new Message(this);
		}
	}
}
