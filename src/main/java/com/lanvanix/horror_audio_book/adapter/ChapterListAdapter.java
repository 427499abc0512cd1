/*
 * Binds one chapter_list_item row per ChapterModel and asks App's BookPlaylistManager at each bind
 * whether that row's chapter is current and playback is not stopped. The list is held, not copied,
 * so changes to it need a notify call before any row changes. The nested RecyclerTouchListener,
 * once added to a RecyclerView, turns its gestures into ClickListener calls that carry the row
 * view and its adapter position.
 */
package com.lanvanix.horror_audio_book.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.ChapterModel;

import java.util.List;

/**
 * One row per chapter; the chapter the BookPlaylistManager plays (not stopped) is shown bold on a
 * highlighted background.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterHolder> {
    private Context context;
    private List<ChapterModel> chapterModels;

    public ChapterListAdapter(Context context, List<ChapterModel> chapterModels) {
        this.context = context;
        this.chapterModels = chapterModels;
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(LayoutInflater.from(context).inflate(R.layout.chapter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        ChapterModel chapter = chapterModels.get(position);
        BookPlaylistManager manager = App.getBookPlaylistManager();
        // The highlight is worked out only at bind time, so when playback moves to another chapter
        // or stops, rows keep their old style until the adapter is notified. Chapters match by
        // chapterId alone.
        boolean playing = manager.getCurrentItem() != null
                && manager.getCurrentItem().getChapterId() == chapter.getChapterId()
                && manager.getCurrentPlaybackState() != PlaylistServiceCore.PlaybackState.STOPPED;
        holder.chapterName.setText(chapter.getTitle());
        holder.chapterName.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        // 0 is a fully transparent colour, so a recycled row that was highlighted before loses its
        // highlight when it is rebound to a chapter that is not playing.
        holder.itemView.setBackgroundColor(playing ? ContextCompat.getColor(context, R.color.playing_chapter) : 0);
    }

    @Override
    public int getItemCount() {
        return chapterModels.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        TextView chapterName;

        ChapterHolder(View itemView) {
            super(itemView);
            chapterName = (TextView) itemView.findViewById(R.id.chapterName);
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /** Reports a tap on a row as onClick and a long press as onLongClick, with the row and its position. */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes GestureDetector.onTouchEvent return true for the up
                    // event of a tap, which is when onInterceptTouchEvent reports onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive from the detector's own timer, so the row is looked up
                    // here from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row
                        // being removed; the listener receives that value unchanged.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees events only while they are over a row, because the null check
            // comes first; a gesture that starts in empty space is never tracked.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and the rows' own touch
            // handling keep working; for the same reason onTouchEvent stays empty.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
