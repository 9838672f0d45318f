/*
 * Robolectric tests that drive the message list and the passenger picker through their real views,
 * with the server calls made through the helpers inherited from AppTest. The list helpers lay the
 * RecyclerView out at a fixed size so that rows get bound, then reach into the swipe library's
 * content and right-menu containers to tap a row or use one of its menu items. confirm() drains
 * the main looper and presses the positive button of whichever AlertDialog class was shown last.
 * The message test covers paging by ten, a late load-more answer racing a refresh, marking read,
 * deleting, opening a message and going back. The passenger test covers choosing, deleting, form
 * checks, picking from a fake contacts provider and handing the result back to MainActivity.
 */
package com.velvinex.wanglezhuanche;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.MessageActivity;
import com.velvinex.wanglezhuanche.ui.SplashAcitvity;
import com.velvinex.wanglezhuanche.ui.UserPassengerActivity;
import com.velvinex.wanglezhuanche.ui.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesPassengersTest extends AppTest {

    /**
     * Measuring with EXACTLY specs and then laying out makes the RecyclerView create and bind view
     * holders for the rows that fit in 800 px. Without this pass, findViewHolderForAdapterPosition
     * has no holder to return.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * scrollToPosition only asks for a scroll, so a second layout pass through list() is needed to
     * apply it before the holder for that position can be looked up. Scrolling near the last row
     * is also how the tests trigger loading the next page.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        list(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the bound text of the row's title view, so it reflects the last adapter update after
     * the layout pass.
     */
    private static String title(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.title)).getText().toString();
    }

    /** Taps the row's content, inside the swipe layout. */
    private static void tap(Activity activity, int position) {
        ((ViewGroup) row(activity, position).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content)).getChildAt(0).performClick();
    }

    /** Swipes the row open and taps item `menu` of its right menu. */
    private static void swipeMenu(Activity activity, int position, int menu) {
        // The row is laid out and scrolled into view first, so the swipe menu's children have
        // their real widths.
        View row = row(activity, position);
        ViewGroup right = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // Scrolling the row by the right menu's full width opens it the way a swipe would, and the
        // menu children become clickable.
        row.scrollTo(right.getWidth(), 0);
        right.getChildAt(menu).performClick();
    }

    /**
     * The click that opens the dialog only posts it, so the main looper is idled before the latest
     * dialog is read. Both the support and the platform AlertDialog are handled, because a screen
     * may build either one.
     */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        Object dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void messagesPageByTenAndAreReadDeletedAndOpened() throws Exception {
        // The logged-in user's mobile number is what the messages are addressed to below.
        User user = loginAs("13800000030");
        // With no messages yet, the screen must fall back to its no-data view.
        MessageActivity empty = launch(MessageActivity.class);
        waitFor("the no-data view", () -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // Twelve messages give a full first page of 10 and a short second page of 2.
        for (int i = 1; i <= 12; i++) {
            post("/stand-in/message", "mobile", user.getMobile(), "title", "通知" + i, "content", "内容" + i);
        }
        MessageActivity messages = launch(MessageActivity.class);
        // Messages come newest first, so message 12 is on top and still carries the unread prefix.
        waitFor("the first page", () -> list(messages).getAdapter().getItemCount() == 10);
        assertEquals("[未读] 通知12", title(messages, 0));
        // Load-more and refresh are fired back to back, and the sleep lets both answers arrive. If
        // the late page-2 answer were taken as page 1, the top row would change or the count would
        // reach 12.
        messages.LoadMore();
        messages.Refresh();
        Thread.sleep(300);
        waitFor("both answers", () -> list(messages).getAdapter().getItemCount() == 10);
        assertEquals("the next page's late answer is not taken for page 1", "[未读] 通知12", title(messages, 0));
        // Bringing the tenth row into view triggers the next page, which adds the remaining 2
        // rows.
        row(messages, 9);
        waitFor("the next, short page", () -> list(messages).getAdapter().getItemCount() == 12);
        // Scrolling to the end of the short page must not ask again, because a page with fewer
        // than 10 rows ends paging.
        row(messages, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a short page ends paging", 12, list(messages).getAdapter().getItemCount());

        // Menu item 0 marks the message read, which drops the unread prefix from its title.
        swipeMenu(messages, 0, 0);
        waitFor("the message read", () -> title(messages, 0).equals("通知12"));
        // Menu item 1 deletes after a confirmation dialog. Message 11, still unread, then moves to
        // the top.
        swipeMenu(messages, 0, 1);
        confirm();
        waitFor("the message deleted", () -> title(messages, 0).equals("[未读] 通知11"));

        // Tapping the row opens WebviewActivity with a URL that ends in the message's numeric id.
        tap(messages, 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").matches("https://api.ride-app.example/user/chuxing/messageinfo/id/\\d+"));

        // Clearing MainActivity's static instance by reflection leaves no live main screen. The up
        // button must then start SplashAcitvity and finish this screen.
        Field main = MainActivity.class.getDeclaredField("instance");
        main.setAccessible(true);
        main.set(null, null);
        shadowOf(messages).clickMenuItem(android.R.id.home);
        assertEquals(SplashAcitvity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        assertTrue(messages.isFinishing());
    }

    /** The contacts the picker offers: one, whose name and number have spaces. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready, so Robolectric keeps it registered for the
         * contact queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The phone query is recognised by its URI prefix. Its first selection argument is the
            // contact id.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Only contact id 7 has a number, and it contains spaces that the screen has to
                // strip (asserted as 13900001111).
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"139 0000 1111"});
                }
                return phones;
            }
            // Any other URI, such as the lookup of the picked contact, yields the single contact
            // with id 7 and a spaced name.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "王 五"});
            return contact;
        }

        /**
         * The provider is only queried, so the write methods do nothing and report no change.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void passengersAreChosenSavedDeletedAndPickedFromContacts() throws Exception {
        loginAs("13800000031");
        // One passenger is saved before the screen opens, so the list has a row to choose and
        // delete.
        post("/Api/user/save_user_passenger", "token", WangleUserApplication.getInstance().getToken(), "passenger_name", "旧乘客", "passenger_mobile", "13900000009");
        MainActivity main = launch(MainActivity.class);
        // The passenger box starts UserPassengerActivity for a result. That same intent is used to
        // launch the screen and later to deliver its result back.
        main.findViewById(R.id.passenger_box).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        UserPassengerActivity passengers = launch(UserPassengerActivity.class, asked);
        // The adapter count of 2 is the header plus the one saved passenger.
        waitFor("the saved passengers under the header", () -> list(passengers).getAdapter().getItemCount() == 2);
        EditText name = passengers.findViewById(R.id.passenger_name);
        EditText mobile = passengers.findViewById(R.id.passenger_mobile);
        // Position 1 is the first passenger after the header. Tapping it copies that passenger
        // into the form fields.
        tap(passengers, 1);
        assertEquals("旧乘客", name.getText().toString());
        assertEquals("13900000009", mobile.getText().toString());

        // Deleting through the swipe menu and confirming leaves only the header, a count of 1.
        swipeMenu(passengers, 1, 0);
        confirm();
        waitFor("the passenger deleted", () -> list(passengers).getAdapter().getItemCount() == 1);

        // The mobile number is checked before the name. With both fields empty the mobile message
        // shows; once a mobile is filled, the name message shows.
        name.setText("");
        mobile.setText("");
        passengers.findViewById(R.id.do_submit).performClick();
        assertEquals("请填写乘车人手机号码", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        mobile.setText("13900000010");
        passengers.findViewById(R.id.do_submit).performClick();
        assertEquals("请填写乘车人姓名", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Granting READ_CONTACTS and registering the fake provider under the contacts authority
        // routes the picker's queries to Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        passengers.findViewById(R.id.btn_select_from_contact).performClick();
        Intent pick = shadowOf(passengers).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact's URI ends in id 7. The screen fills in the name and number with
        // their spaces removed.
        shadowOf(passengers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("王五", name.getText().toString());
        assertEquals("13900001111", mobile.getText().toString());

        // A valid form saves the passenger and finishes, and the result intent is handed to main
        // by hand, which shows the name.
        passengers.findViewById(R.id.do_submit).performClick();
        waitFor("the saved passenger", passengers::isFinishing);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(passengers).getResultIntent());
        assertEquals("王五", ((TextView) main.findViewById(R.id.passenger_name_text)).getText().toString());

        // Cancelling returns a result that resets main's label to its default prompt.
        main.findViewById(R.id.passenger_box).performClick();
        asked = shadowOf(main).getNextStartedActivityForResult().intent;
        UserPassengerActivity cancelled = launch(UserPassengerActivity.class, asked);
        cancelled.findViewById(R.id.do_cancel).performClick();
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(cancelled).getResultIntent());
        assertEquals("选乘车人", ((TextView) main.findViewById(R.id.passenger_name_text)).getText().toString());
    }
}
