/*
 * Walks from a logged-in home through settings to About us, the user agreement, the help center,
 * feedback and the customer service chat. Each screen is checked by the next activity started and
 * by the views it shows. The agreement test reads the page the app saved in its files directory.
 * The feedback test checks both the fbContext field of the feedback request and the zip of logs
 * uploaded after it. Helpers such as openSettings, next, visibleTexts, type and last come from the
 * base classes.
 */
package com.lansatra.simbox.settings;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.account.AccountTestBase;
import com.lansatra.simbox.view.activity.AboutUsActivity;
import com.lansatra.simbox.view.activity.FeedbackActivity;
import com.lansatra.simbox.view.activity.HelpDetailActivity;
import com.lansatra.simbox.view.activity.UserProtocolActivity;
import com.ixvonia.sdk.kefu.ui.CSChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About us and the user agreement, the help center, feedback and the customer service chat. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AccountTestBase {

    @Test
    public void aboutUsShowsTheVersionAndTheAgreementTheServerHolds() throws Exception {
        Activity settings = openSettings(logIn("13800000701"));
        settings.findViewById(R.id.llAboutUs).performClick();
        Activity about = next(settings);
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(visibleTexts(about).stream().anyMatch(text -> text.endsWith(" V1.0.03")));
        about.findViewById(R.id.tvUserAgreement).performClick();
        Activity agreement = next(about);
        assertTrue(agreement instanceof UserProtocolActivity);
        // The agreement screen first shows its error layout; the web view is shown only after the
        // request button is clicked.
        assertTrue(agreement.findViewById(R.id.layoutError).isShown());

        agreement.findViewById(R.id.request).performClick();
        WebView page = agreement.findViewById(R.id.mWebView);
        waitFor("the agreement", page::isShown);
        File policy = new File(agreement.getFilesDir(), "us_policy.html");
        // The web view must have loaded the copy saved as us_policy.html in the files directory,
        // and that file must hold the English terms.
        assertEquals("file://" + policy.getPath(), shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(policy.toPath()), StandardCharsets.UTF_8).contains("Terms of use of the SIM box service (en-US)"));
    }

    @Test
    public void helpCenterOpensTheAnswerAsked() {
        Activity settings = openSettings(logIn("13800000702"));
        settings.findViewById(R.id.llHelper).performClick();
        Activity help = next(settings);
        help.findViewById(R.id.layoutNoVoicel).performClick();
        Activity answer = next(help);
        assertTrue(answer instanceof HelpDetailActivity);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.layoutNoVoiceDetail).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.layoutPoorVoiceQualityDetail).getVisibility());
    }

    @Test
    public void feedbackGoesToTheServerWithTheLogs() throws IOException {
        Activity settings = openSettings(logIn("13800000703"));
        settings.findViewById(R.id.llFeedback).performClick();
        Activity feedback = next(settings);
        assertTrue(feedback instanceof FeedbackActivity);
        feedback.findViewById(R.id.btConfirm).performClick();
        // An empty description is refused with a toast, and the screen stays open.
        assertEquals(feedback.getString(R.string.description_problem_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The number of log uploads is taken before the valid submit, so the upload at index logs
        // is the one this submit caused, even when earlier tests uploaded logs.
        int logs = server.uploads("/tss/tsmanager/fs/ext").size();
        type(feedback, R.id.etContent, "Calls drop after a minute");
        feedback.findViewById(R.id.btConfirm).performClick();
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        // The typed text is sent as the fbContext field of the newest addFeedbackInfo request.
        assertEquals("Calls drop after a minute", last("/bss/dsds/noauth/addFeedbackInfo").getString("fbContext"));
        waitFor("the logs", () -> server.uploads("/tss/tsmanager/fs/ext").size() > logs);
        StandInServer.Upload upload = server.uploads("/tss/tsmanager/fs/ext").get(logs);
        assertTrue(upload.fileName, upload.fileName.endsWith(".zip"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.bytes))) {
            // Collects every entry name from the uploaded zip bytes; the assertion below needs at
            // least one name that starts with 20 and ends in .log.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.matches("20.*\\.log")));
    }

    @Test
    public void theOnlineCustomerServiceChatOpensFromFeedback() {
        Activity settings = openSettings(logIn("13800000704"));
        settings.findViewById(R.id.llFeedback).performClick();
        Activity feedback = next(settings);
        feedback.findViewById(R.id.rightImageTwo).performClick();
        // The chat does not start at once on the click, so the test polls until an activity has
        // been started before taking it with next.
        waitFor("the chat", () -> shadowOf(feedback).peekNextStartedActivity() != null);
        Activity chat = next(feedback);
        assertTrue(chat instanceof CSChatActivity);
        assertEquals(chat.getString(R.string.the_online_customer_service), chat.getTitle().toString());
    }
}
