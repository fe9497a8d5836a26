package com.pelretec.degree.activity.base;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's fragments. Requests started by a fragment are tagged with its activity
 * (API.post(getActivity(), ...)), so BaseActivity.onDestroy already cancels them.
 */
public class BaseFragment extends Fragment {
}
