/*
 * Splits one shared song list into ViewPager pages, building a PageSongDownloadingFragment for
 * each page with its page index, the whole list and, if set, a singer. Pages are tracked from
 * getItem until destroyItem, so refreshAllFragmet can make each live page reload its data and
 * recheck its item count after the list changes. setPrimaryItem records the page now shown for
 * getCurrentFragment. setSinger affects only pages created after the call.
 */
package vn.os.remotehd.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.fragment.PageSongDownloadingFragment;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;

public class SongDownloadingViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;
    private Singer singer;
    /**
     * Held by reference, so getCount and new pages see the caller's later edits.
     */
    ArrayList<Song> listSong;
    private ArrayList<PageSongDownloadingFragment> listFragments = new ArrayList<>();
    public SongDownloadingViewPageAdapter(FragmentManager fm, ArrayList<Song> listSong) {
        super(fm);
        this.listSong = listSong;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The reference changes only when the pager reports a different page; super still runs so
        // the base class keeps its own handling.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public void setSinger(Singer singer){
        this.singer = singer;
    }
    @Override
    public Fragment getItem(int position) {
        PageSongDownloadingFragment f = new PageSongDownloadingFragment();
        f.setPosition(position);
        f.setListSong(listSong);
        // Without a singer set, the page keeps its own default.
        if(singer != null){
            f.setSinger(singer);
        }
        // Kept here until the pager destroys the page.
        listFragments.add(f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the fragment that getItem created, so removing it stops refreshAllFragmet
        // from reaching a page that is no longer shown.
        listFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Ceiling division, e.g. 25 songs at 6 per page gives 4 + 1 = 5 pages; an empty list
        // gives 0.
        int count = listSong.size() / Constant.NUMBER_SONG_ONE_PAGE;
        if(listSong.size() % Constant.NUMBER_SONG_ONE_PAGE > 0){
            count += 1;
        }

        return count;
    }

    /**
     * Reaches only pages still tracked; destroyed pages are rebuilt by getItem with the current
     * list when they are shown again.
     */
    public void refreshAllFragmet() {
        for (int i=0; i<listFragments.size(); i++) {
            PageSongDownloadingFragment f = listFragments.get(i);
            f.setData();
            f.checkCountItemPage();
        }
    }
}
