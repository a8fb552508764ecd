/*
 * Transaction listener that holds its host activity and does nothing with the fragment or
 * transaction it is given.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

class NoOpTransactionListener implements FragmentTransactionListener {

    final HostActivity host;

    NoOpTransactionListener(HostActivity host) {
        this.host = host;
    }

    @Override
    public void onFragmentTransaction(BaseFragment fragment, FragmentTransaction transaction) {

    }

}
