/*
 * Checks, on a Robolectric screen 1200dp high, the package label that My services gives each of
 * four boxes of one user. The fake server gets a different package state per box, each box is
 * bound in turn from the home screen, and once the Me tab shows the packages the list's texts are
 * compared in order.
 */
package com.lansatra.simbox.subscription;

import android.app.Activity;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.box.BoxTestBase;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.UserServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubscriptionRulesTest extends BoxTestBase {

    /** Each box of the user with its state on "My services": not bought, forever, expired, bought and not activated. */
    @Test
    public void myServicesTellEachStateAndForeverExpiry() {
        String[] imeis = {"860000000000901", "860000000000902", "860000000000903", "860000000000904"};
        // For i from 0 to 3, each box gets its own SIM number, for example 460001234500910 for the
        // first.
        for (int i = 0; i < imeis.length; i++) box(imeis[i], "46000123450091" + i, "1390000091" + i);
        server.markPackageValid(imeis[1], "GOODS_YEAR", 4102416000000L);
        // The third box's month package ended a second ago, and the assertion below expects it to
        // read the same not-bought text as the first box.
        server.markPackageValid(imeis[2], "GOODS_MONTH", System.currentTimeMillis() - 1000);
        server.markPackageBought(imeis[3], "GOODS_MONTH");
        HomeActivity home = logIn("13800000901");
        for (String imei : imeis) {
            home.adapter.getFragments().get(0).getView().findViewById(R.id.tvEmptyDeviceTip2).performClick();
            Activity input = next(home);
            type(input, R.id.mEtBoxImei, imei);
            type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
            input.findViewById(R.id.mBtnDone).performClick();
            // The input screen finishing counts as the bind being done, so the next loop starts
            // from home again.
            waitFor("bound", input::isFinishing);
        }
        waitFor("the boxes", () -> DataTransfer.INSTANCE.getDevices().size() == 4);
        personalTab(home);
        String forever = home.getString(R.string.current_goods_valid_time, home.getString(R.string.forevoer));
        waitFor("the packages", () -> visibleTexts(home).contains(forever));
        home.findViewById(R.id.llMyService).performClick();
        UserServiceActivity services = next(home);
        waitFor("the boxes", () -> visibleTexts(services).contains("SimBox 0904"));
        List<String> texts = visibleTexts(services);
        // Texts above the first box name are dropped. The names follow the IMEI's last four
        // digits, so 860000000000901 gives SimBox 0901.
        texts = texts.subList(texts.indexOf("SimBox 0901"), texts.size());
        String notBought = home.getString(R.string.not_buy);
        assertEquals(Arrays.asList("SimBox 0901", notBought, "SimBox 0902", forever, "SimBox 0903", notBought,
                "SimBox 0904", home.getString(R.string.not_activated_goods)), texts);
    }
}
