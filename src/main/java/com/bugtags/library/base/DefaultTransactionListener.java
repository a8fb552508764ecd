/*
 * Transaction listener that keeps a reference to its host activity but leaves each fragment
 * transaction untouched, since its callback body is empty.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

class DefaultTransactionListener implements FragmentTransactionListener {

    final HostActivity host;

    DefaultTransactionListener(HostActivity host) {
        this.host = host;
    }

    @Override
    public void onFragmentTransaction(BaseFragment fragment, FragmentTransaction transaction) {

    }

}
