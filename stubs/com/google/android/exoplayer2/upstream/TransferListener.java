/*
 * Stand-in for ExoPlayer 2's TransferListener (com.google.android.exoplayer2.upstream), whose old
 * generic API that App uses is not served: only the type, as App names it.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
