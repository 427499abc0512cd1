/*
 * Callback an adapter calls with the clicked row view and its position; FavBookListFragment
 * receives its clicks this way.
 */
package com.lanvanix.horror_audio_book.interface3;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position);
}
