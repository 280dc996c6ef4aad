/*
 * Shows a bundled local HTML page in a WebView and gives its scripts a bridge named "callback"
 * that can close the activity or read records stored one JSON object per line in the app's private
 * "myfile" directory. One bridge method returns every record of jilu.txt in reverse order, and the
 * other returns the array stored under a given key in xiangqing.txt. The WebView state is saved
 * with the activity and restored on re-creation instead of reloading the page.
 */
package com.quaretec.susuan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class lishiActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_lishi );

        WebView webview = findViewById( R.id.webviewlx );

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled( true );
        webSettings.setDomStorageEnabled( true );
        webSettings.setDatabaseEnabled( true );
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        //提高WebView性能
        webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
        // Places the WebView database under the app's data directory, next to its files directory
        // rather than inside it.
        String dir = this.getFilesDir().getParentFile().getPath()+"/databases";
        webSettings.setDatabasePath( dir );

        // Page scripts reach this object as callback; only methods marked with JavascriptInterface
        // are visible to them.
        webview.addJavascriptInterface( new Object() {
            @android.webkit.JavascriptInterface
            public void jsFinish() {
                finish();//这里直接实现的该方法，供页面的js主动调用
            }
            @JavascriptInterface
            public String GetLianxi(int state,int zqgs) {
                JSONArray lianxi = new JSONArray();
                JSONArray lianxiout = new JSONArray();
                JSONObject lianxiobject = new JSONObject();

                // A missing file or an unparseable line ends reading, and "[]" is returned because
                // the output is only filled after the whole file is parsed.
                try {
                    File lianxifile;
                    File dir = getDir("myfile",MODE_PRIVATE);
                    lianxifile = new File(dir, "jilu.txt");

                    BufferedReader in = new BufferedReader(new FileReader(lianxifile));
                    String line;
                    try {
                        while ((line = in.readLine()) != null){
                            lianxiobject = new JSONObject(line);
                            lianxi.put(lianxiobject);
                        }
                    } finally {
                        in.close();
                    }

                    // Reverses file order, so lines A, B, C come back as [C, B, A].
                    for(int i=lianxi.length()-1;i>=0;i--){
                        lianxiout.put(lianxi.get(i));
                    }
                }catch (Exception e) {
                }
                return lianxiout.toString();
            }

            @JavascriptInterface
            public String GetLianxidetail(String lx_rq) {
                JSONArray lianxi = new JSONArray();
                JSONObject lianxiobject = new JSONObject();

                try {
                    File lianxifile;
                    File dir = getDir("myfile",MODE_PRIVATE);
                    lianxifile = new File(dir, "xiangqing.txt");

                    BufferedReader in = new BufferedReader(new FileReader(lianxifile));
                    String line;
                    try {
                        while ((line = in.readLine()) != null){
                            lianxiobject = new JSONObject(line);
                            // The first line holding the key lx_rq wins; with no match or on any
                            // error the result is "[]".
                            if(lianxiobject.has(lx_rq)){
                                lianxi = lianxiobject.getJSONArray(lx_rq);
                                break;
                            }
                        }
                    } finally {
                        in.close();
                    }
                }catch (Exception e) {
                }
                return lianxi.toString();
            }

        },"callback" );

        // A saved state brings the page back as it was instead of loading lishi.html again.
        if (savedInstanceState != null) {

            webview.restoreState(savedInstanceState);

        } else {

            webview.loadUrl("file:///android_asset/lishi.html" );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        ((WebView) findViewById( R.id.webviewlx )).saveState( outState );
    }

    @Override
    public void onClick(View view) {
        // No cases are handled, so clicks do nothing.
        switch (view.getId()){

        }
    }
}
