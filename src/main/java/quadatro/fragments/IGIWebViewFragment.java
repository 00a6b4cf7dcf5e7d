package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igotitinc.igilibraryv2.R;

/**
 * Shows the "url" argument in a web view, titled with the "title" argument.
 */
public class IGIWebViewFragment extends IGIBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_igi_web_view, container, false);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        title = getArguments().getString("title");
        setActionBarTitle(title);
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
