/*
 * A data-set observer that passes change notifications to its base class.
 */
package org.torrovik.android.Fragments;

import android.database.DataSetObserver;

class AsyncPostRequestObserver extends DataSetObserver {

    @Override
	public void onChanged() {
		super.onChanged();
	}
}
