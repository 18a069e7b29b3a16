/*
 * Supplies four fixed pages to a ViewPager: index 0 contacts, 1 messages, 2 chats and 3 accepted
 * requests.
 */
package com.SollaNix.FlirtChat.Match.Singles.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.SollaNix.FlirtChat.Match.Singles.Fragment.AcceptRequestFragment;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.ChatFragment;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.ContactFragment;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.MessageFragment;

public class MainActivityViewPagerAdapter extends FragmentPagerAdapter {

    public MainActivityViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // The pager asks only for indices below getCount, so the null default is not reached;
        // FragmentPagerAdapter calls this only when that page's fragment does not already exist.
        Fragment fragment=null;
        if (i==2) {
            fragment= new ChatFragment();
        } else if(i==0) {
            fragment=new ContactFragment();
        }  else if (i==3) {
            fragment=new AcceptRequestFragment();
        }  else if(i==1) {
            fragment=new MessageFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
