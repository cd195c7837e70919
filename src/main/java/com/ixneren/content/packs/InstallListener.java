package com.ixneren.content.packs;

/**
 * onPackInstalled is called on the installing thread after the download succeeded and the install
 * was saved.
 */
public interface InstallListener {
	/**
	 * Called when a pack was successfully installed.
	 *
	 * @param packId the pack's id
	 */
	public void onPackInstalled(String packId);
}
