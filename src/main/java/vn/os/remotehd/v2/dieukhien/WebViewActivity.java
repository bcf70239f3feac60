/*
 * Hosts a full-screen WebView that loads a fixed portal page with JavaScript and cookies enabled
 * and shows load errors as short toasts. Cache and history are cleared before loading, and
 * file-URL pages are denied access to other files and origins while content-URI access stays
 * allowed. A helper can send a WebView's page to the system print service.
 */
package vn.os.remotehd.v2.dieukhien;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import vn.os.remotehd.v2.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView mWebview;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_web_view);
        rootView = findViewById(R.id.rootView);

        CookieManager.getInstance().setAcceptCookie(true);
        mWebview = (WebView) findViewById(R.id.web_view);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Clearing the cache and history before the first load means each opening of the screen
        // fetches the page fresh with no back history.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setBlockNetworkImage(false);

        mWebview.setWebViewClient(new WebViewClient() {
            // Before API 23 WebView calls this overload, which shows only the error description.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });

        mWebview.loadUrl("http://beta.pos-portal.example/");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars again on each return to the foreground, in sticky immersive mode.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds a print adapter from the WebView's content, names the job after the app, and hands it
     * to PrintManager with default attributes, which opens the system print dialog.
     */
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        String jobName = getString(R.string.app_name) + " Document";

        PrintAttributes printAttributes = new PrintAttributes.Builder().build();

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter,
                printAttributes);

    }

}
