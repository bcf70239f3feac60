/*
 * Pages a list of categories into PageCategoryFragment instances for a view pager. The page count
 * comes from the list size and a per-page constant. Each created page gets its index, the shared
 * list and this adapter as its callback. Category clicks from any page are forwarded to the one
 * outer listener if it is set, and live pages are tracked so refreshAllFragmet can make them
 * reload.
 */
package vn.os.remotehd.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.fragment.PageCategoryFragment;
import vn.os.remotehd.v2.model.Category;

public class CategoryViewPageAdapter extends FragmentStatePagerAdapter implements PageCategoryFragment.IPageCategoryCallBack {
	ArrayList<Category> listCategory;
	ICategoryViewPagerAdapterListener iCategoryViewPagerAdapterListener;
	/**
	 * Lets refreshAllFragmet reach live pages; destroyItem removes entries by equals on the object
	 * the pager hands back.
	 */
	private ArrayList<PageCategoryFragment> listFragments = new ArrayList<PageCategoryFragment>();

	public void setiCategoryViewPagerAdapterListener(ICategoryViewPagerAdapterListener pICategoryViewPagerAdapterListener) {
		iCategoryViewPagerAdapterListener = pICategoryViewPagerAdapterListener;
	}

	public CategoryViewPageAdapter(FragmentManager fm, ArrayList<Category> pListCategory) {
		super(fm);
		listCategory = pListCategory;
	}
	
	/**
	 * Only replaces the field used by getCount and by pages built later; pages already built are
	 * not handed the new list here.
	 */
	public void setListCategory( ArrayList<Category> pLisCategory){
		listCategory = pLisCategory;
	}

	

	@Override
	public Fragment getItem(int position) {
		PageCategoryFragment pageCategoryFragment = new PageCategoryFragment();
		pageCategoryFragment.setPosition(position);
		pageCategoryFragment.setListCategory(listCategory);
		pageCategoryFragment.setiPageCategoryCallBack(this);
		// Kept until the pager destroys the page.
		listFragments.add(pageCategoryFragment);

		return pageCategoryFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		listFragments.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Ceiling division: 25 items at 8 per page gives 3 full pages plus one partial, so 4. An
		// empty list gives 0 pages.
		int a = listCategory.size()/Constant.NUMBER_CATEGORY_ONE_PAGE;
		a = listCategory.size() % Constant.NUMBER_CATEGORY_ONE_PAGE > 0 ? a+1 : a;		   
		return a;
	}


	public interface ICategoryViewPagerAdapterListener {

		public void onClickCategory(Category pCategory);
	}


	@Override
	public void onClickCategory(Category pCategory) {

		if(iCategoryViewPagerAdapterListener != null)
		{
			iCategoryViewPagerAdapterListener.onClickCategory(pCategory);
		}

		
		
	}

    /**
     * Each tracked page runs setData and then checkCountItemPage, in that order.
     */
    public void refreshAllFragmet() {
		for(int i = 0;i<listFragments.size();i++){
			PageCategoryFragment f = listFragments.get(i);
			f.setData();
			f.checkCountItemPage();
		}
    }
}
