// Stand-in for org.webrtc (native media engine): a data channel; none is ever opened here.
package org.webrtc;

public class DataChannel {

    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
