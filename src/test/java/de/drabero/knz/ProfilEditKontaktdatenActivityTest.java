package de.drabero.knz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.lukasz.knz.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubApi;

@RunWith(RobolectricTestRunner.class)
public class ProfilEditKontaktdatenActivityTest {

    private ProfilEditKontaktdatenActivity activity;
    private Map<String, String> stored;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        stored = StubApi.profiles.get("1");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(ProfilEditKontaktdatenActivity.class).setup().get();
        StubServer.waitFor(() -> field(R.id.textEmail).length() > 0);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    @Test
    public void loadFillsTheFormFromTheStoredProfile() throws Exception {
        open();
        assertEquals("Herr", text(R.id.textAnrede));
        assertEquals("Dr.", text(R.id.textAnredeAkademisch));
        assertEquals("Max", text(R.id.textVorname));
        assertEquals("Mustermann", text(R.id.textNachname));
        assertEquals("01.02.1980", text(R.id.textGeburtsdatum));
        assertEquals("Hauptstraße 1", text(R.id.textAdresse));
        assertEquals("12345", text(R.id.textPLZ));
        assertEquals("Radfahren", text(R.id.textHobbys));
        assertEquals("Erika Mustermann", text(R.id.textPartner));
        assertEquals("Musterstadt", text(R.id.textOrt));
        assertEquals("0123 456789", text(R.id.textTelefon));
        assertEquals("0170 1234567", text(R.id.textMobil));
        assertEquals("max@example.com", text(R.id.textEmail));
    }

    @Test
    public void emptyAnredeShowsADash() throws Exception {
        stored.put("anrede", "");
        open();
        assertEquals("-", text(R.id.textAnrede));
    }

    @Test
    public void chosenAnredeIsShownAndSaved() throws Exception {
        open();
        field(R.id.textAnrede).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anrede wählen", dialog.getTitleView().getText().toString());
        assertEquals(0, dialog.getSelectedIndex());

        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Frau", text(R.id.textAnrede));

        shadowOf(activity).clickMenuItem(R.id.profil_edit_finish);
        StubServer.waitFor(activity::isFinishing);
        assertEquals("Frau", stored.get("anrede"));
    }

    @Test
    public void validSaveStoresTheFormAndClosesTheScreen() throws Exception {
        open();
        field(R.id.textOrt).setText("Berlin");
        field(R.id.textMobil).setText("");

        shadowOf(activity).clickMenuItem(R.id.profil_edit_finish);
        StubServer.waitFor(activity::isFinishing);
        assertEquals("Berlin", stored.get("ort"));
        assertEquals("", stored.get("mobil"));
        assertEquals("Herr", stored.get("anrede"));
    }

    @Test
    public void unknownUserGetsTheErrorDialogAndKeepsTheForm() throws Exception {
        open();
        StubApi.profiles.remove("1");

        shadowOf(activity).clickMenuItem(R.id.profil_edit_finish);
        StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehler", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals("Max", text(R.id.textVorname));
    }

    @Test
    public void invalidFormMarksTheFieldsAndSendsNothing() throws Exception {
        open();
        field(R.id.textEmail).setText("max.example.com");
        field(R.id.textOrt).setText("");
        field(R.id.textVorname).setText("");

        shadowOf(activity).clickMenuItem(R.id.profil_edit_finish);
        StubServer.settle();
        assertEquals("Ungültige E-Mail Adresse", field(R.id.textEmail).getError().toString());
        assertEquals("Pflichtfeld", field(R.id.textVorname).getError().toString());
        assertEquals("Pflichtfeld", field(R.id.textOrt).getError().toString());
        assertNull(field(R.id.textPLZ).getError());
        assertTrue(field(R.id.textOrt).hasFocus());
        assertFalse(activity.isFinishing());
        assertEquals("Musterstadt", stored.get("ort"));
        assertEquals("max@example.com", stored.get("email"));
    }

    @Test
    public void upClosesWithoutSaving() throws Exception {
        open();
        field(R.id.textOrt).setText("Berlin");

        shadowOf(activity).clickMenuItem(android.R.id.home);
        StubServer.settle();
        assertTrue(activity.isFinishing());
        assertEquals("Musterstadt", stored.get("ort"));
    }
}
