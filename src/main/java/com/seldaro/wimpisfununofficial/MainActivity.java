/*
 * Shows the home list of videos and keeps it filled from the list API. VideoListTask reads the
 * first page into a task-local list, swaps it into the shared videos list and builds the list view
 * with a Load More footer. LoadMoreTask appends later pages using the offset field, which a
 * successful first-page load resets. RandomVideoTask fetches one video and offers it in a dialog.
 * Tapping a row opens DetailActivity with the row's vid, description, imageUrl, title and author
 * extras.
 */
package com.seldaro.wimpisfununofficial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.seldaro.wimpisfununofficial.adapters.VideoListAdapter;
import com.seldaro.wimpisfununofficial.models.VideoItem;
import com.seldaro.wimpisfununofficial.http.ApiClient;
import com.seldaro.wimpisfununofficial.network.ConnectivityChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Progress indicator shared by all three tasks. Each task turns it off when it finishes,
     * whatever turned it on.
     */
    private SwipeRefreshLayout swipeRefresh;
    private VideoListAdapter adapter;
    /**
     * Offset of the last page read by Load More. It grows by 15 per page and goes back to 0 when
     * the first page is reloaded.
     */
    private int offset = 0;
    private Button tryAgainButton;
    /**
     * The list the adapter shows. VideoListTask replaces its contents and LoadMoreTask extends it,
     * both only in onPostExecute on the main thread.
     */
    private ArrayList<VideoItem> videos;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads the first page. The layout shows its own spinner here, and
        // showVideoList stops it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VideoListTask videosTask = new VideoListTask(MainActivity.this);
                videosTask.execute(new String[]{getString(R.string.list_api)});
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        getSupportActionBar().setElevation(0.0F);

        //setup Ads
        AdRequest adReq = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adReq);
        // Shows the interstitial as soon as it finishes loading, with no user action needed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        bannerAd = (AdView) findViewById(R.id.homeBannerAds);
        bannerAd.loadAd(adReq);

        getSupportActionBar().setTitle("WIF - Family Videos");
        tryAgainButton = (Button) findViewById(R.id.tryAgain);

        videos = new ArrayList<VideoItem>();

        // Loads only when connected. Otherwise onResume, which runs right after onCreate, shows
        // the try-again button, and its tap does the first load.
        if(ConnectivityChecker.getInstance(this).isConnected()) {
            VideoListTask videosTask = new VideoListTask(this);
            videosTask.execute(new String[]{getString(R.string.list_api)});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_random:
                // This task turns the spinner on itself in onPreExecute.
                final RandomVideoTask randomVideoTask = new RandomVideoTask();
                randomVideoTask.execute(new String[]{getString(R.string.random_api)});
                break;

            case R.id.action_refresh:
                // Unlike a swipe, a menu refresh does not start the spinner by itself, so it is
                // started here; showVideoList stops it.
                swipeRefresh.setRefreshing(true);
                VideoListTask videosTask = new VideoListTask(this);
                videosTask.execute(new String[]{getString(R.string.list_api)});
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ListView listView = (ListView) findViewById(R.id.list);
        if (ConnectivityChecker.getInstance(this).isConnected()) {
            tryAgainButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            tryAgainButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            // A tap reloads only after a fresh connectivity check succeeds, then shows the list
            // again and fetches the first page. A tap while still offline changes nothing.
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectivityChecker.getInstance(MainActivity.this).isConnected()) {
                        tryAgainButton.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        VideoListTask videosTask = new VideoListTask(MainActivity.this);
                        videosTask.execute(new String[]{getString(R.string.list_api)});
                    }
                }
            });
        }
    }

    /**
     * A new task is created for every load, since an AsyncTask instance can be executed only once.
     * loadVideos fills loaded in the background, and showVideoList moves it into videos on the
     * main thread.
     */
    private class VideoListTask extends AsyncTask<String, Void, String>{
        private Activity activity;
        private ApiClient fetcher = new ApiClient();
        private String videoId;
        private String videoTitle;
        private String createDate;
        private String thumbnailUrl;
        private String authorName;
        private String videoDescription;
        private String publishDate;
        private ArrayList<VideoItem> loaded = new ArrayList<VideoItem>();

        public VideoListTask(Activity activity){
            this.activity = activity;
        }

        /**
         * params[0] is the request URL. Each element of the JSON data array must carry yid, title,
         * create_date, thumbnail, author, publish and description. Otherwise the exception path
         * clears loaded, so a half-read page is never shown. A null page leaves loaded empty and
         * offset unchanged. The returned string is ignored.
         */
        protected String loadVideos(String... params) {
            try {
                String page = fetcher.fetch(params[0]);
                if (page != null) {
                    // The page is read into its own list, which replaces the shown items on the
                    // main thread, so a failed fetch or parse keeps the previous items.
                    JSONObject array = new JSONObject(page);
                    JSONArray jsonArray = array.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        videoId = jsonArray.getJSONObject(i).getString("yid");
                        videoTitle = jsonArray.getJSONObject(i).getString("title");
                        String date = jsonArray.getJSONObject(i).getString("create_date");
                        // Keeps the create date text before the first space; a value with no space
                        // is kept whole.
                        String[] dateInfo = date.split(" ");

                        createDate = dateInfo[0];
                        thumbnailUrl = jsonArray.getJSONObject(i).getString("thumbnail");
                        authorName = jsonArray.getJSONObject(i).getString("author");
                        publishDate = jsonArray.getJSONObject(i).getString("publish");
                        videoDescription = jsonArray.getJSONObject(i).getString("description");

                        VideoItem video = new VideoItem();
                        video.setVideoId(videoId);
                        video.setThumbnail(thumbnailUrl);
                        video.setTitle(videoTitle);
                        video.setCreateDate(createDate);
                        video.setPublish(publishDate);
                        // Thumbnails on this host give author "wimp", which DetailActivity tests
                        // to choose its related query.
                        if (thumbnailUrl.contains("garak.wimp.com")) {
                            video.setAuthor("wimp");
                        } else {
                            video.setAuthor(authorName);
                        }
                        video.setDescription(videoDescription);
                        loaded.add(video);
                    }
                    // Load More starts again from the second page.
                    offset = 0;
                }
            } catch (Exception e) {
                loaded.clear();
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return "Executed";
        }

        /**
         * When loaded is empty the list and its rows are left as they were, but the spinner is
         * still stopped below.
         */
        protected void showVideoList(String result){
            if ( loaded.size() > 0 ) {
                videos.clear();
                videos.addAll(loaded);
                adapter = new VideoListAdapter(activity, videos);
                final ListView listView = (ListView) findViewById(R.id.list);
                Button footerButton = new Button(MainActivity.this);
                footerButton.setText("Load More");
                footerButton.setBackgroundColor(Color.TRANSPARENT);
                footerButton.setTextColor(Color.WHITE);

                // A footer button is built on every call, but one is added only while the list has
                // no footer yet, so repeated refreshes do not stack Load More buttons.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerButton);
                }

                // The footer is added before setAdapter, the order older Android versions require
                // for ListView footers.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.setFooterDividersEnabled(false);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition goes through the list's own adapter, so the position
                        // maps onto videos without adjustment. The footer button handles its own
                        // clicks.
                        VideoItem data = (VideoItem) listView.getItemAtPosition(position);
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("vid", data.getVideoId());
                        intent.putExtra("description", data.getDescription());
                        intent.putExtra("imageUrl", data.getThumbnail());
                        intent.putExtra("title", data.getTitle());
                        intent.putExtra("author", data.getAuthor());
                        startActivity(intent);
                    }
                });

                footerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new task for the page after the current offset. A
                        // second tap before the first finishes sends the same offset again,
                        // because offset is raised only once a page is read.
                        LoadMoreTask loadMore = new LoadMoreTask();
                        loadMore.execute();
                    }
                });
            }

            if(swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showVideoList(result);
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onProgressUpdate(Void... values) {
            ignoreProgress(values);
        }

        protected void ignoreProgress(Void... values) { }
    }

    /**
     * Fetches the next page in the background, reading and then raising the activity's offset
     * field. onPostExecute appends the result to videos on the main thread.
     */
    private class LoadMoreTask extends AsyncTask<Void, Void, Void>{
        private ApiClient fetcher = new ApiClient();
        private String videoId;
        private String videoTitle;
        private String createDate;
        private String thumbnailUrl;
        private String authorName;
        private String videoDescription;
        private String publishDate;
        private ArrayList<VideoItem> loaded = new ArrayList<VideoItem>();

        @Override
        protected Void doInBackground(Void... params) {
            // The next page is requested and the offset raised only once it is read: the first
            // tap requests offset=15, the second offset=30.
            try {
                String page = fetcher.fetch(getString(R.string.list_api)+"&offset="+(offset + 15));
                // A null page leaves offset unchanged, so the next tap asks for the same page
                // again.
                if (page != null) {
                    JSONObject array = new JSONObject(page);
                    JSONArray jsonArray = array.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        videoId = jsonArray.getJSONObject(i).getString("yid");
                        videoTitle = jsonArray.getJSONObject(i).getString("title");
                        String date = jsonArray.getJSONObject(i).getString("create_date");
                        String[] dateInfo = date.split(" ");

                        createDate = dateInfo[0];
                        thumbnailUrl = jsonArray.getJSONObject(i).getString("thumbnail");
                        authorName = jsonArray.getJSONObject(i).getString("author");
                        publishDate = jsonArray.getJSONObject(i).getString("publish");
                        videoDescription = jsonArray.getJSONObject(i).getString("description");

                        VideoItem video = new VideoItem();
                        video.setVideoId(videoId);
                        video.setThumbnail(thumbnailUrl);
                        video.setTitle(videoTitle);
                        video.setCreateDate(createDate);
                        video.setPublish(publishDate);
                        if (thumbnailUrl.contains("garak.wimp.com")) {
                            video.setAuthor("wimp");
                        } else {
                            video.setAuthor(authorName);
                        }
                        video.setDescription(videoDescription);
                        loaded.add(video);
                    }
                    // Reached only when every element parsed. An exception on any element skips
                    // this and clears loaded, so nothing is appended and the next tap retries the
                    // same offset.
                    offset = offset + 15;
                }
            }catch(Exception e){
                loaded.clear();
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return null;
        }

        @Override
        protected void onPreExecute(){
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void result){
            final ListView listView = (ListView) findViewById(R.id.list);
            // Read before the adapter is replaced, because setting a new adapter puts the list
            // back at its top. If row 7 was first visible, row 8 is placed at the top afterwards.
            int index = listView.getFirstVisiblePosition();

            // An empty loaded list still rebuilds the adapter and moves the list down by one row.
            videos.addAll(loaded);
            adapter = new VideoListAdapter(MainActivity.this, videos);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // keep the list near the position the user was at
            listView.setSelectionFromTop(index+1, 0);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * When the data array holds several elements, each one overwrites the same VideoItem and the
     * same fields, so the last element is the one offered.
     */
    private class RandomVideoTask extends AsyncTask<String, Void, String>{
        private ApiClient fetcher = new ApiClient();
        private VideoItem randomVideo;
        private String randomVideoId;
        private String randomTitle;
        private String createDate;
        private String thumbnailUrl;
        private String authorName;
        private String videoDescription;
        private String publishDate;

        public RandomVideoTask() {
        }

        /**
         * randomVideo stays null when the page is null, since it is only created after a non-null
         * fetch, and it is set back to null on any exception. An empty data array leaves a new
         * VideoItem with nothing set.
         */
        protected String parseVideo(String... params) {
            try{
                String page = fetcher.fetch(params[0]);
                if( page != null ){
                    randomVideo = new VideoItem();
                    JSONObject array = new JSONObject(page);
                    JSONArray jsonArray = array.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        randomVideoId = jsonArray.getJSONObject(i).getString("yid");
                        randomTitle = jsonArray.getJSONObject(i).getString("title");
                        String date = jsonArray.getJSONObject(i).getString("create_date");
                        String[] dateInfo = date.split(" ");

                        createDate = dateInfo[0];
                        thumbnailUrl = jsonArray.getJSONObject(i).getString("thumbnail");
                        authorName = jsonArray.getJSONObject(i).getString("author");
                        publishDate = jsonArray.getJSONObject(i).getString("publish");
                        videoDescription = jsonArray.getJSONObject(i).getString("description");
                        
                        randomVideo.setVideoId(randomVideoId);
                        randomVideo.setThumbnail(thumbnailUrl);
                        randomVideo.setTitle(randomTitle);
                        randomVideo.setCreateDate(createDate);
                        randomVideo.setPublish(publishDate);
                        randomVideo.setAuthor(authorName);
                        randomVideo.setDescription(videoDescription);
                    }
                }
            }catch(Exception e){
                randomVideo = null;
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return "Executed";
        }

        protected void showRandomDialog(String result){
            // A failed fetch or parse leaves no video to offer, so only the spinner is stopped.
            if (randomVideo == null) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            new MaterialDialog.Builder(MainActivity.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try{
                            // Only ids containing facebook or vimeo are opened as a URI with
                            // ACTION_VIEW, in a new cleared task, letting the system pick the app.
                            // Every other id goes to YTViewActivity, using the fields from the
                            // last parsed element.
                            if (randomVideoId.contains("facebook") || randomVideoId.contains("vimeo")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setData(Uri.parse(randomVideo.getVideoId()));
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(MainActivity.this, YTViewActivity.class);
                                intent.putExtra("vid", randomVideoId);
                                intent.putExtra("title", randomTitle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        }catch (Exception e) { e.printStackTrace(); }
                    }
                }).title("Random Video")
                .content(randomVideo.getTitle())
                .positiveText("Play")
                .negativeText("Dismiss")
                .show();

            if(swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return parseVideo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showRandomDialog(result);
        }

        @Override
        protected void onPreExecute() {
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            ignoreProgress(values);
        }

        protected void ignoreProgress(Void... values) { }
    }
}
