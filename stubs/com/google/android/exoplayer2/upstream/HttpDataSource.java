/*
 * Stand-in for ExoPlayer 2's HttpDataSource (com.google.android.exoplayer2.upstream), whose old
 * API that App uses is not served: the type and its factory base.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    /**
     * The library's BaseFactory provides createDataSource; this one is empty, so nothing can be
     * opened through a factory built on it.
     */
    abstract class BaseFactory {
    }
}
