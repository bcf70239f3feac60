/*
 * Splits a shared song list into ViewPager pages, creating a PageSongFragment per page with its
 * index, the full list and an optional singer. Live fragments are tracked from getItem to
 * destroyItem so that refreshAllFragmet can make each one reload its data and recheck its item
 * count. setPrimaryItem records the page now shown for getCurrentFragment. setSinger affects only
 * pages built after the call.
 */
package vn.os.remotehd.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.fragment.PageSongFragment;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;

public class SongViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until setPrimaryItem first runs.
     */
    private Fragment mCurrentFragment;
    private Singer singer;
    /**
     * Held by reference, so the page count follows the caller's list as it grows or shrinks.
     */
    ArrayList<Song> listSong;
    private ArrayList<PageSongFragment> listFragments = new ArrayList<>();

    public SongViewPageAdapter(FragmentManager fm, ArrayList<Song> listSong) {
        super(fm);
        this.listSong = listSong;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Reassigned only on a change of page; the super call still lets the base class handle the
        // primary item.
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
        PageSongFragment f = new PageSongFragment();
        f.setPosition(position);
        f.setListSong(listSong);
        // Pages created before any singer is set get none.
        if(singer != null){
            f.setSinger(singer);
        }
        // Kept until the pager destroys the page, so refreshAllFragmet reaches the live pages.
        listFragments.add(f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the released fragment keeps later refreshes away from pages the pager no longer
        // holds.
        listFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Ceiling division: 30 songs at 6 per page gives 5 pages, 31 songs gives 6.
        int count = listSong.size() / Constant.NUMBER_SONG_ONE_PAGE;
        if(listSong.size() % Constant.NUMBER_SONG_ONE_PAGE > 0){
            count += 1;
        }

        return count;
    }

    /**
     * Tracked pages reload in creation order; destroyed pages pick up new data when getItem
     * rebuilds them.
     */
    public void refreshAllFragmet() {
        for (int i=0; i<listFragments.size(); i++) {
            PageSongFragment f = listFragments.get(i);
            f.setData();
            f.checkCountItemPage();
        }
    }
}
