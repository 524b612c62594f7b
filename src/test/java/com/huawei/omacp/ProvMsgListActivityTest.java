/*
 * Drives ProvMsgListActivity under Robolectric against the stored provisioning messages. It checks
 * the list rows, the title's unread/total counters and the empty view, then tapping and
 * long-pressing rows, deleting everything, and how the settings change the notification for a new
 * push. count() reads the database directly, so deletions are confirmed apart from what the list
 * shows. A stub contacts provider resolves one number to a name, which lets the sender column be
 * checked for a known contact, an unknown sender and a raw number.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

public class ProvMsgListActivityTest extends OmacpTestCase {

    /** The phone's contacts, holding one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only the one known number gets a row, filling the single requested column; any other
         * number gets an empty cursor and is shown as the raw number.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (uri.getLastPathSegment().equals("+15550199")) {
                c.addRow(new Object[] { "Alice" });
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<ProvMsgListActivity> controller;
    private ProvMsgListActivity list;

    /**
     * Settles after setup so the list's first load is finished before any row or title is read.
     */
    private void open() {
        controller = Robolectric.buildActivity(ProvMsgListActivity.class).setup();
        list = controller.get();
        settle();
    }

    private ListView listView() {
        return (ListView) list.findViewById(R.id.message_list);
    }

    /**
     * Builds a row from the adapter instead of taking a ListView child, so it works without a
     * layout pass.
     */
    private View row(int position) {
        ListView lv = listView();
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call prepares a fresh menu, so item visibility reflects the activity's state at that
     * moment.
     */
    private Menu optionsMenu() {
        Menu menu = new RoboMenu(list);
        list.onPrepareOptionsMenu(menu);
        return menu;
    }

    private int count() {
        Cursor c = ProvDBHelper.getInstance(app).fetchAllProvMessages();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listShowsRowsTitleAndFollowsNewPushes() {
        open();
        // With nothing stored, the empty view shows and both counters read 0.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_messages).getVisibility());
        assertEquals("Client provisioning (0/0)", list.getTitle().toString());

        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        sender = "+15550199";
        push(browserDoc());
        sender = null;
        // This push has no sender and two applications. The summary asserted below lists MMS and
        // E-mail, so w4 and 25 get labels while 110 gets none.
        push(new Wbxml().c(Wbxml.NAPDEF).p(Wbxml.NAPID, "N").end().app("w4").p(Wbxml.ADDR, "http://mmsc")
                .end().app("110").p(Wbxml.PROVIDER_ID, "P").end().app("25").p(Wbxml.PROVIDER_ID, "P").end()
                .bytes());
        sender = SENDER;
        // Three unparseable bytes become the newest row, which carries the invalid-message
        // summary.
        push(new byte[] { 1, 2, 3 });
        // Moving the sender-less row back to 86400000 ms (one day after the epoch) makes its date
        // column show a date. Rows from today show a time instead.
        ProvDBHelper.getInstance(app).getWritableDatabase().execSQL(
                "update provisioning_messages set date=86400000 where sender is null");
        settle();
        assertEquals(3, listView().getCount());
        assertEquals("Client provisioning (3/3)", list.getTitle().toString());
        assertEquals(View.GONE, list.findViewById(R.id.no_messages).getVisibility());

        // Rows run newest first: the invalid push, the sender-less one, then the one from the
        // known contact.
        View newest = row(0);
        assertEquals(SENDER, text(newest, R.id.sender));
        assertEquals(app.getString(R.string.invalid_message_text), text(newest, R.id.summary));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.unread_indicator).getVisibility());
        // A row dated today shows only the time, in the activity's time format.
        assertEquals(android.text.format.DateFormat.getTimeFormat(list).format(new Date()),
                text(newest, R.id.date));
        assertEquals(app.getString(R.string.unknown_sender), text(row(1), R.id.sender));
        assertEquals("Settings for MMS, E-mail", text(row(1), R.id.summary));
        assertEquals(android.text.format.DateFormat.getDateFormat(list).format(new Date(86400000)),
                text(row(1), R.id.date));
        assertEquals("Alice", text(row(2), R.id.sender));
        assertEquals("Settings for Browser", text(row(2), R.id.summary));
    }

    @Test
    public void contextMenuOpensAndDeletesTheLongPressedRow() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        sender = "+15550199";
        push(browserDoc());
        sender = null;
        push(browserDoc());
        open();

        ListView lv = listView();
        // Lays out the list's children so getChildAt(0) returns a row that can be long-pressed.
        shadowOf(lv).populateItems();
        lv.getChildAt(0).performLongClick();
        // The newest row is the sender-less push, so the context menu's title is the
        // unknown-sender text.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unknown_sender), shadowOf(menu).getTitle().toString());
        // Item 1 deletes, but only after the positive confirmation that follows.
        shadowOf(menu).clickOnItem(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count());
        assertEquals("Client provisioning (1/1)", list.getTitle().toString());
        // With one unread message left, the single notification points straight at it by its id.
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        long id = lv.getItemIdAtPosition(0);
        assertEquals(id, shadowOf(posted.get(0).contentIntent).getSavedIntent().getLongExtra("messageId", -1));

        shadowOf(lv).populateItems();
        lv.getChildAt(0).performLongClick();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alice", shadowOf(menu).getTitle().toString());
        // Item 0 opens the message, starting an activity with that row's id.
        shadowOf(menu).clickOnItem(0);
        assertEquals(id, shadowOf(list).getNextStartedActivity().getLongExtra("messageId", -1));
    }

    @Test
    public void tapOpensGoodMessageAndOffersToDeleteBadOne() {
        push(browserDoc());
        push(new byte[] { 1, 2, 3 });
        open();

        ListView lv = listView();
        // Row 1 is the older, parseable message, since the list runs newest first.
        lv.performItemClick(row(1), 1, lv.getItemIdAtPosition(1));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ProvMsgProcessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lv.getItemIdAtPosition(1), started.getLongExtra("messageId", -1));
        settle();
        // Opening marks the message read, leaving one of the two unread; its indicator is then
        // INVISIBLE rather than GONE.
        assertEquals("Client provisioning (1/2)", list.getTitle().toString());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.unread_indicator).getVisibility());

        // Tapping the invalid row starts nothing and asks to delete it instead; confirming removes
        // it.
        lv.performItemClick(row(0), 0, lv.getItemIdAtPosition(0));
        assertNull(shadowOf(list).getNextStartedActivity());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count());
        assertEquals("Client provisioning (0/1)", list.getTitle().toString());
    }

    @Test
    public void deleteAllAfterConfirmAndNotificationFollows() {
        push(browserDoc());
        push(browserDoc());
        open();
        // Opening the list leaves no notification posted, even though two pushes arrived before
        // it.
        assertTrue(notifications().isEmpty());

        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.delete_all).isVisible());
        list.onOptionsItemSelected(menu.findItem(R.id.delete_all));
        // Declining keeps both messages.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count());

        list.onOptionsItemSelected(menu.findItem(R.id.delete_all));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count());
        assertEquals("Client provisioning (0/0)", list.getTitle().toString());
        // With nothing stored, delete-all is hidden.
        assertFalse(optionsMenu().findItem(R.id.delete_all).isVisible());
        assertTrue(notifications().isEmpty());

        push(browserDoc());
        // Right after a push, delete-all stays hidden until the list's reload completes, which
        // settle() lets happen.
        assertFalse("hidden while loading", optionsMenu().findItem(R.id.delete_all).isVisible());
        settle();
        assertTrue(optionsMenu().findItem(R.id.delete_all).isVisible());
    }

    @Test
    public void settingsChangeWhatANewPushPosts() {
        open();
        list.onOptionsItemSelected(optionsMenu().findItem(R.id.settings));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings activity is built from the exact intent the list started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());

        ((CheckBoxPreference) settings.findPreference("key_enable_notifications")).setChecked(false);
        push(browserDoc());
        assertTrue(notifications().isEmpty());

        ((CheckBoxPreference) settings.findPreference("key_enable_notifications")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("key_vibrate")).setChecked(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_ringtone", "").commit();
        push(browserDoc());
        // With notifications re-enabled and vibrate checked, the post carries the vibrate default
        // and no sound.
        Notification n = notifications().get(0);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(n.sound);
    }
}
