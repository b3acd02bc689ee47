/*
 * Shows a row of tabs over a pager of DetailFragment pages, built from a tab list fetched from the
 * server. onCreateView finds the views and starts the request. On a reply, handleResult drops the
 * first tab and setTabs builds the pages and their titles. When a page is selected, setListener
 * has it check its own data, so a page's content is only requested once the page is shown. The
 * fragments list belongs to this fragment, not its view, so pages are only created for tab
 * positions past its current size.
 */
package net.briveria.fairytales.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.listener.ResponseOnNextListener;
import com.lorrano.httpmodule.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;

import net.briveria.fairytales.R;
import net.briveria.fairytales.entity.TabItem;
import net.briveria.fairytales.entity.TabItemList;
import net.briveria.fairytales.fragment.Tabs.TabsApi;
import net.briveria.fairytales.fragment.Tabs.TabsRequest;
import net.briveria.fairytales.tools.HttpConst;

public class AiTingFragment extends BaseFragment implements HttpConst{

    private TabLayout tabLayoutTitle;
    private ViewPager viewPager;
    private FmPagerAdapter pagerAdapter;
    /**
     * Index i holds the page for pager position i, which onPageSelected relies on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aiting,container,false);
        initView(v);
        requestTabs();
        return v;
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected page is asked to check its data only when it is a DetailFragment;
                // other pages are left alone.
                Fragment frag = fragments.get(i);
                if (frag instanceof DetailFragment)
                    ((DetailFragment) frag).checkRequestData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initView(View v){
        tabLayoutTitle = v.findViewById(R.id.tablayout);
        viewPager = v.findViewById(R.id.viewpager);
        // With a limit of 4, selecting page 5 keeps pages 1 through 9 alive, up to nine at once.
        viewPager.setOffscreenPageLimit(4);//左右各保留4页，避免fragment被销毁重建
    }

    private void setTabs(List<TabItem> titles){

        // A single-colour list makes selected and unselected tab text the same black.
        tabLayoutTitle.setTabTextColors(ColorStateList.valueOf(Color.BLACK));

        // Blank tabs are added first, and their titles are set after the adapter is attached.
        // Pages made for an earlier view are kept, as the pager finds them again by position.
        for (int i=fragments.size();i<titles.size();i++){
            DetailFragment detailFragment = new DetailFragment();
            detailFragment.setTabInfo(titles.get(i));
            fragments.add(detailFragment);
            tabLayoutTitle.addTab(tabLayoutTitle.newTab());

        }

        tabLayoutTitle.setupWithViewPager(viewPager,false);//tab标题在下面手动设置
        pagerAdapter = new FmPagerAdapter(fragments,getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < titles.size(); i++) {
            // Sets each tab's text from the TabItem name, which assumes the layout has at least as
            // many tabs as there are titles.
            tabLayoutTitle.getTabAt(i).setText(titles.get(i).getName());
        }

    }

    private void requestTabs(){
        TabsRequest request = new TabsRequest();
        request.a=SONGTAB;
        request.c=SONG;
        // The host activity must be an RxAppCompatActivity, or this cast throws
        // ClassCastException.
        TabsApi api = new TabsApi((RxAppCompatActivity)getActivity(),0,request);
        HttpManager.getInstance().getHttpResult(api, new ResponseOnNextListener<TabItemList>() {
            @Override
            public void onNext(TabItemList o, int requestId) {
                // handleResult edits the list from the response in place before it reaches
                // setTabs.
                setTabs(handleResult(o.getData()));
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the tab bar and pager stay empty.
                Log.d(TAG, "onError: ");
            }
        });
    }

    /**
     * 去掉服务器返回的第一个tab
     * @param list 从服务器中拿到的数据
     * @return 处理后的数据
     */
    private List<TabItem> handleResult(List<TabItem> list){
        // Example: a reply of [A, B, C] becomes [B, C]; an empty list is returned unchanged
        // instead of failing on remove(0).
        if (!list.isEmpty()) {
            list.remove(0);
        }
        return list;
    }

}
