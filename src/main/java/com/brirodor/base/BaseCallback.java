package com.brirodor.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tabs.
 */
public class BaseCallback extends Fragment {
}
