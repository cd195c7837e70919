package com.ixneren.photosuite.editor;

import com.ixneren.common.android.gallerygrid.ImageTitleRow;
import com.ixneren.common.android.gallerygrid.MultiItemRow;
import com.ixneren.common.android.gallerygrid.RowItem;
import com.ixneren.common.android.gallerygrid.TitleRow;
import com.ixneren.photosuite.R;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.StringIds;

import java.util.List;

/**
 * Discover page 1, "Play": the games, each opening its own screen.
 */
public class PlayPage extends GridPage {
  @Override
  void addRows(List<RowItem> rows, int gridWidth) {
    rows.add(new TitleRow(getString(StringIds.face_changer_games), false));

    MultiItemRow games = new MultiItemRow(2);
    games.setCell(0, new ImageTitleRow(DrawableIds.photosuite_ic_play_diffgame, getString(StringIds.spot_the_difference)));
    games.setCell(1, new ImageTitleRow(DrawableIds.photosuite_ic_play_quiz, getString(R.string.photosuite_play_quiz)));
    rows.add(games);
  }
}
