package com.cyleno.common.android;

/**
 * Where {@link RemoteConfig} downloads its settings from.
 */
public abstract class RemotePrefsSource {

	public abstract String getRemotePrefsUrl();
}
