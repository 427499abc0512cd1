/*
 * Shows a searchable list of author names in a RecyclerView and reports row taps to
 * AuthorFilterActivity. filter narrows the shown list to names that contain the lowercased query.
 * It scores each hit in a CompareObject, sorts the hits with matchComparator and refills
 * authorItems, which onBindViewHolder then reads by position. While SuggestionListAfterFilter
 * holds hits, each bound row colors every case-insensitive match of the activity's static
 * searchText. The gray row is tracked by list index in playSongPosition, which a click sets and
 * every bind applies through setPlayingSongBackground.
 */
package com.lanvanix.horror_audio_book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lanvanix.horror_audio_book.AuthorFilterActivity;
import com.lanvanix.horror_audio_book.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthorFilterListAdapter extends RecyclerView.Adapter<AuthorFilterListAdapter.StringHolder> {

    /**
     * Unfiltered source for filter. It is static, so every instance shares it, and the last
     * constructor or setSongList call decides its contents.
     */
    private static List<String> allAuthorItems = null;
    LayoutInflater mInflater;
    /**
     * The list actually displayed. After the constructor it is the caller's own list object, so
     * filter's clear and addAll change that list too; setSongList replaces it with a copy.
     */
    private List<String> authorItems = null;
    static ArrayList<String> authorItems3 = new ArrayList<String>();
    /**
     * Scored hits from the last non-empty filter. While it is non-empty, rows are bound with the
     * query highlighted.
     */
    ArrayList<CompareObject> SuggestionListAfterFilter = new ArrayList<CompareObject>();
    private Context context;
    /**
     * Index, not author, of the gray row. It starts at 0, so the first row is gray before any tap,
     * and after filtering it marks whichever author now sits at that index.
     */
    private int playSongPosition = 0;
    AuthorFilterActivity authorFilterActivity;
    RequestManager glide;

    public AuthorFilterListAdapter(Context context, List<String> authorItems, AuthorFilterActivity authorFilterActivity) {
        super();
        this.authorFilterActivity = authorFilterActivity;
        this.authorItems = authorItems;
        AuthorFilterListAdapter.allAuthorItems = new ArrayList<String>(authorItems);
        AuthorFilterListAdapter.authorItems3 = new ArrayList<String>(authorItems);
        glide = Glide.with(context);
        this.context = context;
    }

    @Override
    public StringHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent keeps the layout_* attributes of the item root.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.author_adapter_item, viewGroup, false);
        StringHolder mh = new StringHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(StringHolder authorItemHolder, final int position) {

        // Recycled rows keep their old background, so it is cleared first and gray is then set
        // only on the playSongPosition row.
        authorItemHolder.rowView.setBackgroundResource(0);
        setPlayingSongBackground(position, authorItemHolder);

        if (!SuggestionListAfterFilter.isEmpty()) {
            String authorName = authorItems.get(position);

            final SpannableStringBuilder sb = new SpannableStringBuilder(authorName);
            String searchTextView = "";
            if (AuthorFilterActivity.searchText.length() > 0) {
                // Match the search text literally, as the filter does
                searchTextView = Pattern.quote(AuthorFilterActivity.searchText);
            }


            // UNICODE_CASE folds non-ASCII letters too, as filter's lowercasing does.
            Pattern p = Pattern.compile(searchTextView,
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher m = p.matcher(authorName);
            // find resumes after each match, so every non-overlapping match gets its own span. For
            // example, query "an" in "Joanna Annis" colors characters 2-3 and 7-8.
            while (m.find()) {
                sb.setSpan(new ForegroundColorSpan(Color.rgb(173, 20, 58)),
                        m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            authorItemHolder.nameTxt.setText(sb);


        } else {
            authorItemHolder.nameTxt.setText(authorItems.get(position));
        }

        // The arrow is hidden on every row of this list.
        authorItemHolder.arrowImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return (null != authorItems ? authorItems.size() : 0);
    }

    /**
     * Paints gray only the row whose index equals playSongPosition and clears all others.
     */
    public void setPlayingSongBackground(int position, StringHolder authorItemHolder) {

        if (position == playSongPosition) {
            authorItemHolder.rowView.setBackgroundColor(Color.parseColor("#ADADAD"));
        } else {
            authorItemHolder.rowView.setBackgroundResource(0);
        }


    }


    /**
     * Copies the names into a fresh displayed list and resets both static lists. No notify is
     * sent, so the view refreshes only when the caller or a later filter notifies.
     */
    public void setSongList(List<String> authorItems) {
        this.authorItems = new ArrayList<String>(authorItems);
        AuthorFilterListAdapter.allAuthorItems = new ArrayList<String>(authorItems);
        AuthorFilterListAdapter.authorItems3 = new ArrayList<String>(authorItems);

    }

    /**
     * Rebuilds authorItems from allAuthorItems. An empty query restores the full list in its
     * stored order; otherwise only names that contain the query, both lowercased in the default
     * locale, are kept and ordered by matchComparator.
     */
    public void filter(String charText) {


        SuggestionListAfterFilter.clear();
        charText = charText.toLowerCase(Locale.getDefault());
        authorItems.clear();
        if (charText.length() == 0) {
            authorItems.addAll(allAuthorItems);
        } else {
            for (String wp : allAuthorItems) {

                String data = wp;
                data = data.toLowerCase(Locale.getDefault());
                data = data.toLowerCase();

                if (data.contains(charText)) {
                    int sub_pos = data.indexOf(charText);
                    // The gap from the first match to the next one is searched from one past the
                    // first match, so overlapping hits count; a name with a single match keeps
                    // 1000. For example, "an" in "banana" gives sub_pos 1, second match 3,
                    // distance 2.
                    int second_sub_pos = data.indexOf(charText, sub_pos + 1);
                    int sub_distance = 1000;
                    if (second_sub_pos != -1) {
                        sub_distance = second_sub_pos - sub_pos;
                    }

                    //Calculate Number of match in string
                    int sub_amount = 0;
                    ArrayList<Integer> sub_occurance = new ArrayList<Integer>();
                    int pos = -1;
                    // Collects every start index, overlaps included, because each search starts
                    // one past the previous hit: "aa" in "aaa" yields 0 and 1.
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
                authorItems.add(str.getSongList());
            }
            //end of adding

        }

        notifyDataSetChanged();
    }

    /**
     * One filter hit with its scores: the first-match index, all match indexes and the gap between
     * the first two matches.
     */
    public static class CompareObject {

        private String authorItem;
        private int sub_pos, sub_distance;
        private ArrayList<Integer> sub_occurance;

        public CompareObject(String authorItem, int sub_pos, ArrayList<Integer> sub_occurance, int sub_distance) {
            this.authorItem = authorItem;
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

        public String getSongList() {
            return authorItem;
        }

        public void setSongList(String authorItem) {
            this.authorItem = authorItem;
        }

        public int getSub_pos() {
            return sub_pos;
        }

        public void setSub_pos(int sub_pos) {
            this.sub_pos = sub_pos;
        }

        /**
         * Ranks hits by the earlier first match, then by more matches, then by the smaller gap,
         * then by the English-lowercased name. The gap is compared only when match counts are
         * equal, so two single-match names both carry 1000 and fall through to name order. For
         * query "an", "Anne" (pos 0) comes before "Joanna" (pos 2).
         */
        public static Comparator<CompareObject> matchComparator = new Comparator<CompareObject>() {
            public int compare(CompareObject s1, CompareObject s2) {

                String name1 = s1.getSongList().toLowerCase(Locale.ENGLISH);
                String name2 = s2.getSongList().toLowerCase(Locale.ENGLISH);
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
                    "authorItem=" + authorItem +
                    ", sub_pos=" + sub_pos +
                    ", sub_distance=" + sub_distance +
                    ", sub_occurance=" + sub_occurance +
                    '}';
        }
    }


    /**
     * Row holder. It is inner so its click handler can set the adapter's fields and notify the
     * adapter.
     */
    public class StringHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView nameTxt;
        ImageView arrowImageView;

        View rowView;
        int position;
        boolean isDownloading;

        public StringHolder(View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            rowView = convertView.findViewById(R.id.rootView);
            nameTxt = (TextView) convertView
                    .findViewById(R.id.nameTxt);
            arrowImageView = (ImageView) convertView.findViewById(R.id.row_arrow);
            // Assigns the adapter's context field, since the holder has none of its own.
            context = convertView.getContext();
            this.position = this.getPosition();
        }


        @Override
        public void onClick(View view) {

            // The position is re-read at tap time because recycled holders move between positions.
            position = this.getPosition();

            setPlaySongPosition(position);
            // Paints the tapped row at once. The notifyDataSetChanged below then rebinds all rows,
            // which clears the previously gray row.
            view.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ADADAD"));
            // The activity gets the index within the list currently shown, which may be filtered.
            authorFilterActivity.recyclerViewListClicked(view, this.position);
            notifyDataSetChanged();

        }
    }

    public int getPlaySongPosition() {
        return playSongPosition;
    }

    public void setPlaySongPosition(int playSongPosition) {
        this.playSongPosition = playSongPosition;
    }


}
