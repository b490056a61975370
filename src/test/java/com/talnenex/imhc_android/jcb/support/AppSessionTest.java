/*
 * Checks AppSession's mapping from region name to API URL, its walk through the regions and its
 * stored list of logged-in accounts, reading each result back from PreferencesStore.
 */
package com.talnenex.imhc_android.jcb.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    private static String selected() {
        return PreferencesStore.getString("last_selected_api_url");
    }

    @Test
    public void regionNamesPickTheirApiUrl() {
        // Region names match in any case. Asia and Middle East share URL index 4, and an unknown
        // name falls back to index 0.
        String[][] cases = {
                {"Europe", "0"}, {"PACIFIC", "1"}, {"africa", "2"}, {"Americas", "3"},
                {"asia", "4"}, {"Middle East", "4"}, {"atlantis", "0"}};
        for (String[] c : cases) {
            AppSession.selectApiUrl(c[0]);
            assertEquals(c[0], AppSession.apiUrls.get(Integer.parseInt(c[1])), selected());
        }
    }

    @Test
    public void nextRegionWalksSixRegionsThenStops() throws Exception {
        // The private static start index is set to 1 through reflection, so the walk starts from a
        // known point. Six steps then give URLs 0, 4, 4, 2, 3 and 1, each returning true.
        Field index = AppSession.class.getDeclaredField("apiRegionIndex");
        index.setAccessible(true);
        index.setInt(null, 1);
        int[] expected = {0, 4, 4, 2, 3, 1};
        for (int url : expected) {
            assertTrue(AppSession.selectNextRegion());
            assertEquals(AppSession.apiUrls.get(url), selected());
        }
        // After Africa is selected, the next step returns false and leaves the URL as it was.
        AppSession.selectApiUrl("africa");
        assertFalse(AppSession.selectNextRegion());
        assertEquals("the url is left as it was", AppSession.apiUrls.get(2), selected());
    }

    @Test
    public void loggedAccountsKeepTheFirstPasswordSortedByEmail() {
        // A repeated email keeps its first password. Accounts are stored as email|password entries
        // sorted by email and joined with semicolons, and an empty password is kept as an empty
        // string.
        AppSession.addLoggedAccount("zed@example.com", "one");
        AppSession.addLoggedAccount("amy@example.com", "two");
        AppSession.addLoggedAccount("zed@example.com", "three");

        assertEquals("amy@example.com|two;zed@example.com|one",
                PreferencesStore.getString("last_logged_accounts"));
        TreeMap<String, String> accounts = AppSession.getLoggedAccounts();
        assertEquals(2, accounts.size());
        assertEquals("one", accounts.get("zed@example.com"));

        AppSession.addLoggedAccount("eve@example.com", "");
        assertEquals("", AppSession.getLoggedAccounts().get("eve@example.com"));
    }
}
