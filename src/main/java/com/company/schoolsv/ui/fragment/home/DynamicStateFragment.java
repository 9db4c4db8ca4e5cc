/*
 * Builds the home dynamic-state screen: a ViewPager of two child fragments kept in step with a
 * two-tab TabLayout. The first tab is the fixed "热门" label. The second shows the stored school
 * name when the user is logged in, or "本校" when not. setView creates the tabs, the pager and the
 * tap handlers, and initTab gives each tab a custom view that shortens long labels and restyles
 * the tab on selection. Later, setTabValue relabels the second tab when a user-info event, a
 * school-selection event or a logout event arrives through EventBus. The tabs array keeps the full
 * labels in the same order as the tab positions.
 */
package com.company.schoolsv.ui.fragment.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.base.BaseFragment;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.event.LoginOutEventBus;
import com.company.schoolsv.bean.event.UserInfoEventBus;
import com.company.schoolsv.bean.event.school.CallDynamicStateSchoolEventBus;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.SchoolSearchActivity;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.company.schoolsv.ui.fragment.home.dynamicstate.DynamicStateDefaultFragment;
import com.company.schoolsv.ui.fragment.home.dynamicstate.DynamicStateSchoolFragment;
import com.company.schoolsv.utils.SPUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicStateFragment extends BaseFragment {

    View view;

    LinearLayout ll_public;

    ViewPager vp;

    List<Fragment> fragmentArray = new ArrayList<>();

    TabLayout ty_ds;

    /**
     * Full tab labels by position. Its length drives the loop in initTab, so it must match the
     * number of tabs added.
     */
    String[] tabs = new String[2];

    ImageView iv_select_school;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The base class's resetBar runs whenever the fragment is shown again after being hidden,
        // and also on every resume.
        if (!hidden) {
            resetBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dynamic_state, container, false);
        setView();
        // Registered once the tabs exist: a sticky event is delivered during register.
        EventBus.getDefault().register(this);
        return view;
    }

    private void setView() {
        iv_select_school = view.findViewById(R.id.iv_select_school);
        ll_public = view.findViewById(R.id.ll_public);
        ll_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish area and the school picker both send a logged-out user to
                // LoginActivity instead.
                if (BaseApplication.newIns.isLogin) {
                    HomeActivity.newIns.startDS();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        vp = view.findViewById(R.id.ds_vp);
        ty_ds = view.findViewById(R.id.ty_ds);
        // Each label is stored alongside its addTab call, so index i in tabs matches getTabAt(i).
        tabs[0] = "热门";
        ty_ds.addTab(ty_ds.newTab().setText("热门"));

        if (BaseApplication.newIns.isLogin) {
            // Falls back to an empty label when no school name has been stored.
            String schoolName = SPUtil.getString(getActivity(), "schoolName", "");
            tabs[1] = schoolName;
            ty_ds.addTab(ty_ds.newTab().setText(schoolName));
        } else {
            tabs[1] = "本校";
            ty_ds.addTab(ty_ds.newTab().setText("本校"));
        }


        // The order must match the tabs: position 0 is DynamicStateDefaultFragment and position 1
        // is DynamicStateSchoolFragment.
        fragmentArray.add(new DynamicStateDefaultFragment());
        fragmentArray.add(new DynamicStateSchoolFragment());

        vp.setAdapter(new BaseMainAdapter(getActivity().getSupportFragmentManager(), fragmentArray));
        vp.setCurrentItem(0);
        // Runs after both tabs exist, because it calls getTabAt for every entry in tabs and
        // installs the custom views the listeners later read.
        initTab();

        // Pager swipes select the matching tab, and the listener below moves the pager when a tab
        // is tapped, keeping the two in sync both ways.
        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(ty_ds));
        ty_ds.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tab 0 is already selected as the first tab added, so this select reports a reselection
        // rather than a new selection.
        ty_ds.getTabAt(0).select();

        iv_select_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.newIns.isLogin) {
                    // The constant sent as the "type" extra goes with the request, and onEvent
                    // relabels tab 1 when a CallDynamicStateSchoolEventBus arrives.
                    startActivity(new Intent(getActivity(), SchoolSearchActivity.class).putExtra("type", BaseStatusData.CALL_SCHOOL_SELECT_DYNAMICSTATE));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
    }

    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab itemTab = ty_ds.getTabAt(i);
            itemTab.setCustomView(R.layout.tab_default_item);
            TextView customText = itemTab.getCustomView().findViewById(R.id.tab_item_text);
            String tabText = tabs[i];
            // Example: a six-character name shows its first four characters plus "...", while a
            // name of exactly four characters is shown whole.
            if (tabText.length() > 4) {
                customText.setText(tabText.substring(0, 4) + "...");
            } else {
                customText.setText(tabText);
            }
            // No onTabSelected fires for the initially selected tab, so its bold black style at
            // size 17 and the down_us icon are set here by hand.
            if (i == 0) {
                customText.setTextColor(getActivity().getResources().getColor(R.color.black));
                customText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                customText.setTextSize(17);
                iv_select_school.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_us));
            }
        }
        // A second selection listener that handles only the look of the tabs. The selected tab
        // becomes black, bold and 17; the unselected one goes back to text_default, normal and 16.
        // The icon is down_us on tab 0 and down_s on tab 1.
        ty_ds.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getCustomView is non-null here, because initTab gave every tab a custom view
                // before adding this listener.
                TextView customText = tab.getCustomView().findViewById(R.id.tab_item_text);
                customText.setTextColor(getActivity().getResources().getColor(R.color.black));
                customText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                customText.setTextSize(17);
                if (tab.getPosition() == 0) {
                    iv_select_school.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_us));
                } else {
                    iv_select_school.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_s));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView customText = tab.getCustomView().findViewById(R.id.tab_item_text);
                customText.setTextColor(getActivity().getResources().getColor(R.color.text_default));
                customText.setTypeface(Typeface.DEFAULT);
                customText.setTextSize(16);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Changes only the stored label and the visible text, using the same four-character cut as
     * initTab, so the tab keeps its current selection style. It needs initTab to have run first.
     */
    public void setTabValue(String schoolName) {
        tabs[1] = schoolName;
        TabLayout.Tab itemTab = ty_ds.getTabAt(1);
        TextView customText = itemTab.getCustomView().findViewById(R.id.tab_item_text);
        if (schoolName.length() > 4) {
            customText.setText(schoolName.substring(0, 4) + "...");
        } else {
            customText.setText(schoolName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Object parameter receives every posted type, and unmatched types are ignored. Being
     * sticky, it also receives the last of each type posted before this view existed, and MAIN
     * mode allows the direct view updates.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof UserInfoEventBus) {
            setTabValue(((UserInfoEventBus) event).getMyUserBean().getSchoolName());
        } else if (event instanceof CallDynamicStateSchoolEventBus) {
            CallDynamicStateSchoolEventBus eventBus = (CallDynamicStateSchoolEventBus) event;
            setTabValue(eventBus.getRowsBean().getName());
        } else if (event instanceof LoginOutEventBus) {
            // After logout the tab goes back to the same "本校" label used for a logged-out start.
            setTabValue("本校");
        }
    }
}
