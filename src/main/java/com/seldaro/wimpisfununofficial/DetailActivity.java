/*
 * Shows one video's detail screen from the extras the caller passes: title, description, a preview
 * image, a play button and a share button. Ids containing vimeo, facebook or ted are treated as
 * full page addresses and played in WebViewActivity. Any other id is taken as a YouTube id and
 * played in YTViewActivity. onCreate also starts LoadVideos, which fetches related videos on a
 * background thread into the shared videos list and then fills the grid. Tapping a grid item
 * reopens this screen with that item's extras, and onResume hides the content behind a try-again
 * button while offline.
 */
package com.seldaro.wimpisfununofficial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.seldaro.wimpisfununofficial.adapters.VideoGridAdapter;
import com.seldaro.wimpisfununofficial.models.VideoItem;
import com.seldaro.wimpisfununofficial.images.ImageLoader;
import com.seldaro.wimpisfununofficial.http.ApiClient;
import com.seldaro.wimpisfununofficial.network.ConnectivityChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {

    private VideoGridAdapter adapter;
    private FloatingActionButton playButton;
    /**
     * Filled only by LoadVideos on its background thread, and read by the grid adapter and the
     * item clicks once the task has finished. It starts empty on each onCreate.
     */
    private ArrayList<VideoItem> videos;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private TextView descriptionView;
    private Button tryAgainButton;

    /**
     * Either a YouTube id or, when it contains vimeo, facebook or ted, a page address. playVideo,
     * the image choice and the share text all branch on this same substring test.
     */
    private String videoId;
    private String description;
    private String imageUrl;
    private String title;
    private String author;

    /**
     * Hands the id as the "vid" extra, and the title, to the player screen chosen by the same test
     * as onCreate. An exception from starting the activity is printed and the tap has no other
     * effect.
     */
    public void playVideo(){
        try{
            if(videoId.contains("vimeo") || videoId.contains("facebook") || videoId.contains("ted")) {
                Intent webPlayer = new Intent(this, WebViewActivity.class);
                webPlayer.putExtra("vid", videoId);
                webPlayer.putExtra("title", title);
                webPlayer.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(webPlayer);
            }else{
                Intent youtubePlayer = new Intent(this, YTViewActivity.class);
                youtubePlayer.putExtra("vid", videoId);
                youtubePlayer.putExtra("title", title);
                youtubePlayer.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(youtubePlayer);
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        videos = new ArrayList<>();
        descriptionView = (TextView) findViewById(R.id.detailDescription);
        imageView = (ImageView) findViewById(R.id.detailImage);
        imageLoader = new ImageLoader(getApplicationContext());
        playButton = (FloatingActionButton) findViewById(R.id.playBtn);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);


        // The vid and author extras must be present, because videoId.contains and author.equals
        // below run on them without a null check, so a missing extra makes onCreate throw.
        Intent intent = getIntent();
        videoId = intent.getStringExtra("vid");
        description = intent.getStringExtra("description");
        imageUrl = intent.getStringExtra("imageUrl");
        title = intent.getStringExtra("title");
        author = intent.getStringExtra("author");

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        descriptionView.setText(description);

        if (videoId.contains("facebook") || videoId.contains("vimeo") || videoId.contains("ted")) {
            imageLoader.displayImage(imageUrl, imageView);
        } else {
            // For a YouTube id the preview comes from the YouTube thumbnail path built from the
            // id, and the imageUrl extra is not used. The other sources show imageUrl as given.
            String img_url = "https://i.ytimg.com/vi/"+videoId+"/hqdefault.jpg";
            imageLoader.displayImage(img_url, imageView);
        }

        //Video Play button
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playVideo();
            }
        });

        //Share button
        ImageView shareBtn = (ImageView) findViewById(R.id.share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                // Page-address ids are shared as they are, while a YouTube id is first turned into
                // a watch link, so the text is the title, a space, then the link.
                if (videoId.contains("facebook") || videoId.contains("vimeo") || videoId.contains("ted")) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " " + videoId);
                } else {
                    String yt_url = "https://www.youtube.com/watch?v=" + videoId;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " " + yt_url);
                }
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
        });

            //if the video's author is wimp, look up related videos under a fixed author name, else under the same author
            if (author.equals("wimp")) {
                // The related list is requested here whether or not a connection exists; onResume
                // only changes what is visible.
                LoadVideos videosTask = new LoadVideos(DetailActivity.this);
                videosTask.execute(new String[]{getString(R.string.related_api)+"&author=Robin Hale&n="+videoId});
            } else {
                // For author "A B" and id x1, the query ends in &author=A%20B&n=x1, since
                // Uri.encode turns the space into %20.
                LoadVideos videosTask = new LoadVideos(DetailActivity.this);
                // The author is appended to the query encoded, and the current video is passed as
                // n.
                videosTask.execute(new String[]{getString(R.string.related_api)+"&author="+Uri.encode(author)+"&n="+videoId});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLinearLayout);

        // While offline the details are made invisible but keep their space. A tap re-checks the
        // connection and only reveals the details again; it does not re-run the related request,
        // so the grid stays as the earlier task left it.
        if (ConnectivityChecker.getInstance(this).isConnected()) {
            tryAgainButton.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            tryAgainButton.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.INVISIBLE);
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectivityChecker.getInstance(DetailActivity.this).isConnected()) {
                        tryAgainButton.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Its own videoId field hides the activity's videoId, so inside this class that name means the
     * id of the element being parsed.
     */
    private class LoadVideos extends AsyncTask<String, Void, String>{
        private Activity activity;
        private ApiClient fetcher = new ApiClient();
        private String videoId;
        private String videoTitle;
        private String createDate;
        private String thumbnailUrl;
        private String authorName;
        private String videoDescription;
        private String publishDate;

        public LoadVideos(Activity activity){
            this.activity = activity;
        }

        /**
         * params[0] is the request URL, and the response must be a JSON object with a data array.
         * Each element's yid, title, create_date, thumbnail, author, publish and description
         * become one VideoItem appended to the activity's videos. A null page adds nothing. A
         * missing field or bad JSON ends the loop, keeping items already added, and the exception
         * is only printed. The returned string is not used by showResults.
         */
        protected String parseVideos(String... params) {
            try{
                String page = fetcher.fetch(params[0]);
                if( page != null ){
                    JSONObject array = new JSONObject(page);
                    JSONArray jsonArray = array.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        videoId = jsonArray.getJSONObject(i).getString("yid");
                        videoTitle = jsonArray.getJSONObject(i).getString("title");
                        String date = jsonArray.getJSONObject(i).getString("create_date");
                        // Only the text before the first space is kept as the create date, so a
                        // value made of a date and a time keeps just the date. A value with no
                        // space is kept whole.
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
                        // Items with thumbnails on this host get author "wimp", which is the value
                        // onCreate tests to choose its related query when the item is opened.
                        if (thumbnailUrl.contains("garak.wimp.com")) {
                            video.setAuthor("wimp");
                        } else {
                            video.setAuthor(authorName);
                        }
                        video.setDescription(videoDescription);

                        videos.add(video);
                    }
                }
            }catch(Exception e){
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return "Executed";
        }

        protected void showResults(String result){
            // With an empty list no adapter is set, so the grid stays blank and no message
            // appears.
            if ( videos.size() > 0 ) {
                adapter = new VideoGridAdapter(activity, videos);
                GridView gridView = (GridView) findViewById(R.id.gridview);

                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        VideoItem item = videos.get(position);
                        // Reuses this screen's own intent, writing the tapped item's extras over
                        // the old ones. The current screen is finished before the new one starts,
                        // so it is replaced rather than stacked, and Back does not return to the
                        // previous video.
                        Intent intent = getIntent();
                        intent.putExtra("vid", item.getVideoId());
                        intent.putExtra("description", item.getDescription());
                        intent.putExtra("imageUrl", item.getThumbnail());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("author", item.getAuthor());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread; onPostExecute then calls showResults on the main
            // thread, which is the only place the grid is touched.
            return parseVideos(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected void onProgressUpdate(Void... values) {
            ignoreProgress(values);
        }

        protected void ignoreProgress(Void... values) { }
    }
}
