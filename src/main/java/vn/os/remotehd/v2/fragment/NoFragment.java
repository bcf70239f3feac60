/*
 * Shows the fixed layout frag_no, with no data or behaviour of its own; onCreate only defers to
 * the superclass, and onCreateView inflates the layout without attaching it to the container.
 */
package vn.os.remotehd.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.os.remotehd.v2.R;

public class NoFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_no, container, false);
    }
}
