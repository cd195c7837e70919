/*
 * Package-private enum with two constants, CURRENT and BACKUP.
 */
package com.ixneren.photosuite.editor;

enum BackupSlot{
	CURRENT,
	BACKUP
}
