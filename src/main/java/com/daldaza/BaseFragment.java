/*
 * Base fragment that borrows the host activity's application, Gson, tracker and status tip instead
 * of building its own, so the host must be a BaseActivity. Analytics calls are skipped while the
 * tracker is still null. The shared status tip is hidden when this fragment's view is destroyed.
 */
package com.daldaza;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.daldaza.util.StatusTip;
import com.daldaza.widget.AppTitle;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	public Gson gson;
	public BaseApplication mApp;
	public AppTitle mAppTitle;
	protected Tracker mTracker;
	protected String titleStrValue = "";
	private StatusTip mStatusTip;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApp = (BaseApplication) getActivity().getApplication();
		// Needs the view returned by onCreateView; without one, getView() is null and this line
		// fails.
		mAppTitle = (AppTitle) getView().findViewById(R.id.appTitle);
		gson = mApp.getGson();
		// Copies the host's tracker reference, so analytics calls made before this point are
		// dropped by the null checks.
		mTracker = ((BaseActivity) getActivity()).mTracker;
	}
	
	public void sendView(String screenName) {
		if (mTracker != null) {
			mTracker.set("&cd", screenName);
			mTracker.send(MapBuilder.createAppView().build());
		}
	}
	
	public void sendEvent(String category, String action, String label, long value) {
		if (mTracker != null) {
			mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}
	
	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 1L);
	}
	
	public StatusTip getStatusTip() {
        if(mStatusTip == null) {
            // Returns the activity's single StatusTip, so hiding it in onDestroyView also hides
            // whatever the activity is showing through it.
            mStatusTip = ((BaseActivity) getActivity()).getStatusTip();
        }           
        return mStatusTip;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mStatusTip != null) {
            mStatusTip.hideProgress();
            mStatusTip.hideTipInfo();           
        }
	}
	
	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}
	
	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
}
