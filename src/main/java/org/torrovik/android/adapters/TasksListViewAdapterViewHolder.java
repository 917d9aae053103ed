/*
 * Caches a task row's image, title and reward views between binds.
 */
package org.torrovik.android.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class TasksListViewAdapterViewHolder {

    ImageView imageView;
    TextView txtTitle;
    TextView reward;

}
