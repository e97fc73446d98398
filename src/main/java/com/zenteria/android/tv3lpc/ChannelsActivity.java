/*
 * Shows a searchable list of channel titles with ad rows spliced in, and turns a tapped title into
 * a list of StreamItem entries that VideoPlayer receives under "data". Titles come from the
 * "LstChannels" extra. A tap is resolved by an M3U lookup in MainActivity.M3ULinks, or by a scan
 * of MainActivity.nList, or, when that scan finds nothing, by a match in MainActivity.fList that
 * starts StreamLoadTask to fetch stream XML off the main thread. The search listener swaps the
 * adapter contents between channelTitles and filteredChannels and sets isFiltering, which the
 * click handler reads to index the matching list. After each player launch a loaded AdMob
 * interstitial is shown, and a Facebook interstitial is shown when AdMob fails to load.
 */
package com.zenteria.android.tv3lpc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteria.android.tv3lpc.streams.StreamItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChannelsActivity extends AppCompatActivity {

    ListView channelList;

    ArrayList<String> channelTitles;
    /**
     * Holds the current search matches, sorted case-insensitively; clicks read it only while
     * isFiltering is true.
     */
    ArrayList<String> filteredChannels = new ArrayList<String>();
    boolean isFiltering = false;
    /**
     * Set from the optional "IsM3U" extra; true routes clicks to the M3ULinks lookup instead of
     * the XML channel lists.
     */
    boolean isM3uMode = false;
    InterstitialAd adMobAd;
    com.facebook.ads.InterstitialAd facebookAd;
    /**
     * Written by StreamLoadTask.onPostExecute from the first and second stream elements of the
     * channel fetched last.
     */
    String hdStreamUrl, sdStreamUrl;

    /**
     * Wraps channelAdapter and inserts ad rows, so ListView positions differ from channel indexes
     * and must be mapped back before indexing.
     */
    AdmobExpressAdapterWrapper adWrapper;

    ArrayAdapter<String> channelAdapter;

    /**
     * Runs a blocking HTTP GET for one channel's XML, using the session key held in MainActivity,
     * and joins the lines without newlines. Any failure is logged and returns null, which
     * onPostExecute treats like an empty body. It must run off the main thread, as doInBackground
     * does.
     */
    private String fetchChannelXml(String channelId) {
        try {
            String response = "";
            URL url = new URL(MainActivity.filmonApi + "channel/"+ channelId + "?format=xml&session_key="+MainActivity.filmonSessionKey);
            URLConnection connection = url.openConnection();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream()));
            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null)
                    response += inputLine;
            } finally {
                // The finally closes the reader even when a read throws; the outer catch then
                // returns null.
                in.close();
            }

            return response;
        }catch (Exception ex)
        {
            Log.e("ChannelsActivity",ex.toString());
        }
        return null;
    }


    /**
     * Fetches a channel's stream XML on a background thread, then on the main thread builds the
     * quality list and starts VideoPlayer. The caller sets channelId and channelTitle before
     * execute(); the URL arguments are ignored.
     */
    private class StreamLoadTask extends AsyncTask<URL, Void, String> {
        private String channelId;
        private String channelTitle;

        protected String doInBackground(URL... urls) {

            return fetchChannelXml(channelId);

        }

        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(String result) {

            if (!TextUtils.isEmpty(result)) {
                try {
                    boolean isFreeChannel = false;
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new StringReader(result)));

                    // Only the first response element is read. If it is missing, response is null
                    // and the resulting exception is caught below, so no player starts.
                    Element response = (Element) doc.getElementsByTagName("response").item(0);

                    // is_free stays false unless the element exists, has a text child, and that
                    // text parses to exactly 1; a non-numeric value throws and abandons the whole
                    // result.
                    if(response.getElementsByTagName("is_free").getLength() > 0)
                        if(response.getElementsByTagName("is_free").item(0).getChildNodes().getLength() > 0)
                            isFreeChannel = Integer.parseInt(response.getElementsByTagName("is_free").item(0).getChildNodes().item(0).getNodeValue()) == 1;


                    NodeList streams = doc.getElementsByTagName("stream");

                        // The first stream element is taken as HD and the second as SD. With fewer
                        // than two streams, item(1) is null and the catch below ends the load
                        // without starting a player.
                        Element hdnode = (Element) streams.item(0);
                        Element sdnode = (Element) streams.item(1);
                        hdStreamUrl = hdnode.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();
                        sdStreamUrl = sdnode.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();

                        List<StreamItem> lstVideos = new ArrayList<>();

                        // The if guards only the HD line, so SD is always added. A non-free
                        // channel gives VideoPlayer one SD item; a free channel gives HD then SD.
                        if(isFreeChannel)
                        lstVideos.add(new StreamItem(getString(R.string.HDQuality), hdStreamUrl, null));

                    lstVideos.add(new StreamItem(getString(R.string.SDQuality), sdStreamUrl, null));


                    Intent i = new Intent(getApplicationContext(), VideoPlayer.class);

                    Bundle b = new Bundle();
                    // ArrayList implements Serializable, so the cast holds for the list built
                    // here.
                    b.putSerializable("data",  (Serializable) lstVideos);
                    b.putString("ChTitle", channelTitle);
                    i.putExtras(b);
                    startActivity(i);
                    // The interstitial is shown right after the player is started, so it appears
                    // over the player; closing it triggers the next load through the listener.
                    if(adMobAd.isLoaded()) {
                        adMobAd.show();
                    }

                } catch (Exception ex) {
                    Log.e("ChannelsActivity", ex.toString());
                }
            }
        }
    }

    /**
     * Each call requests a fresh interstitial: once from onCreate and again each time a shown ad
     * is closed.
     */
    private void loadAdMobAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobAd.loadAd(adRequest);
    }

    /**
     * Checks only that an active network reports itself connected, not that the channel API can be
     * reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the ad-wrapped adapter and the click handler, then fills the adapter from
     * channelTitles. It must run after channelList and channelTitles are set, as onCreate does.
     */
    private void setupChannelList()
    {
        channelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1);


        // Ad rows span the full width, are 80 dp tall, and use the native ad unit id from
        // MainActivity.
        adWrapper = new AdmobExpressAdapterWrapper(this, MainActivity.nativeAdUnit, new AdSize(AdSize.FULL_WIDTH, 80));

        adWrapper.setAdapter(channelAdapter);

        // These three settings allow at most 10 ads, with 10 channel rows between ads, starting
        // after the first two rows. They decide how click positions map back to channels.
        adWrapper.setLimitOfAds(10);
        adWrapper.setNoOfDataBetweenAds(10);
        adWrapper.setFirstAdIndex(2);// Will not show the ad until the original contents of two items have been shown
        channelList.setAdapter(adWrapper);// Apply adapter wrapper to your list
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Converts the ListView position, which counts ad rows, into an index in
                // channelAdapter. That index picks from filteredChannels or channelTitles because
                // the adapter was filled from whichever list isFiltering names.
                position = adWrapper.getAdapterCalculator().getOriginalContentPosition(position, adWrapper.getFetchingAdsCount(), adWrapper.getAdapter().getCount());
                String selectedChannel;
                if (isFiltering) {
                    selectedChannel = filteredChannels.get(position);
                } else {
                    selectedChannel = channelTitles.get(position);
                }

                // M3U mode plays one item whose URL is looked up by exact title in
                // MainActivity.M3ULinks and labelled with the channel name.
                if (isM3uMode) {
                    List<StreamItem> lstVideos = new ArrayList<>();
                    lstVideos.add(new StreamItem(selectedChannel, MainActivity.M3ULinks.get(selectedChannel), null));
                    Intent i = new Intent(getApplicationContext(), VideoPlayer.class);

                    Bundle b = new Bundle();
                    b.putSerializable("data", (Serializable) lstVideos);
                    b.putString("ChTitle", selectedChannel);
                    i.putExtras(b);
                    startActivity(i);
                    if(adMobAd.isLoaded()) {
                        adMobAd.show();
                    }

                }
                else {
                    // These three lists stay parallel: index i of user_agent, rtmplinks and IDs
                    // describes the same source, and each source becomes "Server" i+1 below.
                    ArrayList<String> user_agent = new ArrayList<>();
                    ArrayList<String> rtmplinks = new ArrayList<>();
                    ArrayList<String> IDs = new ArrayList<>();


                    IDs.clear();
                    if (MainActivity.nList != null) {
                        for (int temp = 0; temp < MainActivity.nList.getLength(); temp++) {
                            Element eElement = (Element) MainActivity.nList.item(temp);

                            NodeList droid = null;
                            if (eElement.getElementsByTagName("Droid").getLength() > 0)
                                droid = eElement.getElementsByTagName("Droid").item(0).getChildNodes();

                            // An entry qualifies only when Droid is 1 and Direct is 0 or 1; its
                            // Title must then equal the tapped name exactly.
                            if (droid != null && Integer.parseInt(droid.item(0).getNodeValue()) == 1 &&
                                    (Integer.parseInt(eElement.getElementsByTagName("Direct").item(0).getChildNodes().item(0).getNodeValue()) == 1 ||
                                            Integer.parseInt(eElement.getElementsByTagName("Direct").item(0).getChildNodes().item(0).getNodeValue()) == 0)) {
                                NodeList nodes = eElement.getElementsByTagName("ID").item(0).getChildNodes();

                                if (eElement.getElementsByTagName("Title").item(0).getChildNodes().item(0).getNodeValue().equals(selectedChannel)) {
                                    // An entry whose ID is already collected is skipped, so
                                    // repeated listings of one source do not create duplicate
                                    // servers. A missing User_Agent stores null in its slot to
                                    // keep the lists aligned.
                                    if (!IDs.contains(nodes.item(0).getNodeValue())) {
                                        if (eElement.getElementsByTagName("User_Agent").getLength() > 0)
                                            user_agent.add(eElement.getElementsByTagName("User_Agent").item(0).getChildNodes().item(0).getNodeValue());
                                        else
                                            user_agent.add(null);
                                        rtmplinks.add(eElement.getElementsByTagName("RTMP_Link").item(0).getChildNodes().item(0).getNodeValue());
                                        IDs.add(nodes.item(0).getNodeValue());
                                    }
                                }
                            }
                        }
                    }

                    boolean FilmOnChannel = false;
                    if (MainActivity.fList != null) {
                        // fList is consulted only when nList gave no sources for this title, so
                        // nList entries take precedence.
                        if (IDs.size() <= 0) {
                            for (int temp = 0; temp < MainActivity.fList.getLength(); temp++) {
                                Element eElement = (Element) MainActivity.fList.item(temp);

                                // Adult-flagged entries are skipped; the first non-adult title
                                // match starts the async load and stops the scan.
                                if (Integer.parseInt(eElement.getElementsByTagName("adult_content").item(0).getChildNodes().item(0).getNodeValue()) != 1) {
                                    if (eElement.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue().equals(selectedChannel)) {
                                        // Setting this flag hands playback to StreamLoadTask, so
                                        // the direct launch below is skipped even if the task
                                        // later finds no streams.
                                        FilmOnChannel = true;
                                        try {
                                            StreamLoadTask loadTask = new StreamLoadTask();
                                            loadTask.channelId = eElement.getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
                                            loadTask.channelTitle = selectedChannel;
                                            loadTask.execute();
                                        }catch (Exception ex) {
                                            Log.e("ChannelsActivity", ex.toString());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Builds one item per nList source; for example, two matching IDs give
                    // "Server1" and "Server2", each with its own link and user agent. When neither
                    // list matched, the list is empty and VideoPlayer is started with no items.
                    if (!FilmOnChannel) {
                        List<StreamItem> lstVideos = new ArrayList<>();
                        for (int i = 0; i < IDs.size(); i++) {
                            lstVideos.add(new StreamItem(ChannelsActivity.this.getString(R.string.Server) + (i + 1), rtmplinks.get(i), user_agent.get(i)));
                        }
                        Intent i = new Intent(getApplicationContext(), VideoPlayer.class);

                        Bundle b = new Bundle();
                        b.putSerializable("data", (Serializable) lstVideos);
                        b.putString("ChTitle", selectedChannel);
                        i.putExtras(b);
                        startActivity(i);
                        if(adMobAd.isLoaded()) {
                            adMobAd.show();
                        }
                    }
                }
            }});

        // The adapter is filled only after the wrapper holds it, and both notify calls refresh the
        // channel rows and the ad rows.
        channelAdapter.addAll(channelTitles);
        channelAdapter.notifyDataSetChanged();
        adWrapper.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        if(getSupportActionBar() != null)
        {
            // Extras must be present, since getExtras() is dereferenced directly here and below;
            // the category title itself is optional.
            if(getIntent().getExtras().getString("CategoryTitle") != null)
                getSupportActionBar().setTitle(getIntent().getExtras().getString("CategoryTitle"));
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        channelList = (ListView)findViewById(R.id.LstChannels);

        // Without a network the list is never built and finish() is called, but onCreate still
        // goes on to set up both interstitials below.
        if(isNetworkAvailable())
        {
            // A missing "LstChannels" extra leaves channelTitles null.
            channelTitles = getIntent().getExtras().getStringArrayList("LstChannels");
            if(getIntent().getExtras().containsKey("IsM3U")) {
                isM3uMode = getIntent().getExtras().getBoolean("IsM3U");
            }
            setupChannelList();
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NetworkError), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        //--------------------
        // AdMob Interstitial
        //--------------------
        adMobAd = new InterstitialAd(this);
        adMobAd.setAdUnitId(MainActivity.initAdUnit);

        // Closing an interstitial preloads the next one; a failed AdMob load shows the Facebook
        // interstitial instead.
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdMobAd();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("ChannelsActivity", "AdMob FailedToLoad, Showing Facebook Ad");
                facebookAd.show();
            }
        });
        loadAdMobAd();

        //--------------------
        // Facebook Interstitial
        //--------------------
        facebookAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_ad_unit));
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.i("ChannelsActivity", "Facebook Ad: InterstitialDisplayed");
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.i("ChannelsActivity", "Facebook Ad: InterstitialDismissed");
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ChannelsActivity", "Facebook AD Error: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("ChannelsActivity", "Facebook Ad: AdLoaded");
            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.i("ChannelsActivity", "Facebook Ad: AdClicked");
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("ChannelsActivity", "Facebook Ad: LoggingImpression");
            }
        });

        // The Facebook interstitial is loaded once here and is shown only as the fallback from
        // AdMob's load failure.
        facebookAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.ChSearch);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Both callbacks run the same substring filter, lowercasing both sides, then sort the
        // matches. For example, the query "news" matches "World News" and "NEWSROOM".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    filteredChannels.clear();
                    for (String channel : channelTitles) {
                        if (channel.toLowerCase().contains(query.toLowerCase())) {
                            filteredChannels.add(channel);
                        }
                    }

                    Collections.sort(filteredChannels, String.CASE_INSENSITIVE_ORDER);

                    channelAdapter.clear();
                    channelAdapter.addAll(filteredChannels);
                    channelAdapter.notifyDataSetChanged();
                    adWrapper.notifyDataSetChanged();

                    isFiltering = true;

                    searchView.clearFocus();
                }
                catch(Exception ex){
                    Log.e("ChannelsActivity", ex.toString());
                }
                // Returning false lets SearchView go on with its default submit handling after the
                // list is filtered.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try{
                    // A null or empty query restores the full list in its original order and
                    // clears isFiltering, so clicks index channelTitles again.
                    if (newText != null && !newText.isEmpty()) {
                        filteredChannels.clear();
                        for (String channel : channelTitles) {
                            if (channel.toLowerCase().contains(newText.toLowerCase())) {
                                filteredChannels.add(channel);
                            }
                        }

                        Collections.sort(filteredChannels, String.CASE_INSENSITIVE_ORDER);

                        channelAdapter.clear();
                        channelAdapter.addAll(filteredChannels);
                        channelAdapter.notifyDataSetChanged();
                        adWrapper.notifyDataSetChanged();

                        isFiltering = true;
                    }
                    else
                    {
                        channelAdapter.clear();
                        channelAdapter.addAll(channelTitles);
                        channelAdapter.notifyDataSetChanged();
                        adWrapper.notifyDataSetChanged();

                        isFiltering = false;
                    }
                }
                catch(Exception ex){
                    Log.e("ChannelsActivity", ex.toString());
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    //--------------------------------------------------------------------------------
    // Called before the activity is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adWrapper is still null when onCreate ended early for lack of a network, because
        // setupChannelList never ran.
        if(adWrapper != null) {
            adWrapper.release();
        }

        if (facebookAd != null) {
            facebookAd.destroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate just finishes this activity, returning to whatever
        // started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
