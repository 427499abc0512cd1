/*
 * RecyclerView adapter for a list of favourite books, binding each row's title, author, cover
 * thumbnail and rating. Tapping a row stores that book's id, tells FavBookListFragment, and
 * rebinds every row, so the tapped book stays highlighted. Each bind also animates the row's
 * equalizer when App's playlist manager is playing that book. filter ranks title matches and
 * colours the search text in titles, while the two sort methods rebuild the list from the full set
 * and turn that colouring off. The row's overflow icon opens a menu whose download entry asks for
 * confirmation and then starts BookDownloader on an mp3 file in external storage.
 */
package com.lanvanix.horror_audio_book.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.fragment.FavBookListFragment;
import com.lanvanix.horror_audio_book.model.BookModel;
import com.lanvanix.horror_audio_book.util.BookDownloader;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * bookModels is the displayed list. It is the caller's list, which filter and the sort methods
 * clear and refill in place. allBookModels holds the full set they rebuild from.
 */
public class FavBookListAdapter extends RecyclerView.Adapter<FavBookListAdapter.BookItemHolder> {
    private List<BookModel> bookModels = null;
    static ArrayList<BookModel> bookModels3 = new ArrayList<>();
    private Context context;
    private static List<BookModel> allBookModels = null;
    LayoutInflater mInflater;
    FavBookListFragment favBookListFragment;
    /**
     * Holds the book id, not the list index, of the last tapped row. Onbind compares it with
     * getBookId, so the highlight follows the book when filtering or sorting moves it; -1 until
     * the first tap.
     */
    private int playSongPositionID = -1;
    AlertDialog.Builder alertDialog;

    /**
     * Ranked matches from the last filter call with non-empty text. filter, sortAlphabetically and
     * sortDefaultPopularity empty it first, and onBindViewHolder colours titles only while it
     * holds entries.
     */
    ArrayList<CompareObject> SuggestionListAfterFilter = new ArrayList<>();

    RequestManager glide;


    public FavBookListAdapter(Context context, List<BookModel> bookItems, FavBookListFragment favBookListFragment) {
        this.favBookListFragment = favBookListFragment;
        this.bookModels = bookItems;
        // allBookModels and bookModels3 are static, so they are shared by every instance. The most
        // recently constructed adapter replaces them for all instances.
        this.allBookModels = new ArrayList<BookModel>(bookItems);
        this.bookModels3 = new ArrayList<BookModel>(bookItems);
        // The request manager is created once per adapter and reused in every bind.
        glide = Glide.with(context);
        this.context = context;
    }

