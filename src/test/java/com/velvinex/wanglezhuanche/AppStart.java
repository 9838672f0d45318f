/*
 * Runs the app's start path once and prints it: the launcher activity is launched, the intent it
 * starts is taken from Robolectric's record of started activities and used to launch MainActivity,
 * and the main screen's visible view tree is written to standard output as an indented outline.
 */
package com.velvinex.wanglezhuanche;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvinex.wanglezhuanche.ui.MainActivity;
import com.velvinex.wanglezhuanche.ui.SplashAcitvity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, launches the launcher activity as the
 * system would (the Application first), follows it into MainActivity and prints what it shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + backend.base());
        SplashAcitvity splash = launch(SplashAcitvity.class);
        // Pops the intent the launcher asked to start; it is null if the launcher started nothing,
        // and the next line would then throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher " + splash.getLocalClassName() + " started " + next.getComponent().getShortClassName());
        MainActivity main = launch(MainActivity.class, next);
        // An always-true condition still idles the main looper once, so work posted during start
        // runs before the screen is printed.
        waitFor("the main screen's first answers", () -> true);
        System.out.println("main screen, title: " + main.getSupportActionBar().getTitle());
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report View.NO_ID, which is -1, so only positive ids are looked up
        // by resource name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
        String enabled = view instanceof Button && !view.isEnabled() ? " (disabled)" : "";
        // Views with neither id nor text are not printed, but their children are still walked one
        // level deeper; invisible views end the walk for their whole subtree.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + enabled);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
