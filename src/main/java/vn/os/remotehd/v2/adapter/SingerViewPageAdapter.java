/*
 * Splits a list of singers into PageSingerFragment pages for a view pager. The page count comes
 * from the list size and a per-page constant. Each page receives its index, the shared list and
 * this adapter as its listener. A singer tap on any page therefore arrives at onClickSinger and
 * goes on to the outer listener if one is set, while created pages stay on record until the pager
 * destroys them.
 */
package vn.os.remotehd.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.fragment.PageSingerFragment;
import vn.os.remotehd.v2.model.Singer;

public class SingerViewPageAdapter extends FragmentStatePagerAdapter implements PageSingerFragment.IPageSingerFrangmentListener {
	ArrayList<Singer> listSinger;
	private ISingerViewPagerAdapterListener iSingerViewPagerAdapterListener;
	/**
	 * Entries are removed in destroyItem by matching the object the pager passes back.
	 */
	private ArrayList<PageSingerFragment> listFragments = new ArrayList<PageSingerFragment>();

	public void setiSingerViewPagerAdapterListener( ISingerViewPagerAdapterListener pISingerViewPagerAdapterListener){
		iSingerViewPagerAdapterListener = pISingerViewPagerAdapterListener;
	}
	
	public SingerViewPageAdapter(FragmentManager fm, ArrayList<Singer> pListSinger) {
		super(fm);
		listSinger = pListSinger;
	}
	
	

	

	@Override
	public Fragment getItem(int position) {
		PageSingerFragment pageSinggerFrangment = new PageSingerFragment();
		pageSinggerFrangment.setPosition(position);
		pageSinggerFrangment.setListSinger(listSinger);
		pageSinggerFrangment.setIPageSingerFrangmentListener(this);
		// Kept until the pager destroys the page, so refreshAllFragmet reaches the live pages.
		listFragments.add(pageSinggerFrangment);
		return pageSinggerFrangment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page leaves tracking before the base class detaches it, so a refresh run afterwards
		// skips it.
		listFragments.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Ceiling division: 13 singers at 10 per page gives 2 pages; an empty list gives 0.
		int a = listSinger.size()/Constant.NUMBER_SINGER_ONE_PAGE;
		a = listSinger.size() % Constant.NUMBER_SINGER_ONE_PAGE > 0 ? a+1 : a;
		return a;
	}


	public interface ISingerViewPagerAdapterListener {

		public void onClickSinger(Singer pSinger);
	}


	/**
	 * Silently drops the tap when no outer listener is set.
	 */
	@Override
	public void onClickSinger(Singer pSinger) {
		if( iSingerViewPagerAdapterListener != null)
		iSingerViewPagerAdapterListener.onClickSinger(pSinger);
		
	}

	/**
	 * Calls setData then checkCountItemPage on every page not yet destroyed, in that order.
	 */
	public void refreshAllFragmet() {
		for(int i = 0;i<listFragments.size();i++){
			PageSingerFragment f = listFragments.get(i);
			f.setData();
			f.checkCountItemPage();
		}

	}
}
