/*
 * Stand-in for ExoPlayer 2's okhttp extension (com.google.android.exoplayer2.ext.okhttp), whose
 * old API that App calls is not served: keeps the client, user agent and listener it is given.
 * Nothing opens data sources from it here, as playback goes through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

public class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener<? super DataSource> listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
