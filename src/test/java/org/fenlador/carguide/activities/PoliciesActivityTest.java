package org.fenlador.carguide.activities;

import android.webkit.WebView;
import android.widget.TextView;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.NavigationMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoliciesActivityTest {

    @Test
    public void theMenuOpensThePrivacyPolicyAndTheLicenceAgreementPages() {
        HomeActivity home = JobTestSupport.startApp();

        PoliciesActivity privacy = JobTestSupport.openFromMenu(home, NavigationMenu.ITEM_PRIVACY_POLICY,
                PrivacyPolicyActivity.class);
        assertPage(privacy, "Privacy Policy", "http://localhost:47380/legal/privacy-policy");
        // a mail link goes to the mail app as it is
        WebView page = (WebView) privacy.findViewById(R.id.web_content_view);
        // The WebView client is called directly, as a tapped link would call it. The check is the
        // started activity, not the return value.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:privacy@example.com");
        assertEquals("mailto:privacy@example.com", shadowOf(privacy).getNextStartedActivity().getDataString());

        PoliciesActivity eula = JobTestSupport.openFromMenu(home, NavigationMenu.ITEM_EULA, EULAActivity.class);
        assertPage(eula, "License Agreement", "http://localhost:47380/legal/eula");
    }

    private static void assertPage(PoliciesActivity page, String title, String url) {
        // The title is read from the action bar's custom view, not from the standard action bar
        // title.
        assertEquals(title, ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.abar_title))
                .getText().toString());
        // Robolectric's WebView renders nothing, so this checks the last URL handed to it.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_content_view)).getLastLoadedUrl());
    }
}
