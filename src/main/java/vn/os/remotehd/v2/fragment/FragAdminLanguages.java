/*
 * Shows a language picker with two choices, Vietnamese and English, and applies the choice on
 * save. checkCurrentLanguage reads the stored language from App into current and highlights the
 * matching row. Tapping a row changes only current and the highlight. Save compares current with
 * the stored language; only if they differ does it store the new value, set the default and
 * resource locale, and post AppKilledEvent on the default EventBus.
 */
package vn.os.remotehd.v2.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.event.AppKilledEvent;
import vn.os.remotehd.v2.sm.libs.XLog;

public class FragAdminLanguages extends Fragment implements View.OnClickListener {

    LinearLayout llLangVi;
    LinearLayout llLangEn;
    ImageView imvLangVi;
    ImageView imvLangEn;
    /**
     * The pending choice: it starts as whatever App reports and becomes "vi" or "en" after a row
     * is tapped.
     */
    String current;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_admin_languages, null);
        findView(view);
        checkCurrentLanguage();
        return view;
    }

    void findView(View view) {
        llLangVi = (LinearLayout) view.findViewById(R.id.ll_lang_vi);
        llLangEn = (LinearLayout) view.findViewById(R.id.ll_lang_en);
        imvLangVi = (ImageView) view.findViewById(R.id.imv_lang_vi);
        imvLangEn = (ImageView) view.findViewById(R.id.imv_lang_en);

        llLangVi.setOnClickListener(this);
        llLangEn.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_general_back).setOnClickListener(this);
    }

    /**
     * Any stored value other than "en" is shown as Vietnamese, so an unknown code highlights the
     * Vietnamese row.
     */
    void checkCurrentLanguage() {
        current = App.getInstance().getLanguage();
        if (current.equals("en")){
            llLangVi.setBackgroundResource(R.drawable.input_text_normal);
            llLangEn.setBackgroundResource(R.drawable.input_text_selected);
            imvLangEn.setVisibility(View.VISIBLE);
            imvLangVi.setVisibility(View.GONE);
        } else {
            llLangVi.setBackgroundResource(R.drawable.input_text_selected);
            llLangEn.setBackgroundResource(R.drawable.input_text_normal);
            imvLangEn.setVisibility(View.GONE);
            imvLangVi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_lang_vi:
                // Only the pending choice and the highlight change here; nothing is stored until
                // Save.
                current = "vi";
                llLangVi.setBackgroundResource(R.drawable.input_text_selected);
                llLangEn.setBackgroundResource(R.drawable.input_text_normal);
                imvLangEn.setVisibility(View.GONE);
                imvLangVi.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_lang_en:
                current = "en";
                llLangVi.setBackgroundResource(R.drawable.input_text_normal);
                llLangEn.setBackgroundResource(R.drawable.input_text_selected);
                imvLangEn.setVisibility(View.VISIBLE);
                imvLangVi.setVisibility(View.GONE);
                break;
            case R.id.btn_save:
                // Pressing Save without changing the language does nothing, and no event is
                // posted.
                if(!App.getInstance().getLanguage().equals(current)){
                    App.getInstance().setLanguage(current);
                    if (current.equals("en")) {
                        // Locale.setDefault changes the process-wide default. updateConfiguration
                        // then makes later lookups through the application context's resources use
                        // the new locale; passing null leaves the display metrics unchanged.
                        Locale locale = new Locale("en", "US");
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getActivity().getApplicationContext().getResources().updateConfiguration(config, null);
                    }else {
                        Locale locale = new Locale("vi", "VN");
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getActivity().getApplicationContext().getResources().updateConfiguration(config, null);
                    }
                    XLog.d("App", App.getInstance().getLanguage());
                    // Posted only after the new language has been stored and the locale has been
                    // set.
                    EventBus.getDefault().post(new AppKilledEvent());
                }
                break;
            case R.id.btn_general_back:
                if(getActivity() instanceof  AdminControlActivity){
                    ((AdminControlActivity) getActivity()).switchFragment("tab_general", null);
                }
                break;
        }
    }
}
