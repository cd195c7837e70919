/*
 * Quiz question states, each tied to a one-character symbol; fromSymbol finds one by its symbol
 * and returns null for an unknown character.
 */
package com.ixneren.photosuite.games;

public enum QuestionState {
	SOLVED('s'),
	WRONG_ANSWER('w'),
	ACTIVE('a'),
	INACTIVE('i');

	private char symbol;

	QuestionState(char symbol) {
		this.symbol = symbol;
	}

	public char getSymbol() {
		return symbol;
	}

	public static QuestionState fromSymbol(char symbol) {
		for (QuestionState questionState:values()) {
			if (questionState.symbol == symbol) {
				return questionState;
			}
		}
		return null;
	}
}
