/*
 * Runs under Robolectric with only its default application context. It checks that AccountManager
 * then finds no account and returns false from both isUsable and isRelation.
 */
package cn.dorvemex.ebag.lib.userInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void withoutTheSchoolbagAppThereIsNoAccount() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AccountManager.getEbagAccount(context));
        assertFalse(AccountManager.isUsable(context));
        assertFalse(AccountManager.isRelation(context));
    }
}
