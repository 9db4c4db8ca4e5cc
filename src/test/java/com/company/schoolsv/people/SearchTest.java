/*
 * Drives the search screen opened from Home's search button, against users, videos and posts made
 * on the test server. The search helper selects a tab and waits for the app's pending requests to
 * end. It then types a query and waits until that tab's list holds exactly one row showing the
 * query, and returns that list. Tabs are found by their fragment class in the order users, videos,
 * posts. The tests follow a user from the results, check that a new video search after loading
 * more starts over, and check that following from the list needs a login.
 */
package com.company.schoolsv.people;

import static com.company.schoolsv.people.People.count;
import static com.company.schoolsv.people.People.row;
import static com.company.schoolsv.people.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.SearchActivity;
import com.company.schoolsv.ui.fragment.home.search.SearchChildFragment;
import com.company.schoolsv.ui.fragment.home.search.SearchDynamicStateFragment;
import com.company.schoolsv.ui.fragment.home.search.SearchVideoFragment;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search users (follow one from the list), videos and posts, opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the tab, searches the text and waits until the tab's list shows just the one row with it. */
    private static RecyclerView search(SearchActivity search, int tab, String text) {
        ((TabLayout) search.findViewById(R.id.ty_search)).getTabAt(tab).select();
        // Lets the newly selected tab create its fragment and start its first load before the
        // requests are awaited.
        People.frames();
        // A reply still on its way (the tab's first page, a page loaded more) would land over this search's.
        People.settled();
        ((EditText) search.findViewById(R.id.search_edt_search)).setText(text);
        search.findViewById(R.id.tv_search).performClick();
        // The fragment is looked up only after the tab is selected, because its view exists once
        // the tab is shown.
        RecyclerView list = tab(search, tab).getView().findViewById(R.id.rcv);
        TestSupport.waitFor("the row of " + text, () -> {
            People.frames();
            // Exactly one row is required, since a count of 2 would mean rows left from an earlier
            // page or query; People.texts collects only visible text views, so the row must show
            // the query itself.
            return count(list) == 1 && People.texts(list).contains(text);
        });
        return list;
    }

    private static Fragment tab(SearchActivity search, int tab) {
        // The index maps a tab position to a fragment class: 0 users, 1 videos, 2 posts; any other
        // index throws ArrayIndexOutOfBoundsException.
        Class<?> type = new Class<?>[]{SearchChildFragment.class, SearchVideoFragment.class, SearchDynamicStateFragment.class}[tab];
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Reached when no attached fragment is of the tab's class.
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void findsAndFollowsAUserThenFindsVideosAndPosts() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        // star is registered on the server only; the app's logged-in user is me.
        JSONObject star = People.other("star" + n, "1");
        People.video(star, "video " + n);
        // The post is created by a direct call, checked with People.ok for code 200.
        People.ok(TestSupport.call("POST", "/app/dynamic", star.getString("token"), new JSONObject().put("content", "post " + n)));

        People.home().findViewById(R.id.tv_home_search).performClick();
        // Home is reached through HomeActivity.newIns, because the value People.home returned was
        // not kept.
        SearchActivity search = People.next(HomeActivity.newIns, SearchActivity.class);
        View row = row(search(search, 0, "star" + n), 0);
        row.findViewById(R.id.tv_user_guanzhu).performClick();
        // row is the view captured before the click, and the test expects that same view to show
        // the followed text.
        TestSupport.waitFor("followed", () -> text(row, R.id.tv_user_guanzhu).equals("已关注"));
        assertTrue(People.following(me).contains("star" + n));

        // Each call passes only if exactly that video, and then that post, is found in its own
        // tab.
        search(search, 1, "video " + n);
        search(search, 2, "post " + n);
    }

    @Test
    public void aNewVideoSearchAfterLoadingMoreStartsOnItsFirstPage() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        // Two videos by the same user, each matched by only one query.
        People.video(me, "apple " + n);
        People.video(me, "pear " + n);
        HomeActivity home = People.home();
        home.findViewById(R.id.tv_home_search).performClick();
        SearchActivity search = People.next(HomeActivity.newIns, SearchActivity.class);
        search(search, 1, "apple " + n);
        SearchVideoFragment fragment = (SearchVideoFragment) tab(search, 1);
        ((SmartRefreshLayout) fragment.getView().findViewById(R.id.video_refreshLayout)).autoLoadMore();
        TestSupport.waitFor("the second page", () -> {
            People.frames();
            // rl_pb gone means the load of that page has ended.
            return fragment.pageIndex == 2 && search.findViewById(R.id.rl_pb).getVisibility() == View.GONE;
        });
        // Asked from page 2 again, the new search would keep the old rows.
        search(search, 1, "pear " + n);
    }

    @Test
    public void followingFromTheListNeedsALogin() throws Exception {
        String n = People.fresh();
        // The user is registered on the server only and no one logs in to the app, so the follow
        // tap must open login.
        People.other("nobody" + n, "0");
        People.home().findViewById(R.id.tv_home_search).performClick();
        SearchActivity search = People.next(HomeActivity.newIns, SearchActivity.class);
        row(search(search, 0, "nobody" + n), 0).findViewById(R.id.tv_user_guanzhu).performClick();
        // Login is started from the search screen itself.
        People.next(search, LoginActivity.class);
    }
}
