/*
 * Splits a shared song list into ViewPager pages, each a PageSongSelectedFragment given its page
 * index, the full list and an optional singer. Fragments are tracked from getItem to destroyItem
 * so that refreshAllFragmet can tell every live page to reload its data and recheck its item
 * count. setPrimaryItem records the page now shown for getCurrentFragment. A singer set through
 * setSinger reaches only pages created afterwards.
 */
package vn.os.remotehd.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.fragment.PageSongSelectedFragment;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;

public class SongSlectedViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null until the pager first reports a primary page.
     */
    private Fragment mCurrentFragment;
    private Singer singer;
    /**
     * Shared by reference with the caller and every page, so edits made elsewhere show up in
     * getCount.
     */
    ArrayList<Song> listSong;
    private ArrayList<PageSongSelectedFragment> listFragments = new ArrayList<>();

    public SongSlectedViewPageAdapter(FragmentManager fm, ArrayList<Song> listSong) {
        super(fm);
        this.listSong = listSong;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The field is updated only when the shown page changes; the super call keeps the base
        // pager's own handling of the primary page.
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
        PageSongSelectedFragment f = new PageSongSelectedFragment();
        f.setPosition(position);
        f.setListSong(listSong);
        // The singer is passed only when one has been set.
        if(singer != null){
            f.setSinger(singer);
        }
        // Kept for refreshAllFragmet until the pager destroys the page.
        listFragments.add(f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the destroyed fragment keeps refreshAllFragmet from calling into a page the
        // pager has released.
        listFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Rounds up, e.g. 21 songs at 6 per page gives 4 pages; zero songs gives 0.
        int count = listSong.size() / Constant.NUMBER_SONG_ONE_PAGE;
        if(listSong.size() % Constant.NUMBER_SONG_ONE_PAGE > 0){
            count += 1;
        }

        return count;
    }

    /**
     * Only tracked pages are refreshed; a page rebuilt later by getItem reads the current list
     * anyway.
     */
    public void refreshAllFragmet() {
        for (int i=0; i<listFragments.size(); i++) {
            PageSongSelectedFragment f = listFragments.get(i);
            f.setData();
            f.checkCountItemPage();
        }
    }
}
