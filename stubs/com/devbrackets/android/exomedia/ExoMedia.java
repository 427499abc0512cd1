/*
 * Stand-in for ExoMedia 4 (com.devbrackets.android.exomedia), whose API that App calls is not
 * served: keeps the HTTP data source provider. Nothing reads it here, as playback goes through
 * android.media.MediaPlayer (see the playlistcore stand-in).
 */
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {
    private static HttpDataSourceFactoryProvider httpDataSourceFactoryProvider;

    public interface HttpDataSourceFactoryProvider {
        HttpDataSource.BaseFactory provide(String userAgent, TransferListener<? super DataSource> listener);
    }

    public static void setHttpDataSourceFactoryProvider(HttpDataSourceFactoryProvider provider) {
        httpDataSourceFactoryProvider = provider;
    }
}
