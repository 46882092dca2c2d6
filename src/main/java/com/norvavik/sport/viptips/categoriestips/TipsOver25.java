/*
 * Shows over-2.5-goals football predictions in a list, together with that market's totals for the
 * last 30 days. onCreateView inflates the layout and binds the adapter to the fragment's items
 * list. It then starts two AsyncTasks. Content fetches and parses the predictions, and
 * StatsContent fetches the stats. Each task does its HTTP call and JSON parsing in doInBackground
 * and touches views only in onPostExecute, on the main thread. Neither task reports errors to the
 * user: failures are printed and the task still completes with whatever it gathered.
 */
package com.norvavik.sport.viptips.categoriestips;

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

public class TipsOver25 extends Fragment {
    public static final String TAG = "TAG";
    /**
     * This list instance is given to the adapter in onCreateView. Rows parsed in the background
     * replace its items in onPostExecute, which then calls notifyDataSetChanged.
     */
    private ArrayList<VipTipsItemParse> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private VipTipsAdapterParse adapter;
    private ProgressBar progressBar;
    private TextView total;
    private TextView won;
    private TextView lost;
    private TextView postponed;
    /**
     * Written by StatsContent on its worker thread and read in its onPostExecute. They stay
     * null if the stats request or parsing fails.
     */
    String totalText;
    String wonText;
    String lostText;
    String postponedText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.vip_tips_open,
                container, false);
        this.recyclerView = v.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes do not alter the RecyclerView's own size, so it
        // can skip re-measuring itself on each notifyDataSetChanged.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The adapter keeps a reference to this.items, so later updates must change that same list
        // in place rather than assign a new one.
        this.adapter = new VipTipsAdapterParse(this.items, requireContext());
        this.recyclerView.setAdapter(this.adapter);

        this.total = v.findViewById(R.id.total);
        this.won = v.findViewById(R.id.won);
        this.lost = v.findViewById(R.id.lost);
        this.postponed = v.findViewById(R.id.postponed);

        this.progressBar = v.findViewById(R.id.progressBar);
        // Shown before either task starts, so the bar is up even before the first onPreExecute
        // runs.
        this.progressBar.setVisibility(View.VISIBLE);

        // Both tasks start again each time the view is created, and their results go into this
        // fragment's fields and views.
        new Content().execute();
        new StatsContent().execute();
        return v;
    }

    /**
     * Loads the prediction rows. The worker thread fills rows, and the main thread then copies
     * them into the shared items list.
     */
    private class Content extends AsyncTask<Void, Void, Void> {
        // Filled on the worker thread and handed to the adapter's list in onPostExecute.
        private final ArrayList<VipTipsItemParse> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TipsOver25.this.progressBar.setVisibility(View.VISIBLE);
            TipsOver25.this.progressBar.startAnimation(AnimationUtils
                    .loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TipsOver25.this.progressBar.setVisibility(View.GONE);
            // Whatever the background step produced replaces the old rows. After a network failure
            // rows is empty, so the list is cleared. After a parse error part way through, only
            // the rows parsed before the error are shown.
            TipsOver25.this.items.clear();
            TipsOver25.this.items.addAll(rows);
            TipsOver25.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/predictions?market=over_25")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();

                Response responses = null;

                // A failed call returns early with rows still empty. onPostExecute still runs
                // because doInBackground returned normally.
                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // Reading the body can also throw IOException, which the outer catch handles,
                // ending the task with no rows.
                String jsonData = responses.body().string();

                JSONObject jObject = new JSONObject(jsonData);

                // The response must be a JSON object holding a "data" array. If any key read below
                // is missing, a JSONException leaves the loop, and rows keeps the entries added
                // before it.
                JSONArray jArray = jObject.getJSONArray("data");
                Log.d("Jarray", "Jarray: " + jArray);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);

                    // org.json's getString also accepts numeric values and returns their string
                    // form.
                    String homeTeam = object.getString("home_team");

                    // For example, home "Ajax" and away "Porto" give "Ajax — Porto".
                    String title = homeTeam + " — " + object.getString("away_team");

                    String country = "Country: " +
                            object.getString("competition_cluster");

                    String date = "Date: " +
                            object.getString("start_date");

                    String federation = "Federation: " +
                            object.getString("federation");

                    String league = "League: " +
                            object.getString("competition_name");

                    // Builds three lines: the "Bet:" label, the fixed market name and the API's
                    // prediction value.
                    String bet = "Bet:" + "\n" + "Over 2.5" + "\n" +
                            object.getString("prediction");

                    // The team names are read again as separate fields so the item has them apart
                    // from the combined title.
                    String teamNameFirst = object.getString("home_team");
                    String teamNameTwo = object.getString("away_team");

                    rows.add(new
                            VipTipsItemParse(title, country, date, federation, league,
                            bet, teamNameFirst, teamNameTwo));
                }
            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads the market's 30-day totals into the four text fields, which onPostExecute then shows.
     */
    private class StatsContent extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TipsOver25.this.progressBar.setVisibility(View.VISIBLE);
            TipsOver25.this.progressBar.startAnimation(AnimationUtils
                    .loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TipsOver25.this.progressBar.setVisibility(View.GONE);
            TipsOver25.this.adapter.notifyDataSetChanged();
            // If the stats request or parsing failed, these fields are still null here.
            TipsOver25.this.total.setText(TipsOver25.this.totalText);
            TipsOver25.this.won.setText(TipsOver25.this.wonText);
            TipsOver25.this.lost.setText(TipsOver25.this.lostText);
            TipsOver25.this.postponed.setText(TipsOver25.this.postponedText);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client1 = new OkHttpClient();
                Log.d("client1", "client1: " + client1);

                Request request1 = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/performance-stats?market=over_25")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();
                // Only the URL is logged so the API key header stays out of the log
                Log.d("request1", "request1: " + request1.url());

                Response responses1 = null;

                try {
                    responses1 = client1.newCall(request1).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                Log.d("responses1", "responses1: " + responses1);
                String jsonData1 = responses1.body().string();

                Log.d("jsonData1", "jsonData1: " + jsonData1);

                JSONObject jObject1 = new JSONObject(jsonData1);
                Log.d("Jobject1", "Jobject1: " + jObject1);

                // The totals sit three levels deep, under data, then details, then last_30_days. A
                // missing level throws JSONException, and all four texts stay unset.
                JSONObject data = jObject1.getJSONObject("data");
                JSONObject details = data.getJSONObject("details");

                JSONObject last_30_days = details.getJSONObject("last_30_days");

                // For example, a total of 40 gives "Total: 40". The other three labels start with
                // three spaces, so a won count of 25 gives "   Won: 25".
                TipsOver25.this.totalText = "Total: " +
                        last_30_days.getString("total");
                TipsOver25.this.wonText = "   Won: " +
                        last_30_days.getString("won");
                TipsOver25.this.lostText = "   Lost: " +
                        last_30_days.getString("lost");
                TipsOver25.this.postponedText = "   Postponed: " +
                        last_30_days.getString("postponed");

            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
