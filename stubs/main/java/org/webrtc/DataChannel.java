// Stand-in for org.webrtc (native media engine): a data channel; none is ever opened here.
package org.webrtc;

public class DataChannel {

    private DataChannel() {
    }
}
