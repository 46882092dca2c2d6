/*
 * Fragment screen that shows a list of match predictions and a 30-day performance summary, both
 * downloaded from a remote prediction API. onCreateView inflates the layout, binds the items list
 * to the adapter and starts two AsyncTasks. Content parses the predictions into its own buffer and
 * swaps them into items on the main thread. StatsContent parses four counters into the string
 * fields and writes them to the text views. A failed fetch is only printed: the list ends up with
 * the rows parsed before the failure, possibly none, and the counter strings keep their previous
 * values, null on a first run.
 */
package com.norvavik.sport.viptips.categoriestips;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;
import com.norvavik.sport.viptips.VipTipsAdapterParse;
import com.norvavik.sport.viptips.VipTipsItemParse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsClassic extends Fragment {

    public static final String TAG = "TAG";

    /**
     * Written by StatsContent on its worker thread and read in its onPostExecute; AsyncTask
     * publishes doInBackground's writes to onPostExecute, so no extra locking is used. Each holds
     * a label plus a value, e.g. "Total: 42".
     */
    String stotal, swon, slost, spostponed;
    private VipTipsAdapterParse adapter;
    /**
     * Backing list shared with the adapter; only Content.onPostExecute changes it, and always on
     * the main thread.
     */
    private ArrayList<VipTipsItemParse> items = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView total, won, lost, postponed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.vip_tips_open, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Declares that the list's own size does not depend on its contents, so row changes do not
        // force the RecyclerView itself to be relaid out.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter wraps the same list that Content fills once its background fetch ends. The
        // rows only appear once notifyDataSetChanged is called on the main thread.
        adapter = new VipTipsAdapterParse(items, requireContext());
        recyclerView.setAdapter(adapter);

        total = view.findViewById(R.id.total);
        won = view.findViewById(R.id.won);
        lost = view.findViewById(R.id.lost);
        postponed = view.findViewById(R.id.postponed);

        progressBar = view.findViewById(R.id.progressBar);
        // Shown at once; each task's onPreExecute sets it visible again and adds a fade-in.
        progressBar.setVisibility(View.VISIBLE);

        // execute() runs each task's onPreExecute right away on the main thread. The default
        // serial executor then runs Content's fetch to completion before StatsContent's
        // fetch starts.
        new Content().execute();
        new StatsContent().execute();

        return view;
    }

    /**
     * Non-static inner class so it can read and write the fragment's fields and views directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class Content extends AsyncTask<Void, Void, Void> {
        // Filled on the worker thread and handed to the adapter's list in onPostExecute.
        private final ArrayList<VipTipsItemParse> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // requireContext succeeds here because execute() calls onPreExecute synchronously
            // inside onCreateView, while the fragment is attached.
            progressBar.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        /**
         * Runs on the main thread after doInBackground. Rows parsed in the background become
         * visible here.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // The bar is hidden by whichever task finishes first; with the serial order that is
            // normally this one, while StatsContent may still be fetching.
            progressBar.setVisibility(View.GONE);
            // Clearing first makes this a replacement rather than an append: if rows holds 5
            // matches, items ends with exactly those 5. After a failed fetch rows is empty, so the
            // list becomes empty.
            items.clear();
            items.addAll(rows);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // A new client is built for each task run; the call below runs synchronously on
                // this worker thread.
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/predictions")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();

                Response response = null;

                try {

                    // Blocks until the response headers arrive. On IOException the task returns
                    // early with rows empty, and onPostExecute still runs.
                    response = client.newCall(request).execute();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // string() reads the whole body into memory and closes it. The HTTP status is not
                // checked, so an error body goes to the JSON parser and usually ends in the
                // JSONException handler.
                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // Throws JSONException when "data" is missing or is not an array.
                JSONArray Jarray = Jobject.getJSONArray("data");
                Log.d("Jarray", "Jarray: "+Jarray);

                // One row per array element. getString throws on a missing key, so a single bad
                // element stops the loop and keeps only the rows before it.
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);

                    // Example: home "Alpha", away "Beta" gives the title "Alpha — Beta".
                    String vipTipsTitle = object.getString("home_team") + " — " +object.getString("away_team");
                    String vipCountry = "Country: " + object.getString("competition_cluster");
                    String vipStartDate = "Date: " + object.getString("start_date");
                    String vipFederation = "Federation: " + object.getString("federation");
                    String vipCompetition = "League: " + object.getString("competition_name");
                    // Produces three lines: "Bet:", "Win", then the prediction value as the server
                    // sent it.
                    String vipPred = "Bet:\nWin\n" + object.getString("prediction");
                    String vipLogoTitle = object.getString("home_team");
                    String vipLogoDescription = object.getString("away_team");

                    rows.add(new VipTipsItemParse
                            (vipTipsTitle, vipCountry, vipStartDate, vipFederation, vipCompetition, vipPred,  vipLogoTitle, vipLogoDescription));
                }
            } catch (IOException | JSONException e) {
                // Reached after a failure while reading the body or parsing; rows keeps whatever
                // was added before it.
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Loads the 30-day counters into the fragment's string fields and shows them in the four text
     * views.
     */
    @SuppressLint("StaticFieldLeak")
    private class StatsContent extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Re-binds every row even though this task never changes items.
            adapter.notifyDataSetChanged();

            // After a failed fetch on first load these fields are null, and TextView.setText(null)
            // shows empty text.
            total.setText(stotal);
            won.setText(swon);
            lost.setText(slost);
            postponed.setText(spostponed);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                OkHttpClient client1 = new OkHttpClient();
                Log.d("client1", "client1: "+client1);

                Request request1 = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/performance-stats")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();
                Log.d("request1", "request1: "+request1.url());

                Response responses1 = null;

                try {
                    responses1 = client1.newCall(request1).execute();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here leaves all four string fields at their previous values.
                    return null;
                }
                Log.d("responses1", "responses1: "+responses1);

                String jsonData = responses1.body().string();
                Log.d("jsonData1", "jsonData1: "+jsonData);

                JSONObject Jobject = new JSONObject(jsonData);
                Log.d("Jobject1", "Jobject1: "+Jobject);

                // Walks data → details → last_30_days; a missing level throws JSONException before
                // any field is set.
                JSONObject data = Jobject.getJSONObject("data");
                JSONObject details = data.getJSONObject("details");
                JSONObject last_30_days = details.getJSONObject("last_30_days");

                // Fields are set in order, so a missing key stops midway: if "lost" is absent,
                // stotal and swon are updated while slost and spostponed keep their old values.
                // Android's getString coerces numbers, so a total of 42 becomes "Total: 42".
                stotal = "Total: " + last_30_days.getString("total");
                swon = "   Won: " + last_30_days.getString("won");
                slost = "   Lost: " + last_30_days.getString("lost");
                spostponed = "   Postponed: " + last_30_days.getString("postponed");


                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            return null;
        }
    }
}
