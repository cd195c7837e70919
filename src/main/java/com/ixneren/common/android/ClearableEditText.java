/*
 * Wraps an EditText with a clear button, which stays invisible while the text is empty and visible
 * otherwise, and forwards edits, submits and clears to a ClearableEditTextListener. It registers
 * itself on the EditText as both TextWatcher and editor-action listener. afterTextChanged updates
 * the button and reports every edit. onEditorAction reports a submit for Done, Search or an Enter
 * key-down. The clear button calls reset. showKeyboard and hideKeyboard go through the given
 * context's InputMethodManager.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ClearableEditText implements TextWatcher, TextView.OnEditorActionListener {
  EditText editText;
  ClearableEditTextListener listener;
  private View clearButton;

  public ClearableEditText(EditText editText, View clearButton, ClearableEditTextListener listener, String prompt) {
    // No submit button is passed, so only the keyboard action reports submits for instances built
    // this way.
    init(editText, clearButton, null, listener, prompt);
  }
  
  private void init(EditText editText, View clearButton, final View submitButton, final ClearableEditTextListener listener, String prompt) {
    this.listener = listener;
    this.editText = editText;
    this.clearButton = clearButton;
    
    // The prompt is written only into an empty field. It becomes real text, not a hint, so getText
    // returns it until it is cleared or edited.
    if ((getText() == null || getText().equals("")) && prompt != null) {
      setText(prompt);
    }
    
    // The watcher is attached after the prompt is set, so that initial setText never reaches
    // onTextEdited.
    editText.addTextChangedListener(this);
    editText.setOnEditorActionListener(this);
    this.clearButton.setVisibility(editText.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
    
    this.clearButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        reset();
      }
    });
    
    if (submitButton != null) {
      submitButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          listener.onTextSubmitted(ClearableEditText.this, getText());
        }
      });
    }
  }

  /**
   * setText("") also fires afterTextChanged. The listener therefore gets onTextEdited with an
   * empty string before onClearRequested.
   */
  public void reset() {
    setText("");
    editText.requestFocus();
    listener.onClearRequested(this);
  }

  public String getText() {
    return editText.getText().toString();
  }
  
  public void setText(String text) {
    editText.setText(text);
    // Visibility is set here as well as in afterTextChanged, which also covers the prompt set in
    // init before the watcher is registered.
    clearButton.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
  }
  
  public void showKeyboard(Context context) {
    final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

    // Ask again after a short delay.
    editText.postDelayed(new Runnable() {
      public void run() {
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
      }
    }, 100);
  }

  public void hideKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // For key events only ACTION_DOWN with Enter counts, so the matching ACTION_UP falls through
    // and returns false instead of submitting twice.
    if (actionId == EditorInfo.IME_ACTION_DONE 
        || actionId == EditorInfo.IME_ACTION_SEARCH
        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
     {
      listener.onTextSubmitted(this, getText());
      // Returning true marks the editor action as handled.
      return true;
    } 
    
    return false;
  }
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Runs after every change, including ones made by setText and reset, so the button state and
   * listener always follow the current text.
   */
  public void afterTextChanged(Editable s) {
    String text = getText();
    clearButton.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    listener.onTextEdited(this, text);
  }
}
