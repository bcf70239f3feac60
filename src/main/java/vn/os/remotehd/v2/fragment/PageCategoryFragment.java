/*
 * Shows one page of category tiles inside a pager and reports taps on them. Before the view is
 * made, the caller hands in the full category list and the zero-based page position. onCreateView
 * then looks up the eight tiles, fills in names and images for the entries that fall on this page,
 * and hides the tiles past the end of the list. A tap is mapped from its tile id to a slot, then
 * to a list index by the same position arithmetic, and is passed to the callback after the soft
 * keyboard is closed.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.boxcontrol.UrlHelper;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Category;

public class PageCategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by whoever hosts the page; it receives the Category behind the tapped tile.
     */
    public static interface IPageCategoryCallBack {
        public void onClickCategory(Category category);
    }

    /**
     * When this is null, taps still try to close the keyboard but are otherwise dropped.
     */
    private IPageCategoryCallBack iPageCategoryCallBack;

    public void setiPageCategoryCallBack(IPageCategoryCallBack iPageCategoryCallBack) {
        this.iPageCategoryCallBack = iPageCategoryCallBack;
    }

    /**
     * The tile containers; they carry the click listener and are shown or hidden one by one
     * according to the list size.
     */
    RelativeLayout llCategory1, llCategory2, llCategory3, llCategory4, llCategory5, llCategory6, llCategory7, llCategory8;
    ArrayList<RelativeLayout> listLLCategory = new ArrayList<>();

    TextView tvNameCategory1, tvNameCategory2, tvNameCategory3, tvNameCategory4, tvNameCategory5, tvNameCategory6, tvNameCategory7, tvNameCategory8;
    ArrayList<TextView> listTVName = new ArrayList<>();

    ImageView imvCategory1, imvCategory2, imvCategory3, imvCategory4, imvCategory5, imvCategory6, imvCategory7, imvCategory8;
    ArrayList<ImageView> listImCategory = new ArrayList<>();


    /**
     * Zero-based page index: page p covers list entries from p times the page size up to one less
     * than (p + 1) times it.
     */
    int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The whole list across all pages, not this page's slice, held by reference; each page reads
     * only its own range from it.
     */
    ArrayList<Category> listCategory;

    public void setListCategory(ArrayList<Category> listCategory) {
        this.listCategory = listCategory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before setData and checkCountItemPage, because both of them
        // index into the lists that findView fills.
        View view = inflater.inflate(R.layout.frag_page_category, container, false);

        findView(view);

        setData();

        checkCountItemPage();

        return view;
    }

    /**
     * The order in which views are added fixes the index mapping: entry k in each list belongs to
     * tile k + 1. Keep all three lists in the same order. They are emptied first, because a page is
     * given a new view each time its parent's view is made again.
     */
    void findView(View view) {
        listLLCategory.clear();
        listTVName.clear();
        listImCategory.clear();
        llCategory1 = (RelativeLayout) view.findViewById(R.id.ll_category_1);
        llCategory2 = (RelativeLayout) view.findViewById(R.id.ll_category_2);
        llCategory3 = (RelativeLayout) view.findViewById(R.id.ll_category_3);
        llCategory4 = (RelativeLayout) view.findViewById(R.id.ll_category_4);
        llCategory5 = (RelativeLayout) view.findViewById(R.id.ll_category_5);
        llCategory6 = (RelativeLayout) view.findViewById(R.id.ll_category_6);
        llCategory7 = (RelativeLayout) view.findViewById(R.id.ll_category_7);
        llCategory8 = (RelativeLayout) view.findViewById(R.id.ll_category_8);
        listLLCategory.add(llCategory1);
        listLLCategory.add(llCategory2);
        listLLCategory.add(llCategory3);
        listLLCategory.add(llCategory4);
        listLLCategory.add(llCategory5);
        listLLCategory.add(llCategory6);
        listLLCategory.add(llCategory7);
        listLLCategory.add(llCategory8);
        llCategory1.setOnClickListener(this);
        llCategory2.setOnClickListener(this);
        llCategory3.setOnClickListener(this);
        llCategory4.setOnClickListener(this);
        llCategory5.setOnClickListener(this);
        llCategory6.setOnClickListener(this);
        llCategory7.setOnClickListener(this);
        llCategory8.setOnClickListener(this);

        tvNameCategory1 = (TextView) view.findViewById(R.id.tv_category_1);
        tvNameCategory2 = (TextView) view.findViewById(R.id.tv_category_2);
        tvNameCategory3 = (TextView) view.findViewById(R.id.tv_category_3);
        tvNameCategory4 = (TextView) view.findViewById(R.id.tv_category_4);
        tvNameCategory5 = (TextView) view.findViewById(R.id.tv_category_5);
        tvNameCategory6 = (TextView) view.findViewById(R.id.tv_category_6);
        tvNameCategory7 = (TextView) view.findViewById(R.id.tv_category_7);
        tvNameCategory8 = (TextView) view.findViewById(R.id.tv_category_8);
        listTVName.add(tvNameCategory1);
        listTVName.add(tvNameCategory2);
        listTVName.add(tvNameCategory3);
        listTVName.add(tvNameCategory4);
        listTVName.add(tvNameCategory5);
        listTVName.add(tvNameCategory6);
        listTVName.add(tvNameCategory7);
        listTVName.add(tvNameCategory8);

        imvCategory1 = (ImageView) view.findViewById(R.id.imv_category_1);
        imvCategory2 = (ImageView) view.findViewById(R.id.imv_category_2);
        imvCategory3 = (ImageView) view.findViewById(R.id.imv_category_3);
        imvCategory4 = (ImageView) view.findViewById(R.id.imv_category_4);
        imvCategory5 = (ImageView) view.findViewById(R.id.imv_category_5);
        imvCategory6 = (ImageView) view.findViewById(R.id.imv_category_6);
        imvCategory7 = (ImageView) view.findViewById(R.id.imv_category_7);
        imvCategory8 = (ImageView) view.findViewById(R.id.imv_category_8);

        listImCategory.add(imvCategory1);
        listImCategory.add(imvCategory2);
        listImCategory.add(imvCategory3);
        listImCategory.add(imvCategory4);
        listImCategory.add(imvCategory5);
        listImCategory.add(imvCategory6);
        listImCategory.add(imvCategory7);
        listImCategory.add(imvCategory8);
    }

    public void setData() {
        // Without a list, the tiles keep whatever the layout gives them.
        if (listCategory == null) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_CATEGORY_ONE_PAGE; i++) {
            // With a page size of 8, for example, slot 3 on position 2 reads entry 2 * 8 + 3 = 19.
            int index = position * Constant.NUMBER_CATEGORY_ONE_PAGE + i;
            // Slots past the end of the list are left untouched here; checkCountItemPage hides
            // them.
            if (index < listCategory.size()) {
                Category category = listCategory.get(index);

                listTVName.get(i).setText(category.getName());

                String url = UrlHelper.getUrl(category);
                // One drawable serves both as the placeholder while the image loads and as the
                // fallback if loading fails; the image address comes from UrlHelper for this
                // category.
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.bg_the_loai_no_avatar_img).error(R.drawable.bg_the_loai_no_avatar_img).into(listImCategory.get(i));
            }
        }
    }

    public void checkCountItemPage() {
        if (listCategory == null) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_CATEGORY_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_CATEGORY_ONE_PAGE + i;
            if (index < listCategory.size()) {
                listLLCategory.get(i).setVisibility(View.VISIBLE);
            } else {
                // GONE removes an empty tile from the layout so it takes no space; with 19 entries
                // and a page size of 8, position 2 covers indexes 16 to 23, so three tiles show
                // and five collapse.
                listLLCategory.get(i).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to its zero-based slot; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.ll_category_1:
                onClickCategory(0);
                break;
            case R.id.ll_category_2:
                onClickCategory(1);
                break;
            case R.id.ll_category_3:
                onClickCategory(2);
                break;
            case R.id.ll_category_4:
                onClickCategory(3);
                break;
            case R.id.ll_category_5:
                onClickCategory(4);
                break;
            case R.id.ll_category_6:
                onClickCategory(5);
                break;
            case R.id.ll_category_7:
                onClickCategory(6);
                break;
            case R.id.ll_category_8:
                onClickCategory(7);
                break;
        }
    }

    void onClickCategory(int pos) {
        // The keyboard is closed first, on each tap, whether or not a callback is set.
        hideKeyBoard();

        // Uses the same arithmetic as setData, so the tapped slot resolves to the entry that it
        // displays.
        int i = position * Constant.NUMBER_CATEGORY_ONE_PAGE + pos;
        Category category = listCategory.get(i);
        if (iPageCategoryCallBack != null) {
            iPageCategoryCallBack.onClickCategory(category);
        }
    }

    private void hideKeyBoard() {
        // Nothing is hidden when no view in the activity holds focus; otherwise the focused view's
        // window token tells the input method which window to close the keyboard for.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
