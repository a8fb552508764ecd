/*
 * Callback that receives a fragment together with the transaction that carries it.
 */
package com.bugtags.library.base;

import android.support.v4.app.FragmentTransaction;

public interface FragmentTransactionListener {
    public void onFragmentTransaction(BaseFragment fragment, FragmentTransaction transaction);
}
