package de.drabero.knz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.lukasz.knz.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StubApi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of the list
public class TermineActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
    }

    private TermineActivity open(ActivityController<TermineActivity> controller, int rows) throws Exception {
        TermineActivity activity = controller.setup().get();
        ListView list = activity.findViewById(R.id.TerminelistView);
        StubServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return activity;
    }

    /** Taps the list where that row is shown, as a finger does. */
    private static void tap(ListView list, View row) {
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheCalendarAndUpClosesIt() throws Exception {
        StubApi.calendar.add(new String[] {"4", "Ausflug", "Wanderung", "Bahnhof", "", "", "", "", "0"});
        TermineActivity activity = open(Robolectric.buildActivity(TermineActivity.class), 4);
        ListView list = activity.findViewById(R.id.TerminelistView);

        View first = list.getChildAt(0);
        assertEquals("Sommerfest", text(first, R.id.textViewTitle));
        assertEquals("12.07", text(first, R.id.textViewDate));
        assertEquals("12.07.2027 18:00 Uhr", text(first, R.id.textViewFullDate));
        assertEquals("Grillen und Musik im Vereinsheim", text(first, R.id.textViewDescription));
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewConfirmation).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textViewConfirmation).getVisibility());
        assertEquals("", text(list.getChildAt(3), R.id.textViewDate));
        assertEquals("Termine", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCalendarShowsThePlaceholderThatCannotBeTapped() throws Exception {
        StubApi.calendar.clear();
        TermineActivity activity = open(Robolectric.buildActivity(TermineActivity.class), 1);
        ListView list = activity.findViewById(R.id.TerminelistView);
        View row = list.getChildAt(0);

        assertEquals("Derzeit sind keine Termine vorhanden.", text(row, R.id.textViewTitle));
        assertNull(row.findViewById(R.id.textViewDate));
        tap(list, row);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullingDownLoadsTheListAgain() throws Exception {
        TermineActivity activity = open(Robolectric.buildActivity(TermineActivity.class), 3);
        StubServer.settle();
        StubApi.calendar.add(new String[] {"4", "Ausflug", "Wanderung", "Bahnhof", "01.05.2028", " 09:00 Uhr", "", "", "0"});
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        ListView list = activity.findViewById(R.id.TerminelistView);

        View row = list.getChildAt(1);

        // Robolectric draws no frames, so the spinner's animation never reaches the listener a swipe
        // sets off: start it as the finished swipe does, and run the screen's listener. The stub
        // holds its answer while a row is tapped.
        synchronized (StubApi.class) {
            swipe.setRefreshing(true);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            tap(list, row);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        StubServer.waitFor(() -> list.getChildCount() == 4 && !swipe.isRefreshing());
        assertEquals("Ausflug", text(list.getChildAt(3), R.id.textViewTitle));
    }

    @Test
    public void tappingARowOpensThatEntry() throws Exception {
        TermineActivity activity = open(Robolectric.buildActivity(TermineActivity.class), 3);
        ListView list = activity.findViewById(R.id.TerminelistView);
        tap(list, list.getChildAt(1));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TerminActivity.class.getName(), intent.getComponent().getClassName());
        TerminActivity entry = Robolectric.buildActivity(TerminActivity.class, intent).setup().get();
        View content = entry.findViewById(android.R.id.content);
        assertEquals("Mitgliederversammlung", text(content, R.id.textViewTitle));
        assertEquals("03.09.2027 19:30 Uhr", text(content, R.id.textViewFullDate));
        assertEquals("Jahresbericht und Wahl des Vorstands", text(content, R.id.textViewDescription));
    }

    @Test
    public void lockTimerClosesAPausedScreenUnlessItIsStartedAgain() throws Exception {
        ActivityController<TermineActivity> left = Robolectric.buildActivity(TermineActivity.class);
        open(left, 3);
        left.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityLock.LOCK_TIMEOUT_MILLIS));
        assertTrue(left.get().isFinishing());

        ActivityController<TermineActivity> back = Robolectric.buildActivity(TermineActivity.class);
        open(back, 3);
        back.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityLock.LOCK_TIMEOUT_MILLIS / 2));
        back.stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityLock.LOCK_TIMEOUT_MILLIS));
        assertFalse(back.get().isFinishing());
    }
}
