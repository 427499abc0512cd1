/*
 * Shows books as RecyclerView rows with title, author, cover image and rating, and supports
 * search, two sort orders and downloading an episode. filter, sortAlphabetically and
 * sortDefaultPopularity each rebuild bookModels from the static allBookModels and call
 * notifyDataSetChanged, and onBindViewHolder reads bookModels by position. The tapped book is
 * remembered by id in playSongPositionID, so its gray highlight follows the book through filtering
 * and sorting. The equalizer animates on the row of the playlist manager's current item unless
 * playback is stopped. A row's overflow menu opens a confirm dialog whose OK hands the book to
 * BookDownloader with a file on external storage.
 */
package com.lanvanix.horror_audio_book.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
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
import com.lanvanix.horror_audio_book.fragment.BookListFragment;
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

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookItemHolder> {

    /**
     * Unfiltered, unsorted source for filter and both sort methods. It is static and shared by
     * every instance, and setSongList clears it in place.
     */
    private static List<BookModel> allBookModels = null;
    LayoutInflater mInflater;
    /**
     * The displayed list. It stays the caller's list object, since the constructor keeps that
     * reference and setSongList refills it in place, so every rebuild here also changes the
     * caller's list.
     */
    private List<BookModel> bookModels = null;
    static ArrayList<BookModel> bookModels3 = new ArrayList<BookModel>();
    /**
     * Hits from the last non-empty filter. While it is non-empty, titles are bound with their
     * matches highlighted; both sort methods empty it.
     */
    ArrayList<CompareObject> SuggestionListAfterFilter = new ArrayList<CompareObject>();
    private Context context;
    /**
     * Book id of the tapped row, -1 until a tap. Matching by id rather than index lets the
     * highlight survive filtering and sorting.
     */
    private int playSongPositionID = -1;
    BookListFragment bookListFragment;
    AlertDialog.Builder alertDialog;
    RequestManager glide;

    public BookListAdapter(Context context, List<BookModel> bookItems, BookListFragment bookListFragment) {
        super();
        this.bookListFragment = bookListFragment;
        this.bookModels = bookItems;
        BookListAdapter.allBookModels = new ArrayList<BookModel>(bookItems);
        BookListAdapter.bookModels3 = new ArrayList<BookModel>(bookItems);
        glide = Glide.with(context);
        this.context = context;
    }

    @Override
    public BookItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.one_page_book_item, viewGroup, false);
        BookItemHolder mh = new BookItemHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(BookItemHolder bookItemHolder, final int position) {


        // Rows are bound by position in the displayed list, so they reflect the latest filter or
        // sort.
        final BookModel temp = bookModels.get(position);


        final int imageViewWidth = bookItemHolder.thumbnailImageView.getWidth();


        // Rows are recycled, so the background and radioTypeTxt are reset before this row's state
        // is applied; the tapped book's row is highlighted again.
        bookItemHolder.rowView.setBackgroundResource(0);
        if (temp.getBookId() == playSongPositionID) bookItemHolder.rowView.setBackgroundColor(Color.parseColor("#ADADAD"));
        bookItemHolder.radioTypeTxt.setVisibility(View.INVISIBLE);
        bookItemHolder.authorTxt.setText(bookModels.get(position).getAuthor());
        bookItemHolder.titleTxt.setText(bookModels.get(position).getTitle());
        String imageUrl = bookModels.get(position).getImageUrl();


        // Glide shows a half-size thumbnail first, cross-fades to the cover, caches it on disk and
        // shows default_album_art if the load fails.
        glide.load(imageUrl).
                error(R.drawable.default_album_art).thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bookItemHolder.thumbnailImageView);

        bookItemHolder.ratingBar.setRating(bookModels.get(position).getRating());

        // Sets only the equalizer state; the gray highlight was already decided above.
        setPlayingSongBackground(position, bookItemHolder);


        // The plain title set above is replaced here by a spanned copy with the query colored.
        if (!SuggestionListAfterFilter.isEmpty()) {
            String title = bookModels.get(position).getTitle();

            final SpannableStringBuilder sb = new SpannableStringBuilder(title);
            String searchTextView = "";
            if (BookListFragment.searchText.length() > 0) {
                // Match the search text literally, as the filter does
                searchTextView = Pattern.quote(BookListFragment.searchText);
            }


            // Without UNICODE_CASE, case-insensitive matching here folds US-ASCII letters only.
            Pattern p = Pattern.compile(searchTextView,
                    Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(title);
            while (m.find()) {
                sb.setSpan(new ForegroundColorSpan(Color.rgb(173, 20, 58)),
                        m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            bookItemHolder.titleTxt.setText(sb);


        } else {
            bookItemHolder.titleTxt.setText(bookModels.get(position).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return (null != bookModels ? bookModels.size() : 0);
    }

    /**
     * Drives the equalizer rather than the background. The bars animate, and isDownloading is set,
     * only when this row's book id equals the playlist manager's current item and playback is not
     * STOPPED; otherwise the bars stop. The null check on the current item comes first, so with no
     * current item the bars stop.
     */
    public void setPlayingSongBackground(int position, BookItemHolder bookItemHolder) {

        if (App.getBookPlaylistManager().getCurrentItem() != null && bookModels.get(position).getBookId() == App.getBookPlaylistManager().getCurrentItem().getBookId()
                && App.getBookPlaylistManager().getCurrentPlaybackState() != PlaylistServiceCore.PlaybackState.STOPPED) {
            bookItemHolder.setIsDownloading(true);
            bookItemHolder.equalizerView.animateBars();
        } else {
            bookItemHolder.setIsDownloading(false);
            bookItemHolder.equalizerView.stopBars();
        }

    }


    public void setSongList(List<BookModel> bookItems) {
        // The lists are cleared and refilled in place, so bookModels stays the list object the
        // constructor received and the caller sees the change. bookItems must not be that same
        // list, or clear() empties it before addAll. No notify is sent.
        this.bookModels.clear();
        this.allBookModels.clear();
        this.bookModels3.clear();

        this.bookModels.addAll(bookItems);
        this.allBookModels.addAll(bookItems);
        this.bookModels3.addAll(bookItems);
    }

    /**
     * Runs the author list's search on each book's title instead. An empty query restores the
     * allBookModels order; otherwise titles containing the default-locale lowercased query are
     * scored and sorted by matchComparator.
     */
    public void filter(String charText) {


        SuggestionListAfterFilter.clear();
        charText = charText.toLowerCase(Locale.getDefault());
        bookModels.clear();
        if (charText.length() == 0) {
            bookModels.addAll(allBookModels);
        } else {
            for (BookModel wp : allBookModels) {

                String data = wp.getTitle();
                data = data.toLowerCase(Locale.getDefault());
                data = data.toLowerCase();

                if (data.contains(charText)) {
                    int sub_pos = data.indexOf(charText);
                    // Gap from the first title match to the next one, or 1000 when there is only
                    // one. For example, query "the" in "The Fog of the Moor" finds 0 and 11,
                    // giving a gap of 11.
                    int second_sub_pos = data.indexOf(charText, sub_pos + 1);
                    int sub_distance = 1000;
                    if (second_sub_pos != -1) {
                        sub_distance = second_sub_pos - sub_pos;
                    }

                    //Calculate Number of match in string
                    int sub_amount = 0;
                    ArrayList<Integer> sub_occurance = new ArrayList<Integer>();
                    int pos = -1;
                    // Overlapping matches count too, because each search starts one past the
                    // previous hit.
                    while ((pos = data.indexOf(charText, pos + 1)) != -1) {
                        sub_amount++;
                        sub_occurance.add(pos);
                    }

                    //end of calculate
                    SuggestionListAfterFilter.add(new CompareObject(wp, sub_pos, sub_occurance, sub_distance));
                }
            }
            // sort by name , sub string , distance between search text
            Collections.sort(SuggestionListAfterFilter, CompareObject.matchComparator);
            //end of sorting
            //Adding sorted items to the list

            for (CompareObject str : SuggestionListAfterFilter) {
                bookModels.add(str.getSongList());
            }
            //end of adding

        }
        notifyDataSetChanged();
    }

    /**
     * Restores every book and empties the filter hits so no highlight is drawn. It then sorts by
     * String.compareTo on raw titles, which is case-sensitive: uppercase initials sort before
     * lowercase ones, so "Zombie" comes before "attic".
     */
    public void sortAlphabetically() {

        SuggestionListAfterFilter.clear();

        bookModels.clear();
        bookModels.addAll(allBookModels);
        Collections.sort(bookModels, new Comparator<BookModel>() {
            @Override
            public int compare(BookModel model1, BookModel model2) {
                return model1.getTitle().compareTo(model2.getTitle());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * The default order is the order held in allBookModels, as last set by the constructor or
     * setSongList. Emptying the hits also drops the highlighting.
     */
    public void sortDefaultPopularity() {
        SuggestionListAfterFilter.clear();

        bookModels.clear();
        bookModels.addAll(allBookModels);

        notifyDataSetChanged();
    }

    /**
     * Asks before downloading. On OK it increments App.countDownloadClick, makes the
     * Horror-Audio-Books folder under external storage if it does not exist and starts a
     * BookDownloader; Cancel does nothing.
     */
    public void AlertDialogToOut(String message, final BookModel bookModel) {

        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Download");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                App.countDownloadClick += 1;
                final File newFolder = new File(Environment.getExternalStorageDirectory(), "Horror-Audio-Books");

                if (!newFolder.exists()) {
                    newFolder.mkdir();
                }

                // The file name is title, underscore, author: a book "Night Tales" by "Author" is
                // saved as "Night Tales_Author.mp3".
                final File file = new File(newFolder, bookModel.getTitle() + "_" + bookModel.getAuthor() + ".mp3");
                new BookDownloader(context, bookModel, file).execute();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Row holder. It is inner so its click handlers can reach bookModels, context and the
     * highlight id.
     */
    public class BookItemHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView titleTxt;
        TextView authorTxt;
        TextView radioTypeTxt;
        ImageView thumbnailImageView;
        RatingBar ratingBar;
        View rowView;
        int position;
        /**
         * Set by setPlayingSongBackground when this row's book is the one playing.
         */
        boolean isDownloading;
        public EqualizerView equalizerView;
        ImageView imageClick;

        public void setIsDownloading(boolean isDownload) {
            isDownloading = isDownload;
        }

        public boolean getIsDownloading() {
            return isDownloading;
        }

        public BookItemHolder(View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            rowView = convertView.findViewById(R.id.rootView);
            titleTxt = (TextView) convertView
                    .findViewById(R.id.downFileNameTxt);
            authorTxt = (TextView) convertView
                    .findViewById(R.id.cityAndStateText);
            radioTypeTxt = (TextView) convertView
                    .findViewById(R.id.radioTypeTxt);
            thumbnailImageView = (ImageView) convertView.findViewById(R.id.imageView2);
            imageClick = (ImageView) convertView.findViewById(R.id.row_click_imageView1);
            equalizerView = (EqualizerView) convertView.findViewById(R.id.equalizer_view);
            ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            // Assigns the adapter's context field, which the popup menu and the download dialog
            // use.
            context = convertView.getContext();
            this.position = this.getPosition();
            // Opens the row menu. Choosing downloadB confirms and downloads the book at the
            // holder's position at the moment of the choice.
            imageClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.row_click_imageView1:
                            PopupMenu popup = new PopupMenu(context, v);
                            popup.getMenuInflater()
                                    .inflate(R.menu.clipboard_popup,
                                            popup.getMenu());

                            popup.show();

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.downloadB:
                                            AlertDialogToOut("Download episode to listen Offline?", bookModels.get(getPosition()));
                                            break;

                                        default:
                                            break;
                                    }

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

            // The position is read at tap time, since the holder may have been rebound to another
            // row.
            position = this.getPosition();

            // Stores the book id, so that after notifyDataSetChanged only rows for this book are
            // gray when rebound.
            setPlaySongPositionID(bookModels.get(position).getBookId());
            view.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ADADAD"));

            // The fragment gets the index within the list currently displayed, which may be
            // filtered or sorted.
            bookListFragment.recyclerViewListClicked(view, position);
            notifyDataSetChanged();


        }
    }


    /**
     * One title hit with its scores, kept under the same scheme as the author list's
     * CompareObject.
     */
    public static class CompareObject {

        private BookModel bookItem;
        private int sub_pos, sub_distance;
        private ArrayList<Integer> sub_occurance;

        public CompareObject(BookModel bookItem, int sub_pos, ArrayList<Integer> sub_occurance, int sub_distance) {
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

        /**
         * Orders hits by the earlier first match, then by more matches, then by the smaller gap,
         * then by the English-lowercased title. For query "the", "The Well" (pos 0) comes before
         * "Under the Stairs" (pos 6). Two single-match titles both carry gap 1000 and so fall
         * through to title order.
         */
        public static Comparator<CompareObject> matchComparator = new Comparator<CompareObject>() {
            public int compare(CompareObject s1, CompareObject s2) {

                String name1 = s1.getSongList().getTitle().toLowerCase(Locale.ENGLISH);
                String name2 = s2.getSongList().getTitle().toLowerCase(Locale.ENGLISH);
                int sub_pos1 = s1.getSub_pos();
                int sub_pos2 = s2.getSub_pos();
                int subs1 = s1.getSub_occurance().size();
                int subs2 = s2.getSub_occurance().size();
                int subs_dis1 = s1.getSub_distance();
                int subs_dis2 = s2.getSub_distance();


                if ((sub_pos1 == sub_pos2) && subs1 == subs2 && subs_dis1 == subs_dis2) // To compare name
                {
                    return name1.compareTo(name2);
                } else if (sub_pos1 == sub_pos2 && subs1 == subs2) // To compare distance
                {
                    return subs_dis1 - subs_dis2;
                } else if (sub_pos1 == sub_pos2) // To compare Number of sub string occurs
                {
                    return subs2 - subs1;
                } else          //to compare sub-string position
                {

                    return sub_pos1 - sub_pos2;
                }


            }

        };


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

    public int getPlaySongPositionID() {
        return playSongPositionID;
    }

    public void setPlaySongPositionID(int playSongPositionID) {
        this.playSongPositionID = playSongPositionID;
    }
}
