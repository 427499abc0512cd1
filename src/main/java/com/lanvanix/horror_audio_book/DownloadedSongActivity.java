/*
 * Lists the .mp3 files in the Horror-Audio-Books folder on external storage and lets the user play
 * or delete each one from a dialog. onCreate scans the folder into downloadedItems, and the
 * adapter is then built on that same list. deleteSong removes entries from that list and refreshes
 * the adapter. Interstitial ads are requested when any click counter held in App passes its
 * maximum, and a banner ad loads on create.
 */
package com.lanvanix.horror_audio_book;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvanix.horror_audio_book.adapter.DownloadedIListAdapter;
import com.lanvanix.horror_audio_book.app.App;
import com.lanvanix.horror_audio_book.model.DownloadedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DownloadedSongActivity extends AppCompatActivity {
	Toolbar mToolbar;
	ListView downloadedListView;
	DownloadedIListAdapter downloadedIListAdapter;
	private ArrayList<DownloadedItem> downloadedItems;
	AdRequest adRequest;
	AdView adView;
	long lastSetTime ;

	LinearLayout layout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloaded_list_activity);

		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		mToolbar.setTitle("Offline Episodes");

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		this.downloadedItems = new ArrayList<>();
		this.downloadedListView = (ListView) findViewById(R.id.downloaded_listview);

		// The scan must run before the adapter is built, so the first draw already shows the
		// files; the adapter shares this list, so later removals only need notifyDataSetChanged.
		ReadSDCard();

		this.downloadedIListAdapter = new DownloadedIListAdapter(getApplicationContext(), downloadedItems);
		downloadedListView.setAdapter(downloadedIListAdapter);

		downloadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes downloadedItems directly, because the adapter was built on that
				// list.
				AlertDialogSelectAction(position);
				App.countEpisodeClick++;
				showInterstitialAds();
			}
		});



		adView = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// adRequest must be built first, since showInterstitialAds loads the interstitial with
		// that same request.
		showInterstitialAds();
	}


	public void showInterstitialAds()
	{
		// The tests are strictly greater-than, so with a maximum of 3 the fourth counted click
		// triggers a load; any one counter passing its limit is enough.
		if(App.countDownloadClick > App.MAX_DOWNLOAD_CLICK ||  App.countEpisodeClick > App.MAX_EPISODE_CLICK ||  App.countPlayPuaseForWordClick>App.MAX_PLAY_PAUSE_CLICK ) {
			final InterstitialAd interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The counters reset only once an ad is actually shown; on a failed load they
					// keep their values, so the next click tries again.
					if (interstitial.isLoaded()) {
						interstitial.show();
						App.countDownloadClick = 0;
						App.countEpisodeClick = 0;
						App.countPlayPuaseForWordClick = 0;
					}
				}

				@Override
				public void onAdFailedToLoad(int error)
				{

				}

				@Override
				public void onAdClosed()
				{
				}

				@Override
				public void onAdLeftApplication()
				{
				}
			});
			interstitial.loadAd(adRequest);
		}

	}



	public void AlertDialogSelectAction(int position)
	{
		// The item is captured here so the dialog callback acts on the tapped entry; choosing
		// "Cancel" (index 2) matches no branch and only closes the dialog.
		final DownloadedItem downloadedItem = downloadedItems.get(position);


		final CharSequence[] items = {
				"Play Episode", "Delete Episode" ,"Cancel"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Action");

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0) {
					playSong(downloadedItem);
				}
				else if(item == 1){
					deleteSong(downloadedItem);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}


	private void deleteSong(DownloadedItem item) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Horror-Audio-Books/" + item.getFileName();

		File fileSong = new File(filePath);
		// The list entry is removed only when the file still exists; if the file is already gone,
		// the entry stays listed.
		if (fileSong.exists()) {
			fileSong.delete();
			downloadedItems.remove(item);
			downloadedIListAdapter.notifyDataSetChanged();
		}
	}

	private void playSong(DownloadedItem item){
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri data = Uri.parse("file://"+Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Horror-Audio-Books/" + item.getFileName());
		String type = "audio/mp3";
		intent.setDataAndType(data, type);
		startActivity(intent);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The toolbar's up arrow behaves like the back button.
				this.onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}


	private void ReadSDCard()
	{
		File f = new File(Environment.getExternalStorageDirectory(), "Horror-Audio-Books");
		// The folder is created when missing, so a first run lists nothing; mkdir creates only
		// this last directory level.
		if (!f.exists())
			f.mkdir();
		File[] files = f.listFiles();
		// listFiles() returns null when the folder can't be read
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			String filePath = file.getPath();
			String fileName = file.getName();
			Date lastModDate = new Date(file.lastModified());
			java.text.DateFormat dateFormat = DateFormat
					.getDateFormat(getApplicationContext());
			// Only paths ending in lowercase ".mp3" are listed; other files are skipped.
			if (filePath.endsWith(".mp3")) {
				DownloadedItem item = new DownloadedItem(fileName, filePath);
				this.downloadedItems.add(item);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Stores a timestamp under "time"; commit writes it before returning.
	 */
	public void setTime(long time){
		SharedPreferences pref = getSharedPreferences("ad_time_horror_audio_books", MODE_PRIVATE);

		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("time", time);
		editor.commit();
	}

	public long getSetedTime(){
		SharedPreferences settings = getSharedPreferences("ad_time_horror_audio_books", MODE_PRIVATE);
		// Returns 0 when no time has been stored yet.
		return settings.getLong("time", 0);
	}
}
