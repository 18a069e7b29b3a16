package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.SollaNix.FlirtChat.Match.Singles.Adapter.MainActivityViewPagerAdapter;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;

import java.net.URISyntaxException;

/**
 * Main screen: the four tabs, the search box that filters the tab on screen, settings, and the
 * socket connection for as long as it lives. Constant builds one with a plain constructor call,
 * so nothing here may touch Android state before onCreate.
 */
public class MainActivity extends AppCompatActivity {

    /** Filters the list of the tab on screen; each tab sets its own when it becomes visible. */
    public interface mainSearchView {
        void onSearch(String query);
    }

    /**
     * Static, so every MainActivity shares one listener, and it keeps the last one a tab set until
     * another tab replaces it.
     */
    private static mainSearchView searchListener;
    EditText main_search;
    ImageView setting_click;
    TabLayout tabLayout;
    ViewPager viewPager;
    MainActivityViewPagerAdapter adapter;
    boolean socketStarted;

    public static void setMainSearchViewListener(mainSearchView listener) {
        searchListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent carrying EXIT closes the screen before any view exists. finish() inside
        // onCreate goes straight to onDestroy, and socketStarted is still false there, so the
        // socket is left alone.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        main_search = findViewById(R.id.main_search);
        setting_click = findViewById(R.id.setting_click);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        adapter = new MainActivityViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Every tab stays alive: their setUserVisibleHint uses what their onCreateView made.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Titles go to the tabs by position and must follow the adapter's page order. getTabAt
        // returns null if the adapter has fewer than four pages.
        String[] titles = {"Members", "Posts", "Chats", "Requests"};
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        main_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole current text. Typing before any tab has
                // registered is dropped.
                if (searchListener != null) {
                    searchListener.onSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setting_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // socketStarted becomes true only if socketConnect did not throw, so onDestroy disconnects
        // only a socket this screen started.
        try {
            Connection.getInstance().socketConnect(this);
            socketStarted = true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tabs clear their visible hint in onCreate, after the pager set it on the first one,
        // and a screen opened on top takes Connection's handler, so the tab on screen is marked
        // visible again, once the pager has made the tabs, each time this screen comes back.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Under the PagerAdapter contract, instantiateItem must sit between startUpdate
                // and finishUpdate, which commits any transaction it opened. It gives back the
                // fragment for the current page.
                adapter.startUpdate(viewPager);
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                adapter.finishUpdate(viewPager);
                fragment.setUserVisibleHint(true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance that is handed a new Intent carrying EXIT closes the same way.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socketStarted) {
            Connection.getInstance().socketDisConnect();
        }
    }
}
