package com.norvavik.sport;

import androidx.fragment.app.Fragment;

/**
 * Fragment that VipTipsFragment creates and removes from its fragment manager. It has no view.
 */
public class AnalyticsFragment extends Fragment {
}
