/*
 * Shows the app name and two tappable entries on an about screen. Tapping the privacy or terms
 * entry posts the matching address from AppConfig into the DataModel's browser URL, the same
 * LiveData that BrowserFragment observes and loads, and then asks MainActivity to switch to the
 * matching destination. The DataModel is fetched from the activity so that every screen shares one
 * instance.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

public class AboutFragment extends Fragment implements View.OnClickListener {
    private TextView aboutApp;
    private TextView aboutPrivacy;
    private TextView aboutTerms;

    private MainActivity mainActivity;
    private DataModel dataModel;

    @Override
    public void onClick(View view) {
        // When G.isFastClick() reports true, the method returns before anything is posted or
        // navigated.
        if (G.isFastClick()) return;

        switch (view.getId()) {
            case R.id.about_privacy:
                ((MutableLiveData<String>) dataModel.getBrowserURL()).postValue(AppConfig.instance.getPrivacyUrl());
                mainActivity.GotoFragment(R.id.nav_privacy);
                break;

            case R.id.about_terms:
                ((MutableLiveData<String>) dataModel.getBrowserURL()).postValue(AppConfig.instance.getTermsServiceUrl());
                mainActivity.GotoFragment(R.id.nav_terms);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity)getActivity();
        // Scoping to mainActivity rather than to this fragment is what lets other fragments read
        // the URL posted here.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        aboutApp = root.findViewById(R.id.about_app);
        aboutApp.setText(AppConfig.instance.getAppName());

        aboutPrivacy = root.findViewById(R.id.about_privacy);
        aboutPrivacy.setOnClickListener(this);

        aboutTerms = root.findViewById(R.id.about_terms);
        aboutTerms.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
