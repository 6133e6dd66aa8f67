package com.config;

/**
 * Result of an input handler: FALSE not handled, TRUE consumed, SUPER handed on to the framework.
 */
public enum TriState {
	FALSE,
	TRUE,
	SUPER
}
