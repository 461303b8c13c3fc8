/*
 * Builds a two-page tab screen: onCreateView inflates the layout, pairs the titles in mTitle with
 * a ScDownFragment and a ScUpFragment child, and gives both lists to a TabAdapter set on the
 * ViewPager. It then binds the TabLayout to that pager so tabs and swipes stay in step. Titles and
 * fragments are added in matching order, so index 0 of each belongs together. Each view creation
 * also calls Utils.saveToUpdate with the view's context.
 */
package com.obrera.BbrDropbox.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.adapter.TabAdapter;
import com.obrera.BbrDropbox.cs.ScDownFragment;
import com.obrera.BbrDropbox.cs.ScUpFragment;
import com.obrera.BbrDropbox.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsFragment extends Fragment {

    ViewPager page;
    TabLayout tabLayout;

    private View mView = null;

    /**
     * Index 0 labels the first page and index 1 the second; a title added here without a matching
     * fragment in onCreateView puts the two lists out of step.
     */
    private String[] mTitle = {"下载", "上传"};
    private List<String> mTitleList;
    private List<Fragment> mFragments;
    private TabAdapter mAdapter;

    public static CsFragment newInstance() {
        CsFragment fragment = new CsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("isVisibleToUser" + "--2");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout's params are not resolved against container;
        // the framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_cs, null);
        page = mView.findViewById(R.id.page);
        tabLayout = mView.findViewById(R.id.tabLayout);

        mTitleList = new ArrayList<>();
        mFragments = new ArrayList<>();
        mTitleList.addAll(Arrays.asList(mTitle));
        mFragments.add(new ScDownFragment());
        mFragments.add(new ScUpFragment());

        // The child fragment manager makes the two pages children of this fragment, so they follow
        // its lifecycle rather than the activity's.
        mAdapter = new TabAdapter(getChildFragmentManager(), mFragments, mTitleList);
        page.setAdapter(mAdapter);
        // With two titles the limit is 2 - 1 = 1, which keeps the other page alive so switching
        // tabs does not rebuild its view.
        page.setOffscreenPageLimit(mTitleList.size() - 1);
        tabLayout.setupWithViewPager(page);

        //缓存view的判断
        ViewGroup parent = (ViewGroup) mView.getParent();

        Utils.saveToUpdate(mView.getContext());

        // Detaching mView from any earlier parent avoids the framework's error for adding a view
        // that already has a parent.
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }


}
