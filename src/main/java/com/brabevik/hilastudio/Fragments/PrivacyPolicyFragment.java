/*
 * Shows a remote privacy policy page in a WebView with JavaScript enabled, including opening
 * windows without a user gesture, and with zooming turned on.
 */
package com.brabevik.hilastudio.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brabevik.hilastudio.R;

public class PrivacyPolicyFragment  extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        WebView webview = view.findViewById(R.id.policy_web_view);
        // Built-in zoom turns on pinch gestures, and the next line hides the on-screen zoom
        // buttons, so zooming works by gesture only.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("https://app.termly.io/document/privacy-policy/PRIVACY_POLICY_DOCUMENT_ID");
        return view;
    }
}
