/*
 * Shows the description of the book currently stored in CustomDB, read again each time the
 * fragment creates its view.
 */
package com.lanvanix.horror_audio_book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.tinydb.CustomDB;

/**
 * The DESCRIPTION page: the description of the book saved in CustomDB.
 */
public class DescriptionFragment extends Fragment {

    /**
     * One shared instance for the whole process; the first getInstance call creates it and every
     * later call returns that same fragment.
     */
    private static DescriptionFragment descriptionFragment = null;

    public static DescriptionFragment getInstance() {
        if (descriptionFragment == null)
            descriptionFragment = new DescriptionFragment();
        return descriptionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_description, container, false);
        TextView description = (TextView) rootView.findViewById(R.id.descriptionText);
        // The text is read only here, so a book stored after the view exists shows up only when
        // the view is created again.
        description.setText(CustomDB.getBook(getActivity()).getDescription());
        return rootView;
    }
}
