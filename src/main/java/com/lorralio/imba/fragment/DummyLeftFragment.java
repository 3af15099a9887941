package com.lorralio.imba.fragment;

import android.support.v4.app.Fragment;

/**
 * Empty first page of the view deck.
 */
public class DummyLeftFragment extends Fragment {
}
