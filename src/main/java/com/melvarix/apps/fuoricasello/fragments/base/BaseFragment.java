/*
 * Empty Fragment subclass extended by the favourites and tutorial fragments.
 */
package com.melvarix.apps.fuoricasello.fragments.base;

import androidx.fragment.app.Fragment;

public class BaseFragment  extends Fragment {
}
