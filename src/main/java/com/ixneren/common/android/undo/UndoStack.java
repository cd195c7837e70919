package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of states and the index of the visible one. The first state is the base that cannot be
 * undone; states after the visible one can be redone until a new state is pushed.
 */
public class UndoStack implements Proguard.Keep {
  private List<UndoState> states = new ArrayList<UndoState>();
  private int visibleState = -1;
  private transient boolean wasModified;

  public UndoStack() {
  }

  /**
   * Drops the states after the visible one, appends the new state and makes it visible.
   *
   * @return the dropped states
   */
  public List<UndoState> push(UndoState state) {
    List<UndoState> dropped = new ArrayList<UndoState>();
    while (states.size() > visibleState + 1) {
      dropped.add(states.remove(states.size() - 1));
    }
    states.add(state);
    visibleState = states.size() - 1;
    wasModified = true;
    return dropped;
  }

  public boolean hasUndo() {
    return visibleState > 0;
  }

  public boolean hasRedo() {
    return visibleState < states.size() - 1;
  }

  public boolean isEmpty() {
    return states.isEmpty();
  }

  /**
   * Moves back one state.
   *
   * @return the state that was undone, or null if there is nothing to undo
   */
  public UndoState undo() {
    if (!hasUndo()) {
      return null;
    }
    UndoState undone = states.get(visibleState);
    visibleState--;
    wasModified = true;
    return undone;
  }

  /**
   * Moves forward one state.
   *
   * @return the state that became visible, or null if there is nothing to redo
   */
  public UndoState redo() {
    if (!hasRedo()) {
      return null;
    }
    visibleState++;
    wasModified = true;
    return states.get(visibleState);
  }

  public int getVisibleState() {
    return visibleState;
  }

  public UndoState getState(int index) {
    return states.get(index);
  }

  /**
   * The nearest state at or before the visible one that is of this type, or null.
   */
  public UndoState getPreviousStateOfType(Class<? extends UndoState> type) {
    for (int i = visibleState; i >= 0; i--) {
      if (type.isInstance(states.get(i))) {
        return states.get(i);
      }
    }
    return null;
  }

  /**
   * All states at or before the visible one that are of this type, oldest first.
   */
  public List<UndoState> getPreviousStatesOfType(Class<? extends UndoState> type) {
    List<UndoState> found = new ArrayList<UndoState>();
    for (int i = 0; i <= visibleState; i++) {
      if (type.isInstance(states.get(i))) {
        found.add(states.get(i));
      }
    }
    return found;
  }

  public boolean wasModified() {
    return wasModified;
  }

  public void setWasModified(boolean wasModified) {
    this.wasModified = wasModified;
  }
}
