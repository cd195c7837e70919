/*
 * The three stages of a round (before, during and after play), visible only inside this package.
 */
package com.ixneren.photosuite.games.diffgame;

enum GamePhase {
	PRE_GAME,
	GAME,
	END_GAME
}
