/*
 * Fetches the calendar list from the API and shows it in a ListView with pull-to-refresh; tapping
 * an entry opens TerminActivity with that entry's id. getData stores the raw JSON array in
 * DataArray, populateList turns it into TermineItems in ListItems, and populateListView binds a
 * new ListAdapter over ListItems. A response whose first element is "nothing found" becomes a
 * single placeholder row. Data is requested in onCreate, again in every onStart, and on each
 * swipe.
 */
package de.drabero.knz;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.lukasz.knz.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TermineActivity extends AppCompatActivity {
    // Global Variables
    private Globals g = Globals.getInstance();

    /**
     * Backing list for ListAdapter; it is cleared before each rebuild so rows are not duplicated.
     */
    private List<TermineItems> ListItems = new ArrayList<>();

    private SwipeRefreshLayout swipeContainer;
    /**
     * Static, so it holds the most recent response beyond the life of a single instance of this
     * screen.
     */
    public static JSONArray DataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termine);

        getSupportActionBar().setTitle("Termine");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getData();
        registerClickCallback();

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Emptying the list and rebinding at once removes the old rows while the new
                // request is still running.
                ListItems.clear();
                populateListView();
                getData();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorRedPrimary);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLock.getInstance(TermineActivity.this, getApplicationContext()).startTimer();
        g.setLastActivity(TermineActivity.this);
    }

    @Override
    protected void onStart() {
        System.out.println("##### 222");
        super.onStart();
        // Runs after onCreate as well, so a fresh start sends two calendar requests.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLock.getInstance(TermineActivity.this, getApplicationContext()).stopTimer();
    }

    /**
     * Sends a GET with type calendar; each successful JSON array response replaces the whole list.
     */
    private void getData() {

        RequestParams params = new RequestParams();
        params.put("type", "calendar");
        params.put("api_key", g.getAPIKey());
        params.put("session", g.getSession());

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(g.getAPIURLL(), params, new JsonHttpResponseHandler() {

            // when the JSON array is received
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                // Cleared again here because onCreate, onStart and a swipe can each start a
                // request, and every response rebuilds the full list.
                ListItems.clear();

                DataArray = response;

                populateList();
                populateListView();

                swipeContainer.setRefreshing(false);

            }

            // runs after success and failure alike, so a failed load stops the spinner too
            @Override
            public void onFinish() {
                // onSuccess also stops the spinner, so on success it is stopped twice, which is
                // harmless.
                swipeContainer.setRefreshing(false);
            }

        });
    }

    /**
     * Builds one TermineItems per element of DataArray. Each regular element is an array read by
     * position: 0 id, 1 title, 2 description, 4 and 5 date parts joined without a separator, and 8
     * an object holding confirmation_status. A JSONException only prints a trace and skips that
     * element, so one malformed entry does not drop the others.
     */
    private void populateList() {

        for(int i = 0; i < DataArray.length() ; i++) {

            try {

                // The check reads element 0 on every pass. For a response of ["nothing found"],
                // one placeholder whose id is that text is added, and the following getJSONArray
                // call throws and is caught.
                if(DataArray.getString(0).equals("nothing found"))
                    ListItems.add(new TermineItems(DataArray.getString(0), "", "", "", "", ""));

            } catch (JSONException e) {

                e.printStackTrace();
            }

            try {

                JSONArray DataArrayJSON = DataArray.getJSONArray(i);

                // The short date is the first five characters of index 4, or all of a shorter one.
                ListItems.add(new TermineItems(
                        DataArrayJSON.get(0).toString(),
                        DataArrayJSON.get(1).toString(),
                        DataArrayJSON.get(4).toString().substring(0, Math.min(5, DataArrayJSON.get(4).toString().length())),
                        DataArrayJSON.get(4).toString() + DataArrayJSON.get(5).toString(),
                        DataArrayJSON.get(2).toString(),
                        DataArrayJSON.getJSONObject(8).getString("confirmation_status")
                ));

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * Populate the View which the ListItems
     */
    private void populateListView() {

        // A new adapter is created on every call and wraps ListItems itself, so later changes to
        // the list appear after the next rebind.
        ArrayAdapter<TermineItems> adapter = new ListAdapter();
        ListView list = findViewById(R.id.TerminelistView);
        list.setAdapter(adapter);
    }

    /**
     * Define what happens on press of an item
     */
    private void registerClickCallback() {

        ListView list = findViewById(R.id.TerminelistView);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // position indexes ListItems directly, and the item's id is passed as the
                // "item_id" extra.
                TermineItems clickedItem = ListItems.get(position);

                Intent intent = new Intent(TermineActivity.this, TerminActivity.class);

                intent.putExtra("item_id", clickedItem.getID());

                startActivity(intent);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home arrow, closes the screen.
        finish();
        return true;
    }

    /**
     * Define the item layout and variables it should get filled with
     */
    private class ListAdapter extends ArrayAdapter<TermineItems> {

        /**
         * Passes ListItems as the backing list and termine_item as the row layout.
         */
        public ListAdapter() {
            super (TermineActivity.this, R.layout.termine_item, ListItems);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Make sure we have a view to work with (might have been given null)
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.termine_item, parent, false);
            }

            // Find the item to work with
            TermineItems currentItem = ListItems.get(position);

            if(currentItem.getID().equals("nothing found")) {

                // The placeholder always gets a freshly inflated layout instead of reusing the
                // view that was passed in.
                view = getLayoutInflater().inflate(R.layout.item_empty_placeholder, parent, false);
                view.setOnClickListener(null);

                TextView textTitle = view.findViewById(R.id.textViewTitle);
                textTitle.setText("Derzeit sind keine Termine vorhanden.");

            } else {

                TextView textTitle = view.findViewById(R.id.textViewTitle);
                TextView textDate = view.findViewById(R.id.textViewDate);
                TextView textFullDate = view.findViewById(R.id.textViewFullDate);
                TextView textDescription = view.findViewById(R.id.textViewDescription);
                TextView textConfirmation = view.findViewById(R.id.textViewConfirmation);

                // Fill the view
                textTitle.setText(currentItem.getTitle());
                textDate.setText(currentItem.getDate());

                textFullDate.setText(currentItem.getFullDate());

                textDescription.setText(currentItem.getDescription());

                // A confirmation of "1" shows the marker; any other value hides it.
                if (currentItem.getConfirmation().equals("1"))
                    textConfirmation.setVisibility(View.VISIBLE);
                else
                    textConfirmation.setVisibility(View.GONE);
            }

            return view;
        }

    }
}
