/*
 * Loads the signed-in user's contact details from the API into editable fields, lets the user pick
 * a salutation from a fixed two-entry list, and posts the edited values back. onCreate binds the
 * fields, then getData fills them asynchronously and builds the salutation list that the
 * textAnrede click dialog later shows. The selection state (AnredeSelected, AnredeSelectedIndex,
 * Anreden, AnredeTitles) is shared between those two paths and read again by EditFinish. Saving
 * starts from the menu's finish item, which runs checkForm; only when every required field passes
 * does EditFinish send the POST, and the screen closes unless the server answers with the
 * wrong-user marker. onPause starts the ActivityLock timer and onResume stops it.
 */
package de.drabero.knz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.lukasz.knz.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilEditKontaktdatenActivity extends AppCompatActivity {

    /**
     * Shared singleton that supplies the user id, API key, session and API URL for both requests
     * on this screen.
     */
    private Globals g = Globals.getInstance();

    private EditText textAnrede, textAnredeAkademisch, textVorname, textNachname, textGeburtsdatum, textAdresse, textPLZ, textHobbys, textPartner, textOrt, textTelefon, textMobil, textEmail;

    /**
     * Value sent as "anrede" on save; it is set from the server response in getData and replaced
     * by a dialog choice, and stays null until the first successful load.
     */
    private String AnredeSelected;
    /**
     * Index into Anreden that the choice dialog preselects; it keeps its default of 0 (the "Herr"
     * entry) when the stored salutation matches no entry.
     */
    private int AnredeSelectedIndex;

    /**
     * Display titles in the same order as Anreden, so a position in the dialog is also a valid
     * index into Anreden.
     */
    private ArrayList<String> AnredeTitles = new ArrayList<>();
    /**
     * JSON objects with "value" and "title" keys; built in getData, so null until the first
     * successful load.
     */
    private JSONArray Anreden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_edit_kontaktdaten);

        getSupportActionBar().setTitle("Mein Profil");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textAnrede = findViewById(R.id.textAnrede);
        textAnredeAkademisch = findViewById(R.id.textAnredeAkademisch);
        textVorname = findViewById(R.id.textVorname);
        textNachname = findViewById(R.id.textNachname);
        textGeburtsdatum = findViewById(R.id.textGeburtsdatum);
        textAdresse = findViewById(R.id.textAdresse);
        textPLZ = findViewById(R.id.textPLZ);
        textHobbys = findViewById(R.id.textHobbys);
        textPartner = findViewById(R.id.textPartner);
        textOrt = findViewById(R.id.textOrt);
        textTelefon = findViewById(R.id.textTelefon);
        textMobil = findViewById(R.id.textMobil);
        textEmail = findViewById(R.id.textEmail);

        // getData only starts the request, so the click handler registered next can fire before
        // the response arrives, while AnredeTitles is still empty.
        getData();
        registerFilterFieldClickCallback();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ActivityLock timer runs only while this screen is paused; onResume stops it again.
        ActivityLock.getInstance(ProfilEditKontaktdatenActivity.this, getApplicationContext()).startTimer();
        g.setLastActivity(ProfilEditKontaktdatenActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLock.getInstance(ProfilEditKontaktdatenActivity.this, getApplicationContext()).stopTimer();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profil_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends a GET with type profile_detail_get and copies each string field of the response object
     * into its EditText, then resolves the salutation. All setText calls share one try block, so a
     * missing key prints a stack trace and leaves every later field unfilled; a failed request
     * changes nothing.
     */
    private void getData() {

        RequestParams params = new RequestParams();
        params.put("type", "profile_detail_get");
        params.put("user_id", g.getUserID());
        params.put("api_key", g.getAPIKey());
        params.put("session", g.getSession());

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(g.getAPIURLL(), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {

                    textAnredeAkademisch.setText(response.getString("anrede_akademisch"));
                    textVorname.setText(response.getString("vorname"));
                    textNachname.setText(response.getString("nachname"));
                    textGeburtsdatum.setText(response.getString("geburtsdatum"));
                    textAdresse.setText(response.getString("adresse"));
                    textPLZ.setText(response.getString("plz"));
                    textHobbys.setText(response.getString("hobbys"));
                    textPartner.setText(response.getString("partner"));
                    textOrt.setText(response.getString("ort"));
                    textTelefon.setText(response.getString("telefon"));
                    textMobil.setText(response.getString("mobil"));
                    textEmail.setText(response.getString("email"));

                    // A JSON null is mapped to "" here rather than read through getString.
                    AnredeSelected = JSONObject.NULL.equals(response.get("anrede")) ? "" : response.getString("anrede");
                    // Placeholder that stays visible unless the check at the end finds a stored
                    // salutation.
                    textAnrede.setText("-");

                    // The choices are fixed here instead of coming from the response; value and
                    // title are identical, so matching on the title also yields the value.
                    Anreden = new JSONArray();

                    JSONObject Herr = new JSONObject();
                    Herr.put("value", "Herr");
                    Herr.put("title", "Herr");
                    Anreden.put(Herr);

                    JSONObject Frau = new JSONObject();
                    Frau.put("value", "Frau");
                    Frau.put("title", "Frau");
                    Anreden.put(Frau);

                    // Fills AnredeTitles and looks for the stored salutation. For example, a
                    // response with anrede "Frau" sets AnredeSelectedIndex to 1 and keeps
                    // AnredeSelected as "Frau".
                    for(int i = 0 ; i < Anreden.length() ; i++) {

                        try {

                            String item = Anreden.getJSONObject(i).get("title").toString();

                            AnredeTitles.add(item);

                            if(Anreden.getJSONObject(i).get("title").toString().equals(AnredeSelected)) {
                                AnredeSelectedIndex = i;
                                AnredeSelected = Anreden.getJSONObject(i).get("value").toString();
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    // Any non-empty stored salutation is shown, even one that matched neither
                    // entry; the "null" comparison also skips that literal text.
                    if(AnredeSelected != null && !AnredeSelected.equals("null") && !AnredeSelected.equals(""))
                        textAnrede.setText(AnredeSelected);

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Clears old errors, then checks the required fields: email (non-empty and containing "@"),
     * birth date, last name, first name, address, postal code and town. Each failing field gets
     * its own error, and focusView ends up on the last failing field in this order. For example,
     * with an empty first name and an empty town, focus goes to the town.
     */
    private void checkForm() {

        textVorname.setError(null);
        textNachname.setError(null);
        textGeburtsdatum.setError(null);
        textAdresse.setError(null);
        textPLZ.setError(null);
        textHobbys.setError(null);
        textPartner.setError(null);
        textOrt.setError(null);
        textEmail.setError(null);

        String Vorname = textVorname.getText().toString();
        String Nachname = textNachname.getText().toString();
        String Adresse = textAdresse.getText().toString();
        String PLZ = textPLZ.getText().toString();
        String Hobbys = textHobbys.getText().toString();
        String Partner = textPartner.getText().toString();
        String Ort = textOrt.getText().toString();
        String Telefon = textTelefon.getText().toString();
        String Geburtsdatum = textGeburtsdatum.getText().toString();
        String Email = textEmail.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // vaildate email
        if (!isNotEmpty(Email)) {

            textEmail.setError("Pflichtfeld");
            focusView = textEmail;
            cancel = true;

        } else if(!isEmailValid(Email)) {

            textEmail.setError("Ungültige E-Mail Adresse");
            focusView = textEmail;
            cancel = true;
        }

        // validate Geburtsdatum
        if(!isNotEmpty(Geburtsdatum)) {

            textGeburtsdatum.setError("Pflichtfeld");
            focusView = textGeburtsdatum;
            cancel = true;
        }

        // validate nachname
        if(!isNotEmpty(Nachname)) {

            textNachname.setError("Pflichtfeld");
            focusView = textNachname;
            cancel = true;
        }

        // validate vorname
        if(!isNotEmpty(Vorname)) {

            textVorname.setError("Pflichtfeld");
            focusView = textVorname;
            cancel = true;
        }

        // validate adresse
        if(!isNotEmpty(Adresse)) {

            textAdresse.setError("Pflichtfeld");
            focusView = textAdresse;
            cancel = true;
        }

        // validate plz
        if(!isNotEmpty(PLZ)) {

            textPLZ.setError("Pflichtfeld");
            focusView = textPLZ;
            cancel = true;
        }

        // validate ort
        if(!isNotEmpty(Ort)) {

            textOrt.setError("Pflichtfeld");
            focusView = textOrt;
            cancel = true;
        }

        // cancel is only set together with focusView, so focusView is non-null here.
        if (cancel) {

            // There was an error; don't submit and focus the last
            // checked form field with an error.
            focusView.requestFocus();

        } else {

            // Only a form that passes every check reaches the network call.
            EditFinish();
        }
    }

    /**
     * Posts the profile values as form parameters, with type, API key and session in the query
     * string. The salutation comes from AnredeSelected rather than the textAnrede field, so the
     * "-" placeholder is never sent. Only a JSON array response is handled: any first element
     * other than "wrong user_id" closes the screen, while that marker shows an error dialog and
     * keeps the edits.
     */
    private void EditFinish() {

        RequestParams params = new RequestParams();
        params.put("user_id", g.getUserID());
        params.put("anrede", AnredeSelected);
        params.put("anrede_akademisch", textAnredeAkademisch.getText());
        params.put("vorname", textVorname.getText());
        params.put("nachname", textNachname.getText());
        params.put("geburtsdatum", textGeburtsdatum.getText());
        params.put("adresse", textAdresse.getText());
        params.put("plz", textPLZ.getText());
        params.put("hobbys", textHobbys.getText());
        params.put("partner", textPartner.getText());
        params.put("ort", textOrt.getText());
        params.put("telefon", textTelefon.getText());
        params.put("mobil", textMobil.getText());
        params.put("email", textEmail.getText());

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(g.getAPIURLL() + "?type=profile_edit_kontaktdaten&api_key=" + g.getAPIKey() + "&session=" + g.getSession(), params, new JsonHttpResponseHandler() {

            // when the JSON array is received
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                try {

                    if(!response.get(0).equals("wrong user_id")) {

                        finish();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfilEditKontaktdatenActivity.this);
                        builder.setTitle("Fehler");
                        builder.setMessage("Ein unerwarteter Fehler ist aufgetreten. Bitte versuchen Sie es erneut!");

                        // The button adds nothing beyond dismissing the dialog, so the user stays
                        // on the form with the entered values and can save again.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                        builder.create().show();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Each tap on textAnrede opens a single-choice dialog over AnredeTitles, with
     * AnredeSelectedIndex preselected.
     */
    private void registerFilterFieldClickCallback(){

        textAnrede.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                new MaterialDialog.Builder(ProfilEditKontaktdatenActivity.this)
                        .title("Anrede wählen")
                        .items(AnredeTitles)
                        .itemsCallbackSingleChoice(AnredeSelectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // which is a position in AnredeTitles and therefore the same index
                                // in Anreden, because both are filled in the same loop.
                                AnredeSelectedIndex = which;

                                try {

                                    // The value is stored for saving and the title is displayed;
                                    // for the two fixed entries they are equal.
                                    AnredeSelected = Anreden.getJSONObject(AnredeSelectedIndex).get("value").toString();
                                    textAnrede.setText(Anreden.getJSONObject(AnredeSelectedIndex).get("title").toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Returning true accepts the clicked choice.
                                return true;
                            }
                        })
                        .positiveText("Fertig")
                        .show();
            }
        });

    }

    /**
     * Nothing is trimmed, so a field holding only spaces counts as filled.
     */
    private boolean isNotEmpty(String item) {
        return item.length() > 0;
    }

    /**
     * Only the presence of "@" is checked; for example "a@" passes, while text without "@" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The finish item validates and possibly saves; any other item, including the home arrow,
        // closes the screen without saving.
        switch(item.getItemId()) {

            case R.id.profil_edit_finish:

                checkForm();

                break;

            default:

                finish();

                return true;
        }

        // Reached only after the finish item, because the default branch returns early.
        return super.onOptionsItemSelected(item);
    }

}
