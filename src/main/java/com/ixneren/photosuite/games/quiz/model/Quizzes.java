package com.ixneren.photosuite.games.quiz.model;

import com.ixneren.common.Proguard;
import com.ixneren.photosuite.games.Level;
import com.ixneren.photosuite.games.LevelCatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root object Gson builds from the quiz catalog JSON.
 */
public class Quizzes implements Proguard.Keep, LevelCatalog {
	private List<Quiz> quizzes = new ArrayList<>();

	@Override
	public List<? extends Level> getLevels() {
		return quizzes;
	}

	@Override
	public boolean containsLevelId(String levelId) {
		for (Quiz quiz : quizzes) {
			if (quiz.getQuizId().equals(levelId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the quizzes that can't be played: those without questions.
	 */
	public void applyFilters() {
		for (Iterator<Quiz> it = quizzes.iterator(); it.hasNext(); ) {
			Quiz quiz = it.next();
			if (quiz.getQuestions() == null || quiz.getQuestions().isEmpty()) {
				it.remove();
			}
		}
	}
}
