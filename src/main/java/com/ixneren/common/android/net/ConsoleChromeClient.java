/*
 * Sends every JavaScript console message from the search WebView to the error log as "message @
 * line: source".
 */
package com.ixneren.common.android.net;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.ixneren.common.android.Logger2;

class ConsoleChromeClient extends WebChromeClient {

    final ImageSearchController controller;

    ConsoleChromeClient(ImageSearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger2.logError("CONSOLE", String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(),
                consoleMessage.sourceId()));
        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }

}
