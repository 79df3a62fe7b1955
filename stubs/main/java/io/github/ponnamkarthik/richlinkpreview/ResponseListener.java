// Stand-in for io.github.ponnamkarthik:richlinkpreview: told the page's metadata, or the failure, off the main thread.
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {

    void onData(MetaData metaData);

    void onError(Exception e);
}
