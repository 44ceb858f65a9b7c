package com.jalvero.mobileapproval.fragment;

/**
 * WebViewFragment for the single-sign-on addresses the server hands out (e-learning, travel,
 * calendar and start-key pages). The tile's startKey goes along, so those pages keep their
 * fixed title.
 */
public class WebViewSSOFragment extends WebViewFragment {

    public WebViewSSOFragment() {
    }

    public void setData(String title, String url, String startKey, String preview) {
        setData(title, url, false, WEBVIEW_TYPE, startKey, preview);
    }

    public void setViewRefresh(final ViewOnRefresh viewRefresh) {
        setViewRefresh(new WebViewFragment.ViewOnRefresh() {
            @Override
            public void onRefresh(int index) {
                viewRefresh.onRefresh(index);
            }
        });
    }

    public interface ViewOnRefresh {
        void onRefresh(int index);
    }
}
