/*
 * Checks that an intent built by initIntent opens BaseWebViewActivity with the given URL loaded in
 * its WebView and the given title shown.
 */
package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrevia.renrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {
    @Test
    public void opensThePageGivenToInitIntent() {
        String url = "http://127.0.0.1:8080/terms.html";
        Intent intent = BaseWebViewActivity.initIntent(RuntimeEnvironment.getApplication(), "Terms", url);
        // setup() runs create, start and resume, so the activity has read the intent by the time
        // the views are checked.
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view_detail);
        // Robolectric's WebView shadow records the last URL passed to loadUrl without fetching
        // anything.
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
