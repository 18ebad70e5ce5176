package de.drabero.knz;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one calendar entry, found by its item_id in the last calendar answer
 * (TermineActivity.DataArray).
 */
public class TerminActivity extends AppCompatActivity {

    private Globals g = Globals.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termin);

        getSupportActionBar().setTitle("Termin");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String itemID = getIntent().getStringExtra("item_id");

        for (int i = 0; i < TermineActivity.DataArray.length(); i++) {

            JSONArray row = TermineActivity.DataArray.optJSONArray(i);

            if (row != null && row.optString(0).equals(itemID)) {

                try {

                    ((TextView) findViewById(R.id.textViewTitle)).setText(row.getString(1));
                    ((TextView) findViewById(R.id.textViewFullDate)).setText(row.getString(4) + row.getString(5));
                    ((TextView) findViewById(R.id.textViewDescription)).setText(row.getString(2));

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLock.getInstance(TerminActivity.this, getApplicationContext()).startTimer();
        g.setLastActivity(TerminActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLock.getInstance(TerminActivity.this, getApplicationContext()).stopTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return true;
    }
}
