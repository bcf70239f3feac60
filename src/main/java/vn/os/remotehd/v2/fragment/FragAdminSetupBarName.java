/*
 * Admin screen for the cloud identity of the box: server MAC, bar name and room name. The loading
 * dialog is built once in onCreate and shown on each onCreateView, which then installs the static
 * SocketManager.onReceiveSetupBarName callback and sends command 35 with flag 1 and data "1" to
 * read the current values. The callback fills the three fields on the UI thread when the values
 * arrive, and after a save from onClick it reports success or failure with a toast.
 */
package vn.os.remotehd.v2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dialog.ProgressDialogFullScreen;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.utils.ToastUtils;

public class FragAdminSetupBarName extends Fragment implements View.OnClickListener {

    private EditText edtMacServer;
    private EditText edtBarName;
    private EditText edtRoomName;

    private ProgressDialogFullScreen dialogLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so one dialog object serves every view this
        // fragment creates.
        dialogLoading = new ProgressDialogFullScreen(getActivity());
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_setup_bar_name, container, false);
        findView(view);
        // Shown before the request so the fields stay covered until the current values load; back
        // cannot cancel it.
        dialogLoading.show();
        getCloudConfig();
        return view;
    }

    private void findView(View view) {
        edtMacServer = (EditText) view.findViewById(R.id.edt_mac_server);
        edtBarName = (EditText) view.findViewById(R.id.edt_bar_name);
        edtRoomName = (EditText) view.findViewById(R.id.edt_room_name);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Only btn_save registers this listener: command 35 with flag 1 and data
     * "2,<server MAC>,<bar name>,<room name>" stores the names; the result comes back through
     * onSetInfoSetupBarName.
     */
    @Override
    public void onClick(View v) {
        // The Editable values are appended as text; for example, the fields "m", "b" and "r" give
        // the data "2,m,b,r".
        SocketManager.getInstance().sendRequestControlBox(
                getActivity(),
                /*command*/(short) 35,
                /*Flag*/1,
                /*Data*/ "2," + edtMacServer.getText() + "," + edtBarName.getText() + "," + edtRoomName.getText()
        );
    }

    private void getCloudConfig() {
        SocketManager.onReceiveSetupBarName = new SocketManager.OnReceiveSetupBarName() {
            @Override
            public void onReceiveSetupBarName(final String macServer, final String barName, final String roomName) {
                // Null once the fragment has left its activity; returning avoids posting to it.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both callbacks dismiss the dialog, so whichever reply arrives first
                        // closes it.
                        if (dialogLoading.isShowing())
                            dialogLoading.dismiss();
                        // The received strings replace whatever the user had typed.
                        edtMacServer.setText(macServer);
                        edtBarName.setText(barName);
                        edtRoomName.setText(roomName);
                    }
                });
            }

            @Override
            public void onSetInfoSetupBarName(final boolean isSuccess) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogLoading.isShowing())
                            dialogLoading.dismiss();
                        if (isSuccess)
                            ToastUtils.show(getActivity(), getString(R.string.save_success));
                        else
                            ToastUtils.show(getActivity(), getString(R.string.error_mess));
                    }
                });
            }
        };
        // Sent after the callback is set, so the reply finds it in place.
        SocketManager.getInstance().sendRequestControlBox(
                getActivity(),
                /*command*/(short) 35,
                /*Flag*/1,
                /*Data*/ "1"
        );
    }

}
