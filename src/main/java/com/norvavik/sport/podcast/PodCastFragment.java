package com.norvavik.sport.podcast;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/*
        Fragment that displays a list of podcasts.

        It loads the podcast data from an API,
        displays the data in a RecyclerView, and shows a progress
        bar while the data is loading.
        */

public class PodCastFragment extends Fragment {
// ArrayList variable, recyclerview variable and adapter variable as follows
    public static final String TAG = "TAG";

    /**
     * Each load replaces this list's items on the main thread, in onPostExecute. The adapter holds
     * this same list, so rows change only after notifyDataSetChanged.
     */
    private ArrayList<PodCastItem> items = new ArrayList< >();

    private PodCastAdapter adapter; //this adapterclass

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * These four are overwritten for each JSON result. They only carry values into the PodCastItem
     * constructor.
     */
    private String title;
    private String image;
    private String id;
    private String desc;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // podcast in fragment format
        View view = inflater.inflate(R.layout.podcast_fragment, container, false);


        progressBar = view.findViewById(R.id.progressBar);// Progress bar while loading the podcasts
        recyclerView = view.findViewById(R.id.recyclerView);// Ensures that the RecyclerView has a fixed size
        // and a linear layout manager to arrange the items in a column
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter = new PodCastAdapter(items, requireContext());
        recyclerView.setAdapter(adapter);

// make an instance of the Content class
// that loads the podcast data from the API
        new Content().execute();

        return view;
    }

    // Inner class that extends AsyncTask
    //to load the podcast data from the API in the background
    private class Content extends AsyncTask< Void, Void, Void > {

        // Filled on the worker thread and handed to the adapter's list in onPostExecute.
        private final ArrayList<PodCastItem> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground starts, so views can be
            // touched here.
            progressBar.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in);
            progressBar.startAnimation(fadeIn);
            //shows the progress bar with a fade-in.
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread even after a failed load, because doInBackground catches
            // every exception. The bar is hidden and the list shows whatever was parsed.
            progressBar.setVisibility(View.GONE);

            // Rows appear all at once, only after the whole results array has been read.
            items.clear();
            items.addAll(rows);
            adapter.notifyDataSetChanged();
        }

// Load podcast data from API in background
        @Override
        protected Void doInBackground(Void... params) {
            // Any failure, whether network, HTTP body or a missing JSON key, ends the load here.
            // Items parsed before the failure are still shown.
            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
        .url("https://listen-api.listennotes.com/api/v2/search?q=sport%20news&sort_by_date=1&type=podcast&offset=0&len_min=10&episode_count_min=10&genre_ids=77&only_in=title&language=English&safe_mode=0")
                        .header("X-ListenAPI-Key", "YOUR_LISTEN_API_KEY")
                        .build();

                Response response = null;
                try
                {
                    response = client.newCall(request).execute();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
                String myResponse = response.body().string();

//Create a new JSONObject with myResponse data into JsonArray
                JSONObject jsonObject = new JSONObject(myResponse);
                JSONArray Jarray = jsonObject.getJSONArray("results");

                Log.d("Jarray", "Jarray: " +Jarray);

                for (int i=0; i<Jarray.length(); i++) {

                    JSONObject object = Jarray.getJSONObject(i);

                         // getString throws if the key is absent, which stops the loop at this
                         // result.
                         title = object.getString("title_original");
                         image = object.getString("thumbnail");
                         id = object.getString("id");
                         desc = object.getString("description_original");

                    // This is called on the worker thread. The adapter's list gets the rows in
                    // onPostExecute.
                    rows.add(new PodCastItem(title, image, id, desc));
                }


            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }
    }
}
