/*
 * Shows one page of up to ten singer tiles inside a pager and reports taps on them. The caller
 * sets the full singer list and the zero-based page position before the view is made. onCreateView
 * collects the ten containers, images and names into index-aligned lists, fills the slots that
 * fall within the list and blanks the rest. A tap becomes a slot number and then a list index;
 * after a range check against the current list, the matching Singer goes to the listener, once the
 * keyboard has been closed.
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
import vn.os.remotehd.v2.model.Singer;

public class PageSingerFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the page's host; it receives the Singer behind a tapped tile.
     */
    public static interface IPageSingerFrangmentListener {
        public void onClickSinger(Singer singer);
    }

    /**
     * When this is null, taps try to close the keyboard and then do nothing more.
     */
    private IPageSingerFrangmentListener iPageSingerFrangmentListener;

    public void setIPageSingerFrangmentListener(IPageSingerFrangmentListener listener) {
        iPageSingerFrangmentListener = listener;
    }

    /**
     * Zero-based page index that offsets every slot into the shared list by position times the
     * page size.
     */
    int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The full list across all pages, held by reference and not copied; each page reads only its
     * own range.
     */
    ArrayList<Singer> listSinger;

    public void setListSinger(ArrayList<Singer> listSinger) {
        this.listSinger = listSinger;
    }

    /**
     * Ten tiles, each made of a container, an image and a name; only the containers take clicks.
     */
    RelativeLayout llSinger1, llSinger2, llSinger3, llSinger4, llSinger5, llSinger6, llSinger7, llSinger8, llSinger9, llSinger10;
    ImageView imvSinger1, imvSinger2, imvSinger3, imvSinger4, imvSinger5, imvSinger6, imvSinger7, imvSinger8, imvSinger9, imvSinger10;
    TextView tvSingerName1, tvSingerName2, tvSingerName3, tvSingerName4, tvSingerName5, tvSingerName6, tvSingerName7, tvSingerName8, tvSingerName9, tvSingerName10;

    ArrayList<RelativeLayout> listllSinger = new ArrayList<>();
    ArrayList<ImageView> listIMVSinger = new ArrayList<>();
    ArrayList<TextView> listTvSingerName = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setData and checkCountItemPage both index into the lists that
        // findView fills, so findView runs first.
        View view = inflater.inflate(R.layout.frag_page_singer, container, false);

        findView(view);

        setData();

        checkCountItemPage();

        return view;
    }

    /**
     * The lists are filled in tile order so that index k maps to tile k + 1 in all three. They are
     * emptied first, because a page is given a new view each time its parent's view is made again.
     */
    void findView(View view) {
        listllSinger.clear();
        listIMVSinger.clear();
        listTvSingerName.clear();
        llSinger1 = (RelativeLayout) view.findViewById(R.id.ll_singer_1);
        llSinger2 = (RelativeLayout) view.findViewById(R.id.ll_singer_2);
        llSinger3 = (RelativeLayout) view.findViewById(R.id.ll_singer_3);
        llSinger4 = (RelativeLayout) view.findViewById(R.id.ll_singer_4);
        llSinger5 = (RelativeLayout) view.findViewById(R.id.ll_singer_5);
        llSinger6 = (RelativeLayout) view.findViewById(R.id.ll_singer_6);
        llSinger7 = (RelativeLayout) view.findViewById(R.id.ll_singer_7);
        llSinger8 = (RelativeLayout) view.findViewById(R.id.ll_singer_8);
        llSinger9 = (RelativeLayout) view.findViewById(R.id.ll_singer_9);
        llSinger10 = (RelativeLayout) view.findViewById(R.id.ll_singer_10);
        listllSinger.add(llSinger1);
        listllSinger.add(llSinger2);
        listllSinger.add(llSinger3);
        listllSinger.add(llSinger4);
        listllSinger.add(llSinger5);
        listllSinger.add(llSinger6);
        listllSinger.add(llSinger7);
        listllSinger.add(llSinger8);
        listllSinger.add(llSinger9);
        listllSinger.add(llSinger10);
        llSinger1.setOnClickListener(this);
        llSinger2.setOnClickListener(this);
        llSinger3.setOnClickListener(this);
        llSinger4.setOnClickListener(this);
        llSinger5.setOnClickListener(this);
        llSinger6.setOnClickListener(this);
        llSinger7.setOnClickListener(this);
        llSinger8.setOnClickListener(this);
        llSinger9.setOnClickListener(this);
        llSinger10.setOnClickListener(this);

        imvSinger1 = (ImageView) view.findViewById(R.id.imv_singer_1);
        imvSinger2 = (ImageView) view.findViewById(R.id.imv_singer_2);
        imvSinger3 = (ImageView) view.findViewById(R.id.imv_singer_3);
        imvSinger4 = (ImageView) view.findViewById(R.id.imv_singer_4);
        imvSinger5 = (ImageView) view.findViewById(R.id.imv_singer_5);
        imvSinger6 = (ImageView) view.findViewById(R.id.imv_singer_6);
        imvSinger7 = (ImageView) view.findViewById(R.id.imv_singer_7);
        imvSinger8 = (ImageView) view.findViewById(R.id.imv_singer_8);
        imvSinger9 = (ImageView) view.findViewById(R.id.imv_singer_9);
        imvSinger10 = (ImageView) view.findViewById(R.id.imv_singer_10);
        listIMVSinger.add(imvSinger1);
        listIMVSinger.add(imvSinger2);
        listIMVSinger.add(imvSinger3);
        listIMVSinger.add(imvSinger4);
        listIMVSinger.add(imvSinger5);
        listIMVSinger.add(imvSinger6);
        listIMVSinger.add(imvSinger7);
        listIMVSinger.add(imvSinger8);
        listIMVSinger.add(imvSinger9);
        listIMVSinger.add(imvSinger10);

        // Each name view is added straight after its lookup, which still leaves this list in the
        // same tile order as the other two.
        tvSingerName1 = (TextView) view.findViewById(R.id.tv_singer_name_1);
        listTvSingerName.add(tvSingerName1);
        tvSingerName2 = (TextView) view.findViewById(R.id.tv_singer_name_2);
        listTvSingerName.add(tvSingerName2);
        tvSingerName3 = (TextView) view.findViewById(R.id.tv_singer_name_3);
        listTvSingerName.add(tvSingerName3);
        tvSingerName4 = (TextView) view.findViewById(R.id.tv_singer_name_4);
        listTvSingerName.add(tvSingerName4);
        tvSingerName5 = (TextView) view.findViewById(R.id.tv_singer_name_5);
        listTvSingerName.add(tvSingerName5);
        tvSingerName6 = (TextView) view.findViewById(R.id.tv_singer_name_6);
        listTvSingerName.add(tvSingerName6);
        tvSingerName7 = (TextView) view.findViewById(R.id.tv_singer_name_7);
        listTvSingerName.add(tvSingerName7);
        tvSingerName8 = (TextView) view.findViewById(R.id.tv_singer_name_8);
        listTvSingerName.add(tvSingerName8);
        tvSingerName9 = (TextView) view.findViewById(R.id.tv_singer_name_9);
        listTvSingerName.add(tvSingerName9);
        tvSingerName10 = (TextView) view.findViewById(R.id.tv_singer_name_10);
        listTvSingerName.add(tvSingerName10);
    }

    public void setData() {
        // Without a list no tile is filled, and checkCountItemPage returns early too, so all ten
        // tiles stay as the layout defines them.
        if (listSinger == null) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SINGER_ONE_PAGE; i++) {
            // With a page size of 10, for example, slot 4 on position 1 reads entry 1 * 10 + 4 =
            // 14.
            int index = position * Constant.NUMBER_SINGER_ONE_PAGE + i;
            if (index < listSinger.size()) {
                Singer singer = listSinger.get(index);
                String url = UrlHelper.getUrl(singer);
                // One drawable is both the loading placeholder and the fallback on failure; the
                // image address comes from UrlHelper for this singer.
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.bg_list_no_avatar_man).error(R.drawable.bg_list_no_avatar_man).into(listIMVSinger.get(i));
                listTvSingerName.get(i).setText(singer.getName());
            }
        }
    }

    public void checkCountItemPage() {
        if (listSinger == null) {
            return;
        }
        for (int i = 0; i < Constant.NUMBER_SINGER_ONE_PAGE; i++) {
            int index = position * Constant.NUMBER_SINGER_ONE_PAGE + i;
            if (index < listSinger.size()) {
                listllSinger.get(i).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps an empty tile's space, so the remaining tiles on a
                // short last page stay where they are; with 23 singers and a page size of 10,
                // position 2 covers indexes 20 to 29, showing three tiles and blanking seven.
                listllSinger.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to its zero-based slot, 0 to 9; any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_singer_1:
                selectSinger(0);
                break;
            case R.id.ll_singer_2:
                selectSinger(1);
                break;
            case R.id.ll_singer_3:
                selectSinger(2);
                break;
            case R.id.ll_singer_4:
                selectSinger(3);
                break;
            case R.id.ll_singer_5:
                selectSinger(4);
                break;
            case R.id.ll_singer_6:
                selectSinger(5);
                break;
            case R.id.ll_singer_7:
                selectSinger(6);
                break;
            case R.id.ll_singer_8:
                selectSinger(7);
                break;
            case R.id.ll_singer_9:
                selectSinger(8);
                break;
            case R.id.ll_singer_10:
                selectSinger(9);
                break;
        }
    }

    private void selectSinger(int pos) {
        // The keyboard is closed before the range check, so even a tap that the check then ignores
        // closes it.
        hideKeyBoard();

        // Uses the same arithmetic as setData, so the slot resolves to the entry that was drawn
        // into it.
        int i = position * Constant.NUMBER_SINGER_ONE_PAGE + pos;
        // Range check against the current list size, so a click on a tile whose entry no longer
        // exists does nothing, nor one on a page the system restored without its list.
        if (listSinger != null && i >= 0 && i < listSinger.size()) {
            Singer singer = listSinger.get(i);
            if (iPageSingerFrangmentListener != null) {
                iPageSingerFrangmentListener.onClickSinger(singer);
            }
        }
    }

    private void hideKeyBoard() {
        // Nothing happens when no view holds focus; otherwise the focused view's window token
        // tells the input method which window to close the keyboard for.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
