/*
 * Admin screen with a back button, a save button and one toggle image button for the online song
 * search option; every click goes to onClick, which dispatches by view id. The toggle's state
 * lives only in the view here, and save only shows the save-success toast.
 */
package vn.os.remotehd.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.utils.ToastUtils;

/**
 * Man hinh setup thong tin online
 */
public class FragAdminOnline extends Fragment implements View.OnClickListener {

    /**
     * Kept as a field because onClick flips its selected flag on each press.
     */
    private ImageButton btnEnableSearchByKaraoleoBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.frag_admin_online, container, false);
        findView(view);
        return view;
    }

    private void findView(View view) {
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        view.findViewById(R.id.btn_general_back).setOnClickListener(this);
        btnEnableSearchByKaraoleoBox = (ImageButton) view.findViewById(R.id.btn_enable_search_song_by_karaoke_box);
        btnEnableSearchByKaraoleoBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_general_back:
                // With the instanceof check, back does nothing under any other host activity;
                // under AdminControlActivity it switches to the tab_general screen with no
                // argument.
                if (getActivity() instanceof AdminControlActivity) {
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
            case R.id.btn_enable_search_song_by_karaoke_box:
                // Flips the state, so a selected button becomes unselected and the reverse.
                btnEnableSearchByKaraoleoBox.setSelected(!btnEnableSearchByKaraoleoBox.isSelected());
                break;
            case R.id.btn_save:
                ToastUtils.show(getActivity(), getString(R.string.save_success));
                break;
        }
    }

}
