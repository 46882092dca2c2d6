/*
 * Shows football predictions for the away-over-0.5 market together with that market's last-30-days
 * performance figures. onCreateView binds a RecyclerView to the fragment's items list, finds four
 * stat labels and a progress bar, and starts two AsyncTasks. Content downloads the predictions
 * JSON on a worker thread and turns each entry into a VipTipsItemParse. On the main thread it then
 * swaps those rows into items and notifies the adapter. StatsContent downloads the performance
 * stats, keeps four label strings in the fragment's fields, and copies them into the TextViews
 * when it finishes.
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

public class TipsAwayOver05 extends Fragment {
    public static final String TAG = "TAG";
    private ArrayList<VipTipsItemParse> items;
    private RecyclerView recyclerView;
    private VipTipsAdapterParse adapter;

    private TextView total;
    private TextView won;
    private TextView lost;
    private TextView postponed;
    /**
     * StatsContent writes these four strings on its worker thread, and its onPostExecute reads
     * them on the main thread. They stay null until a stats load succeeds.
     */
    String stotal;
    String swon;
    String slost;
    String spostponed;
    private ProgressBar progressBar;

    /**
     * The list is created once per fragment instance, so it outlives the view; each load that
     * onCreateView starts replaces its rows.
     */
    public TipsAwayOver05() {
        items = new ArrayList<>();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tasks' callbacks use the views looked up below, so the layout has to provide the
        // recyclerView, total, won, lost, postponed and progressBar ids.
        View view = inflater.inflate(R.layout.vip_tips_open, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object that Content later clears and refills, which is
        // why notifyDataSetChanged alone shows new rows; assigning a new list to items would leave
        // the adapter on the old one.
        adapter = new VipTipsAdapterParse(items, requireContext());
        recyclerView.setAdapter(adapter);

        total = view.findViewById(R.id.total);
        won = view.findViewById(R.id.won);
        lost = view.findViewById(R.id.lost);
        postponed = view.findViewById(R.id.postponed);

        progressBar=view.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        // With plain execute(), AsyncTask runs its tasks one at a time on a shared serial
        // executor, so the stats request starts only after the predictions request ends. Both
        // onPreExecute calls run right here on the main thread.
        new Content().execute();
        new StatsContent().execute();

        return view;
    }

    private class Content extends AsyncTask<Void, Void, Void> {
        // Filled on the worker thread and handed to the adapter's list in onPostExecute.
        private final ArrayList<VipTipsItemParse> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download starts, and fades the bar in.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in));
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Clearing first keeps a reload from duplicating rows. After a network failure rows is
            // empty, so the list ends up empty; after a parse error it holds only the entries read
            // before the error.
            items.clear();
            items.addAll(rows);
            adapter.notifyDataSetChanged();

        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/predictions?market=away_over_05")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();

                Response responses = null;
                try {
                    // On an IOException the task returns early. onPostExecute still runs, with
                    // rows still empty.
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // OkHttp's string() reads the whole body into memory and closes it. The top level
                // must hold a "data" array, otherwise a JSONException ends the task with no rows.
                String jsonData = responses.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                JSONArray Jarray = Jobject.getJSONArray("data");
                Log.d("Jarray", "Jarray: " + Jarray);
                for (int i = 0; i < Jarray.length(); i++) {
                    // getString throws if a key is missing or null. One bad entry therefore stops
                    // the loop at that entry, and the rows added before it are kept.
                    JSONObject object = Jarray.getJSONObject(i);
                    // For example, home_team "A" and away_team "B" give the title "A — B".
                    String title = object.getString("home_team") + " — " + object.getString("away_team");
                    String country = "Country: "+object.getString("competition_cluster");
                    String date ="Date: "+ object.getString("start_date");
                    String federation = "Federation: "+object.getString("federation");
                    String league="League: "+object.getString("competition_name");
                    // This builds three lines: "Bet:", the fixed market label, and the raw
                    // prediction value. A prediction of "1" gives "Bet:\nAway Over 0.5\n1".
                    String bet = "Bet:\nAway Over 0.5\n"+object.getString("prediction");
                    String homeTeam = object.getString("home_team");
                    String awayTeam= object.getString("away_team");
                    rows.add(new VipTipsItemParse(title, country, date, federation, league, bet, homeTeam, awayTeam));
                }
            } catch (IOException | JSONException e) {
                // Parse errors and body-read errors both end up here, and the task still reaches
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }
    }



    /**
     * Statistics
     **/
    private class StatsContent extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Whichever task's onPostExecute runs hides the bar, so it can disappear while the
            // other task is still loading.
            progressBar.setVisibility(View.GONE);
            // Rebinds every row from the current items; this task itself does not change that
            // list.
            adapter.notifyDataSetChanged();
            // After a failed stats load the fields keep the text from an earlier success in this
            // fragment, or null if none has succeeded.
            total.setText(stotal);
            won.setText(swon);
            lost.setText(slost);
            postponed.setText(spostponed);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                OkHttpClient client = new OkHttpClient();
                Log.d("client1", "client1: "+client);
                Request request1 = new Request.Builder()
                        .url("https://football-prediction-api.p.rapidapi.com/api/v2/performance-stats?market=away_over_05")
                        .get()
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .addHeader("x-rapidapi-host", "football-prediction-api.p.rapidapi.com")
                        .build();
                Log.d("request1", "request1: "+request1.url());

                Response responses1 = null;
                try {
                    responses1 = client.newCall(request1).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                Log.d("responses1", "responses1: "+responses1);
                String jsonData1 = responses1.body().string();
                Log.d("jsonData1", "jsonData1: "+jsonData1);
                JSONObject Jobject1 = new JSONObject(jsonData1);
                Log.d("Jobject1", "Jobject1: "+Jobject1);
                // The lookup walks data → details → last_30_days. Any missing level throws before
                // the assignments below, so none of the four fields changes.
                JSONObject last_30_days = Jobject1.getJSONObject("data").getJSONObject("details").getJSONObject("last_30_days");
                // Values are read with getString, so a number such as total 40 becomes "Total:
                // 40", and won 31 becomes "   Won: 31" with its three leading spaces.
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
