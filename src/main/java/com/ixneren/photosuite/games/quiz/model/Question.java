package com.ixneren.photosuite.games.quiz.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A question: its image (a path relative to the catalog's base url), the correct answer and the
 * wrong answers offered next to it.
 */
public class Question implements Proguard.Keep {
	private String imageUrl;
	private CorrectAnswer correctAnswer;
	private List<String> wrongAnswers = new ArrayList<>();

	public String getImageUrl() {
		return imageUrl;
	}

	public CorrectAnswer getCorrectAnswer() {
		return correctAnswer;
	}

	/**
	 * The correct answer and n - 1 random wrong ones, shuffled.
	 */
	public String[] getRandomAnswers(int n) {
		List<String> wrong = new ArrayList<>(wrongAnswers);
		Collections.shuffle(wrong);
		List<String> answers = new ArrayList<>(wrong.subList(0, Math.min(n - 1, wrong.size())));
		answers.add(correctAnswer.getText());
		Collections.shuffle(answers);
		return answers.toArray(new String[answers.size()]);
	}

	public boolean isCorrectAnswer(String answer) {
		return correctAnswer.getText().equals(answer);
	}
}
