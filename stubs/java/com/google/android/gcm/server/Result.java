/*
 * Plain stand-in for the GCM server library's Result: the message id of a delivered message, or the
 * error code name of one that was not delivered.
 */
package com.google.android.gcm.server;

public final class Result {
	private final String messageId;
	private final String errorCode;

	Result(String messageId, String errorCode) {
		this.messageId = messageId;
		this.errorCode = errorCode;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getErrorCodeName() {
		return errorCode;
	}

	@Override
	public String toString() {
		return messageId != null ? "[ messageId=" + messageId + " ]" : "[ errorCode=" + errorCode + " ]";
	}
}
