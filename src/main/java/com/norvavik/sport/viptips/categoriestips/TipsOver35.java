/*
 * Shows over-3.5-goals football predictions in a list, with the market's 30-day results beneath
 * them. onCreateView sets up the RecyclerView around the fragment's items list, wires the four
 * stat TextViews and the progress bar, and then starts the Content and StatsContent tasks. Content
 * turns each entry of the predictions response into a VipTipsItemParse row. StatsContent copies
 * the last-30-days counts into four label strings. Network and parse work runs on worker threads,
 * and view updates happen only in each task's onPostExecute. Errors are printed, and each task
 * still finishes with whatever it managed to gather.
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

public class TipsOver35 extends Fragment {
    public static final String TAG = "TAG";
    /**
     * Passed to the adapter in onCreateView and refilled in place by Content, so the adapter
     * always reads this one instance.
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
     * Set off the main thread by StatsContent and shown in its onPostExecute. A failed stats call
     * leaves them null.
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
        // Lets RecyclerView skip re-measuring itself when the item set changes.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The adapter shares this.items with the fragment and does not hold its own copy.
        this.adapter = new VipTipsAdapterParse(this.items, requireContext());
        this.recyclerView.setAdapter(this.adapter);

        this.total = v.findViewById(R.id.total);
        this.won = v.findViewById(R.id.won);
        this.lost = v.findViewById(R.id.lost);
        this.postponed = v.findViewById(R.id.postponed);

        this.progressBar = v.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);

        // Each newly created view starts both tasks again. Both write into this fragment instance.
        new Content().execute();
        new StatsContent().execute();
        return v;
    }

    /**
     * Fetches and parses the over-3.5 predictions. rows is built off the main thread and only
     * handed to items after the task finishes.
     */
    private class Content extends AsyncTask<Void, Void, Void> {
        // Filled on the worker thread and handed to the adapter's list in onPostExecute.
        private final ArrayList<VipTipsItemParse> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TipsOver35.this.progressBar.setVisibility(View.VISIBLE);
            TipsOver35.this.progressBar.startAnimation(AnimationUtils
                    .loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // StatsContent hides the same bar, so the bar disappears when the first task
            // completes.
            TipsOver35.this.progressBar.setVisibility(View.GONE);
            // After a network error rows is empty, so this clears any earlier list. After a JSON
            // error it holds only the entries parsed before the failure.
            TipsOver35.this.items.clear();
            TipsOver35.this.items.addAll(rows);
            TipsOver35.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/predictions?market=over_35")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();

                Response responses = null;

                try {
                    // On IOException the method returns at once. onPostExecute still runs with an
                    // empty rows list.
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // An IOException while reading the body goes to the outer catch instead.
                String jsonData = responses.body().string();

                JSONObject jObject = new JSONObject(jsonData);

                // Requires a top-level object with a "data" array. A missing key on any entry
                // throws JSONException and stops the loop, keeping the rows already added.
                JSONArray jArray = jObject.getJSONArray("data");
                Log.d("Jarray", "Jarray: " + jArray);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);

                    String homeTeam = object.getString("home_team");

                    // For example, home "Lyon" and away "Nice" give "Lyon — Nice".
                    String title = homeTeam + " — " + object.getString("away_team");

                    String country = "Country: " +
                            object.getString("competition_cluster");

                    // getString returns numbers and other non-string values in their string form,
                    // so the date is printed as the API sends it.
                    String date = "Date: " +
                            object.getString("start_date");

                    String federation = "Federation: " +
                            object.getString("federation");

                    String league = "League: " +
                            object.getString("competition_name");

                    // Produces three lines: "Bet:", the fixed "Over 3.5" and the prediction field.
                    String bet = "Bet:" + "\n" + "Over 3.5" + "\n" +
                            object.getString("prediction");

                    // Kept as separate item fields, in addition to the combined title.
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
     * Reads the 30-day totals for the over-3.5 market and shows them in the four TextViews.
     */
    private class StatsContent extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TipsOver35.this.progressBar.setVisibility(View.VISIBLE);
            TipsOver35.this.progressBar.startAnimation(AnimationUtils
                    .loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TipsOver35.this.progressBar.setVisibility(View.GONE);
            TipsOver35.this.adapter.notifyDataSetChanged();
            // These are still null if the request or any JSON lookup below failed.
            TipsOver35.this.total.setText(TipsOver35.this.totalText);
            TipsOver35.this.won.setText(TipsOver35.this.wonText);
            TipsOver35.this.lost.setText(TipsOver35.this.lostText);
            TipsOver35.this.postponed.setText(TipsOver35.this.postponedText);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client1 = new OkHttpClient();
                Log.d("client1", "client1: " + client1);

                Request request1 = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/performance-stats?market=over_35")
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

                // Walks data, then details, then last_30_days. If any of these objects is absent,
                // no stat text is assigned.
                JSONObject data = jObject1.getJSONObject("data");
                JSONObject details = data.getJSONObject("details");

                JSONObject last_30_days = details.getJSONObject("last_30_days");

                // For example, total 12 gives "Total: 12". The won, lost and postponed labels each
                // carry three leading spaces, so lost 5 gives "   Lost: 5".
                TipsOver35.this.totalText = "Total: " +
                        last_30_days.getString("total");
                TipsOver35.this.wonText = "   Won: " +
                        last_30_days.getString("won");
                TipsOver35.this.lostText = "   Lost: " +
                        last_30_days.getString("lost");
                TipsOver35.this.postponedText = "   Postponed: " +
                        last_30_days.getString("postponed");

            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
