/*
 * Names the debug commands that DebugCommands recognises after mapping typed text to upper case
 * with underscores.
 */
package com.ixneren.photosuite.editor.debugging;

import com.ixneren.common.Proguard.Keep;

/**
 * Commands for testing
 */
public enum PhotosuiteCommand implements Keep {
	UNLOCK_ALL_PACKS, REINSTALL_PACK, RESET_TIPS, REMOVE_ADS, MEMORY_PROFILE, RUN_CLEANUP
}
