package com.lanvanix.horror_audio_book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvanix.horror_audio_book.R;
import com.lanvanix.horror_audio_book.model.DownloadedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadedIListAdapter extends BaseAdapter {
	private ArrayList<DownloadedItem> downloadedItems = null;
	private Context context;
	private List<DownloadedItem> allDownloadedItems;
	LayoutInflater mInflater;


	/**
	 * The passed list becomes the displayed list, and filter clears and refills it in place, so
	 * the caller's list changes too. allDownloadedItems is a separate copy of the full set that
	 * every filter starts from.
	 */
	public DownloadedIListAdapter(Context context, ArrayList<DownloadedItem> downloadedItems) {
		this.context = context;
		this.downloadedItems = downloadedItems;
		allDownloadedItems = new ArrayList<DownloadedItem>();
		this.allDownloadedItems.addAll(downloadedItems);
	}

	@Override
	public int getCount() {
		return downloadedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A recycled row is reused as is. Inflation happens only for a new row.
		if (convertView == null) {
			mInflater = (LayoutInflater) this.context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.downloaded_item, null);
		}
		TextView fileNameTxt = (TextView) convertView.findViewById(R.id.downFileNameTxt);
		fileNameTxt.setText(downloadedItems.get(position).getFileName());
		



		return convertView;
	}

	// Shows only the items whose file name contains the given text
	public void filter(String charText) {
		// Matching ignores case by lowering both sides with the same default locale. An empty
		// string restores every item in its original order.
		charText = charText.toLowerCase(Locale.getDefault());
		downloadedItems.clear();
		if (charText.length() == 0) {
			downloadedItems.addAll(allDownloadedItems);
		} else {
			for (DownloadedItem wp : allDownloadedItems) {
				if (wp.getFileName().toLowerCase(Locale.getDefault()).contains(charText)) {
					downloadedItems.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}
}