    @Override
    public BookItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.one_page_book_item, viewGroup, false);

        BookItemHolder mh = new BookItemHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(BookItemHolder bookItemHolder, int i) {

        final BookModel model = bookModels.get(i);

        int imageWidth = bookItemHolder.thumbnailImageView.getWidth();

        // Holders are recycled, so any background or visibility left from an earlier bind is reset
        // here; the tapped book's row is highlighted again.
        bookItemHolder.rowView.setBackgroundResource(0);
        if (model.getBookId() == playSongPositionID) bookItemHolder.rowView.setBackgroundColor(Color.parseColor("#ADADAD"));
        bookItemHolder.radioTypeTxt.setVisibility(View.INVISIBLE);


        bookItemHolder.authorTxt.setText(bookModels.get(i).getAuthor());

        bookItemHolder.titleTxt.setText(bookModels.get(i).getTitle());

        String imageUrl = bookModels.get(i).getImageUrl();




        // Glide shows default_album_art if the load fails, first shows a half-size thumbnail, and
        // caches both the source and the resized image on disk.
        glide.load(imageUrl).
                error(R.drawable.default_album_art).
                thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bookItemHolder.thumbnailImageView);

        bookItemHolder.ratingBar.setRating(bookModels.get(i).getRating());

        // Despite its name, this sets no background: it starts or stops the equalizer bars and
        // sets the holder's isDownloading flag.
        setPlayingSongBackground(i, bookItemHolder);

        // The list is non-empty only after a filter that matched at least one title; after an
        // empty search or a sort, titles are shown plain.
        if (!SuggestionListAfterFilter.isEmpty()) {


            String title = bookModels.get(i).getTitle();
            SpannableStringBuilder sb = new SpannableStringBuilder(title);

            // the search text is matched literally, not as a regular expression
            String searchTextView = "";
            if (favBookListFragment.searchText.length() > 0) {
                searchTextView = Pattern.quote(favBookListFragment.searchText);
            }
            // Quoting plus CASE_INSENSITIVE means a search for "fog" colours characters 4 to 7 of
            // "The Fog", and find() colours every non-overlapping match in turn.
            Pattern p = Pattern.compile(searchTextView, Pattern.CASE_INSENSITIVE);

            Matcher m = p.matcher(title);
            while (m.find()) {
                sb.setSpan(new ForegroundColorSpan(0XFFAD143A),
                        m.start(), m.end(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

// customize text
            bookItemHolder.titleTxt.setText(sb);
        } else {
            bookItemHolder.titleTxt.setText(bookModels.get(i).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return (bookModels != null) ? bookModels.size() : 0;
    }

    public class BookItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTxt, radioTypeTxt, authorTxt;
        View rowView;
        ImageView thumbnailImageView, imageClick;
        public EqualizerView equalizerView;
        RatingBar ratingBar;
        /**
         * Set true by setPlayingSongBackground while this row's book is the playlist's current
         * item and playback is not STOPPED.
         */
        boolean isDownloading;
        int position;

        public void setIsDownloading(boolean isDown) {
            this.isDownloading = isDown;
        }

        public boolean getIsDownloading() {
            return this.isDownloading;
        }

        public BookItemHolder(View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            rowView = convertView.findViewById(R.id.rootView);
            titleTxt = (TextView) convertView.findViewById(R.id.downFileNameTxt);
            authorTxt = (TextView) convertView.findViewById(R.id.cityAndStateText);
            radioTypeTxt = (TextView) convertView.findViewById(R.id.radioTypeTxt);
            thumbnailImageView = (ImageView) convertView.findViewById(R.id.imageView2);
            imageClick = (ImageView) convertView.findViewById(R.id.row_click_imageView1);
            equalizerView = (EqualizerView) convertView.findViewById(R.id.equalizer_view);
            ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);

            // This assigns the adapter's context field, which the popup menu and the download
            // dialog use.
            context = convertView.getContext();


            // Holders are rebound to other rows, so onClick and the menu handler read
            // getPosition() again when clicked instead of trusting this value.
            position = getPosition();




            imageClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.row_click_imageView1:
                            PopupMenu popup = new PopupMenu(FavBookListAdapter.this.context, v);
                            //inflate menu
                            popup.getMenuInflater().inflate(R.menu.clipboard_popup, popup.getMenu());
                            popup.show();
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.downloadB:

                                            // getPosition() is read when the menu item is clicked,
                                            // so the dialog gets the book bound to this holder at
                                            // that moment.
                                            AlertDialogToOut("Download episode to listen Offline?", bookModels.get(getPosition()));

                                            break;

                                        default:
                                            break;
                                    }
                                    // Returning true marks every menu click as handled, including
                                    // items other than download.
                                    return true;
                                }
                            });
                            break;
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {


            position = getPosition();

            // Storing the book id lets the rebind below highlight the same book even if its index
            // changes.
            setPlaySongPositionID(bookModels.get(position).getBookId());


            // Colours the tapped row at once, before the rebind runs.
            view.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ADADAD"));



            // The position indexes the displayed list, which may be filtered or sorted, not
            // allBookModels.
            favBookListFragment.recyclerViewListClicked(view, position);


            // This rebinds every row. The bind resets row backgrounds, highlights the tapped book's
            // row and recomputes which row animates its equalizer.
            notifyDataSetChanged();


        }

    }


    public void setPlayingSongBackground(int position, BookItemHolder bookItemHolder) {
        // The null check on the current item comes first because the next condition reads its book
        // id.
        if (App.getBookPlaylistManager().getCurrentItem() != null &&
                bookModels.get(position).getBookId() == App.getBookPlaylistManager().getCurrentItem().getBookId() &&
                App.getBookPlaylistManager().getCurrentPlaybackState() != PlaylistServiceCore.PlaybackState.STOPPED) {
            bookItemHolder.setIsDownloading(true);

            bookItemHolder.equalizerView.animateBars();

        } else {

            bookItemHolder.setIsDownloading(false);
            bookItemHolder.equalizerView.stopBars();

        }
    }


    /**
     * No notifyDataSetChanged call here, so the RecyclerView shows the new contents only after
     * some later notify.
     */
    public void setSongList(List<BookModel> newSongListItem) {


        this.bookModels.clear();
        this.allBookModels.clear();
        this.bookModels3.clear();

        this.bookModels.addAll(newSongListItem);
        this.allBookModels.addAll(newSongListItem);
        this.bookModels3.addAll(newSongListItem);


    }


    /**
     * Empty text restores the full list in its stored order; otherwise only titles containing the
     * text remain, ordered by CompareObject.matchComparator.
     */
    public void filter(String charText) {
        SuggestionListAfterFilter.clear();
        charText = charText.toLowerCase(Locale.getDefault());

        bookModels.clear();

        if (charText.length() == 0) {
            bookModels.addAll(allBookModels);
        } else {
            for (BookModel wp : allBookModels) {
                String data = "";
                data = wp.getTitle().toLowerCase(Locale.getDefault());
                data = (data).toLowerCase();

                if (data.contains(charText)) {
                    // For search "the" in "the fog and the fear": sub_pos is 0, the second match
                    // is at 12, so sub_distance is 12. A title with one match keeps the default
                    // 1000, ranking it after any title with the same first position and count.
                    int sub_pos = data.indexOf(charText);
                    int sub_distance = 1000;


                    int sub_amount = 0, temp_position = -1;

                    // Searching from sub_pos + 1 finds overlapping matches, so "aa" in "aaa" gives
                    // positions 0 and 1 and a distance of 1.
                    int second_sub_pos = data.indexOf(charText, sub_pos + 1);
                    if (second_sub_pos != -1) {
                        sub_distance = second_sub_pos - sub_pos;
                    }
                    ArrayList<Integer> sub_occurance = new ArrayList<>();
                    // Collects the start index of every match, overlapping ones included; the
                    // comparator uses this list's size as the match count.
                    while (true) {
                        temp_position = data.indexOf(charText, temp_position + 1);
                        if (temp_position != -1) {
                            sub_amount++;
                            sub_occurance.add(temp_position);
                        } else {
                            break;
                        }
                    }
                    SuggestionListAfterFilter.add(new CompareObject(wp, sub_pos, sub_occurance, sub_distance));
                }
            }
            Collections.sort(SuggestionListAfterFilter, CompareObject.matchComparator);
            for (CompareObject str : SuggestionListAfterFilter) {
                bookModels.add(str.getSongList());
            }
        }
        notifyDataSetChanged();
    }

    public static class CompareObject {
        /**
         * Ordering: earlier first match first; on a tie, more matches first; then smaller gap
         * between the first two matches; then lowercase title. For "fog", "Fog Fog" (position 0,
         * two matches) comes before "Fog" (position 0, one match), which comes before "The Fog"
         * (position 4).
         */
        public static Comparator<CompareObject> matchComparator = new Comparator<CompareObject>() {
            @Override
            public int compare(CompareObject s1, CompareObject s2) {
                // Titles are lowercased here with Locale.ENGLISH, while filter lowercases with the
                // default locale.
                String name1 = s1.getSongList().getTitle().toLowerCase(Locale.ENGLISH);
                String name2 = s2.getSongList().getTitle().toLowerCase(Locale.ENGLISH);

                int sub_pos1 = s1.getSub_pos();
                int sub_pos2 = s2.getSub_pos();
                int subs1 = s1.getSub_occurance().size();
                int subs2 = s2.getSub_occurance().size();
                int subs_dis1 = s1.getSub_distance();
                int subs_dis2 = s2.getSub_distance();

                // ascending order

                if (sub_pos1 == sub_pos2 && subs1 == subs2 && subs_dis1 == subs_dis2) {
                    return name1.compareTo(name2);
                } else if (sub_pos1 == sub_pos2 && subs1 == subs2) {
                    // The subtractions cannot overflow: they are string indexes, match counts or
                    // the 1000 default.
                    return subs_dis1 - subs_dis2;
                } else if (sub_pos1 == sub_pos2) {
                    return subs2 - subs1;
                } else {
                    return sub_pos1 - sub_pos2;
                }


            }
        };

        /**
         * The book this match describes, its first match index and the gap to its second match.
         */
        private BookModel bookItem;
        private int sub_pos, sub_distance;


        /**
         * Start index of every match of the search text in the lowercased title.
         */
        private ArrayList<Integer> sub_occurance;


        public CompareObject(BookModel bookItem, int sub_pos, ArrayList<Integer> sub_occurance,
                             int sub_distance) {
            this.bookItem = bookItem;
            this.sub_pos = sub_pos;
            this.sub_occurance = sub_occurance;
            this.sub_distance = sub_distance;
        }

        public ArrayList<Integer> getSub_occurance() {
            return sub_occurance;
        }

        public void setSub_occurance(ArrayList<Integer> sub_occurance) {
            this.sub_occurance = sub_occurance;
        }

        public int getSub_distance() {
            return sub_distance;
        }

        public void setSub_distance(int sub_distance) {
            this.sub_distance = sub_distance;
        }

        /**
         * Returns the book itself, despite the getter's name.
         */
        public BookModel getSongList() {
            return bookItem;
        }

        public void setSongList(BookModel bookItem) {
            this.bookItem = bookItem;
        }

        public int getSub_pos() {
            return sub_pos;
        }

        public void setSub_pos(int sub_pos) {
            this.sub_pos = sub_pos;
        }


        @Override
        public String toString() {
            return "CompareObject{" +
                    "bookItem=" + bookItem +
                    ", sub_pos=" + sub_pos +
                    ", sub_distance=" + sub_distance +
                    ", sub_occurance=" + sub_occurance +
                    '}';

        }
    }

    /**
     * Drops any filter and sorts the full set by title. compareTo is case-sensitive, so "Zombie"
     * sorts before "attic".
     */
    public void sortAlphabetically() {
        SuggestionListAfterFilter.clear();
        bookModels.clear();
        bookModels.addAll(allBookModels);

        Collections.sort(bookModels, new Comparator<BookModel>() {
            @Override
            public int compare(BookModel team1, BookModel team2) {
                return team1.getTitle().compareTo(team2.getTitle());
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Drops any filter and restores the order of allBookModels, as given to the constructor or
     * setSongList.
     */
    public void sortDefaultPopularity() {
        SuggestionListAfterFilter.clear();
        bookModels.clear();
        bookModels.addAll(allBookModels);

        notifyDataSetChanged();
    }


    /**
     * Builds and shows a confirmation dialog on the adapter's context; only the OK button starts a
     * download.
     */
    public void AlertDialogToOut(String str, final BookModel bookModel) {
        alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Download");
        alertDialog.setMessage(str);


        alertDialog
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                App.countDownloadClick++;



                                // The folder is created in the external storage root only if it is
                                // absent.
                                File newFolder = new File(Environment.getExternalStorageDirectory(),
                                        "Horror-Audio-Books");
                                if (!newFolder.exists()) {
                                    newFolder.mkdir();
                                }
                                // File name is title, underscore, author, ".mp3": title "Fog" and
                                // author "Anon" give "Fog_Anon.mp3".
                                File myFilePath = new File(newFolder,
                                        bookModel.getTitle() + "_" + bookModel.getAuthor() + ".mp3");
                                new BookDownloader(context, bookModel, myFilePath).execute();
                            }
                        });

        // Cancel runs no code; AlertDialog closes itself when a button is pressed.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();

    }


    public int getPlaySongPositionID() {
        return this.playSongPositionID;
    }

    /**
     * Despite the parameter name, callers pass a book id, matched against getBookId in
     * onBindViewHolder.
     */
    public void setPlaySongPositionID(int jadatolPosition) {
        this.playSongPositionID = jadatolPosition;
    }

}
