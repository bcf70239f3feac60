/*
 * Shows a fixed error screen whose only control is a back button that sends the host
 * AdminControlActivity to the general tab. Under any other host, or when detached, the click does
 * nothing.
 */
package vn.os.remotehd.v2.ocloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;

public class FragmentOCloudError extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ocloud_error, null);
        
        findView(v);
        return v;
    }
    
    /**
     * Only the back button gets a listener; no other view in the layout is wired here.
     */
    void findView(View v) {
        v.findViewById(R.id.btn_general_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_general_back:
            if (getActivity() instanceof AdminControlActivity) {
                ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
            }
            break;
        }
    }
}
