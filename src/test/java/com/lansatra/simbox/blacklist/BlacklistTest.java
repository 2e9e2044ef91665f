package com.lansatra.simbox.blacklist;

import android.app.Activity;
import android.app.Dialog;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.BlacklistManageActivity;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends AppTestBase {

    /** The blacklist screen as the user opens it: the personal tab, settings, blacklist. */
    static BlacklistManageActivity openBlacklist(String phone) {
        HomeActivity home = logIn(phone);
        home.findViewById(R.id.personal).performClick();
        idle();
        home.mToolBar.findViewById(R.id.rightImageTwo).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.llBlackList).performClick();
        return next(settings);
    }

    @Test
    public void listComesFromTheServerAndANumberTypedIsAdded() {
        server.addUser("86", "13800000301", MD5Util.MD5(PASSWORD));
        server.addBlacklisted("86", "13800000301", "13500000001");
        BlacklistManageActivity manage = openBlacklist("13800000301");
        waitFor("the server's list", () -> visibleTexts(manage).contains("13500000001"));

        manage.findViewById(R.id.mTvBlacklistAdd).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tvInputNumManual).performClick();
        Activity add = next(manage);
        type(add, R.id.etBlackNumber, "135 0000 0002");
        add.findViewById(R.id.btnBlackSave).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals("13500000002", server.received("/tss/tsmanager/app/blackList/save").get(0)
                .getJSONArray("blacklistGroup").getJSONObject(0).getString("blacklistNumber"));
        resume(manage);
        waitFor("the new number", () -> visibleTexts(manage).contains("13500000002"));
        System.out.println("Blacklist: " + visibleTexts(manage));
    }
}
