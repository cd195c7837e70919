/*
 * Builds the Play page's rows: a title and one two-cell row whose cells open the
 * spot-the-difference game and the quiz. Each click asks that game's repository for a random level
 * and starts the game's activity with the level's id as an extra. It does nothing when no level
 * comes back. GridPage calls addRows on each refresh, so the rows and their click listeners are
 * rebuilt every time.
 */
package com.ixneren.photosuite.editor;

import android.content.Intent;
import android.view.View;

import com.ixneren.common.android.gallerygrid.ImageTitleRow;
import com.ixneren.common.android.gallerygrid.MultiItemRow;
import com.ixneren.common.android.gallerygrid.RowItem;
import com.ixneren.common.android.gallerygrid.TitleRow;
import com.ixneren.photosuite.R;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.games.Level;
import com.ixneren.photosuite.games.QuizRepository;
import com.ixneren.photosuite.games.diffgame.DiffGameActivity;
import com.ixneren.photosuite.games.diffgame.DiffGameRepository;
import com.ixneren.photosuite.games.quiz.QuizActivity;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.util.List;

/**
 * Discover page 1, "Play": the games, each opening its own screen.
 */
public class PlayPage extends GridPage {
  @Override
  void addRows(List<RowItem> rows, int gridWidth) {
    rows.add(new TitleRow(getString(StringIds.face_changer_games), false));

    // Two cells side by side: cell 0 is the difference game, cell 1 the quiz.
    MultiItemRow games = new MultiItemRow(2);
    ImageTitleRow diffGame = new ImageTitleRow(DrawableIds.photosuite_ic_play_diffgame, getString(StringIds.spot_the_difference));
    diffGame.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A level not yet played, once the catalog has loaded (as the games wait for it, for up to 5 s).
        DiffGameRepository levels = DiffGameRepository.getInstance(getActivity());
        // Loading is started on every click, before a level is picked.
        levels.startLoading();
        Level next = levels.pickRandomLevel();
        // No level picked, e.g. when the catalog has no levels, leaves the click without effect.
        if (next != null) {
          // The level id travels under the extra key "lvlid".
          startActivity(new Intent(getActivity(), DiffGameActivity.class).putExtra("lvlid", next.getLevelId()));
        }
      }
    });
    games.setCell(0, diffGame);
    ImageTitleRow quiz = new ImageTitleRow(DrawableIds.photosuite_ic_play_quiz, getString(R.string.photosuite_play_quiz));
    quiz.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Likewise a quiz.
        QuizRepository quizzes = QuizRepository.getInstance(getActivity());
        // The catalog is awaited before picking, as the difference game does above.
        quizzes.awaitLoaded();
        Quiz next = quizzes.pickRandomQuiz();
        if (next != null) {
          // Same null check as the difference game; here the id travels under the key "qid".
          startActivity(new Intent(getActivity(), QuizActivity.class).putExtra("qid", next.getQuizId()));
        }
      }
    });
    games.setCell(1, quiz);
    rows.add(games);
  }
}
