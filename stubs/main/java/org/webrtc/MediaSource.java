// Stand-in for org.webrtc (native media engine): a source of media for tracks.
package org.webrtc;

public class MediaSource {

    public enum State {
        INITIALIZING,
        LIVE,
        ENDED,
        MUTED
    }

    private State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
