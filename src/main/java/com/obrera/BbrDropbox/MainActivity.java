/*
 * Hosts the four tab pages and passes bulk download commands from the event bus to the bound
 * DownloadService. onCreate binds the service and registers on the bus before the pages are built,
 * and onDestroy releases both. Commands that arrive before the binder connects, or after it
 * disconnects, are dropped and not queued.
 */
package com.obrera.BbrDropbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.adapter.TabAdapter;
import com.obrera.BbrDropbox.module.CloudFragment;
import com.obrera.BbrDropbox.module.CsFragment;
import com.obrera.BbrDropbox.module.HomeFragment;
import com.obrera.BbrDropbox.module.MyFragment;
import com.obrera.BbrDropbox.service.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面：本地、网盘、传输、我的 四个页面；转存链接的 fileid / sharekey 由 Utils.saveToUpdate 从 intent 读取
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Non-null only while the service is connected. It is null before the first onServiceConnected
     * and after a disconnect, so every use must check it first.
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works for a binder that comes from the same process, which here is
            // DownloadService's own DownloadBinder.
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later and
        // asynchronously, in mDownloadConnection.
        bindService(new Intent(this, DownloadService.class), mDownloadConnection, Context.BIND_AUTO_CREATE);
        // Needs the @Subscribe method below. It must be balanced by the unregister in onDestroy,
        // or the bus keeps a reference to this activity.
        EventBus.getDefault().register(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(CloudFragment.newInstance());
        fragments.add(CsFragment.newInstance());
        fragments.add(MyFragment.newInstance(this));
        // Titles pair with fragments by index, so both lists must keep the same order and length.
        List<String> titles = new ArrayList<>(Arrays.asList("本地", "网盘", "传输", "我的"));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), fragments, titles));
        // With four pages the limit is 3, so every page stays created while swiping and is not
        // rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * Runs on the posting thread, which is EventBus's default mode. Unknown type strings fall
     * through the switch and do nothing.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        if (mDownloadBinder == null || event.getType() == null) {
            return;
        }
        switch (event.getType()) {
            case "pauseAll":
                mDownloadBinder.pauseAll();
                break;
            case "deleteAllTask":
                mDownloadBinder.deleteAllTask();
                break;
            case "resumeAll":
                mDownloadBinder.resuAll();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both registrations made in onCreate before handing off to super.onDestroy.
        EventBus.getDefault().unregister(this);
        unbindService(mDownloadConnection);
        super.onDestroy();
    }
}
