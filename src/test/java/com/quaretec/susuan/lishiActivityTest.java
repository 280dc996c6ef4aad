/*
 * Plays two rounds of addition, then opens the history screen from the menu and checks the web
 * page it loads and the object exposed to that page as "callback". The object is reached by
 * reflection: GetLianxi lists rounds newest first, GetLianxidetail gives one round's ten questions
 * by its ext1 key, and jsFinish closes the screen.
 */
package com.quaretec.susuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class lishiActivityTest {

    @Test
    public void historyListsRoundsNewestFirst() throws Exception {
        Lianxi3Activity practice = Lianxi3ActivityTest.open(R.id.tvjia);
        List<String> first = new ArrayList<>();
        Lianxi3ActivityTest.playRound(practice, first);
        // Starts a second round on the same screen; its tenth tap ends it, so two round records
        // are saved.
        Lianxi3ActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        // Puts time between the two rounds, so the ext1 values compared below can differ.
        Thread.sleep(2);
        List<String> second = new ArrayList<>();
        Lianxi3ActivityTest.playRound(practice, second);

        ActivityController<lishiActivity> controller = Robolectric.buildActivity(lishiActivity.class,
                MainActivityTest.tap(MainActivityTest.launch(), R.id.iv_yun)).setup();
        WebView webview = controller.get().findViewById(R.id.webviewlx);
        assertEquals("file:///android_asset/lishi.html", shadowOf(webview).getLastLoadedUrl());
        // Throws if lishi.html is not among the app's assets.
        controller.get().getAssets().open("lishi.html").close();

        // Marks the page as loaded, so the recreated screen can be checked for bringing the same
        // page back.
        shadowOf(webview).pushEntryToHistory("file:///android_asset/lishi.html"); // the page has loaded
        // turned: the new screen brings the page back, with its callback
        lishiActivity lishi = controller.recreate().get();
        webview = lishi.findViewById(R.id.webviewlx);
        assertEquals("file:///android_asset/lishi.html", webview.getUrl());

        Object callback = shadowOf(webview).getJavascriptInterface("callback");
        // Reflection reaches the methods the page calls; the result is a JSON array text of round
        // records.
        JSONArray rounds = new JSONArray((String) callback.getClass().getMethod("GetLianxi", int.class, int.class)
                .invoke(callback, 0, 0));
        assertEquals(2, rounds.length());
        String ext1 = rounds.getJSONObject(1).getString("ext1");
        // The larger ext1 comes first, so the newest round is at index 0 and the first round
        // played is at index 1.
        assertTrue(rounds.getJSONObject(0).getString("ext1").compareTo(ext1) > 0);

        JSONArray detail = new JSONArray((String) callback.getClass().getMethod("GetLianxidetail", String.class)
                .invoke(callback, ext1));
        assertEquals(10, detail.length());
        // The older round's details begin with the first question played in it.
        assertEquals(first.get(0), detail.getJSONObject(0).getString("timu"));
        // A key that matches no round gives an empty array.
        assertEquals("[]", callback.getClass().getMethod("GetLianxidetail", String.class).invoke(callback, "0"));

        callback.getClass().getMethod("jsFinish").invoke(callback);
        assertTrue(lishi.isFinishing());
    }
}
