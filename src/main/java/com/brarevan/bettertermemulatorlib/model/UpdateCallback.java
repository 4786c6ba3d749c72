/*
 * Declares one no-argument callback, onUpdate, for implementers to receive notifications.
 */
package com.brarevan.bettertermemulatorlib.model;

public interface UpdateCallback {
	public void onUpdate();
}
