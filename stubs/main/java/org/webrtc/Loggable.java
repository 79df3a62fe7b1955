// Stand-in for org.webrtc (native media engine): receiver of the engine's log messages.
package org.webrtc;

public interface Loggable {

    void onLogMessage(String message, Logging.Severity severity, String tag);
}
