/*
 * Lists the chapters of the book saved by the book list and starts playback when a chapter is
 * tapped. The book comes from CustomDB and its chapters from the Chapter table. A tap first points
 * the shared BookPlaylistManager from App at this book, replacing its items only when its id
 * belongs to a different book. It then plays the tapped chapter, unless that chapter is already
 * the current one.
 */
package com.lanvanix.horror_audio_book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.adapter.ChapterListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.manager.BookPlaylistManager;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.model.ChapterModel;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends Fragment {

    private static final boolean GRID_LAYOUT = false;
    private static final int ITEM_COUNT = 100;
    private static ChapterListFragment chapterListFragment=null;

    public static ChapterListFragment getInstance(){
        if (chapterListFragment==null)
            chapterListFragment=new ChapterListFragment();
        return chapterListFragment;
    }

    RecyclerView mRecyclerView;
    public ChapterListAdapter chapterListAdapter;
    private BookPlaylistManager playlistManager;
    /**
     * Position of the last tapped chapter, written by setupPlaylistManager and read by
     * startPlayback.
     */
    private int selectedIndex = 0;

    BookModel bookModel;
    List<ChapterModel> chapterModels=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the pager restores, as after a rotation, is the one getInstance returns.
        chapterListFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next book screen gets a new fragment, so this one's views and activity are not kept.
        chapterListFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chapter_list_view, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewChapter);

        return rootView ;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects a book to have been saved with CustomDB.putBook, as a tap in the book list does;
        // the query below is limited to that book's id.
        bookModel= CustomDB.getBook(getActivity());
        chapterModels=App.getsqliteDB().selectColumnsOfChapter("Chapter"," where bookId = "+bookModel.getBookId(),"","",bookModel);
        // A null result becomes an empty list so the adapter and the size check in startPlayback
        // still work.
        if (chapterModels==null) chapterModels=new ArrayList<>();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // Leaves room for the MaterialViewPager header above the first row.
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        chapterListAdapter=new ChapterListAdapter(getActivity(), chapterModels) ;
        mRecyclerView.setAdapter(chapterListAdapter);

        mRecyclerView.addOnItemTouchListener(new ChapterListAdapter.RecyclerTouchListener(getActivity().getApplicationContext(), mRecyclerView, new ChapterListAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Order matters: the manager must hold this book's chapters before startPlayback
                // reads its current item.
                boolean setNewPlaylist = setupPlaylistManager(position);
                startPlayback(setNewPlaylist);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));

    }

    /**
     * Returns true when the manager was switched to this book; for the same book its stored
     * chapter list and position are left alone and only selectedIndex changes.
     */
    private boolean setupPlaylistManager(final int index)
    {
        boolean setNewPlaylist = false;
        selectedIndex = index;
        playlistManager=App.getBookPlaylistManager();

        if (playlistManager.getId() == bookModel.getBookId())
        {
            // Just update the PlaylistManager pointers as the media shouldn't have changed
            setNewPlaylist = false;
        }
        else
        {
            // Update the media list, and the id
            playlistManager.setParameters(chapterModels, index);
            playlistManager.setId(bookModel.getBookId());
            setNewPlaylist = true;
        }

        return setNewPlaylist;
    }

    private void startPlayback(final boolean startNew)
    {
        Log.e("dev","name: "+bookModel.getTitle()+" media Url : "+bookModel.getImageUrl());

        // Only play if the playlist isn't empty
        if ((startNew || playlistManager.getCurrentItem().getChapterId() !=chapterModels.get(selectedIndex).getChapterId())
                && chapterModels!= null && chapterModels.size() > 0) {
            playlistManager.setCurrentPosition(selectedIndex);
            playlistManager.play(selectedIndex, false);
        }
    }

}
