package com.ixneren.photosuite.games.quiz.model;

import com.ixneren.common.Proguard;
import com.ixneren.photosuite.games.Level;

import java.util.List;

/**
 * One quiz of the catalog: a title and its questions. Gson fills the fields by name.
 */
public class Quiz implements Proguard.Keep, Level {
	private String quizId;
	private int priority;
	private LocalizedString title;
	private List<Question> questions;

	public String getQuizId() {
		return quizId;
	}

	@Override
	public String getLevelId() {
		return quizId;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public LocalizedString getTitle() {
		return title;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
